/*
 * Manages field inspection records: it reads and pages them, turns uploaded JSON into entities,
 * builds timeline and document exports, and aggregates statistics per region. Paged queries use
 * JPA Specifications whose predicates come from the caller's admin status, view permission, region
 * and request parameters. Parsing an upload creates or updates the linked projects, marks their
 * origin and records project histories when a status changes. Timeline output is rendered from the
 * baseTimeline and baseDate template strings, so both setters must run before the timeline methods
 * are used. Recent GPS tracks are copied into JSON maps and enriched with user, region, plan and
 * project names.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.Constant;
import cn.syvatec.leas.core.freemarker.TemplateProcessor;
import cn.syvatec.leas.core.hibernate.UUIDHexGenerator;
import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.ActualInspectDao;
import cn.syvatec.leas.dao.GPSTrackDao;
import cn.syvatec.leas.dao.StatisticsDao;
import cn.syvatec.leas.dao.history.ProjectHistoryDao;
import cn.syvatec.leas.entity.ActualInspect;
import cn.syvatec.leas.entity.Document;
import cn.syvatec.leas.entity.GPSTrack;
import cn.syvatec.leas.entity.InspectPlan;
import cn.syvatec.leas.entity.InspectPoint;
import cn.syvatec.leas.entity.Permission;
import cn.syvatec.leas.entity.Project;
import cn.syvatec.leas.entity.Region;
import cn.syvatec.leas.entity.asserts.TimelineData;
import cn.syvatec.leas.entity.dict.DictItem;
import cn.syvatec.leas.entity.history.ProjectHistory;
import cn.syvatec.leas.entity.message.Message;
import cn.syvatec.leas.event.JSONMessageException;
import cn.syvatec.leas.service.ActualInspectService;
import cn.syvatec.leas.service.DictService;
import cn.syvatec.leas.service.DocumentService;
import cn.syvatec.leas.service.GeometryService;
import cn.syvatec.leas.service.InspectPlanService;
import cn.syvatec.leas.service.InspectPointService;
import cn.syvatec.leas.service.MessageService;
import cn.syvatec.leas.service.PermissionService;
import cn.syvatec.leas.service.ProjectService;
import cn.syvatec.leas.service.RegionService;
import cn.syvatec.leas.utils.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gtis.config.AppConfig;
import com.gtis.plat.vo.UserInfo;
import com.gtis.web.SessionUtil;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.transaction.annotation.Transactional;

/**
 * logger, getMessage, isNull, getConfigProperty and getCurrentUserRegionCode are called
 * unqualified and are not declared in this class, so they come from the inherited base.
 */
public class ActualInspectServiceImpl<T> extends BaseLogger implements ActualInspectService<ActualInspect> {

