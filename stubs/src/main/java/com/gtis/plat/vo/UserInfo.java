// Stand-in for the platform's signed-in user (not served by any registry).
package com.gtis.plat.vo;

import java.util.List;

public class UserInfo {
    private String id;
    /** the login name */
    private String username;
    /** MD5 of the password, as Md5Util.Build gives it */
    private String password;
    private boolean admin;
    /** may be null: callers then take the first organ's region code */
    private String regionCode;
    private List<PfOrganVo> lstOragn;

    public UserInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public List getLstOragn() {
        return lstOragn;
    }

    public void setLstOragn(List<PfOrganVo> lstOragn) {
        this.lstOragn = lstOragn;
    }
}
