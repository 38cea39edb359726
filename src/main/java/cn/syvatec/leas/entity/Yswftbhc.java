/*
 * Holds one check record of a suspected illegal patch. It is tied to its project only by the proid
 * text value, not by a mapped relation. All other fields are plain values with getters and
 * setters.
 */
package cn.syvatec.leas.entity;

import cn.syvatec.leas.core.entity.AbstractEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Register card "yswftbhc": the check of a suspected illegal patch, one per project (proid).
 */
@Entity
@Table(name = "ls_yswftbhc")
public class Yswftbhc extends AbstractEntity {

    /**
     * A plain column of at most 32 characters that is matched to a project's proId by value. No
     * join or constraint ties it to ls_project.
     */
    @Column(length = 32)
    private String proid;

    //checker
    @Column(length = 50)
    private String hcr;

    //check date
    private Date hcrq;

    //check result
    @Column(length = 1000)
    private String hcjg;

    //remarks
    @Column(length = 1000)
    private String sm;

    public String getProid() {
        return proid;
    }

    public void setProid(String proid) {
        this.proid = proid;
    }

    public String getHcr() {
        return hcr;
    }

    public void setHcr(String hcr) {
        this.hcr = hcr;
    }

    public Date getHcrq() {
        return hcrq;
    }

    public void setHcrq(Date hcrq) {
        this.hcrq = hcrq;
    }

    public String getHcjg() {
        return hcjg;
    }

    public void setHcjg(String hcjg) {
        this.hcjg = hcjg;
    }

    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }
}
