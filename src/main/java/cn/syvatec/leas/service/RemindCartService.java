package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.RemindCart;

/**
 * 催办清单
 */
public interface RemindCartService {

    /**
     * @param userId user id
     * @return the user's reminder cart, null when the user has none
     */
    RemindCart getByUserId(String userId);
}
