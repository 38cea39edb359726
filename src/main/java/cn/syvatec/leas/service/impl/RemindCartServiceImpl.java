/*
 * Looks up the reminder cart stored for a user id through RemindCartDao and returns the DAO's
 * result unchanged. There is no fallback to the session user.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.RemindCartDao;
import cn.syvatec.leas.entity.RemindCart;
import cn.syvatec.leas.service.RemindCartService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reminder carts from ls_remind_cart, one per user.
 */
@Service
public class RemindCartServiceImpl extends BaseLogger implements RemindCartService {

    @Autowired
    private RemindCartDao remindCartDao;

    @Override
    public RemindCart getByUserId(String userId) {
        return remindCartDao.findByUserId(userId);
    }
}
