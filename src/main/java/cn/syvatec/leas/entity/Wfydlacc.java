package cn.syvatec.leas.entity;

import cn.syvatec.leas.core.entity.AbstractEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Register card "wfydlacc": the request to open a case of illegal land use, one per project
 * (proid).
 */
@Entity
@Table(name = "ls_wfydlacc")
public class Wfydlacc extends AbstractEntity {

    @Column(length = 32)
    private String proid;

    //party concerned
    @Column(length = 200)
    private String dsr;

    //facts of the violation
    @Column(length = 2000)
    private String wfss;

    //opinion of the case officer
    @Column(length = 1000)
    private String cbryj;

    //filing date
    private Date lasj;

    public String getProid() {
        return proid;
    }

    public void setProid(String proid) {
        this.proid = proid;
    }

    public String getDsr() {
        return dsr;
    }

    public void setDsr(String dsr) {
        this.dsr = dsr;
    }

    public String getWfss() {
        return wfss;
    }

    public void setWfss(String wfss) {
        this.wfss = wfss;
    }

    public String getCbryj() {
        return cbryj;
    }

    public void setCbryj(String cbryj) {
        this.cbryj = cbryj;
    }

    public Date getLasj() {
        return lasj;
    }

    public void setLasj(Date lasj) {
        this.lasj = lasj;
    }
}
