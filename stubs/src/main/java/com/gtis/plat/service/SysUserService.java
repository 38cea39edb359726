// Stand-in for the platform's user directory service (not served by any registry).
package com.gtis.plat.service;

import com.gtis.plat.vo.PfOrganVo;
import com.gtis.plat.vo.PfUserVo;

import java.util.List;

public interface SysUserService {

    /**
     * The user with this login name, or null.
     */
    PfUserVo getUserByloginName(String loginName);

    /**
     * The user's organs; empty (never null) for an unknown user.
     */
    List<PfOrganVo> getOrganListByUser(String userId);

    /**
     * Stores the new password (given plain) as its MD5.
     */
    void savePassWord(String userId, String newPassword);
}
