/*
 * Serves the inspection pages and JSON endpoints mapped under /inspect. Page handlers fill a
 * Spring Model with a region code, a year and month, and service results, then return a view name;
 * @ResponseBody handlers wrap service output with the inherited result() and turn failures into
 * JSONMessageException or RuntimeException. A missing region comes from the request first, then
 * the session user's region or first organ's region, then the "default.region.code" property. The
 * save endpoint reshapes a posted JSON string into an ActualInspect before inserting it. The
 * upload endpoint sends a file that lies inside the configured upload directory to the file
 * center, using a token and node-id map built once and kept in uploadParams; readTracks copies an
 * uploaded file under WEB-INF, reads it as text and deletes the copy.
 */
package cn.syvatec.leas.controller;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.entity.ActualInspect;
import cn.syvatec.leas.entity.Document;
import cn.syvatec.leas.entity.InspectPlan;
import cn.syvatec.leas.entity.InspectPoint;
import cn.syvatec.leas.entity.Project;
import cn.syvatec.leas.entity.Region;
import cn.syvatec.leas.entity.Wfydlacc;
import cn.syvatec.leas.entity.Yswftbhc;
import cn.syvatec.leas.event.JSONMessageException;
import cn.syvatec.leas.service.ActualInspectService;
import cn.syvatec.leas.service.DocumentService;
import cn.syvatec.leas.service.GeometryService;
import cn.syvatec.leas.service.InspectPlanService;
import cn.syvatec.leas.service.InspectPointService;
import cn.syvatec.leas.service.ProjectAnalysisService;
import cn.syvatec.leas.service.ProjectService;
import cn.syvatec.leas.service.RegionService;
import cn.syvatec.leas.service.RegisterCardService;
import cn.syvatec.leas.service.UserIdentifyService;
import cn.syvatec.leas.service.config.ConfigService;
import cn.syvatec.leas.utils.DateUtils;
import cn.syvatec.leas.utils.HttpRequestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gtis.config.AppConfig;
import com.gtis.fileCenter.model.Node;
import com.gtis.fileCenter.model.Space;
import com.gtis.fileCenter.service.NodeService;
import com.gtis.plat.vo.PfOrganVo;
import com.gtis.plat.vo.UserInfo;
import com.gtis.web.SessionUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.data.domain.Page;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 违法用地巡查 控制器
 */
@Controller
@RequestMapping("/inspect")
public class InspectController extends BaseLogger{

    @Autowired
    private ActualInspectService inspectService;
    @Autowired
    private InspectPointService inspectPointService;
    @Autowired
    private ProjectService projectService;
    @Autowired
    private ProjectAnalysisService projectAnalysisService;
    @Autowired
    private InspectPlanService inspectPlanService;
    @Autowired
    private RegisterCardService registerCardService;
    @Autowired
    private RegionService regionService;
    @Autowired
    private GeometryService geometryService;
    @Autowired
    private ConfigService configService;
    @Autowired
    private UserIdentifyService userIdentifyService;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    @Autowired
    private DocumentService documentService;
    @Autowired
    private NodeService nodeService;

    /**
     * Holds the file-center upload parameters: "nid" is the MEDIA node id and "token" is that
     * node's token. It is null until getUploadParams first runs and then holds the same map for
     * every later upload. It is volatile, so a map assigned by one request thread is seen by other
     * threads.
     */
    private volatile Map uploadParams;

    /**
     * Shared Apache HttpClient that uploadMidea uses for its multipart POST to the file center.
     */
    @Autowired
    private HttpClient httpClient;


    /**
     * 注册日期格式转换
     */
    @InitBinder
    public void iniBinder(WebDataBinder webDataBinder) {
        // Binds Date fields in forms with the yyyy-MM-dd pattern. Because allowEmpty is true, an
        // empty text value becomes null instead of causing a binding error.
        webDataBinder.registerCustomEditor(Date.class, new CustomDateEditor(new SimpleDateFormat("yyyy-MM-dd"), true));
    }

    /**
     * 巡查总界面
     *
     * @param region
     * @param model
     * @return
     */
    @RequestMapping("/index")
    public String index(Model model, @RequestParam(required = false) String region) {

        // Only the config default is used here. Unlike the usual and special pages, this handler
        // does not consult the session user.
        if(isNull(region))
            region = AppConfig.getProperty("default.region.code");

        model.addAttribute("regionCode", region);
        return "inspect/index";
    }

