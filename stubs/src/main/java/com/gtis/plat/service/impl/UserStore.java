// Stand-in for the platform's user and organ tables (not served by any registry): the users and
// their organs are read once from classpath users.json; password changes last until restart.
package com.gtis.plat.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gtis.plat.vo.PfOrganVo;
import com.gtis.plat.vo.PfUserVo;
import com.gtis.plat.vo.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public final class UserStore {
    private static final String FILE = "users.json";
    private static UserStore instance;

    private final JSONArray users;

    private UserStore(JSONArray users) {
        this.users = users;
    }

    public static synchronized UserStore get() {
        if (instance == null) {
            try (InputStream in = UserStore.class.getClassLoader().getResourceAsStream(FILE)) {
                if (in == null) {
                    throw new IllegalStateException(FILE + " not found on the classpath");
                }
                instance = new UserStore(JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8)).getJSONArray("users"));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + FILE, e);
            }
        }
        return instance;
    }

    public synchronized JSONObject findByLoginName(String loginName) {
        return find("loginName", loginName);
    }

    public synchronized JSONObject findById(String userId) {
        return find("id", userId);
    }

    public synchronized void setPassword(String userId, String md5) {
        JSONObject user = findById(userId);
        if (user != null) {
            user.put("password", md5);
        }
    }

    public synchronized PfUserVo toUserVo(JSONObject user) {
        PfUserVo vo = new PfUserVo();
        vo.setUserId(user.getString("id"));
        vo.setLoginName(user.getString("loginName"));
        vo.setUserName(user.getString("userName"));
        return vo;
    }

    public synchronized List<PfOrganVo> toOrgans(JSONObject user) {
        List<PfOrganVo> organs = new ArrayList<PfOrganVo>();
        JSONArray list = user.getJSONArray("organs");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                organs.add(list.getObject(i, PfOrganVo.class));
            }
        }
        return organs;
    }

    public synchronized UserInfo toUserInfo(JSONObject user) {
        UserInfo info = new UserInfo();
        info.setId(user.getString("id"));
        info.setUsername(user.getString("loginName"));
        info.setPassword(user.getString("password"));
        info.setAdmin(user.getBooleanValue("admin"));
        info.setRegionCode(user.getString("regionCode"));
        info.setLstOragn(toOrgans(user));
        return info;
    }

    private JSONObject find(String key, String value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (value.equals(user.getString(key))) {
                return user;
            }
        }
        return null;
    }
}
