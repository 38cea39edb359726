/*
 * Drives the inspection web endpoints end to end through MockMvc against the Spring context of the
 * shared test base. The tests check JSON replies, rendered views, downloaded files and the rows
 * that the calls leave in the database. Most tests first call fixture(), which uploads a fresh
 * project and one inspection with one point through the gateway service. It stores a random suffix
 * in u and pro, so assertions can pick out exactly these rows among whatever else the database
 * holds. The helpers points() and inspects() read data back through the DAO and service beans, and
 * tests that change the session.user system property restore its previous value in a finally
 * block.
 */
package cn.syvatec.leas.web;

import static org.hamcrest.CoreMatchers.*;
import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import cn.syvatec.leas.AppTestBase;
import cn.syvatec.leas.dao.InspectPointDao2;
import cn.syvatec.leas.entity.ActualInspect;
import cn.syvatec.leas.entity.InspectPlan;
import cn.syvatec.leas.entity.InspectPoint;
import cn.syvatec.leas.service.ActualInspectService;
import cn.syvatec.leas.service.GatewayService;
import cn.syvatec.leas.service.InspectPlanService;
import cn.syvatec.leas.service.ProjectService;
import com.alibaba.fastjson.JSON;
import com.gtis.config.AppConfig;
import com.gtis.fileCenter.service.impl.FileStore;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.web.util.NestedServletException;

public class InspectActionsTest extends AppTestBase {

    /**
     * Random suffix and the project id built from it, set by fixture() and read by the test
     * afterwards; JUnit makes a new instance for each test, so every test that calls fixture()
     * gets its own values.
     */
    private String u, pro;

    /** A data-source-0 project and an inspection of it with one point, uploaded through the gateway; returns the point. */
    private InspectPoint fixture() throws Exception {
        // Takes the first twelve characters of a dash-free random UUID; for example a UUID
        // starting 1b4e28ba-2fa1 gives 1b4e28ba2fa1, and pro becomes P1b4e28ba2fa1.
        u = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        pro = "P" + u;
        GatewayService gw = wac.getBean(GatewayService.class);
        // Uploads a data-source-0 project with area 2.5 and a location; both values reappear in
        // the Excel and Word export assertions. The success flag must equal Boolean true, so a
        // string "true" would fail.
        assertEquals(true, gw.projectUpload("[{\"dataSource\":0,\"proId\":\"" + pro + "\",\"proName\":\"Pro" + u
                + "\",\"regionCode\":\"320502\",\"zdmj\":2.5,\"sjdgsj\":\"2024-01-01\",\"location\":\"Loc" + u + "\"}]").get("success"));
        // Uploads one inspection whose single xcds entry references the new project and carries a
        // two-vertex sketch and two picture ids. The point export test expects that sketch back
        // verbatim, and the image screen test expects both picture ids.
        Map r = gw.inspectUpload("[{\"name\":\"Ins" + u + "\",\"operator\":\"inspector\",\"deviceId\":\"DEV-0001\","
                + "\"regionCode\":\"320502\",\"inspectType\":1,\"startTime\":\"2024-05-06 08:00:00\",\"endTime\":\"2024-05-06 10:00:00\","
                + "\"tracks\":[[120.5,31.3],[120.6,31.4]],\"xcds\":[{\"proId\":\"" + pro + "\",\"properties\":{\"note\":\"n" + u
                + "\"},\"sketch\":[[120.5,31.3],[120.51,31.31]],\"media\":{\"pictures\":[\"101\",\"102\"]}}]}]");
        // Passes the reply map as the assertion message, so a failed upload shows what the gateway
        // returned.
        assertEquals(r.toString(), true, r.get("success"));
        // Because the project id is new, the lookup finds just the point uploaded above.
        return points(pro).get(0);
    }

    /**
     * Reads points straight from the DAO by project id, without going through the web layer.
     */
    private List<InspectPoint> points(String proId) {
        return wac.getBean(InspectPointDao2.class).findByProId(proId);
    }

    /**
     * Raw bean lookup assigned to the generic service type, so it compiles only as an unchecked
     * conversion.
     */
    private ActualInspectService<ActualInspect> inspects() {
        return wac.getBean(ActualInspectService.class);
    }

