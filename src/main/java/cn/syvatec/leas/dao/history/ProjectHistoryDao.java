/*
 * Repository of ProjectHistory entities with only the inherited CRUD methods.
 */
package cn.syvatec.leas.dao.history;

import cn.syvatec.leas.entity.history.ProjectHistory;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ProjectHistoryDao extends JpaRepository<ProjectHistory, String> {
}
