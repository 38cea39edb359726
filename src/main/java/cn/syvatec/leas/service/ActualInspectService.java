package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.ActualInspect;
import cn.syvatec.leas.entity.Document;
import cn.syvatec.leas.entity.InspectPlan;
import cn.syvatec.leas.entity.asserts.TimelineData;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;

/**
 * 实际巡查相关service
 */
public interface ActualInspectService<T> {

    /**
     * 根据id获取ActualInspect
     * @param id
     * @return
     */
    T getActualInspectById(String id);


    /**
     * Returns a list, so callers must handle a plan with several records or with none.
     */
    List<T> getActualInspectByPlanId(String planId);

    /**
     * 获取所有的记录
     * @return
     */
    List<T> getAllInspects();

    /**
     * 按照巡检时间段获取巡查记录
     * @param start
     * @param end
     * @return
     */
    TimelineData getInspects(Date start, Date end, String regionCode);

    /**
     * 分页返回巡检记录
     * @param page
     * @param size
     * @return
     */
    Page getInspects(int page, int size);

    /**
     * 按照多个条件分页返回
     * 参数可缺省
     * @param region
     * @param operator
     * @param start
     * @param end
     * @return
     */
    Page getInspects(int page, int size, String region, String operator, Date start, Date end);

    /**
     * 分页返回巡检记录
     * @param page
     * @param size
     * @param region
     * @param operator
     * @param startTime
     * @param endTime
     * @return
     */
    Page getInspects(int page, int size, String region, String operator, String startTime, String endTime);

    /**
     * Paged variant whose remaining filters arrive in an untyped Map, so the keys that are read
     * are set by the implementation, not by this signature.
     */
    Page getInspects(int page, int size, String regionCode,Map params);


    /**
     * 单条插入
     * @param inspect
     * @return
     */
    T insert(T inspect);

    /**
     * 批量插入
     * @param inspects
     * @return
     */
    List<T> insert(List<T> inspects);

    /**
     * 获取上传轨迹的数据
     * @param json
     * @return
     */
    List<T> parseData(String json);

    /**
     * 获取位置信息,保存至数据库
     */
    void saveGPSInfo(String userName,String deviceId,double longitude, double latitude);
    /**
     * Same as the four-argument overload, but the caller also passes the detail as JSON text.
     */
    void saveGPSInfo(String userName,String deviceId,double longitude, double latitude,String detail);


    /**
     * 获取巡查信息
     * @param id
     * @return
     */
    Map getActualInspectInfo(String id);

    /**
     * 根据ids 获取巡查详细信息
     * @param ids
     * @return
     */
    Map getActualInspects(String[] ids);

    /**
     * 根据巡查计划获取人人巡检内容详细信息
     * @param planId
     * @return
     */
    List getActualInspectListByPlan(String planId);

    List getRecentGPSTracks();

    /**
     * Narrows the no-argument overload by taking a region.
     */
    List getRecentGPSTracks(String region);

    /**
     * 根据userId 去日记录最高的巡检任务
     */
    List getTrackByUser(String userId);

    /**
     * 根据计划 查到对应未执行的项目
     * 以及 巡查记录(如果有)
     * @param id
     * @return
     */
    Map<Object, Object> getProjects(String id, String interval, int page, int size, String region, int ds);

    /**
     * 运维大数据统计
     * @element 项目总量
     * @element 计划总量
     * @element 拍照总量
     * @return
     */
    Integer ActualInspectStatistics(int month,int year, String region);

    /**
     * 返回某月项目执行情况
     * @element 执行率
     * @element 超时量
     * @element 超时率
     * @param month
     * @param year
     * @return
     */
    String getPlanexecution(int month,int year, String region);


    /**
     * 工作量统计
     *
     */
    double getPathLength(int month, int year,String region);

    /**
     * 访问量统计
     */
    Integer visitorsStatistics(int month, int year,String region);

    /**
     * 执行率
     */
    String getPlanExecutionSpecial(int month, int year,String region);
    /**
     * Unlike the year/month form, the period bounds here arrive as text and must be in a format
     * the implementation can parse.
     */
    String getPlanExecutionSpecial(String start,String end,String region);

    /**
     * Returns an Integer while the Special variants return a String, so the two kinds of result
     * are not interchangeable.
     */
    Integer getPlanExecutionNormal(int month, int year,String region);

    Integer getPlanExecutionNormal(String start,String end,String region);

    List getPlanExecutionNormalDetail(int month, int year,String region);

    List getPlanExecutionSpecialDetail(int month, int year,String region);

    List getPlanExecutionAutoDetail(int month, int year,String region);
    /**
     * 获取导出树的json
     * @param actualId
     * @return
     */
    Object getExportData(String actualId) throws Exception;

    /**
     * 导出二维码
     * @param id
     * @return
     */
    Document exportInspect(String id);

    Map<String, Object> exportContent(ActualInspect actualInspect) throws Exception;
    
    /**
     * Takes the concrete ActualInspect rather than T, so it accepts only that entity type whatever
     * T is.
     */
    T reloadPoint(ActualInspect inspect);
    
    /**
     * Returns the concrete InspectPlan, not T.
     */
    public InspectPlan getInspectPlanById(String planId);


	/**
	 * Unlike the three-argument getInspects, which takes a region code and returns TimelineData,
	 * this one takes no region code and returns a plain list.
	 */
	List<T> getInspects(Date start, Date end);
}
