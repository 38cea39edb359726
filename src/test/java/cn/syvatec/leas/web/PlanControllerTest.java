/*
 * Tests the inspection-plan web endpoints end to end through MockMvc, checking both the responses
 * and what the injected repositories hold afterwards. Each test makes its own plans with mk and
 * tags names and units with a random suffix from uid, so lookups by name or unit see only that
 * test's rows even when earlier runs left data behind. mk saves a plan as JSON and reads its id
 * back by name, route attaches a track and one inspection point, and page checks a view's status
 * and name and returns its HTML. Two tests change process-wide System properties and set them back
 * in finally blocks, so later requests run under the usual settings.
 */
package cn.syvatec.leas.web;

import static org.hamcrest.CoreMatchers.*;
import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import cn.syvatec.leas.AppTestBase;
import cn.syvatec.leas.dao.ActualInspectDao;
import cn.syvatec.leas.dao.InspectPlanDao;
import cn.syvatec.leas.dao.InspectPointDao2;
import cn.syvatec.leas.dao.MessageDao;
import cn.syvatec.leas.dao.ProjectDao2;
import cn.syvatec.leas.entity.ActualInspect;
import cn.syvatec.leas.entity.InspectPlan;
import cn.syvatec.leas.entity.InspectPoint;
import cn.syvatec.leas.service.InspectPlanService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.ResultActions;

/**
 * mvc and wac are not declared here, so they come from AppTestBase.
 */
public class PlanControllerTest extends AppTestBase {

    @Autowired
    InspectPlanDao plans;
    @Autowired
    InspectPointDao2 points;
    @Autowired
    ProjectDao2 projects;
    @Autowired
    ActualInspectDao acts;
    @Autowired
    MessageDao messages;