    /**
     * Names of the paging request parameters. The condition-map query skips these keys so they
     * never become column filters.
     */
    enum QIGTag {
        page, size;
        /**
         * Uses an exact, case-sensitive match against each constant name. A null argument returns
         * false because equals(null) is false.
         */
        public static boolean contains(String test) {
            for (QIGTag c : QIGTag.values()) {
                if (c.name().equals(test)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Keys of uploaded inspection and point JSON. Several of them (regionCode, startTime, endTime,
     * unit, planId) are also matched against query-condition keys or used as entity attribute
     * names, so renaming a constant changes the wire format and the queries.
     */
    enum Tag {
        id, name, operator, deviceId, startTime, endTime, desc, planId, tracks, xcds, properties, sketch, media, pictures,
        proId, caseId, regionCode, dataSource, inspectType, unit
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance. This one parses
     * day-only strings from query conditions and statistics ranges.
     */
    private final ThreadLocal<SimpleDateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));
    /**
     * Full timestamp pattern used when parsing the startTime and endTime of uploaded records.
     */
    private final ThreadLocal<SimpleDateFormat> timeFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    /**
     * Produces the comma-separated year,month,day form written into timeline start and end dates.
     */
    private final ThreadLocal<SimpleDateFormat> timelineDF = ThreadLocal.withInitial(() -> new SimpleDateFormat(TIME_LINE_TIME_FORMAT));
    @Autowired
    private ActualInspectDao inspectDao;
    @Autowired
    private GPSTrackDao gpsTrackDao;
    @Autowired
    private InspectPlanService inspectPlanService;
    @Autowired
    private InspectPointService inspectPointService;
    @Autowired
    private TemplateProcessor templateProcessor;
    @Autowired
    private ProjectService projectService;
    /**
     * FreeMarker template text for the whole timeline, set through setBaseTimeline. When
     * renderTimeLineData gets a null list, this text is parsed directly as JSON.
     */
    private String baseTimeline;
    /**
     * Template text for one timeline entry, rendered per inspect by renderDate.
     */
    private String baseDate;
    @Autowired
    private UserIdentifyServiceImpl userIdentifyService;
    @Autowired
    private DictService dictService;
    @Autowired
    private RegionService regionService;
    @Autowired
    private StatisticsDao statisticsDao;
    private Resource location;
    /**
     * Field-mapping JSON loaded by setLocation. It stays null until that setter runs successfully.
     */
    private Map projectProperties = null;
    @Autowired
    private ProjectHistoryDao projectHistoryDao;
    /**
     * Second template processor; getExportData renders through this one, while the timeline
     * methods use templateProcessor.
     */
    @Autowired
    private TemplateProcessor tp;
    @Autowired
    private MessageService messageService;
    @Autowired
    private GeometryService geometryService;
    @Autowired
    private DocumentService documentService;
    @Autowired
    private PermissionService permissionService;

    private static final String TIME_LINE_TIME_FORMAT = "yyyy,MM,dd";
    private static final String SEPAR_DOT = ",";

    /**
     * Spring Data findOne returns null for an unknown id. getActualInspectInfo checks for that;
     * several other callers here dereference the result directly.
     */
    public ActualInspect getActualInspectById(String id) {
        return inspectDao.findOne(id);
    }

    @Override
    public List<ActualInspect> getActualInspectByPlanId(String planId) {
        return inspectDao.getByPlanId(planId);
    }

    @Override
    public List<ActualInspect> getAllInspects() {
        return inspectDao.findAll();
    }

    /**
     * Builds timeline JSON for the requested range (default: the current month) and region
     * (default: the configured default region). It also loads the current week's inspects for the
     * template under a separate key.
     */
    public TimelineData getInspects(Date from, Date to, String regionCode){
        if(from == null){
            from = DateUtils.getFirstDayofMonth();
        }
        if(to == null){
            to = DateUtils.getLastDayofMonth();
        }
        if(isNull(regionCode)){
            regionCode = AppConfig.getProperty("default.region.code");
        }

        List<ActualInspect> inspects = null;
        List<ActualInspect> inspects2 = null;
        // The region is allowed for admins or when userIdentifyService grants a permit for that
        // code. Both queries then run on the same terms.
        boolean permitted = userIdentifyService.isAdmin() || userIdentifyService.hasPermit(regionCode);
        // The configured default region is treated as the top level, so no region filter is
        // applied and every region's inspects in the range are loaded.
        if (permitted && regionCode.equals(AppConfig.getProperty("default.region.code"))) {
            inspects = inspectDao.findByStartTimeBetweenOrderByStartTimeAsc(from, to);
            inspects2 = inspectDao.findByStartTimeBetweenOrderByStartTimeAsc(DateUtils.getFirstDayofWeek(), DateUtils.getLastDayofWeek());
        } else if (permitted) {
            inspects =  inspectDao.findByStartTimeBetweenAndRegionCodeOrderByStartTimeAsc(from, to, regionCode);
            inspects2 = inspectDao.findByStartTimeBetweenAndRegionCodeOrderByStartTimeAsc(DateUtils.getFirstDayofWeek(), DateUtils.getLastDayofWeek(), regionCode);
        } else {
            inspects = new ArrayList<ActualInspect>();
            inspects2 = new ArrayList<ActualInspect>();
        }
        //动态数据
        TimelineData timelineData = renderTimeLineData(inspects, inspects2, from, to, regionCode);
        // Replaces whatever start date the template produced with today's date in timeline format.
        timelineData.getTimeline().setStartDate(timelineDF.get().format(new Date()));
        //日期
        cn.syvatec.leas.entity.asserts.Date date = null;
        // Only the requested-range list becomes entries. For each entry, the rendered template
        // sets the other fields and then headline, start and end are overwritten from the entity.
        for(ActualInspect inspect : inspects){
            date = renderDate(inspect);
            date.setHeadline(inspect.getName());
            date.setStartDate(timelineDF.get().format(inspect.getStartTime()));
            date.setEndDate(timelineDF.get().format(inspect.getEndTime()));
            timelineData.addDate(date);
        }
        return timelineData;
    }

    /**
     * Renders the baseTimeline template with a model of region, summary info, per-region
     * statistics and both inspect lists, then parses the output as TimelineData. The model keys,
     * including "insepcts2", are the names the template reads.
     */
    private TimelineData renderTimeLineData(List<ActualInspect> inspects, List<ActualInspect> inspects2,Date from, Date to, String region){
        TimelineData timelineData = null;
        // A null list skips templating and parses baseTimeline as raw JSON. getInspects never
        // passes null.
        if(inspects == null){
            timelineData = JSON.parseObject(baseTimeline, TimelineData.class);
            return timelineData;
        }
        String result;
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            List<Region> regions = regionService.getChildren(region);
            Region currentRegion = regionService.findRegion(region);
            // The current region is appended after its children, so it is always the last list
            // entry. This is why getStatistic reports size minus one as the region count.
            regions.add(currentRegion);
            List list = getStatistics(regions,from, to);
            Map mainInfo = getStatistic(list);
            map.put("region", currentRegion);
            map.put("info", mainInfo);
            map.put("list", list);
            map.put("inspects", inspects);
            map.put("insepcts2",inspects2);
            // Any IOException or TemplateException below is logged and rethrown unchecked with a
            // localized message, so callers see a RuntimeException rather than a partial timeline.
            result = templateProcessor.getTpl(map, baseTimeline);
            timelineData = JSON.parseObject(result, TimelineData.class);
        } catch (IOException ex) {
            logger.error(getMessage("timeline.tpl.date.not.found", ex.getLocalizedMessage()));
            throw new RuntimeException(getMessage("timeline.tpl.date.not.found", ex.getLocalizedMessage()));
        } catch (TemplateException ex) {
            logger.error(getMessage("timeline.tpl.date.error", ex.getLocalizedMessage()));
            throw new RuntimeException(getMessage("timeline.tpl.date.error", ex.getLocalizedMessage()));
        }
        return timelineData;
    }

    /**
     * Sums the per-region totals and collects each region's track list. Example: child A (3
     * points, 1 project), child B (2, 0) and current region (4, 2) give totalPoint 9, totalProject
     * 3 and totalRegion 2, because the appended current region is not counted.
     */
    private Map getStatistic(List<Map> list) {
        int actualCount = 0;
        int project = 0;
        List<List> trackList = new ArrayList<List>();
        for (Map map : list) {
            // The values must be Integers, since the casts would fail on other number types.
            // getStatistic(String, Date, Date) supplies them from int results, so they arrive
            // boxed as Integer.
            actualCount += (Integer) map.get("totalPoint");
            project += (Integer) map.get("totalProject");
            // getStatistics always puts "tracks", so on this path every region contributes one
            // list, which may be empty.
            if(map.containsKey("tracks")){
                trackList.add((List) map.get("tracks"));
            }
        }
        Map map = new HashMap();
        map.put("totalPoint",actualCount);
        map.put("totalProject",project);
        map.put("totalRegion", list.size() - 1);
        map.put("tracks", trackList);
        return map;
    }

    /**
     * Reads the three figures for one region code over the range. Keys must match what
     * getStatistic(List) and the timeline template read.
     */
    private Map getStatistic(String region, Date from, Date to) {
        Map<String, Object> map = new HashMap<String, Object>();
        int actualCount = statisticsDao.getActualInspectCount(from, to, region);
        int project = statisticsDao.getProjects(from, to, region);
        map.put("totalPoint",actualCount);
        map.put("totalProject",project);
        map.put("trackLength",statisticsDao.getTrackLength(from, to, region));
        return map;
    }
    /**
     * Builds one map per region with its statistics, name, code and the tracks of its inspects in
     * the range. Output order follows the input list.
     */
    private List getStatistics(List<Region> regions,Date from, Date to) {
        List<Map> list = new ArrayList<Map>();
        for (Region region : regions) {
            Map map = getStatistic(region.getCode(),from, to);
            List<ActualInspect> actualInspects = inspectDao.findByStartTimeBetweenAndRegionCodeOrderByStartTimeAsc(from, to, region.getCode());
            List<List> trackList = new ArrayList<List>();
            for (ActualInspect actualInspect : actualInspects) {
                // Inspects without tracks are skipped, so a region's "tracks" holds one entry per
                // inspect that recorded a path.
                if(actualInspect.getTracks() != null){
                    trackList.add(actualInspect.getTracks());
                }
            }
            map.put("name",region.getName());
            map.put("code",region.getCode());
            map.put("tracks",trackList);
            list.add(map);
        }
        return list;
    }

    /**
     * Looks up the title of the "p_unit" dictionary item whose name equals the given code. A blank
     * code or no matching item yields the fixed default area name.
     */
    private String getArea(String region) {
        if (isNull(region)) {
            return "苏州市";
        }
        Set<DictItem> dictItems = dictService.getDictByName("p_unit").getItems();
        for (DictItem dictItem : dictItems) {
            if (dictItem.getName().equals(region)) {
                return dictItem.getTitle();
            }
        }
        return "苏州市";
    }

    /**
     * Renders the baseDate template against a single inspect and parses the output as a timeline
     * Date. A null inspect returns null without rendering.
     */
    private cn.syvatec.leas.entity.asserts.Date renderDate(ActualInspect inspect) {
        cn.syvatec.leas.entity.asserts.Date date = null;
        if(inspect ==null){
            return date;
        }
        String result;
        try {
            result = templateProcessor.getTpl(inspect, baseDate);
            date = JSON.parseObject(result, cn.syvatec.leas.entity.asserts.Date.class);
        } catch (IOException e) {
            logger.error(getMessage("timeline.tpl.date.not.found",e.getLocalizedMessage()));
            throw new RuntimeException(getMessage("timeline.tpl.date.not.found",e.getLocalizedMessage()));
        } catch (TemplateException e){
            logger.error(getMessage("timeline.tpl.date.error",e.getLocalizedMessage()));
            throw new RuntimeException(getMessage("timeline.tpl.date.error",e.getLocalizedMessage()));
        }
        return date;
    }

    /**
     * PageRequest pages are zero-based here; rows are ordered by id, newest id first.
     */
    public Page getInspects(int page, int size) {
        return inspectDao.findAll(new PageRequest(page, size, new Sort(Sort.Direction.DESC, "id")));
    }

    /**
     * Filters with an AND of optional conditions. Expressions added to the conjunction's list are
     * ANDed together, so with no arguments the predicate matches every row.
     */
    public Page getInspects(int page, int size, final String region, final String operator, final Date start, final Date end) {
        return inspectDao.findAll(new Specification<ActualInspect>() {
            @Override
            public Predicate toPredicate(Root<ActualInspect> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder cb) {
                Predicate predicate = cb.conjunction();
                List<Expression<Boolean>> exp = predicate.getExpressions();
                // The default region code means the top level, so it adds no filter. Any other
                // non-blank region requires an exact regionCode match.
                if (!isNull(region) && !region.equals(AppConfig.getProperty("default.region.code"))) {
                    exp.add(cb.equal(root.get("regionCode"), region));
                }
                // The range applies only when both ends are given. An inspect must start at or
                // after start and end at or before end, so one that overlaps a boundary is
                // excluded.
                if (!isNull(start) && !isNull(end)) {
                    Path<Date> startTimePath = root.get("startTime");
                    exp.add(cb.greaterThanOrEqualTo(startTimePath, start));
                    Path<Date> endTimePath = root.get("endTime");
                    exp.add(cb.lessThanOrEqualTo(endTimePath, end));
                }
                if (!isNull(operator)) {
                    exp.add(cb.equal(root.get("operator"), operator));
                }
                return predicate;
            }
        }, new PageRequest(page, size, new Sort(Sort.Direction.DESC, "createAt")));
    }

    /**
     * String-date variant. A blank start or end stays null, which drops the date filter entirely;
     * unparsable text is reported as a JSONMessageException carrying the parser's message.
     */
    public Page getInspects(int page, int size, String region, String operator, String start, String end) {
        Date startTime = null;
        Date endTime = null;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            if (!isNull(start))
                startTime = df.parse(start);
            if (!isNull(end))
                endTime = df.parse(end);
        } catch (Exception ex) {
            throw new JSONMessageException(ex.getLocalizedMessage());
        }
        return getInspects(page, size, region, operator, startTime, endTime);
    }

