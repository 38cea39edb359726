package cn.syvatec.leas.core.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

import org.hibernate.annotations.GenericGenerator;

/**
 * Base of the entities: a generated 32-hex id, the creation time and an enabled flag. Mapping
 * annotations sit on fields, so every entity uses field access.
 */
@MappedSuperclass
public abstract class AbstractEntity implements Serializable {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "cn.syvatec.leas.core.hibernate.UUIDHexGenerator")
    @Column(length = 32)
    private String id;

    /**
     * Set on insert when not given; never changed by later updates.
     */
    @Column(updatable = false)
    private Date createAt;

    private boolean enabled = true;

    @PrePersist
    protected void fillCreateAt() {
        if (createAt == null) {
            createAt = new Date();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Entities with the same id are equal; an entity without an id equals only itself, so new
     * entities can share a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (id == null || !(o instanceof AbstractEntity)) {
            return false;
        }
        return id.equals(((AbstractEntity) o).getId());
    }

    @Override
    public int hashCode() {
        return id == null ? super.hashCode() : id.hashCode();
    }
}
