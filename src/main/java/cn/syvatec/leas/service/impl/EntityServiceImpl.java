/*
 * Serves the entity settings of projects and info cards from one JSON resource, which
 * setEntityConfig must load before any lookup. Each lookup parses the stored text again and picks
 * the "project" or "infocard" section with getTypeConfig. findEntity then finds the entry for a
 * data-source number, and getEntity turns a missing entry into an IllegalArgumentException. Entity
 * classes are resolved by name with Class.forName and created through their no-argument
 * constructor.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.Constant;
import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.service.EntityService;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.Resource;

/**
 * 项目、信息卡实体配置，读自 JSON 资源（见 setEntityConfig）
 */
public class EntityServiceImpl extends BaseLogger implements EntityService {

    /**
     * Keys of the entity settings.
     */
    public enum Tag {
        project, infocard, defaultDataSource, entities, dataSource, name, alias, entity, enable, fields
    }

    /**
     * The settings as read; every call parses it anew, so callers get copies they may change.
     */
    private String entityConfig;

    /**
     * 加载实体配置
     * @param location JSON {"project":{"defaultDataSource":0,"entities":[..]},"infocard":{..}}
     */
    public void setEntityConfig(Resource location) throws IOException {
        // The whole resource is read into text, and the stream is closed afterwards.
        try (InputStream in = location.getInputStream()) {
            String text = IOUtils.toString(in, Constant.CHARSET_UTF_8);
            // Fails here, at start, on a file that is not JSON.
            JSON.parseObject(text);
            // The text is stored only after it parses, so a bad file leaves any earlier setting in
            // place.
            entityConfig = text;
        }
    }

    @Override
    public Map getProjectEntityConfig() {
        return getTypeConfig(Tag.project.name());
    }

    @Override
    public Map getInfoCardEntityConfig() {
        return getTypeConfig(Tag.infocard.name());
    }

    @Override
    public Map getEntityConfig(int dataSource) {
        return getEntity(Tag.project.name(), dataSource);
    }

    @Override
    public Object getEntityFields(String type, int dataSource) {
        // type is a section name such as "project" or "infocard"; the result is whatever the entry
        // holds under "fields", or null when that key is absent.
        return getEntity(type, dataSource).get(Tag.fields.name());
    }

    @Override
    public Object getEntityEnable(String key, int dataSource) {
        Map enable = (Map) getEntity(Tag.project.name(), dataSource).get(Tag.enable.name());
        // Only a JSON true counts: a missing key, a missing "enable" object or the text "true" all
        // give false.
        return enable != null && Boolean.TRUE.equals(enable.get(key));
    }

    @Override
    public int getDefaultDataSource(String type, int ds) {
        Map config = getTypeConfig(type);
        // Falls back only when ds has no entry: with entries for data sources 0 and 2 and
        // defaultDataSource 0, ds 2 returns 2 and ds 5 returns 0.
        if (findEntity(config, ds) != null) {
            return ds;
        }
        return ((Number) config.get(Tag.defaultDataSource.name())).intValue();
    }

    @Override
    public Class getProClassByDS(int dataSource) {
        return getEntityClass(Tag.project.name(), dataSource);
    }

    @Override
    public Class getInfoCardClassByDS(int dataSource) {
        return getEntityClass(Tag.infocard.name(), dataSource);
    }

    @Override
    public Object instanceProject(int dataSource) throws InstantiationException, IllegalAccessException {
        // newInstance needs an accessible no-argument constructor and rethrows whatever that
        // constructor throws.
        return getProClassByDS(dataSource).newInstance();
    }

    @Override
    public Object instanceInfoCard(int dataSource) throws InstantiationException, IllegalAccessException {
        return getInfoCardClassByDS(dataSource).newInstance();
    }

    private Class getEntityClass(String type, int dataSource) {
        String className = getEntity(type, dataSource).get(Tag.entity.name()).toString();
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("entity class [" + className + "] not found", e);
        }
    }

    private Map getTypeConfig(String type) {
        Map config = (Map) JSON.parseObject(entityConfig).get(type);
        if (config == null) {
            throw new IllegalArgumentException("entity type [" + type + "] not configured");
        }
        return config;
    }

    private Map getEntity(String type, int dataSource) {
        Map entity = findEntity(getTypeConfig(type), dataSource);
        if (entity == null) {
            throw new IllegalArgumentException(type + " data source [" + dataSource + "] not configured");
        }
        return entity;
    }

    private Map findEntity(Map config, int dataSource) {
        for (Map entity : (List<Map>) config.get(Tag.entities.name())) {
            // The dataSource value may be a number or numeric text because it is compared through
            // its text, so both 1 and "1" match 1; the first matching entry wins.
            if (Integer.parseInt(entity.get(Tag.dataSource.name()).toString()) == dataSource) {
                return entity;
            }
        }
        return null;
    }
}
