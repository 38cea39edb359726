package cn.syvatec.leas.service.history;

import cn.syvatec.leas.entity.history.ProjectHistory;

/**
 * 项目历史
 */
public interface ProjectHistoryService {

    /**
     * @param projectHistory
     * @return the stored history entry
     */
    ProjectHistory save(ProjectHistory projectHistory);
}
