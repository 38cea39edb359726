/*
 * Turns JSON text sent by field devices into inspection records, projects, info cards and
 * inspection plans, and turns stored plans back into JSON for download. Each upload method parses
 * the payload with fastjson, copies the keys named by the Field enum into entities, and saves them
 * through the injected services. It replies with a map holding "success" and either "result" or
 * "msg"; exceptions raised inside the try block are reported in that map instead of being thrown.
 * The download methods pass each plan through convertInspectPlan, which detaches the plan's
 * related objects before serializing, and then copy a chosen subset of keys. Login checks that the
 * device is registered, authenticates the user, and adds organisation and file-centre details.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.entity.ActualInspect;
import cn.syvatec.leas.entity.Device;
import cn.syvatec.leas.entity.InspectPlan;
import cn.syvatec.leas.entity.InspectPoint;
import cn.syvatec.leas.entity.Project;
import cn.syvatec.leas.service.ActualInspectService;
import cn.syvatec.leas.service.DeviceService;
import cn.syvatec.leas.service.EntityService;
import cn.syvatec.leas.service.GatewayService;
import cn.syvatec.leas.service.InfoCardService;
import cn.syvatec.leas.service.InspectPlanService;
import cn.syvatec.leas.service.InspectPointService;
import cn.syvatec.leas.service.ProjectService;
import cn.syvatec.leas.service.UserIdentifyService;
import cn.syvatec.onemap.security.IdentityService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.gtis.fileCenter.model.Node;
import com.gtis.fileCenter.model.Space;
import com.gtis.fileCenter.service.NodeService;
import com.gtis.plat.service.SysUserService;
import com.gtis.plat.vo.PfOrganVo;
import com.gtis.plat.vo.PfUserVo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring-managed bean. Its only mutable members are the per-thread date formats, so all request
 * data stays in local variables.
 */
@Service
public class GatewayServiceimpl extends BaseLogger implements GatewayService {

    /**
     * Each constant's name() is the exact JSON key that is read from or written to payloads, so
     * renaming a constant changes the wire format.
     */
    private enum Field {
        name,          // 任务名称
        operator,      // 巡查人
        deviceId,      // 设备号
        planId,        // 计划id
        plan,          // 计划详情
        regionCode,    // 行政区划代码
        inspectType,   // 巡查类型
        startTime,     // 开始时间
        endTime,       // 结束时间
        tracks,        // 轨迹坐标点
        xcds,          // 巡查点
        year,          // 年（巡查计划参数）
        month,         // 月（巡查计划参数）
        week,          // 周（巡查计划参数）
        frequency,     // 频次（巡查计划参数）
        unit,
        area,          // 范围（可不传）
        inspectPoints, // 巡查点
        properties,    // 项目属性
        media,         // 附件信息
        sketch,        // 范围
        property,
        proId,
        dataSource,
        createAt
    }

