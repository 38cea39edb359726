/*
 * Maps data-source-2 projects as a subclass of Project, told apart by discriminator value 2. The
 * constructor sets dataSource to match that discriminator.
 */
package cn.syvatec.leas.entity;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Data source 2: satellite image patch, with its parcel number, location and area.
 */
@Entity
@DiscriminatorValue("2")
public class SatelliteProject extends Project {

    //parcel number
    @Column(length = 100)
    private String dkh;
    //location
    @Column(length = 500)
    private String location;
    //patch area
    private Double tbmj;

    /**
     * Sets dataSource to 2 so that a project built in code agrees with its discriminator value
     * before it is saved.
     */
    public SatelliteProject() {
        setDataSource(2);
    }

    public String getDkh() {
        return dkh;
    }

    public void setDkh(String dkh) {
        this.dkh = dkh;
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
}
