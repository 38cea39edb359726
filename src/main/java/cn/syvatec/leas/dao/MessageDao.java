/*
 * Repository of messages; lists those for an address with a given type, newest first.
 */
package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.message.Message;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MessageDao extends JpaRepository<Message, String> {

    List<Message> findByAddressAndTypeOrderByCreateAtDesc(String address, int type);
}
