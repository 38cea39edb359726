/*
 * Declares project operations. Most take a data source that selects the project class, so entities
 * are created and filled reflectively from maps. The two getByProId overloads differ only by
 * whether a data source is given.
 */
package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.Project;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;

/**
 * Projects of the configured data sources.
 */
public interface ProjectService {

    void update(Project project);

    void save(Project project);

    Project getByProId(String id);

    Project getByProId(int dataSource, String proId);

    /**
     * A data source with a project id, like the two-argument getByProId.
     */
    Project getSingleByProId(int dataSource, String proId);

    Project alterIllegal(Project project, boolean value);

    Project alterConfirmIllegal(Project project, boolean value);

    int getDefaultDataSource(int ds);

    /**
     * Projects of the plan, or null when the plan has none.
     */
    Page search(int dataSource, int page, int size, String planId);

    /**
     * Reflective creation, hence InstantiationException and IllegalAccessException.
     */
    Object instanceEntity(int dataSource) throws InstantiationException, IllegalAccessException;

    Object createEntity(Map map) throws InstantiationException, IllegalAccessException;

    /**
     * Fills an existing entity from a map and returns it.
     */
    Object updateEntity(Object entity, Map map);

    /**
     * Overload for Project to Project copying, with no return value.
     */
    void updateEntity(Project src, Project target);

    Map getFieldAlias(String key, int ds, Object value);

    /**
     * Projects of a data source whose update date falls between from and to.
     */
    List getProjectsByUpdateDate(int dataSource, Date from, Date to);
}
