/*
 * Exercises GatewayService against the full application context. It covers device sign-in and
 * sign-out, JSON uploads of projects, info cards, plans and inspections, plan downloads and the
 * field settings. Helpers register a device, upload a project with a random id, and upload a plan
 * for unit 320505 that they find again by its random area. Random ids from uid keep the tests
 * apart, because stored data is not rolled back between them. Upload calls return a map whose
 * success flag each test checks first, often with the map's text as the failure message.
 */
package cn.syvatec.leas.service;

import static org.junit.Assert.*;

import cn.syvatec.leas.AppTestBase;
import cn.syvatec.leas.dao.ActualInspectDao;
import cn.syvatec.leas.dao.DeviceDao;
import cn.syvatec.leas.dao.InspectPlanDao;
import cn.syvatec.leas.entity.ActualInspect;
import cn.syvatec.leas.entity.Device;
import cn.syvatec.leas.entity.FarmlandProject;
import cn.syvatec.leas.entity.InspectPlan;
import cn.syvatec.leas.entity.InspectPoint;
import cn.syvatec.leas.entity.SupplyProject;
import cn.syvatec.leas.entity.infocard.SupplyInfoCard;
import cn.syvatec.onemap.security.IdentityService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class GatewayServiceTest extends AppTestBase {
    /**
     * GatewayService and UserIdentifyService both offer login, and the tests check that they agree
     * on region, alias and file-center node.
     */
    @Autowired GatewayService gateway;
    @Autowired UserIdentifyService users;
    @Autowired IdentityService identity;
    @Autowired LoggerService loggers;
    @Autowired DeviceDao devices;
    @Autowired ActualInspectDao inspects;
    @Autowired InspectPlanDao plans;
    @Autowired ProjectService projects;
    @Autowired InfoCardService cards;

    /**
     * Twelve hex characters from a random UUID, enough to keep ids, names and units from colliding
     * with data left by earlier tests and runs.
     */
    static String uid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /**
     * Saves a device with a fresh serial so that login finds it registered, and returns that
     * serial.
     */
    String device() {
        Device d = new Device();
        d.setSn("DEV-" + uid());
        return devices.save(d).getSn();
    }

    /**
     * Uploads one data-source-0 project in region 320502 and fails the test unless the upload
     * succeeds. The returned id is what later uploads and plans refer to.
     */
    String project(String unit) {
        String proId = "P" + uid();
        Map r = gateway.projectUpload("[{\"dataSource\":0,\"proId\":\"" + proId + "\",\"proName\":\"Pro " + proId
                + "\",\"regionCode\":\"320502\",\"unit\":\"" + unit + "\",\"zdmj\":12.5,\"shape\":[[120.1,31.2],[120.2,31.3]]}]");
        assertEquals(r.toString(), true, r.get("success"));
        return proId;
    }

    /** A plan as the phone uploads it: a route and one existing and one new project point. */
    InspectPlan plan(String existing, String date) throws Exception {
        // The random area is the only thing that tells this plan apart from the other 2031, month
        // 3, unit 320505 plans made by other tests, so the lookup matches on it.
        String area = "area " + uid(), newPro = project("new unit");
        Map r = gateway.planUpload("{\"year\":2031,\"month\":3,\"week\":2,\"frequency\":1,\"unit\":\"320505\",\"area\":\"" + area
                + "\",\"inspectType\":1,\"startTime\":\"" + date + " 08:00:00\",\"endTime\":\"" + date + " 18:00:00\","
                + "\"tracks\":[[[120.0,31.0],[120.5,31.5]]],\"inspectPoints\":[{\"proId\":\"" + existing + "\"},"
                + "{\"proId\":\"" + newPro + "\",\"properties\":{\"proName\":\"new one\"},\"sketch\":[[120.3,31.3]]}]}");
        assertEquals(r.toString(), true, r.get("success"));
        for (InspectPlan p : plans.findByYearAndMonthAndUnit(2031, 3, "320505")) {
            if (area.equals(p.getArea())) return p;
        }
        throw new AssertionError("plan not stored");
    }

    ActualInspect inspect(String name) {
        // Matches on the random trip name through a criteria lambda and requires exactly one hit.
        List<ActualInspect> l = inspects.findAll((r, q, cb) -> cb.equal(r.get("name"), name));
        assertEquals(1, l.size());
        return l.get(0);
    }

    @Test
    public void deviceLoginAndLogout() {
        String sn = device();
        // The account inspector with password leas123 must exist in the test data, with region
        // 320502.
        Map g = gateway.login("inspector", "leas123", sn);
        assertEquals(true, g.get("success"));
        Map info = (Map) g.get("result");
        assertEquals("Inspector", info.get("alias"));
        assertEquals("inspector", info.get("name"));
        assertEquals("320502", info.get("regionCode"));
        assertEquals("Inspection Team 320502", info.get("role"));
        // The returned token must resolve back to the same user through IdentityService.
        assertEquals("inspector", identity.getUserByToken((String) info.get("token")).getViewName());
        assertNotNull(((Map) info.get("fc")).get("nid"));

        // A second sign-in on the same device through UserIdentifyService must report the same
        // region, alias and file-center node.
        Map u = users.login("inspector", "leas123", sn);
        String token = (String) u.get("token");
        assertEquals("320502", u.get("regionCode"));
        assertEquals("Inspector", u.get("alias"));
        assertEquals(((Map) info.get("fc")).get("nid"), ((Map) u.get("fc")).get("nid"));
        assertEquals(1, loggers.getLogger(0, 10, "inspector", "LOGIN", sn).getTotalElements());
        // Logouts from other tests already exist, so the count is taken first and checked
        // afterwards as a rise of one.
        long out = loggers.getLogger(0, 1, "inspector", "LOGOUT", "").getTotalElements();
        users.logout(token);
        assertNull(identity.getUserByToken(token));
        assertEquals(out + 1, loggers.getLogger(0, 1, "inspector", "LOGOUT", "").getTotalElements());
    }

    @Test
    public void loginRefusesUnknownDeviceMissingDeviceAndWrongPassword() {
        String sn = device();
        // An unregistered serial and an empty serial must each fail with the same message on both
        // login paths.
        assertLoginFails("The device DEV-NONE-" + sn + " is not registered.", "inspector", "leas123", "DEV-NONE-" + sn);
        assertLoginFails("The device id is missing.", "inspector", "leas123", "");
        try {
            gateway.login("inspector", "wrong", sn);
            fail();
        } catch (RuntimeException e) {
            // A wrong password fails differently on each path: the gateway prefixes its message,
            // and the user service gives a fixed text.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Sign-in failed:"));
        }
        try {
            users.login("inspector", "wrong", sn);
            fail();
        } catch (RuntimeException e) {
            assertEquals("wrong user name or password", e.getMessage());
        }
        // None of the failed attempts may leave a LOGIN entry for this serial.
        assertEquals(0, loggers.getLogger(0, 10, "inspector", "LOGIN", sn).getTotalElements());
    }

    void assertLoginFails(String msg, String user, String pass, String sn) {
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0) gateway.login(user, pass, sn); else users.login(user, pass, sn);
                // fail() throws AssertionError, which is not a RuntimeException, so a login that
                // wrongly succeeds escapes the catch and fails the test.
                fail();
            } catch (RuntimeException e) {
                assertEquals(msg, e.getMessage());
            }
        }
    }

    @Test
    public void inspectionUploadIsStoredWithItsPlanTrackAndPoints() throws Exception {
        String existing = project("unit a");
        InspectPlan plan = plan(existing, "2031-03-10");
        String name = "Trip " + uid(), newPro = "N" + uid();
        // The trip names the stored plan by planId and carries two points: the existing project,
        // and an unknown id with properties, sketch and media ids.
        Map r = gateway.inspectUpload("[{\"name\":\"" + name + "\",\"operator\":\"inspector\",\"deviceId\":\"DEV-0001\","
                + "\"planId\":\"" + plan.getId() + "\",\"regionCode\":\"320505\",\"inspectType\":1,"
                + "\"startTime\":\"2031-03-10 09:00:00\",\"endTime\":\"2031-03-10 11:30:00\",\"tracks\":[[120.1,31.2],[120.2,31.3]],"
                + "\"xcds\":[{\"proId\":\"" + existing + "\"},{\"proId\":\"" + newPro + "\",\"properties\":{\"proName\":\"found\",\"zdmj\":3.5},"
                + "\"sketch\":[[120.15,31.25]],\"media\":{\"pictures\":[11,12],\"videos\":[13]}}]}]");
        assertEquals(true, r.get("success"));
        assertEquals(plan.getId(), ((Map) r.get("result")).get("planId"));
        ActualInspect a = inspect(name);
        assertEquals("inspector", a.getOperator());
        assertEquals(plan.getId(), a.getInspectPlan().getId());
        // Linking an inspection to the plan must leave the stored plan's name unchanged.
        assertEquals(plan.getName(), plans.findOne(plan.getId()).getName());
        assertEquals(Integer.valueOf(1), a.getInspectType());
        // Tracks are compared as serialized JSON, so the order and values of the coordinates must
        // survive storage.
        assertEquals("[[120.1,31.2],[120.2,31.3]]", JSON.toJSONString(a.getTracks()));
        Map<String, InspectPoint> pts = new HashMap<>();
        // Keying points by proId makes the check independent of the order they come back in.
        for (InspectPoint p : a.getInspectPoints()) pts.put(p.getProId(), p);
        assertEquals(pts.keySet().toString(), 2, pts.size());
        assertEquals(existing, pts.get(existing).getProject().getProId());
        InspectPoint n = pts.get(newPro);
        assertEquals("found", n.getProperty().get("proName"));
        // The expected value is the Double 3.5, so the stored property must keep the parsed number
        // type.
        assertEquals(3.5, n.getProperty().get("zdmj"));
        assertEquals(JSON.parse("[11,12]"), n.getMedia().get("pictures"));
        assertEquals(1, n.getSketch().size());
    }

    @Test
    public void inspectionWithAPlanMadeOnThePhoneSavesThePlan() throws Exception {
        String existing = project("unit b"), name = "Trip " + uid();
        // Instead of a planId, this trip carries a whole plan object with two points of its own,
        // separate from the trip's two xcds.
        Map r = gateway.inspectUpload("[{\"name\":\"" + name + "\",\"operator\":\"inspector\",\"deviceId\":\"DEV-0001\","
                + "\"plan\":{\"year\":2031,\"month\":4,\"week\":1,\"frequency\":2,\"unit\":\"320502\",\"inspectType\":1,"
                + "\"startTime\":\"2031-04-01 08:00:00\",\"endTime\":\"2031-04-01 18:00:00\",\"tracks\":[[120.0,31.0]],"
                + "\"inspectPoints\":[{\"proId\":\"" + existing + "\"},{\"proId\":\"N1\",\"properties\":{\"a\":1}}]},"
                + "\"regionCode\":\"320502\",\"inspectType\":1,\"startTime\":\"2031-04-01 09:00:00\",\"tracks\":[[120.1,31.2]],"
                + "\"xcds\":[{\"proId\":\"" + existing + "\"},{\"proId\":\"N2\",\"properties\":{\"b\":2}}]}]");
        assertEquals(r.toString(), true, r.get("success"));
        // The saved plan is reached through the inspection's link, since nothing else identifies
        // it.
        InspectPlan p = plans.findOne(inspect(name).getInspectPlan().getId());
        assertEquals("320502", p.getUnit());
        assertEquals(2, p.getFrequency());
        assertEquals(2, p.getInspectPoints().size());
        assertEquals(2, inspect(name).getInspectPoints().size());
    }

    @Test
    public void malformedUploadsAnswerFailure() throws Exception {
        // A truncated text and a text that is not JSON at all must each give success false from
        // all four uploads, not an exception.
        for (String bad : new String[]{"[{\"name\":", "not json"}) {
            assertEquals(false, gateway.inspectUpload(bad).get("success"));
            assertEquals(false, gateway.projectUpload(bad).get("success"));
            assertEquals(false, gateway.infocardUpload(bad).get("success"));
            assertEquals(false, gateway.planUpload(bad).get("success"));
        }
        // A badly formatted date and an unconfigured data source come back as the failure message
        // in msg.
        Map m = gateway.inspectUpload("[{\"name\":\"x\",\"startTime\":\"01/04/2031\"}]");
        assertEquals("Unparseable date: \"01/04/2031\"", m.get("msg"));
        m = gateway.projectUpload("[{\"dataSource\":9,\"proId\":\"x\"}]");
        assertEquals("project data source [9] not configured", m.get("msg"));
    }

    @Test
    public void projectUploadCreatesThenUpdatesTheProject() {
        String proId = project("first unit");
        SupplyProject p = (SupplyProject) projects.getSingleByProId(0, proId);
        assertEquals("first unit", p.getUnit());
        assertEquals(12.5, p.getZdmj(), 1e-9);
        assertEquals("Pro " + proId, p.getProName());
        assertEquals(2, p.getShape().size());
        // The second upload sends only the unit, and the name must survive, so an update merges
        // the sent fields into the stored project.
        Map r = gateway.projectUpload("[{\"dataSource\":0,\"proId\":\"" + proId + "\",\"unit\":\"second unit\"}]");
        assertEquals("上报成功！", r.get("result"));
        p = (SupplyProject) projects.getSingleByProId(0, proId);
        assertEquals("second unit", p.getUnit());
        assertEquals("Pro " + proId, p.getProName());
        String f = "F" + uid(); // another data source after that copy
        // Data source 1 gives a FarmlandProject, and two uploads of the same proId must leave the
        // later tbmj.
        gateway.projectUpload("[{\"dataSource\":1,\"proId\":\"" + f + "\",\"tbmj\":1.5}]");
        gateway.projectUpload("[{\"dataSource\":1,\"proId\":\"" + f + "\",\"tbmj\":2.5}]");
        assertEquals(2.5, ((FarmlandProject) projects.getSingleByProId(1, f)).getTbmj(), 0);
    }

    @Test
    public void infoCardUploadCreatesThenUpdatesTheCard() {
        String proId = "C" + uid();
        // Here shape is a JSON string rather than an array, and it must still be stored as two
        // points.
        Map r = gateway.infocardUpload("[{\"dataSource\":0,\"proId\":\"" + proId + "\",\"proName\":\"card\",\"regionCode\":\"320502\","
                + "\"unit\":\"u1\",\"zdmj\":7.25,\"shape\":\"[[120.1,31.2],[120.3,31.4]]\"}]");
        assertEquals(r.toString(), true, r.get("success"));
        SupplyInfoCard c = (SupplyInfoCard) cards.getInfoCardByProId(0, proId);
        assertEquals("u1", c.getUnit());
        assertEquals(7.25, c.getZdmj(), 1e-9);
        assertEquals(2, c.getShape().size());
        // The update names the card by its id and sends only the unit, so the card's name must
        // survive.
        r = gateway.infocardUpload("[{\"dataSource\":0,\"id\":\"" + c.getId() + "\",\"proId\":\"" + proId + "\",\"unit\":\"u2\"}]");
        assertEquals(true, r.get("success"));
        c = (SupplyInfoCard) cards.getInfoCard(0, c.getId());
        assertEquals("u2", c.getUnit());
        assertEquals("card", c.getProName());
    }

    @Test
    public void planUploadIsStoredWithRouteAndPoints() throws Exception {
        String existing = project("unit c");
        InspectPlan p = plan(existing, "2031-03-12");
        assertEquals(2, p.getWeek());
        assertEquals(Integer.valueOf(1), p.getInspectType());
        // The expected name holds month 3, week 2 and frequency 1 from the upload, followed by a
        // label for inspection type 1.
        assertEquals("3月第2周第1次daily inspection", p.getName());
        // Tracks are stored as JSON text, so both sides are parsed before comparing and spacing
        // does not matter.
        assertEquals(JSON.parse("[[[120.0,31.0],[120.5,31.5]]]"), JSON.parse(p.getTracks()));
        assertEquals(2, p.getInspectPoints().size());
        for (InspectPoint pt : p.getInspectPoints()) {
            // The point for an existing project is stored with empty properties, while the new
            // point keeps the properties sent with it.
            assertEquals(pt.getProId().equals(existing) ? "{}" : "{\"proName\":\"new one\"}", JSON.toJSONString(pt.getProperty()));
        }
    }

    @Test
    public void planDownloadsCarryPointsAndRoute() throws Exception {
        String existing = project("unit d");
        InspectPlan p = plan(existing, "2031-03-14");
        JSONObject one = JSON.parseObject(gateway.getPlan(p.getId()));
        assertEquals(true, one.get("success"));
        JSONObject res = one.getJSONObject("result");
        assertEquals(3, res.getIntValue("month"));
        assertEquals("2031-03-14 08:00:00", res.getString("startTime"));
        // The download gives the first route as tracks, one level less nested than the list the
        // upload sent.
        assertEquals(JSON.parse("[[120.0,31.0],[120.5,31.5]]"), res.get("tracks"));
        List<String> ids = new ArrayList<>();
        for (Object o : res.getJSONArray("inspectPoints")) ids.add(((JSONObject) o).getString("proId"));
        assertTrue(ids.toString(), ids.contains(existing) && ids.size() == 2);
        // The range lists every 320505 plan in those days, so the loop searches for this plan's id
        // and returns once it is found.
        JSONObject all = JSON.parseObject(gateway.downLoadPlan("320505", "2031-03-14", "2031-03-15"));
        assertEquals(true, all.get("success"));
        for (Object o : all.getJSONArray("result")) {
            JSONObject item = (JSONObject) o;
            if (p.getId().equals(item.get("id"))) {
                // This March plan must report season 1 and list both of its points under xcds.
                assertEquals(1, item.getIntValue("season"));
                assertEquals(2, item.getJSONArray("xcds").size());
                return;
            }
        }
        fail("plan not downloaded");
    }

    @Test
    public void planWithoutTracksOrWithADateInHandDownloads() throws Exception {
        String unit = uid();
        // A plan with null tracks and no week or points, under a random unit so that the lookup
        // finds only this plan.
        Map r = gateway.planUpload("{\"year\":2031,\"month\":5,\"unit\":\"" + unit + "\",\"startTime\":\"2031-05-14 08:00:00\",\"tracks\":null}");
        assertEquals(r.toString(), true, r.get("success"));
        String id = plans.findByYearAndMonthAndUnit(2031, 5, unit).get(0).getId();
        // Missing tracks must come out as an empty JSON array from both getPlan and downLoadPlan.
        assertEquals("[]", JSON.parseObject(gateway.getPlan(id)).getJSONObject("result").getString("tracks"));
        assertEquals("[]", JSON.parseObject(gateway.downLoadPlan(unit, "2031-05-14", "2031-05-15")).getJSONArray("result").getJSONObject(0).getString("tracks"));
        InspectPlan p = new InspectPlan(); // still holding its java.util.Date in the same transaction
        p.setStartTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2031-05-14 09:30"));
        // Marking the transaction rollback-only keeps this plan out of the database, while getPlan
        // reads the entity right after save inside it.
        String one = new TransactionTemplate(wac.getBean(PlatformTransactionManager.class)).execute(s -> {
            s.setRollbackOnly();
            try {
                return gateway.getPlan(plans.save(p).getId());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A time given to the minute comes back with seconds set to 00.
        assertEquals("2031-05-14 09:30:00", JSON.parseObject(one).getJSONObject("result").getString("startTime"));
    }

    @Test
    public void fieldSettingsComeFromTheEntitySettings() {
        JSONObject pro = JSON.parseObject(gateway.getProjectFields()), card = JSON.parseObject(gateway.getInfoCardFields());
        assertEquals(true, pro.get("success"));
        JSONArray pe = pro.getJSONObject("result").getJSONArray("entities");
        assertEquals("cn.syvatec.leas.entity.SupplyProject", pe.getJSONObject(0).getString("entity"));
        // The field settings must list zdmj at index 13 of the first project entity, so reordering
        // the settings file breaks this assertion.
        assertEquals("zdmj", pe.getJSONObject(0).getJSONArray("fields").getJSONObject(13).getString("name"));
        assertEquals(4, pe.size());
        assertEquals(true, card.get("success"));
        assertEquals("cn.syvatec.leas.entity.infocard.SupplyInfoCard",
                card.getJSONObject("result").getJSONArray("entities").getJSONObject(0).getString("entity"));
    }
}
