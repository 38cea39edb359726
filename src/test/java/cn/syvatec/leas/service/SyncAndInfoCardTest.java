/*
 * Tests the info card service, and a scheduled job that copies the day's projects, inspections,
 * uploaded files and info cards into a separate H2 database. Fixtures are saved through the
 * services and through an upload request sent with mvc from AppTestBase. The copied rows are then
 * read back with plain JDBC, and the history is read with JdbcTemplate. Ids are randomised with
 * uid so the rows a test looks for are its own.
 */
package cn.syvatec.leas.service;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;

import cn.syvatec.leas.AppTestBase;
import cn.syvatec.leas.entity.ActualInspect;
import cn.syvatec.leas.entity.InspectPoint;
import cn.syvatec.leas.entity.FarmlandProject;
import cn.syvatec.leas.entity.SupplyProject;
import cn.syvatec.leas.entity.infocard.BasicInfoCard;
import cn.syvatec.leas.entity.infocard.FarmlandInfoCard;
import cn.syvatec.leas.entity.infocard.SupplyInfoCard;
import cn.syvatec.leas.utils.DateUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gtis.config.AppConfig;
import com.gtis.fileCenter.model.Node;
import com.gtis.fileCenter.service.NodeService;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.sql.DataSource;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

public class SyncAndInfoCardTest extends AppTestBase {
    @Autowired InfoCardService infoCardService;
    @Autowired ProjectService projectService;
    @Autowired ActualInspectService<ActualInspect> inspectService;
    @Autowired NodeService nodeService;
    @Autowired DataSource dataSource;

    static String uid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    static Date day(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(s);
    }

    /**
     * Posts the content as a multipart file into the MEDIA node of the LEAS_WORK workspace,
     * creating both if absent, and returns the file id from the JSON response.
     */
    String upload(String name, String content) throws Exception {
        Node media = nodeService.getNode(nodeService.getWorkSpace("LEAS_WORK", true).getId(), "MEDIA", true);
        String body = mvc.perform(fileUpload("/file/upload.do").file(new MockMultipartFile("file", name, "image/jpeg", content.getBytes()))
                .param("nid", String.valueOf(media.getId()))).andReturn().getResponse().getContentAsString();
        return JSON.parseObject(body).getJSONObject("file").getString("id");
    }

    SupplyProject project(String u, String unit) {
        SupplyProject p = new SupplyProject();
        p.setProId("P" + u);
        p.setProName("project " + u);
        p.setRegionCode("320502");
        p.setUnit(unit);
        p.setZdmj(12.5);
        projectService.save(p);
        return p;
    }

