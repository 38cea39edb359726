/*
 * Implements the inspection-plan service on top of InspectPlanDao. It covers single and period
 * lookups, paged and filtered queries built as JPA Specifications, plan creation and route
 * editing, archiving, pushing plans to lower units, and exporting the current month's plans to
 * mobile clients. The status column is the shared lifecycle flag: gd sets it to 1, several queries
 * keep only status 0, and queryPlan and search exclude status 1. Each plan's action map records
 * events such as toMobile, status and pushed, and search matches those names as text in the stored
 * action column. Visibility is checked with userIdentifyService.hasPermit for period lookups, and
 * with admin state plus VIEW or VIEW_ALL permissions in search.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.InspectPlanDao;
import cn.syvatec.leas.dao.StatisticsDao;
import cn.syvatec.leas.entity.ActualInspect;
import cn.syvatec.leas.entity.InspectPlan;
import cn.syvatec.leas.entity.InspectPoint;
import cn.syvatec.leas.entity.Permission;
import cn.syvatec.leas.entity.Project;
import cn.syvatec.leas.entity.dict.DictItem;
import cn.syvatec.leas.entity.message.Message;
import cn.syvatec.leas.service.ActualInspectService;
import cn.syvatec.leas.service.DictService;
import cn.syvatec.leas.service.InspectPlanService;
import cn.syvatec.leas.service.InspectPointService;
import cn.syvatec.leas.service.LoggerService;
import cn.syvatec.leas.service.MessageService;
import cn.syvatec.leas.service.PermissionService;
import cn.syvatec.leas.service.ProjectService;
import cn.syvatec.leas.service.UserIdentifyService;
import cn.syvatec.leas.utils.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gtis.config.AppConfig;
import com.gtis.plat.vo.UserInfo;
import com.gtis.web.SessionUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.transaction.annotation.Transactional;

public class InspectPlanServiceImpl<T> extends BaseLogger implements InspectPlanService<InspectPlan> {
    @Autowired
    private InspectPlanDao inspectPlanDao;
    @Autowired
    private LoggerService loggerService;

    @Autowired
    private InspectPointService inspectPointService;
    @Autowired
    private DictService dictService;
    @Autowired
    private UserIdentifyService userIdentifyService;
    @Autowired
    private ProjectService projectService;
    @Autowired
    private StatisticsDao statisticsDao;
    @Autowired
    private MessageService messageService;
    @Autowired
    private PermissionService permissionService;
    @Autowired
    private ActualInspectService inspectService;

    /**
     * httpClient, omsRoot and configRoot are set through the setters near the end of the class and
     * are read only by getConfig, so they must be set before getConfig is called.
     */
    private HttpClient httpClient;
    private String omsRoot;
    private String configRoot;
    private static final String SHAPE = "shape";

    /**
     * Keys of the per-point maps in the mobile export; xcds is the key under which each plan's
     * list of those point maps is stored.
     */
    private static enum ATag {
        xcds, id, name, proId, caseId
    }

    /**
     * plan2Map reads each of these names from a plan through PropertyUtils, so every name must
     * match a readable bean property of InspectPlan; a name that cannot be read is logged and left
     * out of the map.
     */
    private static enum PTag {
        id, name, year, month, week, unit, type, tracks, startTime, endTime, area, frequency, inspectType
    }

    /**
     * Keys that getPlansforMobile strips from each exported plan map, except createAt, which
     * plan2Map sets explicitly after copying the PTag values.
     */
    private static enum RTag {
        createAt, enabled, inspectPoints
    }

    /**
     * Paging parameters that search skips when it turns its condition map into filters, because
     * page and size already arrive as method arguments.
     */
    static enum QIGTag {
        page, size;

        /**
         * Linear, case-sensitive scan of the two names: "page" is skipped, but "Page" is not and
         * is treated like any other condition key.
         */
        public static boolean contains(String value) {
            for (QIGTag tag : values()) {
                if (tag.name().equals(value)) return true;
            }
            return false;
        }
    }

    /**
     * SimpleDateFormat keeps mutable parse state and is not thread-safe, so each thread gets its
     * own yyyy-MM-dd instance; parseDate uses it for the search date filters.
     */
    private final ThreadLocal<SimpleDateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    /**
     * 获得实例
     * @param id
     * @return
     */
    public InspectPlan getInspectPlanById(String id) {
        return inspectPlanDao.findOne(id);
    }

    public List<InspectPlan> getAllInspectPlans() {
        return inspectPlanDao.findAll();
    }
    public List<InspectPlan> getInspectPlans(Date from, Date to) {
        return inspectPlanDao.findByStartTimeBetweenAndStatus(from, to, 0);
    }
    
    public List<InspectPlan> getInspectPlans(Date from, Date to, String unit) {
        return inspectPlanDao.findByStartTimeBetweenAndStatusAndUnit(from, to, 0, unit);
    }

    /**
     * The window is the current week or month from DateUtils, and only status-0 plans are
     * returned. An empty unit queries all units, while a given unit narrows the DAO query to that
     * unit.
     */
    public List<InspectPlan> getRecentPlan(InspectPlanService.Interval interval, String unit) {
        List<InspectPlan> inspectPlans = null;
        switch (interval) {
            case week:
            	if(isNull(unit))
            		inspectPlans = getInspectPlans(DateUtils.getFirstDayofWeek(), DateUtils.getLastDayofWeek());
            	else
            		inspectPlans = getInspectPlans(DateUtils.getFirstDayofWeek(), DateUtils.getLastDayofWeek(), unit);
                break;
            case month:
            	if(isNull(unit))	
            		inspectPlans = getInspectPlans(DateUtils.getFirstDayofMonth(), DateUtils.getLastDayofMonth());
            	else
            		inspectPlans = getInspectPlans(DateUtils.getFirstDayofMonth(), DateUtils.getLastDayofMonth(), unit);
                break;
        }
        // Plans whose unit fails hasPermit for the current user are removed in place; going
        // through the iterator's remove avoids the ConcurrentModificationException a for-each loop
        // would throw.
        for (Iterator<InspectPlan> iterator = inspectPlans.iterator(); iterator.hasNext(); ) {
            InspectPlan plan = iterator.next();
            if (!userIdentifyService.hasPermit(plan.getUnit())) {
                iterator.remove();
            }
        }
        return inspectPlans;
    }

    /**
     * The week and month bounds come from the given date.
     */
    public List<InspectPlan> getRecentPlan(InspectPlanService.Interval interval, Date date, String unit) {
        List<InspectPlan> inspectPlans = null;
        switch (interval) {
            case week:
            	if(isNull(unit))
            		inspectPlans = getInspectPlans(DateUtils.getFirstDayofWeek(date), DateUtils.getLastDayofWeek(date));
            	else
                    inspectPlans = getInspectPlans(DateUtils.getFirstDayofWeek(date), DateUtils.getLastDayofWeek(date), unit);
                break;
            case month:
            	// The month bounds are built from the month and year extracted from date, so any
            	// day inside a month selects that whole month.
            	if(isNull(unit))
            		inspectPlans = getInspectPlans(DateUtils.getFirstDayofMonth(DateUtils.getMOnth(date), DateUtils.getYear(date)), DateUtils.getLastDayofMonth(DateUtils.getMOnth(date), DateUtils.getYear(date)));
            	else
                    inspectPlans = getInspectPlans(DateUtils.getFirstDayofMonth(DateUtils.getMOnth(date), DateUtils.getYear(date)), DateUtils.getLastDayofMonth(DateUtils.getMOnth(date), DateUtils.getYear(date)), unit);
                break;
        }
        for (Iterator<InspectPlan> iterator = inspectPlans.iterator(); iterator.hasNext(); ) {
            InspectPlan plan = iterator.next();
            if (!userIdentifyService.hasPermit(plan.getUnit())) {
                iterator.remove();
            }
        }
        return inspectPlans;
    }

    /**
     * Only status-0 plans are returned, newest id first. PageRequest pages are zero-based, so page
     * 0 is the first page.
     */
    public Page getPlans(int page, int size, final String unit) {
        return inspectPlanDao.findAll(
                new Specification<InspectPlan>() {
                    @Override
                    public Predicate toPredicate(Root<InspectPlan> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder cb) {
                        Predicate predicate = cb.conjunction();
                        List<Expression<Boolean>> exp = predicate.getExpressions();
                        exp.add(cb.equal(root.get("status"), 0));
                        // The unit filter is skipped when unit is empty or equals
                        // default.region.code, so a request made as the default region sees plans
                        // from every unit.
                        if (!isNull(unit) && !unit.equals(AppConfig.getProperty("default.region.code"))) {
                            exp.add(cb.equal(root.get("unit"), unit));
                        }
                        return predicate;
                    }

                }
                ,
                new PageRequest(page, size, new Sort(Sort.Direction.DESC, new String[]{"id"})));
    }

    public Page getPlans(int page, int size) {
        return inspectPlanDao.findAll(
                new Specification<InspectPlan>() {
                    @Override
                    public Predicate toPredicate(Root<InspectPlan> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder cb) {
                        Predicate predicate = cb.conjunction();
                        List<Expression<Boolean>> exp = predicate.getExpressions();
                        exp.add(cb.equal(root.get("status"), 0));
                        return predicate;
                    }

                }
                ,
                new PageRequest(page, size, new Sort(Sort.Direction.DESC, new String[]{"id"})));
    }

    /**
     * Returns one map per inspection point with only id, name and proId. An unknown planId throws
     * a RuntimeException carrying the text looked up for the key ins.plan.not.found.
     */
    public List getPntsByPlan(String planId) {
        InspectPlan plan = getInspectPlanById(planId);
        if (plan == null)
            throw new RuntimeException(getMessage("ins.plan.not.found"));
        Set<InspectPoint> pnts = plan.getInspectPoints();
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (InspectPoint pnt : pnts) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("id", pnt.getId());
            item.put("name", pnt.getName());
            item.put("proId", pnt.getProId());
            result.add(item);
        }
        return result;
    }

    /**
     * Returns the plan's stored tracks under planTracks and its points under pnts. Each point also
     * carries the geometry of the project that shares its proId.
     */
    public Map<String, Object> getTracksAndPntsByPlan(String planId) {
        InspectPlan plan = getInspectPlanById(planId);
        if (plan == null)
            throw new RuntimeException(getMessage("ins.plan.not.found"));
        Set<InspectPoint> pnts = plan.getInspectPoints();
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("planTracks", plan.getTracks());
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (InspectPoint pnt : pnts) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("id", pnt.getId());
            item.put("name", pnt.getName());
            item.put("proId", pnt.getProId());
            // A project must exist for every point's proId; otherwise getShape is called on the
            // null result of getByProId.
            item.put("geometry", projectService.getByProId(pnt.getProId()).getShape());
            items.add(item);
        }
        result.put("pnts", items);
        return result;
    }


    /**
     * 获取指定区域当月的计划，并标记为已下载到手机
     *
     * @param regionCode
     * @return
     */
    public List<Map> getPlansforMobile(String regionCode) {
        // Calendar.MONTH is zero-based, so 1 is added to match the month stored on plans; in
        // January this gives month 1. This lookup has no status or permission filter, so every
        // plan of that unit for the current year and month is exported.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(calendar.MONTH) + 1;
        List<InspectPlan> inspectPlans = inspectPlanDao.findByYearAndMonthAndUnit(year, month, regionCode);
        List<Map> plans = new ArrayList<Map>();
        for (InspectPlan plan : inspectPlans) {
            Map item = new HashMap();
            // plan2Map catches its own per-property errors, so this catch only guards against
            // failures outside that loop; in that case the empty map created above is still used.
            try {
                item = plan2Map(plan);
            } catch (Exception e) {
                logger.error(" get plan for mobile error : [{}] ", e.getLocalizedMessage());
            }
            // Removes the bean "class" entry, then every RTag key except createAt; with the
            // current tags, enabled and inspectPoints are dropped and createAt is kept.
            item.remove("class");
            for (RTag tag : RTag.values()) {
                if (!tag.name().equals(RTag.createAt.name())) {
                    item.remove(tag.name());
                }
            }
            List<Map> xcds = new ArrayList<Map>();
            // Builds the xcds list for the mobile client from each point's id, name, proId and
            // caseId.
            for (InspectPoint pnt : plan.getInspectPoints()) {
                Map xcd = new HashMap();
                xcd.put(ATag.id.name(), pnt.getId());
                xcd.put(ATag.name.name(), pnt.getName());
                xcd.put(ATag.proId.name(), pnt.getProId());
                xcd.put(ATag.caseId.name(), pnt.getCaseId());
                xcds.add(xcd);
            }
            item.put(ATag.xcds.name(), xcds);
            plans.add(item);
        }
        // Plans are marked as downloaded only after every map has been built, and each plan is
        // saved on its own.
        markPlanDownloaded(inspectPlans);
        return plans;
    }

    /**
     * 票件推送手机成功后的标记
     *
     * @param inspectPlans
     */
    private void markPlanDownloaded(List<InspectPlan> inspectPlans) {
        // Each plan's action map gets toMobile set to true and is then saved. This relies on
        // getAction returning a map, because put is called on it directly.
        for (InspectPlan inspectPlan : inspectPlans) {
            Map action = inspectPlan.getAction();
            action.put(InspectPlan.ActionType.toMobile.name(), true);
            inspectPlan.setAction(action);
            inspectPlanDao.save(inspectPlan);
        }
    }

    /**
     * Copies every PTag property into a new map, logging and skipping any that cannot be read, and
     * then adds createAt. The mobile export builds its plan maps this way.
     */
    private Map plan2Map(InspectPlan plan) {
        Map map = new HashMap();
        for (PTag tag : PTag.values()) {
            try {
                map.put(tag.name(), PropertyUtils.getProperty(plan, tag.name()));
            } catch (Exception e) {
                logger.error(" PTag copy values error :[{}]", e.getLocalizedMessage());
            }
        }
        map.put(RTag.createAt.name(), plan.getCreateAt());
        return map;
    }

    public List<InspectPlan> query(int year, int month, String unit, String type) {

        // Exact match on year, month, unit and type, limited to status-0 plans.
        return inspectPlanDao.findByYearAndMonthAndUnitAndTypeAndStatus(year, month, unit, type, 0);
    }

    /**
     * Each of year, month, unit and type is added as an equality filter only when isNull does not
     * report it as empty, and status 0 is always required. Results are sorted by year, newest
     * first.
     */
    public Page queryPlan(int page, int size, final int year, final int month, final String unit, final int type) {
        return inspectPlanDao.findAll(
                new Specification<InspectPlan>() {
                    @Override
                    public Predicate toPredicate(Root<InspectPlan> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder cb) {
                        Predicate predicate = cb.conjunction();
                        List<Expression<Boolean>> exp = predicate.getExpressions();
                        if (!isNull(year))
                            exp.add(cb.equal(root.get("year"), year));
                        if (!isNull(month))
                            exp.add(cb.equal(root.get("month"), month));
                        if (!isNull(unit))
                            exp.add(cb.equal(root.get("unit"), unit));
                        if (!isNull(type))
                            exp.add(cb.equal(root.get("type"), type));
                        exp.add(cb.equal(root.get("status"), 0));
                        return predicate;
                    }

                }
                ,
                new PageRequest(page, size, new Sort(Sort.Direction.DESC, new String[]{"year"})));
    }

    /**
     * Unit follows the same default-region rule as getPlans. The date filter applies only when
     * both bounds are given, and it requires startTime >= start and endTime <= end, so a plan must
     * lie entirely inside the range.
     */
    public Page queryPlan(int page, int size, final String unit, final Date start, final Date end) {
        return inspectPlanDao.findAll(
                new Specification<InspectPlan>() {
                    @Override
                    public Predicate toPredicate(Root<InspectPlan> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder cb) {
                        Predicate predicate = cb.conjunction();
                        List<Expression<Boolean>> exp = predicate.getExpressions();
                        if (!isNull(unit) && !unit.equals(AppConfig.getProperty("default.region.code"))) {
                            exp.add(cb.equal(root.get("unit"), unit));
                        }
                        if (!isNull(start) && !isNull(end)) {
                            Path<Date> startTimePath = root.get("startTime");
                            exp.add(cb.greaterThanOrEqualTo(startTimePath, start));
                            Path<Date> endTimePath = root.get("endTime");
                            exp.add(cb.lessThanOrEqualTo(endTimePath, end));
                        }
                        // Keeps every status except 1, the value gd sets on archived plans; this
                        // is wider than the status = 0 rule used by getPlans.
                        exp.add(cb.notEqual(root.get("status"), 1));
                        return predicate;
                    }
                }
                , new PageRequest(page, size, new Sort(Sort.Direction.DESC, new String[]{"createAt"})));
    }

    @Override
    public Page plans(int page, int size, final Map condition) {
        return inspectPlanDao.findAll(
                new Specification<InspectPlan>() {
                    @Override
                    public Predicate toPredicate(Root<InspectPlan> inspectPlanRoot, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                        Predicate predicate = criteriaBuilder.conjunction();
                        List<Expression<Boolean>> exp = predicate.getExpressions();
                        Iterator it = condition
                                .entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            if (!isNull(entry.getValue()))
                                exp.add(criteriaBuilder.equal(inspectPlanRoot.get((String) entry.getKey()), entry.getValue()));
                        }
                        return predicate;
                    }
                },
                new PageRequest(page, size, new Sort(Sort.Direction.DESC, new String[]{"id"}))
        );
    }

    /**
     * Converts a one-based page number to the zero-based index PageRequest expects, so page 1
     * becomes 0. "auto" sorts by id descending, "title" sorts by title ascending, and any other
     * value leaves the sort null.
     */
    private PageRequest buildPageRequest(int pageNumber, int pagzSize, String sortType) {
        Sort sort = null;
        if ("auto".equals(sortType)) {
            sort = new Sort(Sort.Direction.DESC, new String[]{"id"});
        } else if ("title".equals(sortType)) {
            sort = new Sort(Sort.Direction.ASC, new String[]{"title"});
        }
        return new PageRequest(pageNumber - 1, pagzSize, sort);
    }

    @Transactional
    public InspectPlan insert(InspectPlan entity) {
        // If the current user cannot be resolved, the error is logged and the plan is still saved
        // without a user id.
        try {
            entity.setUserId(userIdentifyService.getCurrentUser().getId());
        } catch (Exception ex) {
            logger.error(("创建计划时获取用户异常!"));
        }
        return inspectPlanDao.save(getPlanName(entity));
    }

    /**
     * 生成计划名称
     * -月_周_次_xxxx
     *
     * @param entity
     * @return
     */
    private InspectPlan getPlanName(InspectPlan entity) {
        // For example, month 5, week 2 and frequency 3 give "5月第2周第3次", and the matching
        // inspection-type title is appended to that prefix.
        String temp = entity.getMonth() + "月第" + entity.getWeek() + "周第" + entity.getFrequency() + "次";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        // A name is generated only when the plan has no name and has an inspectType. The
        // p_ins_type dictionary item whose name equals the inspectType as text supplies the title,
        // and the first match wins. If no item matches, the name stays empty.
        if (isNull(entity.getName()) && !isNull(entity.getInspectType())) {
            Set<DictItem> dictItems = dictService.getDictByName("p_ins_type").getItems();
            for (DictItem dictItem : dictItems) {
                if (dictItem.getName().equals(String.valueOf(entity.getInspectType()))) {
                    entity.setName(temp.concat(dictItem.getTitle()));
                    break;
                }
            }
        }
        return entity;
    }

    @Transactional
    public InspectPlan update(InspectPlan entity) {
        return inspectPlanDao.save(entity);
    }

    @Transactional
    public InspectPlan updateRoute(String id, List tracks, List<Map<String, Object>> pnts) {
        // Order matters: the old points are detached and deleted first, the tracks list is stored
        // as its toString text, and a new point is built per map. The points are saved before they
        // are attached to the plan and the plan is saved. Any failure is logged and rethrown as an
        // unchecked RuntimeException, which makes Spring roll back the transaction.
        try {
            InspectPlan inspectPlan = getInspectPlanById(id);
            // An unknown id gives a null plan, and clearPlanPnts throws for it; that exception is
            // wrapped by the catch below.
            clearPlanPnts(inspectPlan);
            inspectPlan.setTracks(tracks.toString());
            Set<InspectPoint> inspectPointSet = new HashSet<InspectPoint>();
            for (Map<String, Object> map : pnts) {
                // parseProject reuses the stored project with the same proId when one exists, so
                // an existing project is not duplicated.
                Project project = parseProject(map);
                InspectPoint inspectPoint = new InspectPoint();
                inspectPoint.setProject(project);
                inspectPoint.setName(project.getProName());
                inspectPointSet.add(inspectPoint);
            }
            inspectPointService.save(inspectPointSet);
            inspectPlan.setInspectPoints(inspectPointSet);
            inspectPlanDao.save(inspectPlan);
            return inspectPlan;
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw new RuntimeException(e.getLocalizedMessage());
        }
    }

    private InspectPlan clearPlanPnts(InspectPlan plan) {
        // clearPlan is called on each point before the whole set is deleted, and the plan's point
        // collection is then set to null so the caller can assign a fresh set.
        if (isNull(plan))
            throw new RuntimeException("plan is not found ");
        Set<InspectPoint> pnts = plan.getInspectPoints();
        for (InspectPoint pnt : pnts) {
            pnt.clearPlan();
        }
        inspectPointService.delete(pnts);
        plan.setInspectPoints(null);
        return plan;
    }

    @Transactional
    public void delete(InspectPlan entity) {
        inspectPlanDao.delete(entity);
    }

    @Transactional
    public void delete(String id) {
        inspectPlanDao.delete(id);
    }


    @Transactional
    public void delete(List<InspectPlan> entities) {
        inspectPlanDao.delete(entities);
    }



    public String getConfig() {
        // omsRoot must contain "oms" at index 1 or later; otherwise indexOf gives an end index
        // below zero and substring throws.
        String root = omsRoot.substring(0, omsRoot.indexOf("oms") - 1);
        JSONObject configTag = null;
        try {

            // Fetches the template configuration from configRoot. On HTTP 200 the body is parsed
            // as a JSON object and returned as a copy without defaultYear, logoVisible,
            // printService and widgets.
            HttpGet httpGets = new HttpGet(configRoot);
            HttpResponse response = httpClient.execute(httpGets);
            if (response.getStatusLine().getStatusCode() == 200) {
                String data = EntityUtils.toString(response.getEntity());
                JSONObject configSrc = JSON.parseObject(data);
                // Keys are removed from the clone while the original's key set is iterated, so the
                // set being walked is never changed.
                configTag = (JSONObject) configSrc.clone();
                for (String key : configSrc.keySet()) {
                    if (key.equals("defaultYear")) configTag.remove("defaultYear");
                    if (key.equals("logoVisible")) configTag.remove("logoVisible");
                    if (key.equals("printService")) configTag.remove("printService");
                    if (key.equals("widgets")) configTag.remove("widgets");
                }
            } else {
                // The response entity is consumed to release the connection before the exception
                // is thrown. The catch below wraps it together with any parse or network error.
                EntityUtils.consume(response.getEntity());
                throw new RuntimeException("请求模版失败!");
            }
        } catch (Exception ex) {
            throw new RuntimeException("请求模版失败!" + ex.getLocalizedMessage());
        }
        return configTag.toJSONString();
    }

    @Override
    public void gd(String id, String type){
    	// Archives the plan by setting status 1 both on the entity and in its action map, and
    	// saves it before the optional cascade below. An unknown id makes findOne return null, so
    	// the id must exist.
    	InspectPlan inspectPlan = inspectPlanDao.findOne(id);
    	inspectPlan.setStatus(1);
        Map action = inspectPlan.getAction();
        action.put(InspectPlan.ActionType.status.name(), 1);
        inspectPlan.setAction(action);
        inspectPlanDao.save(inspectPlan);
    	// Types are compared case-insensitively. "all" also disables every point, the project
    	// sharing each point's proId, and every actual inspection of the plan; "self" and any
    	// other value archive only the plan itself.
    	if(!"self".equalsIgnoreCase(type)){
    		if("all".equalsIgnoreCase(type)){
    			Set<InspectPoint> points = inspectPlan.getInspectPoints();
        		for (InspectPoint inspectPoint : points) {
        			inspectPoint.setEnabled(false);
        			inspectPointService.save(inspectPoint);
        			// Each point's proId must resolve to a project, because setEnabled is called
        			// on the lookup result.
        			Project project = projectService.getByProId(inspectPoint.getProId());
         		    project.setEnabled(false);
         		    projectService.save(project);
				}
        		Set<ActualInspect> actualInspects = inspectPlan.getActualInspects();
        		for (ActualInspect actualInspect : actualInspects) {
        			actualInspect.setEnabled(false);
					// The disabled actual inspection is written back through
					// ActualInspectService.insert, which saves the already existing record.
					inspectService.insert(actualInspect);
				}
    		}
    	}
    }

    @Override
    public String reminderPlan(String id) {
        // Builds a one-point reminder plan for the project with proId id: current year and month,
        // week 1, start and end at the current time, reported 0, reminder 1, unit set to
        // default.region.code. An empty id returns null without creating anything.
        if (isNull(id)) return null;
        Project project = projectService.getByProId(id);
        InspectPoint inspsectPoint = new InspectPoint();
        inspsectPoint.setProject(project);
        inspsectPoint.setName(project.getProName());

        InspectPlan plan = new InspectPlan();

        plan.setYear(DateUtils.getCurrentYear());
        plan.setMonth(DateUtils.getCurrentMonth());
        plan.setWeek(1);
        plan.setStartTime(new Date());
        plan.setEndTime(new Date());
        plan.setReported(0);
        plan.setReminder(1);
        Set<InspectPoint> inspectPointSet = new HashSet<InspectPoint>();
        inspectPointSet.add(inspsectPoint);
        plan.setInspectPoints(inspectPointSet);
        plan.setUnit(AppConfig.getProperty("default.region.code"));
        // insert stamps the current user's id and may generate a name; the returned id is read
        // from this same plan object afterwards.
        insert(plan);
        return plan.getId();
        
    }

    @Override
    public Page<InspectPlan> queryPlan(int page, int size, String region, String start, String end) {
        // Parses yyyy-MM-dd strings. A parse failure is logged and leaves that bound null, and
        // because the delegate needs both bounds, one bad bound drops the whole date filter. For
        // example, a valid start with end "abc" filters only by unit and status.
        Date startTime = null, endTime = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            if (!isNull(start)) startTime = dateFormat.parse(start);
            if (!isNull(end)) endTime = dateFormat.parse(end);
        } catch (Exception ex) {
            logger.error(ex.getLocalizedMessage());
        }
        return queryPlan(page, size, region, startTime, endTime);
    }

    @Override
    public Page<InspectPlan> search(int page, int size, final String region, final Map condition) {
        // Results are sorted newest first by year, then month, week, frequency and startTime.
        List<Sort.Order> orders = new ArrayList<Sort.Order>();
        orders.add(new Sort.Order(Sort.Direction.DESC, "year"));
        orders.add(new Sort.Order(Sort.Direction.DESC, "month"));
        orders.add(new Sort.Order(Sort.Direction.DESC, "week"));
        orders.add(new Sort.Order(Sort.Direction.DESC, "frequency"));
        orders.add(new Sort.Order(Sort.Direction.DESC, "startTime"));
        return inspectPlanDao.findAll(
                new Specification<InspectPlan>() {
                    @Override
                    public Predicate toPredicate(Root<InspectPlan> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder cb) {
                    	// operation stays null for admins; the unit condition below relies on this
                    	// by also checking isAdmin.
                    	PermissionService.Operation operation = null;
                        Predicate predicate = cb.conjunction();
                        List<Expression<Boolean>> exp = predicate.getExpressions();
                        // Admins see every unit. When a region other than their own is given, the
                        // results narrow to units whose code contains that region text.
                        if(isAdmin()){
                        	if (!isNull(region) && !region.equals(getCurrentUserRegionCode())) {
                                exp.add(cb.like(root.<String>get("unit"), "%" + region+"%"));
                            }
                        }else{
                        	operation = getViewPerm();
                        	if(isNull(operation)){
                        		// A filter requiring a null id matches no stored plan, so a
                        		// non-admin without VIEW or VIEW_ALL gets an empty page.
                        		exp.add(cb.isNull(root.get("id")));
                        	}else{
                        		// With VIEW only, asking for another region yields nothing.
                        		// Otherwise the user sees plans of their own unit, exact match, or
                        		// plans they created.
                        		if(operation.equals(PermissionService.Operation.VIEW)){
                        			if (!isNull(region) && !region.equals(getCurrentUserRegionCode())) {
                        				 exp.add(cb.isNull(root.get("id")));
                        			} else {
                                         exp.add(cb.or(cb.equal(root.get("unit"), getCurrentUserRegionCode()), cb.equal(root.get("userId"), userIdentifyService.getCurrentUser().getId())));
                                     }
                        		}else if(operation.equals(PermissionService.Operation.VIEW_ALL)){
                        			// With VIEW_ALL, the user sees plans whose unit contains the
                        			// requested region, or their own region when none is given,
                        			// plus plans they created regardless of unit.
                        			if (!isNull(region) && !region.equals(getCurrentUserRegionCode())) {
                                       exp.add(cb.or(cb.like(root.<String>get("unit"), "%" + region+"%"), cb.equal(root.get("userId"), userIdentifyService.getCurrentUser().getId())));
                        			} else {
                                        exp.add(cb.or(cb.like(root.<String>get("unit"), "%" + getCurrentUserRegionCode()+"%"), cb.equal(root.get("userId"), userIdentifyService.getCurrentUser().getId())));
                        	        } 
                        		}
                        	}
                        }
                        // Condition values are expected as String arrays, the shape of a servlet
                        // parameter map. Empty keys, the page and size keys, and empty arrays are
                        // skipped. A single value is handled by the key-specific branches below,
                        // and keys not listed there are ignored.
                        if (!isNull(condition)) {
                            Iterator iterator = condition.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry item = (Map.Entry) iterator.next();
                                String key = (String) item.getKey();
                                if (isNull(key)) continue;
                                if (QIGTag.contains(key)) continue;
                                // The cast fails with ClassCastException if a condition value is
                                // not a String array.
                                String[] valueArr = (String[]) item.getValue();
                                if (valueArr.length < 1) continue;
                                if (valueArr.length == 1) {
                                    String value = valueArr[0];
                                    // pushed, fromServer and toMobile are flags: only the value
                                    // "on" adds a filter, and each is a substring match on the
                                    // stored action text.
                                    if ("pushed".equals(key)) {
                                        if (value.equals("on")) {
                                            exp.add(cb.like(root.<String>get("action"), "%pushed%"));
                                        }
                                    } else if ("fromServer".equals(key)) {
                                        if (value.equals("on")) {
                                            exp.add(cb.like(root.<String>get("action"), "%fromServer%"));
                                        }
                                    } else if ("exceed".equals(key)) {
                                        if (value.equals("on")) {
                                            exp.add(cb.equal(root.get("exceed"), 1));
                                        }
                                    } else if ("unit".equals(key)) {
                                    	 // The unit filter is ANDed with the permission filter
                                    	 // above, so it can only narrow what the user may already
                                    	 // see. It is applied only for admins or users holding a
                                    	 // view permission.
                                    	 if (isAdmin() || operation != null){
                                            exp.add(cb.equal(root.get("unit"), value));
                                    	 }
                                    } else if ("toMobile".equals(key)) {
                                        if (value.equals("on")) {
                                            exp.add(cb.like(root.<String>get("action"), "%toMobile%"));
                                        }
                                    } else if ("remind".equals(key)) {
                                        if (value.equals("on")) {
                                            exp.add(cb.equal(root.get("reminder"), 1));
                                        }
                                    } else if ("startTime".equals(key)) {
                                        Path<Date> startTimePath = root.get("startTime");
                                        // parseDate returns null for text that is not yyyy-MM-dd;
                                        // such a filter is left out.
                                        Date date = parseDate(value);
                                        if (date != null) exp.add(cb.greaterThanOrEqualTo(startTimePath, date));
                                    } else if ("endTime".equals(key)) {
                                        Path<Date> endTimePath = root.get("endTime");
                                        Date date = parseDate(value);
                                        if (date != null) exp.add(cb.lessThanOrEqualTo(endTimePath, date));
                                    } else if ("inspectType".equals(key)) {
                                        // The value must be an integer string; anything else
                                        // throws NumberFormatException while the query is being
                                        // built.
                                        exp.add(cb.equal(root.get("inspectType"), Integer.parseInt(value)));
                                    }
                                } else {
                                    // Several values for one key become an IN filter on the
                                    // attribute named by the key, so the key must be an
                                    // InspectPlan attribute name.
                                    exp.add(root.get(key).in(Arrays.asList(valueArr)));

                                }

                            }
                        }
                        // Archived plans, those with status 1, never appear in search results.
                        exp.add(cb.notEqual(root.get("status"), 1));
                        return predicate;
                    }
                }
                , new PageRequest(page, size, new Sort(orders)));
    }

    /**
     * Uses the per-thread yyyy-MM-dd format field. It logs and returns null instead of throwing.
     */
    private Date parseDate(String date) {
        try {
            return dateFormat.get().parse(date);
        } catch (ParseException e) {
            logger.error("parse date error [{}]", date);
            return null;
        }
    }

    /**
     * 获得实例
     *
     * @param id
     * @return
     */
    public InspectPlan get(String id) {
        return inspectPlanDao.findOne(id);
    }

    @Override
    public List<InspectPlan> findByStatus(int status) {
        return inspectPlanDao.findByStatus(status);
    }

    @Override
    public List<InspectPlan> findByStartTimeBetweenAndStatus(Date from, Date to, int status) {
        return inspectPlanDao.findByStartTimeBetweenAndStatus(from, to, status);
    }

    @Override
    public int getPlanCurrentFrequency(int year, int month, int week, int type, String unit) {
        // The frequency count comes directly from StatisticsDao for the given year, month, week,
        // type and unit.
        return statisticsDao.getPlanCurrentFrequency(year, month, week, type, unit);
    }

    public void pushPlan(String id, String unit) {
        InspectPlan plan = inspectPlanDao.findOne(id);
        // supervise.enable must be set, since equals is called on the property value. In
        // supervised mode a type-3 message is pushed downward to unit, or to the plan's own unit
        // when unit is empty. Its source is default.region.code and its content is {"ids": [id]}.
        // The plan is then marked pushed both in its field and in its action map.
        if (getConfigProperty("supervise.enable").equals("true")) {
            Message message = new Message();
            message.setDestination(Message.Destination.down);
            if (isNull(unit)) {
                message.setAddress(plan.getUnit());
            } else {
                message.setAddress(unit);
            }
            message.setSource(getConfigProperty("default.region.code"));

            Map content = new HashMap();
            List ids = new ArrayList();
            ids.add(id);
            content.put("ids", ids);
            message.setContent(content);
            message.setType(3);
            messageService.push(message);
            plan.setPushed(1);
            Map action = plan.getAction();
            action.put("pushed", 1);
            plan.setAction(action);
            inspectPlanDao.save(plan);
        } else {
            // Without supervision no message is sent: the plan's unit is replaced by the given
            // unit when one is provided, the plan is marked pushed the same way, and a local
            // import log entry is written.
            if (!isNull(unit)) {
                plan.setUnit(unit);
            }
            plan.setPushed(1);
            Map action = plan.getAction();
            action.put("pushed", 1);
            plan.setAction(action);
            inspectPlanDao.save(plan);
            Map infoLocal = new HashMap();
            infoLocal.put("success", true);
            infoLocal.put("message", "单位" + unit + "从单位" + getConfigProperty("default.region.code") + "下载巡查计划1条");
            loggerService.inspectPlanImport(infoLocal);
        }
    }

    @Override
    public List<InspectPlan> getForExceed(Date yesterday) {
        // Delegates to the DAO's findByExceed with the given reference date.
        return inspectPlanDao.findByExceed(yesterday);
    }

    @Override
    public InspectPlan reLoadPoint(InspectPlan inspectPlan) {
        // Replaces each point with the copy returned by inspectPointService.getPoint for its id.
        // The refreshed plan is returned without being saved.
        Set<InspectPoint> points = inspectPlan.getInspectPoints();
        List<InspectPoint> list = new ArrayList<InspectPoint>();
        for (InspectPoint point : points) {
            list.add(inspectPointService.getPoint(point.getId()));
        }
        inspectPlan.setInspectPoints(new HashSet<InspectPoint>(list));
        return inspectPlan;
    }

    public void setOmsRoot(String omsRoot) {
        this.omsRoot = omsRoot;

    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setConfigRoot(String configRoot) {
        this.configRoot = configRoot;
    }

	private Project parseProject(Map map) throws Exception {
		// Builds a Project from the map. If a project with the same proId is already stored, that
		// stored one is returned; otherwise the new one is persisted through update and returned.
		Object entity = projectService.createEntity(map);
		Project project = ((Project) entity);
		Project dataProject = projectService.getByProId(project.getProId());
		if(dataProject == null){
			projectService.update(project);
			return project;
		}
		return dataProject;
	}

	protected PermissionService.Operation  getViewPerm() {
		// Scans the permissions returned for a null user argument. VIEW_ALL takes precedence over
		// VIEW, and null means the user has neither; search treats null as "show nothing".
		boolean hasView = false,hasViewAll = false;
		List<Permission> permissions = permissionService.getPermissionByUser(null);
		for (Permission permission : permissions) {
			if(permission.getOperation().equals(PermissionService.Operation.VIEW)){
				hasView = true;
			}else if(permission.getOperation().equals(PermissionService.Operation.VIEW_ALL)){
				hasViewAll = true;
			}
			
		}
		if(hasViewAll){
			return PermissionService.Operation.VIEW_ALL;
		}else{
			if(hasView){
				return PermissionService.Operation.VIEW;
			}else{
				return null;
			}
		}
	}

    private boolean isAdmin() {
		// Without a session user, a fresh UserInfo named GUEST is created, and its isAdmin result
		// decides the answer.
		UserInfo user = SessionUtil.getCurrentUser();
		if (user == null) {
			user = new UserInfo();
			user.setUsername("GUEST");
		}
		return user.isAdmin();
	}
}
