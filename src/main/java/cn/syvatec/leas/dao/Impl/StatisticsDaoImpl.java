/*
 * Computes inspection dashboard figures with native SQL over inspection points, actual
 * inspections, plans, projects and regions. Most methods take either a month and year, which
 * DateUtils turns into first-day and last-day bounds, or an explicit date range. Many choose
 * between two queries: an unfiltered one, used when region is null or equals default.region.code,
 * and a region-filtered one. Results are list sizes, percent strings from a capped
 * numerator-over-denominator ratio, or count-and-length maps. For those maps, each tracks CLOB is
 * parsed as JSON and measured by GeometryService. generateOperator calls setOperatorTjDetail once
 * for each operator row.
 */
package cn.syvatec.leas.dao.Impl;

import cn.syvatec.leas.dao.StatisticsDao;
import cn.syvatec.leas.entity.Region;
import cn.syvatec.leas.entity.ledger.OperatorTj;
import cn.syvatec.leas.service.GeometryService;
import cn.syvatec.leas.service.RegionService;
import cn.syvatec.leas.service.UserIdentifyService;
import cn.syvatec.leas.utils.DateUtils;

import com.alibaba.fastjson.JSONArray;
import com.gtis.config.AppConfig;

import java.sql.Clob;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Native-SQL statistics over inspection points, actual inspections, plans, projects and regions.
 * Most counts load the full result list and return its size. Many methods turn any failure into 0.
 */
@Repository
public class StatisticsDaoImpl implements StatisticsDao {
    /**
     * Container-injected persistence context. Every query here is native SQL created through it,
     * so the table and column names are database names, not entity names.
     */
    @PersistenceContext
    private EntityManager em;
    /**
     * Measures one parsed tracks JSON array. Every path-length sum in this class makes one call
     * per inspection row.
     */
    @Autowired
    private GeometryService geometryService;
    /**
     * Turns operator login names into display info and region codes, in generateOperator and
     * setOperatorTjDetail.
     */
    @Autowired
    private UserIdentifyService userIdentifyService;
    /**
     * Supplies child regions and the region itself. Only the date-range inspectPlanExecutionNormal
     * uses it.
     */
    @Autowired
    private RegionService regionService;

    /**
     * Counts distinct project ids that got a point with an inspection id during the month. The
     * right join keeps one row per distinct pro_id even when no ls_project row matches, so in the
     * unfiltered branch the size equals the number of distinct inspected pro_id values.
     */
    @Override
    public Integer countCurrentMonthActualInspect(int month, int year, String region) {
        try {
            Date startDate = DateUtils.getFirstDayofMonth(month, year);
            Date endDate = DateUtils.getLastDayofMonth(month, year);
            // The null test comes first, so a null region takes the unfiltered query. The default
            // code means the whole scope here, not a literal region value.
            if (region == null || AppConfig.getProperty("default.region.code").equals(region)) {
                String sql = "select * from ls_project p  right join (select distinct t.pro_id as project_id from ls_inspect_pnt t where t.inspect_id is not null and t.create_at between :startTime and :endTime )  on p.pro_id = project_id ";
                Query query = em.createNativeQuery(sql);
                query.setParameter("startTime", startDate);
                query.setParameter("endTime", endDate);
                List list = query.getResultList();
                return list.size();
            } else {
                // The where clause tests p.region_code, so right-side rows with no matching
                // project have null p columns and fail it. Only projects whose code equals the
                // region exactly are counted, and child regions are not expanded.
                String sql = "select * from ls_project p  right join (select distinct t.pro_id as project_id from ls_inspect_pnt t where t.inspect_id is not null and t.create_at between :startTime and :endTime ) on p.pro_id = project_id where p.region_code = :region";
                Query query = em.createNativeQuery(sql);
                query.setParameter("startTime", startDate);
                query.setParameter("endTime", endDate);
                query.setParameter("region", region);
                List list = query.getResultList();
                return list.size();
            }
        } catch (Exception ex) {
            return 0;
        }

    }