    /**
     * Takes a random UUID, drops the dashes and keeps the first 10 hex characters. The result
     * serves as a unit code and as a name suffix, so a query filtered by unit returns only the
     * current test's plans.
     */
    static String uid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /**
     * Shifts today by add days and formats the result as yyyy-MM-dd. Calendar.add rolls over month
     * ends, so 2024-05-28 plus 7 gives 2024-06-04; day(0) falls in this week and day(7) in the
     * next.
     */
    static String day(int add) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, add);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Builds a JPA Specification lambda (root, query, builder) that matches one property by
     * equality. The value should match a single plan, which the uid suffix in names and units
     * provides.
     */
    InspectPlan find(String prop, Object value) {
        return plans.findOne((r, q, cb) -> cb.equal(r.get(prop), value));
    }

    /** Creates a plan through /plan/ajax/save; the keys in more override the defaults. */
    String mk(String name, String unit, String start, String more) throws Exception {
        // The defaults set startTime and endTime to the same day. Because more is wrapped in
        // braces, an empty string adds nothing, and "\"inspectType\":2" replaces the default 1
        // through putAll.
        JSONObject o = JSON.parseObject(String.format("{\"name\":\"%s\",\"unit\":\"%s\",\"year\":2024,\"month\":5,\"week\":2,"
                + "\"frequency\":1,\"type\":0,\"inspectType\":1,\"startTime\":\"%s\",\"endTime\":\"%s\"}", name, unit, start, start));
        o.putAll(JSON.parseObject("{" + more + "}"));
        // If success is not true the test fails here, before the lookup by name can return null.
        mvc.perform(post("/plan/ajax/save").param("data", o.toJSONString())).andExpect(jsonPath("$.success").value(true));
        // The save response is not read for an id (create expects its result to be just true), so
        // the id is looked up by the unique name.
        return find("name", name).getId();
    }

    /**
     * Uploads a two-point track and one point whose shape has three vertices. proName is always
     * "Project " plus proId, which later tests look for in the HTML and in the projects table. The
     * ResultActions is returned so callers can add their own expectations.
     */
    ResultActions route(String id, String proId) throws Exception {
        return mvc.perform(post("/plan/route/upload").param("id", id).param("tracks", "[[120.1,31.2],[120.3,31.4]]")
                .param("inspectPoints", "[{\"proId\":\"" + proId + "\",\"proName\":\"Project " + proId
                        + "\",\"regionCode\":\"320502\",\"shape\":[[120.1,31.2],[120.2,31.3],[120.1,31.3]]}]"));
    }

    /**
     * Fails unless the status is 200 and the named view rendered, then hands back the body for
     * string checks.
     */
    String page(RequestBuilder rb, String view) throws Exception {
        return mvc.perform(rb).andExpect(status().isOk()).andExpect(view().name(view))
                .andReturn().getResponse().getContentAsString();
    }

    @Test
    public void thisAndNextWeek() throws Exception {
        String u = uid(), a = "now-" + u, b = "next-" + u;
        mk(a, u, day(0), "");
        mk(b, u, day(7), "");
        String html = page(get("/plan/index").param("region", u), "plan/index");
        int next = html.indexOf("<h2>Next");
        // indexOf(a) > 0 also proves the name is present. The plan starting today must appear
        // before the "Next" heading and next week's plan after it.
        assertTrue(html.indexOf(a) > 0 && html.indexOf(a) < next && html.indexOf(b) > next);
    }

    @Test
    public void monthOfTheGivenDate() throws Exception {
        String u = uid(), id = mk("m-" + u, u, "2031-03-10", "");
        // Calls the service directly with 28 March 2031. The plan starting on 10 March is the only
        // one in that month for this unit, so the month interval is expected to cover the whole
        // month containing the given date.
        List l = wac.getBean(InspectPlanService.class).getRecentPlan(InspectPlanService.Interval.month,
                new SimpleDateFormat("yyyy-MM-dd").parse("2031-03-28"), u);
        assertEquals(1, l.size());
        assertEquals(id, ((InspectPlan) l.get(0)).getId());
    }

    @Test
    public void deleteWithPoints() throws Exception {
        String u = uid(), id = mk("del-" + u, u, day(0), "");
        route(id, "D" + u);
        // Deleting redirects to /plan and must also remove the point rows that route created,
        // which the proId lookup confirms.
        mvc.perform(get("/plan/delete/" + id)).andExpect(redirectedUrl("/plan"));
        assertNull(plans.findOne(id));
        assertTrue(points.findByProId("D" + u).isEmpty());
        mvc.perform(get("/plan")).andExpect(redirectedUrl("/plan/index"));
    }

    @Test
    public void close() throws Exception {
        String u = uid(), id1 = mk("gd-" + u, u, day(0), ""), id2 = mk("all-" + u, u, day(0), ""), id3 = mk("self-" + u, u, day(0), "");
        // gd sets status 1 and also records the status in the plan's action map.
        mvc.perform(get("/plan/gd/" + id1)).andExpect(redirectedUrl("/plan"));
        InspectPlan p1 = plans.findOne(id1);
        assertEquals(1, p1.getStatus());
        assertEquals(1, p1.getAction().get("status"));
        route(id2, "A" + u);
        route(id3, "S" + u);
        ActualInspect act = new ActualInspect();
        act.setName("act-" + u);
        act.setInspectPlan(plans.findOne(id2));
        // The actual inspection is linked to id2 so that the type=all close can be seen disabling
        // it.
        act = acts.save(act);
        mvc.perform(get("/plan/del").param("id", id2).param("type", "all")).andExpect(redirectedUrl("/plan/search"));
        mvc.perform(get("/plan/del").param("id", id3).param("type", "self"));
        // type=all closes the plan and disables its points, its project and its actual
        // inspections. type=self, checked below, only closes the plan and leaves its point and
        // project enabled.
        assertEquals(1, plans.findOne(id2).getStatus());
        assertFalse(points.findByProId("A" + u).get(0).isEnabled());
        assertFalse(projects.findByProId("A" + u).isEnabled());
        assertFalse(acts.findOne(act.getId()).isEnabled());
        assertEquals(1, plans.findOne(id3).getStatus());
        assertTrue(points.findByProId("S" + u).get(0).isEnabled());
        assertTrue(projects.findByProId("S" + u).isEnabled());
    }

    @Test
    public void chart() throws Exception {
        String html = page(get("/plan/chart"), "chart");
        assertThat(html, allOf(containsString("/plan/get/frequency"), containsString("Suzhou")));
    }

    @Test
    public void listShowsOpenPlans() throws Exception {
        String u = uid(), closed = mk("closed-" + u, u, day(0), "");
        mk("open-" + u, u, day(0), "");
        mvc.perform(get("/plan/gd/" + closed));
        // A page size of 100000 puts every plan on one page, so the open plan is on it and the
        // closed one is left out by status, not by paging.
        String html = page(get("/plan/list/0/100000"), "plan/list");
        assertThat(html, allOf(containsString("open-" + u), not(containsString("closed-" + u))));
        assertThat(html, containsString("<option value=\"" + u + "\" selected>")); // edit form keeps a unit outside the user's list
    }

    @Test
    public void getPlan() throws Exception {
        // The extra area key, passed through mk's more argument, must come back unchanged from
        // /plan/get.
        String u = uid(), id = mk("get-" + u, u, "2024-05-13", "\"area\":\"north " + u + "\"");
        mvc.perform(get("/plan/get/" + id)).andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.result.id").value(id)).andExpect(jsonPath("$.result.name").value("get-" + u))
                .andExpect(jsonPath("$.result.unit").value(u)).andExpect(jsonPath("$.result.area").value("north " + u));
    }

    @Test
    public void edit() throws Exception {
        String u = uid(), id = mk("edit-" + u, u, day(0), "");
        mvc.perform(post("/plan/edit").param("id", id).param("name", "edited-" + u).param("unit", u).param("year", "2030")
                .param("month", "7").param("week", "3").param("frequency", "2").param("type", "1").param("inspectType", "2")
                .param("startTime", "2030-07-15").param("endTime", "2030-07-20").param("status", "0").param("enabled", "true"))
                .andExpect(redirectedUrl("list/0/10"));
        InspectPlan p = plans.findOne(id);
        assertEquals("edited-" + u, p.getName());
        assertEquals(2030, p.getYear());
        assertEquals("2030-07-20", new SimpleDateFormat("yyyy-MM-dd").format(p.getEndTime()));
        assertNotNull(p.getCreateAt());
    }

    @Test
    public void create() throws Exception {
        String u = uid(), u2 = uid();
        // No name is sent, so the assertion on the stored name checks the name the save derives by
        // itself. The save must answer with result true.
        mvc.perform(post("/plan/ajax/save").param("data", "{\"unit\":\"" + u + "\",\"year\":2024,\"month\":3,\"week\":2,"
                + "\"frequency\":1,\"inspectType\":1,\"startTime\":\"2024-03-11\",\"endTime\":\"2024-03-15\"}"))
                .andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.result").value(true));
        InspectPlan p = find("unit", u);
        assertEquals("3\u6708\u7b2c2\u5468\u7b2c1\u6b21daily inspection", p.getName());
        assertEquals("u-admin", p.getUserId());
        assertEquals("2024-03-11", new SimpleDateFormat("yyyy-MM-dd").format(p.getStartTime()));
        // The form endpoint /plan/save binds plain request parameters instead of a JSON data field
        // and redirects to /plan.
        mvc.perform(post("/plan/save").param("name", "form-" + u2).param("unit", u2).param("year", "2024").param("month", "6")
                .param("week", "1").param("frequency", "1").param("type", "0").param("inspectType", "3")
                .param("startTime", "2024-06-03").param("endTime", "2024-06-07")).andExpect(redirectedUrl("/plan"));
        p = find("name", "form-" + u2);
        assertEquals(u2, p.getUnit());
        assertEquals(Integer.valueOf(3), p.getInspectType());
        assertEquals("2024-06-07", new SimpleDateFormat("yyyy-MM-dd").format(p.getEndTime()));
    }

    @Test
    public void routeReplacesPoints() throws Exception {
        String u = uid(), id = mk("route-" + u, u, day(0), "");
        route(id, "R" + u).andExpect(jsonPath("$.result").value("The plan route was saved."));
        InspectPlan p = plans.findOne(id);
        // The two track coordinates are stored as a JSON array string on the plan.
        assertEquals(2, JSON.parseArray(p.getTracks()).size());
        assertEquals("R" + u, p.getInspectPoints().iterator().next().getProId());
        assertEquals("Project R" + u, projects.findByProId("R" + u).getProName());
        // Uploading a second route replaces the plan's points. Afterwards only the Q point
        // remains, and the R point row is deleted, not just unlinked.
        route(id, "Q" + u);
        p = plans.findOne(id);
        assertEquals(1, p.getInspectPoints().size());
        InspectPoint pnt = p.getInspectPoints().iterator().next();
        assertEquals("Q" + u, pnt.getProId());
        assertTrue(points.findByProId("R" + u).isEmpty());
    }

    @Test
    public void pointsAndTracks() throws Exception {
        String u = uid(), id = mk("pnts-" + u, u, day(0), "");
        route(id, "P" + u);
        // /plan/pnts exposes proName under the key name.
        mvc.perform(get("/plan/pnts").param("id", id)).andExpect(jsonPath("$.result[0].proId").value("P" + u))
                .andExpect(jsonPath("$.result[0].name").value("Project P" + u));
        // geometry[1][0] is the longitude of the shape's second vertex, 120.2.
        mvc.perform(get("/plan/tracks/pnts").param("id", id)).andExpect(jsonPath("$.result.planTracks", containsString("120.3")))
                .andExpect(jsonPath("$.result.pnts[0].proId").value("P" + u))
                .andExpect(jsonPath("$.result.pnts[0].geometry[1][0]").value(120.2));
    }

    @Test
    public void monthScreens() throws Exception {
        // Each screen must render and contain the URL of the endpoint it calls.
        assertThat(page(get("/plan/month"), "plan/month/month_plan_tbl"), containsString("/plan/query/plan/0/10"));
        assertThat(page(get("/plan/month/detail"), "plan/month/month_plan_detail"), containsString("/plan/ajax/save"));
    }

    @Test
    public void query() throws Exception {
        String u = uid(), a = "mar-" + u, b = "apr-" + u;
        // Both plans use type 2 and the far year 2031, so the year, month, unit and type filter
        // separates March from April.
        mk(a, u, "2031-03-10", "\"year\":2031,\"month\":3,\"type\":2");
        String idb = mk(b, u, "2031-04-10", "\"year\":2031,\"month\":4,\"type\":2");
        String html = page(get("/plan/query/plan/0/50").param("data", "{\"year\":2031,\"month\":3,\"unit\":\"" + u + "\",\"type\":2}"), "plan/list");
        assertThat(html, allOf(containsString(a), not(containsString(b))));
        html = page(get("/plan/queryplan").param("region", u).param("start", "2031-03-01").param("end", "2031-03-31"), "plan/list");
        assertThat(html, allOf(containsString(a), not(containsString(b))));
        // Across the service, the unit filter alone counts both plans.
        assertEquals(2, wac.getBean(InspectPlanService.class).plans(0, 10, Collections.singletonMap("unit", u)).getTotalElements());
        // When an id is given, queryplan returns that plan only, without any region or date
        // filter.
        html = page(get("/plan/queryplan").param("id", idb), "plan/list");
        assertThat(html, allOf(containsString(b), not(containsString(a))));
    }

    @Test
    public void search() throws Exception {
        String u = uid(), a = "t1-" + u, b = "t2-" + u;
        mk(a, u, day(0), "");
        String idb = mk(b, u, day(0), "\"inspectType\":2");
        // Both plans share the unit, so only the inspectType filter keeps the second one out.
        String html = page(get("/plan/search").param("unit", u).param("inspectType", "1").param("size", "50"), "plan/list-n");
        assertThat(html, allOf(containsString(a), not(containsString(b))));
        html = page(get("/plan/search").param("id", idb), "plan/list-n");
        assertThat(html, allOf(containsString(b), not(containsString(a))));
    }

    @Test
    public void searchAsDistrictUserShowsItsUnitOnly() throws Exception {
        String u = uid(), own = "own-" + u, other = "other-" + u;
        // These plans use fixed unit codes instead of u, so the names carry the suffix that tells
        // them apart from other tests' rows.
        mk(own, "320502", day(0), "");
        mk(other, "320505", day(0), "");
        // Runs the request as user inspector. The finally block sets the property back to admin so
        // later tests still run as admin.
        System.setProperty("session.user", "inspector");
        try {
            // Size 100000 keeps paging from hiding either plan, so a missing name can only come
            // from the unit restriction.
            String html = page(get("/plan/search").param("size", "100000"), "plan/list-n");
            assertThat(html, allOf(containsString(own), not(containsString(other))));
        } finally {
            System.setProperty("session.user", "admin");
        }
    }

    @Test
    public void execution() throws Exception {
        String u = uid(), id = mk("exec-" + u, u, day(0), ""), bare = mk("bare-" + u, u, day(0), "");
        route(id, "E" + u);
        String html = page(get("/plan/execution").param("planId", id).param("dataSource", "0"), "plan/execution");
        assertThat(html, allOf(containsString("exec-" + u), containsString("Project E" + u), containsString("1 projects")));
        html = page(get("/plan/execution").param("planId", bare), "plan/execution");
        assertThat(html, allOf(containsString("bare-" + u), containsString("The plan has no projects.")));
    }

    @Test
    public void frequency() throws Exception {
        // one matching plan: the given SQL (max() with order by, no group by) is refused once several plans match
        String u = uid();
        mk("f2-" + u, u, day(0), "\"year\":2032,\"month\":5,\"week\":2,\"inspectType\":3,\"frequency\":2");
        // The matching plan was saved with frequency 2. A fresh unit with no plans, in the next
        // request, yields 1.
        mvc.perform(get("/plan/get/frequency").param("year", "2032").param("month", "5").param("week", "2").param("type", "3")
                .param("unit", u)).andExpect(jsonPath("$.result").value(2));
        mvc.perform(get("/plan/get/frequency").param("year", "2032").param("month", "5").param("week", "2").param("type", "3")
                .param("unit", uid())).andExpect(jsonPath("$.result").value(1));
    }

    @Test
    public void regionAndChildren() throws Exception {
        // The first entry is the requested region itself, followed by entries whose texts include
        // the listed names.
        mvc.perform(get("/plan/get/child").param("region", "320500")).andExpect(status().isOk())
                .andExpect(jsonPath("$.result[0].id").value("320500"))
                .andExpect(jsonPath("$.result[*].text", hasItems("Suzhou", "Gusu", "Huqiu")));
    }

    @Test
    public void push() throws Exception {
        String u = uid(), id = mk("push-" + u, u, day(0), "");
        // Without supervision, push moves the plan to the target unit, sets pushed to 1 and
        // records it in the action map.
        mvc.perform(get("/plan/push").param("id", id).param("unit", "320505")).andExpect(redirectedUrl("/plan/search"));
        InspectPlan p = plans.findOne(id);
        assertEquals("320505", p.getUnit());
        assertEquals(1, p.getPushed());
        assertEquals(1, p.getAction().get("pushed"));
        String id2 = mk("sup-" + u, u, day(0), ""), to = uid();
        // With supervise.enable set, push keeps the plan's unit and marks it pushed. It sends the
        // target unit a type 3 message whose content lists the plan ids. The property is cleared
        // in finally so other tests run without supervision.
        System.setProperty("supervise.enable", "true");
        try {
            mvc.perform(get("/plan/push").param("id", id2).param("unit", to)).andExpect(redirectedUrl("/plan/search"));
        } finally {
            System.clearProperty("supervise.enable");
        }
        assertEquals(u, plans.findOne(id2).getUnit());
        assertEquals(1, plans.findOne(id2).getPushed());
        assertEquals(Arrays.asList(id2), messages.findByAddressAndTypeOrderByCreateAtDesc(to, 3).get(0).getContent().get("ids"));
    }

    @Test
    public void thisWeekJson() throws Exception {
        String u = uid(), id = mk("wk-" + u, u, day(0), "");
        mk("nwk-" + u, u, day(7), "");
        // Only the plan starting this week is returned, as an id and text pair. The plan seven
        // days ahead is left out.
        mvc.perform(get("/plan/ajax/p").param("region", u)).andExpect(jsonPath("$.result.length()").value(1))
                .andExpect(jsonPath("$.result[0].id").value(id)).andExpect(jsonPath("$.result[0].text").value("wk-" + u));
    }

    @Test
    public void jsonErrors() throws Exception {
        // An unknown id yields success false with a load message instead of an error status.
        mvc.perform(get("/plan/get/" + uid())).andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.msg", startsWith("Could not load the inspection plan")));
        // The truncated JSON cannot be parsed, so the save reports failure.
        mvc.perform(post("/plan/ajax/save").param("data", "{\"unit\":")).andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.msg", startsWith("Could not save the inspection plan")));
        mvc.perform(post("/plan/route/upload").param("id", uid()).param("tracks", "[]").param("inspectPoints", "[]"))
                .andExpect(jsonPath("$.msg", containsString("plan is not found")));
        mvc.perform(get("/plan/pnts").param("id", uid())).andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.msg", containsString("The inspection plan was not found.")));
        // A region code with no matching region yields success false.
        mvc.perform(get("/plan/get/child").param("region", "999999")).andExpect(jsonPath("$.success").value(false));
    }
}
