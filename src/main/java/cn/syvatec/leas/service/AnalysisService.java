/*
 * Declares the analysis contract, which produces a Conclusion for a user, optionally narrowed by a
 * plan, through general overloads keyed by Type or through one method per type. Type lists the
 * analysis kinds and maps an index back to a constant, and Status lists the outcome levels.
 */
package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.analysis.Conclusion;

import java.util.List;
import java.util.Map;

public interface AnalysisService {
    public Conclusion analysis(AnalysisService.Type type, String userId);
    public Conclusion analysis(AnalysisService.Type type, String userId, String planId);
    public Conclusion analysisJSYD(String userId);
    public Conclusion analysisJBNT(String userId);
    public Conclusion analysisWP(String userId);
    public Conclusion analysisXF(String userId);
    public Conclusion analysisTdzz(String userId);

    List<Conclusion> getAnalysisConclusions(Type type, String userId);

    /**
     * 获取疑似论证未拆除的巡查记录
     * @return Map
     */
    public Map analysisWPInspectHistory(List<String> projects);

    public enum Type {
        JSYD, JBNT, WPSJ, XFSJ, TDZZ;

        /**
         * 获取枚举值
         * @param oId 序号
         * @return Type 任务的类型
         */
        public static Type getByOId(int oId) {
            // Matches by declaration order, so getByOId(2) returns WPSJ because JSYD is 0;
            // reordering the constants changes every mapping.
            for (Type item : Type.values()) {
                if (item.ordinal() == oId) {
                    return item;
                }
            }
            // Any index outside 0 to 4, negatives included, throws here instead of returning null.
            throw new RuntimeException(" ds [ " + oId + " ] not found Type");
        }
    }

    public enum Status{NORMAL, SUSPECTED, ILLEGAL}
}
