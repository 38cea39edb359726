package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.dict.Dict;

/**
 * 字典
 */
public interface DictService {

    /**
     * The dictionary with this name, its items loaded.
     * @param name dictionary name, e.g. p_ins_type
     * @return null when there is none
     */
    Dict getDictByName(String name);
}
