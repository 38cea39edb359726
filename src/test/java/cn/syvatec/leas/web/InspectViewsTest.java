/*
 * Checks the inspection list, statistics, timeline and detail screens through MockMvc, mostly by
 * view name, model attributes and rendered text. One shared fixture, built once and kept in static
 * fields, uploads a project and saves a plan holding it for a random far-future year and month. It
 * then records two inspections of that project, one of type 1 and one of type 3, through the web
 * save endpoints. The random period keeps the statistics for that year and month down to the
 * fixture's rows, so exact counts can be asserted. Helpers build ordered JSON, run a GET that
 * expects a given view, and pick a region's row out of the model's content list.
 */
package cn.syvatec.leas.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import cn.syvatec.leas.AppTestBase;
import cn.syvatec.leas.dao.ActualInspectDao;
import cn.syvatec.leas.dao.InspectPlanDao;
import cn.syvatec.leas.entity.ActualInspect;
import cn.syvatec.leas.service.GatewayService;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;

public class InspectViewsTest extends AppTestBase {

    /**
     * Inspection and plan tracks differ, so the tracks endpoint can be seen returning each one
     * from its own source.
     */
    static final String TRACKS = "[[120.6,31.3],[120.61,31.3]]", PLAN_TRACKS = "[[120.6,31.3],[120.65,31.35]]";
    /**
     * Static, so the fixture built before the first test survives the new instance JUnit creates
     * for each later test.
     */
    static String uid, proId, proName, planId, actId, spcId, pntId, today, tomorrow;
    static int year, month;

    @Autowired
    GatewayService gateway;
    @Autowired
    ActualInspectDao acts;
    @Autowired
    InspectPlanDao plans;

    /** One project, a plan of a far year/month holding it, and two inspections of it (types 1 and 3). */
    @Before
    public void fixture() throws Exception {
        // Builds the fixture only once per run; uid is null only before the first test.
        if (uid != null) return;
        uid = UUID.randomUUID().toString().substring(0, 8);
        proId = "P" + uid;
        proName = "Pro-" + uid;
        // The year is 2100 to 2899 and the month 1 to 12, so the plan's period almost surely holds
        // no other data.
        year = 2100 + new Random().nextInt(800);
        month = 1 + new Random().nextInt(12);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        today = df.format(new Date());
        // Tomorrow is now plus 86400000 ms (24 hours). Today and tomorrow together bound the date
        // filters that must include the records saved during the run.
        tomorrow = df.format(new Date(System.currentTimeMillis() + 86400000L));
        project(proId, proName);
        planId = plan("Plan-" + uid, year, month, proId);
        actId = record("Ins-" + uid, 1, planId, proId);
        spcId = record("Spc-" + uid, 3, planId, proId);
        // The point of the type 1 inspection, reached through its entity.
        pntId = acts.findOne(actId).getInspectPoints().iterator().next().getId();
    }

    /**
     * Uploads a data-source-0 project with a three-vertex shape, failing with the gateway's reply
     * as the message if the upload does not succeed.
     */
    void project(String id, String name) {
        Map r = gateway.projectUpload("[" + obj("dataSource", 0, "proId", id, "proName", name, "regionCode", "320502",
                "shape", new double[][]{{120.6, 31.3}, {120.7, 31.3}, {120.7, 31.4}}) + "]");
        assertEquals(r.toString(), true, r.get("success"));
    }

    /**
     * Saves a plan through the web endpoint, which is checked only for success, then finds the
     * plan's id by name. The name must therefore be unique, which the uid suffix gives.
     */
    String plan(String name, int y, int m, String pro) throws Exception {
        long now = System.currentTimeMillis();
        mvc.perform(post("/plan/ajax/save").param("data", obj("name", name, "year", y, "month", m, "unit", "320502",
                "inspectType", 1, "startTime", now, "endTime", now + 86400000L, "tracks", PLAN_TRACKS,
                "inspectPoints", new Object[]{obj("proId", pro, "name", "PlanPnt-" + name)}).toString()))
                .andExpect(jsonPath("$.success").value(true));
        // Specification matching the entity's name attribute; the first match is taken as the new
        // plan.
        return plans.findAll((r, q, cb) -> cb.equal(r.get("name"), name)).get(0).getId();
    }

