/*
 * Repository of Logger entities with CRUD and JPA Specification queries for dynamic filtering, and
 * no custom methods.
 */
package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.Logger;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface LoggerDao extends JpaRepository<Logger, String>, JpaSpecificationExecutor<Logger> {
}