    /**
     * The analysis of a project counts its inspections; one upload gives inspectCount 1 and a
     * single record whose actualId is the inspection that owns the fixture point.
     */
    @Test
    public void projectAnalysisResult() throws Exception {
        String actualId = fixture().getActualInspect().getId();
        mvc.perform(get("/inspect/project/analysis/result").param("proid", pro))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.result.proId").value(pro))
                .andExpect(jsonPath("$.result.proName").value("Pro" + u))
                .andExpect(jsonPath("$.result.inspectCount").value(1))
                .andExpect(jsonPath("$.result.records[0].actualId").value(actualId))
                .andExpect(jsonPath("$.result.records[0].name").value("Ins" + u));
    }

    /**
     * Type 0 marks the project suspected and type 1 then marks it illegal. Each change must write
     * one history row, read here directly from the tables in creation order, and the second row
     * must carry the operator admin.
     */
    @Test
    public void markProjectSuspectedThenIllegalWithHistory() throws Exception {
        fixture();
        mvc.perform(get("/inspect/project/alter/state").param("proid", pro).param("type", "0").param("value", "true"))
                .andExpect(jsonPath("$.result").value(true));
        ProjectService projects = wac.getBean(ProjectService.class);
        assertEquals("SUSPECTED", projects.getByProId(pro).getStatus().name());
        mvc.perform(get("/inspect/project/alter/state").param("proid", pro).param("type", "1").param("value", "true"))
                .andExpect(jsonPath("$.result").value(true));
        assertEquals("ILLEGAL", projects.getByProId(pro).getStatus().name());
        // Joins history to project on the internal id, because the test knows only the business
        // pro_id.
        List<Map<String, Object>> rows = new JdbcTemplate(wac.getBean(javax.sql.DataSource.class)).queryForList(
                "select h.type, h.operator from ls_project_history h join ls_project p on h.project_id = p.id"
                        + " where p.pro_id = ? order by h.create_at", pro);
        assertEquals(2, rows.size());
        assertEquals("NORMAL_TO_SUSPECTED", rows.get(0).get("TYPE"));
        assertEquals("SUSPECTED_TO_ILLEGAL", rows.get(1).get("TYPE"));
        assertEquals("admin", rows.get(1).get("OPERATOR"));
    }

    @Test
    public void registerCardsSaveAndShow() throws Exception {
        fixture();
        // Saves a check card without an id and keeps the returned id, to show that the next save
        // changes the same card instead of adding one.
        String id = JSON.parseObject(mvc.perform(post("/inspect/point/registercard/yswftbhc/save")
                .param("proid", pro).param("hcr", "Checker" + u).param("hcrq", "2024-05-07").param("hcjg", "Result" + u))
                .andExpect(jsonPath("$.result.proid").value(pro)).andReturn().getResponse().getContentAsString())
                .getJSONObject("result").getString("id");
        // a second save without id replaces the project's card
        mvc.perform(post("/inspect/point/registercard/yswftbhc/save").param("proid", pro).param("id", "")
                .param("hcr", "Checker" + u).param("hcjg", "Changed" + u))
                .andExpect(jsonPath("$.result.id").value(id));
        // The card screen must render the changed result text and also the project name taken from
        // the uploaded project.
        mvc.perform(get("/inspect/point/registercard").param("type", "yswftbhc").param("proid", pro))
                .andExpect(status().isOk()).andExpect(view().name("inspect/pnt/yswftbhc"))
                .andExpect(model().attribute("proid", pro))
                .andExpect(content().string(containsString("Changed" + u)))
                .andExpect(content().string(containsString("Pro" + u)));
        // A second card type on the same project is saved and rendered on its own view.
        mvc.perform(post("/inspect/point/registercard/wfydlacc/save").param("proid", pro)
                .param("dsr", "Party" + u).param("lasj", "2024-05-08"))
                .andExpect(jsonPath("$.result.dsr").value("Party" + u));
        mvc.perform(get("/inspect/point/registercard").param("type", "wfydlacc").param("proid", pro))
                .andExpect(view().name("inspect/pnt/wfydlacc"))
                .andExpect(content().string(containsString("Party" + u)))
                .andExpect(content().string(containsString("2024-05-08")));
        // An unsupported card type gets a JSON failure reply instead of a view.
        mvc.perform(get("/inspect/point/registercard").param("type", "detail").param("proid", pro))
                .andExpect(jsonPath("$.success").value(false));
    }

