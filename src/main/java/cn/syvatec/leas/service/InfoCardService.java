/*
 * Declares the info card operations. Cards are typed Object because their class, one BasicInfoCard
 * subclass per source, is picked by the data source argument. Values move between cards and
 * projects by field name, through the two convert methods and updateEntity.
 */
package cn.syvatec.leas.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.data.domain.Page;

/**
 * Info cards of the configured data sources.
 */
public interface InfoCardService {

    /**
     * Returns Object; callers cast to the subclass of the given data source.
     */
    Object getInfoCard(int dataSource, String id);

    Object getInfoCardByProId(int dataSource, String proId);

    Object getNewInfoCard(int dataSource) throws IllegalAccessException, InstantiationException;

    /**
     * condition is a request parameter map (String[] values).
     */
    Page searchInfoCards(int dataSource, int page, int size, String regionCode, Map condition);

    int getDefaultDataSource(int ds);

    void save(Object entity);

    void delete(String id, int dataSource);

    /**
     * Builds a card of the data source's class from JSON text, hence the reflective instantiation
     * exceptions.
     */
    Object parseFromJson(String data, int dataSource) throws IllegalAccessException, InstantiationException;

    Object convertProjectValueToInfoCard(String proId, Object entity, int dataSource) throws Exception;

    void convertInfoCardValueToProject(Object entity, String proId, int dataSource) throws Exception;

    List findForReported();

    /**
     * Copies values from src to target by field name, which relies on every card field having a
     * getter and a setter.
     */
    void updateEntity(Object src, Object target);

    String parseFile(HttpServletRequest request) throws Exception;

    Object parseMapToInfoCard(Map map);

    List<Object> getInfoCards(Date from, Date to, int dataSource);
}
