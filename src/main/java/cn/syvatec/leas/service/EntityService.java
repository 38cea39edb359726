package cn.syvatec.leas.service;

import java.util.Map;

/**
 * 项目、信息卡实体配置（按数据源）
 */
public interface EntityService {

    /**
     * 项目实体配置
     * @return {"entities":[{"dataSource":0,"name":"..","alias":"..","entity":"<class>","enable":{..},"fields":[..]},..]}
     */
    Map getProjectEntityConfig();

    /**
     * 信息卡实体配置
     * @return same shape as getProjectEntityConfig
     */
    Map getInfoCardEntityConfig();

    /**
     * The project entity entry of a data source (a fresh copy).
     * @throws IllegalArgumentException for a data source that is not configured
     */
    Map getEntityConfig(int dataSource);

    /**
     * The field list of an entity entry (a fresh copy).
     * @param type "project" or "infocard"
     */
    Object getEntityFields(String type, int dataSource);

    /**
     * Whether a feature is switched on for the projects of a data source (the entry's "enable" map).
     * @return Boolean.TRUE only when the entry lists the key as true
     */
    Object getEntityEnable(String key, int dataSource);

    /**
     * The data source itself when it is configured for the type, else the type's default data source.
     * @param type "project" or "infocard"
     * @param ds data source, -1 for none
     */
    int getDefaultDataSource(String type, int ds);

    Class getProClassByDS(int dataSource);

    Class getInfoCardClassByDS(int dataSource);

    Object instanceProject(int dataSource) throws InstantiationException, IllegalAccessException;

    Object instanceInfoCard(int dataSource) throws InstantiationException, IllegalAccessException;
}
