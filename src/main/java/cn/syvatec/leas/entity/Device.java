package cn.syvatec.leas.entity;

import cn.syvatec.leas.core.entity.AbstractEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A registered tablet; only devices registered by serial number may sign in.
 */
@Entity
@Table(name = "ls_device")
public class Device extends AbstractEntity {

    @Column(length = 100, unique = true, nullable = false)
    private String sn;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
