/*
 * Maps an administrative region whose parent is linked by code rather than by id. The parent
 * column holds a code that joins to another row's code. Parents load eagerly, so loading one
 * region also loads its whole chain of ancestors.
 */
package cn.syvatec.leas.entity;

import cn.syvatec.leas.core.entity.AbstractEntity;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * An administrative region. The column parent holds the parent region's code.
 */
@Entity
@Table(name = "ls_region")
public class Region extends AbstractEntity {

    /**
     * Unique and required because parent rows refer to regions by this code, not by their id.
     */
    @Column(length = 12, unique = true, nullable = false)
    private String code;

    @Column(length = 100)
    private String name;

    //name of the region's land department
    @Column(length = 100)
    private String department;

    /**
     * Null for the top region.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "parent", referencedColumnName = "code", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @NotFound(action = NotFoundAction.IGNORE)
    private Region parent;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    /**
     * Null for the top region. It is also null when the stored parent code matches no region,
     * because NotFound IGNORE turns the missing row into null instead of an error. No database
     * foreign key is created for the column.
     */
    public Region getParent() {
        return parent;
    }

    public void setParent(Region parent) {
        this.parent = parent;
    }
}
