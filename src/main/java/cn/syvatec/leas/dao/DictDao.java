/*
 * Repository of Dict entities; findByName returns null when no name matches.
 */
package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.dict.Dict;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DictDao extends JpaRepository<Dict, String> {

    Dict findByName(String name);
}
