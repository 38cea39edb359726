/*
 * Collects the permissions that apply to a user. It starts with the grants made directly to the
 * user id, then adds those granted to each organ that SysUserService lists for that user, and
 * merges them without duplicates. With no user id it falls back to the session's current user, and
 * if nobody is signed in it returns an empty list. A role's own grants can also be read on their
 * own.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.PermissionDao;
import cn.syvatec.leas.entity.Permission;
import cn.syvatec.leas.service.PermissionService;

import com.gtis.plat.service.SysUserService;
import com.gtis.plat.vo.PfOrganVo;
import com.gtis.plat.vo.UserInfo;
import com.gtis.web.SessionUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Permissions from ls_permission, granted to a user id or to a role; a user's roles are the
 * user's organs.
 */
@Service
public class PermissionServiceImpl extends BaseLogger implements PermissionService {

    @Autowired
    private PermissionDao permissionDao;

    @Autowired
    private SysUserService sysUserService;

    @Override
    public List<Permission> getPermissionByUser(String userId) {
        // A null id means the signed-in user, and with nobody signed in the caller gets an empty,
        // modifiable list rather than an error.
        if (userId == null) {
            UserInfo user = SessionUtil.getCurrentUser();
            if (user == null) {
                return new ArrayList<Permission>();
            }
            userId = user.getId();
        }
        // LinkedHashSet keeps the direct grants first, then the organ grants in list order, and
        // drops any permission that Permission's equals finds already present.
        Set<Permission> permissions = new LinkedHashSet<Permission>(permissionDao.findByUserId(userId));
        for (PfOrganVo organ : sysUserService.getOrganListByUser(userId)) {
            permissions.addAll(permissionDao.findByRoleId(organ.getOrganId()));
        }
        return new ArrayList<Permission>(permissions);
    }

    @Override
    public List<Permission> getPermissionsByRole(String roleId) {
        return permissionDao.findByRoleId(roleId);
    }
}
