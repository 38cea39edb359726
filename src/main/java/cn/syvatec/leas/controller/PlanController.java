/*
 * Maps the /plan URLs of a Spring MVC controller for inspection plans to Thymeleaf-style view
 * names, redirects or JSON results, and passes all reading and writing to injected services. Page
 * handlers fill the Model with paging attributes, usually a one-based page number and at least one
 * total page, plus a region list built by getRegionList. JSON handlers wrap service output with
 * the inherited result helper and turn any exception into a JSONMessageException carrying a
 * message. Write actions such as delete, gd, save, del and push call the service and then redirect
 * to a listing page. The class keeps no request state in fields, only the injected services.
 */
package cn.syvatec.leas.controller;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.entity.InspectPlan;
import cn.syvatec.leas.entity.Region;
import cn.syvatec.leas.entity.RemindCart;
import cn.syvatec.leas.event.JSONMessageException;
import cn.syvatec.leas.service.InspectPlanService;
import cn.syvatec.leas.service.ProjectService;
import cn.syvatec.leas.service.RegionService;
import cn.syvatec.leas.service.RemindCartService;
import cn.syvatec.leas.service.UserIdentifyService;
import cn.syvatec.leas.utils.DateUtils;
import cn.syvatec.leas.utils.HttpRequestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gtis.config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Describe: 巡查计划控制器
 */
@Controller
@RequestMapping("/plan")
public class PlanController extends BaseLogger {
    /**
     * Used by almost every handler for plan queries and changes; chart, the two month views and
     * getChildRegion do not touch it.
     */
    @Autowired
    private InspectPlanService planService;

    /**
     * Supplies the region hierarchy for getChildRegion and getRegionList.
     */
    @Autowired
    private RegionService regionService;

    /**
     * Used only by planExecution, to resolve the data source and page the projects tied to a plan.
     */
    @Autowired
    private ProjectService projectService;

    /**
     * Used only by planExecution, to fetch the current user's remind cart.
     */
    @Autowired
    private RemindCartService remindCartService;

    /**
     * Gives planExecution the current user, whose id selects the remind cart.
     */
    @Autowired
    private UserIdentifyService userIdentifyService;

    /**
     * Makes every Date bound from request text, such as InspectPlan fields in save and edit, parse
     * as year-month-day with hyphens; the false flag rejects empty text, so a blank date field
     * causes a binding error instead of null.
     */
    @InitBinder
    public void iniBinder(WebDataBinder webDataBinder) {
        webDataBinder.registerCustomEditor(Date.class, new CustomDateEditor(new SimpleDateFormat("yyyy-MM-dd"), false));
    }

    @RequestMapping("/index")
    public String index(Model model, @RequestParam(required = false) String region, @RequestParam(required = false) String id) {
        // Both lists use the interval named by the plan.view.interval property. This call builds
        // the thisWeek list, and the next call adds the date from DateUtils.getNextWeek() to build
        // nextWeek. A missing region reaches the service as null.
        List<InspectPlan> tWeekPlans = planService.getRecentPlan(InspectPlanService.Interval.get(AppConfig.getProperty("plan.view.interval")), region);
        List<InspectPlan> nWeekPlans = planService.getRecentPlan(InspectPlanService.Interval.get(AppConfig.getProperty("plan.view.interval")), DateUtils.getNextWeek(), region);

        model.addAttribute("thisWeek", tWeekPlans);
        model.addAttribute("nextWeek", nWeekPlans);
        model.addAttribute("regionCode", region);
        model.addAttribute("regions", getRegionList());
        model.addAttribute("id", id);
        return "plan/index";
    }

    /**
     * Deletes the plan by id and returns to /plan; nothing is reported back to the browser.
     */
    @RequestMapping("/delete/{id}")
    public String delete(@PathVariable String id) {
        planService.delete(id);
        return "redirect:/plan";
    }

    @RequestMapping("/gd/{id}")
    public String gd(@PathVariable String id) {
        // Passes an empty type string; the /del handler makes the same call with a caller-chosen
        // type.
        planService.gd(id, "");
        return "redirect:/plan";
    }

    @RequestMapping("/chart")
    public String chart() {
        return "chart";
    }

    /**
     * The page in the path is zero-based while the model gets page + 1. The page count is forced
     * to at least 1, so 0 rows at page 0 size 10 gives page 1, pages 1, total 0.
     */
    @RequestMapping("/list/{page}/{size}")
    public String list(@PathVariable int page, @PathVariable int size, Model model) {
        Page pages = planService.getPlans(page, size);
        model.addAttribute("page", page + 1);
        model.addAttribute("pages", pages.getTotalPages() == 0 ? 1 : pages.getTotalPages());
        model.addAttribute("total", pages.getTotalElements());
        model.addAttribute("content", pages.getContent());
        return "plan/list";
    }

