package cn.syvatec.leas.entity;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Data source 3: petition (public report) of a suspected violation, with its location.
 */
@Entity
@DiscriminatorValue("3")
public class PetitionProject extends Project {

    //location
    @Column(length = 500)
    private String location;

    public PetitionProject() {
        setDataSource(3);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
