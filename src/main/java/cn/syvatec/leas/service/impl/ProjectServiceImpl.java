/*
 * Manages inspection projects: it loads them with their inspect points, saves them, changes their
 * legal status and builds paged searches as SQL filter strings for projectDao2, and turns loose
 * key/value maps into typed project entities. Status changes clone the project first and save a
 * ProjectHistory holding that snapshot, the new status and the current user's name. Map conversion
 * relies on two JSON configs loaded through the two setters at the end: a regex-to-property
 * mapping and a list of base field definitions. Both setters must run before any conversion, alias
 * or search method that reads those maps. Dates are formatted per thread as yyyy-MM-dd.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.Constant;
import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.InspectPointDao2;
import cn.syvatec.leas.dao.ProjectDao2;
import cn.syvatec.leas.dao.StatisticsDao;
import cn.syvatec.leas.dao.history.ProjectHistoryDao;
import cn.syvatec.leas.entity.ActualInspect;
import cn.syvatec.leas.entity.InspectPoint;
import cn.syvatec.leas.entity.Project;
import cn.syvatec.leas.entity.Region;
import cn.syvatec.leas.entity.dict.DictItem;
import cn.syvatec.leas.entity.history.ProjectHistory;
import cn.syvatec.leas.entity.message.Message;
import cn.syvatec.leas.service.ActualInspectService;
import cn.syvatec.leas.service.DictService;
import cn.syvatec.leas.service.EntityService;
import cn.syvatec.leas.service.InspectPlanService;
import cn.syvatec.leas.service.InspectPointService;
import cn.syvatec.leas.service.MessageService;
import cn.syvatec.leas.service.ProjectService;
import cn.syvatec.leas.service.RegionService;
import cn.syvatec.leas.service.UserIdentifyService;
import cn.syvatec.leas.service.history.ProjectHistoryService;
import cn.syvatec.leas.utils.DateUtils;
import cn.syvatec.leas.utils.SearchUtils;

import com.alibaba.fastjson.JSON;
import com.gtis.config.AppConfig;
import com.gtis.plat.vo.UserInfo;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

/**
 * logger, isNull, getMessage and getConfigProperty are not declared in this class and come from
 * the supertype. The type parameter T is not used in any member shown here.
 */
public class ProjectServiceImpl<T extends Project> extends BaseLogger implements ProjectService {

    @Autowired
    private StatisticsDao statisticsDao;

    @Autowired
    private ProjectDao2 projectDao2;

    @Autowired
    private InspectPointDao2 inspectPointDao2;

    @Autowired
    private UserIdentifyService userIdentifyService;

    @Autowired
    private ProjectHistoryDao projectHistoryDao;

    @Autowired
    private EntityService entityService;
    @Autowired
    private InspectPointService inspectPointService;

    @Autowired
    private ActualInspectService inspectService;
    @Autowired
    private InspectPlanService inspectPlanService;

    /**
     * Set by setProjectFieldMappingConfig. Each key is a regular expression matched against an
     * incoming map key, and each value is the name of the entity property it maps to. It stays
     * null until the setter succeeds.
     */
    private Map projectFMConfig;
    /**
     * Set by setBasicProjectFMConfig. Its "fields" list holds the field definitions shared by
     * every data source (name, alias, type and an optional dict). They are searched alongside each
     * data source's own fields.
     */
    private Map basicProjectFMConfig;


    @Autowired
    private RegionService regionService;

    @Autowired
    private MessageService messageService;

    @Autowired
    private DictService dictService;

    @Autowired
    private ProjectHistoryService projectHistoryService;

    /**
     * The name() of each constant is used as a map or JSON key, so Tag.fields.name() reads the
     * "fields" entry. Renaming a constant changes the key that is looked up.
     */
    enum Tag {
        entities, name, alias, dataSource, fields, type, value, groovy, enable,
        proId, status, proName, shape, dict, updatedTime, conditions, operator, regionCode
    }

    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own instance instead of
     * sharing one across concurrent requests.
     */
    private final ThreadLocal<SimpleDateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    public ProjectServiceImpl() {

    }

    /**
     * Every change made through update marks the project as not reported (0) and refreshes its
     * update time before the row is written.
     */
    public void update(Project project) {
        project.setUpdatedTime(new Date());
        project.setReported(0);
        projectDao2.update(project);
    }

    /**
     * Unlike update, this leaves the reported flag as it is, although it goes through the same DAO
     * update call.
     */
    public void save(Project project) {
        project.setUpdatedTime(new Date());
        projectDao2.update(project);
    }

    /**
     * 查询项目
     *
     * @param id 项目ID
     * @return 项目
     */
    public Project getByProId(String id) {
        // A missing project comes back as null, because findPointsByProId passes null through.
        Project project = projectDao2.findByProId(id);
        return findPointsByProId(project);
    }

    /**
     * 获取项目，项目中包含巡检点对象
     *
     * @param dataSource
     * @param proId
     * @return
     */
    public Project getByProId(int dataSource, String proId) {
        Project project = projectDao2.findByProId(dataSource, proId);
        return findPointsByProId(project);
    }

    /**
     * 获取单个项目
     *
     * @param dataSource
     * @param proId
     * @return
     */
    public Project getSingleByProId(int dataSource, String proId) {
        // Returns the bare row; its points are not loaded.
        return projectDao2.findByProId(dataSource, proId);
    }

    /**
     * Changes the given project in place by replacing its points with a new HashSet of the points
     * stored under its proId, and returns the same object. Null input is returned as is.
     */
    private Project findPointsByProId(Project project) {
        if (!isNull(project)) {
            project.setPoints(new HashSet<InspectPoint>(inspectPointDao2.findByProId(project.getProId())));
        }
        return project;
    }

    /**
     * 把项目对象转换成json对象
     *
     * @param id 项目ID
     * @return
     */
    public Map convertProject(String id) {
        Project project = getByProId(id);
        if (project == null) {
            return null;
        }
        // fastjson turns the entity into a JSONObject, which is a Map. The points entry is dropped
        // so that the result holds only the project's own fields.
        Map reMap = (Map) JSON.toJSON(project);
        if (reMap.containsKey("points")) {
            reMap.remove("points");
        }
        return reMap;
    }


