// Stand-in for the map platform's sign-in service (not served by any registry): checks the plain
// password against the MD5 in users.json and keeps the tokens in memory.
package cn.syvatec.onemap.security.impl;

import cn.syvatec.onemap.security.IdentityService;
import cn.syvatec.onemap.security.User;

import com.alibaba.fastjson.JSONObject;
import com.gtis.plat.service.impl.UserStore;
import com.gtis.util.Md5Util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

@Service
public class IdentityServiceImpl implements IdentityService {
    /** token -> login name */
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    @Override
    public String login(String userName, String password) {
        JSONObject user = UserStore.get().findByLoginName(userName);
        if (user == null || password == null || !Md5Util.Build(password).equals(user.getString("password"))) {
            throw new RuntimeException("wrong user name or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userName);
        return token;
    }

    @Override
    public User getUserByToken(String token) {
        String loginName = token == null ? null : tokens.get(token);
        return loginName == null ? null : new User(loginName);
    }

    @Override
    public void logout(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }
}
