package cn.syvatec.leas.service;

/**
 * 项目分析
 */
public interface ProjectAnalysisService {

    /**
     * 获取项目的分析结果
     * @param proId 项目编号
     * @return
     */
    Object getByProId(String proId);
}
