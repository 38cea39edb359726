package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.Project;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Projects of every data source in ls_project. A where argument is a native SQL condition on
 * ls_project without the where keyword; rows come back as the class of their data source.
 */
public interface ProjectDao2 {

    /**
     * Inserts a project without id (this instance gets the id) or updates one with an id.
     */
    void update(Project project);

    /**
     * The project with that proId in any data source (the lowest data source first), or null.
     */
    Project findByProId(String proId);

    Project findByProId(int dataSource, String proId);

    /**
     * where may end with its own order by; otherwise the pageable's sort, given by property
     * names, orders the rows.
     */
    Page search(int dataSource, String where, Pageable pageable);

    /**
     * A mutable list, never null.
     */
    List findByWhere(int dataSource, String where);
}
