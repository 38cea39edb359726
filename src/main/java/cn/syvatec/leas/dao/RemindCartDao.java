/*
 * Repository of RemindCart entities; findByUserId returns null when the user has none.
 */
package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.RemindCart;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RemindCartDao extends JpaRepository<RemindCart, String> {

    RemindCart findByUserId(String userId);
}
