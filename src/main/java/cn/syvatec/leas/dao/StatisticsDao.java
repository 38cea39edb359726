package cn.syvatec.leas.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Queries are scoped by region code and mostly come in pairs: one for a calendar month given as
 * year and month, one for an arbitrary period from sTime to eTime.
 */
public interface StatisticsDao {

    Integer countCurrentMonthActualInspect(int year, int month, String regionCode);

    String inspectPlanExecution(int year, int month, String regionCode);

    Integer getIllegalProject(int year, int month, String regionCode);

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
    double getPathLength(int year, int month, String regionCode);

    /**
     * 普通当月执行详情
     */
    Integer inspectPlanExecutionNormal(int year, int month, String regionCode);

    /**
     * Period variant of the normal execution count above.
     */
    Integer inspectPlanExecutionNormal(Date sTime, Date eTime, String regionCode);

    /**
     * 专项当月执行详情
     * @param year
     * @param month
     * @param regionCode
     * @return
     */
    String inspectPlanExecutionSpecial(int year, int month, String regionCode);

    /**
     * Period variant of the special execution query above; it also returns text.
     */
    String inspectPlanExecutionSpecial(Date sTime, Date eTime, String regionCode);

    Integer visitorsStatistics(int year, int month, String regionCode);

    /**
     * No time bound, unlike the other queries.
     */
    List getProjectIds(String regionCode);

    /**
     * 统计各类巡查项目的个数
     * @return
     */
    Map inspectPlanExecutionSpecialDetail(int year, int month, String regionCode);

    Map inspectPlanExecutionAutoDetail(int year, int month, String regionCode);

    Map inspectPlanExecutionNormalDetail(int year, int month, String regionCode);

    /**
     * 专项项目数量
     * @param year
     * @param month
     * @return
     */
    Integer countSpectial(int year, int month, String regionCode);

    Integer countNormalOperator(int year, int month, String regionCode);

    Integer countSpecialOperator(int year, int month, String regionCode);


    /**
     * 普通项目的数量
     * @param year
     * @param month
     * @return
     */
    Integer countNormal(int year, int month, String regionCode);

    Integer countAuto(int year, int month, String regionCode);

    /**
     * 异议项目执行情况之专项
     * @param year
     * @param month
     * @param regionCode
     * @return
     */
    String illegalExecutionSpecial(int year,int month,String regionCode);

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
     * @param subMonth
     * @return
     */
    List generateOperator(Date subMonth, Date now, String regionCode);

    /**
     * 获取当前时间巡查频次
     * @param year
     * @param month
     * @param week
     * @param day
     * @param regionCode
     * @return
     */
    int getPlanCurrentFrequency(int year, int month, int week, int day, String regionCode);

    /**
     * Looks up by plan only, without a region filter.
     */
    List getProjectIdsByPlanId(String planId);
}
