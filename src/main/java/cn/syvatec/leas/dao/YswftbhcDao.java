/*
 * Repository of Yswftbhc entities, listing the rows of one proid, newest created first.
 */
package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.Yswftbhc;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface YswftbhcDao extends JpaRepository<Yswftbhc, String> {

    List<Yswftbhc> findByProidOrderByCreateAtDesc(String proid);
}
