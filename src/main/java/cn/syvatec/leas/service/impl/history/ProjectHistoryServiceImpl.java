/*
 * Saves a project history record through ProjectHistoryDao and returns whatever the DAO's save
 * returns, with no checks or changes of its own.
 */
package cn.syvatec.leas.service.impl.history;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.history.ProjectHistoryDao;
import cn.syvatec.leas.entity.history.ProjectHistory;
import cn.syvatec.leas.service.history.ProjectHistoryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Project histories in ls_project_history.
 */
@Service
public class ProjectHistoryServiceImpl extends BaseLogger implements ProjectHistoryService {

    @Autowired
    private ProjectHistoryDao projectHistoryDao;

    @Override
    public ProjectHistory save(ProjectHistory projectHistory) {
        return projectHistoryDao.save(projectHistory);
    }
}