    /**
     * 日常巡查
     * @param region
     * @param year
     * @param month
     * @return
     */
    @RequestMapping("/usual/index")
    public String usual(Model model, @RequestParam(required = false) String region,
                        @RequestParam(required = false) String year, @RequestParam(required = false) String month) {
        // Fallback order: the user's own region code; if that is null, the region code of the
        // first entry in getLstOragn(), cast to PfOrganVo. Admin users are always sent to the
        // default region, even when they have a region of their own.
        if(isNull(region)){
            UserInfo user = SessionUtil.getCurrentUser();
            region = user.getRegionCode() == null ? ((PfOrganVo) user.getLstOragn().get(0)).getRegionCode() : user.getRegionCode();
            if(isNull(region) || user.isAdmin())
                region = AppConfig.getProperty("default.region.code");
        }
        // Year and month default to today's values. Each override is assigned as soon as it
        // parses, so with year "2019" and month "x", the year becomes 2019 and the month stays
        // current; the empty catch discards the NumberFormatException.
        int currentYear = DateUtils.getCurrentYear();
        int currentMonth = DateUtils.getCurrentMonth();
        try {
            if(!isNull(year))
                currentYear = Integer.parseInt(year);
            if(!isNull(month))
                currentMonth = Integer.parseInt(month);
        }catch (Exception ex) {}
        // The same region value goes to the view and to the service, so the page label matches the
        // data queried.
        model.addAttribute("regionCode", isNull(region) ? AppConfig.getProperty("default.region.code") : region);
        model.addAttribute("content", inspectService.getPlanExecutionNormalDetail(currentMonth, currentYear, ((isNull(region) ? AppConfig.getProperty("default.region.code") : region))));
        model.addAttribute("year", String.valueOf(currentYear));
        // The view receives month as an int but year as a String.
        model.addAttribute("month", currentMonth);
        return "inspect/usual";
    }

    /**
     * 专项巡查
     * @param region
     * @param model
     * @param year
     * @param month
     * @return
     */
    @RequestMapping("/special/index")
    public String special(@RequestParam(required = false) String region, Model model,
                        @RequestParam(required = false) String year, @RequestParam(required = false) String month) {
        // Uses the same region fallback as usual(): user region, then the first organ's region,
        // then the default, and admins always get the default.
        if(isNull(region)) {
            UserInfo user = SessionUtil.getCurrentUser();
            region = user.getRegionCode() == null ? ((PfOrganVo) user.getLstOragn().get(0)).getRegionCode() : user.getRegionCode();
            if (isNull(region) || user.isAdmin())
                region = AppConfig.getProperty("default.region.code");
        }
        // Parsing rules match usual(). Unparsable values are ignored one at a time and the current
        // date's parts are kept.
        int currentYear = DateUtils.getCurrentYear();
        int currentMonth = DateUtils.getCurrentMonth();
        try {
            if(!isNull(year))
                currentYear = Integer.parseInt(year);
            if(!isNull(month))
                currentMonth = Integer.parseInt(month);
        }catch (Exception ex) {}
        model.addAttribute("regionCode", isNull(region) ? AppConfig.getProperty("default.region.code") : region);
        // The special-inspection detail takes the same month, year and region arguments as the
        // normal detail.
        model.addAttribute("content", inspectService.getPlanExecutionSpecialDetail(currentMonth, currentYear, isNull(region) ? AppConfig.getProperty("default.region.code") : region));
        model.addAttribute("year", String.valueOf(currentYear));
        model.addAttribute("month", currentMonth);
        return "inspect/special";
    }



    /**
     * 自动巡查
     * @param region
     * @param model
     * @return
     */
    @RequestMapping("auto/index")
    public String auto(@RequestParam(required = false) String region, Model model) {
        // Automatic inspection always shows the current month and year; it takes no year or month
        // parameters.
        model.addAttribute("regionCode", isNull(region) ? AppConfig.getProperty("default.region.code") : region);
        model.addAttribute("content", inspectService.getPlanExecutionAutoDetail(DateUtils.getCurrentMonth(), DateUtils.getCurrentYear(), isNull(region) ? AppConfig.getProperty("default.region.code") : region));
        return "inspect/auto";
    }



