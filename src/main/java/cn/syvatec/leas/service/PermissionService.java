package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.Permission;

import java.util.List;

/**
 * 权限
 */
public interface PermissionService {

    /**
     * The permissions granted to a user, directly or through one of the user's organs (roles).
     * @param userId user id; null means the signed-in user
     * @return never null; empty without a signed-in user
     */
    List<Permission> getPermissionByUser(String userId);

    /**
     * @param roleId role (organ) id
     * @return the permissions granted to the role, never null
     */
    List<Permission> getPermissionsByRole(String roleId);

    /**
     * 操作
     */
    enum Operation {
        VIEW,//查看本区域
        VIEW_ALL//查看本区域及下级区域
    }
}
