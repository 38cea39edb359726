/*
 * Exposes one project's inspection-point analysis. It runs InspectPointService's analysis on a
 * one-element id array in single mode and unwraps the first entry of the returned result list.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.service.InspectPointService;
import cn.syvatec.leas.service.ProjectAnalysisService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 项目分析：项目巡查点的分析结果
 */
@Service
public class ProjectAnalysisServiceImpl extends BaseLogger implements ProjectAnalysisService {

    private static final String SINGLE = "single";

    @Autowired
    private InspectPointService inspectPointService;

    /**
     * The single-project analysis of the project's inspection points (see
     * InspectPointService.analysis); null for an unknown project.
     */
    @Override
    @Transactional(readOnly = true)
    public Object getByProId(String proId) {
        // The cast expects the returned map to hold a List under result, so a missing entry would
        // throw at isEmpty.
        List result = (List) inspectPointService.analysis(new String[]{proId}, SINGLE).get("result");
        return result.isEmpty() ? null : result.get(0);
    }
}
