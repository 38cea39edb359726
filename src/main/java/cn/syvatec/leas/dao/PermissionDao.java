/*
 * Repository of permissions, listing the rows for a user id or for a role id.
 */
package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.Permission;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PermissionDao extends JpaRepository<Permission, String> {

    List<Permission> findByUserId(String userId);

    List<Permission> findByRoleId(String roleId);
}