    @RequestMapping("/get/{id}")
    @ResponseBody
    public Object getPlan(@PathVariable String id) {
        try {
            // A null result makes the setter calls below throw; the catch turns that into the
            // ins.plan.get.error message.
            InspectPlan inspectPlan = (InspectPlan) planService.getInspectPlanById(id);
            // The point and inspection sets are replaced with empty ones before serialization, so
            // the JSON carries the plan's own fields without those collections.
            inspectPlan.setInspectPoints(new HashSet<>());
            inspectPlan.setActualInspects(new HashSet<>());
            return result(JSON.toJSON(inspectPlan));
        } catch (Exception e) {
            throw new JSONMessageException(getMessage("ins.plan.get.error", e.getLocalizedMessage()));
        }
    }

    /**
     * Binds form fields into an InspectPlan, updates it, and redirects relative to /plan to the
     * first page of ten rows.
     */
    @RequestMapping(value = "/edit", method = RequestMethod.POST)
    public String edit(@ModelAttribute InspectPlan plan) {
        planService.update(plan);
        return "redirect:list/0/10";
    }

    @RequestMapping("/ajax/save")
    @ResponseBody
    public Object insert(@RequestParam String data) {
        try {
            // The JSON text is turned into a plan by InspectPlan.fromJSON. The caller gets only
            // true on success, and any parsing or insert failure maps to ins.plan.create.error.
            InspectPlan inspectPlan = (InspectPlan) planService.insert(InspectPlan.fromJSON(data));
            return result(true);
        } catch (Exception e) {
            throw new JSONMessageException(getMessage("ins.plan.create.error", e.getLocalizedMessage()));
        }
    }

    /**
     * Because a BindingResult follows the model attribute, binding errors such as a bad date do
     * not stop the request, and the handler inserts whatever fields were bound.
     */
    @RequestMapping(value = "/save", method = RequestMethod.POST)
    public String save(@ModelAttribute InspectPlan plan, BindingResult results, HttpServletRequest request) {
        planService.insert(plan);
        return "redirect:/plan";
    }

    /**
     * An overload of edit told apart by its parameters. It is reached through /del and passes the
     * given type to gd before returning to the search page.
     */
    @RequestMapping("/del")
    public String edit(@RequestParam String id, @RequestParam String type) {
        planService.gd(id, type);
        return "redirect:/plan/search";
    }

    @RequestMapping("/route/upload")
    @ResponseBody
    public Object upLoadRoute(@RequestParam("id") String id,
                              @RequestParam("tracks") String tracks,
                              @RequestParam("inspectPoints") String inspectPoints) {
        try {
            // Both tracks and inspectPoints must be JSON array text. Malformed input throws here
            // or in the next parse and is reported with ins.plan.route.error.
            List pnts = JSONObject.parseArray(inspectPoints);
            // Logs the raw point JSON at info level before the update.
            logger.info(inspectPoints);
            planService.updateRoute(id,
                    JSONObject.parseArray(tracks),
                    pnts);
            return result(getMessage("ins.plan.route.ok"));
        } catch (Exception e) {
            throw new JSONMessageException(getMessage("ins.plan.route.error", e.getLocalizedMessage()));
        }
    }

    /**
     * Describe: 获取计划点
     */
    @RequestMapping("/pnts")
    @ResponseBody
    public Object getPntsByPlan(@RequestParam("id") String id) {
        try {
            // Reuses the route error key rather than a key of its own.
            return result(planService.getPntsByPlan(id));
        } catch (Exception e) {
            throw new JSONMessageException(getMessage("ins.plan.route.error", e.getLocalizedMessage()));
        }
    }

    /**
     * Describe: 获取路径和计划点
     */
    @RequestMapping("/tracks/pnts")
    @ResponseBody
    public Object getTracksAndPntsByPlan(@RequestParam("id") String id) {
        try {
            return result(planService.getTracksAndPntsByPlan(id));
        } catch (Exception e) {
            throw new JSONMessageException(getMessage("ins.plan.get.error", e.getLocalizedMessage()));
        }
    }

    /**
     * Describe:查询单位月计划
     */
    @RequestMapping("/month")
    public Object monthPlanTbl(Model model) {
        // With no @ResponseBody, the returned String is used as a view name even though the
        // declared type is Object; the same holds for monthPlanDetail and pushPlan.
        return "plan/month/month_plan_tbl";
    }

    /**
     * Describe: 月计划编辑ACTION
     */
    @RequestMapping("/month/detail")
    public Object monthPlanDetail(Model model) {
        return "plan/month/month_plan_detail";
    }