    /**
     * Main paged search. It always restricts to enabled records, then adds region rules from the
     * caller's rights, then one filter per request parameter. Results are sorted by createAt,
     * newest first.
     */
    public Page getInspects(int page, int size, final String regionCode, final Map condition) {
        Page page1 = inspectDao.findAll(new Specification<ActualInspect>() {
            @Override
            public Predicate toPredicate(Root<ActualInspect> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Predicate predicate = cb.conjunction();
                PermissionService.Operation operation = null;
                List<Expression<Boolean>> expressions = predicate.getExpressions();
                expressions.add(cb.equal(root.get("enabled"), true));
                //管理员用户
                if (isAdmin()) {
                    //有区域条件并且不是当前用户的区域
                    if (!isNull(regionCode) && !regionCode.equals(getCurrentUserRegionCode())) {
                        // The LIKE pattern matches any regionCode containing the requested code.
                        // For example, "3205" matches both "3205" and "320505", so region codes
                        // that extend it are included as well.
                        expressions.add(cb.like(root.get(Tag.regionCode.name()), "%" + regionCode + "%"));
                    }
                } else {
                    //当前用户权限 view 和 view all
                    operation = getViewPerm();
                    //没权限
                    if (isNull(operation)) {
                        // A primary key is never null, so this condition makes the query return an
                        // empty page for users without any view permission.
                        expressions.add(cb.isNull(root.get("id")));
                    } else if (operation.equals(PermissionService.Operation.VIEW)) {    //view权限
                        //查询区域不为空  但是与该用户的默认区域不相等
                        if (!isNull(regionCode) && !regionCode.equals(getCurrentUserRegionCode())) {
                            // A VIEW-only user asking for a region other than their own gets
                            // nothing. Otherwise the user sees exactly their own region, with no
                            // codes that merely contain it.
                            expressions.add(cb.isNull(root.get("id")));
                        } else {
                            expressions.add(cb.equal(root.get(Tag.regionCode.name()), getCurrentUserRegionCode()));
                        }
                    } else if (operation.equals(PermissionService.Operation.VIEW_ALL)) {    //view_all权限
                        //查询区域不为空  但是与该用户的默认区域不相等
                        if (!isNull(regionCode) && !regionCode.equals(getCurrentUserRegionCode())) {
                            // VIEW_ALL widens to substring matching, either on the requested
                            // region or, when none or their own is requested, on the user's own
                            // code.
                            expressions.add(cb.like(root.get(Tag.regionCode.name()), "%" + regionCode + "%"));
                        } else {
                            expressions.add(cb.like(root.get(Tag.regionCode.name()), "%" + getCurrentUserRegionCode() + "%"));
                        }
                    }
                }
                //当传入查询条件不为空
                if (!isNull(condition)) {
                    Iterator iterator = condition.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry item = (Map.Entry) iterator.next();
                        String key = (String) item.getKey();
                        // Paging parameters and null keys are not columns, so they are skipped.
                        if (isNull(key) || QIGTag.contains(key)) continue;
                        String[] values = (String[]) item.getValue();
                        if (values.length < 1) continue;
                        if (values.length == 1) {
                            String singleValue = values[0];
                            // "on" keeps only inspects that have a plan. Any other single value
                            // keeps only those without one.
                            if ("hasPlan".equals(key)) {
                                if (singleValue.equals("on"))
                                    expressions.add(cb.isNotNull(root.get("inspectPlan")));
                                else
                                    expressions.add(cb.isNull(root.get("inspectPlan")));
                                continue;
                            } else if (Tag.startTime.name().equals(key)) {
                                expressions.add(cb.greaterThanOrEqualTo(root.get(
                                        "createAt"), DateUtils.getMor(parseDate(singleValue))));
                                continue;
                            } else if (Tag.endTime.name().equals(key)) {
                                expressions.add(cb.lessThanOrEqualTo(root.get(
                                        "createAt"), DateUtils.getNig(parseDate(singleValue))));
                                continue;
                            } else if (Tag.regionCode.name().equals(key))
                                continue;
                            else if (Tag.unit.name().equals(key)) {
                                if (isAdmin() || operation != null) {
                                    expressions.add(cb.equal(root.get(Tag.regionCode.name()), singleValue));
                                    continue;
                                } else
                                    continue;
                            } else if ("downloaded".equals(key) && singleValue.equals("on")) {
                                // A left join on the plan keeps the condition on the plan's pushed
                                // flag. Rows without a plan have a null pushed value, so this
                                // equality excludes them.
                                expressions.add(cb.equal(root.join("inspectPlan", JoinType.LEFT).get("pushed"), 1));
                                continue;
                            } else if ("planId".equals(key)) {
                                expressions.add(cb.equal(root.join("inspectPlan", JoinType.LEFT).get("id"), singleValue));
                                continue;
                            } else if ("region".equals(key)) {
                                continue;
                            } else {
                                // Every other key is used as an ActualInspect attribute name.
                                // JPA's Path.get throws IllegalArgumentException when no such
                                // attribute exists, which fails the whole query.
                                expressions.add(cb.equal(root.get(key), singleValue));
                            }
                        } else {
                            // Several values become an IN list on the attribute named by the key.
                            // The special keys above are not recognised in this branch.
                            expressions.add(root.get(key).in(Arrays.asList(values)));
                        }
                    }
                }
                return predicate;
            }
        }, new PageRequest(page, size, new Sort(Sort.Direction.DESC, "createAt")));
        return page1;
    }

    /**
     * Parses a day-only string with the per-thread format. On a parse failure it logs and returns
     * null rather than throwing.
     */
    private Date parseDate(String date) {
        try {
            return dateFormat.get().parse(date);
        } catch (ParseException e) {
            logger.error("parse date error [{}]", date);
        }
        return null;
    }

    public ActualInspect insert(ActualInspect entity) {
        return inspectDao.save(entity);
    }

    /**
     * Saves the whole list through the DAO and returns the entities it gives back.
     */
    public List<ActualInspect> insert(List<ActualInspect> entities) {
        return inspectDao.save(entities);
    }

    /**
     * Turns an uploaded JSON array of inspect objects into entities without saving them; the
     * caller must pass them to insert. Building each entity does save project and history changes
     * along the way.
     */
    public List<ActualInspect> parseData(String data) {
        if (isNull(data)) {
            throw new RuntimeException(getMessage("act.data.not.null"));
        }
        List<Map> value = null;
        try {
            // Any fastjson parse failure is rethrown with the parser message under the
            // act.data.format.error key.
            value = JSON.parseArray(data, Map.class);
        } catch (Exception e) {
            throw new RuntimeException(getMessage("act.data.format.error", e.getLocalizedMessage()));
        }
        if (!isNull(value)) {
            List<ActualInspect> inspects = new ArrayList<ActualInspect>();
            for (Map item : value) {
                inspects.add(getActualInspect(item));
            }
            return inspects;
        } else {
            throw new RuntimeException(getMessage("act.data.parse.unknow.error"));
        }
    }

    /**
     * Stores a GPS point with only user, device and coordinates.
     */
    public void saveGPSInfo(String userName, String deviceId, double x, double y) {
        GPSTrack track = new GPSTrack(userName, deviceId, x, y);
        gpsTrackDao.save(track);
    }

    /**
     * Stores a GPS point with a detail map and the configured default region code as its region.
     */
    @Transactional
    public void saveGPSInfo(String userName, String deviceId, double x, double y, String detail) {
        GPSTrack track = new GPSTrack(userName, deviceId, x, y, detail, AppConfig.getProperty("default.region.code"));
        gpsTrackDao.save(track);
    }