    /**
     * Saves two GPS fixes for a random user. The tracks endpoint must return only the later fix
     * for that user, while the per-user endpoint lists both fixes, earliest first.
     */
    @Test
    public void gpsTracksRecentAndByUser() throws Exception {
        String user = "gps" + UUID.randomUUID().toString().substring(0, 8);
        inspects().saveGPSInfo(user, "DEV-0001", 120.5, 31.3, "{\"proids\":[]}");
        // Keeps the two saves apart in time, so the "latest fix" and the order asserted below are
        // well defined.
        Thread.sleep(5);
        inspects().saveGPSInfo(user, "DEV-0001", 120.7, 31.4, "{\"proids\":[]}");
        // JsonPath filter expressions match only this user's entries, because other tests may also
        // have stored fixes.
        mvc.perform(get("/inspect/gps/tracks"))
                .andExpect(jsonPath("$.result[?(@.userName == '" + user + "')].x", hasItem(120.7)))
                .andExpect(jsonPath("$.result[?(@.userName == '" + user + "')].x", not(hasItem(120.5))))
                .andExpect(jsonPath("$.result[?(@.userName == '" + user + "')].regionName", hasItem("Suzhou")));
        mvc.perform(get("/inspect/gps/user/info").param("user", user))
                .andExpect(jsonPath("$.result.length()").value(2))
                .andExpect(jsonPath("$.result[0].x").value(120.5))
                .andExpect(jsonPath("$.result[1].y").value(31.4));
    }

    /**
     * A reminder call for the project returns the new plan's id. The stored plan has reminder 1,
     * unit 320500 instead of the project's 320502, and one point for the project.
     */
    @Test
    public void reminderPlanForProject() throws Exception {
        fixture();
        String planId = JSON.parseObject(mvc.perform(get("/inspect/reminder/" + pro))
                .andExpect(jsonPath("$.success").value(true)).andReturn().getResponse().getContentAsString())
                .getString("result");
        InspectPlan plan = (InspectPlan) wac.getBean(InspectPlanService.class).getInspectPlanById(planId);
        assertEquals(1, plan.getReminder());
        assertEquals("320500", plan.getUnit());
        assertEquals(pro, plan.getInspectPoints().iterator().next().getProId());
    }

    /**
     * dataIndex counts from zero, so 1 selects the second of the two picture ids, 102, while the
     * page still lists both files.
     */
    @Test
    public void pointImagesScreen() throws Exception {
        InspectPoint point = fixture();
        mvc.perform(get("/inspect/img").param("id", point.getId()).param("dataIndex", "1"))
                .andExpect(status().isOk()).andExpect(view().name("inspect/pnt/img"))
                .andExpect(model().attribute("type", "pictures"))
                .andExpect(content().string(containsString("pictures: 2 files")))
                .andExpect(content().string(containsString("File 2 of 2: file center id 102")));
    }

    /**
     * The point export downloads the sketch coordinates exactly as uploaded, as a text file named
     * after the point id.
     */
    @Test
    public void exportPointSketch() throws Exception {
        InspectPoint point = fixture();
        mvc.perform(get("/inspect/export/point").param("id", point.getId()))
                .andExpect(header().string("Content-Disposition", containsString(point.getId() + ".txt")))
                .andExpect(content().string("[[120.5,31.3],[120.51,31.31]]"));
    }