    /**
     * Returns actual point count over planned point count for a month, as a percent string. Query
     * failures are wrapped in RuntimeException and rethrown rather than turned into 0.
     */
    @Override
    public String inspectPlanExecution(int month, int year, String region) {
        //计算计划平台巡查项目点个数
        try {
            Date startDate = DateUtils.getFirstDayofMonth(month, year);
            Date endDate = DateUtils.getLastDayofMonth(month, year);
            List actualPoints = null;
            List planedPoints = null;
            if (region != null && !AppConfig.getProperty("default.region.code").equals(region)) {
                // Region scope joins each point to its actual inspection and filters on that
                // inspection's exact region_code. There is no distinct, so one inspection with
                // five points in the region adds five.
                String sql = "select * from ls_actual_inspect p right join (select t.inspect_id from ls_inspect_pnt t where t.inspect_id is not null and t.create_at between :start and :endDate ) on p.id = inspect_id where p.region_code = :region";
                Query query = em.createNativeQuery(sql);
                query.setParameter("start", startDate);
                query.setParameter("endDate", endDate);
                query.setParameter("region", region);
                actualPoints = query.getResultList();
                //计算计划内巡查
                String sql1 = "select * from ls_inspect_plan p   right join (select t.plan_id from ls_inspect_pnt t where t.plan_id is not null and t.create_at between :start and :endDate ) on p.id = plan_id where p.unit = :region";
                Query query1 = em.createNativeQuery(sql1);
                query1.setParameter("start", startDate);
                query1.setParameter("endDate", endDate);
                query1.setParameter("region", region);
                planedPoints = query1.getResultList();
            } else {
                // Whole scope counts raw point rows by point create_at. The numerator is points
                // that carry an inspection id; the denominator below is points that carry a plan
                // id.
                String sql = "select * from ls_inspect_pnt t where t.create_at between :start and :endDate and t.inspect_id is not null";
                Query query = em.createNativeQuery(sql);
                query.setParameter("start", startDate);
                query.setParameter("endDate", endDate);
                actualPoints = query.getResultList();
                //计算计划内巡查
                String sql1 = "select * from ls_inspect_pnt t where t.create_at between :start and :endDate and t.plan_id is not null";
                Query query1 = em.createNativeQuery(sql1);
                query1.setParameter("start", startDate);
                query1.setParameter("endDate", endDate);
                planedPoints = query1.getResultList();
            }
            // Both branches assign both lists, so neither is null here.
            int planedCount = planedPoints.size();
            int actualCount = actualPoints.size();
            String result = "100%";
            // When planned is 0 this test is always true, so the method returns "100%" and never
            // divides by zero. Any actual count at or above planned is also capped at "100%".
            if (actualCount >= planedCount) return result;
            // The percent instance multiplies by 100 and rounds half-even with no fraction digits.
            // For example, 3 actual of 8 planned is 0.375, which is shown as 38 with the default
            // locale's percent sign.
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(0);
            result = nf.format(actualCount * 1.0 / (planedCount * 1.0));
            return result;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Counts projects created in the month with status 2. The region branch adds an exact
     * region_code match.
     */
    @Override
    public Integer getIllegalProject(int month, int year, String region) {
        try {
            Date startDate = DateUtils.getFirstDayofMonth(month, year);
            Date endDate = DateUtils.getLastDayofMonth(month, year);
            if (region == null || AppConfig.getProperty("default.region.code").equals(region)) {
                String sql = "select * from ls_project t where t.create_at between :start and :endDate and t.status = 2";
                Query query = em.createNativeQuery(sql);
                query.setParameter("start", startDate);
                query.setParameter("endDate", endDate);
                List list = query.getResultList();
                return list.size();
            } else {
                String sql = "select * from ls_project t where t.create_at between :start and :endDate and t.status = 2 and t.region_code=:region";
                Query query = em.createNativeQuery(sql);
                query.setParameter("start", startDate);
                query.setParameter("endDate", endDate);
                query.setParameter("region", region);
                List list = query.getResultList();
                return list.size();
            }
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Date-range form of the status-2 project count. Null bounds are passed to the query
     * unchanged; unlike getActualInspectCount, no current-month default is applied.
     */
    @Override
    public Integer getIllegalProject(Date startDate, Date endDate, String region) {
        try {
            if (region == null || AppConfig.getProperty("default.region.code").equals(region)) {
                String sql = "select * from ls_project t where t.create_at between :start and :endDate and t.status = 2";
                Query query = em.createNativeQuery(sql);
                query.setParameter("start", startDate);
                query.setParameter("endDate", endDate);
                List list = query.getResultList();
                return list.size();
            } else {
                String sql = "select * from ls_project t where t.create_at between :start and :endDate and t.status = 2 and t.region_code=:region";
                Query query = em.createNativeQuery(sql);
                query.setParameter("start", startDate);
                query.setParameter("endDate", endDate);
                query.setParameter("region", region);
                List list = query.getResultList();
                return list.size();
            }
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Counts actual inspections created in the range for one exact region_code. Null bounds
     * default to the current month through the no-argument DateUtils calls. A null or empty region
     * becomes the default code, which is matched literally here rather than meaning all regions.
     */
    @Override
    public Integer getActualInspectCount(Date from, Date to, String region) {
        try {
            String sql = "select  * from ls_actual_inspect t where t.create_at between :start and :endDate and t.region_code = :region";
            Query query = em.createNativeQuery(sql);
            if (from == null) from = DateUtils.getFirstDayofMonth();
            if (to == null) to = DateUtils.getLastDayofMonth();
            if (region == null || "".equals(region)) region = AppConfig.getProperty("default.region.code");
            // Parameters are bound only after the defaults are filled in. Nothing is read from the
            // query until getResultList runs.
            query.setParameter("start", from);
            query.setParameter("endDate", to);
            query.setParameter("region", region);
            List list = query.getResultList();
            return list.size();
        } catch (Exception ex) {
            return 0;
        }

    }

    /**
     * Returns the raw tracks column values, one per matching inspection, with the same defaults as
     * getActualInspectCount; callers must read and parse them. There is no catch here, so query
     * errors reach the caller.
     */
    @Override
    public List getTrackLength(Date from, Date to, String region) {
        String sql = "select t.tracks from ls_actual_inspect t where t.create_at between :start and :endDate and t.region_code = :region";
        Query query = em.createNativeQuery(sql);
        if (from == null) from = DateUtils.getFirstDayofMonth();
        if (to == null) to = DateUtils.getLastDayofMonth();
        if (region == null || "".equals(region)) region = AppConfig.getProperty("default.region.code");
        query.setParameter("start", from);
        query.setParameter("endDate", to);
        query.setParameter("region", region);
        return query.getResultList();
    }

    /**
     * Counts distinct project ids among points whose inspection was created in the range in
     * exactly the given region. The outer select only wraps the distinct subquery, so the list
     * holds one row per pro_id, and a null pro_id counts as one value.
     */
    @Override
    public Integer getProjects(Date from, Date to, String region) {
        try {
            String sql = "select  * from ( select  distinct t.pro_id from ls_inspect_pnt t where t.inspect_id in (select t.id from ls_actual_inspect t where t.create_at between :start and :endDate and t.region_code= :region))";
            Query query = em.createNativeQuery(sql);
            if (from == null) from = DateUtils.getFirstDayofMonth();
            if (to == null) to = DateUtils.getLastDayofMonth();
            if (region == null || "".equals(region)) region = AppConfig.getProperty("default.region.code");
            query.setParameter("start", from);
            query.setParameter("endDate", to);
            query.setParameter("region", region);
            List list = query.getResultList();
            return list.size();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Sums the track length of actual inspections created in the month. The default code selects
     * every inspection. Any other code selects inspections whose region_code is that code or whose
     * ls_region parent is that code, which reaches only one level of children. region must be
     * non-null, because equals is called on it.
     */
    @Override
    public double getPathLength(int month, int year, String region) {
        Date startDate = DateUtils.getFirstDayofMonth(month, year);
        Date endDate = DateUtils.getLastDayofMonth(month, year);
        double sum = 0;
        if (region.equals(AppConfig.getProperty("default.region.code"))) {
            String sql = "select t.tracks from ls_actual_inspect t where t.create_at between :start and :endDate";
            Query query = em.createNativeQuery(sql);
            query.setParameter("start", startDate);
            query.setParameter("endDate", endDate);
            List list = query.getResultList();
            for (Object object : list) {
                // Each tracks value arrives as a JDBC Clob. getSubString is 1-based, so (1,
                // length) reads the whole text, which is then parsed as a JSON array.
                Clob clob = (Clob) object;
                List tracks = new ArrayList<>();
                try {
                    tracks = JSONArray.parseArray(clob.getSubString(1, (int) clob.length()));
                    // An exception from reading, parsing or measuring a row is swallowed, so that
                    // row adds nothing while the other rows are still summed. An empty result
                    // returns 0.0.
                    sum += geometryService.getPathLength(tracks);
                } catch (Exception ex) {

                }
            }
        } else {
            String sql = "select t.tracks from ls_actual_inspect t where t.create_at between :start and :endDate and t.region_code in ( select t.code from ls_region t where t.parent = :region or t.code = :region )";
            Query query = em.createNativeQuery(sql);
            query.setParameter("start", startDate);
            query.setParameter("endDate", endDate);
            query.setParameter("region", region);
            List list = query.getResultList();
            for (Object object : list) {
                Clob clob = (Clob) object;
                List tracks = new ArrayList<>();
                try {
                    tracks = JSONArray.parseArray(clob.getSubString(1, (int) clob.length()));
                    sum += geometryService.getPathLength(tracks);
                } catch (Exception ex) {

                }
            }
        }

        return sum;
    }

    /**
     * Counts inspection points that belong to the month's non-special actual inspections
     * (inspect_type other than 3). Those inspections are either linked to a plan of that year and
     * month, or unplanned with start and end strictly between the month bounds, so one starting
     * exactly at the first-day value is left out. Each point is a row, so an inspection with
     * several points adds several.
     */
    @Override
    public Integer inspectPlanExecutionNormal(int month, int year, String region) {

        try {
            Date startDate = DateUtils.getFirstDayofMonth(month, year);
            Date endDate = DateUtils.getLastDayofMonth(month, year);
            if (region == null || AppConfig.getProperty("default.region.code").equals(region)) {
                String sql = "select * from ls_inspect_pnt p where p.inspect_id in (select a.id from ls_actual_inspect a where a.inspect_type !=3 and (a.plan_id in ( select t.id from ls_inspect_plan t where t.year = :year and t.month= :month ) or (a.start_time > :startDate and a.end_time < :endDate and a.plan_id is null )) )";
                Query query = em.createNativeQuery(sql);
                query.setParameter("year", year);
                query.setParameter("month", month);
                query.setParameter("startDate", startDate);
                query.setParameter("endDate", endDate);
                List list = query.getResultList();
                return list.size();
            } else {
                // The region branch compares substr(region_code, 0, len) to region, with len the
                // default code's length. That prefix has at most len characters, so a region
                // longer than the default code matches nothing. A shorter region matches only
                // region_codes of that same short length.
                int defaultRegionLength = AppConfig.getProperty("default.region.code").length();
                String sql = "select * from ls_inspect_pnt p where p.inspect_id in (select a.id from ls_actual_inspect a where substr(a.region_code,0,:len)=:region and a.inspect_type !=3 and (a.plan_id in ( select t.id from ls_inspect_plan t where t.year = :year and t.month= :month  )  or (a.start_time > :startDate and a.end_time < :endDate and a.plan_id is null )))";
                Query query = em.createNativeQuery(sql);
                query.setParameter("year", year);
                query.setParameter("month", month);
                query.setParameter("region", region);
                query.setParameter("startDate", startDate);
                query.setParameter("endDate", endDate);
                query.setParameter("len", defaultRegionLength);
                List list = query.getResultList();
                return list.size();
            }
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Counts pro_id rows of points under non-special actual inspections, filtered by the region
     * prefix rule above. An inspection qualifies if its plan's start and end lie strictly inside
     * the range, or if it is unplanned and its own times do. Nothing is caught here; the caller's
     * catch turns errors into 0.
     */
    private Integer countFor(Date startDate, Date endDate, String region) {

        int defaultRegionLength = AppConfig.getProperty("default.region.code").length();
        String sql = "select  p.pro_id from ls_inspect_pnt p where p.inspect_id in (select a.id from ls_actual_inspect a where substr(a.region_code,0,:len)=:region and a.inspect_type !=3 and (a.plan_id in ( select t.id from ls_inspect_plan t where (t.start_time > :startDate) and (t.end_time < :endDate) )  or (a.start_time > :startDate and a.end_time < :endDate and a.plan_id is null )))";
        Query query = em.createNativeQuery(sql);
        query.setParameter("region", region);
        query.setParameter("startDate", startDate);
        query.setParameter("endDate", endDate);
        query.setParameter("len", defaultRegionLength);
        List list = query.getResultList();
        return list.size();
    }

    /**
     * Sums countFor over the children from regionService plus the region itself, with each code
     * queried separately. Any exception, from the service calls or from any single region's query,
     * makes the whole result 0 rather than a partial sum.
     */
    @Override
    public Integer inspectPlanExecutionNormal(Date startDate, Date endDate, String region) {
        try {
            // Null becomes the default code, whose children are then looked up like any other
            // code's.
            if (region == null) region = AppConfig.getProperty("default.region.code");
            List<Region> regions = new ArrayList<>();
            regions = regionService.getChildren(region);
            Region currentRegion = regionService.findRegion(region);
            regions.add(currentRegion);

            int sum = 0;
            for (Region region1 : regions) {
                int temp = countFor(startDate, endDate, region1.getCode());
                sum += temp;
            }
            return sum;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Percent of special (type 3) inspection points done, against special points planned, for a
     * month. Planned points are those whose plan is type 3 for that year and month. Actual points
     * belong to type-3 actual inspections that were planned in that month, or were unplanned and
     * fell strictly inside its bounds. Errors are wrapped and rethrown.
     */
    @Override
    public String inspectPlanExecutionSpecial(int month, int year, String region) {
        //计算计划内专项巡查完成率
        try {
            List actualPoints = null;
            List planedPoints = null;
            Date startDate = DateUtils.getFirstDayofMonth(month, year);
            Date endDate = DateUtils.getLastDayofMonth(month, year);
            if (region != null && !AppConfig.getProperty("default.region.code").equals(region)) {
                int defaultRegionLength = AppConfig.getProperty("default.region.code").length();
                //master对应类别是3
                String sql = "select * from ls_inspect_pnt p where p.plan_id in ( select t.id from ls_inspect_plan t where t.year = :year and t.month=:month and t.unit=:region and t.ins_type=3 )";
                Query query = em.createNativeQuery(sql);
                query.setParameter("year", year);
                query.setParameter("month", month);
                query.setParameter("region", region);
                planedPoints = query.getResultList();

                String sql1 = "select * from ls_inspect_pnt p where p.inspect_id in ( select a.id from ls_actual_inspect a where a.inspect_type =3 and substr(a.region_code,0,:len)=:region and (a.plan_id in ( select t.id from ls_inspect_plan t where t.year = :year and t.month= :month ) or (a.start_time > :startDate and a.end_time < :endDate and a.plan_id is null )))";
                Query query1 = em.createNativeQuery(sql1);
                query1.setParameter("year", year);
                query1.setParameter("month", month);
                query1.setParameter("region", region);
                query1.setParameter("startDate", startDate);
                query1.setParameter("endDate", endDate);
                query1.setParameter("len", defaultRegionLength);
                actualPoints = query1.getResultList();
            } else {
                String sql = "select * from ls_inspect_pnt p where p.plan_id in ( select t.id from ls_inspect_plan t where t.year = :year and t.month=:month and t.ins_type=3)";
                Query query = em.createNativeQuery(sql);
                query.setParameter("year", year);
                query.setParameter("month", month);
                planedPoints = query.getResultList();

                String sql1 = "select * from ls_inspect_pnt p where p.inspect_id in ( select a.id from ls_actual_inspect a where a.inspect_type =3 and (a.plan_id in ( select t.id from ls_inspect_plan t where t.year = :year and t.month= :month ) or (a.start_time > :startDate and a.end_time < :endDate and a.plan_id is null ) ))";
                Query query1 = em.createNativeQuery(sql1);
                query1.setParameter("year", year);
                query1.setParameter("month", month);
                query1.setParameter("startDate", startDate);
                query1.setParameter("endDate", endDate);
                actualPoints = query1.getResultList();
            }
            // Capping and formatting match inspectPlanExecution. Zero planned, or actual at or
            // above planned, gives "100%"; otherwise 1 of 4 gives 25.
            int planedCount = planedPoints.size();
            int actualCount = actualPoints.size();
            String result = "100%";
            if (actualCount >= planedCount) return result;
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(0);
            result = nf.format(actualCount * 1.0 / (planedCount * 1.0));
            return result;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Range form of the special completion rate. Plans are matched by the month index year * 12 +
     * month, which stays ordered across a year boundary. For example, start month 11 of year Y and
     * end month 2 of year Y+1 give Y*12+11 through Y*12+14, which is four plan months. Unplanned
     * inspections still use the raw dates, strictly.
     */
    @Override
    public String inspectPlanExecutionSpecial(Date startDate, Date endDate, String region) {
        //计算计划内专项巡查完成率
        try {
            List actualPoints = null;
            List planedPoints = null;
            int startYear = DateUtils.getYear(startDate);
            int endYear = DateUtils.getYear(endDate);
            int startMonth = DateUtils.getMOnth(startDate);
            int endMonth = DateUtils.getMOnth(endDate);
            if (region != null && !AppConfig.getProperty("default.region.code").equals(region)) {
                int defaultRegionLength = AppConfig.getProperty("default.region.code").length();
                //master对应类别是3
                String sql = "select * from ls_inspect_pnt p where p.plan_id in ( select t.id from ls_inspect_plan t where (t.year * 12 + t.month between :startYear * 12 + :startMonth and :endYear * 12 + :endMonth) and t.unit=:region and t.ins_type=3 )";
                Query query = em.createNativeQuery(sql);
                query.setParameter("startYear", startYear);
                query.setParameter("startMonth", startMonth);
                query.setParameter("endYear", endYear);
                query.setParameter("endMonth", endMonth);
                query.setParameter("region", region);
                planedPoints = query.getResultList();

                String sql1 = "select * from ls_inspect_pnt p where p.inspect_id in ( select a.id from ls_actual_inspect a where a.inspect_type =3 and substr(a.region_code,0,:len)=:region and (a.plan_id in ( select t.id from ls_inspect_plan t where (t.year * 12 + t.month between :startYear * 12 + :startMonth and :endYear * 12 + :endMonth) ) or (a.start_time > :startDate and a.end_time < :endDate and a.plan_id is null )))";
                Query query1 = em.createNativeQuery(sql1);
                query1.setParameter("startYear", startYear);
                query1.setParameter("startMonth", startMonth);
                query1.setParameter("endYear", endYear);
                query1.setParameter("endMonth", endMonth);
                query1.setParameter("region", region);
                query1.setParameter("startDate", startDate);
                query1.setParameter("endDate", endDate);
                query1.setParameter("len", defaultRegionLength);
                actualPoints = query1.getResultList();
            } else {
                String sql = "select * from ls_inspect_pnt p where p.plan_id in ( select t.id from ls_inspect_plan t where (t.year * 12 + t.month between :startYear * 12 + :startMonth and :endYear * 12 + :endMonth) and t.ins_type=3)";
                Query query = em.createNativeQuery(sql);
                query.setParameter("startYear", startYear);
                query.setParameter("startMonth", startMonth);
                query.setParameter("endYear", endYear);
                query.setParameter("endMonth", endMonth);
                planedPoints = query.getResultList();

                String sql1 = "select * from ls_inspect_pnt p where p.inspect_id in ( select a.id from ls_actual_inspect a where a.inspect_type =3 and (a.plan_id in ( select t.id from ls_inspect_plan t where (t.year * 12 + t.month between :startYear * 12 + :startMonth and :endYear * 12 + :endMonth) ) or (a.start_time > :startDate and a.end_time < :endDate and a.plan_id is null ) ))";
                Query query1 = em.createNativeQuery(sql1);
                query1.setParameter("startYear", startYear);
                query1.setParameter("startMonth", startMonth);
                query1.setParameter("endYear", endYear);
                query1.setParameter("endMonth", endMonth);
                query1.setParameter("startDate", startDate);
                query1.setParameter("endDate", endDate);
                actualPoints = query1.getResultList();
            }
            // Same 100% cap and zero-denominator handling as the monthly form.
            int planedCount = planedPoints.size();
            int actualCount = actualPoints.size();
            String result = "100%";
            if (actualCount >= planedCount) return result;
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(0);
            result = nf.format(actualCount * 1.0 / (planedCount * 1.0));
            return result;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Counts actual inspections created in the month. A non-default region covers that region and
     * its direct children in ls_region. Nothing is caught here, so query errors reach the caller.
     */
    @Override
    public Integer visitorsStatistics(int month, int year, String region) {
        Date startDate = DateUtils.getFirstDayofMonth(month, year);
        Date endDate = DateUtils.getLastDayofMonth(month, year);
        if (region == null || region.equals(AppConfig.getProperty("default.region.code"))) {
            String sql = "select * from ls_actual_inspect t where t.create_at between :start and :endTime";
            Query query = em.createNativeQuery(sql);
            query.setParameter("start", startDate);
            query.setParameter("endTime", endDate);
            return query.getResultList().size();
        } else {
            String sql = "select * from ls_actual_inspect t where t.create_at between :start and :endTime and t.region_code in ( select t.code from ls_region t where t.parent = :region or t.code = :region )";
            Query query = em.createNativeQuery(sql);
            query.setParameter("start", startDate);
            query.setParameter("endTime", endDate);
            query.setParameter("region", region);
            return query.getResultList().size();
        }

    }

    /**
     * Returns distinct project ids for one actual inspection: those of its own points, plus those
     * of every point on the plan it followed. If the inspection has no plan_id, the in-list holds
     * only null, which matches no row, so only its own points count.
     */
    @Override
    public List getProjectIds(String id) {
        String sql = " select distinct t.pro_id from ls_inspect_pnt t where t.inspect_id =:id or t.plan_id in ( select a.plan_id from ls_actual_inspect a where a.id =:id ) ";
        Query query = em.createNativeQuery(sql);
        query.setParameter("id", id);
        return query.getResultList();
    }

    /**
     * Returns the distinct project ids of every point attached to one plan.
     */
    @Override
    public List getProjectIdsByPlanId(String planId) {
        String sql = " select distinct t.pro_id from ls_inspect_pnt t where t.plan_id =:id ";
        Query query = em.createNativeQuery(sql);
        query.setParameter("id", planId);
        return query.getResultList();
    }

    /**
     * Returns a map of "count" and "length". "count" is the number of special (type 3) actual
     * inspections in exactly the given region; "length" is their summed track length. An
     * inspection qualifies if it was planned for that year and month, or if it is unplanned with
     * create_at inside the month bounds inclusively. The counting queries instead use a strict
     * start/end test. A null region becomes the default code, matched literally.
     */
    @Override
    public Map inspectPlanExecutionSpecialDetail(int month, int year, String region) {
        double sum = 0;
        Map map = new HashMap();
        Date startDate = DateUtils.getFirstDayofMonth(month, year);
        Date endDate = DateUtils.getLastDayofMonth(month, year);
        int defaultRegionLength = AppConfig.getProperty("default.region.code").length();
        if (region == null) {
            region = AppConfig.getProperty("default.region.code");
        }
        String sql1 = "select a.tracks from ls_actual_inspect a where a.region_code=:region and a.inspect_type =3 and (a.plan_id in(select p.id from ls_inspect_plan p where p.year =:year and p.month = :month ) or (a.create_at >= :startDate and a.create_at <= :endDate and a.plan_id is null ))";
        Query query1 = em.createNativeQuery(sql1);
        query1.setParameter("year", year);
        query1.setParameter("month", month);
        query1.setParameter("region", region);
        query1.setParameter("startDate", startDate);
        query1.setParameter("endDate", endDate);
        List list = query1.getResultList();
        for (Object object : list) {
            Clob clob = (Clob) object;
            List tracks = new ArrayList<>();
            try {
                tracks = JSONArray.parseArray(clob.getSubString(1, (int) clob.length()));
                sum += geometryService.getPathLength(tracks);
            } catch (Exception ex) {

            }
        }
        // count is the full row count, including rows whose tracks failed to parse, so it can
        // exceed the number of inspections that added length.
        map.put("count", list.size());
        map.put("length", sum);

        return map;
    }

    /**
     * Returns the count and summed track length of actual inspections linked to any plan of that
     * year and month, whatever their type. Unplanned inspections are left out. The non-default
     * branch applies the region_code prefix rule; a null region or the default code covers all
     * regions.
     */
    @Override
    public Map inspectPlanExecutionAutoDetail(int month, int year, String region) {
        double sum = 0;
        Map map = new HashMap();
        int defaultRegionLength = AppConfig.getProperty("default.region.code").length();
        if (region != null && !AppConfig.getProperty("default.region.code").equals(region)) {
            String sql1 = "select a.tracks from ls_actual_inspect a where substr(a.region_code,0,:len)=:region and (a.plan_id in(select p.id from ls_inspect_plan p where p.year =:year and p.month = :month ))";
            Query query1 = em.createNativeQuery(sql1);
            query1.setParameter("year", year);
            query1.setParameter("month", month);
            query1.setParameter("region", region);
            query1.setParameter("len", defaultRegionLength);
            List list = query1.getResultList();
            for (Object object : list) {
                Clob clob = (Clob) object;
                List tracks = new ArrayList<>();
                try {
                    tracks = JSONArray.parseArray(clob.getSubString(1, (int) clob.length()));
                    sum += geometryService.getPathLength(tracks);
                } catch (Exception ex) {

                }
            }
            map.put("count", list.size());
            map.put("length", sum);
        } else {
            String sql1 = "select a.tracks from ls_actual_inspect a where a.plan_id in(select p.id from ls_inspect_plan p where p.year =:year and p.month = :month )";
            Query query1 = em.createNativeQuery(sql1);
            query1.setParameter("year", year);
            query1.setParameter("month", month);
            List list = query1.getResultList();
            for (Object object : list) {
                Clob clob = (Clob) object;
                List tracks = new ArrayList<>();
                try {
                    tracks = JSONArray.parseArray(clob.getSubString(1, (int) clob.length()));
                    sum += geometryService.getPathLength(tracks);
                } catch (Exception ex) {

                }
            }
            map.put("count", list.size());
            map.put("length", sum);
        }

        return map;
    }

    /**
     * Same as inspectPlanExecutionSpecialDetail, but for non-special inspections (inspect_type
     * other than 3). It uses the same exact region match, the same inclusive create_at window for
     * unplanned inspections, and the same count and length keys.
     */
    @Override
    public Map inspectPlanExecutionNormalDetail(int month, int year, String region) {
        double sum = 0;
        Map map = new HashMap();
        Date startDate = DateUtils.getFirstDayofMonth(month, year);
        Date endDate = DateUtils.getLastDayofMonth(month, year);
        int defaultRegionLength = AppConfig.getProperty("default.region.code").length();
        if (region == null) {
            region = AppConfig.getProperty("default.region.code");
        }
        String sql1 = "select a.tracks from ls_actual_inspect a where a.region_code=:region and a.inspect_type !=3 and (a.plan_id in(select p.id from ls_inspect_plan p where p.year =:year and p.month = :month ) or (a.create_at >= :startDate and a.create_at <= :endDate and a.plan_id is null )) ";
        Query query1 = em.createNativeQuery(sql1);
        query1.setParameter("year", year);
        query1.setParameter("month", month);
        query1.setParameter("region", region);
        query1.setParameter("startDate", startDate);
        query1.setParameter("endDate", endDate);
        List list = query1.getResultList();
        for (Object object : list) {
            Clob clob = (Clob) object;
            List tracks = new ArrayList<>();
            try {
                tracks = JSONArray.parseArray(clob.getSubString(1, (int) clob.length()));
                sum += geometryService.getPathLength(tracks);
            } catch (Exception ex) {

            }
        }
        map.put("count", list.size());
        map.put("length", sum);

        return map;
    }

    /**
     * Counts distinct projects visited by special (type 3) actual inspections in exactly the given
     * region. Those inspections are planned for the month, or unplanned with start and end
     * strictly inside it. A null region becomes the default code.
     */
    @Override
    public Integer countSpectial(int month, int year, String region) {
        Date startDate = DateUtils.getFirstDayofMonth(month, year);
        Date endDate = DateUtils.getLastDayofMonth(month, year);
        int defaultRegionLength = AppConfig.getProperty("default.region.code").length();
        if (region == null) {
            region = AppConfig.getProperty("default.region.code");
        }
        String sql1 = "select distinct t.pro_id from ls_inspect_pnt t where t.inspect_id in (select a.id from ls_actual_inspect a where a.region_code=:region and a.inspect_type =3 and (a.plan_id in(select p.id from ls_inspect_plan p where p.year =:year and p.month = :month ) or (a.start_time > :startDate and a.end_time < :endDate and a.plan_id is null )) )";
        Query query1 = em.createNativeQuery(sql1);
        query1.setParameter("year", year);
        query1.setParameter("month", month);
        query1.setParameter("region", region);
        query1.setParameter("startDate", startDate);
        query1.setParameter("endDate", endDate);
        List list = query1.getResultList();
        return list.size();
    }

    /**
     * Counts distinct operators of non-special actual inspections in exactly the given region,
     * using the same planned-or-unplanned month rule. A null operator, if one occurs, counts as
     * one distinct value.
     */
    @Override
    public Integer countNormalOperator(int month, int year, String region) {
        Date startDate = DateUtils.getFirstDayofMonth(month, year);
        Date endDate = DateUtils.getLastDayofMonth(month, year);
        if (region == null) {
            region = AppConfig.getProperty("default.region.code");
        }
        String sql1 = "select distinct a.operator from ls_actual_inspect a where a.region_code=:region and a.inspect_type !=3 and (a.plan_id in(select p.id from ls_inspect_plan p where p.year =:year and p.month = :month ) or (a.start_time > :startDate and a.end_time < :endDate and a.plan_id is null )) ";
        Query query1 = em.createNativeQuery(sql1);
        query1.setParameter("year", year);
        query1.setParameter("month", month);
        query1.setParameter("region", region);
        query1.setParameter("startDate", startDate);
        query1.setParameter("endDate", endDate);
        List list = query1.getResultList();
        return list.size();
    }

    /**
     * Same as countNormalOperator, but limited to special (type 3) inspections.
     */
    @Override
    public Integer countSpecialOperator(int month, int year, String region) {
        Date startDate = DateUtils.getFirstDayofMonth(month, year);
        Date endDate = DateUtils.getLastDayofMonth(month, year);
        if (region == null) {
            region = AppConfig.getProperty("default.region.code");
        }
        String sql1 = "select distinct a.operator from ls_actual_inspect a where a.region_code=:region and a.inspect_type =3 and (a.plan_id in(select p.id from ls_inspect_plan p where p.year =:year and p.month = :month ) or (a.start_time > :startDate and a.end_time < :endDate and a.plan_id is null )) ";
        Query query1 = em.createNativeQuery(sql1);
        query1.setParameter("year", year);
        query1.setParameter("month", month);
        query1.setParameter("region", region);
        query1.setParameter("startDate", startDate);
        query1.setParameter("endDate", endDate);
        List list = query1.getResultList();
        return list.size();
    }

    /**
     * Counts pro_id rows of points under non-special inspections in exactly the given region, not
     * distinct projects. A project hit by three points counts three times, unlike countSpectial,
     * which applies distinct.
     */
    @Override
    public Integer countNormal(int month, int year, String region) {
        Date startDate = DateUtils.getFirstDayofMonth(month, year);
        Date endDate = DateUtils.getLastDayofMonth(month, year);
        int defaultRegionLength = AppConfig.getProperty("default.region.code").length();
        if (region == null) {
            region = AppConfig.getProperty("default.region.code");
        }
        String sql1 = "select  t.pro_id from ls_inspect_pnt t where t.inspect_id in (select a.id from ls_actual_inspect a where a.region_code=:region and a.inspect_type !=3 and (a.plan_id in(select p.id from ls_inspect_plan p where p.year =:year and p.month = :month ) or (a.start_time > :startDate and a.end_time < :endDate and a.plan_id is null )) )";
        Query query1 = em.createNativeQuery(sql1);
        query1.setParameter("year", year);
        query1.setParameter("month", month);
        query1.setParameter("region", region);
        query1.setParameter("startDate", startDate);
        query1.setParameter("endDate", endDate);
        List list = query1.getResultList();
        return list.size();
    }

    /**
     * Counts distinct projects of points whose actual inspections are linked to a plan of that
     * year and month, of any type. Here the non-default branch matches region_code exactly, not by
     * prefix.
     */
    @Override
    public Integer countAuto(int month, int year, String region) {
        if (region != null && !AppConfig.getProperty("default.region.code").equals(region)) {
            String sql1 = "select distinct t.pro_id from ls_inspect_pnt t where t.inspect_id in (select a.id from ls_actual_inspect a where a.region_code=:region and (a.plan_id in(select p.id from ls_inspect_plan p where p.year = :year and p.month = :month )))";
            Query query1 = em.createNativeQuery(sql1);
            query1.setParameter("year", year);
            query1.setParameter("month", month);
            query1.setParameter("region", region);
            List list = query1.getResultList();
            return list.size();
        } else {
            String sql1 = "select distinct t.pro_id from ls_inspect_pnt t where t.inspect_id in (select a.id from ls_actual_inspect a where a.plan_id in(select p.id from ls_inspect_plan p where p.year =:year and p.month = :month ))";
            Query query1 = em.createNativeQuery(sql1);
            query1.setParameter("year", year);
            query1.setParameter("month", month);
            List list = query1.getResultList();
            return list.size();
        }
    }

    /**
     * Percent of status-2 projects found, against projects planned, counting only projects with ds
     * 2 or 3. The numerator takes such projects that have a point under an actual inspection from
     * the month. The denominator takes such projects of any status that have a point on a plan.
     * Errors are wrapped and rethrown.
     */
    @Override
    public String illegalExecutionSpecial(int month, int year, String region) {
        try {
            Date startDate = DateUtils.getFirstDayofMonth(month, year);
            Date endDate = DateUtils.getLastDayofMonth(month, year);
            int denominator = 0;
            int molecular = 0;
            if (region != null && !AppConfig.getProperty("default.region.code").equals(region)) {
                int defaultRegionLength = AppConfig.getProperty("default.region.code").length();
                // In the region branch, the numerator filters inspections by region_code prefix
                // and create_at. The denominator below filters plans of that month whose unit
                // matches by prefix. count(*) always yields one row, and its type depends on the
                // driver, so it is read through Number.
                String sql = " select count(*) from ls_project p where (p.ds=2 or p.ds = 3) and p.status = 2 and p.pro_id in ( select t.pro_id from ls_inspect_pnt t where t.inspect_id in( select a.id from ls_actual_inspect a where substr(a.region_code,0,:len)=:region and a.create_at between :startDate and :endDate ))";
                Query query = em.createNativeQuery(sql);
                query.setParameter("len", defaultRegionLength);
                query.setParameter("startDate", startDate);
                query.setParameter("endDate", endDate);
                query.setParameter("region", region);
                List list = query.getResultList();
                if (list != null & list.size() > 0) {
                    molecular = ((Number) list.get(0)).intValue();
                }
                String sql1 = " select count(*) from ls_project p where (p.ds=2 or p.ds = 3) and p.pro_id in ( select t.pro_id from ls_inspect_pnt t where t.plan_id in( select l.id from ls_inspect_plan l where l.month=:month and l.year=:year and substr(l.unit,0,:len)=:region ))";
                Query query1 = em.createNativeQuery(sql1);
                query1.setParameter("month", month);
                query1.setParameter("year", year);
                query1.setParameter("len", defaultRegionLength);
                query1.setParameter("region", region);
                List list1 = query1.getResultList();
                if (list1 != null & list1.size() > 0) {
                    denominator = ((Number) list1.get(0)).intValue();
                }
            } else {
                // In whole scope, both counts filter on point create_at within the month. The
                // numerator needs an inspection id and the denominator a plan id.
                String sql = "select count(*) from ls_project p where (p.ds=2 or p.ds = 3) and p.status = 2 and p.pro_id in ( select t.pro_id from ls_inspect_pnt t where t.inspect_id is not null and t.create_at between :startDate and :endDate )";
                Query query = em.createNativeQuery(sql);
                query.setParameter("startDate", startDate);
                query.setParameter("endDate", endDate);
                List list = query.getResultList();
                if (list != null & list.size() > 0) {
                    molecular = ((Number) list.get(0)).intValue();
                }
                String sql1 = "select count(*) from ls_project p where (p.ds=2 or p.ds = 3) and p.pro_id in ( select t.pro_id from ls_inspect_pnt t where t.plan_id is not null and t.create_at between :startDate and :endDate )";
                Query query1 = em.createNativeQuery(sql1);
                query1.setParameter("startDate", startDate);
                query1.setParameter("endDate", endDate);
                List list1 = query1.getResultList();
                if (list1 != null & list1.size() > 0) {
                    denominator = ((Number) list1.get(0)).intValue();
                }

            }
            String result = "100%";
            // Zero found against zero planned gives "100%" without dividing. Found 3 against 12
            // planned gives 0.25, which is formatted as 25.
            if (molecular >= denominator) return result;
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(0);
            result = nf.format(molecular * 1.0 / (denominator * 1.0));
            return result;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Range overload. Plan months are matched by year and month together in the region branch,
     * and point creation dates in the whole-scope branch.
     */
    @Override
    public String illegalExecutionSpecial(Date startDate, Date endDate, String region) {
        try {

            int denominator = 0;
            int molecular = 0;
            if (region != null && !AppConfig.getProperty("default.region.code").equals(region)) {
                int startYear = DateUtils.getYear(startDate);
                int endYear = DateUtils.getYear(endDate);
                int startMonth = DateUtils.getMOnth(startDate);
                int endMonth = DateUtils.getMOnth(endDate);
                int defaultRegionLength = AppConfig.getProperty("default.region.code").length();
                // The numerator uses the raw range on inspection create_at, inclusive at both
                // ends. The denominator uses whole plan months, so a range ending mid-month still
                // counts every plan of that last month.
                String sql = " select count(*) from ls_project p where (p.ds=2 or p.ds = 3) and p.status = 2 and p.pro_id in ( select t.pro_id from ls_inspect_pnt t where t.inspect_id in( select a.id from ls_actual_inspect a where substr(a.region_code,0,:len)=:region and a.create_at between :startDate and :endDate ))";
                Query query = em.createNativeQuery(sql);
                query.setParameter("len", defaultRegionLength);
                query.setParameter("startDate", startDate);
                query.setParameter("endDate", endDate);
                query.setParameter("region", region);
                List list = query.getResultList();
                if (list != null & list.size() > 0) {
                    molecular = ((Number) list.get(0)).intValue();
                }
                String sql1 = " select count(*) from ls_project p where (p.ds=2 or p.ds = 3) and p.pro_id in ( select t.pro_id from ls_inspect_pnt t where t.plan_id in( select l.id from ls_inspect_plan l where (l.year * 12 + l.month between :startYear * 12 + :startMonth and :endYear * 12 + :endMonth) and substr(l.unit,0,:len)=:region ))";
                Query query1 = em.createNativeQuery(sql1);
                query1.setParameter("startYear", startYear);
                query1.setParameter("startMonth", startMonth);
                query1.setParameter("endYear", endYear);
                query1.setParameter("endMonth", endMonth);
                query1.setParameter("len", defaultRegionLength);
                query1.setParameter("region", region);
                List list1 = query1.getResultList();
                if (list1 != null & list1.size() > 0) {
                    denominator = ((Number) list1.get(0)).intValue();
                }
            } else {
                // Whole scope ignores plan months and filters both counts by point create_at
                // within the raw range.
                String sql = "select count(*) from ls_project p where (p.ds=2 or p.ds = 3) and p.status = 2 and p.pro_id in ( select t.pro_id from ls_inspect_pnt t where t.inspect_id is not null and t.create_at between :startDate and :endDate )";
                Query query = em.createNativeQuery(sql);
                query.setParameter("startDate", startDate);
                query.setParameter("endDate", endDate);
                List list = query.getResultList();
                if (list != null & list.size() > 0) {
                    molecular = ((Number) list.get(0)).intValue();
                }
                String sql1 = "select count(*) from ls_project p where (p.ds=2 or p.ds = 3) and p.pro_id in ( select t.pro_id from ls_inspect_pnt t where t.plan_id is not null and t.create_at between :startDate and :endDate )";
                Query query1 = em.createNativeQuery(sql1);
                query1.setParameter("startDate", startDate);
                query1.setParameter("endDate", endDate);
                List list1 = query1.getResultList();
                if (list1 != null & list1.size() > 0) {
                    denominator = ((Number) list1.get(0)).intValue();
                }

            }
            // Same 100% cap and zero-denominator handling as the monthly form.
            String result = "100%";
            if (molecular >= denominator) return result;
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(0);
            result = nf.format(molecular * 1.0 / (denominator * 1.0));
            return result;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Builds one OperatorTj per operator with actual inspections created in the range. Points are
     * right-joined onto inspections, so each inspection gives one row per point, or one row with
     * null pro_id if it has none. total counts rows that matched a project; cc counts all rows.
     * For example, two inspections, one with three project points and one with none, give total 3
     * and cc 4.
     */
    @Override
    public List generateOperator(Date start, Date end, String type) {
        List<OperatorTj> operatorTjs = new ArrayList<OperatorTj>();
        String sql = "";
        sql = "select operator,count(p.id) as total, count(sl.id) as cc  from (select a.operator,t.pro_id,a.region_code,a.id from ls_inspect_pnt t right join ls_actual_inspect a on   a.id = t.inspect_id where a.create_at between :startDate and  :endDate ) sl left join  ls_project p on sl.pro_id = p.pro_id group by operator";
        Query query = em.createNativeQuery(sql);
        query.setParameter("startDate", start);
        query.setParameter("endDate", end);
        List<Object[]> list = query.getResultList();
        for (Object[] object : list) {
            OperatorTj operatorTj = new OperatorTj();
            // Values are read through toString, so whatever numeric type the driver returns for
            // count still parses.
            String operatorName = object[0].toString();
            int total = Integer.parseInt(object[1].toString());
            int count = Integer.parseInt(object[2].toString());
            operatorTj.setOperator(operatorName);
            operatorTj.setTotal(total);
            // type must be non-null, because it is lowercased before being stored.
            operatorTj.setType(type.toLowerCase());
            operatorTj.setInspectCount(count);
            // Order matters here. setOperatorTjDetail filters its queries by getOperator(), which
            // must still hold the login name from the query. Only after it runs is that name
            // replaced by the value under key "n" from getUserInfo.
            setOperatorTjDetail(operatorTj, start, end);
            operatorTj.setOperator(userIdentifyService.getUserInfo(operatorName).get("n").toString());
            operatorTjs.add(operatorTj);
        }

        return operatorTjs;
    }

    /**
     * Returns the highest frequency among status-0 plans that match year, month, week, type and
     * unit, or 1 when there is none. A found maximum of 4 is returned as 4, not incremented.
     */
    @Override
    public int getPlanCurrentFrequency(int year, int month, int week, int type, String unit) {
        String sql = "select max(t.frequency) from ls_inspect_plan t where t.year = :year and t.month = :month and t.week = :week and t.ins_type = :type and t.status = 0 and t.unit=:unit order by t.frequency desc";
        Query query = em.createNativeQuery(sql);
        query.setParameter("year", year);
        query.setParameter("month", month);
        query.setParameter("week", week);
        query.setParameter("type", type);
        query.setParameter("unit", unit);
        List list = query.getResultList();
        // max() returns one row even when nothing matches, so this size test only guards an empty
        // list. The usual no-plan case is a single null value, whose toString throws inside the
        // try, so the method falls back to 1.
        if (list.size() == 0) {
            return 1;
        }
        try {
            return Integer.parseInt(list.get(0).toString());
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * Fills the special, illegal and mileage fields of one OperatorTj from five queries filtered
     * by operator name and create_at range, then sets its region code. It must run while
     * getOperator() still returns the login name.
     */
    private void setOperatorTjDetail(OperatorTj operatorTj, Date start, Date end) {
        String operatorName = operatorTj.getOperator();
        String sql = "";
        String sql1 = "";
        String sql2 = "";
        String sql3 = "";
        String sql4 = "";
        //计算专项巡查总数
        sql = " select count(sl.pro_id)  from (select a.operator,t.pro_id,a.region_code from ls_inspect_pnt t right join ls_actual_inspect a on   a.id = t.inspect_id  where a.create_at between :startDate and  :endDate  and a.operator = :operatorName and a.inspect_type = 3 ) sl left join  ls_project p on sl.pro_id = p.pro_id ";
        // The where on p.status keeps only rows that matched a project with status 2, so points
        // with no project drop out. sql2 is the same count limited to type 3.
        sql1 = "select count(sl.pro_id)  from  ( select a.operator,t.pro_id,a.region_code from ls_inspect_pnt t right join ls_actual_inspect a on   a.id = t.inspect_id  where a.create_at between :startDate and  :endDate  and a.operator = :operatorName  ) sl left join  ls_project p on sl.pro_id = p.pro_id  where p.status=2";
        sql2 = "select count(sl.pro_id)  from  ( select a.operator,t.pro_id,a.region_code from ls_inspect_pnt t right join ls_actual_inspect a on   a.id = t.inspect_id  where a.create_at between :startDate and  :endDate  and a.operator = :operatorName and a.inspect_type = 3 ) sl left join  ls_project p on sl.pro_id = p.pro_id  where p.status=2";
        sql3 = "select a.tracks from  ls_actual_inspect a  where a.create_at between :startDate and  :endDate  and a.operator = :operatorName";
        sql4 = "select a.tracks from  ls_actual_inspect a  where a.create_at between :startDate and  :endDate  and a.operator = :operatorName and a.inspect_type = 3";

        Query query = em.createNativeQuery(sql);
        query.setParameter("startDate", start);
        query.setParameter("endDate", end);
        query.setParameter("operatorName", operatorName);
        List list = query.getResultList();
        // A count query returns one row, so get(0) exists. Parsing its text handles whichever
        // numeric type the driver returns.
        int specialCount = Integer.parseInt(list.get(0).toString());
        operatorTj.setSpecial(specialCount);

        Query query1 = em.createNativeQuery(sql1);
        query1.setParameter("startDate", start);
        query1.setParameter("endDate", end);
        query1.setParameter("operatorName", operatorName);
        List list1 = query1.getResultList();
        int illegalCount = Integer.parseInt(list1.get(0).toString());
        operatorTj.setIllegal(illegalCount);


        Query query2 = em.createNativeQuery(sql2);
        query2.setParameter("startDate", start);
        query2.setParameter("endDate", end);
        query2.setParameter("operatorName", operatorName);
        List list2 = query2.getResultList();
        int specialIllegalCount = Integer.parseInt(list2.get(0).toString());
        operatorTj.setSpecialIllegal(specialIllegalCount);

        Query query3 = em.createNativeQuery(sql3);
        query3.setParameter("startDate", start);
        query3.setParameter("endDate", end);
        query3.setParameter("operatorName", operatorName);
        List list3 = query3.getResultList();
        // Mileage is the summed GeometryService length over all the operator's inspections in the
        // range, with unparsable rows adding nothing. The total is stored as text, so 1523.75
        // becomes "1523.75".
        double sum = 0;
        for (Object object : list3) {
            Clob clob = (Clob) object;
            List tracks = new ArrayList<>();
            try {
                tracks = JSONArray.parseArray(clob.getSubString(1, (int) clob.length()));
                sum += geometryService.getPathLength(tracks);
            } catch (Exception ex) {

            }
        }
        operatorTj.setMileage(String.valueOf(sum));

        Query query4 = em.createNativeQuery(sql4);
        query4.setParameter("startDate", start);
        query4.setParameter("endDate", end);
        query4.setParameter("operatorName", operatorName);
        List list4 = query4.getResultList();
        // Same sum limited to special (type 3) inspections, stored as specialMileage.
        double sum2 = 0;
        for (Object object : list4) {
            Clob clob = (Clob) object;
            List tracks = new ArrayList<>();
            try {
                tracks = JSONArray.parseArray(clob.getSubString(1, (int) clob.length()));
                sum2 += geometryService.getPathLength(tracks);
            } catch (Exception ex) {

            }
        }
        operatorTj.setSpecialMileage(String.valueOf(sum2));
        // 获取用户区域
        String regionCode = userIdentifyService.getRegionCodeByUserName(operatorName);
        // The user's region code is cut to the default code's length. With a 6-character default,
        // a 9-character user code keeps its first 6 characters, and a code of 6 or fewer is kept
        // whole.
        int defaultRegionLength = AppConfig.getProperty("default.region.code").length();
        if (regionCode.length() <= defaultRegionLength) {
            operatorTj.setRegionCode(regionCode);
        } else {
            operatorTj.setRegionCode(regionCode.substring(0, defaultRegionLength));
        }

    }
}
