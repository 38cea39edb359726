package cn.syvatec.leas.dao;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Info cards of every data source in ls_info_card. A where argument is a native SQL condition on
 * ls_info_card without the where keyword; rows come back as the class of their data source.
 */
public interface InfoCardDao {

    Object findOne(int dataSource, String id);

    /**
     * A mutable list, never null.
     */
    List<Object> findByWhere(int dataSource, String where);

    /**
     * The pageable's sort is given by property names.
     */
    Page findByWhere(int dataSource, String where, Pageable pageable);

    /**
     * Inserts a card without id or updates one with an id.
     */
    void update(Object entity);

    /**
     * Does nothing for null.
     */
    void delete(Object entity);
}
