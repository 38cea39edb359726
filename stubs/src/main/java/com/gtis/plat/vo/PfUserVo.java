// Stand-in for the platform's user record (not served by any registry).
package com.gtis.plat.vo;

public class PfUserVo {
    private String userId;
    /** the name the user signs in with */
    private String loginName;
    /** the name shown to people */
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
