/*
 * Info card of data source 2, stored in ls_info_card. It adds a parcel number, a location and a
 * patch area.
 */
package cn.syvatec.leas.entity.infocard;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Info card of data source 2 (satellite image patch); same properties as SatelliteProject.
 */
@Entity
@DiscriminatorValue("2")
public class SatelliteInfoCard extends BasicInfoCard {

    //parcel number
    @Column(length = 100)
    private String dkh;
    //location
    @Column(length = 500)
    private String location;
    //patch area
    private Double tbmj;

    /**
     * Sets dataSource to 2 by hand, since the field is read-only towards the database and only
     * filled on load.
     */
    public SatelliteInfoCard() {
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

    /**
     * A Double, so an unknown area stays null instead of 0.
     */
    public Double getTbmj() {
        return tbmj;
    }

    public void setTbmj(Double tbmj) {
        this.tbmj = tbmj;
    }
}
