/*
 * Repository of Wfydlacc entities, listing the rows of one proid, newest created first.
 */
package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.Wfydlacc;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface WfydlaccDao extends JpaRepository<Wfydlacc, String> {

    List<Wfydlacc> findByProidOrderByCreateAtDesc(String proid);
}
