package cn.syvatec.leas.entity.analysis;

/**
 * Result of an analysis run (AnalysisService). The first commit names the type only and reads no
 * member of it.
 */
public class Conclusion {
}
