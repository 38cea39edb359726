package cn.syvatec.leas.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Queries are scoped by region code and mostly come in pairs: one for a calendar month given as
 * year and month, one for an arbitrary period from sTime to eTime.
 */
public interface StatisticsDao {

    Integer countCurrentMonthActualInspect(int month, int year, String regionCode);

    String inspectPlanExecution(int month, int year, String regionCode);

    Integer getIllegalProject(int month, int year, String regionCode);

    Integer getIllegalProject(Date sTime, Date eTime, String regionCode);

    Integer getActualInspectCount(Date sTime, Date eTime, String regionCode);

    List getTrackLength(Date sTime, Date eTime, String regionCode);

    /**
     * 获取项目数量
     * @param sTime
     * @param eTime
     * @param regionCode
     * @return
     */
    Integer getProjects(Date sTime, Date eTime, String regionCode);

    /**
     * Primitive double, so an implementation has to yield a number even when no track matches.
     */
    double getPathLength(int month, int year, String regionCode);

    /**
     * 普通当月执行详情
     */
    Integer inspectPlanExecutionNormal(int month, int year, String regionCode);

    /**
     * Period variant of the normal execution count above.
     */
    Integer inspectPlanExecutionNormal(Date sTime, Date eTime, String regionCode);

    /**
     * 专项当月执行详情
     * @param month
     * @param year
     * @param regionCode
     * @return
     */
    String inspectPlanExecutionSpecial(int month, int year, String regionCode);

    /**
     * Period variant of the special execution query above; it also returns text.
     */
    String inspectPlanExecutionSpecial(Date sTime, Date eTime, String regionCode);

    Integer visitorsStatistics(int month, int year, String regionCode);

    /**
     * No time bound, unlike the other queries.
     */
    List getProjectIds(String id);

    /**
     * 统计各类巡查项目的个数
     * @return
     */
    Map inspectPlanExecutionSpecialDetail(int month, int year, String regionCode);

    Map inspectPlanExecutionAutoDetail(int month, int year, String regionCode);

    Map inspectPlanExecutionNormalDetail(int month, int year, String regionCode);

    /**
     * 专项项目数量
     * @param month
     * @param year
     * @return
     */
    Integer countSpectial(int month, int year, String regionCode);

    Integer countNormalOperator(int month, int year, String regionCode);

    Integer countSpecialOperator(int month, int year, String regionCode);


    /**
     * 普通项目的数量
     * @param month
     * @param year
     * @return
     */
    Integer countNormal(int month, int year, String regionCode);

    Integer countAuto(int month, int year, String regionCode);

    /**
     * 异议项目执行情况之专项
     * @param month
     * @param year
     * @param regionCode
     * @return
     */
    String illegalExecutionSpecial(int month,int year,String regionCode);

    /**
     * 异议项目执行情况之专项
     * @param sTime
     * @param eTime
     * @param regionCode
     * @return
     */
    String illegalExecutionSpecial(Date sTime,Date eTime,String regionCode);

    /**
     * 获取项目的操作人员
     * @param start
     * @return
     */
    List generateOperator(Date start, Date end, String type);

    /**
     * 获取当前时间巡查频次
     * @param year
     * @param month
     * @param week
     * @param type
     * @param unit
     * @return
     */
    int getPlanCurrentFrequency(int year, int month, int week, int type, String unit);

    /**
     * Looks up by plan only, without a region filter.
     */
    List getProjectIdsByPlanId(String planId);
}
