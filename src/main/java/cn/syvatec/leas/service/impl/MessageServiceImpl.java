package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.MessageDao;
import cn.syvatec.leas.entity.message.Message;
import cn.syvatec.leas.service.MessageService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Messages between regions, kept in ls_message: a region reads the messages addressed to its
 * own code.
 */
@Service
public class MessageServiceImpl extends BaseLogger implements MessageService {

    @Autowired
    private MessageDao messageDao;

    @Override
    public void push(Message message) {
        messageDao.save(message);
    }

    @Override
    public List findLocalMessages(int type) {
        return messageDao.findByAddressAndTypeOrderByCreateAtDesc(getConfigProperty("default.region.code"), type);
    }
}