    /**
     * 获取时间轴 巡查 JSON
     * @return
     * @param from
     * @param to
     * @param regionCode
     */
    @RequestMapping("/timeline")
    @ResponseBody
    public Object timeline(@RequestParam(required = false)
                               @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) Date from,
                           @RequestParam(required = false)
                           @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) Date to,
                           @RequestParam(required = false) String regionCode
    ) {
        // All three filters are optional. from and to are parsed as ISO dates, and each may reach
        // the service as null.
        return inspectService.getInspects(from, to, regionCode);
    }

    /**
     * 根据ID获取 实际巡查记录
     * @param id
     * @return
     */
    @RequestMapping("/get/{id}")
    @ResponseBody
    public Object getActualInspectById(@PathVariable String id) {
        try {
            // Returns the actual inspection record for the id, wrapped by result(). Any exception
            // is reported under the "act.ins.get.error" message with the cause's text.
            return result(inspectService.getActualInspectInfo(id));
        } catch (Exception e) {
            throw new JSONMessageException(getMessage("act.ins.get.error", e.getLocalizedMessage()));
        }
    }


    /**
     * 根据计划ID获取 实际巡查记录
     * @param planId
     * @return
     */
    @RequestMapping("/actual/get/{planId}")
    @ResponseBody
    public Object getActualInspectByPlanId(@PathVariable String planId) {
        try {
            // Lists every actual inspection that belongs to the given plan id, using the same
            // error message as the single-record lookup.
            return result(inspectService.getActualInspectListByPlan(planId));
        } catch (Exception e) {
            throw new JSONMessageException(getMessage("act.ins.get.error", e.getLocalizedMessage()));
        }
    }

    /**
     * 根据 ID 获取巡查点 用于对巡查详情图形进行展示
     * @param id
     * @return
     */
    @RequestMapping("/point/get/{id}")
    @ResponseBody
    public Object getActualInspectPoint(@PathVariable String id) {
        try {
            // Returns a single inspection point; the detail map uses it to draw the point's
            // geometry.
            return result(inspectPointService.getInspectPoint(id));
        } catch (Exception e) {
            throw new JSONMessageException(getMessage("act.pnt.get.error", e.getLocalizedMessage()));
        }
    }

    /**
     * 分页列表
     * @param page
     * @param size
     * @return
     */
    @RequestMapping("/list")
    public Object list(@RequestParam int page, @RequestParam int size, Model model){
        // page is zero-based for the service and is shown one-based. pages is at least 1, so an
        // empty result renders as page 1 of 1 rather than 0.
        Page inspects = inspectService.getInspects(page, size);
        model.addAttribute("page", page + 1);
        model.addAttribute("pages", inspects.getTotalPages() == 0 ? 1 : inspects.getTotalPages());
        model.addAttribute("content", inspects.getContent());
        return "inspect/table-view";
    }

    /**
     * 列表界面
     * @param page
     * @param size
     * @param region
     * @param model
     * @return
     */
    @RequestMapping("/view/list")
    public String listView(
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size,
            @RequestParam(required = false) String region,
            @RequestParam(required = false) String startTime,
            @RequestParam(required = false) String endTime,
            @RequestParam(required = false) String operator,
            Model model) {
        // This list view falls back only to the configured default region, not to the user's
        // region.
        if(isNull(region)){
            region = getConfigProperty("default.region.code");
        }
        model.addAttribute("region", regionService.findRegion(region));
        // startTime and endTime go to the service as raw strings; they are not converted to dates
        // here.
        model.addAttribute("inspects", inspectService.getInspects(page, size, region,operator,startTime,endTime));
        model.addAttribute("regionCode", region);
        return "inspect/list-view-n";
    }

    @RequestMapping("/pnt/list")
    public Object pntList(@RequestParam int page, @RequestParam int size, Model model) {
        // Same paging convention as list(): the zero-based page goes in and page + 1 is shown,
        // with at least 1 page.
        Page inspects = inspectPointService.getProjectPnts(page, size);
        model.addAttribute("page", page + 1);
        model.addAttribute("pages", inspects.getTotalPages() == 0 ? 1 : inspects.getTotalPages());
        model.addAttribute("content", inspects.getContent());
        return "inspect/pnts";
    }

    @RequestMapping("/pnt/detail")
    public Object pntDetail(@RequestParam String id, Model model) {

        return "inspect/pnt/detail";
    }

    @RequestMapping("/point/list")
    public Object pointList(
            @RequestParam(defaultValue = "1") int page,
            @RequestParam(defaultValue = "10") int size,
            @RequestParam(required = false) String id,
            @RequestParam(required = false) String interval,
            @RequestParam(required = false) String region,
            Model model
    ) {

        try {
            // Here page defaults to 1, not 0, and is passed to the service unchanged along with
            // the constant -1. The returned map supplies "pageCount" and "result".
            Map<Object, Object> result = inspectService.getProjects(id, interval, page, size, region, -1);
            model.addAttribute("page", page);
            model.addAttribute("size", size);
            model.addAttribute("totalPages", result.get("pageCount"));
            model.addAttribute("content", result.get("result"));
            model.addAttribute("id", id);
            model.addAttribute("interval", interval);
            model.addAttribute("regionCode", region);
            return "inspect/pnt/list";
        } catch (Exception ex) {
            // Failures are reported through the "ins.list.error" message even though this handler
            // renders a view.
            throw new JSONMessageException(getMessage("ins.list.error", ex.getLocalizedMessage()));
        }
    }

    /**
     * 表格视图
     *
     * @param page
     * @param size
     * @param id
     * @param interval
     * @param region
     * @param ds
     * @param page1
     * @param proName
     * @param dgsj
     * @param jgsj
     * @param page2
     * @param page3
     * @param model
     * @return
     */
    @RequestMapping("/point/table")
    public Object pointTable(
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size,
            @RequestParam(required = false) String id,
            @RequestParam(required = false) String interval,
            @RequestParam(required = false) String region,
            @RequestParam(required = false, defaultValue = "-1") int ds,
            @RequestParam(defaultValue = "0") int page1,
            @RequestParam(required = false) String proName,
            @RequestParam(required = false) String dgsj,
            @RequestParam(required = false) String jgsj,
            @RequestParam(defaultValue = "0") int page2,
            @RequestParam(defaultValue = "0") int page3,
            Model model) {

        return "inspect/pnt/table";
    }

    /**
     * 表格视图
     *
     * @param page
     * @param size
     * @param id
     * @param interval
     * @param region
     * @param ds
     * @param page1
     * @param proName
     * @param dgsj
     * @param jgsj
     * @param page2
     * @param page3
     * @param model
     * @return
     */
    @RequestMapping("/point/illegal")
    public Object pointIllegalTable(
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size,
            @RequestParam(required = false) String id,
            @RequestParam(required = false, defaultValue = "month") String interval,
            @RequestParam(required = false) String region,
            @RequestParam(required = false, defaultValue = "-1") int ds,
            @RequestParam(defaultValue = "0") int page1,
            @RequestParam(required = false) String proName,
            @RequestParam(required = false) String dgsj,
            @RequestParam(required = false) String jgsj,
            @RequestParam(defaultValue = "0") int page2,
            @RequestParam(defaultValue = "0") int page3,
            Model model) {
        return "inspect/pnt/illegal-table";
    }

    /**
     * 巡查点详情界面
     * @param id
     * @param type
     * @param actualId
     * @param model
     * @return
     */
    @RequestMapping("/point/detail")
    public Object pointDetail(
            @RequestParam String id,
            @RequestParam String type,
            @RequestParam(required = false) String actualId,
            Model model
    ) {
        // Passes through the same id, type and optional actualId accepted by /point/timeline,
        // which returns the matching detail data as JSON.
        model.addAttribute("id", id);
        model.addAttribute("type", type);
        model.addAttribute("actualId", actualId);
        return "inspect/pnt/detail";
    }

    @RequestMapping("/point/timeline")
    @ResponseBody
    public Object detailTimeLine(
            @RequestParam String id,
            @RequestParam String type,
            @RequestParam(required = false) String actualId
    ) {

        // When actualId is given, the detail is narrowed to that actual inspection; otherwise only
        // id and type are used.
        return inspectPointService.getPointDetail(id, type, actualId);
    }
    /**
     * 巡查点定位界面
     * @param id
     * @return
     */
    @RequestMapping("/point/location")
    public Object locationProject(@RequestParam String id) {

        return  "inspect/pnt/location";
    }

    /**
     * 巡查点分析记录界面跳转
     * @param ids
     * @param type
     * @param model
     * @return
     */
    @RequestMapping("/point/analysis")
    public String anlysis(@RequestParam String ids, @RequestParam(value = "type", defaultValue = "single") String type, Model model) {
        // ids is a comma-separated list, so "p1,p2" becomes ["p1","p2"], and type defaults to
        // "single". If isNull(ids) holds, the view renders without "result" or "entity".
        if (!isNull(ids)) {
            String[] proids = ids.split(",");
            Map result = inspectPointService.analysis(proids, type);
            model.addAttribute("result", result.get("result"));
            model.addAttribute("entity", result.get("entity"));
        }
        return "inspect/pnt/analysis";
    }

    /**
     * 项目分析结果
     * @param proid
     * @return
     */
    @RequestMapping("/project/analysis/result")
    @ResponseBody
    public Object projectAnalysis(@RequestParam(value = "proid", required = true) String proid) {
        try {
            // On failure this throws a plain RuntimeException carrying the
            // "project.analysis.get.error" message, not a JSONMessageException.
            return result(projectAnalysisService.getByProId(proid));
        } catch (Exception e) {
            throw new RuntimeException(getMessage("project.analysis.get.error", e.getLocalizedMessage()));
        }
    }

    /**
     * 修改项目违法状态
     * @param proid
     * @param type
     * @param value
     * @return
     */
    @RequestMapping("/project/alter/state")
    @ResponseBody
    public Object alterIllegalState(
            @RequestParam(value = "proid", required = true) String proid,
            @RequestParam(value = "type", required = true) int type,
            @RequestParam(value = "value", required =true) boolean value) {
        try {
            Project project = projectService.getByProId(proid);
            // type 0 changes the project's illegal flag. Any other integer (1, 2, -1 …) changes
            // the confirmed-illegal flag instead. Both branches return true once the service
            // returns.
            if (type == 0) {
                projectService.alterIllegal(project, value);
                return result(true);
            } else {
                projectService.alterConfirmIllegal(project, value);
                return result(true);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage());
        }
    }

    /**
     * 卡片信息管理
     * @param type
     * @param proid
     * @param model
     * @return
     */
    @RequestMapping("/point/registercard")
    public String registerCard(@RequestParam(value = "type") String type, @RequestParam(value = "proid", required = true) String proid, Model model) {
        // Only these two card types are accepted. The check also limits the view name built below
        // from "inspect/pnt/" + type to inspect/pnt/yswftbhc and inspect/pnt/wfydlacc.
        if (!"yswftbhc".equals(type) && !"wfydlacc".equals(type)) {
            throw new JSONMessageException(getMessage("ins.card.type.error", type));
        }
        // The card is looked up by project id and type; entity and project go to the view so the
        // form can be shown with the project's data.
        Object entity = registerCardService.getRegisterCardByPro(proid, type);
        model.addAttribute("entity", entity);
        model.addAttribute("type", type);
        model.addAttribute("proid", proid);
        model.addAttribute("project", projectService.getByProId(proid));
        return "inspect/pnt/" + type;
    }


    /**
     * 保存 yswftbhc 登记卡
     * @param yswftbhc
     * @param proid
     * @param bindingResult
     * @return
     */
    @RequestMapping("/point/registercard/yswftbhc/save")
    @ResponseBody
    public Object saveYswftbhc(@ModelAttribute Yswftbhc yswftbhc, @RequestParam String proid, BindingResult bindingResult) {
        try {
            // The proid request parameter overwrites any proid bound into the card from the form,
            // so the card is saved against the project named in the request.
            yswftbhc.setProid(proid);
            return result(registerCardService.save(yswftbhc, proid));
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage());
        }
    }

    /**
     * 保存 wfydlacc 登记卡
     * @param wfydlacc
     * @param proid
     * @param bindingResult
     * @return
     */
    @RequestMapping("/point/registercard/wfydlacc/save")
    @ResponseBody
    public Object saveWfydlacc(@ModelAttribute Wfydlacc wfydlacc, @RequestParam String proid, BindingResult bindingResult) {
        try {
            // As with the yswftbhc card, the proid parameter wins over any bound value before
            // saving.
            wfydlacc.setProid(proid);
            return result(registerCardService.save(wfydlacc, proid));
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage());
        }
    }

    /**
     * 巡查执法轨迹查询
     * @return
     */
    @RequestMapping("/gps/tracks")
    @ResponseBody
    public Object getGpsTracks() {
        try {
           // Any failure is replaced by a fixed message, and the original exception's text is not
           // passed on.
           return  result(inspectService.getRecentGPSTracks());
        } catch (Exception ex) {
            throw new RuntimeException("GPS info error");
        }
    }

    /**
     * 用户轨迹
     * @param user
     * @return
     */
    @RequestMapping("/gps/user/info")
    @ResponseBody
    public Object getUserGpsTrack(@RequestParam String user){
        try {
            // Returns the track for the named user; failures are reported with the fixed text
            // "Tracks info error".
            return result(inspectService.getTrackByUser(user));
        } catch (Exception e) {
            throw new RuntimeException("Tracks info error");
        }
    }


    /**
     * 催办
     * @param id
     * @return
     */
    @RequestMapping("/reminder/{id}")
    @ResponseBody
    public Object reminderPlan(@PathVariable String id) {
        try {
            // Sends a reminder for the plan with this id; the service's return value is wrapped by
            // result().
            return result(inspectPlanService.reminderPlan(id));
        } catch (Exception ex) {
            throw new RuntimeException("催办计划异常");
        }
    }

    /**
     * 巡查点图片界面
     * @param id
     * @return
     */
    @RequestMapping("/img")
    public Object showPointImages(@RequestParam String id,  @RequestParam(required = false, defaultValue = "pictures") String type, @RequestParam(defaultValue = "0") int dataIndex, Model model) {
        // type defaults to "pictures" and dataIndex to 0. Both are passed to the image view
        // together with the inspection point.
        model.addAttribute("point", inspectPointService.getPoint(id));
        model.addAttribute("type", type);
        model.addAttribute("dataIndex", dataIndex);
        return "inspect/pnt/img";
    }

    /**
     * 导出巡查点草图
     * @param id
     * @param response
     */
    @RequestMapping("/export/point")
    public void exportPointSketch(@RequestParam String id, HttpServletResponse response) {
        try {
            // The point's sketch is serialized to JSON text, encoded with the JVM's default
            // charset, and sent as a download named <id>.txt.
            InspectPoint inspectPoint = inspectPointService.getPoint(id);
            String fileName = id + ".txt";
            String sketchStr = JSON.toJSONString(inspectPoint.getSketch());
            sendStream(new ByteArrayInputStream(sketchStr.getBytes()), response, fileName);
        } catch (Exception ex) {
            throw new JSONMessageException(getMessage(ex.toString(), ex.getLocalizedMessage()));
        }
    }

    /**
     * 导出巡查数据
     * @param actualId
     * @param response
     */
    @RequestMapping("/export")
    public void exportDetails(@RequestParam String actualId, HttpServletResponse response) {
        try {
            // The export data is turned into text with toString(), parsed back into a Map, and
            // written to a workbook named records.xlsx. The bytes of the resulting Document are
            // then streamed to the response.
            Object result = inspectService.getExportData(actualId);
            Document document = null;
            String fileName = "records.xlsx";
            Map data = (Map) JSON.parse(result.toString());
            document = documentService.writeExcel(data, fileName);
            sendStream(new ByteArrayInputStream(document.getContent()), response, fileName);
        } catch (Exception ex) {
            throw new JSONMessageException(getMessage(ex.toString(), ex.getLocalizedMessage()));
        }
    }
    /**
     * 查询巡查记录列表
     * @param page
     * @param size
     * @param region
     * @param model
     * @return
     */
    @RequestMapping("/search")
    public String search(
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size,
            @RequestParam(required = false) String region,
            Model model, HttpServletRequest request) {
        // Collects every request parameter into p. The same map goes to the view as "p" and to the
        // service as query filters.
        Map p = HttpRequestUtils.getRequestValues(request);
        model.addAttribute("p",p);
        // The region shown on the page falls back to the current user's region. The service call
        // and regionCode still receive the raw region, which may be null.
        model.addAttribute("region", regionService.findRegion(!isNull(region) ? region : getCurrentUserRegionCode()));
        model.addAttribute("inspects", inspectService.getInspects(page, size, region,p));
        model.addAttribute("regionCode", region);
        // Supplies the current user's region followed by its child regions, for region selection
        // on the page.
        model.addAttribute("regions", getRegionList());
        return "inspect/list-view-n";
    }

    /**
     * 根据line对象里的ID列表获取实际巡查记录
     * @param ids
     * @return
     */
    @RequestMapping("/inspectRoute")
    @ResponseBody
    public Object getActualInspects(@RequestParam("ids") String ids){
        try{
                // ids is split on commas, so "a,b,c" looks up three records. Any failure becomes
                // the fixed "json.inspect.false" message.
                return result(inspectService.getActualInspects(ids.split(",")));
        }catch (Exception e){
            throw new JSONMessageException(getMessage("json.inspect.false"));
        }
    }

    @RequestMapping("/records/export")
    public void exportRecords(@RequestParam String id, HttpServletResponse response) {
        try {
            // Builds the export document for this inspection and lets sendDocument write it to the
            // response.
            sendDocument(response, inspectService.exportInspect(id));
        } catch (Exception e) {
            throw new JSONMessageException(e.getMessage());
        }
    }

    /**
     * 巡查记录，编辑
     * @param data
     * @return
     */
    @RequestMapping("/ajax/save")
    @ResponseBody
    public Object insertActualInspect(@RequestParam String data) {
        try{
            Map jsonMap = new HashMap();
            // Only a payload that contains the text "xcds" is processed; any other payload falls
            // through to result(false). The whole data string is parsed as one JSON object and
            // rebuilt key by key into jsonMap.
            if (data.contains("xcds")){
                data.substring(data.indexOf("xcds"),data.length()-1);
                Map map = JSON.parseObject(data);

                // Key mapping: "xcds" becomes "inspectPoints", "tracks" is parsed from a string
                // into a JSON array, "inspectPlan" becomes an InspectPlan holding only the id, and
                // every other key is copied unchanged.
                for (Map.Entry entrys : (Set<Map.Entry>)map.entrySet()){
                    if (entrys.getKey().equals("xcds")){
                        List list1 = new ArrayList();
                        // xcds may hold one JSON string, which gives one InspectPoint, or a list
                        // of JSON strings. Any list element that is not a String raises
                        // ClassCastException, which the outer catch reports as a create error.
                        if (entrys.getValue() instanceof String){
                            list1.add(JSON.parseObject((String)entrys.getValue(), InspectPoint.class));
                        }else {
                            List<String> lists2 = (List<String>)entrys.getValue();
                            for (String value :lists2 ){
                                list1.add(JSON.parseObject(value,InspectPoint.class));
                            }
                        }
                        jsonMap.put("inspectPoints",list1);
                    }else if (entrys.getKey().equals("tracks")){
                        // tracks must arrive as a JSON array encoded inside a string. Any other
                        // value type fails the cast and is reported as a create error.
                        jsonMap.put(entrys.getKey(),JSON.parseArray((String)entrys.getValue()));
                    }else if (entrys.getKey().equals("inspectPlan")){
                        InspectPlan inspectPlan = new InspectPlan();
                        // Only the plan id is set on this InspectPlan; none of its other fields
                        // are filled.
                        inspectPlan.setId((String)entrys.getValue());
                        jsonMap.put(entrys.getKey(),inspectPlan);
                    }else {
                        jsonMap.put(entrys.getKey(),entrys.getValue());
                    }
                }
                // Admins are recorded with the fixed operator name "Admin". Other users are
                // recorded by username, which replaces any "operator" key the client sent.
                if (userIdentifyService.getCurrentUser().isAdmin()){
                    jsonMap.put("operator","Admin");
                }else {
                    jsonMap.put("operator",userIdentifyService.getCurrentUser().getUsername());
                }
                // The map is serialized and parsed again so that fastjson maps its keys onto
                // ActualInspect fields, including the typed inspectPoints list and the
                // InspectPlan.
                ActualInspect actualInspect =  (ActualInspect)inspectService.insert(JSONObject.parseObject(JSON.toJSONString(jsonMap),ActualInspect.class));
                return result(true);
            }
        }catch (Exception e){
            // Any parse, cast or insert failure is reported through the "ins.inspect.create.error"
            // message with the cause's text.
            throw new JSONMessageException(getMessage("ins.inspect.create.error",e.getLocalizedMessage()));
        }

        // Reached only when data does not contain "xcds".
        return result(false);
    }

    @RequestMapping("/insertInspect")
    public String insertInspect(@RequestParam(required = false) String region,Model model,HttpServletRequest request){
        // Prepares the upload form the same way as search(): request parameters as "p", the
        // displayed region with the user's region as fallback, and the region list.
        Map p = HttpRequestUtils.getRequestValues(request);
        model.addAttribute("p",p);
        model.addAttribute("region", regionService.findRegion(!isNull(region) ? region : getCurrentUserRegionCode()));
        model.addAttribute("regionCode", region);
        model.addAttribute("regions", getRegionList());
        try{
            // Loads the "infocardFields" configuration for the form. If loading fails, the stack
            // trace is printed and the page renders without "result".
            Map result = configService.getEntityContent("infocardFields");
            model.addAttribute("result",result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return "inspect/inspect-upload";
    }

    /**
     * 上传多媒体附件 返回文件系统的ID
     * @param path 文件位置, 须在上传目录 upload.dir 内 (可为相对该目录的路径)
     * @return fileId
     */
    @RequestMapping("/ajax/upload")
    @ResponseBody
    public Object uploadMidea(@RequestParam String path){

        // Both paths are made absolute and normalized before comparison. With upload.dir /data/up,
        // "a/b.jpg" resolves to /data/up/a/b.jpg and is accepted, while "../x" normalizes to
        // /data/x and "/etc/p" replaces the base, so both fail startsWith. Path.startsWith
        // compares whole name elements, so /data/upload2 does not count as inside /data/up.
        Path uploadDir = Paths.get(getConfigProperty("upload.dir")).toAbsolutePath().normalize();
        Path file = uploadDir.resolve(path).normalize();
        if (!file.startsWith(uploadDir)) {
            throw new JSONMessageException(getMessage("ins.upload.path.error", path));
        }
        String uploadUrl = getConfigProperty("fileCenter.url");
        // The token and nid come from the cached upload parameters; client=other and rename=true
        // are sent on every upload.
        String params = "?token=" + getUploadParams().get("token") + "&nid=" + getUploadParams().get("nid") + "&client=other&rename=true";
        String upLoadUrl = uploadUrl + "/file/upload.do" + params;
        HttpPost httpPost = new HttpPost(upLoadUrl);

        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);//浏览器兼容模式
        //设置UTF-8编码
        multipartEntityBuilder.setCharset(Charset.forName("UTF-8"));
        //使用addBinaryBody方法，添加本地文件
        multipartEntityBuilder.addBinaryBody(path.lastIndexOf(".") < 0 ? "file" : path.substring(path.lastIndexOf("."),path.length()), file.toFile());
        // The file is added under a field named after its extension taken from path, dot included:
        // "a/b.jpg" gives ".jpg", and a path with no dot gives "file".
        HttpEntity entity = multipartEntityBuilder.build();
        httpPost.setEntity(entity);
        //发起请求
        HttpResponse res = null;
        try {
            // Network and protocol failures from the POST surface as a JSONMessageException with
            // the IO error's text.
            res = httpClient.execute(httpPost);
        } catch (IOException e) {
            throw new JSONMessageException(e.getLocalizedMessage());
        }
        try {
            // Only HTTP 200 is handled. The body is parsed as JSON and file.id is read as an
            // Integer, so {"file":{"id":42}} returns the bare number 42, not wrapped by result().
            if (HttpServletResponse.SC_OK == res.getStatusLine().getStatusCode()) {
                String resultString = getStringByStream(res.getEntity().getContent());
                //将json对象解析为Map集合
                Map result = JSON.parseObject(resultString, Map.class);
                int id = (Integer)((Map)result.get("file")).get("id");
                return id;
            }
        } catch (IOException e) {
            // IO errors while reading the body are only logged, and the method falls through to
            // result("").
            logger.error(e.getLocalizedMessage());
        } catch (Exception ex) {
            // A missing "file" object, a non-integer id or unparsable JSON is logged here, and the
            // caller gets result("").
            logger.error(ex.getLocalizedMessage());
        }
        // Returned for any non-200 status as well as after a logged failure.
        return result("");
    }

    /**
     * 将TXT 轨迹文件解析为JSON串
     * @param file
     * @param request
     * @return
     */
    @RequestMapping("/ajax/readTracks")
    @ResponseBody
    public Object readTracks(@RequestParam("file") MultipartFile file,HttpServletRequest request){
        String path = null;
        File file1 = null;
        //获取当前web应用程序路径，以根据相对路径获取绝对路径
        String realPath = request.getSession().getServletContext().getRealPath("/WEB-INF/");
        try {
            //只取文件名部分，防止路径穿越
            String fileName = new File(file.getOriginalFilename()).getName();
            FileUtils.copyInputStreamToFile(file.getInputStream(), new File(realPath, fileName));
            path = realPath+File.separator+fileName;
            file1 = new File(path);
            FileReader reader = null;
            // FileReader decodes the text with the platform default charset and reads it in
            // 1024-char chunks into str.
            reader = new FileReader(file1);
            char[] bb = new char[1024];
            StringBuffer str = new StringBuffer();
            int n;
            while ((n = reader.read(bb)) != -1) {
                str.append(bb, 0, n);
            }
            reader.close();
            // The StringBuffer holding the whole file text is passed to result().
            return result(str);
        } catch (Exception e) {
            // Any copy or read failure is printed, and the caller gets result("read error").
            e.printStackTrace();
        }finally {
            // Runs after both the success and the failure path, deleting the copied file once
            // file1 has been set.
            if (file1 != null && file1.exists()) file1.delete();
        }
        return result("read error");
    }

    /**
     * 逻辑删除实际巡查记录
     * @param id
     * @return
     */
    @RequestMapping("/remove")
    public String removeInspect(@RequestParam String id) {
        // Performs a logical delete: the record is kept, its enabled flag is set to false, and it
        // is saved again through insert. The browser is then redirected to the search page.
        ActualInspect inspect=(ActualInspect) inspectService.getActualInspectById(id);
        inspect.setEnabled(false);
        inspectService.insert(inspect);
        return "redirect:/inspect/search";
    }

    /**
     * Builds the map once: it looks up the "LEAS_WORK" workspace and its "MEDIA" node, then asks
     * nodeService for that node's token. The field is assigned only after both entries are in
     * place, so other threads reading uploadParams see a complete map.
     */
    private Map getUploadParams() {
        if(isNull(uploadParams)) {
            Map params = new HashMap<>();
            Space space = nodeService.getWorkSpace("LEAS_WORK", true);
            Node media = nodeService.getNode(space.getId(), "MEDIA", true);
            String fcToken = nodeService.getToken(media);
            if(isNull(fcToken)) {
                fcToken = "YOUR_FILE_CENTER_TOKEN";
            }
            // nid is the MEDIA node's id; uploadMidea sends it as the target node in the upload
            // query.
            int nid = media.getId();
            params.put("nid", nid);
            params.put("token", fcToken);
            uploadParams = params;
        }
        return uploadParams;
    }

    /**
     * The returned list starts with the current user's own region, followed by its children. The
     * insert at index 0 requires getChildren to return a modifiable list.
     */
    private List<Region> getRegionList(){
        String currentRegion = getCurrentUserRegionCode();
        List<Region> regions = regionService.getChildren(currentRegion);
        regions.add(0, regionService.findRegion(currentRegion));
        return regions;
    }
    /**
     * 将InputStream逐字节读取为String
     *
     * @param is
     * @return
     * @throws IOException
     */
    private String getStringByStream(java.io.InputStream is) throws IOException {
        //主要是is中读取每一个字符
        StringBuffer b = new StringBuffer();
        // Reads the stream until read() returns -1, turning each byte 0–255 into one char of the
        // same value; no charset decoding is applied and the stream is not closed here.
        int ch;
        //每次从输入流中读取一个字节，值存到ch中
        while ((ch = is.read()) != -1) {
            //将ch以字符的形式追加到StringBuffer中
            b.append((char) ch);
        }
        return b.toString();

    }

}
