// Stand-in for the platform's session helper (not served by any registry): the signed-in user is
// the user of users.json whose login name is the setting session.user; empty means nobody.
package com.gtis.web;

import com.alibaba.fastjson.JSONObject;
import com.gtis.config.AppConfig;
import com.gtis.plat.service.impl.UserStore;
import com.gtis.plat.vo.UserInfo;

public final class SessionUtil {
    public static final String SESSION_USER = "session.user";

    private SessionUtil() {
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public static UserInfo getCurrentUser() {
        JSONObject user = currentUser();
        return user == null ? null : UserStore.get().toUserInfo(user);
    }

    public static String getCurrentUserId() {
        JSONObject user = currentUser();
        return user == null ? null : user.getString("id");
    }

    private static JSONObject currentUser() {
        String loginName = AppConfig.getProperty(SESSION_USER);
        if (loginName == null || loginName.trim().isEmpty()) {
            return null;
        }
        return UserStore.get().findByLoginName(loginName.trim());
    }
}
