package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.InspectPlan;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;

/**
 * Most lookups return T, but reLoadPoint below works on the concrete InspectPlan.
 */
public interface InspectPlanService<T> {

    /**
     * 获取巡查计划
     * @param id
     * @return
     */
    T getInspectPlanById(String id);

    /**
     * 获取所有巡查计划
     * @return
     */
    List<T> getAllInspectPlans();

    /**
     * 按照时间段巡查计划
     * @param start 巡查计划开始时间
     * @param end 巡查计划的结束时间
     * @return
     */
    List<T> getInspectPlans(Date start, Date end);

    /**
     * 获取时间段内，被分发到当前人员的巡检计划
     * @param start
     * @param end
     * @param unit
     * @return
     */
    List<T> getInspectPlans(Date start, Date end, String unit);

    /**
     * Interval.get returns null for unknown names, so passing its result straight here can pass a
     * null interval.
     */
    List<T> getRecentPlan(Interval interval,String unit);

    /**
     * Same as above with an explicit date added.
     */
    List<T> getRecentPlan(Interval interval,Date date,String unit);

    /**
     * 通过用户名userId获取计划
     * @param pageNo
     * @param pageSize
     * @param unit
     * @return
     */
    Page getPlans(int pageNo, int pageSize, String unit);

    /**
     * 获取全部计划,分页
     * @param page
     * @param size
     * @return
     */
    Page getPlans(int page, int size);

    /**
     * 根据执行计划获取计划信息
     * @param planId
     * @return
     */
    List getPntsByPlan(String planId);

    Map getTracksAndPntsByPlan(String planId);

    List<Map> getPlansforMobile(String regionCode);

    /**
     * 根据关键字进行搜索
     * @param year
     * @param month
     * @param unit
     * @param type
     * @return 计划信息
     */
    List<T> query(int year, int month, String unit, String type);

    /**
     * ro 按照字段状态查询计划
     *
     */
    Page queryPlan(int page, int size, int year,int month, String unit, int type);

    /**
     * ro 和上面的相对的按照创建时间查询
     *
     */
    Page queryPlan(int page, int size, String unit, Date startTime, Date endTime);

    Page plans(int page, int size, Map params);
    
    Page<T> queryPlan(int page, int size,String region, String start,String end);

    Page<T> search(int page, int size, String region, Map params);

    T get(String planId);

    /**
     * 添加计划
     * @param plan
     * @return
     */
    T insert(T plan);

    /**
     * 修改
     * @param plan
     * @return
     */
    T update(T plan);

    /**
     * 修改计划路线
     * 包括点位和轨迹
     * @param id
     * @param tracks
     * @param pnts
     * @return
     */
    T updateRoute(String id, List tracks, List<Map<String, Object>> pnts);

    /**
     * 删除
     * @param plan
     */
    void delete(T plan);

    /**
     * 删除
     * 根据编号
     * @param planId
     */
    void delete(String planId);

    /**
     * 批量删除
     * @param plans
     */
    void delete(List<T> plans);

    /**
     * 查询所有有效的执行计划
     * @param status
     * @return
     */
    List<T> findByStatus(int status);

    /**
     * 时间段以及执行计划查询
     * @param start
     * @param end
     * @param status
     * @return
     */
    List<T> findByStartTimeBetweenAndStatus(Date start, Date end, int status);


    /**
     * 通过计划类型, 按照当前年月日进行对收到分发的巡检计划的情况统计
     * @param year
     * @param month
     * @param type
     * @return
     */
    int getPlanCurrentFrequency(int year, int month,int week, int type,String unit);
    void pushPlan(String id, String unit);
    List<T> getForExceed(Date date);
    /**
     * 获取配置信息
     */
    String getConfig();
    
    /**
	 * 功能描述 主要用于定时删除已到保留日期的任务的用户gd的点位
	 */
    void gd(String planId, String type);
    /**
     * Takes and returns the concrete InspectPlan rather than T.
     */
    InspectPlan reLoadPoint(InspectPlan plan);
    
	String reminderPlan(String id);
    /**
     * get returns null instead of throwing for an unknown name, so callers must check the result.
     * Matching on name() is exact and case-sensitive: "week" gives week, while "Week" or null
     * gives null.
     */
    public enum Interval {
        week, month;
        public static final Interval get(String name) {
            for (Interval item : values()) {
                if (item.name().equals(name)) {
                    return item;
                }
            }
            return null;
        }
    }
}