    /**
     * 修改项目的发去疑似违法状态
     *
     * @param project 项目
     * @param value   true为发去疑似违法，false为取消疑似违法
     * @return 修改以后的项目
     */
    public Project alterIllegal(Project project, boolean value) {
        // The clone is taken before the status changes so that the history records the state the
        // project was in before the change. If cloning fails, only a log line is written and the
        // history's project stays null.
        Project oldProject = null;
        try {
            oldProject = (Project) BeanUtils.cloneBean(project);
        } catch (Exception ex) {
            logger.error("修改项目疑似违法状态时拷贝project异常", ex.getLocalizedMessage());
        }

        if (value) {
            project.setStatus(Constant.Type.SUSPECTED);
        } else {
            project.setStatus(Constant.Type.NORMAL);
        }
        // Goes through update, so the reported flag is reset to 0 as well.
        update(project);
        // Whoever is logged in is stored as the history operator. The detail map holds only the
        // new status, under the key "status".
        UserInfo userInfo = userIdentifyService.getCurrentUser();
        ProjectHistory projectHistory = new ProjectHistory();
        Map map = new HashMap();
        map.put(Tag.status.name(), project.getStatus());
        projectHistory.setProject(oldProject);
        projectHistory.setDetail(map);
        if (value) {
            projectHistory.setType(ProjectHistory.Type.NORMAL_TO_SUSPECTED);
        } else {
            projectHistory.setType(ProjectHistory.Type.SUSPECTED_TO_NORMAL);
        }

        projectHistory.setOperator(userInfo.getUsername());
        projectHistoryDao.save(projectHistory);
        return project;
    }

    /**
     * 确认项目为违法发起立项申请
     *
     * @param project 项目
     * @param value   ture为确定违法，false为疑似违法通过
     * @return 修改后的项目
     */
    public Project alterConfirmIllegal(Project project, boolean value) {
        // Same snapshot step as alterIllegal: if cloning fails, the history is saved without a
        // project.
        Project oldProject = null;
        try {
            oldProject = (Project) BeanUtils.cloneBean(project);
        } catch (Exception ex) {
            logger.error("修改项目违法状态时拷贝project异常", ex.getLocalizedMessage());
        }

        if (value) {
            project.setStatus(Constant.Type.ILLEGAL);
        } else {//普通通过
            project.setStatus(Constant.Type.NORMAL);
        }
        project.setUpdatedTime(new Date());
        update(project);
        UserInfo userInfo = userIdentifyService.getCurrentUser();
        ProjectHistory projectHistory = new ProjectHistory();
        projectHistory.setProject(oldProject);
        Map info = new HashMap();
        info.put(Tag.status.name(), project.getStatus());
        projectHistory.setDetail(info);
        if (value) {
            projectHistory.setType(ProjectHistory.Type.SUSPECTED_TO_ILLEGAL);
        } else if (oldProject != null && Constant.Type.ILLEGAL.equals(oldProject.getStatus())) {
            projectHistory.setType(ProjectHistory.Type.ILLEGAL_TO_NORMAL);
        } else {
            projectHistory.setType(ProjectHistory.Type.SUSPECTED_TO_NORMAL);
        }

        projectHistory.setOperator(userInfo.getUsername());
        projectHistoryDao.save(projectHistory);
        return project;
    }

    /**
     * Counts by calendar month and year, and leaves the counting entirely to statisticsDao.
     */
    public int getIllegalProjectCount(int month, int year, String region) {
        return statisticsDao.getIllegalProject(month, year, region);
    }

    /**
     * Both dates are yyyy-MM-dd strings. A blank start means the first day of the current month
     * and a blank end means its last day. If either string fails to parse, both bounds fall back
     * to the current month, even when the other one was valid.
     */
    public int getIllegalProjectCount(String startDate, String endDate, String region) {
        Date from = null, to = null;
        try {
            if (isNull(startDate)) {
                from = DateUtils.getFirstDayofMonth();
            } else {
                from = dateFormat.get().parse(startDate);
            }

            if (isNull(endDate)) {
                to = DateUtils.getLastDayofMonth();
            } else {
                to = dateFormat.get().parse(endDate);
            }
        } catch (Exception ex) {
            from = DateUtils.getFirstDayofMonth();
            to = DateUtils.getLastDayofMonth();
        }
        return statisticsDao.getIllegalProject(from, to, region);
    }

    /**
     * 查询项目的巡检记录（巡检点和巡检地图）
     */
    public List getInspectHistoryDetails(String proId) {
        // An unknown proId gives an empty list, not null.
        Project project = getByProId(proId);
        if (project == null) return new ArrayList();
        Set<InspectPoint> points = project.getPoints();
        List<InspectPoint> reInspectPoints = new ArrayList<InspectPoint>();
        // Only points that have an actual inspection are returned. They come out in HashSet order,
        // which follows no particular sequence.
        for (InspectPoint point : points
                ) {
            ActualInspect actualInspect = point.getActualInspect();
            if (actualInspect == null) continue;
            // If a point has no plan of its own, it takes the plan of its actual inspection, so
            // callers can rely on each returned point having a plan when its inspection has one.
            if (point.getInspectPlan() == null) point.connectToPlan(actualInspect.getInspectPlan());
            reInspectPoints.add(point);
        }
        return reInspectPoints;
    }

    /**
     * Asks the entity service under the entity name "project".
     */
    public int getDefaultDataSource(int ds) {
        return entityService.getDefaultDataSource("project", ds);
    }

