package cn.syvatec.leas.entity;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Data source 1: basic farmland patch, with its location, area and damage type (jbntxz, an item
 * name of the dictionary jbnt_phlx).
 */
@Entity
@DiscriminatorValue("1")
public class FarmlandProject extends Project {

    //location
    @Column(length = 500)
    private String location;
    //patch area
    private Double tbmj;
    //damage type, an item name of the dictionary jbnt_phlx
    @Column(length = 50)
    private String jbntxz;

    public FarmlandProject() {
        setDataSource(1);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Double getTbmj() {
        return tbmj;
    }

    public void setTbmj(Double tbmj) {
        this.tbmj = tbmj;
    }

    public String getJbntxz() {
        return jbntxz;
    }

    public void setJbntxz(String jbntxz) {
        this.jbntxz = jbntxz;
    }
}
