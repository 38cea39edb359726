package cn.syvatec.leas.service;

import com.gtis.plat.vo.UserInfo;

import java.util.Map;

/**
 * Sign-in and the signed-in user.
 */
public interface UserIdentifyService {

    Map login(String userName, String passWord, String deviceId);

    void logout(String token);

    /**
     * {"n": display name, "d": first organ name}, or null for an unknown login name.
     */
    Map getUserInfo(String userName);

    UserInfo getCurrentUser();

    boolean hasPermit(String regionCode);

    String getRegionCodeByUserName(String userName);
}