    /**
     * Saves an inspection of the given type under an optional plan, with one point carrying a
     * one-vertex sketch and picture id 7. Plan may be null, as in the periods test, and xcds is
     * sent as the point's JSON text.
     */
    String record(String name, int type, String plan, String pro) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject pnt = obj("proId", pro, "name", "Pnt-" + name, "sketch", new double[][]{{120.6, 31.3}},
                "media", obj("pictures", new int[]{7}));
        mvc.perform(post("/inspect/ajax/save").param("data", obj("name", name, "regionCode", "320502", "inspectType",
                type, "startTime", now, "endTime", now + 3600000L, "tracks", TRACKS, "inspectPlan", plan,
                "xcds", pnt.toString()).toString())).andExpect(jsonPath("$.result").value(true));
        return acts.findAll((r, q, cb) -> cb.equal(r.get("name"), name)).get(0).getId();
    }

    /**
     * Builds a JSONObject from alternating keys and values. The true flag keeps insertion order,
     * so obj("a",1,"b",2) prints {"a":1,"b":2}. An odd argument count fails on kv[i + 1].
     */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static Map<String, Object> attrs(MvcResult r) {
        return r.getModelAndView().getModel();
    }

    /**
     * Returns the first row in the model's content list whose code matches, or fails with an
     * AssertionError naming the code.
     */
    static Map row(MvcResult r, String code) {
        for (Object o : (List) attrs(r).get("content")) if (code.equals(((Map) o).get("code"))) return (Map) o;
        throw new AssertionError("no row " + code);
    }

    /**
     * Adds params in name/value pairs, expects status 200 and the given view, and returns the
     * actions so callers can add expectations.
     */
    ResultActions page(String url, String view, String... params) throws Exception {
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder b = get(url);
        for (int i = 0; i < params.length; i += 2) b.param(params[i], params[i + 1]);
        return mvc.perform(b).andExpect(status().isOk()).andExpect(view().name(view));
    }

    @Test
    public void overview() throws Exception {
        // The region index puts the code in the model and shows the region's name and code.
        page("/inspect/index", "inspect/index", "region", "320502").andExpect(model().attribute("regionCode", "320502"))
                .andExpect(content().string(containsString("Region: Gusu (320502)")));
    }

    @Test
    public void usualStatistics() throws Exception {
        // Usual statistics for the fixture's period. The month model attribute is an int while
        // year stays a string.
        MvcResult r = page("/inspect/usual/index", "inspect/usual", "region", "320502", "year", "" + year, "month", "" + month)
                .andExpect(model().attribute("year", "" + year)).andExpect(model().attribute("month", month))
                .andExpect(content().string(containsString("Gusu Land Branch"))).andReturn();
        // The region's row counts one inspection, one project, one operator and a positive track
        // length.
        Map m = row(r, "320502");
        assertEquals(m.toString(), 1, m.get("count"));
        assertEquals(1, m.get("totalProject"));
        assertEquals(1, m.get("operatorCount"));
        assertTrue(((Number) m.get("length")).doubleValue() > 0);
    }

    @Test
    public void specialStatistics() throws Exception {
        // The special screen counts one inspection, one project and one operator for the region in
        // the same period.
        MvcResult r = page("/inspect/special/index", "inspect/special", "region", "320502", "year", "" + year, "month", "" + month)
                .andExpect(content().string(containsString("Gusu Land Branch"))).andReturn();
        Map m = row(r, "320502");
        assertEquals(m.toString(), 1, m.get("count"));
        assertEquals(1, m.get("totalProject"));
        assertEquals(1, m.get("operatorCount"));
    }

    @Test
    public void autoStatisticsCountThisMonthsPlannedInspections() throws Exception {
        // Other data may exist in the current month, so the test compares the region row before
        // and after adding work instead of asserting totals.
        Map before = row(page("/inspect/auto/index", "inspect/auto", "region", "320502").andReturn(), "320502");
        String pro = "Q" + uid;
        project(pro, "Auto-" + uid);
        Calendar c = Calendar.getInstance();
        // Adds a project, a plan dated in the current year and month, and one type 1 inspection
        // under it; Calendar.MONTH counts from zero, hence the +1.
        record("Auto-" + uid, 1, plan("AutoPlan-" + uid, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, pro), pro);
        MvcResult r = page("/inspect/auto/index", "inspect/auto", "region", "320502")
                .andExpect(content().string(containsString("Gusu"))).andReturn();
        Map after = row(r, "320502");
        // count and totalProject must each grow by exactly one.
        assertEquals((Integer) before.get("count") + 1, after.get("count"));
        assertEquals((Integer) before.get("totalProject") + 1, after.get("totalProject"));
    }

    @Test
    public void timeline() throws Exception {
        // Both fixture inspections appear when the timeline is filtered by 320500 and when it is
        // unfiltered. Neither appears under 320505, although the records carry region 320502.
        mvc.perform(get("/inspect/timeline").param("regionCode", "320500").param("from", today).param("to", tomorrow))
                .andExpect(jsonPath("$.timeline.date[*].headline", hasItems("Ins-" + uid, "Spc-" + uid)));
        mvc.perform(get("/inspect/timeline").param("from", today).param("to", tomorrow))
                .andExpect(jsonPath("$.timeline.date[*].headline", hasItems("Ins-" + uid, "Spc-" + uid)));
        mvc.perform(get("/inspect/timeline").param("regionCode", "320505").param("from", today).param("to", tomorrow))
                .andExpect(jsonPath("$.timeline.date[*].headline", not(hasItem("Ins-" + uid))));
    }

    @Test
    public void tracksAndPoints() throws Exception {
        // The inspection reply carries its own tracks and its plan's tracks separately, plus each
        // point's project id and data source.
        mvc.perform(get("/inspect/get/" + actId)).andExpect(jsonPath("$.result.inspectPoints[0].proId").value(proId))
                .andExpect(jsonPath("$.result.inspectPoints[0].dataSource").value(0))
                .andExpect(jsonPath("$.result.actualInsTracks").value(TRACKS))
                .andExpect(jsonPath("$.result.inspectPlanTracks").value(PLAN_TRACKS));
        // Looking up by plan id returns both fixture inspections.
        mvc.perform(get("/inspect/actual/get/" + planId)).andExpect(jsonPath("$.result.length()").value(2))
                .andExpect(jsonPath("$.result[*].inspectPoints[*].proId", hasItems(proId)));
        // The route endpoint takes comma-separated ids and reports length 2 together with the plan
        // id of each inspection.
        mvc.perform(get("/inspect/inspectRoute").param("ids", actId + "," + spcId))
                .andExpect(jsonPath("$.result['length']").value(2))
                .andExpect(jsonPath("$.result.inspects[*].name", hasItems("Ins-" + uid, "Spc-" + uid)))
                .andExpect(jsonPath("$.result.inspects[0].planId").value(planId));
    }

    @Test
    public void point() throws Exception {
        // record names points Pnt- plus the inspection name, hence Pnt-Ins-uid, and picture id 7
        // comes back under media.
        mvc.perform(get("/inspect/point/get/" + pntId)).andExpect(jsonPath("$.result.name").value("Pnt-Ins-" + uid))
                .andExpect(jsonPath("$.result.proId").value(proId)).andExpect(jsonPath("$.result.media.pictures[0]").value(7))
                .andExpect(jsonPath("$.result.dataSource").value(0));
    }

    @Test
    public void pagedTable() throws Exception {
        // The request's page 0 appears as page 1 in the model, and the large size puts the fixture
        // row on the first page.
        page("/inspect/list", "inspect/table-view", "page", "0", "size", "5000").andExpect(model().attribute("page", 1))
                .andExpect(content().string(containsString("Ins-" + uid)));
    }

    @Test
    public void listAndSearch() throws Exception {
        // Filters by region, operator Admin (recorded when no session.user override is set) and
        // today's range.
        page("/inspect/view/list", "inspect/list-view-n", "region", "320502", "operator", "Admin", "startTime", today,
                "endTime", tomorrow, "size", "1000").andExpect(model().attribute("regionCode", "320502"))
                .andExpect(content().string(containsString("Ins-" + uid)));
        // Another region's list leaves the fixture inspection out.
        page("/inspect/view/list", "inspect/list-view-n", "region", "320505", "size", "1000")
                .andExpect(content().string(not(containsString("Ins-" + uid))));
        // A name search with a plan required and a unit filter reports exactly one inspection.
        page("/inspect/search", "inspect/list-view-n", "name", "Ins-" + uid, "hasPlan", "on", "unit", "320502",
                "startTime", today, "endTime", tomorrow)
                .andExpect(content().string(containsString("<p>1 inspections</p>")))
                .andExpect(content().string(containsString("Ins-" + uid)));
    }

    @Test
    public void pointsTable() throws Exception {
        page("/inspect/pnt/list", "inspect/pnts", "page", "0", "size", "50")
                .andExpect(content().string(containsString("Pnt-Ins-" + uid))).andExpect(content().string(containsString(proName)));
    }

    @Test
    public void projectsOfInspectionAndPeriods() throws Exception {
        // For the fixture inspection, the projects list has one page whose first row counts one
        // inspection and marks it as planned.
        MvcResult r = page("/inspect/point/list", "inspect/pnt/list", "id", actId).andExpect(model().attribute("totalPages", 1))
                .andExpect(content().string(containsString(proName))).andReturn();
        Map m = (Map) ((List) attrs(r).get("content")).get(0);
        assertEquals(1, m.get("count"));
        assertEquals(true, m.get("hasPlan"));
        // Adds an inspection of an unknown project without a plan; the week, month and all lists
        // below must still show the fixture project.
        record("NoPro-" + uid, 1, null, "N" + uid);
        for (String interval : new String[]{"week", "month", "all"})
            page("/inspect/point/list", "inspect/pnt/list", "interval", interval, "region", "320502", "size", "100000")
                    .andExpect(content().string(containsString(proName)));
    }

    @Test
    public void pointDetailAndTimeline() throws Exception {
        // The detail screen names both the point and the inspection passed in.
        page("/inspect/point/detail", "inspect/pnt/detail", "id", pntId, "type", "pictures", "actualId", actId)
                .andExpect(content().string(containsString("Point " + pntId + ", inspection " + actId)));
        // The point timeline is headed by the project name and lists both inspections of the
        // project.
        mvc.perform(get("/inspect/point/timeline").param("id", pntId).param("type", "pictures"))
                .andExpect(jsonPath("$.timeline.headline").value(proName))
                .andExpect(jsonPath("$.timeline.date[*].actualId", hasItems(actId, spcId)));
        // Adding actualId narrows the timeline to one entry whose first media item is picture 7.
        mvc.perform(get("/inspect/point/timeline").param("id", pntId).param("type", "pictures").param("actualId", actId))
                .andExpect(jsonPath("$.timeline.date.length()").value(1)).andExpect(jsonPath("$.timeline.date[0].media[0]").value(7));
    }

    @Test
    public void plainScreens() throws Exception {
        page("/inspect/pnt/detail", "inspect/pnt/detail", "id", pntId).andExpect(content().string(containsString("Point " + pntId)));
        page("/inspect/point/table", "inspect/pnt/table").andExpect(content().string(containsString("Points table")));
        page("/inspect/point/illegal", "inspect/pnt/illegal-table").andExpect(content().string(containsString("Illegal points")));
        page("/inspect/point/location", "inspect/pnt/location", "id", pntId).andExpect(content().string(containsString(pntId)));
    }

    @Test
    public void analysis() throws Exception {
        // Single mode returns one entry per project; here it counts both fixture inspections.
        MvcResult r = page("/inspect/point/analysis", "inspect/pnt/analysis", "ids", proId, "type", "single")
                .andExpect(content().string(containsString(proName))).andReturn();
        Map m = (Map) ((List) attrs(r).get("result")).get(0);
        assertEquals(2, m.get("inspectCount"));
        // Summary mode with an extra unknown id still counts one inspected project and one entity.
        r = page("/inspect/point/analysis", "inspect/pnt/analysis", "ids", proId + ",nope", "type", "summary").andReturn();
        assertEquals(1, ((Map) attrs(r).get("result")).get("inspected"));
        assertEquals(1, ((List) attrs(r).get("entity")).size());
    }

    @Test
    public void unknownIdsGiveErrorReplies() throws Exception {
        // Unknown inspection and plan ids give failure replies, the first with a message.
        mvc.perform(get("/inspect/get/nope")).andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.msg", containsString("No inspection record")));
        mvc.perform(get("/inspect/actual/get/nope")).andExpect(jsonPath("$.success").value(false));
        mvc.perform(get("/inspect/point/timeline").param("id", "nope").param("type", "pictures"))
                .andExpect(jsonPath("$.success").value(false));
        // A list request with size but no page is rejected with 400.
        mvc.perform(get("/inspect/list").param("size", "10")).andExpect(status().isBadRequest());
    }

    @Test
    public void nonAdminSeesOwnRegion() throws Exception {
        // A record saved directly through the DAO in region 320505, used below to test region
        // filtering for the inspector.
        ActualInspect huqiu = new ActualInspect();
        huqiu.setName("Huqiu-" + uid);
        huqiu.setRegionCode("320505");
        huqiu.setStartTime(new Date());
        huqiu.setEndTime(new Date());
        acts.save(huqiu);
        // setProperty returns the previous value, which the finally block restores or clears.
        String old = System.setProperty("session.user", "inspector");
        try {
            // As inspector, the usual index defaults to region 320502, and the fixture record is
            // found by name.
            page("/inspect/usual/index", "inspect/usual").andExpect(model().attribute("regionCode", "320502"));
            page("/inspect/search", "inspect/list-view-n", "name", "Ins-" + uid)
                    .andExpect(content().string(containsString("<p>1 inspections</p>")));
            // Asking for 320505 finds nothing, and the 320505 timeline shows neither the fixture
            // record nor the record saved in 320505.
            page("/inspect/search", "inspect/list-view-n", "name", "Ins-" + uid, "region", "320505")
                    .andExpect(content().string(containsString("<p>0 inspections</p>")));
            mvc.perform(get("/inspect/timeline").param("regionCode", "320505").param("from", today).param("to", tomorrow))
                    .andExpect(jsonPath("$.timeline.date[*].headline", not(hasItem("Ins-" + uid))))
                    .andExpect(jsonPath("$.timeline.date[*].headline", not(hasItem("Huqiu-" + uid))));
        } finally {
            if (old == null) System.clearProperty("session.user");
            else System.setProperty("session.user", old);
        }
        // With the property restored, the default region becomes 320500.
        page("/inspect/usual/index", "inspect/usual").andExpect(model().attribute("regionCode", "320500"));
    }
}
