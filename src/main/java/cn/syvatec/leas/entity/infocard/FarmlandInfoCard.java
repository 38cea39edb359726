package cn.syvatec.leas.entity.infocard;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Info card of data source 1 (basic farmland patch); same properties as FarmlandProject.
 */
@Entity
@DiscriminatorValue("1")
public class FarmlandInfoCard extends BasicInfoCard {

    //location
    @Column(length = 500)
    private String location;
    //patch area
    private Double tbmj;
    //damage type, an item name of the dictionary jbnt_phlx
    @Column(length = 50)
    private String jbntxz;

    public FarmlandInfoCard() {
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
