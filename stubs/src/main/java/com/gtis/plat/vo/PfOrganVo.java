// Stand-in for the platform's organ (department) record (not served by any registry).
package com.gtis.plat.vo;

public class PfOrganVo {
    private String organId;
    private String organName;
    private String regionCode;

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }
}