    @Test
    public void schedulerCopiesTheDaysProjectInspectionFilesAndInfoCardToTheOutsideDatabase() throws Exception {
        String u = uid();
        SupplyProject p = project(u, "unit " + u);
        p.setGdxh("7");
        p.setJszt(1);
        p.setYjjz("3");
        p.setYdjdsj(day("2026-01-02"));
        projectService.save(p);
        SupplyInfoCard card = new SupplyInfoCard();
        card.setProId("C" + u);
        card.setProName("card " + u);
        card.setRegionCode("320505");
        card.setUnit("card unit");
        // Ten hours after the start of today, so the card counts as created on the day the job
        // copies.
        card.setCreateAt(new Date(DateUtils.getCurrentMor().getTime() + 10 * 3600 * 1000L));
        infoCardService.save(card);
        FarmlandProject farmland = new FarmlandProject();
        farmland.setProId("F" + u);
        farmland.setRegionCode("320502");
        projectService.save(farmland);
        InspectPoint pnt = new InspectPoint();
        pnt.setProId(p.getProId());
        pnt.setProperty(JSON.parseObject("{\"lxr\":\"Li\",\"lxdh\":\"555\",\"sjgsmj\":4.5,\"yswfsm\":\"fenced\"}"));
        JSONObject media = new JSONObject();
        media.put("pictures", Arrays.asList(upload("a.jpg", "pic-one"), upload("b.jpg", "pic-two")));
        media.put("videos", Collections.singletonList(upload("c.mp4", "video-one")));
        pnt.setMedia(media);
        ActualInspect a = new ActualInspect();
        a.setName("sync " + u);
        a.setOperator("inspector");
        a.setRegionCode("320502");
        a.addInspectPnt(pnt);
        for (int i = 0; i < 2; i++) { // points sent without media
            InspectPoint bare = new InspectPoint();
            bare.setProId(project(u + i, "bare").getProId());
            a.addInspectPnt(bare);
        }
        inspectService.insert(a);
        // The project was just saved today, so a range covering only yesterday must not return it.
        assertFalse(projectService.getProjectsByUpdateDate(0, DateUtils.getYesterday(), DateUtils.getYesterday()).contains(p));

        ScheduledTaskRegistrar registrar = wac.getBean(ScheduledTaskRegistrar.class);
        assertSame(wac.getBean("scheduler"), registrar.getScheduler());
        CronTask task = null;
        // Picks the cron task whose target is the sqsDataService bean and whose method is
        // insertDatas; the loop keeps the last match.
        for (CronTask t : registrar.getCronTaskList()) {
            ScheduledMethodRunnable r = (ScheduledMethodRunnable) t.getRunnable();
            if (r.getTarget() == wac.getBean("sqsDataService") && r.getMethod().getName().equals("insertDatas")) {
                task = t;
            }
        }
        assertEquals(AppConfig.getProperty("sqs.cron"), task.getExpression());
        task.getRunnable().run();

        // Opens the outside database directly in Oracle mode with AUTO_SERVER, so this connection
        // and the job can use the same file at once.
        try (Connection c = DriverManager.getConnection("jdbc:h2:" + System.getProperty("db.dir") + "/sqs;MODE=Oracle;AUTO_SERVER=TRUE", "sa", "")) {
            ResultSet rs = c.createStatement().executeQuery("select * from inspect_project where proId = '" + p.getProId() + "'");
            assertTrue(rs.next());
            assertEquals(7, rs.getInt("gdxh"));
            assertEquals("320502", rs.getString("regionCode"));
            assertEquals("project " + u, rs.getString("proName"));
            assertEquals("unit " + u, rs.getString("unit"));
            // jszt arrives as its display label, not as the integer code stored on the project.
            assertEquals("under construction", rs.getString("jszt"));
            assertEquals(12.5, rs.getDouble("zdmj"), 0);
            assertEquals(3, rs.getInt("yjjz"));
            assertEquals("2026-01-02", rs.getDate("ydjdsj").toString());
            // isAdd is 0 for a row copied from a project and 1 for a row copied from an info card,
            // as the last block checks.
            assertEquals(0, rs.getInt("isAdd"));
            rs = c.createStatement().executeQuery("select count(*) from inspect_project where proId = '" + farmland.getProId() + "'");
            assertTrue(rs.next());
            // The farmland project is not copied, although it was saved on the same day.
            assertEquals(0, rs.getInt(1));
            rs = c.createStatement().executeQuery("select count(*) from actual_inspect where inspectId = '" + a.getId() + "'");
            assertTrue(rs.next());
            // Each of the three points gives one row, including the two without media.
            assertEquals(3, rs.getInt(1));
            rs = c.createStatement().executeQuery("select * from actual_inspect where inspectId = '" + a.getId() + "' and proId = '" + p.getProId() + "'");
            assertTrue(rs.next());
            assertEquals("inspector", rs.getString("operator"));
            assertEquals(p.getProId(), rs.getString("proId"));
            assertEquals("Li", rs.getString("lxr"));
            assertEquals(4.5, rs.getDouble("sjgsmj"), 0);
            assertEquals("fenced", rs.getString("yswfsm"));
            rs = c.createStatement().executeQuery("select lsh, fileType, fileData from inspect_files where inspectId = '" + a.getId() + "' order by lsh");
            List<String> files = new ArrayList<String>();
            while (rs.next()) {
                files.add(rs.getInt(1) + " " + rs.getString(2) + " " + new String(rs.getBytes(3)));
            }
            // lsh numbers the files from 0, pictures first and then videos, and fileData holds the
            // uploaded bytes.
            assertEquals(Arrays.asList("0 image pic-one", "1 image pic-two", "2 video video-one"), files);
            rs = c.createStatement().executeQuery("select * from inspect_project where proId = '" + card.getProId() + "'");
            assertTrue(rs.next());
            assertEquals("320505", rs.getString("regionCode"));
            assertEquals("card " + u, rs.getString("proName"));
            assertEquals("card unit", rs.getString("unit"));
            assertEquals(1, rs.getInt("isAdd"));
        }
    }