    /**
     * Parses the downloaded xlsx with POI. Row 0 of each sheet is a header, so row 1 holds the
     * data: the inspection name on the Inspection sheet, and on the Points sheet the project id,
     * name, region name and location in columns 2, 3, 5 and 8.
     */
    @Test
    public void exportInspectionToExcel() throws Exception {
        String actualId = fixture().getActualInspect().getId();
        MvcResult res = mvc.perform(get("/inspect/export").param("actualId", actualId))
                .andExpect(header().string("Content-Disposition", containsString("records.xlsx"))).andReturn();
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(res.getResponse().getContentAsByteArray()))) {
            assertEquals("Ins" + u, book.getSheet("Inspection").getRow(1).getCell(0).getStringCellValue());
            Sheet pnts = book.getSheet("Points");
            // Counts only rows that actually exist, so 2 means the header plus the single point.
            assertEquals(2, pnts.getPhysicalNumberOfRows());
            assertEquals(pro, pnts.getRow(1).getCell(2).getStringCellValue());
            assertEquals("Pro" + u, pnts.getRow(1).getCell(3).getStringCellValue());
            assertEquals("Gusu", pnts.getRow(1).getCell(5).getStringCellValue());
            assertThat(pnts.getRow(1).getCell(8).getStringCellValue(), containsString("Loc" + u));
        }
    }

    /**
     * The Word export is WordprocessingML 2003 XML, checked by root namespace and local name. Its
     * text must summarise one point with total area 2.5 and list the project as started but not
     * completed.
     */
    @Test
    public void exportRecordsToWord() throws Exception {
        String actualId = fixture().getActualInspect().getId();
        MvcResult res = mvc.perform(get("/inspect/records/export").param("id", actualId))
                .andExpect(header().string("Content-Disposition", containsString("Ins" + u + ".doc"))).andReturn();
        org.w3c.dom.Document doc = newDom().parse(new ByteArrayInputStream(res.getResponse().getContentAsByteArray()));
        assertEquals("http://schemas.microsoft.com/office/word/2003/wordml", doc.getDocumentElement().getNamespaceURI());
        assertEquals("wordDocument", doc.getDocumentElement().getLocalName());
        String text = doc.getDocumentElement().getTextContent();
        assertThat(text, containsString("Points inspected: 1; total area: 2.5"));
        assertThat(text, containsString("started but not completed: 1. Pro" + u));
        assertThat(text, containsString(pro));
        assertThat(text, containsString("Pro" + u));
    }

    /**
     * Namespace awareness is required; without it the DOM returns null from getNamespaceURI and
     * getLocalName.
     */
    private static javax.xml.parsers.DocumentBuilder newDom() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder();
    }

    /**
     * The upload screen for a region renders first. A save built by saveData then creates an
     * inspection and point for a project id that was never uploaded. With no session.user override
     * the operator recorded is Admin, and the tracks string is stored as a coordinate array.
     */
    @Test
    public void recordInspectionFromUploadScreen() throws Exception {
        mvc.perform(get("/inspect/insertInspect").param("region", "320502"))
                .andExpect(status().isOk()).andExpect(view().name("inspect/inspect-upload"))
                .andExpect(model().attributeExists("result"))
                .andExpect(content().string(containsString("Region: Gusu")));
        // N prefix plus twelve random characters, so no uploaded project has this id.
        String p = "N" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        mvc.perform(post("/inspect/ajax/save").param("data", saveData(p)))
                .andExpect(jsonPath("$.result").value(true));
        InspectPoint point = points(p).get(0);
        assertEquals("Pnt" + p, point.getName());
        ActualInspect saved = inspects().getActualInspectById(point.getActualInspect().getId());
        assertEquals("Ins" + p, saved.getName());
        assertEquals("Admin", saved.getOperator());
        assertEquals("320502", saved.getRegionCode());
        assertEquals("[[120.5,31.3],[120.6,31.4]]", JSON.toJSONString(saved.getTracks()));
    }

    /**
     * Runs three saves. One without xcds is refused with result false, and one whose xcds holds
     * broken JSON fails with success false and a message; neither leaves points behind. The third
     * runs as user inspector and names a reminder plan, so the stored inspection has operator
     * inspector and belongs to that plan.
     */
    @Test
    public void saveInspectionNeedsPointsAndValidJsonAndNamesTheInspector() throws Exception {
        fixture();
        String planId = wac.getBean(InspectPlanService.class).reminderPlan(pro);
        String p = "N" + u;
        mvc.perform(post("/inspect/ajax/save").param("data", "{\"name\":\"Ins" + p + "\"}"))
                .andExpect(jsonPath("$.result").value(false));
        mvc.perform(post("/inspect/ajax/save").param("data", "{\"xcds\":[\"{"))
                .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").exists());
        assertTrue(points(p).isEmpty());
        String old = System.getProperty("session.user");
        System.setProperty("session.user", "inspector");
        try {
            // Puts the plan id in as the first key by rewriting the opening of the saveData JSON.
            mvc.perform(post("/inspect/ajax/save").param("data", saveData(p).replace("{\"name", "{\"inspectPlan\":\"" + planId + "\",\"name")))
                    .andExpect(jsonPath("$.result").value(true));
        } finally {
            if (old == null) System.clearProperty("session.user"); else System.setProperty("session.user", old);
        }
        ActualInspect saved = inspects().getActualInspectById(points(p).get(0).getActualInspect().getId());
        assertEquals("inspector", saved.getOperator());
        assertEquals(planId, saved.getInspectPlan().getId());
        assertEquals(1, inspects().getActualInspectByPlanId(planId).size());
    }

    /**
     * Builds the form data the save endpoint reads. tracks is a JSON string, not an array, and
     * each xcds element is a string holding point JSON (proId p, name Pnt plus p, one-vertex
     * sketch), which is why the quotes are escaped twice.
     */
    private static String saveData(String p) {
        return "{\"name\":\"Ins" + p + "\",\"regionCode\":\"320502\",\"inspectType\":1,\"startTime\":\"2024-05-06 08:00:00\","
                + "\"tracks\":\"[[120.5,31.3],[120.6,31.4]]\",\"xcds\":[\"{\\\"proId\\\":\\\"" + p + "\\\",\\\"name\\\":\\\"Pnt" + p
                + "\\\",\\\"sketch\\\":[[1.0,2.0]]}\"]}";
    }

    /**
     * A file inside the configured upload directory is pushed to the file center, and the returned
     * numeric id must fetch the same bytes. A file in the default temp directory, outside
     * upload.dir, is refused with success false.
     */
    @Test
    public void uploadMediaFileToFileCenter() throws Exception {
        serveOverHttp();
        File dir = new File(AppConfig.getProperty("upload.dir"));
        dir.mkdirs();
        // Creates two temp files, one under upload.dir and one in the system temp directory.
        File file = File.createTempFile("media", ".jpg", dir), outside = File.createTempFile("media", ".jpg");
        // Random content, so the byte comparison cannot pass against some other stored file.
        byte[] bytes = ("jpeg" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        try {
            String id = mvc.perform(get("/inspect/ajax/upload").param("path", file.getAbsolutePath()))
                    .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
            File stored = wac.getBean(FileStore.class).getContent(Integer.parseInt(id));
            assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
            mvc.perform(get("/inspect/ajax/upload").param("path", outside.getAbsolutePath())).andExpect(jsonPath("$.success").value(false));
        } finally {
            file.delete();
            outside.delete();
        }
    }

    /**
     * The uploaded text file's content comes back unchanged as the result string.
     */
    @Test
    public void readUploadedTrackFile() throws Exception {
        String tracks = "[[120.5,31.3],[120.6,31.4]]";
        mvc.perform(fileUpload("/inspect/ajax/readTracks").file(new MockMultipartFile("file",
                "tracks" + UUID.randomUUID() + ".txt", "text/plain", tracks.getBytes(StandardCharsets.UTF_8))))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.result").value(tracks));
    }

    /**
     * Calls each lookup endpoint with an id that exists nowhere. Analysis succeeds with no result
     * and the image screen shows a notice. The exports reply with a JSON failure, and the Word
     * export's message names the id.
     */
    @Test
    public void unknownIds() throws Exception {
        String none = "none" + UUID.randomUUID().toString().substring(0, 8);
        mvc.perform(get("/inspect/project/analysis/result").param("proid", none))
                .andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.result").doesNotExist());
        mvc.perform(get("/inspect/img").param("id", none)).andExpect(content().string(containsString("No such point.")));
        mvc.perform(get("/inspect/export/point").param("id", none)).andExpect(jsonPath("$.success").value(false));
        mvc.perform(get("/inspect/export").param("actualId", none)).andExpect(jsonPath("$.success").value(false));
        mvc.perform(get("/inspect/records/export").param("id", none))
                .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg", containsString(none)));
        try {
            // The reminder endpoint throws instead of replying, and MockMvc wraps the exception in
            // NestedServletException.
            mvc.perform(get("/inspect/reminder/" + none));
            fail();
        } catch (NestedServletException e) {
            // The cause's message must equal this exact text.
            assertEquals("\u50ac\u529e\u8ba1\u5212\u5f02\u5e38", e.getCause().getMessage());
        }
    }

    /**
     * Removal is logical: the inspection stays readable with its point but is disabled. The region
     * search that listed it before no longer does, and the remove call redirects back to the
     * search screen.
     */
    @Test
    public void removeInspectionLogically() throws Exception {
        String actualId = fixture().getActualInspect().getId();
        mvc.perform(get("/inspect/search").param("region", "320502")).andExpect(content().string(containsString("Ins" + u)));
        mvc.perform(get("/inspect/remove").param("id", actualId)).andExpect(redirectedUrl("/inspect/search"));
        ActualInspect removed = inspects().getActualInspectById(actualId);
        assertFalse(removed.isEnabled());
        assertEquals(1, removed.getInspectPoints().size());
        mvc.perform(get("/inspect/search").param("region", "320502"))
                .andExpect(status().isOk()).andExpect(content().string(not(containsString("Ins" + u))));
    }
}
