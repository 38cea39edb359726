/*
 * Fetches a dictionary by its exact name through DictDao and returns the entity as loaded, with no
 * caching or conversion.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.DictDao;
import cn.syvatec.leas.entity.dict.Dict;
import cn.syvatec.leas.service.DictService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Dictionaries from ls_dict / ls_dict_item.
 */
@Service
public class DictServiceImpl extends BaseLogger implements DictService {

    @Autowired
    private DictDao dictDao;

    @Override
    public Dict getDictByName(String name) {
        // Spring Data derives the query from the method name; a name matching no dictionary gives
        // null.
        return dictDao.findByName(name);
    }
}
