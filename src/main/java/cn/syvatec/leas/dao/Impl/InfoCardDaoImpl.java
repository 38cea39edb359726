/*
 * Reads and writes info cards through the JPA entity manager. The list and page queries delegate
 * to NativeSql with table ls_info_card and column data_source, bound as parameter 1.
 */
package cn.syvatec.leas.dao.Impl;

import cn.syvatec.leas.core.entity.AbstractEntity;
import cn.syvatec.leas.dao.InfoCardDao;
import cn.syvatec.leas.entity.infocard.BasicInfoCard;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * All data sources share ls_info_card, so rows are read as BasicInfoCard and come back as the
 * subclass of their data_source; the where-based methods read only the given data source's rows.
 */
@Repository
@Transactional
public class InfoCardDaoImpl implements InfoCardDao {

    @PersistenceContext
    private EntityManager em;

    @Override
    @Transactional(readOnly = true)
    public Object findOne(int dataSource, String id) {
        // Looks up by id through BasicInfoCard, so a card of any data source is found.
        return em.find(BasicInfoCard.class, id);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Object> findByWhere(int dataSource, String where) {
        // Copied into an ArrayList so the caller gets a mutable list.
        return new ArrayList<Object>(NativeSql.list(em, "ls_info_card", "data_source", dataSource, BasicInfoCard.class, where));
    }

    @Override
    @Transactional(readOnly = true)
    public Page findByWhere(int dataSource, String where, Pageable pageable) {
        return NativeSql.page(em, "ls_info_card", "data_source", dataSource, BasicInfoCard.class, where, pageable);
    }

    @Override
    public void update(Object entity) {
        // Without an id, the card is persisted and gets one; with an id, a merged copy takes the
        // changes.
        if (((AbstractEntity) entity).getId() == null) {
            em.persist(entity);
        } else {
            em.merge(entity);
        }
    }

    @Override
    public void delete(Object entity) {
        if (entity == null) {
            return;
        }
        // A detached card is merged first, since remove accepts only managed instances.
        em.remove(em.contains(entity) ? entity : em.merge(entity));
    }
}