    /**
     * There are three modes, tried in order: a proId gives an exact match; otherwise an id selects
     * the projects that statisticsDao.getProjectIds returns for it; otherwise a filter is built
     * from legal, region, interval and the params JSON. Every project on the returned page gets
     * its points loaded.
     */
    public Page searchProjects(int dataSource, int page, int size, boolean legal, String id, String region, String params, String interval, String proId) {
        String where = "";

        if (isNull(proId)) {
            if (isNull(id)) {
                StringBuilder stringBuilder = new StringBuilder(" ds = " + dataSource);
                if (legal) {
                    // In these filters, status code 2 stands for illegal, so legal=true returns
                    // only illegal projects and false returns all the others.
                    stringBuilder.append(" and status = 2 ");//查非法的
                } else {
                    stringBuilder.append(" and status != 2 ");//查问疑似的
                }
                // Passing the configured default region code means all regions, so no filter is
                // added. Single quotes are doubled to keep the value inside the SQL literal.
                if (!isNull(region) && !region.equals(AppConfig.getProperty("default.region.code"))) {
                    stringBuilder.append(" and region_code = '" + region.replace("'", "''") + "' ");
                }
                if ("week".equals(interval)) {
                    // to_date gives midnight, so the upper bound is the day after the last day of
                    // the week. That way projects created at any time on the last day still fall
                    // inside the range. The month branch works the same way.
                    stringBuilder.append(" and create_at between to_date('" + dateFormat.get().format(DateUtils.getFirstDayofWeek()) + "','yyyy-MM-dd')" + "and to_date('" + dateFormat.get().format(DateUtils.addDays(DateUtils.getLastDayofWeek(), 1)) + "','yyyy-MM-dd')");
                } else if ("month".equals(interval)) {
                    stringBuilder.append(" and create_at between to_date('" + dateFormat.get().format(DateUtils.getFirstDayofMonth()) + "','yyyy-MM-dd')" + "and to_date('" + dateFormat.get().format(DateUtils.addDays(DateUtils.getLastDayofMonth(), 1)) + "','yyyy-MM-dd')");

                }
                // params is a JSON object whose "conditions" array holds objects with name, value
                // and operator. Each name is resolved to a field type, and SearchUtils turns the
                // resulting triple into an SQL fragment that is appended to the filter.
                if (!isNull(params)) {
                    Map map = (Map) JSON.parse(params);
                    List<Map> conditions = (List) map.get(Tag.conditions.name());
                    for (Map condition : conditions
                            ) {
                        String field = findProjectField(condition.get(Tag.name.name()).toString(), dataSource);
                        String value = condition.get(Tag.value.name()) == null ? null : condition.get(Tag.value.name()).toString();
                        // Conditions are skipped when the field type or the value is blank, so an
                        // empty search box adds nothing to the filter.
                        if (!isNull(field) && !isNull(value)) {
                            String sql = SearchUtils.conditionToSql(field, condition.get(Tag.name.name()).toString(), condition.get(Tag.operator.name()).toString(), value);
                            if (!isNull(sql)) {
                                stringBuilder.append(sql);
                            }
                        }
                    }
                }
                where = stringBuilder.toString() + " order by updated_time desc ";
                PageRequest pagerequest = new PageRequest(page, size);
                Page pages = projectDao2.search(dataSource, where, pagerequest);
                for (Project project : (List<Project>) pages.getContent()) {
                    findPointsByProId(project);
                }
                return pages;
            } else {
                // In this mode an id with no matching projects returns null instead of an empty
                // page, so callers must check for null.
                List list = statisticsDao.getProjectIds(id);
                if (list.size() < 1) return null;
                StringBuilder sb = new StringBuilder();
                // Builds a quoted, comma-separated list. For example, ids A, B and C become
                // 'A','B','C', which is then placed inside pro_id in (...).
                for (int i = 0; i < list.size(); i++) {
                    if (i < list.size() - 1) {
                        sb.append("'" + list.get(i) + "',");
                    } else {
                        sb.append("'" + list.get(i) + "'");
                    }
                }
                where = " ds = " + dataSource + " and pro_id in (" + sb.toString() + ")";
                PageRequest pagerequest = new PageRequest(page, size, new Sort(Sort.Direction.DESC, Tag.updatedTime.name()));
                Page pages = projectDao2.search(dataSource, where, pagerequest);
                for (Project project : (List<Project>) pages.getContent()) {
                    findPointsByProId(project);
                }
                return pages;
            }
        } else {
            where = " ds = " + dataSource + " and pro_id ='" + proId.replace("'", "''") + "'";
            PageRequest pagerequest = new PageRequest(page, size, new Sort(Sort.Direction.DESC, Tag.updatedTime.name()));
            Page pages = projectDao2.search(dataSource, where, pagerequest);
            for (Project project : (List<Project>) pages.getContent()) {
                findPointsByProId(project);
            }
            return pages;
        }
    }