    /**
     * Maps a month in the range 1..12 to its quarter, so 7 gives 3 and 12 gives 4. Any other
     * value, including the 0 that downLoadPlan starts with, gives 0.
     */
    private int getSeason(int month){
        if(month>0 && month<=3){
            return 1;
        }
        if(month>3 && month<= 6){
            return 2;
        }
        if(month>6 && month<=9){
            return 3;
        }
        if(month>9 && month<=12){
            return 4;
        }
        return 0;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own parser for full timestamps.
     * Every upload time and plan time must match this pattern or parse() throws.
     */
    private final ThreadLocal<DateFormat> df = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    /**
     * Date-only format, used only to read the query range in downLoadPlan.
     */
    private final ThreadLocal<SimpleDateFormat> df1 = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));
    @Autowired
    private ActualInspectService actualInspectService;
    @Autowired
    private InspectPlanService<InspectPlan> inspectPlanService;
    @Autowired
    private InspectPointService inspectPointService;
    @Autowired
    private ProjectService projectService;
    @Autowired
    private EntityService entityService;
    @Autowired
    private InfoCardService infoCardService;
    @Autowired
    private UserIdentifyService userIdentifyService;
    @Autowired
    private DeviceService deviceService;
    @Autowired
    private IdentityService identityService;
    @Autowired
    private SysUserService userService;
    @Autowired
    private NodeService nodeService;

    /**
     * Expects a JSON array of inspection objects and inserts one ActualInspect per element, in
     * order. Any exception, including a bad date, a wrong cast or a non-array payload, ends the
     * loop and returns success=false with the message; elements inserted before that point are not
     * undone by this method.
     */
    public Map inspectUpload(String data) throws ParseException {
        Map map = new HashMap();
        String planId = null;
        try{
            // DisableSpecialKeyDetect makes fastjson treat keys such as $ref as ordinary keys
            // rather than reference markers. The cast to List fails if the top level is a JSON
            // object.
            List<Map> inspects = (List)JSON.parse(data, Feature.DisableSpecialKeyDetect);
            for(Map item:inspects){
                ActualInspect actualInspect = new ActualInspect();
                if(item.containsKey(Field.name.name())){
                    actualInspect.setName(item.get(Field.name.name()).toString());
                }
                if(item.containsKey(Field.operator.name())){
                    actualInspect.setOperator(item.get(Field.operator.name()).toString());
                }

                if(item.containsKey(Field.deviceId.name())){
                    actualInspect.setDeviceId(item.get(Field.deviceId.name()).toString());
                }
                if(item.containsKey(Field.planId.name())){
                    // A null planId becomes "" so that no lookup happens. planId lives outside the
                    // loop, so the reply reports the value from the last element that carried the
                    // key.
                    planId = item.get(Field.planId.name())== null?"":item.get(Field.planId.name()).toString();
                    if(!isNull(planId)){
                        actualInspect.setInspectPlan(inspectPlanService.get(planId));
                    }
                }else if(item.containsKey(Field.plan.name())){
                    Map planInfo = item.get(Field.plan.name())== null? null : (Map)item.get(Field.plan.name());
                    InspectPlan inspectPlan = getInspectPlan(planInfo);
                    actualInspect.setInspectPlan(inspectPlan);
                }
                if(item.containsKey(Field.regionCode.name())){
                    actualInspect.setRegionCode(item.get(Field.regionCode.name()).toString());
                }
                if(item.containsKey(Field.inspectType.name())){
                    // This is a direct cast, so inspectType must arrive as a JSON integer. A
                    // quoted number throws ClassCastException and fails the whole upload.
                    actualInspect.setInspectType((Integer)item.get(Field.inspectType.name()));
                }
                if(item.containsKey(Field.startTime.name())){
                    String start_time = item.get(Field.startTime.name())== null?"":item.get(Field.startTime.name()).toString();
                    if(!isNull(start_time)) {
                        // The text must match yyyy-MM-dd HH:mm:ss. A ParseException here is caught
                        // below and reported, not thrown to the caller.
                        Date startDate = df.get().parse(start_time);
                        actualInspect.setStartTime(startDate);
                    }
                }
                if(item.containsKey(Field.endTime.name())){
                    String end_time = item.get(Field.endTime.name())== null?"":item.get(Field.endTime.name()).toString();
                    if(!isNull(end_time)){
                        Date endDate = df.get().parse(end_time);
                        actualInspect.setEndTime(endDate);
                    }
                }
                if(item.containsKey(Field.tracks.name())){
                    // Track points are stored exactly as parsed, as a list, with no conversion.
                    List tracks = (List)item.get(Field.tracks.name());
                    actualInspect.setTracks(tracks);
                }
                if(item.containsKey(Field.xcds.name())){
                    // Inspection points arrive under "xcds". insertInspectPoint saves the points
                    // that describe new projects before the inspection itself is inserted.
                    List<Map> points = (List<Map>)item.get(Field.xcds.name());
                    Set<InspectPoint> inspectPoints = new HashSet<InspectPoint>();
                    for(Map point: points){
                        InspectPoint inspectPoint =  insertInspectPoint(point);
                        inspectPoints.add(inspectPoint);
                    }
                    actualInspect.setInspectPoints(inspectPoints);
                }
                actualInspectService.insert(actualInspect);
            }
        }catch (Exception ex){
            map.put("success", false);
            map.put("msg", ex.getMessage());
            return map;
        }
        // With no plan id, "result" is an empty map; otherwise it echoes the plan id so the device
        // can correlate the upload.
        if(isNull(planId) || "".equalsIgnoreCase(planId)){
            map.put("result",new HashMap());
            map.put("success", true);
        }else{
            Map result = new HashMap();
            result.put("planId",planId);
            map.put("result",result);
            map.put("success", true);
        }
        return map;
    }

    /**
     * 上传项目
     */
    public Map projectUpload(String data){
        // Each element is upserted as a project. Its dataSource number picks the concrete Project
        // subclass, and (dataSource, proId) identifies an existing row. A missing or non-numeric
        // dataSource throws, and the error is reported in the reply.
        Map map = new HashMap();
        try {
            List<Map> projects = (List)JSON.parse(data, Feature.DisableSpecialKeyDetect);
            for(Map item:projects){
                int datasource =Integer.parseInt(item.get(Field.dataSource.name()).toString());
                Class clazz = null;
                clazz = entityService.getProClassByDS(datasource);
                // The raw map is serialized again and bound to the chosen subclass, so fields
                // specific to that subclass are filled by fastjson rather than copied by hand.
                Project project = (Project) JSONObject.parseObject(JSON.toJSONString(item), clazz, Feature.DisableSpecialKeyDetect);
                String proId = project.getProId();

                Project dbProject = projectService.getSingleByProId(project.getDataSource(), proId);
                if (dbProject != null) {
                    projectService.updateEntity(project, dbProject);
                } else {
                    // Clearing the id makes save assign a new one instead of using any id the
                    // client sent.
                    project.setId(null);
                    projectService.save(project);
                }
            }
        }catch (Exception ex) {
            map.put("success", false);
            map.put("msg", ex.getMessage());
            return map;
        }
        map.put("success", true);
        map.put("result", "上报成功！");
        return map;
    }

    /**
     * 上传信息卡
     */
    public Map infocardUpload(String data){
        // Each element is an info card whose dataSource number picks the concrete class. An
        // element with an id is updated if it already exists and saved otherwise; an element
        // without an id is always saved as new.
        Map map = new HashMap();
        try{
            List<Map> infocards = (List)JSON.parse(data, Feature.DisableSpecialKeyDetect);
            for(Map item:infocards) {
                int datasource =Integer.parseInt(item.get(Field.dataSource.name()).toString());
                Class clazz = null;
                clazz = entityService.getInfoCardClassByDS(datasource);

                // Devices may send shape as JSON text. It is parsed into a list first so that it
                // binds as a list in the target class.
                if(item.get("shape") instanceof  String) {
                    List shapelist = (List) JSON.parse((String)item.get("shape"), Feature.DisableSpecialKeyDetect);
                    item.remove("shape");
                    item.put("shape",shapelist);
                }

                if (item.containsKey("id")) {
                    // This is a direct cast, so a numeric id throws and fails the whole upload.
                    String id = (String) item.get("id");

                    Object db = infoCardService.getInfoCard(datasource, id);
                    Object src = JSONObject.parseObject(JSON.toJSONString(item), clazz, Feature.DisableSpecialKeyDetect);
                    if (!isNull(db)) {
                        infoCardService.updateEntity(src, db);
                    } else {
                        infoCardService.save(src);
                    }
                }else{
                    infoCardService.save(JSONObject.parseObject(JSON.toJSONString(item), clazz, Feature.DisableSpecialKeyDetect));
                }
            }
        }catch (Exception ex){
            map.put("success",false);
            map.put("msg", ex.getMessage());
            return map;
        }
        map.put("success", true);
        map.put("result", "上报成功！");
        return map;
    }

    /**
     * 上传巡查计划
     */
    public Map planUpload(String data) throws ParseException {
        Map map = new HashMap();
        try {
            // Unlike the other uploads, this expects a single JSON object, not an array.
            Map plan = (Map)JSON.parse(data, Feature.DisableSpecialKeyDetect);
            InspectPlan inspectPlan = new InspectPlan();
            if(plan.containsKey(Field.year.name()) && !isNull(plan.get(Field.year.name()))){
                // Numeric fields go through toString and parseInt, so both 2 and "2" are accepted
                // here, unlike getInspectPlan, which requires real integers.
                inspectPlan.setYear(Integer.parseInt(plan.get(Field.year.name()).toString()));
            }
            if(plan.containsKey(Field.month.name()) && !isNull(plan.get(Field.month.name()))){
                inspectPlan.setMonth(Integer.parseInt(plan.get(Field.month.name()).toString()));
            }
            if(plan.containsKey(Field.week.name()) && !isNull(plan.get(Field.week.name()))){
                inspectPlan.setWeek(Integer.parseInt(plan.get(Field.week.name()).toString()));
            }
            if(plan.containsKey(Field.frequency.name()) && !isNull(plan.get(Field.frequency.name()))){
                inspectPlan.setFrequency(Integer.parseInt(plan.get(Field.frequency.name()).toString()));
            }
            if(plan.containsKey(Field.unit.name())){
                // unit and area are read without a null check, so an explicit null value throws
                // and is reported as a failed upload.
                inspectPlan.setUnit(plan.get(Field.unit.name()).toString());
            }
            if(plan.containsKey(Field.area.name())){
                inspectPlan.setArea(plan.get(Field.area.name()).toString());
            }
            if(plan.containsKey(Field.inspectType.name())){
                inspectPlan.setInspectType(Integer.parseInt(plan.get(Field.inspectType.name()).toString()));
            }
            if(plan.containsKey(Field.startTime.name()) && !isNull(plan.get(Field.startTime.name()))){
                 Date startTime = df.get().parse(plan.get(Field.startTime.name()).toString());
                 inspectPlan.setStartTime(startTime);

            }
            if(plan.containsKey(Field.endTime.name()) && !isNull(plan.get(Field.endTime.name()))){
                Date endTime = df.get().parse(plan.get(Field.endTime.name()).toString());
                inspectPlan.setEndTime(endTime);
            }
            if(plan.containsKey(Field.tracks.name())){
                List tracks = (List)plan.get(Field.tracks.name());
                // Tracks are stored on the plan as JSON text. The download methods parse that text
                // back.
                inspectPlan.setTracks(JSONArray.toJSONString(tracks));
            }
            if(plan.containsKey(Field.inspectPoints.name())){
                List<Map> inspectPoints = (List<Map>)plan.get(Field.inspectPoints.name());
                Set<InspectPoint> points = new HashSet<InspectPoint>();
                for(Map item:inspectPoints){
                    // Points that describe new projects are saved here, before the plan is
                    // inserted.
                    InspectPoint point = insertInspectPoint(item);
                    points.add(point);
                }
                inspectPlan.setInspectPoints(points);
            }
            inspectPlanService.insert(inspectPlan);
        }catch (Exception ex){
            map.put("success",false);
            map.put("msg", ex.getMessage());
            return map;
        }
        map.put("success", true);
        map.put("result", "上报成功！");
        return map;
    }

    /**
     * 下载巡查计划
     */
    public String getPlan(String id) throws Exception {
        // Builds the download reply for one plan. Only whitelisted keys are copied, tracks are
        // reduced to their last entry, and each point is replaced by its full project record.
        InspectPlan inspectPlan = inspectPlanService.get(id);
        Map map1 = convertInspectPlan(inspectPlan);
        // A plan that does not exist makes convertInspectPlan return null, and that null is turned
        // into an error message here.
        if (map1 == null)
            throw new RuntimeException(getMessage("ins.plan.not.found"));

        Map tempMap = new HashMap();
        Set<String> keySet = map1.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            // Keys are matched case-insensitively, but the output always uses the fixed camel-case
            // names.
            if("year".equalsIgnoreCase(key)) {
                tempMap.put("year",map1.get("year"));
            }
            if("month".equalsIgnoreCase(key)) {
                tempMap.put("month",map1.get("month"));
            }
            if("week".equalsIgnoreCase(key)) {
                tempMap.put("week",map1.get("week"));
            }
            if("frequency".equalsIgnoreCase(key)) {
                tempMap.put("frequency",map1.get("frequency"));
            }
            if("unit".equalsIgnoreCase(key)) {
                tempMap.put("unit",map1.get("unit"));
            }
            if("area".equalsIgnoreCase(key)) {
                // A null area is sent as "" so the key is always present.
                tempMap.put("area",map1.get("area") == null? "" : map1.get("area"));
            }
            if("inspectType".equalsIgnoreCase(key)) {
                tempMap.put("inspectType",map1.get("inspectType"));
            }
            if("startTime".equalsIgnoreCase(key) && !isNull(map1.get("startTime"))) {
                tempMap.put("startTime",map1.get("startTime"));
            }
            if("endTime".equalsIgnoreCase(key) && !isNull(map1.get("endTime"))) {
                tempMap.put("endTime",map1.get("endTime"));
            }
            if("tracks".equalsIgnoreCase(key)) {
                // The stored text is parsed, and only the last element is sent. For example,
                // [[p1],[p2]] yields [p2]. Null tracks become the text "null", which parses to no
                // array, so an empty list is sent.
                JSONArray jsonArray = JSONArray.parseArray(String.valueOf(map1.get("tracks")));
                if (jsonArray != null && jsonArray.size() > 0) {
                    tempMap.put("tracks",jsonArray.get(jsonArray.size()-1));
                }else{
                    tempMap.put("tracks",new ArrayList());
                }
            }
            if("inspectPoints".equalsIgnoreCase(key)){
                List<JSONObject> inspectPoints =(List)map1.get("inspectPoints");
                List list = new ArrayList();
                for(JSONObject inspectPoint : inspectPoints){
                    // Each point's proId is resolved to its project. Histories and points are
                    // cleared on the loaded project so that they are left out of the reply.
                    Project project = projectService.getByProId(inspectPoint.getString("proId"));
                    project.setHistories(null);
                    project.setPoints(null);
                    list.add(project);
                }
                tempMap.put("inspectPoints",list);
            }
        }
        Map map2 = new HashMap();
        map2.put("result",tempMap);
        map2.put("success", true);
        // Dates in the reply are written in the same yyyy-MM-dd HH:mm:ss form the uploads accept.
        String json = JSON.toJSONStringWithDateFormat(map2, "yyyy-MM-dd HH:mm:ss", SerializerFeature.WriteDateUseDateFormat);
        return json;
    }

    public String downLoadPlan(String regionCode,String startTime,String endTime)throws Exception {
        // Both range bounds must be date-only strings. The service selects plans for the region
        // within that range.
        List<InspectPlan> inspectPlans = inspectPlanService.getInspectPlans(df1.get().parse(startTime),df1.get().parse(endTime),regionCode);
        Map map = new HashMap();
        List inspectPlans1 = new ArrayList();
        // month is declared outside the loop, so a plan without a usable month reuses the value
        // from the previous plan when its season is computed.
        int month = 0;
        for (InspectPlan inspectPlan:inspectPlans) {
            Map map1 = convertInspectPlan(inspectPlan);
            Map tempMap = new HashMap();
            if(map1.containsKey("id")){
                tempMap.put("id",map1.get("id"));
            }
            if(map1.containsKey("name")) {
                tempMap.put("name",map1.get("name"));
            }
            if(map1.containsKey("year")){
                tempMap.put("year",map1.get("year"));
            }
            if(map1.containsKey("season")){
                tempMap.put("season",map1.get("season"));
            }
            if(map1.containsKey("month")){
                tempMap.put("month",map1.get("month"));
            }
            if(map1.containsKey("month")){
                tempMap.put("month",map1.get("month"));
                // Reads the month back from its string form so that a numeric or textual month
                // both parse.
                if(!isNull(map1.get("month").toString())){
                    month = Integer.parseInt(map1.get("month").toString());
                }
            }
            if(map1.containsKey("week")){
                tempMap.put("week",map1.get("week"));
            }
            if(map1.containsKey("frequency")){
                tempMap.put("frequency",map1.get("frequency"));
            }
            if(map1.containsKey("type")){
                tempMap.put("type",map1.get("type"));
            }
            // description is renamed to desc in the reply, and null becomes "".
            if(map1.containsKey("description")){
                if(isNull(map1.get("description"))){
                    tempMap.put("desc","");
                }else {
                    tempMap.put("desc", map1.get("description"));
                }
            }

            // Points are reduced to id and name under the key "xcds", the same key inspectUpload
            // reads back.
            if(map1.containsKey("inspectPoints")){
                List inspectPoints = (List)map1.get("inspectPoints");
                List list =  new ArrayList();
                for (Object o : inspectPoints) {
                    Map map2 = new HashMap();
                    map2.put("id",((Map) o).get("id"));
                    map2.put("name",((Map)o).get("name"));
                    list.add(map2);
                }
                tempMap.put("xcds",list);
            }

            if(map1.containsKey("tracks")){
                // Same rule as getPlan: only the last track entry is sent, or an empty list when
                // there are none.
                JSONArray jsonArray = JSONObject.parseArray(String.valueOf(map1.get("tracks")));
                if(jsonArray != null && jsonArray.size()>0) {
                    tempMap.put("tracks", jsonArray.get(jsonArray.size() - 1));
                }else{
                    tempMap.put("tracks",new ArrayList());
                }
            }
            // Overwrites any season copied above with one computed from month. For example, month
            // 8 gives season 3, and a month of 0 gives 0.
            tempMap.put("season",getSeason(month));
            inspectPlans1.add(tempMap);
        }

        map.put("result", inspectPlans1);
        map.put("success",true);
        // Serializes the whole list with timestamps formatted as yyyy-MM-dd HH:mm:ss.
        return JSONObject.toJSONStringWithDateFormat(map, "yyyy-MM-dd HH:mm:ss", SerializerFeature.WriteDateUseDateFormat);
    }

    /**
     * 获取项目要素配置
     * @return
     */
    public String getProjectFields(){
        // Errors are reported as ex.toString(), which includes the exception class, unlike the
        // upload methods, which report only getMessage().
        Map reuslt = new HashMap();
        try {
            Map map = entityService.getProjectEntityConfig();
            reuslt.put("result", map);
            reuslt.put("success", true);
        }catch (Exception ex){
            reuslt.put("success", false);
            reuslt.put("msg", ex.toString());
        }
        return JSONObject.toJSONString(reuslt);
    }

    /**
     * Same wrapper as getProjectFields, but for the info-card entity configuration.
     */
    public String getInfoCardFields(){
        Map reuslt = new HashMap();
        try {
            Map map = entityService.getInfoCardEntityConfig();
            reuslt.put("result", map);
            reuslt.put("success", true);
        }catch (Exception ex){
            reuslt.put("success", false);
            reuslt.put("msg", ex.toString());
        }
        return JSONObject.toJSONString(reuslt);
    }
    /**
     * 登录
     * @param userName
     * @param passWord
     * @param deviceId
     * @return 用户信息及文件中心参数
     */
    public Map login(String userName, String passWord,String deviceId) {
        // Steps run in a fixed order: device check, credential check, organisation lookup, then
        // file-centre setup. An unregistered device is rejected before any password is checked,
        // and each failure throws a RuntimeException built from a message key.
        String token = "";
        // 核对设备是否注册
        if (isNull(deviceId)) {
            throw new RuntimeException(getMessage("login.deviceid.is.null"));
        }
        Device device = deviceService.getDeviceBySn(deviceId);
        if (device == null) {
            throw new RuntimeException(getMessage("login.deviceid.not.reg",deviceId));
        }
        try {
            // Any authentication failure is wrapped with the cause's text under the key
            // login.error.
            token = identityService.login(userName, passWord);
        } catch (Exception ex) {
            throw new RuntimeException(getMessage("login.error",ex.toString()));
        }
        // 获取用户属性
        PfUserVo user = userService.getUserByloginName(userName);
        List<PfOrganVo> organs = userService.getOrganListByUser(user.getUserId());
        // A user without an organisation cannot log in, because region and role come from the
        // organisation.
        if(organs.size() == 0){
            throw new RuntimeException(getMessage("login.user.organ.is.null"));
        }
        // Only the first organisation is used, so users with several get the region code and role
        // of whichever comes first.
        PfOrganVo organ = organs.get(0);
        Map map = new HashMap();
        Map<String, Object> info = new HashMap<>();
        info.put("alias", user.getUserName());
        info.put("name", user.getLoginName());
        info.put("regionCode", organ.getRegionCode());
        info.put("role", organ.getOrganName());
        info.put("token", token);
        // 添加一些fc相关的参数
        Space space = nodeService.getWorkSpace("LEAS_WORK", true);
        Node media = nodeService.getNode(space.getId(), "MEDIA", true);
        String fcToken = nodeService.getToken(media);
        Map<String, Object> fc = new HashMap<>();
        fc.put("nid", media.getId());
        // A blank file-centre token is replaced by the literal FC_TOKEN_PLACEHOLDER, so the token
        // field is never empty.
        fc.put("token", isNull(fcToken)?"FC_TOKEN_PLACEHOLDER":fcToken);
        info.put("fc", fc);
        map.put("result",info);
        map.put("success",true);
        return map;
    }

    /***
     * 获取巡查计划对象实例
     * @param planInfo  计划内容图结构（key:value; value为object）
     * @return
     */
    private InspectPlan getInspectPlan(Map planInfo) throws ParseException {
        // Builds an unsaved plan from an inline map taken from an inspection upload. Numeric
        // fields are cast directly, so they must be JSON integers. Tracks are stored back as JSON
        // text, and the inspection points are saved through insertInspectPoint.
        InspectPlan inspectPlan = new InspectPlan();
        if(planInfo.containsKey(Field.year.name())){
            inspectPlan.setYear((Integer)planInfo.get(Field.year.name()));
        }
        if(planInfo.containsKey(Field.month.name())){
            inspectPlan.setMonth((Integer)planInfo.get(Field.month.name()));
        }
        if(planInfo.containsKey(Field.week.name())){
            inspectPlan.setWeek((Integer)planInfo.get(Field.week.name()));
        }
        if(planInfo.containsKey(Field.frequency.name())){
            inspectPlan.setFrequency((Integer)planInfo.get(Field.frequency.name()));
        }
        if(planInfo.containsKey(Field.unit.name())){
            inspectPlan.setUnit((String)planInfo.get(Field.unit.name()));
        }
        if(planInfo.containsKey(Field.area.name())){
            inspectPlan.setArea((String)planInfo.get(Field.area.name()));
        }
        if(planInfo.containsKey(Field.inspectType.name())){
            inspectPlan.setInspectType((Integer)planInfo.get(Field.inspectType.name()));
        }
        if(planInfo.containsKey(Field.startTime.name())){
            String start_time = planInfo.get(Field.startTime.name())== null?"":planInfo.get(Field.startTime.name()).toString();
            if(!isNull(start_time)) {
                Date startDate = df.get().parse(start_time);
                inspectPlan.setStartTime(startDate);
            }
        }
        if(planInfo.containsKey(Field.endTime.name())){
            String end_time = planInfo.get(Field.endTime.name())== null?"":planInfo.get(Field.endTime.name()).toString();
            if(!isNull(end_time)){
                Date endDate = df.get().parse(end_time);
                inspectPlan.setEndTime(endDate);
            }
        }
        if(planInfo.containsKey(Field.tracks.name())){
             inspectPlan.setTracks(JSON.toJSONString(planInfo.get(Field.tracks.name())));
        }
        if(planInfo.containsKey(Field.inspectPoints.name())){
            List<Map> inspectPoints = (List<Map>)planInfo.get(Field.inspectPoints.name());
            Set<InspectPoint> points = new HashSet<InspectPoint>();
            for(Map item:inspectPoints){
                InspectPoint point = insertInspectPoint(item);
                points.add(point);
            }
            inspectPlan.setInspectPoints(points);
        }
        return inspectPlan;
    }

    /**
     * 实例化巡查点对象，若不是已存在对象，则保存
     * @param infoPoint
     * @return
     */
    private InspectPoint insertInspectPoint(Map infoPoint){
        // A point carrying properties describes a new project: its proId, sketch, media and
        // properties are copied, and it is saved. A point with only proId refers to an existing
        // project and is returned unsaved. A point with neither key comes back empty and unsaved.
        InspectPoint inspectPoint = new InspectPoint();
        if(infoPoint.containsKey(Field.properties.name())){ // 属于新增项目
            if(infoPoint.containsKey(Field.proId.name())){
                inspectPoint.setProId(infoPoint.get(Field.proId.name()).toString());
            }
            if(infoPoint.containsKey(Field.sketch.name())){
                inspectPoint.setSketch((List)infoPoint.get(Field.sketch.name()));
            }
            if(infoPoint.containsKey(Field.media.name())){
                inspectPoint.setMedia((Map)infoPoint.get(Field.media.name()));
            }
            if(infoPoint.containsKey(Field.properties.name())){
                inspectPoint.setProperty((Map)infoPoint.get(Field.properties.name()));
            }
            inspectPointService.save(inspectPoint);
        }else if(infoPoint.containsKey(Field.proId.name())) { // 不属于新增项目
            inspectPoint.setProId(infoPoint.get(Field.proId.name()).toString());
        }
        return inspectPoint;
    }

    /**
     * 对计划内容实例化
     * @param object
     * @return
     */
    private Map convertInspectPlan(InspectPlan object) {
        // Returns null for a null plan. It mutates the plan it is given: points are set aside,
        // then the plan's point set is replaced with an empty one and its actual inspections are
        // cleared. This keeps JSON.toJSON from walking into related objects, and the caller is
        // left holding the modified entity.
        Map<String, Object> reMap = new HashMap();
        if (object == null) {
            return null;
        }
        // 尝试装出对象-------开始
        Set<InspectPoint> inspectPoints = new HashSet<InspectPoint>();
        if (object.getInspectPoints()!=null) {
            inspectPoints.addAll(object.getInspectPoints());
            // 缓存实际巡查点
        }

        Set<InspectPoint> inspectPointTemp = new HashSet<InspectPoint>();
        object.setInspectPoints(inspectPointTemp);
        object.setActualInspects(null);

        List<Map> in_list = null;

        reMap = (Map) JSON.toJSON(object);
        // The loop only checks whether an inspectPoints key exists. When it does, that entry is
        // rebuilt below from the saved points, each converted separately.
        for (Map.Entry ob : reMap.entrySet()) {
            Map.Entry entry = ob;
            // 处理实际检查点，把实际检查点的值更正
            if (entry.getKey().equals("inspectPoints")) {
                in_list = new ArrayList<Map>();
                for (InspectPoint inspectPoint : inspectPoints) {
                    in_list.add(convertInspectPointToMap(inspectPoint));
                }
            }
        }
        if(in_list!=null) {
            reMap.put("inspectPoints", in_list);
        }
        // 尝试装出对象-------结束
        reMap.remove("actualInspects");
        // name and area are written explicitly so the download methods always find those keys.
        reMap.put("name", object.getName());
        reMap.put("area",object.getArea());

        return reMap;
    }

    /**
     * Clears the point's links to its actual inspection, plan and project before serializing, so
     * the map holds only the point's own fields. The same keys are removed again afterwards, and
     * the passed object keeps the cleared links.
     */
    private Map convertInspectPointToMap(InspectPoint object) {
        Map<String, Object> reMap = new HashMap();
        if (object == null) {
            return null;
        }
        object.connectToActual(null);
        object.connectToPlan(null);
        object.setProject(null);

        reMap = (Map) JSON.toJSON(object);
        reMap.remove("actualInspect");
        reMap.remove("inspectPlan");
        reMap.remove("project");
        return reMap;
    }

}
