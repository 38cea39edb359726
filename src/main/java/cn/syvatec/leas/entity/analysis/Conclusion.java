package cn.syvatec.leas.entity.analysis;

/**
 * Result of an analysis run (AnalysisService).
 */
public class Conclusion {
}