    /**
     * Uses the same three modes as searchProjects, but the filter mode also requires enabled=1.
     * Its conditions arrive as a Map of String arrays, in the shape of servlet request parameters,
     * instead of a JSON string.
     */
    public Page search(int dataSource, int page, int size, boolean legal, String id, String region, Map condition, String interval, String proId) {
        String where = "";

        if (isNull(proId)) {
            if (isNull(id)) {
                StringBuilder stringBuilder = new StringBuilder(" ds = " + dataSource + " and enabled=1");
                if (legal) {
                    stringBuilder.append(" and status = 2 ");//查非法的
                } else {
                    stringBuilder.append(" and status != 2 ");//查问疑似的
                }
                if (!isNull(region) && !region.equals(AppConfig.getProperty("default.region.code"))) {
                    stringBuilder.append(" and region_code = '" + region.replace("'", "''") + "' ");
                }

                // A local formatter is created here, so this method does not use the per-thread
                // one.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                if ("week".equals(interval)) {
                    stringBuilder.append(" and create_at between to_date('" + df.format(DateUtils.getFirstDayofWeek()) + "','yyyy-MM-dd')" + "and to_date('" + df.format(DateUtils.addDays(DateUtils.getLastDayofWeek(), 1)) + "','yyyy-MM-dd')");
                } else if ("month".equals(interval)) {
                    stringBuilder.append(" and create_at between to_date('" + df.format(DateUtils.getFirstDayofMonth()) + "','yyyy-MM-dd')" + "and to_date('" + df.format(DateUtils.addDays(DateUtils.getLastDayofMonth(), 1)) + "','yyyy-MM-dd')");
                }
                if (!isNull(condition)) {
                    Iterator iterator = condition.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry item = (Map.Entry) iterator.next();
                        String key = (String) item.getKey();
                        // These keys are either handled separately below (startTime, endTime and
                        // origin) or control the request itself, so they never turn into
                        // like-conditions.
                        if (isNull(key) || key.equals("startTime") || key.equals("endTime") || key.equals("dataSource") || key.equals("interval") || key.equals("legal") || key.equals("region") || key.equals("page") || key.equals("flag") || key.equals("origin")) {
                            continue;
                        }
                        String[] values = (String[]) item.getValue();
                        // Only single-valued parameters are used. A key that appears twice, or has
                        // no value, is skipped.
                        if (values.length < 1 || values.length != 1) continue;
                        String value = values[0];
                        String field = findProjectField(key, dataSource);
                        // Every free parameter is matched with "like", with its type looked up
                        // through findProjectField.
                        String sql = SearchUtils.conditionToSql(field, key, "like", value);
                        if (!isNull(sql)) {
                            stringBuilder.append(sql);
                        }
                    }
                }

                //时间范围搜索
                if (!isNull(condition) && condition.containsKey("startTime") && condition.containsKey("endTime")) {
                    String startTime[] = (String[]) condition.get("startTime");
                    String endTime[] = (String[]) condition.get("endTime");
                    if (!isNull(startTime) && !isNull(endTime) && startTime.length == 1 && endTime.length == 1) {
                        String sql = SearchUtils.conditionToSql("date", "updated_Time", "between", startTime[0] + "," + endTime[0]);
                        if (!isNull(sql)) {
                            stringBuilder.append(sql);
                        }
                    }
                }
                //项目来源
                if (!isNull(condition) && condition.containsKey("origin")) {
                    // Only the first origin value is used, and it is compared as an int for
                    // equality.
                    String origin[] = (String[]) condition.get("origin");
                    if (origin.length > 0) {
                        String sql = SearchUtils.conditionToSql("int", "origin", "equal", origin[0]);
                        if (!isNull(sql)) {
                            stringBuilder.append(sql);
                        }
                    }
                }
                where = stringBuilder.toString() + " order by updated_time desc ";
                PageRequest pagerequest = new PageRequest(page, size);
                Page pages = projectDao2.search(dataSource, where, pagerequest);
                for (Project project : (List<Project>) pages.getContent()) {
                    findPointsByProId(project);
                }
                return pages;

            } else {
                //巡检名称检索
                List list = statisticsDao.getProjectIds(id);
                // As in searchProjects, an id with no projects returns null.
                if (list.size() < 1) return null;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    if (i < list.size() - 1) {
                        sb.append("'" + list.get(i) + "',");
                    } else {
                        sb.append("'" + list.get(i) + "'");
                    }
                }
                where = " ds = " + dataSource + " and pro_id in (" + sb.toString() + ")";
                PageRequest pagerequest = new PageRequest(page, size, new Sort(Sort.Direction.DESC, Tag.updatedTime.name()));
                Page pages = projectDao2.search(dataSource, where, pagerequest);
                for (Project project : (List<Project>) pages.getContent()) {
                    findPointsByProId(project);
                }
                return pages;
            }
        } else {
            where = " ds = " + dataSource + " and pro_id ='" + proId.replace("'", "''") + "'";
            PageRequest pagerequest = new PageRequest(page, size, new Sort(Sort.Direction.DESC, Tag.updatedTime.name()));
            Page pages = projectDao2.search(dataSource, where, pagerequest);
            for (Project project : (List<Project>) pages.getContent()) {
                findPointsByProId(project);
            }
            return pages;
        }
    }

    /**
     * Finds the projects linked to an inspection plan, newest update first. It returns null when
     * the plan has none.
     */
    public Page search(int dataSource, int page, int size, String planId) {
        List list = statisticsDao.getProjectIdsByPlanId(planId);
        if (list.size() < 1) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i < list.size() - 1) {
                sb.append("'" + list.get(i) + "',");
            } else {
                sb.append("'" + list.get(i) + "'");
            }
        }
        PageRequest pagerequest = new PageRequest(page, size, new Sort(Sort.Direction.DESC, Tag.updatedTime.name()));
        String where = " ds = " + dataSource + " and pro_id in (" + sb.toString() + ")";
        Page pages = projectDao2.search(dataSource, where, pagerequest);
        for (Project project : (List<Project>) pages.getContent()) {
            findPointsByProId(project);
        }
        return pages;
    }

    /**
     * 检索条件字段转换
     */
    private String findProjectField(String fieldName, int dataSource) {
        if (fieldName.contains("_")) {
            fieldName = fieldName.replace("_", "");
        }
        Map projectMap = entityService.getEntityConfig(dataSource);
        List<Map> fieldsMap = (List<Map>) projectMap.get(Tag.fields.name());
        List<Map> superFieldsMap = (List<Map>) basicProjectFMConfig.get(Tag.fields.name());
        // The data source's own fields come first in the list, so when a name appears in both
        // lists, its type wins over the base definition.
        fieldsMap.addAll(superFieldsMap);
        for (Map map : fieldsMap) {
            if (fieldName.equals(map.get(Tag.name.name()))) {
                return map.get(Tag.type.name()).toString();
            }
        }
        return "string";
    }

    /**
     * 使用配置文件实例化一个project对象
     *
     * @param dataSource 项目表示（所属数据源）
     * @return project对象
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public Object instanceEntity(int dataSource) throws InstantiationException, IllegalAccessException {
        // Which concrete Project class is built depends on the data source and is decided by
        // entityService.
        return entityService.instanceProject(dataSource);
    }

    /**
     * 通过接口传递过来的数据点json字符串创建一个数据点
     *
     * @param map project字符串对象
     * @return 数据点
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public Object createEntity(Map map) throws InstantiationException, IllegalAccessException {
        // Builds a new entity from API data. The data source is resolved first, because it selects
        // both the entity class and the field types used for conversion.
        int dataSource = getProjectDataSource(map);
        Project entity = (Project) entityService.instanceProject(dataSource);
        entity.setDataSource(dataSource);
        for (Object object : map.entrySet()) {
            Map.Entry entry = (Map.Entry) object;
            // One incoming key can match several regex patterns, and then the same value is
            // written to each matched property.
            List<String> projectFields = getProjectFieldName(entry.getKey().toString());
            for (String projectField : projectFields) {
                try {
                    // The dataSource property always receives the resolved int, whatever raw value
                    // the map holds.
                    if (projectField.equals(Tag.dataSource.name())) {
                        PropertyUtils.setProperty(entity, projectField, dataSource);
                        continue;
                    }
                    Object oldValue = entry.getValue();
                    // Null values are skipped, so the property keeps the default of the newly
                    // created instance.
                    if (oldValue == null) continue;
                    // Converts the value to the field's configured type, such as int, double,
                    // boolean, date, status or shape, before setting it. Conversion problems
                    // return the raw value instead of failing.
                    Object newValue = getClassObjectValue(entity, projectField, oldValue);
                    PropertyUtils.setProperty(entity, projectField, newValue);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

            }
        }
        return entity;
    }

    /**
     * 生成更新后的project项目
     *
     * @param entity project
     * @param map    更新参数
     * @return projec
     */
    public Object updateEntity(Object entity, Map map) {
        // Applies incoming values to an existing entity through the same regex key mapping as
        // createEntity. It does not treat dataSource specially, so a mapped dataSource value is
        // converted and set like any other field.
        for (Object object : map.entrySet()) {
            Map.Entry entry = (Map.Entry) object;
            List<String> projectFields = getProjectFieldName(entry.getKey().toString());
            for (String projectField : projectFields) {
                try {
                    Object oldValue = entry.getValue();
                    // Any value that isNull rejects is skipped and leaves the current property
                    // value in place.
                    if (isNull(oldValue)) {
                        continue;
                    }
                    // getClassObjectValue casts the entity to Project and reads its data source to
                    // choose the field definitions.
                    Object newValue = getClassObjectValue(entity, projectField, oldValue);
                    PropertyUtils.setProperty(entity, projectField, newValue);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return entity;
    }

    /**
     * 把map对象装换成project对象
     *
     * @param map 数据
     * @return project对象
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public Object convertMapToProject(Map map) throws InstantiationException, IllegalAccessException {
        // Unlike createEntity, incoming keys are used as property names directly. The regex
        // mapping only serves to find the data source when "dataSource" is absent, and a value
        // found under that key must already be an Integer.
        int dataSource = 0;
        if (map.containsKey(Tag.dataSource.name())) {
            dataSource = (Integer) map.get(Tag.dataSource.name());
        } else {
            dataSource = getProjectDataSource(map);
        }
        Project entity = (Project) entityService.instanceProject(dataSource);
        entity.setDataSource(dataSource);

        for (Object object : map.entrySet()) {
            Map.Entry entry = (Map.Entry) object;
            String projectField = entry.getKey().toString();
            Object value = entry.getValue();
            try {
                // Builds the capitalised spelling of the key, so "area" also tries "Area", to
                // match how the field may be named in the data source's config.
                String file_key = projectField.substring(0, 1).toUpperCase() + projectField.substring(1, projectField.length());
                List entityFields = (List) entityService.getEntityFields("project", dataSource);
                // The key is replaced only when the config names it in one of the two spellings.
                // Otherwise the key is used as it stands.
                String projectField1 = getEntityFieldKey(entityFields, projectField, file_key);
                if (!isNull(projectField1)) {
                    projectField = projectField1;
                }
                if (projectField.equals(Tag.status.name())) {
                    // status must hold the exact name of a Constant.Type constant, such as
                    // "ILLEGAL". This differs from getClassObjectValue, which expects a numeric
                    // code.
                    PropertyUtils.setProperty(entity, projectField, Constant.Type.valueOf(value.toString()));//枚举变量
                    continue;
                }

                //BigDecimal 转为 double
                if (value instanceof BigDecimal) {
                    BigDecimal bd = (BigDecimal) value;
                    PropertyUtils.setProperty(entity, projectField, bd.doubleValue());
                    continue;
                }
                //Long 按字段配置的类型转换
                if (value instanceof Long) {
                    Object newValue = getClassObjectValue(entity, projectField, value);
                    PropertyUtils.setProperty(entity, projectField, newValue);
                    continue;
                }
                PropertyUtils.setProperty(entity, projectField, value);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    /**
     * 获取项目字段
     */
    private String getEntityFieldKey(List fiekds, String field, String fied_key) {
        // Goes through the definitions in order and returns the first one that matches either
        // spelling. Within a single definition the exact spelling wins. Returns null when none
        // match.
        for (Object fld : fiekds
                ) {
            Map map = (Map) fld;
            if (map.get("name").equals(field)) {
                return field;
            } else if (map.get("name").equals(fied_key)) {
                return fied_key;
            }
        }
        return null;
    }

    /**
     * 获取project的数据源（dataSources）
     *
     * @param map 项目
     * @return 项目所属的dataSource
     */
    private int getProjectDataSource(Map map) {
        // An explicit "dataSource" key wins. Otherwise the first key whose pattern maps to the
        // dataSource property is used, with a String value parsed as an int. The result is 0 when
        // nothing matches.
        if (map.containsKey(Tag.dataSource.name())) {
            return (Integer) map.get(Tag.dataSource.name());
        }
        for (Object object : map.entrySet()) {
            Map.Entry entry = (Map.Entry) object;
            List<String> projectFields = getProjectFieldName(entry.getKey().toString());
            for (String projectField : projectFields) {
                if (projectField.equals(Tag.dataSource.name())) {
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        return Integer.parseInt(value.toString());
                    } else {
                        return (Integer) entry.getValue();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 按字段配置的类型转换值
     *
     * @param entity    project对象
     * @param fieldName 项目属性名称
     * @param value     值
     * @return 转换后的值
     */
    private Object getClassObjectValue(Object entity, String fieldName, Object value) {
        // Returns the value converted to the type of the matching field definition. The value is
        // returned unchanged when no definition matches, when a date value is neither a Long nor a
        // String, or when any conversion throws. In the last case the error is logged first.
        String typeName = "";
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Project project = (Project) entity;
            Map projectMap = entityService.getEntityConfig(project.getDataSource());
            List<Map> fieldsMap = (List<Map>) projectMap.get(Tag.fields.name());
            List<Map> superFieldsMap = (List<Map>) basicProjectFMConfig.get(Tag.fields.name());
            fieldsMap.addAll(superFieldsMap);
            for (Map map : fieldsMap) {
                if (fieldName.equals(map.get(Tag.name.name()))) {
                    // shape is always parsed as a JSON array, whatever type its definition gives.
                    if (fieldName.equals(Tag.shape.name())) {
                        return JSON.parseArray(value.toString());
                    }
                    typeName = map.get(Tag.type.name()).toString();
                    if (!typeName.equals("date")) {
                        if (typeName.equals("int")) {
                            return Integer.parseInt(value.toString());
                        } else if (typeName.equals("double")) {
                            if (value instanceof BigDecimal) {
                                return ((BigDecimal) value).doubleValue();
                            }
                            return Double.parseDouble(value.toString());
                        } else if (typeName.equals("boolean")) {
                            return Boolean.parseBoolean(value.toString());
                        } else if (typeName.equals("cn.syvatec.leas.Constant$Type")) {
                            int typeValue = Integer.parseInt(value.toString());
                            return Constant.Type.getType(typeValue);
                        }
                        // A type not listed above, including "string", gives the value's
                        // toString().
                        return value.toString();
                    } else {
                        if (value instanceof Long) {
                            return new Date(((Long) value).longValue());
                        } else if (value instanceof String) {
                            // Date strings are tried first as yyyy-MM-dd. If that fails, they are
                            // parsed in the English layout that Date.toString produces. If both
                            // fail, the outer handler logs the error and returns the original
                            // string.
                            try {
                                return df.parse(value.toString());
                            } catch (ParseException e) {
                                return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(value.toString());
                            }
                        }
                    }
                }
            }
            return value;
        } catch (Exception ex) {
            logger.error("convert value error fieldName:【" + fieldName + "】source value Type 【" + value.getClass().getName() + "】target value Type【" + typeName + "】", ex.getLocalizedMessage());
            return value;
        }
    }

    /**
     * 获取项目属性的别名
     *
     * @param key 项目属性
     * @return 别名
     */
    public Map getFieldAlias(String key, int ds, Object value) {
        // Returns a map with name, alias and value for displaying one field. The property is the
        // last regex match in the map's iteration order, or the key itself when nothing matches.
        // The alias defaults to the property name until a field definition supplies one.
        Map resultMap = new HashMap();
        List<String> projectFields = getProjectFieldName(key);
        String projectFieldName = key;
        if (projectFields.size() > 1) {
            projectFieldName = projectFields.get(projectFields.size() - 1);
        } else if (projectFields.size() == 1) {
            projectFieldName = projectFields.get(0);
        }
        String typeName = null;
        resultMap.put(Tag.name.name(), projectFieldName);
        String dictName = null;
        resultMap.put(Tag.alias.name(), projectFieldName);
        // Base fields are looked up only in the base config and all other fields in the data
        // source's config, so a name is never looked up in both.
        if (isBaiscField(projectFieldName)) {
            List<Map> fieldList = (List<Map>) basicProjectFMConfig.get(Tag.fields.name());
            for (Map fieldMap : fieldList) {
                if (fieldMap.get(Tag.name.name()).toString().equals(projectFieldName)) {
                    resultMap.put(Tag.alias.name(), fieldMap.get(Tag.alias.name()).toString());//显示别名
                    typeName = fieldMap.get(Tag.type.name()).toString();
                    if (fieldMap.containsKey(Tag.dict.name())) {
                        dictName = fieldMap.get(Tag.dict.name()).toString();
                    }
                }
            }
        } else {
            Map map = entityService.getEntityConfig(ds);
            List<Map> list = (List<Map>) map.get("fields");
            for (Map fieldMap : list) {
                if (fieldMap.get(Tag.name.name()).toString().equals(projectFieldName)) {
                    resultMap.put(Tag.alias.name(), fieldMap.get(Tag.alias.name()).toString());
                    typeName = fieldMap.get(Tag.type.name()).toString();
                    if (fieldMap.containsKey(Tag.dict.name())) {
                        dictName = fieldMap.get(Tag.dict.name()).toString();
                    }
                }
            }
        }
        // The value is turned into display form: dates are formatted as yyyy-MM-dd and
        // dictionary-backed fields show the dictionary's value.
        resultMap.put(Tag.value.name(), getProjectFieldValue(projectFieldName, value, dictName, typeName));

        return resultMap;
    }

    /**
     * 解析检索参数
     *
     * @param data 检索参数json字符串
     * @return 参数map 对象
     */
    public Map parseSearchParams(String data) {
        // Gives null for a blank string, for malformed JSON and for JSON that is not an object,
        // since the failed cast is caught as well.
        if (isNull(data)) return null;
        try {
            Map map = (Map) JSON.parse(data);
            return map;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 修改项目状态并记录历史
     *
     * @param proId  项目Id
     * @param status 项目状态
     * @return projec
     */
    public Project changeProjectStatus(String proId, Constant.Type status) {
        // Sets a new status and records it in the history. Unlike the alter methods, a failed
        // clone is swallowed without logging and the history is saved without a project.
        Project project = getByProIdWithOutPoints(proId);
        ProjectHistory projectHistory = new ProjectHistory();
        try {
            Project oldProject = (Project) BeanUtils.cloneBean(project);
            projectHistory.setProject(oldProject);
        } catch (Exception ex) {

        }
        // The previous status is read before the change, because the history type depends on where
        // the project came from.
        Constant.Type oldType = project.getStatus();
        project.setStatus(status);
        update(project);
        UserInfo userInfo = userIdentifyService.getCurrentUser();

        Map info = new HashMap();
        info.put(Tag.status.name(), status);
        projectHistory.setDetail(info);

        // ILLEGAL is recorded as NORMAL_TO_ILLEGAL when the project came from NORMAL and as
        // SUSPECTED_TO_ILLEGAL otherwise. SUSPECTED is always NORMAL_TO_SUSPECTED. NORMAL is
        // recorded as SUSPECTED_TO_NORMAL when it came from SUSPECTED and as ILLEGAL_TO_NORMAL
        // otherwise. Any other status leaves the type unset.
        switch (status) {
            case ILLEGAL:
                if (oldType.equals(Constant.Type.NORMAL)) {//来源为 正常状态
                    projectHistory.setType(ProjectHistory.Type.NORMAL_TO_ILLEGAL);
                } else
                    projectHistory.setType(ProjectHistory.Type.SUSPECTED_TO_ILLEGAL);
                break;
            case SUSPECTED:
                projectHistory.setType(ProjectHistory.Type.NORMAL_TO_SUSPECTED);
                break;
            case NORMAL:
                if (oldType.equals(Constant.Type.SUSPECTED)) { //来源为 疑似违法
                    projectHistory.setType(ProjectHistory.Type.SUSPECTED_TO_NORMAL);
                } else
                    projectHistory.setType(ProjectHistory.Type.ILLEGAL_TO_NORMAL);
                break;
        }
        projectHistory.setOperator(userInfo.getUsername());
        projectHistoryDao.save(projectHistory);
        return project;
    }

    /**
     * 获取一段时间内的新增项目的其中未上报的项目
     *
     * @param from     开始时间
     * @param to       结束时间
     * @param reported 为上报的项目
     * @return 项目的列表
     */
    public List findByTimeBetweenAndReported(Date from, Date to, int reported) {
        // Both bounds are cut down to the day and converted with to_date, so the upper bound is
        // midnight at the start of the day of to.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String where = "reported = " + reported + " and " + " create_at between to_date('" + df.format(from) + "','yyyy-MM-dd')" + "and to_date('" + df.format(to) + "','yyyy-MM-dd')";
        // Data sources 0 to 3 are queried one at a time and appended to the first list in that
        // order, so the result is grouped by data source rather than sorted by time.
        List jsyd_list = projectDao2.findByWhere(0, "ds = 0 and " + where);
        List jbnt_list = projectDao2.findByWhere(1, "ds = 1 and " + where);
        List wp_list = projectDao2.findByWhere(2, "ds = 2 and " + where);
        List xf_list = projectDao2.findByWhere(3, "ds = 3 and " + where);
        jsyd_list.addAll(jbnt_list);
        jsyd_list.addAll(wp_list);
        jsyd_list.addAll(xf_list);


        return jsyd_list;
    }

    /**
     * 获取规定月份查处的项目数量数量
     *
     * @param month  月份
     * @param year   年
     * @param region 区域代码
     * @return 项目数量
     */
    public String illegalExecutionSpecial(int month, int year, String region) {
        // Counts by calendar month and year, and leaves the counting entirely to statisticsDao.
        return statisticsDao.illegalExecutionSpecial(month, year, region);
    }

    /**
     * 统计一段时间内的违法查处情况，未指定日期时取当月
     *
     * @return
     */
    public String illegalExecutionSpecial(String startDate, String endDate, String region) {
        // Uses the same defaults as getIllegalProjectCount: blank dates mean the current month,
        // and any parse error resets both bounds to the current month.
        Date from = null, to = null;
        try {
            if (isNull(startDate)) {
                from = DateUtils.getFirstDayofMonth();
            } else {
                from = dateFormat.get().parse(startDate);
            }

            if (isNull(endDate)) {
                to = DateUtils.getLastDayofMonth();
            } else {
                to = dateFormat.get().parse(endDate);
            }
        } catch (Exception ex) {
            from = DateUtils.getFirstDayofMonth();
            to = DateUtils.getLastDayofMonth();
        }
        return statisticsDao.illegalExecutionSpecial(from, to, region);
    }

    /**
     * 更新相同类型的两个project对象的值
     *
     * @param src    源方
     * @param target 目标方
     */
    public void updateEntity(Project src, Project target) {
        // Copies every non-null base field and data-source field from src onto target, then saves
        // target through update, which also resets its reported flag. It does nothing when src is
        // null or the two projects belong to different data sources.
        if (src == null) {
            return;
        }
        if (src.getDataSource() != target.getDataSource()) {
            return;
        }
        try {
            // The base fields are copied into a new list so that adding the data-source fields
            // does not grow the shared config list.
            List<Map> basicFields = new ArrayList<Map>(getBasicFields());
            basicFields.addAll(getEntityFields(src.getDataSource()));
            for (Map map : basicFields) {
                String fieldName = map.get(Tag.name.name()).toString();
                Object srcValue = PropertyUtils.getProperty(src, fieldName);
                if (!isNull(srcValue)) {
                    PropertyUtils.setProperty(target, fieldName, srcValue);
                }
            }
            update(target);

        } catch (Exception e) {
            logger.error("copy project error when update project by object");
            throw new RuntimeException(e);
        }
    }

    public List findByDgsjLessThanAndJgsjLessThan(Date from, Date to, int dataSource) {
        String where = "";
        return null;
    }

    public List findByDgsjGreaterThanAndJgsjLessThan(Date from, Date to, int dataSource) {
        String where = "";

        return null;
    }

    /**
     * 根据项目的类型统一模板的对应关系 获取项目对应的巡检模板名字
     *
     * @param dataSource 数据源
     * @return 模板名称
     */
    public String getInspectTplNameByDataSource(int dataSource) {
        // Builds the FreeMarker template path from the entity name configured for the data source.
        // For example, an entity named demo gives "project/inspect/demo.ftl". Returns null when no
        // entity uses that data source.
        Map map = entityService.getProjectEntityConfig();
        List<Map> list = (List<Map>) map.get(Tag.entities.name());
        for (Map map1 : list) {
            int ds = (Integer) map1.get(Tag.dataSource.name());
            if (ds == dataSource) {
                return "project/inspect/" + map1.get(Tag.name.name()).toString() + ".ftl";
            }
        }
        return null;
    }

    /**
     * 备案项目/巡检点  特殊性操作（特殊更新）
     *
     * @param proId 更新ID
     * @param key   更新key
     * @param value 更新值
     */
    public void updateProject(String proId, String key, String value) {
        // Sets a single field and records it as a SYSTEM_UPDATE history, then pushes the change to
        // the parent region. Every exception, including a failed save or push, is logged at info
        // level and swallowed, so the caller cannot tell that it failed.
        try {
            Project project = projectDao2.findByProId(proId);
            if (isNull(project)) return;
            Project oldProject = (Project) BeanUtils.cloneBean(project);
            project.getDataSource();
            // Only the first property matched by the key's patterns is updated. A key with no
            // match returns without any change.
            List<String> projectFields = getProjectFieldName(key);
            if (projectFields.size() < 1) return;
            String projectField = projectFields.get(0);
            Object newValue = getClassObjectValue(project, projectField, value);
            PropertyUtils.setProperty(project, projectField, newValue);
            update(project);

            Map map = new HashMap();
            // The history detail stores the raw string value, not the converted one.
            map.put(projectField, value);
            ProjectHistory projectHistory = new ProjectHistory();
            projectHistory.setProject(oldProject);
            projectHistory.setType(ProjectHistory.Type.SYSTEM_UPDATE);
            projectHistory.setDetail(map);
            projectHistory.setOperator(userIdentifyService.getCurrentUser().getUsername());
            // This save goes through projectHistoryService, not the DAO that the status methods
            // use.
            projectHistoryService.save(projectHistory);
            pushMessage(project, projectHistory);
        } catch (Exception ex) {
            logger.info("更新Project" + key + "字段异常,值:" + value + ex.getMessage());
        }
    }

    public List getProjectsByUpdateDate(int dataSurce, Date from, Date to) {
        // The upper bound is the day after to, so projects updated at any time on the day of to
        // are included.
        String where = "updated_time between to_date('" + dateFormat.get().format(from) + "','yyyy-MM-dd')" + "and to_date('" + dateFormat.get().format(DateUtils.addDays(to, 1)) + "','yyyy-MM-dd')";
        return projectDao2.findByWhere(dataSurce, where);
    }

    /**
     * 数据同步消息推送
     *
     * @param project
     * @param projectHistory
     */
    private void pushMessage(Project project, ProjectHistory projectHistory) {
        // A message is sent only when the configured region has a parent, and it is addressed to
        // that parent's code with the current region as the source.
        String currentRegionCode = getConfigProperty("default.region.code");
        Region parent = regionService.findRegion(currentRegionCode).getParent();
        if (parent != null) {
            Message message = new Message();
            message.setDestination(Message.Destination.up);
            Map contentMap = new HashMap();
            // The points, the histories and the history's snapshot are cleared on the caller's
            // objects to keep the message content small. This happens after the history has been
            // saved, so the stored record is unaffected.
            project.setPoints(null);
            project.setHistories(null);
            projectHistory.setProject(null);
            contentMap.put("project", project);
            contentMap.put("replyed", 2);
            message.setContent(contentMap);
            message.setType(2);
            message.setAddress(parent.getCode());
            message.setSource(currentRegionCode);
            messageService.push(message);
        }
    }


    /**
     * 获取报批更多属性集合
     *
     * @param dataSource 报批类型
     * @return 属性集合
     */
    private List<Map> getEntityFields(int dataSource) {
        // Returns null when no configured entity uses the given data source.
        Map map = entityService.getProjectEntityConfig();
        List<Map> entities = (List<Map>) map.get(Tag.entities.name());
        for (Map entity : entities) {
            if (((Integer) entity.get(Tag.dataSource.name())) == dataSource) {
                return (List<Map>) entity.get(Tag.fields.name());
            }
        }
        return null;
    }

    /**
     * 查询基础表中的字段
     *
     * @return 字段集合
     */
    private List<Map> getBasicFields() {
        // Returns the config's own list, not a copy.
        return (List<Map>) basicProjectFMConfig.get(Tag.fields.name());
    }

    /**
     * 是否为基本表属性字段
     *
     * @param key 字段名称
     * @return true 是 false 否
     */
    private boolean isBaiscField(String key) {
        // Compares by name against the base field definitions only.
        List<Map> fields = (List<Map>) basicProjectFMConfig.get(Tag.fields.name());
        for (Map map : fields) {
            if (map.get(Tag.name.name()).equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取Project字段别名
     */
    private String getBasicAlias(String key) {
        return key;
    }

    private Project getByProIdWithOutPoints(String id) {
        return projectDao2.findByProId(id);
    }

    /**
     * 解析项目字段值的真实展示值
     *
     * @param projectField 项目字段
     * @param oldValue     项目字段值
     * @param dictName     字典名称（若存在，即从字典中获取解析值）
     * @param typeName     字段类型 date 从日期中解析值
     * @return 真实值
     */
    private Object getProjectFieldValue(String projectField, Object oldValue, String dictName, String typeName) {
        // A date-typed String is parsed and reformatted, which keeps only the day part because
        // parse ignores trailing text. A String that cannot be parsed drops through to the
        // dictionary step.
        if ("date".equals(typeName)) {
            if (oldValue instanceof String) {
                try {
                    return dateFormat.get().format(dateFormat.get().parse(oldValue.toString()));//格式化日期字符串
                } catch (Exception ex) {

                }
            } else if (oldValue instanceof Date) {
                return dateFormat.get().format(oldValue);
            }
        }
        // With no dictionary or no value there is nothing to translate, so the value is returned
        // as it is.
        if (isNull(dictName) || isNull(oldValue)) {
            return oldValue;
        }
        Set<DictItem> dictItems = null;
        try {
            // A missing dictionary or a failed lookup gives the original value instead of an
            // error.
            dictItems = dictService.getDictByName(dictName).getItems();
        } catch (Exception ex) {
            return oldValue;
        }
        for (DictItem dictItem : dictItems) {
            // Matching is by item name against the value's text, and the first match returns that
            // item's value for display.
            if (dictItem.getName().equals(oldValue.toString())) {
                return dictItem.getValue();
            }
        }
        return oldValue;
    }

    /**
     * 根据map建获取匹配到的项目集合（支持正则匹配）
     *
     * @param key 输入字段
     * @return 项目实际字段集合
     */
    private List<String> getProjectFieldName(String key) {
        // The keys of projectFMConfig are compiled as regular expressions on each call and must
        // match the whole key, because matches() is used. Every property whose pattern matches is
        // returned, and the list is empty when none match.
        List<String> fields = new ArrayList<String>();

        for (Object property : projectFMConfig.entrySet()) {
            if (Pattern.compile(((Map.Entry) property).getKey().toString()).matcher(key).matches()) {
                fields.add(((Map.Entry) property).getValue().toString());
            }
        }
        return fields;
    }

    /**
     * 读取project字段别名映射表 format file
     *
     * @param location 资源文件
     */
    public void setProjectFieldMappingConfig(Resource location) {
        // Reads the whole resource as UTF-8 and parses it as a JSON object. On failure the error
        // is only logged and the previous map, null at first, is left in place.
        try {
            projectFMConfig = JSON.parseObject(IOUtils.toString(location.getURI(), Constant.CHARSET_UTF_8));
        } catch (IOException e) {
            logger.error(getMessage("project.mapping.error", e.getLocalizedMessage()));
        } catch (Exception ex) {
            logger.error(getMessage("project.mapping.parse.error", ex.getLocalizedMessage()));
        }
    }

    /**
     * 加载基本项目实体属性配置文件
     *
     * @param location 配置文件资源
     */

    public void setBasicProjectFMConfig(Resource location) {
        try {
            // Loaded the same way as the mapping config. Its "fields" list is read by the
            // conversion, alias and search methods, so it must load before they run.
            basicProjectFMConfig = JSON.parseObject(IOUtils.toString(location.getURI(), Constant.CHARSET_UTF_8));
        } catch (IOException e) {
            logger.error(getMessage("basic.project.entity.error", e.getLocalizedMessage()));
        } catch (Exception ex) {
            logger.error(getMessage("basic.project.entity.parse.error", ex.getLocalizedMessage()));
        }
    }

}
