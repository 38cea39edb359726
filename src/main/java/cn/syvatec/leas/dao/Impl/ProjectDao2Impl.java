/*
 * Persists and queries projects in ls_project through the entity manager. Where-based searches
 * delegate to NativeSql, which filters on column ds bound as parameter 1. The proId lookups use
 * JPQL and take only the first row.
 */
package cn.syvatec.leas.dao.Impl;

import cn.syvatec.leas.dao.ProjectDao2;
import cn.syvatec.leas.entity.Project;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * All data sources share ls_project, so rows are read as Project and come back as the subclass
 * their discriminator names; the where-based methods read only the rows of the given data source.
 */
@Repository
@Transactional
public class ProjectDao2Impl implements ProjectDao2 {

    @PersistenceContext
    private EntityManager em;

    @Override
    public void update(Project project) {
        // Persist assigns the id to this very instance. Merge copies the state onto a managed
        // instance and leaves the argument detached.
        if (project.getId() == null) {
            em.persist(project);
        } else {
            em.merge(project);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Project findByProId(String proId) {
        // Ordering by dataSource with a limit of one picks the lowest data source: rows in sources
        // 2 and 0 return the one in 0.
        List<Project> list = em.createQuery("select p from Project p where p.proId = :proId order by p.dataSource", Project.class)
                .setParameter("proId", proId)
                .setMaxResults(1)
                .getResultList();
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    @Transactional(readOnly = true)
    public Project findByProId(int dataSource, String proId) {
        // The one-row limit keeps duplicates within a data source from raising an error, but the
        // row returned is then unordered.
        List<Project> list = em.createQuery("select p from Project p where p.dataSource = :ds and p.proId = :proId", Project.class)
                .setParameter("ds", dataSource)
                .setParameter("proId", proId)
                .setMaxResults(1)
                .getResultList();
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    @Transactional(readOnly = true)
    public Page search(int dataSource, String where, Pageable pageable) {
        return NativeSql.page(em, "ls_project", "ds", dataSource, Project.class, where, pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public List findByWhere(int dataSource, String where) {
        return new ArrayList(NativeSql.list(em, "ls_project", "ds", dataSource, Project.class, where));
    }
}