    /**
     * Returns the inspect's own tracks as a JSON string and the plan's tracks (or the literal "[]"
     * when there is no plan). It also lists each visited point with its project's data source and
     * shape as JSON.
     */
    public Map getActualInspectInfo(String id) {
        ActualInspect actualInspect = getActualInspectById(id);
        if (actualInspect == null) {
            throw new RuntimeException(getMessage("act.task.null"));
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("actualInsTracks", JSONObject.toJSONString(actualInspect.getTracks()));
        if (actualInspect.getInspectPlan() == null) {
            result.put("inspectPlanTracks", "[]");
        } else {
            result.put("inspectPlanTracks", actualInspect.getInspectPlan().getTracks());
        }
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        for (InspectPoint inspectPoint : actualInspect.getInspectPoints()) {
            Map<String, Object> inspectPointMap = new HashMap<String, Object>();
            inspectPointMap.put("proId", inspectPoint.getProId());
            inspectPointMap.put("name", inspectPoint.getName());
            // Each point's project is fetched by proId, once for the data source and again for the
            // shape.
            inspectPointMap.put("dataSource", projectService.getByProId(inspectPoint.getProId()).getDataSource());
            inspectPointMap.put("geometry", JSON.toJSONString(projectService.getByProId(inspectPoint.getProId()).getShape()));
            mapList.add(inspectPointMap);
        }
        result.put("inspectPoints", mapList);
        return result;
    }

    /**
     * Loads the inspects for the given ids and describes each one as a map. Ids with no record are
     * left out, so "length" can be smaller than the number of ids; a missing plan gives a null
     * planId.
     */
    public Map getActualInspects(String[] ids) {
        Map route = new HashMap();
        List<ActualInspect> inspects = inspectDao.findAll(Arrays.asList(ids));
        int length = inspects.size();
        Map<String, Object>[] context = new Map[length];
        for (int i = 0; i < length; i++) {
            context[i] = new HashMap<String, Object>();
            context[i].put("id", inspects.get(i).getId());
            context[i].put("name", inspects.get(i).getName());
            context[i].put("operator", inspects.get(i).getOperator());
            context[i].put("planId", isNull(inspects.get(i).getInspectPlan()) ? null : inspects.get(i).getInspectPlan().getId());
            context[i].put("tracks", JSONObject.toJSONString(inspects.get(i).getTracks()));
        }
        route.put("inspects", context);
        route.put("length", length);
        return route;
    }

    /**
     * Fails with act.task.null when the plan has no inspects. Otherwise it returns one
     * getActualInspectInfo map per inspect.
     */
    @Override
    public List getActualInspectListByPlan(String planId) {
        List<ActualInspect> actualInspectList = getActualInspectByPlanId(planId);
        if (actualInspectList.size() == 0) {
            throw new RuntimeException(getMessage("act.task.null"));
        }
        List result = new ArrayList();
        for (ActualInspect item : actualInspectList) {
            Map infoMap = getActualInspectInfo(item.getId());
            result.add(infoMap);
        }
        return result;
    }

    /**
     * Takes the GPS records the DAO returns for 15 "minute" and converts each to a JSON map so
     * extra keys can be added without changing the entity. A record whose enrichment throws is
     * logged and left out of the result.
     */
    @Override
    public List getRecentGPSTracks() {
        List tracks = gpsTrackDao.findRecentRecords(15.0f, "minute");
        List<Map> results = new ArrayList<Map>();
        Map result = null;
        for (Object track : tracks) {
            // Serialising and reparsing gives a mutable JSONObject copy. Its nested "detail" map
            // is the copy that receives plan and project names below.
            result = JSON.parseObject(JSON.toJSONString(track));
            try {
                Map user = userIdentifyService.getUserInfo(((GPSTrack) track).getUserName());
                // The user alias is read from the "n" key of the user info map. An unknown user
                // gets an empty string instead of failing.
                result.put("userAlias", user != null ? user.get("n") : "");
                // If no region matches the record's regionCode, the dereference throws and this
                // record is dropped by the catch.
                result.put("regionName", regionService.findRegion((String) result.get("regionCode")).getName());
                Iterator it = ((GPSTrack) track).getDetail().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // Only a planId entry in the detail triggers enrichment. The copied detail
                    // must then hold a "proids" list of maps each carrying a proId, and each of
                    // those maps receives a proName.
                    if (Tag.planId.name().equals(entry.getKey())) {
                        InspectPlan plan = (InspectPlan) inspectPlanService.getInspectPlanById((String) entry.getValue());
                        ((Map) result.get("detail")).put("name", plan != null ? plan.getName() : "");
                        List pros = (List) ((Map) result.get("detail")).get("proids");
                        for (Object pro : pros) {
                            String pid = (String) ((Map) pro).get(Tag.proId.name());
                            Project project = projectService.getByProId(pid);
                            ((Map) pro).put("proName", project != null ? project.getProName() : "");
                        }
                    }
                }
                results.add(result);
            } catch (Exception e) {
                logger.error(" gps track copy error [{}]", e.getLocalizedMessage());
            }
        }
        return results;
    }