    @Test
    public void infoCardFromJsonIsStoredFoundSearchedUpdatedAndDeleted() throws Exception {
        String u = uid();
        SupplyInfoCard card = (SupplyInfoCard) infoCardService.parseFromJson("{\"proId\":\"C" + u + "\",\"proName\":\"card " + u
                + "\",\"regionCode\":\"320505\",\"unit\":null,\"zdmj\":\"1234.5\",\"jszt\":\"2\",\"ydjdsj\":\"2026-03-04\",\"shape\":\"[[120.1,31.2],[120.2,31.3]]\"}", 0);
        assertEquals(day("2026-03-04"), card.getYdjdsj());
        assertEquals(Integer.valueOf(2), card.getJszt());
        assertEquals(2, card.getShape().size());
        assertNull(card.getUnit());
        infoCardService.save(card);
        String id = card.getId();
        SupplyInfoCard found = (SupplyInfoCard) infoCardService.getInfoCard(0, id);
        assertEquals(1234.5, found.getZdmj(), 0);

        Map<String, String[]> cond = new HashMap<String, String[]>();
        cond.put("pro_name", new String[]{u});
        cond.put("startZdmj", new String[]{"1000"});
        cond.put("endZdmj", new String[]{"2000"});
        List hits = infoCardService.searchInfoCards(0, 0, 10, null, cond).getContent();
        assertEquals(1, hits.size());
        assertEquals(id, ((SupplyInfoCard) hits.get(0)).getId());
        // Narrowing the upper bound to 1100 puts 1234.5 outside the range, so nothing matches.
        cond.put("endZdmj", new String[]{"1100"});
        assertEquals(0, infoCardService.searchInfoCards(0, 0, 10, null, cond).getTotalElements());
        FarmlandInfoCard farmland = new FarmlandInfoCard();
        farmland.setProId("C" + u);
        farmland.setRegionCode("320505");
        infoCardService.save(farmland);
        // A farmland card with the same proId and region is stored too. The data-source argument 0
        // must still return the supply card, even on a page of one.
        assertEquals(id, ((SupplyInfoCard) infoCardService.searchInfoCards(0, 0, 1, "320505", null).getContent().get(0)).getId());
        assertEquals(id, ((SupplyInfoCard) infoCardService.getInfoCardByProId(0, "C" + u)).getId());
        int unreported = 0;
        // Counts how often this card appears among the unreported cards; exactly once is expected.
        for (Object o : infoCardService.findForReported()) {
            unreported += id.equals(((BasicInfoCard) o).getId()) ? 1 : 0;
        }
        assertEquals(1, unreported);

        // The map holds only dataSource and unit, so the update is expected to change only the
        // unit.
        SupplyInfoCard src = (SupplyInfoCard) infoCardService.parseMapToInfoCard(JSON.parseObject("{\"dataSource\":0,\"unit\":\"new unit\"}"));
        infoCardService.updateEntity(src, found);
        assertEquals("new unit", ((SupplyInfoCard) infoCardService.getInfoCard(0, id)).getUnit());
        assertTrue(infoCardService.getNewInfoCard(infoCardService.getDefaultDataSource(-1)) instanceof SupplyInfoCard);
        infoCardService.delete(id, 0);
        assertNull(infoCardService.getInfoCard(0, id));
    }

    @Test
    public void valuesAreCopiedBetweenInfoCardAndProjectWithHistory() throws Exception {
        String u = uid();
        SupplyProject p = project(u, "project unit");
        SupplyInfoCard card = (SupplyInfoCard) infoCardService.convertProjectValueToInfoCard(p.getProId(), new SupplyInfoCard(), 0);
        assertEquals("project unit", card.getUnit());
        assertEquals("project " + u, card.getProName());
        assertEquals(12.5, card.getZdmj(), 0);
        card.setUnit("card unit");
        card.setZdmj(20.0);
        infoCardService.convertInfoCardValueToProject(card, p.getProId(), 0);
        SupplyProject stored = (SupplyProject) projectService.getSingleByProId(0, p.getProId());
        assertEquals("card unit", stored.getUnit());
        assertEquals(20.0, stored.getZdmj(), 0);
        Map<String, Object> h = new JdbcTemplate(dataSource).queryForMap("select type, operator, detail from ls_project_history where project_id = ?", p.getId());
        assertEquals("UPDATE_BY_INFO_CARD", h.get("type"));
        assertEquals("admin", h.get("operator"));
        assertEquals("card unit", JSON.parseObject(String.valueOf(h.get("detail"))).get("unit"));
    }

    /**
     * Builds a raw multipart body with boundary XyZ by hand, so the service parses a real request
     * body with the given file name and content.
     */
    String parseFile(String name, String content) throws Exception {
        MockHttpServletRequest r = new MockHttpServletRequest("POST", "/");
        r.setContentType("multipart/form-data; boundary=XyZ");
        r.setContent(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--XyZ--\r\n").getBytes("UTF-8"));
        return infoCardService.parseFile(r);
    }

    @Test
    public void uploadedGeoJsonBecomesCoordinatesAndOtherFilesGiveNone() throws Exception {
        String polygon = "{\"type\":\"Polygon\",\"coordinates\":[[[120.0,31.0],[120.5,31.0],[120.5,31.5],[120.0,31.0]]]}";
        assertEquals("[[120.0,31.0],[120.5,31.0],[120.5,31.5],[120.0,31.0]]", parseFile("parcel.geojson", polygon));
        assertEquals("[]", parseFile("parcel.geojson", "this is not geojson"));
        assertEquals("[]", parseFile("parcel.txt", polygon));
        assertNull(infoCardService.parseFile(new MockHttpServletRequest("GET", "/")));
    }
}