    @RequestMapping("/query/plan/{page}/{size}")
    public String queryPlan(@PathVariable int page, @PathVariable int size, @RequestParam String data, Model model) {
        // The JSON in data gives only the filters year, month, unit and type. Unlike /list, page
        // is stored as received, and the page count goes under totalPages.
        InspectPlan inspectPlan = InspectPlan.fromJSON(data);
        Page<InspectPlan> pages = planService.queryPlan(page, size, inspectPlan.getYear(), inspectPlan.getMonth(), inspectPlan.getUnit(), inspectPlan.getType());
        model.addAttribute("page", page);
        model.addAttribute("size", size);
        model.addAttribute("totalPages", pages.getTotalPages());
        model.addAttribute("content", pages.getContent());
        return "plan/list";
    }

    @RequestMapping("/queryplan")
    public String queryPlan(@RequestParam(required = false, defaultValue = "0") int page, @RequestParam(required = false, defaultValue = "10") int size, @RequestParam(required = false) String region, @RequestParam(required = false, defaultValue = "false") boolean query, @RequestParam(required = false) String start, @RequestParam(required = false) String end, @RequestParam(required = false) String id, Model model) {
        // With an id, the one plan is shown as a single-item page (page, size, pages and total all
        // 1) and the search filters are ignored. Without one, region and the start and end strings
        // drive the search.
        if (!isNull(id)) {
            InspectPlan inspectPlan = (InspectPlan) planService.get(id);
            List<InspectPlan> inspectPlans = new ArrayList<InspectPlan>();
            inspectPlans.add(inspectPlan);
            model.addAttribute("query", false);
            model.addAttribute("page", 1);
            model.addAttribute("size", 1);
            model.addAttribute("pages", 1);
            model.addAttribute("content", inspectPlans);
            model.addAttribute("total", 1);
            model.addAttribute("regionCode", region);
            model.addAttribute("regions", getRegionList());
            model.addAttribute("start", start);
            model.addAttribute("end", end);
            model.addAttribute("id", id);
        } else {
            Page<InspectPlan> pages = planService.queryPlan(page, size, region, start, end);
            model.addAttribute("query", query);
            // As in /list, the zero-based request page is shown one-based, with at least one total
            // page.
            model.addAttribute("page", page + 1);
            model.addAttribute("size", size);
            model.addAttribute("pages", pages.getTotalPages() == 0 ? 1 : pages.getTotalPages());
            model.addAttribute("content", pages.getContent());
            model.addAttribute("total", pages.getTotalElements());
            model.addAttribute("regionCode", region);
            model.addAttribute("regions", getRegionList());
            model.addAttribute("start", start);
            model.addAttribute("end", end);
            model.addAttribute("id", id);
        }

        // The view receives yesterday's date under the name nextDay; both branches share this.
        Date yesterday = DateUtils.getYesterday();
        model.addAttribute("nextDay", yesterday);
        return "plan/list";
    }

    @RequestMapping("/search")
    public String search(@RequestParam(defaultValue = "0") int page,
                         @RequestParam(defaultValue = "10") int size,
                         @RequestParam(required = false) String region,
                         Model model,
                         HttpServletRequest request,
                         @RequestParam(required = false) String id) {
        // Same single-plan shortcut as /queryplan, though the region list, region code and id are
        // added after the branch, for both cases.
        if (!isNull(id)) {
            InspectPlan inspectPlan = (InspectPlan) planService.get(id);
            List<InspectPlan> inspectPlans = new ArrayList<InspectPlan>();
            inspectPlans.add(inspectPlan);
            model.addAttribute("page", 1);
            model.addAttribute("size", 1);
            model.addAttribute("pages", 1);
            model.addAttribute("content", inspectPlans);
            model.addAttribute("total", 1);
        } else {
            // Every request parameter is gathered into p, which filters the search and goes back
            // to the view so the form can keep its values.
            Map p = HttpRequestUtils.getRequestValues(request);
            Page<InspectPlan> pages = planService.search(page, size, region, p);
            model.addAttribute("p", p);
            model.addAttribute("page", page + 1);
            model.addAttribute("size", size);
            model.addAttribute("pages", pages.getTotalPages() == 0 ? 1 : pages.getTotalPages());
            model.addAttribute("content", pages.getContent());
            model.addAttribute("total", pages.getTotalElements());
        }
        // Only the displayed region falls back to the default.region.code property; the search
        // above got the raw, possibly null, region.
        model.addAttribute("regionCode", isNull(region) ? getConfigProperty("default.region.code") : region);
        model.addAttribute("regions", getRegionList());
        model.addAttribute("id", id);

        Date yesterday = DateUtils.getYesterday();
        model.addAttribute("nextDay", yesterday);
        return "plan/list-n";
    }

