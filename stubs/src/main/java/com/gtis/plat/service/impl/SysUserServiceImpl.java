// Stand-in for the platform's user directory service (not served by any registry): answers from
// users.json (see UserStore).
package com.gtis.plat.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.gtis.plat.service.SysUserService;
import com.gtis.plat.vo.PfOrganVo;
import com.gtis.plat.vo.PfUserVo;
import com.gtis.util.Md5Util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SysUserServiceImpl implements SysUserService {

    @Override
    public PfUserVo getUserByloginName(String loginName) {
        UserStore store = UserStore.get();
        JSONObject user = store.findByLoginName(loginName);
        return user == null ? null : store.toUserVo(user);
    }

    @Override
    public List<PfOrganVo> getOrganListByUser(String userId) {
        UserStore store = UserStore.get();
        JSONObject user = store.findById(userId);
        return user == null ? new ArrayList<PfOrganVo>() : store.toOrgans(user);
    }

    @Override
    public void savePassWord(String userId, String newPassword) {
        UserStore.get().setPassword(userId, Md5Util.Build(newPassword));
    }
}
