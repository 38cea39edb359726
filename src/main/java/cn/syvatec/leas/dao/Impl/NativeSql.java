package cn.syvatec.leas.dao.Impl;

import cn.syvatec.leas.core.hibernate.SnakeCaseNamingStrategy;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * Pieces of native SQL built around the where conditions the services pass in.
 */
final class NativeSql {

    private static final Pattern ORDER_BY = Pattern.compile("\\border\\s+by\\b", Pattern.CASE_INSENSITIVE);

    private NativeSql() {
    }

    /**
     * The entities of the table's data source matching the where condition.
     */
    static List list(EntityManager em, String table, String dsColumn, int dataSource, Class entityClass, String where) {
        return em.createNativeQuery(select("*", table, dsColumn, where), entityClass).setParameter(1, dataSource).getResultList();
    }

    /**
     * One page of the entities of the table's data source matching the where condition, with the
     * total count.
     */
    static Page page(EntityManager em, String table, String dsColumn, int dataSource, Class entityClass, String where, Pageable pageable) {
        Query query = em.createNativeQuery(select("*", table, dsColumn, where) + orderBy(pageable.getSort()), entityClass);
        query.setParameter(1, dataSource);
        query.setFirstResult(pageable.getOffset());
        query.setMaxResults(pageable.getPageSize());
        List content = query.getResultList();
        Number total = (Number) em.createNativeQuery(select("count(*)", table, dsColumn, withoutOrderBy(where)))
                .setParameter(1, dataSource).getSingleResult();
        return new PageImpl(content, pageable, total.longValue());
    }

    /**
     * The where condition (plain and-ed conditions, maybe with a trailing order by) limited to the
     * data source bound as parameter 1.
     */
    private static String select(String what, String table, String dsColumn, String where) {
        return "select " + what + " from " + table + " where " + dsColumn + " = ?1 and " + where;
    }

    /**
     * " order by col dir, ..." with the sort's property names turned into column names, or "" for
     * no sort.
     */
    static String orderBy(Sort sort) {
        if (sort == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Sort.Order order : sort) {
            sb.append(sb.length() == 0 ? " order by " : ", ");
            sb.append(SnakeCaseNamingStrategy.toSnakeCase(order.getProperty())).append(' ').append(order.getDirection().name());
        }
        return sb.toString();
    }

    /**
     * The condition without a trailing order by, for counting.
     */
    static String withoutOrderBy(String where) {
        Matcher matcher = ORDER_BY.matcher(where);
        int start = -1;
        while (matcher.find()) {
            start = matcher.start();
        }
        return start < 0 ? where : where.substring(0, start);
    }
}
