/*
 * Integration tests that run the project, inspection, plan, user and template-helper services
 * against the application context from AppTestBase, and check their results through the services,
 * StatisticsDao and direct SQL. Keys and names come from uid, so rows left by earlier runs or
 * other tests do not match the searches and counts. Helper methods save projects, plans and
 * inspections before each assertion. Some tests switch the signed-in user through the session.user
 * system property, and restoreUser puts back the value read at class load after every test.
 */
package cn.syvatec.leas.service;

import static org.junit.Assert.*;

import cn.syvatec.leas.AppTestBase;
import cn.syvatec.leas.Constant;
import cn.syvatec.leas.core.freemarker.EnvContext;
import cn.syvatec.leas.dao.RegionDao;
import cn.syvatec.leas.dao.StatisticsDao;
import cn.syvatec.leas.entity.*;
import cn.syvatec.leas.entity.ledger.OperatorTj;
import cn.syvatec.leas.service.impl.ProjectServiceImpl;
import cn.syvatec.leas.service.impl.UserIdentifyServiceImpl;
import cn.syvatec.leas.utils.DateUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gtis.util.Md5Util;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.sql.DataSource;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class ServiceCallsTest extends AppTestBase {
    @Autowired ProjectServiceImpl projectService;
    @Autowired ActualInspectService<ActualInspect> inspectService;
    @Autowired InspectPlanService<InspectPlan> planService;
    @Autowired UserIdentifyServiceImpl userService;
    @Autowired EnvContext env;
    @Autowired StatisticsDao statisticsDao;
    @Autowired GeometryService geometryService;
    @Autowired RegionDao regionDao;
    @Autowired DataSource dataSource;

    /**
     * Read once when the class loads, so a test that runs across a month boundary compares against
     * the month in which the class was loaded.
     */
    static final int YEAR = DateUtils.getCurrentYear(), MONTH = DateUtils.getCurrentMonth();
    /**
     * Holds the signed-in user as it was before any test changed it, and may be null when the
     * property was never set.
     */
    static final String USER = System.getProperty("session.user");

    /**
     * Runs after each test so that a test which set session.user to another user or to an empty
     * string does not change the user seen by the tests that follow.
     */
    @After
    public void restoreUser() {
        if (USER == null) {
            System.clearProperty("session.user");
        } else {
            System.setProperty("session.user", USER);
        }
    }

    /**
     * Takes the first n characters of a random UUID with its dashes removed, so n can be at most
     * 32; longer values make substring throw.
     */
    static String uid(int n) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, n);
    }

    /**
     * Reads the history types straight from the table, without going through a service, so the
     * test sees exactly the rows the status changes wrote.
     */
    List<String> histories(Project p) {
        return new JdbcTemplate(dataSource).queryForList("select type from ls_project_history where project_id = ?", String.class, p.getId());
    }

    /**
     * Saves the project with only its id, name and region set; the other fields are left for the
     * service to fill or keep empty.
     */
    SupplyProject project(String proId, String region) {
        SupplyProject p = new SupplyProject();
        p.setProId(proId);
        p.setProName("project " + proId);
        p.setRegionCode(region);
        projectService.save(p);
        return p;
    }

    static InspectPoint point(String proId) {
        InspectPoint p = new InspectPoint();
        p.setProId(proId);
        p.setName("point " + proId);
        return p;
    }

    /**
     * Start time is one minute before the end time, which is why the timeline text in the template
     * test expects a one-minute duration. The raw List cast lets a parsed JSON array of coordinate
     * pairs serve as the tracks.
     */
    ActualInspect inspect(String region, String operator, Integer type, InspectPlan plan, String tracks, InspectPoint... points) {
        ActualInspect a = new ActualInspect();
        a.setName("inspection " + uid(6));
        a.setRegionCode(region);
        a.setOperator(operator);
        a.setInspectType(type);
        a.setInspectPlan(plan);
        a.setStartTime(new Date(System.currentTimeMillis() - 60000));
        a.setEndTime(new Date());
        a.setTracks((List) JSON.parseArray(tracks));
        for (InspectPoint p : points) {
            a.addInspectPnt(p);
        }
        return inspectService.insert(a);
    }

    /**
     * The plan always has inspection type 3 and the current year and month, and it starts one day
     * before the given end date.
     */
    InspectPlan plan(String unit, Date end, InspectPoint... points) {
        InspectPlan plan = new InspectPlan();
        plan.setName("plan " + uid(6));
        plan.setUnit(unit);
        plan.setYear(YEAR);
        plan.setMonth(MONTH);
        plan.setInspectType(3);
        plan.setStartTime(new Date(end.getTime() - 86400000L));
        plan.setEndTime(end);
        plan.setInspectPoints(new HashSet<InspectPoint>(Arrays.asList(points)));
        return planService.insert(plan);
    }

    @Test
    public void projectsAreCreatedAndUpdatedFromMapsSearchedAndAliased() throws Exception {
        String u = uid(10);
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("pro_id", "S3" + u);
        m.put("proName", "map project " + u);
        m.put("region_code", "320502");
        m.put("ds", "0");
        m.put("unit", "first unit");
        m.put("zdmj", "12.5");
        m.put("ydjdsj", "2026-01-02");
        m.put("jszt", "1");
        SupplyProject p = (SupplyProject) projectService.createEntity(m);
        projectService.save(p);
        // The map is cleared so the update carries only two keys; the later asserts prove that
        // name, region, jszt and ydjdsj survive the update.
        m.clear();
        m.put("unit", "second unit");
        m.put("zdmj", "20");
        projectService.update((Project) projectService.updateEntity(p, m));
        SupplyProject stored = (SupplyProject) projectService.getSingleByProId(0, "S3" + u);
        assertEquals("map project " + u, stored.getProName());
        assertEquals("320502", stored.getRegionCode());
        assertEquals("second unit", stored.getUnit());
        assertEquals(20.0, stored.getZdmj(), 0);
        assertEquals(Integer.valueOf(1), stored.getJszt());
        assertEquals("2026-01-02", new SimpleDateFormat("yyyy-MM-dd").format(stored.getYdjdsj()));
        assertTrue(projectService.getByProId("S3" + u).getPoints().isEmpty());

        Map<String, String[]> cond = new HashMap<String, String[]>();
        // The key is written with mixed case and the value is only the random part of the name, so
        // this expects a case-insensitive key and a partial match on the name.
        cond.put("pro_Name", new String[]{u});
        List found = projectService.search(0, 0, 10, false, null, "320502", cond, null, null).getContent();
        assertEquals(1, found.size());
        assertEquals(stored.getId(), ((Project) found.get(0)).getId());
        // The same condition with another region code must find nothing, so the region argument
        // filters the results.
        assertEquals(0, projectService.search(0, 0, 10, false, null, "320505", cond, null, null).getTotalElements());
        String params = "{\"conditions\":[{\"name\":\"pro_name\",\"operator\":\"like\",\"value\":\"" + u + "\"}]}";
        assertEquals(1, projectService.searchProjects(0, 0, 10, false, null, null, params, null, null).getTotalElements());
        // A page of size one for the region is expected to hold the newly saved project, so the
        // search sorts the newest first.
        assertEquals(stored.getId(), ((Project) projectService.search(0, 0, 1, false, null, "320502", null, null, null).getContent().get(0)).getId());
        String r = "W" + uid(10); // created late on the week's and the month's last day
        Date[] last = {DateUtils.getLastDayofWeek(), DateUtils.getLastDayofMonth()};
        for (int i = 0; i < 2; i++) {
            SupplyProject late = new SupplyProject();
            // Each project gets its own region code, so each time-window search below can see only
            // the one project made for it.
            late.setRegionCode(r + i);
            // The creation time is one hour before the last day of the week (i = 0) or of the
            // month (i = 1), so the "week" and "month" windows must include that whole last day.
            late.setCreateAt(new Date(last[i].getTime() - 3600000));
            projectService.save(late);
        }
        assertEquals(1, projectService.search(0, 0, 10, false, null, r + 0, null, "week", null).getTotalElements());
        assertEquals(1, projectService.searchProjects(0, 0, 10, false, null, r + 1, null, "month", null).getTotalElements());

        // The alias lookup returns the field's display label under "alias" and a display form of
        // the value under "value". Code fields such as jszt map to a label, and dates are
        // formatted as yyyy-MM-dd.
        Map alias = projectService.getFieldAlias("zdmj", 0, 20.0);
        assertEquals("Parcel area", alias.get("alias"));
        assertEquals(20.0, alias.get("value"));
        assertEquals("under construction", projectService.getFieldAlias("jszt", 0, 1).get("value"));
        assertEquals("Project name", projectService.getFieldAlias("pro_name", 0, "x").get("alias"));
        assertEquals("2026-01-02", projectService.getFieldAlias("ydjdsj", 0, stored.getYdjdsj()).get("value"));
    }

    @Test
    public void statusChangesAreRecordedInHistoryAndCountedAsIllegal() throws Exception {
        String region = "R" + uid(11);
        SupplyProject p = project("S3" + uid(10), region);
        // The region code is random, so the count starts at zero whatever other tests have stored.
        assertEquals(0, projectService.getIllegalProjectCount(MONTH, YEAR, region));
        assertEquals(Constant.Type.SUSPECTED, projectService.changeProjectStatus(p.getProId(), Constant.Type.SUSPECTED).getStatus());
        projectService.alterConfirmIllegal(projectService.getByProId(p.getProId()), true);
        assertEquals(Constant.Type.ILLEGAL, projectService.getByProId(p.getProId()).getStatus());
        assertEquals(1, projectService.getIllegalProjectCount(MONTH, YEAR, region));
        assertEquals(1, projectService.getIllegalProjectCount(null, null, region));
        projectService.alterIllegal(projectService.getByProId(p.getProId()), false);
        assertEquals(Constant.Type.NORMAL, projectService.getByProId(p.getProId()).getStatus());
        assertEquals(0, projectService.getIllegalProjectCount(MONTH, YEAR, region));
        List<String> types = histories(p);
        assertEquals(3, types.size());
        // Order is not asserted, only the three types. The last one is SUSPECTED_TO_NORMAL even
        // though the project was ILLEGAL, so alterIllegal(false) is expected to record the
        // transition that way.
        assertTrue(types.containsAll(Arrays.asList("NORMAL_TO_SUSPECTED", "SUSPECTED_TO_ILLEGAL", "SUSPECTED_TO_NORMAL")));
        // A second project checks that changeProjectStatus alone, without the confirm step, also
        // records the return to NORMAL.
        SupplyProject q = project("S3" + uid(10), region);
        projectService.changeProjectStatus(q.getProId(), Constant.Type.SUSPECTED);
        projectService.changeProjectStatus(q.getProId(), Constant.Type.NORMAL);
        assertTrue(histories(q).contains("SUSPECTED_TO_NORMAL"));
    }

    @Test
    public void monthStatisticsCountTheRegionsPlansAndInspections() throws Exception {
        String r = "Z" + uid(5);
        Region region = new Region();
        region.setCode(r);
        region.setName("region " + r);
        regionDao.save(region);
        project("P1" + r, r);
        project("P2" + r, r);
        InspectPlan plan = plan(r, DateUtils.getNextWeek(), point("P1" + r), point("P2" + r), point("P3" + r), point("P4" + r));
        String t1 = "[[120.0,31.0],[120.0,31.1]]", t2 = "[[120.0,31.0],[120.1,31.0]]";
        inspect(r, "inspector", 3, plan, t1, point("P1" + r));
        inspect(r, "inspector", 1, null, t2, point("P1" + r), point("P2" + r));

        assertEquals("75%", inspectService.getPlanexecution(MONTH, YEAR, r));
        assertEquals("25%", inspectService.getPlanExecutionSpecial(MONTH, YEAR, r));
        // Empty month and year strings are expected to give the same answers as the current month,
        // since all data was created now.
        assertEquals("25%", inspectService.getPlanExecutionSpecial("", "", r));
        assertEquals(Integer.valueOf(2), inspectService.getPlanExecutionNormal(MONTH, YEAR, r));
        assertEquals(Integer.valueOf(2), inspectService.getPlanExecutionNormal("", "", r));
        assertEquals(Integer.valueOf(2), inspectService.visitorsStatistics(MONTH, YEAR, r));
        // t1 moves 0.1 degree north and t2 moves 0.1 degree east, and together they are expected
        // to measure just over 20, which keeps the tolerance check below from passing on two zero
        // lengths.
        double length = geometryService.getPathLength(JSON.parseArray(t1)) + geometryService.getPathLength(JSON.parseArray(t2));
        assertTrue(length > 20);
        assertEquals(length, inspectService.getPathLength(MONTH, YEAR, r), 1e-9);
        assertEquals(Integer.valueOf(2), inspectService.ActualInspectStatistics(MONTH, YEAR, r));
        String from = (YEAR - 1) + "-12-01", to = (YEAR + 1) + "-01-31";
        // A range from the previous December to the next January covers the current month in any
        // year, so the result must match the monthly figure.
        assertEquals("25%", inspectService.getPlanExecutionSpecial(from, to, r));
        SatelliteProject s = new SatelliteProject();
        s.setProId("P3" + r);
        s.setRegionCode(r);
        projectService.save(s);
        // The satellite project for P3 is not illegal, so the illegal share stays at 0% for the
        // month and for the date range.
        assertEquals("0%", projectService.illegalExecutionSpecial(MONTH, YEAR, r));
        assertEquals("0%", projectService.illegalExecutionSpecial(from, to, r));
        // An inspection with no points and an empty track must not change the totals in the
        // timeline text, which still counts the three earlier points and the two distinct
        // projects, P1 and P2.
        inspect(r, "inspector", 1, null, "[]");
        String text = inspectService.getInspects(null, null, r).getTimeline().getText();
        assertTrue(text, text.contains(": 3 points, 2 projects"));
    }

    @Test
    public void plansGoToThePhoneOverdueOnesAreFoundAndMapSettingsComeFromTheMapServer() throws Exception {
        String unit = "U" + uid(11);
        InspectPlan current = plan(unit, DateUtils.getNextWeek(), point("A" + unit), point("B" + unit));
        InspectPlan overdue = plan("V" + uid(11), new Date(System.currentTimeMillis() - 3 * 86400000L));
        List<Map> plans = planService.getPlansforMobile(unit);
        assertEquals(1, plans.size());
        assertEquals(current.getName(), plans.get(0).get("name"));
        assertEquals(unit, plans.get(0).get("unit"));
        Set<Object> proIds = new HashSet<Object>();
        // Each entry under "xcds" is one point of the plan, and collecting their proIds checks
        // that both points were sent without duplicates or extras.
        for (Map x : (List<Map>) plans.get(0).get("xcds")) {
            proIds.add(x.get("proId"));
        }
        assertEquals(new HashSet<Object>(Arrays.asList("A" + unit, "B" + unit)), proIds);
        assertEquals(Boolean.TRUE, planService.getInspectPlanById(current.getId()).getAction().get("toMobile"));

        Set<String> exceeded = new HashSet<String>();
        for (InspectPlan x : planService.getForExceed(DateUtils.getYesterday())) {
            exceeded.add(x.getId());
        }
        assertTrue(exceeded.contains(overdue.getId()));
        assertFalse(exceeded.contains(current.getId()));

        serveOverHttp();
        JSONObject config = JSON.parseObject(planService.getConfig());
        assertEquals("leas", config.getString("name"));
        assertEquals(4490, config.getJSONObject("map").getJSONObject("spatialReference").getIntValue("wkid"));
        // The config returned for the phone is expected to leave out these three keys.
        assertFalse(config.containsKey("widgets") || config.containsKey("defaultYear") || config.containsKey("printService"));
    }

    @Test
    public void userRightsAndPasswordFollowTheSignedInUser() {
        assertTrue(userService.isAdmin());
        assertTrue(userService.hasPermit("320505"));
        assertTrue(userService.isAdminOrJCK(null));
        assertEquals("320502", userService.getRegionCodeByUserName("inspector"));
        assertNull(userService.getRegionCodeByUserName("nobody"));
        System.setProperty("session.user", "inspector");
        assertFalse(userService.isAdmin());
        assertTrue(userService.hasPermit("320502"));
        assertFalse(userService.hasPermit("320505"));
        assertFalse(userService.hasPermit(""));
        assertFalse(userService.isAdminOrJCK("320502"));
        // A wrong old password yields result false and leaves the stored password alone.
        assertEquals(false, userService.changePassword("wrong", "other").get("result"));
        // The finally block changes the password back, so later tests that sign in with it still
        // work even if the asserts inside fail.
        try {
            assertEquals(true, userService.changePassword("leas123", "new-secret").get("result"));
            assertEquals(Md5Util.Build("new-secret"), userService.getCurrentUser().getPassword());
        } finally {
            userService.changePassword("new-secret", "leas123");
        }
        assertEquals(Md5Util.Build("leas123"), userService.getCurrentUser().getPassword());
    }

    @Test
    public void gpsPositionsAreStoredPerUser() {
        String user = "gps" + uid(8);
        inspectService.saveGPSInfo(user, "DEV-0001", 120.5, 31.25);
        inspectService.saveGPSInfo(user, "DEV-0001", 120.6, 31.35, "{\"planId\":\"plan-1\"}");
        Map<Double, GPSTrack> byX = new HashMap<Double, GPSTrack>();
        for (Object o : inspectService.getTrackByUser(user)) {
            byX.put(((GPSTrack) o).getX(), (GPSTrack) o);
        }
        assertEquals(2, byX.size());
        assertEquals(31.25, byX.get(120.5).getY(), 0);
        assertEquals("DEV-0001", byX.get(120.5).getDeviceId());
        assertEquals("plan-1", byX.get(120.6).getDetail().get("planId"));
        // No region was passed to saveGPSInfo, yet a region code is expected on the stored track.
        assertEquals("320500", byX.get(120.6).getRegionCode());
    }

    @Test
    public void uploadedInspectionDataIsParsedAndItsProjectsStored() {
        String proId = "S7" + uid(10);
        String json = "[{\"name\":\"tablet " + proId + "\",\"regionCode\":\"320502\",\"operator\":\"inspector\",\"deviceId\":\"DEV-0001\","
                + "\"startTime\":\"2026-12-01 08:00:00\",\"endTime\":\"2026-12-01 09:30:00\",\"inspectType\":1,\"desc\":\"round\","
                + "\"tracks\":[[120.1,31.1],[120.2,31.2]],\"xcds\":[{\"proId\":\"" + proId + "\",\"dataSource\":0,\"name\":\"gate\",\"caseId\":\"c1\","
                + "\"properties\":{\"proName\":\"from tablet\",\"unit\":\"tablet unit\",\"zdmj\":\"33.5\",\"status\":\"1\"},"
                + "\"sketch\":[[120.1,31.1],[120.15,31.15]],\"media\":{\"pictures\":[\"1\"],\"videos\":[]}}]}]";
        List<ActualInspect> list = inspectService.parseData(json);
        assertEquals(1, list.size());
        ActualInspect a = list.get(0);
        assertEquals("inspector", a.getOperator());
        assertEquals("2026-12-01 09:30:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(a.getEndTime()));
        assertEquals(2, a.getTracks().size());
        InspectPoint pnt = a.getInspectPoints().iterator().next();
        assertEquals(proId, pnt.getProId());
        assertEquals("c1", pnt.getCaseId());
        assertEquals("tablet unit", pnt.getProperty().get("unit"));
        assertEquals(Arrays.asList("1"), pnt.getMedia().get("pictures"));
        SupplyProject p = (SupplyProject) projectService.getSingleByProId(0, proId);
        assertEquals("from tablet", p.getProName());
        assertEquals(33.5, p.getZdmj(), 0);
        assertEquals(Constant.Type.SUSPECTED, p.getStatus());
        assertEquals(Integer.valueOf(0), p.getOrigin());
        assertEquals(2, p.getShape().size());
        assertEquals(Arrays.asList("NORMAL_TO_SUSPECTED"), histories(p));
    }

    @Test
    public void emptyOrMalformedInspectionDataIsRefused() {
        String[][] cases = {{"", "empty"}, {"{\"name\":", "not a JSON array"}, {"[{}]", "record is empty"}};
        for (String[] c : cases) {
            try {
                inspectService.parseData(c[0]);
                // fail throws an AssertionError, which is not a RuntimeException, so it escapes
                // the catch below and fails the test when no error was raised.
                fail(c[0]);
            } catch (RuntimeException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }

    @Test
    public void templateHelpersAnswerForTheSignedInUser() throws Exception {
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, so the expected text shows one day,
        // hour, minute and second.
        assertEquals("1天1时1分1秒", env.timeDiff(new Date(0), new Date(90061000)));
        // A one-degree step along a meridian is expected to measure about 111.19.
        assertEquals(111.19, env.getPathLength(JSON.parseArray("[[0,0],[0,1]]")), 0.01);
        assertEquals(3, env.getDictItems("jszt").size());
        assertNull(env.getDict("no-such-dict"));
        assertEquals("320500", env.getPro("default.region.code"));
        assertEquals(true, env.getProEnable("analysis", 0));
        assertEquals("admin", env.getCurrentUser().getUsername());
        assertEquals("Inspector", env.getUserInfo("inspector").get("n"));
        assertEquals("Gusu", env.getRegion("320502").getName());
        assertEquals("320500", env.getCurRegion().getCode());
        Set<String> children = new HashSet<String>();
        for (Region r : env.getRegions("320500")) {
            children.add(r.getCode());
        }
        assertTrue(children.containsAll(Arrays.asList("320502", "320505")));
        assertEquals("{\"a\":1}", env.toJSON(Collections.singletonMap("a", 1)));
        assertEquals("Parcel area", env.getProjectFieldAlias("zdmj", 0, 5.0).get("alias"));
        assertEquals(16, ((List) env.getFields("project", 0)).size());
        assertEquals(4, ((List) env.getProjectConfig().get("entities")).size());
        assertNotNull(env.getInfoCardConfig().get("entities"));
        assertTrue(Integer.parseInt(env.getMessage()) >= 0);
        File img = File.createTempFile("env", ".png");
        Files.write(img.toPath(), "image-bytes".getBytes());
        assertEquals(Base64.getEncoder().encodeToString("image-bytes".getBytes()), env.getBase64Image(img.getPath()));
        assertEquals("", env.getBase64Image("/no/such/file.png"));
        assertEquals("VIEW_ALL", env.getCurUserPerms().get(0).getOperation().name());
        assertEquals("VIEW", env.getPermsByRole("o-320502").get(0).getOperation().name());
        assertEquals("Date", env.getSimpleName(new Date()));
        assertEquals("", env.getSimpleName(null));
        // This inspection is made while the administrator is still signed in; its one-minute span
        // and single point show up in the rendered timeline text.
        ActualInspect a = inspect("320502", "inspector", 1, null, "[]", point("E" + uid(8)));
        JSONObject date = JSON.parseObject(env.getTpl(a, "inspect/timeline/date.ftl"));
        assertEquals(a.getName(), date.getString("headline"));
        assertTrue(date.getString("text"), date.getString("text").contains("Inspector, 1分, 1 points"));
        System.setProperty("session.user", "inspector");
        assertEquals("320502", env.getCurRegion().getCode());
        assertEquals("VIEW", env.getCurUserPerms().get(0).getOperation().name());
        // An empty user name gives the same region as the default administrator, not the
        // inspector's region.
        System.setProperty("session.user", "");
        assertEquals("320500", env.getCurRegion().getCode());
    }

    @Test
    public void operatorLedgerCountsEachOperatorsPointsIllegalProjectsAndMileage() throws Exception {
        // The short sleep before taking start keeps records saved in the same millisecond just
        // before this test out of the ledger window.
        Thread.sleep(5);
        Date start = new Date();
        String u = uid(8);
        SupplyProject illegal = project("L1" + u, "320502");
        projectService.changeProjectStatus(illegal.getProId(), Constant.Type.ILLEGAL);
        String track = "[[120.0,31.0],[120.0,31.05]]";
        inspect("320502", "inspector", 1, null, track, point("L1" + u), point("L2" + u));
        inspect("320502", "inspector", 1, null, "[]");
        inspect("320500", "admin", 3, null, "[]", point("L1" + u));
        Map<String, OperatorTj> ledger = new HashMap<String, OperatorTj>();
        // The window ends one second in the future so the inspections saved just now fall inside
        // it. Rows are keyed by the operator's display name, not the login name.
        for (Object o : statisticsDao.generateOperator(start, new Date(System.currentTimeMillis() + 1000), "MONTH")) {
            ledger.put(((OperatorTj) o).getOperator(), (OperatorTj) o);
        }
        // Only two operators made inspections in the window, so there are exactly two ledger rows.
        assertEquals(2, ledger.size());
        OperatorTj i = ledger.get("Inspector");
        assertEquals(1, i.getTotal());
        assertEquals(3, i.getInspectCount());
        assertEquals(0, i.getSpecial());
        assertEquals(1, i.getIllegal());
        assertEquals(0, i.getSpecialIllegal());
        // The inspector made no type-3 inspections, so the special mileage is zero. The overall
        // mileage equals the length of the single non-empty track.
        assertEquals("0.0", i.getSpecialMileage());
        assertEquals("month", i.getType());
        assertEquals("320502", i.getRegionCode());
        assertEquals(geometryService.getPathLength(JSON.parseArray(track)), Double.parseDouble(i.getMileage()), 1e-9);
        OperatorTj admin = ledger.get("Administrator");
        assertEquals(1, admin.getTotal());
        assertEquals(1, admin.getInspectCount());
        assertEquals(1, admin.getSpecial());
        assertEquals(1, admin.getSpecialIllegal());
        assertEquals("320500", admin.getRegionCode());
    }
}