    @RequestMapping("/execution")
    public String planExecution(@RequestParam String planId,
                                @RequestParam(required = false, defaultValue = "-1") int dataSource,
                                @RequestParam(defaultValue = "0") int page,
                                @RequestParam(defaultValue = "20") int size,
                                Model model) {
        // The default of -1 is passed to getDefaultDataSource, which yields the data source used
        // for the project search below.
        int ds = projectService.getDefaultDataSource(dataSource);
        // Loads the plan and then hands it to reLoadPoint, whose result is what the view shows.
        InspectPlan inspectPlan = planService.reLoadPoint((InspectPlan) planService.get(planId));
        Page pages = projectService.search(ds, page, size, planId);
        RemindCart remindCart = remindCartService.getByUserId(userIdentifyService.getCurrentUser().getId());

        // The pages, ds and one-based page values go into this map and again as direct model
        // attributes. The map also fixes interval to all, illegal to false, and regionCode and p
        // to null.
        Map map = new HashMap();
        map.put("pages", pages);
        map.put("ds", ds);
        map.put("page", page + 1);
        map.put("interval", "all");
        map.put("illegal", false);
        map.put("regionCode", null);
        map.put("p", null);

        model.addAttribute("map", map);
        model.addAttribute("plan", inspectPlan);
        model.addAttribute("ds", ds);
        model.addAttribute("planId", planId);
        model.addAttribute("remindCart", remindCart);
        model.addAttribute("pages", pages);
        model.addAttribute("page", page + 1);

        return "plan/execution";
    }

    /**
     * Describe:获取该单位当前巡查频率
     */
    @RequestMapping("/get/frequency")
    @ResponseBody
    public Object getCurrentFrequency(@RequestParam int year, @RequestParam int month, @RequestParam int week, @RequestParam int type, @RequestParam String unit) {
        try {
            // Returns the count from the service for the given year, month, week, type and unit;
            // on failure the raw exception text is sent instead of a message key.
            int count = planService.getPlanCurrentFrequency(year, month, week, type, unit);
            return result(count);
        } catch (Exception ex) {
            throw new JSONMessageException(ex.getLocalizedMessage());
        }
    }

    /**
     * Describe:查询计划下属行政区域
     */
    @RequestMapping("/get/child")
    @ResponseBody
    public Object getChildRegion(@RequestParam String region) {
        try {
            // The requested region goes first, then its children, each reduced to an id (code) and
            // text (name) pair. A region with two children gives three entries, the region itself
            // at index 0.
            Region current = regionService.findRegion(region);
            List<Region> children = regionService.getChildren(region);
            children.add(0, current);
            List<Map> list = new ArrayList<Map>();
            for (Region region1 : children) {
                Map map = new HashMap();
                map.put("id", region1.getCode());
                map.put("text", region1.getName());
                list.add(map);
            }
            return result(list);
        } catch (Exception ex) {
            throw new JSONMessageException(ex.getLocalizedMessage());
        }
    }

    /**
     * Builds the same parent-then-children list as getChildRegion, but for the current user's
     * region and as Region objects. It inserts into the list returned by getChildren, so that list
     * must be modifiable.
     */
    private List<Region> getRegionList() {

        String currentRegion = getCurrentUserRegionCode();
        List<Region> regions = regionService.getChildren(currentRegion);
        regions.add(0, regionService.findRegion(currentRegion));
        return regions;
    }

    @RequestMapping("/push")
    public Object pushPlan(@RequestParam String id, @RequestParam(required = false) String unit) {
        // unit is optional and reaches pushPlan as null when absent.
        planService.pushPlan(id, unit);
        return "redirect:/plan/search";
    }

    /**
     * 获取某区域本周的计划
     */
    @RequestMapping("/ajax/p")
    @ResponseBody
    public Object getPlanOneWeek(@RequestParam String region) {
        try {
            getCurrentUserRegionCode();
            // The week is bounded by the first and last days of the current week from DateUtils.
            // Each plan becomes an id and text pair of its id and name.
            List<InspectPlan> inspectPlans = planService.getInspectPlans(DateUtils.getFirstDayofWeek(), DateUtils.getLastDayofWeek(), region);
            List list = new ArrayList<Map>();
            for (InspectPlan inspectPlan : inspectPlans) {
                Map map = new HashMap<String, String>();
                map.put("id", inspectPlan.getId());
                map.put("text", inspectPlan.getName());
                list.add(map);
            }
            return result(list);
        } catch (Exception e) {
            throw new JSONMessageException(e.getLocalizedMessage());
        }
    }
}