    /**
     * Same enrichment as getRecentGPSTracks, but for the records findRecentRecords2 returns for
     * the region, and without a regionName field.
     */
    @Override
    public List getRecentGPSTracks(String region) {
        List tracks = gpsTrackDao.findRecentRecords2(15.0f, "minute", region);
        List<Map> results = new ArrayList<Map>();
        Map result = null;
        for (Object track : tracks) {
            result = JSON.parseObject(JSON.toJSONString(track));
            try {
                Map user = userIdentifyService.getUserInfo(((GPSTrack) track).getUserName());
                result.put("userAlias", user != null ? user.get("n") : "");
                Iterator it = ((GPSTrack) track).getDetail().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (Tag.planId.name().equals(entry.getKey())) {
                        InspectPlan plan = (InspectPlan) inspectPlanService.getInspectPlanById((String) entry.getValue());
                        ((Map) result.get("detail")).put("name", plan != null ? plan.getName() : "");
                        List pros = (List) ((Map) result.get("detail")).get("proids");
                        for (Object pro : pros) {
                            String pid = (String) ((Map) pro).get(Tag.proId.name());
                            Project project = projectService.getByProId(pid);
                            ((Map) pro).put("proName", project != null ? project.getProName() : "");
                        }
                    }
                }
                results.add(result);
            } catch (Exception e) {
                logger.error(" gps track copy error [{}]", e.getLocalizedMessage());
            }
        }
        return results;
    }

    @Override
    public List getTrackByUser(String user) {
        return gpsTrackDao.findTracksByUser(user);
    }


    /**
     * Groups inspected projects for paging. With an id it uses that inspect's points plus its
     * plan's points; otherwise it uses the week, month or all range, together with points of plans
     * with status 0. Any other interval returns an empty map.
     */
    public Map<Object, Object> getProjects(String id, String interval, int page, int size, String region, int ds) {
        Map<Object, Object> resultMap = new HashMap<Object, Object>();
        try {
            List<ActualInspect> actualInspects;
            List<InspectPlan> inspectPlans;
            List<InspectPoint> inspectPoints, plan_insepctPoints;
            // An id with no record makes the next step fail, and the catch at the bottom rethrows
            // it as a RuntimeException.
            if (!isNull(id)) {
                ActualInspect actualInspect = getActualInspectById(id);
                Set<InspectPoint> inspectPoints1 = actualInspect.getInspectPoints();
                InspectPlan inspectPlan = actualInspect.getInspectPlan();
                // Without a plan, planPoints is null, so getResult skips the planned-only entries
                // and every hasPlan flag is false.
                if (isNull(inspectPlan))
                    resultMap = getResult(new ArrayList<InspectPoint>(inspectPoints1), page, size, region, ds, null);
                else {
                    Set<InspectPoint> plan_points = actualInspect.getInspectPlan().getInspectPoints();
                    resultMap = getResult(new ArrayList<InspectPoint>(inspectPoints1), page, size, region, ds, new ArrayList<InspectPoint>(plan_points));
                }
            } else {

                if ("week".equals(interval)) {
                    actualInspects = inspectDao.findByStartTimeBetweenOrderByStartTimeAsc(DateUtils.getFirstDayofWeek(), DateUtils.getLastDayofWeek());
                    inspectPlans = inspectPlanService.findByStartTimeBetweenAndStatus(DateUtils.getFirstDayofWeek(), DateUtils.getLastDayofWeek(), 0);
                    inspectPoints = getInspectPoints(actualInspects);
                    plan_insepctPoints = getInspectPointsByPlan(inspectPlans);
                    resultMap = getResult(inspectPoints, page, size, region, ds, plan_insepctPoints);
                } else if ("month".equals(interval)) {
                    actualInspects = inspectDao.findByStartTimeBetweenOrderByStartTimeAsc(DateUtils.getFirstDayofMonth(), DateUtils.getLastDayofMonth());
                    inspectPlans = inspectPlanService.findByStartTimeBetweenAndStatus(DateUtils.getFirstDayofMonth(), DateUtils.getLastDayofMonth(), 0);
                    inspectPoints = getInspectPoints(actualInspects);
                    plan_insepctPoints = getInspectPointsByPlan(inspectPlans);
                    resultMap = getResult(inspectPoints, page, size, region, ds, plan_insepctPoints);
                } else if ("all".equals(interval)) {
                    // The "all" interval loads every inspect and every status-0 plan, so the
                    // grouping cost grows with the whole table.
                    actualInspects = inspectDao.findAll();
                    inspectPlans = inspectPlanService.findByStatus(0);
                    plan_insepctPoints = getInspectPointsByPlan(inspectPlans);
                    inspectPoints = getInspectPoints(actualInspects);
                    resultMap = getResult(inspectPoints, page, size, region, ds, plan_insepctPoints);
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex.getLocalizedMessage(), ex);
        }
        return resultMap;
    }

    @Override
    public Integer ActualInspectStatistics(int month, int year, String region) {

        return statisticsDao.countCurrentMonthActualInspect(month, year, region);
    }

    @Override
    public String getPlanexecution(int month, int year, String region) {
        return statisticsDao.inspectPlanExecution(month, year, region);
    }

    /**
     * A blank region falls back to the configured default region before the DAO call.
     */
    @Override
    public double getPathLength(int month, int year, String region) {
        if (isNull(region)) {
            region = AppConfig.getProperty("default.region.code");
        }
        return statisticsDao.getPathLength(month, year, region);
    }

    @Override
    public Integer visitorsStatistics(int month, int year, String region) {
        return statisticsDao.visitorsStatistics(month, year, region);
    }

    @Override
    public String getPlanExecutionSpecial(int month, int year, String region) {
        return statisticsDao.inspectPlanExecutionSpecial(month, year, region);
    }

    /**
     * A blank bound defaults to the current month's edge. If either string fails to parse, the
     * catch resets both bounds: for example, a valid start with a bad end still yields the full
     * current month.
     */
    @Override
    public String getPlanExecutionSpecial(String startDate, String endDate, String region) {
        Date from = null, to = null;
        try {
            if (isNull(startDate))
                from = DateUtils.getFirstDayofMonth();
            else
                from = dateFormat.get().parse(startDate);
            if (isNull(endDate))
                to = DateUtils.getLastDayofMonth();
            else
                to = dateFormat.get().parse(endDate);
        } catch (Exception ex) {

            from = DateUtils.getFirstDayofMonth();
            to = DateUtils.getLastDayofMonth();
        }
        return statisticsDao.inspectPlanExecutionSpecial(from, to, region);
    }

    @Override
    public Integer getPlanExecutionNormal(int month, int year, String region) {
        return statisticsDao.inspectPlanExecutionNormal(month, year, region);
    }

    /**
     * Same date rules as the special variant. The null defaults are computed from the current
     * month and year, while a parse failure resets both bounds to the no-argument month limits.
     */
    @Override
    public Integer getPlanExecutionNormal(String startDate, String endDate, String region) {
        Date from = null, to = null;
        try {
            if (isNull(startDate))
                from = DateUtils.getFirstDayofMonth(DateUtils.getCurrentMonth(), DateUtils.getCurrentYear());
            else
                from = dateFormat.get().parse(startDate);
            if (isNull(endDate))
                to = DateUtils.getLastDayofMonth(DateUtils.getCurrentMonth(), DateUtils.getCurrentYear());
            else
                to = dateFormat.get().parse(endDate);
        } catch (Exception ex) {
            from = DateUtils.getFirstDayofMonth();
            to = DateUtils.getLastDayofMonth();
        }
        return statisticsDao.inspectPlanExecutionNormal(from, to, region);
    }

    /**
     * Builds one detail row per child of the region plus the region itself, appended last. Each
     * row starts from DAO figures and adds project count, department name, code, proportion and
     * operator count, then has its own children's figures added in.
     */
    @Override
    public List getPlanExecutionNormalDetail(int month, int year, String region) {
        List<Map> list = new ArrayList<Map>();
        DateUtils.getFirstDayofMonth(month, year);
        DateUtils.getLastDayofMonth(month, year);
        List<Region> regions = regionService.getChildren(region);
        Region currentRegion = regionService.findRegion(region);
        regions.add(currentRegion);
        for (Region regionItem : regions) {
            Map map = statisticsDao.inspectPlanExecutionNormalDetail(month, year, regionItem.getCode());
            map.put("totalProject", statisticsDao.countNormal(month, year, regionItem.getCode()));//新增项目数量
            map.put("name", regionItem.getDepartment());
            map.put("code", regionItem.getCode());
            double poportion = geometryService.getPopotion(regionItem.getCode());
            map.put("poportion", poportion);
            map.put("operatorCount", statisticsDao.countNormalOperator(month, year, regionItem.getCode()));

            List<Region> childrenRegions = regionService.getChildren(regionItem.getCode());
            // Rolls up one level: for a child A of the selected region, A's row adds the figures
            // of A's direct children, while the selected region's own row is left unchanged.
            getchildRegionNormalDetail(month, year, childrenRegions, map, region);
            list.add(map);
        }
        return list;
    }

    /**
     * Adds each child's count, length, operator count, proportion and new-project count to the
     * parent's map in place. The DAO map must supply an Integer "count" and a Double "length", or
     * the casts throw.
     */
    private void getchildRegionNormalDetail(int month, int year, List<Region> childrenRegions, Map map, String selectedRegion) {
        if (childrenRegions == null || childrenRegions.size() == 0)
            return;
        else {
            String fatherCode = map.get("code").toString();
            // The selected region's own row is not summed with its children, since those children
            // already appear as separate rows.
            if (fatherCode.equals(selectedRegion)) {
                return;
            } else {
                for (Region region : childrenRegions) {
                    Map tempMap = statisticsDao.inspectPlanExecutionNormalDetail(month, year, region.getCode());

                    int tempCount = (Integer) tempMap.get("count");
                    double tempLength = (double) tempMap.get("length");
                    int fatherCount = (Integer) map.get("count");
                    double fatherLength = (double) map.get("length");
                    map.put("count", tempCount + fatherCount);
                    map.put("length", tempLength + fatherLength);
                    int fatherOperatorCount = (Integer) map.get("operatorCount");
                    map.put("operatorCount", fatherOperatorCount + statisticsDao.countNormalOperator(month, year, region.getCode()));

                    double fatherPoportion = (double) map.get("poportion");
                    double tempPoportion = geometryService.getPopotion(region.getCode());
                    map.put("poportion", fatherPoportion + tempPoportion);

                    int fatherTotalProject = (Integer) map.get("totalProject");
                    map.put("totalProject", fatherTotalProject + statisticsDao.countNormal(month, year, region.getCode()));
                }
                return;
            }
        }

    }

    /**
     * Same shape as the normal-detail report but built from the special-plan DAO figures and
     * special counts, with the same one-level child roll-up.
     */
    @Override
    public List getPlanExecutionSpecialDetail(int month, int year, String region) {
        List<Map> list = new ArrayList<Map>();
        DateUtils.getFirstDayofMonth(month, year);
        DateUtils.getLastDayofMonth(month, year);
        List<Region> regions = regionService.getChildren(region);
        Region currentRegion = regionService.findRegion(region);
        regions.add(currentRegion);//加入自己
        for (Region regionItem : regions) {
            Map map = statisticsDao.inspectPlanExecutionSpecialDetail(month, year, regionItem.getCode());
            map.put("totalProject", statisticsDao.countSpectial(month, year, regionItem.getCode()));//新增项目数
            map.put("name", regionItem.getDepartment());
            map.put("code", regionItem.getCode());
            double poportion = geometryService.getPopotion(regionItem.getCode());
            map.put("poportion", poportion);
            map.put("operatorCount", statisticsDao.countSpecialOperator(month, year, regionItem.getCode()));
            List<Region> childrenRegions = regionService.getChildren(regionItem.getCode());
            getchildRegionSpecialDetail(month, year, childrenRegions, map, region);
            list.add(map);
        }
        return list;
    }

    /**
     * Special-plan counterpart of getchildRegionNormalDetail. It has the same in-place summation
     * and the same required Integer "count" and Double "length" values.
     */
    private void getchildRegionSpecialDetail(int month, int year, List<Region> childrenRegions, Map map, String selectedRegion) {
        if (childrenRegions == null || childrenRegions.size() == 0) {
            return;
        } else {
            String fatherCode = map.get("code").toString();
            if (fatherCode.equals(selectedRegion)) {
                return;
            } else {
                for (Region region : childrenRegions) {
                    Map tempMap = statisticsDao.inspectPlanExecutionSpecialDetail(month, year, region.getCode());
                    int tempCount = (Integer) tempMap.get("count");
                    double tempLength = (double) tempMap.get("length");
                    int fatherCount = (Integer) map.get("count");
                    double fatherLength = (double) map.get("length");
                    map.put("count", tempCount + fatherCount);
                    map.put("length", tempLength + fatherLength);
                    int fatherOperatorCount = (Integer) map.get("operatorCount");
                    map.put("operatorCount", fatherOperatorCount + statisticsDao.countSpecialOperator(month, year, region.getCode()));
                    double fatherPoportion = (double) map.get("poportion");
                    double tempPoportion = geometryService.getPopotion(region.getCode());
                    map.put("poportion", fatherPoportion + tempPoportion);
                    int fatherTotalProject = (Integer) map.get("totalProject");
                    map.put("totalProject", fatherTotalProject + statisticsDao.countSpectial(month, year, region.getCode()));
                }
                return;
            }
        }
    }

    /**
     * Auto-plan rows use the region name rather than its department and are not rolled up with
     * child regions.
     */
    @Override
    public List getPlanExecutionAutoDetail(int month, int year, String region) {
        List<Map> list = new ArrayList<Map>();
        DateUtils.getFirstDayofMonth(month, year);
        DateUtils.getLastDayofMonth(month, year);
        List<Region> regions = regionService.getChildren(region);
        Region currentRegion = regionService.findRegion(region);
        regions.add(currentRegion);
        for (Region regionItem : regions) {
            Map map = statisticsDao.inspectPlanExecutionAutoDetail(month, year, regionItem.getCode());//添加 新增项目数量
            map.put("totalProject", statisticsDao.countAuto(month, year, regionItem.getCode()));
            map.put("name", regionItem.getName());
            map.put("code", regionItem.getCode());
            list.add(map);
        }
        return list;
    }

    /**
     * Cuts the back references from plan to inspects, from points to their inspect and plan, and
     * from projects to histories and points. It then attaches a freshly loaded project to each
     * point and renders export/excel.ftl over the inspect graph.
     */
    @Override
    public Object getExportData(String actualId) throws Exception {
        ActualInspect actualInspect = getActualInspectById(actualId);
        InspectPlan inspectPlan = actualInspect.getInspectPlan();
        if (inspectPlan != null)
            actualInspect.getInspectPlan().setActualInspects(null);
        Set<InspectPoint> inspectPoints = actualInspect.getInspectPoints();
        for (InspectPoint inspectPoint : inspectPoints) {
            inspectPoint.connectToActual(null);
            inspectPoint.connectToPlan(null);
            Project project = projectService.getByProId(inspectPoint.getProId());
            project.setHistories(null);
            project.setPoints(null);
            inspectPoint.setProject(project);
        }
        Object result = null;
        result = tp.getTpl(actualInspect, "export/excel.ftl");
        return result;
    }

    /**
     * Builds the Word document model from exportContent plus the entity, then renders
     * inspect-records.xml. The document takes the inspect's name when it has one.
     */
    @Override
    public Document exportInspect(String id) {
        ActualInspect inspect = getActualInspectById(id);
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // A null inspect makes exportContent fail. That exception is only printed, so the
            // explicit not-found error below is what the caller receives.
            map = exportContent(inspect);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("inspect", inspect);
        if (inspect == null) {
            throw new RuntimeException(" actual inspect [" + id + "] not found");
        }
        Document document = null;
        try {
            document = documentService.renderWord(map, "inspect-records.xml");
        } catch (Exception e) {
            logger.error(getMessage("doc.render.word.error", e.getLocalizedMessage()));
            throw new RuntimeException(getMessage("doc.render.word.error", e.getLocalizedMessage()));
        }
        if (!isNull(inspect.getName())) {
            document.setName(inspect.getName());
        }
        return document;
    }

    /**
     * Reloads the inspect's points and summarises them for export by project data source: counts,
     * running text and total area. Example: a source 0 project with sjdgsj set, no sjjgsj and zdmj
     * 2.5, plus a source 2 project with tbmj 1.0 and ILLEGAL status, gives points 2, kgzjxm 1,
     * wpxm 1, yswf 1 and area 3.5.
     */
    @Override
    public Map<String, Object> exportContent(ActualInspect actualInspect) throws Exception {
        actualInspect = reloadPoint(actualInspect);
        //待导出的内容
        Map<String, Object> map = new HashMap<String, Object>();
        Set<InspectPoint> autualInspectPoints = actualInspect.getInspectPoints();

        double area = 0;
        int kgzjxm = 0;
        int jgxm = 0;
        int jbnt = 0;
        int wpxm = 0;
        int yswf = 0;
        StringBuffer kgzjxmContent = new StringBuffer();
        StringBuffer jbntContent = new StringBuffer();
        StringBuffer wpxmContent = new StringBuffer();
        if (!isNull(autualInspectPoints) && autualInspectPoints.size() != 0) {
            Iterator<InspectPoint> iter = autualInspectPoints.iterator();
            InspectPoint inspectPoint;
            Project project;
            while (iter.hasNext()) {
                inspectPoint = iter.next();
                project = inspectPoint.getProject();
                // Fields such as sjdgsj, zdmj and tbmj are read by name through PropertyUtils
                // rather than typed getters. The (double) casts need a non-null Double value.
                if (project.getDataSource() == 0) {
                    Date sjdgsj = (Date) PropertyUtils.getProperty(project, "sjdgsj");
                    Date sjjgsj = (Date) PropertyUtils.getProperty(project, "sjjgsj");
                    // For data source 0, a set sjdgsj with an empty sjjgsj counts toward kgzjxm
                    // and adds a text entry. A set sjjgsj counts toward jgxm with no text, and
                    // both cases add zdmj to the area.
                    if (!isNull(sjdgsj) && isNull(sjjgsj)) {
                        kgzjxm++;
                        kgzjxmContent.append(project.getProName()).append("，用地位置：" + PropertyUtils.getProperty(project, "location")).append("，用地面积：" + PropertyUtils.getProperty(project, "zdmj"))
                                .append("，土地用途：" + PropertyUtils.getProperty(project, "tdyt"));
                        kgzjxmContent.append("；");
                        area += (double) PropertyUtils.getProperty(project, "zdmj");
                    } else if (!isNull(sjjgsj)) {
                        jgxm++;
                        area += (double) PropertyUtils.getProperty(project, "zdmj");
                    }
                } else if (project.getDataSource() == 1) {
                    jbnt++;
                    jbntContent.append("位置在" + PropertyUtils.getProperty(project, "location"));
                    jbntContent.append("，总面积为" + PropertyUtils.getProperty(project, "tbmj"));
                    // The jbntxz value is looked up in the "jbnt_phlx" dictionary for its display
                    // value. A missing item makes this line throw.
                    jbntContent.append("，破坏情况：" + dictService.getDictByName("jbnt_phlx").getDictItem((String) PropertyUtils.getProperty(project, "jbntxz")).getValue());
                    jbntContent.append("；");
                    area += (double) PropertyUtils.getProperty(project, "tbmj");
                } else if (project.getDataSource() == 2) {
                    wpxm++;
                    // Every source 2 point counts toward wpxm, and only those whose project status
                    // is ILLEGAL also count toward yswf.
                    if (project.getStatus() == Constant.Type.ILLEGAL)
                        yswf++;
                    wpxmContent.append("地块号" + PropertyUtils.getProperty(project, "dkh"));
                    wpxmContent.append("，土地坐落" + PropertyUtils.getProperty(project, "location"));
                    wpxmContent.append("，面积" + PropertyUtils.getProperty(project, "tbmj") + "亩  ");
                    area += (double) PropertyUtils.getProperty(project, "tbmj");
                }
            }
        }
        map.put("points", autualInspectPoints.size());
        map.put("area", area);
        map.put("kgzjxm", kgzjxm);
        map.put("jgxm", jgxm);
        // The StringBuffers go into the model as they are, and the template converts them to text.
        map.put("kgzjxmContent", kgzjxmContent);
        map.put("jbnt", jbnt);
        map.put("jbntContent", jbntContent);
        map.put("wpxm", wpxm);
        map.put("yswf", yswf);
        map.put("wpxmContent", wpxmContent);
        return map;
    }

    /**
     * Replaces the plan with the version inspectPlanService reloads and each point with the copy
     * fetched by its id, then installs a new set. A null inspect is returned as is.
     */
    @Override
    public ActualInspect reloadPoint(ActualInspect actualInspect) {
        if (actualInspect == null)
            return actualInspect;
        InspectPlan inspectPlan = actualInspect.getInspectPlan();
        if (inspectPlan != null) { //需要判空  计划可能没有
            inspectPlan = inspectPlanService.reLoadPoint(inspectPlan);
        }
        actualInspect.setInspectPlan(inspectPlan);
        Set<InspectPoint> points = actualInspect.getInspectPoints();
        List<InspectPoint> list = new ArrayList<InspectPoint>();
        for (InspectPoint point : points) {
            list.add(inspectPointService.getPoint(point.getId()));
        }
        actualInspect.setInspectPoints(new HashSet<InspectPoint>(list));
        return actualInspect;
    }


    @Override
    public InspectPlan getInspectPlanById(String id) {
        return (InspectPlan) inspectPlanService.getInspectPlanById(id);
    }


    /**
     * Filters on createAt, unlike the timeline queries, which use startTime.
     */
    @Override
    public List<ActualInspect> getInspects(Date from, Date to) {
        return inspectDao.findByCreateAtBetween(from, to);
    }

    /**
     * Flattens the points of all inspects into one list. A point appearing under several inspects
     * appears once per inspect.
     */
    private List<InspectPoint> getInspectPoints(List<ActualInspect> actualInspects) {
        List<InspectPoint> inspectPoints = new ArrayList<InspectPoint>();
        for (ActualInspect actualInspect : actualInspects) {
            inspectPoints.addAll(actualInspect.getInspectPoints());
        }
        return inspectPoints;
    }

    private List<InspectPoint> getInspectPointsByPlan(List<InspectPlan> inspectPlans) {
        List<InspectPoint> inspectPoints = new ArrayList<InspectPoint>();
        for (InspectPlan inspectPlan : inspectPlans) {
            inspectPoints.addAll(inspectPlan.getInspectPoints());
        }
        return inspectPoints;
    }

    /**
     * Groups points by project proId after filtering by data source (ds -1 means any) and region
     * (blank or default means any). Plan-only projects are added with count 0, then the list is
     * sliced for a 1-based page.
     */
    private Map<Object, Object> getResult(List<InspectPoint> inspectPoints, int page, int size, String region, int ds, List<InspectPoint> planPoints) {
        Map<Object, Object> resultMap = new HashMap<Object, Object>();
        List<Object> projects = new ArrayList<Object>();
        Map<String, Integer> count = new HashMap<String, Integer>();
        for (InspectPoint inspectPoint : inspectPoints) {
            Project project = inspectPoint.getProject();
            //数据源不为-1还得相等  区域查值不为空 不默认  并且等于传入值
            if (project != null && !(ds != -1 && project.getDataSource() != ds) && !(!isNull(region) && !region.equals(AppConfig.getProperty("default.region.code")) && !region.equals(project.getRegionCode()))) {
                if (!count.containsKey(project.getProId())) {
                    count.put(project.getProId(), 1);
                } else {
                    count.put(project.getProId(), count.get(project.getProId()) + 1);
                }
            }
        }
        // HashMap key order decides output order, so entries are not sorted in any particular way
        // across pages.
        for (String key : count.keySet()) {
            Map<String, Object> map = new HashMap<String, Object>();
            List<InspectPoint> pnts = new ArrayList<InspectPoint>();
            // Collects every point of this project. The filters are not reapplied because the
            // proId already passed them.
            for (InspectPoint inspectPoint : inspectPoints) {
                if (inspectPoint.getProject() != null && inspectPoint.getProject().getProId().equals(key)) {
                    pnts.add(inspectPoint);
                }
            }
            map.put("project", pnts.get(0).getProject());
            map.put("pnts", pnts);
            map.put("count", count.get(key));
            map.put("hasPlan", hasPlan(pnts, planPoints));
            projects.add(map);
        }
        if (!isNull(planPoints)) {
            Map<String, Object> cash = new HashMap<String, Object>();
            for (InspectPoint inspectPoint : planPoints) {
                Project project = inspectPoint.getProject();
                Map<String, Object> tempMap = new HashMap<String, Object>();
                // Planned projects already counted from actual points are skipped. The rest are
                // grouped once per proId with count 0 and hasPlan true, so the UI can show planned
                // but unvisited projects.
                if ((project != null && !count.containsKey(project.getProId()))
                        && !(ds != -1 && project.getDataSource() != ds)
                        && !(!isNull(region) && !region.equals(AppConfig.getProperty("default.region.code")) && !region.equals(project.getRegionCode()))) {
                    if (cash.containsKey(project.getProId())) {
                        Map<String, Object> tempMap1 = (Map) cash.get(project.getProId());
                        List<InspectPoint> points = (List<InspectPoint>) tempMap1.get("pnts");
                        points.add(inspectPoint);
                        tempMap1.put("pnts", points);
                        cash.put(project.getProId(), tempMap1);
                    } else {
                        tempMap.put("project", project);
                        List<InspectPoint> points = new ArrayList<InspectPoint>();
                        points.add(inspectPoint);
                        tempMap.put("pnts", points);
                        tempMap.put("count", 0);
                        tempMap.put("hasPlan", true);
                        cash.put(project.getProId(), tempMap);
                    }
                }
            }
            for (String key : cash.keySet()) {
                projects.add(cash.get(key));
            }
        }
        // pageCount is the ceiling of total over size, at least 1. Example: 23 projects with size
        // 10 give pageCount 3, and page 3 slices from index 20 to 30, clipped to 23.
        int pageCount = 1;
        int start = (page - 1) * size;
        int end = page * size;

        if (projects.size() > size) {
            if (projects.size() % size != 0)
                pageCount = projects.size() / size + 1;
            else
                pageCount = projects.size() / size;
        }
        // The end is clipped to the list size. A page past the last one makes start exceed the
        // size, and subList then throws IndexOutOfBoundsException.
        if (page * size - 1 >= projects.size()) {
            end = projects.size();
        }
        List<Object> result = new ArrayList<Object>();
        // subList returns a view over projects, not a separate list.
        result = projects.subList(start, end);
        resultMap.put("result", result);
        resultMap.put("pageCount", pageCount);
        resultMap.put("totalCount", projects.size());
        return resultMap;
    }

    /**
     * Returns true as soon as any point's project shares a proId with any plan point's project.
     * Plan points without a project are skipped, and a null plan list gives false.
     */
    private boolean hasPlan(List<InspectPoint> projectPoint, List<InspectPoint> planPoint) {
        if (isNull(planPoint))
            return false;

        for (InspectPoint inspectPoint : projectPoint) {
            for (InspectPoint plan_point : planPoint) {
                if (plan_point.getProject() != null && inspectPoint.getProject().getProId().equals(plan_point.getProject().getProId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps one uploaded JSON object onto a new ActualInspect and resolves its plan and points. It
     * then marks each related project's origin and saves it; any failure is rethrown under
     * act.data.parse.error with the inspect name.
     */
    private ActualInspect getActualInspect(Map value) {
        if (value.isEmpty()) {
            throw new RuntimeException(getMessage("act.data.item.null"));
        }
        ActualInspect inspect = new ActualInspect();
        try {
            inspect.setName((String) value.get(Tag.name.name()));
            // regionCode is copied only when present, so otherwise the entity keeps whatever
            // default its constructor sets.
            if (!isNull(value.get(Tag.regionCode.name()))) {
                inspect.setRegionCode((String) value.get(Tag.regionCode.name()));
            }
            inspect.setOperator((String) value.get(Tag.operator.name()));
            inspect.setDeviceId((String) value.get(Tag.deviceId.name()));
            if (!isNull(value.get(Tag.startTime.name()))) {
                inspect.setStartTime(timeFormat.get().parse((String) value.get(Tag.startTime.name())));
            }
            if (!isNull(value.get(Tag.endTime.name()))) {
                inspect.setEndTime(timeFormat.get().parse((String) value.get(Tag.endTime.name())));
            }
            // inspectType must arrive as a JSON integer, because the value is cast to Integer.
            if (!isNull(value.get(Tag.inspectType.name())))
                inspect.setInspectType((Integer) value.get(Tag.inspectType.name()));
            inspect.setDescription((String) value.get(Tag.desc.name()));
            String planId = (String) value.get(Tag.planId.name());
            if (!isNull(planId)) {
                inspect.setInspectPlan((InspectPlan) inspectPlanService.getInspectPlanById(planId));
            }
            inspect.setTracks((List<List<Double>>) value.get(Tag.tracks.name()));
            List<Map> xcds = (List<Map>) value.get(Tag.xcds.name());
            if (!isNull(xcds)) {
                for (Map item : xcds) {
                    // Each point is built with the inspect's operator, which getInsPnt resolves to
                    // a user alias for the history record.
                    inspect.addInspectPnt(getInsPnt(item,inspect.getOperator()));
                }
            }
            // With a plan, every planned point's project origin becomes 1 when the plan's action
            // map has fromServer "true", and 0 otherwise. A missing fromServer entry means false.
            if (!isNull(planId)) {    //处理Origin
                InspectPlan inspectPlan = (InspectPlan) inspectPlanService.getInspectPlanById(planId);
                if (inspectPlan != null) {
                    Set<InspectPoint> inspectPoints = inspectPlan.getInspectPoints();
                    for (InspectPoint inspectPoint : inspectPoints) {
                        Project project = projectService.getByProId(inspectPoint.getProId());
                        Map action = inspectPlan.getAction();
                        boolean fromServer = false;
                        if (!isNull(action.get(InspectPlan.ActionType.fromServer.toString()))) {
                            fromServer = Boolean.parseBoolean(action.get(InspectPlan.ActionType.fromServer.toString()).toString());
                        }
                        if (fromServer) {
                            project.setOrigin(1);
                            projectService.save(project);
                        } else if (!fromServer) {
                            project.setOrigin(0);
                            projectService.save(project);
                        }
                    }
                }
            } else {    //没有计划视为本端手动新建
                // Without a plan, every uploaded point's project is marked origin 0 and saved,
                // which requires each proId to resolve to a project.
                for (InspectPoint inspectPoint : inspect.getInspectPoints()) {
                    Project project = projectService.getByProId(inspectPoint.getProId());//原始项目通过proId来获取
                    project.setOrigin(0);
                    projectService.save(project);
                }
            }
            return inspect;
        } catch (Exception e) {
            logger.error("get actual inspect error, [{}]", e.getLocalizedMessage());
            throw new RuntimeException(
                    getMessage("act.data.parse.error", inspect.getName(), e.getLocalizedMessage())
            );
        }
    }

    /**
     * Turns one uploaded point into an InspectPoint, creating or updating its project and saving a
     * ProjectHistory only when the project's status changed. The operator must resolve to user
     * info with an "n" entry, or building the history fails.
     */
    private InspectPoint getInsPnt(Map value, String operator) throws IllegalAccessException, InstantiationException {
        InspectPoint pnt = new InspectPoint();
        ProjectHistory projectHistory = new ProjectHistory();
        projectHistory.setOperator(userIdentifyService.getUserInfo(operator).get("n").toString());
        boolean isChanged = false;
        if (!isNull((String) value.get(Tag.proId.name()))) {
            // Projects are looked up by data source plus proId together, so the same proId under
            // another data source is treated as a different project.
            Project project = projectService.getSingleByProId(Integer.parseInt((value.get(Tag.dataSource.name()).toString())),(value.get(Tag.proId.name()).toString()));//通过proId和datasource查询唯一项目
            Project oldProject = null;
            // A new project starts from a data-source-specific instance, takes the uploaded
            // properties and sketch, and counts as changed only when its resulting status is
            // SUSPECTED.
            if (project == null) {
                project = (Project) projectService.instanceEntity(Integer.parseInt((value.get(Tag.dataSource.name()).toString())));
                project.setDataSource(Integer.parseInt(value.get(Tag.dataSource.name()).toString()));
                project.setProId(value.get(Tag.proId.name()).toString());
                projectService.updateEntity(project, (Map) value.get(Tag.properties.name()));
                /** 注意project的sketch被设置 */
                project.setShape((List<List<Double>>) value.get(Tag.sketch.name()));
                project.setDataSource(Integer.parseInt(value.get(Tag.dataSource.name()).toString()));
                if (project.getStatus().equals(Constant.Type.SUSPECTED)) {
                    isChanged = true;
                    projectHistory.setType(ProjectHistory.Type.NORMAL_TO_SUSPECTED);//新增项目作为疑似地
                }
            } else {
                Constant.Type oldIllegal = project.getStatus();
                try {
                    // The snapshot taken before the update is what the history records for an
                    // existing project. If cloning fails it stays null, and the history then
                    // points at the reloaded project instead.
                    oldProject = (Project) BeanUtils.cloneBean(project);
                } catch (Exception ex) {
                    logger.error("平板上报数据时拷贝project对象异常", ex.getLocalizedMessage());
                }
                projectService.updateEntity(project, (Map) value.get(Tag.properties.name()));
                project.setDataSource(Integer.parseInt(value.get(Tag.dataSource.name()).toString()));
                project.setShape((List<List<Double>>) value.get(Tag.sketch.name()));
                // Status values are compared by identity. Any change is recorded as
                // NORMAL_TO_SUSPECTED when the new status is SUSPECTED and as SUSPECTED_TO_NORMAL
                // otherwise.
                if (oldIllegal != project.getStatus()) {
                    isChanged = true;
                    if (project.getStatus().equals(Constant.Type.SUSPECTED))
                        projectHistory.setType(ProjectHistory.Type.NORMAL_TO_SUSPECTED);
                    else projectHistory.setType(ProjectHistory.Type.SUSPECTED_TO_NORMAL);
                }
            }
            // The project is saved before the history is written, so a new project can be reloaded
            // by proId for the history link.
            projectService.update(project);
            if (isChanged) {//确保只有前后状态更改的项目才能存入库
                if (isNull(oldProject)) {
//                    原始数据为空 说明是新建项目 添加项目历史 记录整个project的历史信息
                    projectHistory.setProject(projectService.getByProId(project.getProId()));

                }
                else   //如果项目非空则是不新建项目 但是其中的地理形状和属性等需要设置上一次 故俩者共同决定项目历史记录内容
                    projectHistory.setProject(oldProject);
                // The history detail is the raw uploaded properties map, not a difference between
                // states.
                projectHistory.setDetail((Map) value.get(Tag.properties.name()));
                projectHistoryDao.save(projectHistory);
            }
            pnt.setProject(project);
        } else {
            // Without a proId in the point, the properties may still supply one through
            // updateEntity. If they don't, a generated hex UUID is assigned and the project is
            // saved with the sketch as its shape.
            Project project = (Project) projectService.instanceEntity(Integer.parseInt((value.get(Tag.dataSource.name()).toString())));
            project.setDataSource(Integer.parseInt(value.get(Tag.dataSource.name()).toString()));
            projectService.updateEntity(project, (Map) value.get(Tag.properties.name()));
            String proId = project.getProId();
            if (isNull(proId)) {
                project.setProId(UUIDHexGenerator.generate());
                project.setShape((List<List<Double>>) value.get(Tag.sketch.name()));
                projectService.update(project);
            } else {
                // A proId from the properties that matches no stored project is saved as a new
                // project. One that exists records a SUSPECTED history against the incoming
                // instance, then both instances are passed to projectService.updateEntity.
                Project existingProject = projectService.getByProId(proId);
                if (isNull(existingProject)) {
                    project.setShape((List<List<Double>>) value.get(Tag.sketch.name()));
                    projectService.update(project);
                } else {
                    if (project.getStatus().equals(Constant.Type.SUSPECTED)) {
                        projectHistory.setType(ProjectHistory.Type.NORMAL_TO_SUSPECTED);//新增项目作为疑似地
                        projectHistory.setProject(project);
                        projectHistory.setDetail((Map) value.get(Tag.properties.name()));
                        projectHistoryDao.save(projectHistory);
                    }
                    projectService.updateEntity(project, existingProject);
                }
            }
            pnt.setProject(project);
        }
        // Point fields come straight from the uploaded item, and its properties map is shared with
        // the project update and history detail above.
        pnt.setCaseId((String) value.get(Tag.caseId.name()));
        pnt.setName((String) value.get(Tag.name.name()));
        pnt.setProperty((Map) value.get(Tag.properties.name()));
        pnt.setSketch((List<List<Double>>) value.get(Tag.sketch.name()));
        pnt.setMedia((Map) value.get(Tag.media.name()));
        return pnt;
    }

    /**
     * Sends the project and its history upward to the parent of the configured region as a type 1
     * message; nothing is sent when there is no parent. Clearing points, histories and the
     * history's project changes the passed objects themselves.
     */
    private void pushMessage(Project project, ProjectHistory projectHistory) {
        String currentRegionCode = getConfigProperty("default.region.code");
        Region parent = regionService.findRegion(currentRegionCode).getParent();
        if (parent != null) {
            Message message = new Message();
            message.setDestination(Message.Destination.up);
            message.setType(1);
            message.setAddress(parent.getCode());
            message.setSource(currentRegionCode);
            Map contentMap = new HashMap();
            project.setPoints(null);
            project.setHistories(null);
            projectHistory.setProject(null);
            contentMap.put("project", project);
            contentMap.put("history", projectHistory);
            message.setContent(contentMap);
            messageService.push(message);
        }
    }

    public void setBaseTimeline(String resource) {
        this.baseTimeline = resource;
    }

    public void setBaseDate(String baseDate) {
        this.baseDate = baseDate;
    }

    /**
     * Reads the resource as UTF-8 JSON into projectProperties. A read failure is only logged,
     * leaving the previous value in place; the Resource object itself is not stored.
     */
    public void setLocation(Resource location) {
        try {
            projectProperties = JSON.parseObject(IOUtils.toString(location.getURI(), Charset.forName("UTF-8")), Map.class);
        } catch (IOException e) {
            logger.error("project字段映射异常");
        }
    }

    /**
     * Reduces the permissions returned for a null user argument to one level. VIEW_ALL wins over
     * VIEW, and with neither the result is null, which the paged query treats as no access.
     */
    protected PermissionService.Operation getViewPerm() {
        boolean hasView = false;
        boolean hasViewAll = false;
        List<Permission> permissions = permissionService.getPermissionByUser(null);
        for (Permission permission : permissions) {
            if (permission.getOperation().equals(PermissionService.Operation.VIEW)) {
                hasView = true;
            } else if (permission.getOperation().equals(PermissionService.Operation.VIEW_ALL)) {
                hasViewAll = true;
            }
        }
        if (hasViewAll)
            return PermissionService.Operation.VIEW_ALL;
        if (hasView)
            return PermissionService.Operation.VIEW;
        return null;
    }

    /**
     * Outside a web session there is no current user, so a new UserInfo named GUEST is created and
     * its isAdmin result is returned.
     */
    private boolean isAdmin() {
        UserInfo u = SessionUtil.getCurrentUser();
        if (u == null) {//非web项目
            u = new UserInfo();
            u.setUsername("GUEST");
        }
        return u.isAdmin();
    }

}
