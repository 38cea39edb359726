package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.message.Message;

import java.util.List;

/**
 * 区域间消息
 */
public interface MessageService {

    /**
     * Sends a message to the region named by its address. The message is stored; the receiving
     * region reads it from the store.
     * @param message
     */
    void push(Message message);

    /**
     * The messages of a type addressed to this region (default.region.code), newest first.
     * @param type message type (1 project upload, 2 project sync, 3 plan push)
     * @return never null
     */
    List findLocalMessages(int type);
}
