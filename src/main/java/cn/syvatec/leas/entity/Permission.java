/*
 * Stores one granted operation, tied to a user id or a role id, as a row of ls_permission. The
 * operation is kept by the enum constant's name, not by its position.
 */
package cn.syvatec.leas.entity;

import cn.syvatec.leas.core.entity.AbstractEntity;
import cn.syvatec.leas.service.PermissionService;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

/**
 * An operation granted to a user or to a role.
 */
@Entity
@Table(name = "ls_permission")
public class Permission extends AbstractEntity {

    /**
     * EnumType.STRING writes the constant's name into a 20-character column. Renaming a
     * PermissionService.Operation constant leaves existing rows unreadable, and a name longer than
     * 20 characters does not fit.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 20)
    private PermissionService.Operation operation;

    @Column(length = 50)
    private String userId;

    @Column(length = 50)
    private String roleId;

    public PermissionService.Operation getOperation() {
        return operation;
    }

    public void setOperation(PermissionService.Operation operation) {
        this.operation = operation;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
