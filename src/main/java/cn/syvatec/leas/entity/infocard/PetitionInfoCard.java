/*
 * Info card of data source 3, stored in the shared ls_info_card table. It adds only a location.
 */
package cn.syvatec.leas.entity.infocard;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Info card of data source 3 (petition); same properties as PetitionProject.
 */
@Entity
@DiscriminatorValue("3")
public class PetitionInfoCard extends BasicInfoCard {

    //location
    @Column(length = 500)
    private String location;

    /**
     * The data_source column is written from the discriminator, so this call only makes a new
     * instance report 3 before it is read back.
     */
    public PetitionInfoCard() {
        setDataSource(3);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
