/*
 * Exposes this bean to FreeMarker templates as the shared variable "env", so templates can call
 * its public methods. Most methods pass their arguments straight to an injected service, to
 * AppConfig, to SessionUtil or to fastjson and return the result. A few work locally: timeDiff and
 * getSimpleName build strings, and getCurRegion combines getCurrentUser, getPro and getRegion.
 * Failures are handled differently by each method: getDict returns null, getTpl rethrows as a
 * RuntimeException, and getBase64Image logs the error and returns an empty string.
 */
package cn.syvatec.leas.core.freemarker;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.entity.Permission;
import cn.syvatec.leas.entity.Region;
import cn.syvatec.leas.entity.dict.Dict;
import cn.syvatec.leas.entity.dict.DictItem;
import cn.syvatec.leas.service.DictService;
import cn.syvatec.leas.service.EntityService;
import cn.syvatec.leas.service.GeometryService;
import cn.syvatec.leas.service.MessageService;
import cn.syvatec.leas.service.PermissionService;
import cn.syvatec.leas.service.ProjectService;
import cn.syvatec.leas.service.RegionService;
import cn.syvatec.leas.service.UserIdentifyService;
import cn.syvatec.leas.utils.ImageUtils;

import com.alibaba.fastjson.JSON;
import com.gtis.config.AppConfig;
import com.gtis.plat.vo.PfOrganVo;
import com.gtis.plat.vo.UserInfo;
import com.gtis.web.SessionUtil;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.geotools.geometry.jts.JTSFactoryFinder;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * freemarker环境变量
 */
public final class EnvContext extends BaseLogger {

    private static final String ENV = "env";

    private GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();

    @Autowired
    private GeometryService geometryService;

    @Autowired
    private DictService dictService;

    @Autowired
    private TemplateProcessor tp;

    @Autowired
    private RegionService regionService;

    @Autowired
    private UserIdentifyService userIdentifyService;

    @Autowired
    private EntityService entityService;

    @Autowired
    private ProjectService projectService;

    @Autowired
    private MessageService messageService;

    @Autowired
    private PermissionService permissionService;

    @PostConstruct
    @SuppressWarnings("unused")
    private void injectTpVars() {
        // Runs in @PostConstruct because tp is only set once field injection has finished; every
        // template then sees this same instance under the name "env".
        tp.addSharedVar(ENV, this);
    }

    public double getPathLength(final List path) {
        return geometryService.getPathLength(path);
    }

    /**
     * Builds a readable duration from from to to, using units of 天, 时, 分 and 秒. Milliseconds below
     * one second are dropped.
     */
    public String timeDiff(final Date from, final Date to) {
        long diff = to.getTime() - from.getTime();
        // The modulo keeps each unit within its own range, so a gap of 90061000 ms splits into 1
        // day, 1 hour, 1 minute and 1 second.
        long sec = TimeUnit.MILLISECONDS.toSeconds(diff) % 60;
        long min = TimeUnit.MILLISECONDS.toMinutes(diff) % 60;
        long hou = TimeUnit.MILLISECONDS.toHours(diff) % 24;
        long day = TimeUnit.MILLISECONDS.toDays(diff);
        // A unit is written only when it is positive, so the example above gives "1天1时1分1秒". A
        // zero gap, or a to date earlier than from, gives an empty string.
        return (day > 0 ? (day + "天") : "") +
                (hou > 0 ? (hou + "时") : "") +
                (min > 0 ? (min + "分") : "") +
                (sec > 0 ? (sec + "秒") : "");
    }

    public Dict getDict(final String name) {
        try {
            // Any exception from the lookup is swallowed and turned into null, so callers must
            // handle a null Dict.
            return dictService.getDictByName(name);
        } catch (final Exception e) {
            return null;
        }
    }

    public Set<DictItem> getDictItems(final String name) {
        return getDict(name).getItems();
    }

    public String getPro(final String key) {
        return AppConfig.getProperty(key);
    }
    public Object getProEnable(final String key,int datasource){return entityService.getEntityEnable(key,datasource);}

    //模板获取
    public String getTpl(final Object value, final  String tplName) {
        try {
            return tp.getTpl(value, tplName);
        } catch (Exception e) {
            // Only the message of the failure is carried over. The original exception is not
            // attached as the cause.
            throw new RuntimeException(" get tpl error : [" + e.getLocalizedMessage() + "] ");
        }
    }

    public UserInfo getCurrentUser() {
        // When there is no session user, a new UserInfo named "GUEST" is returned, so templates
        // never receive null.
        UserInfo user = SessionUtil.getCurrentUser();
        if (user==null){
            user = new UserInfo();
            user.setUsername("GUEST");
        }
        return user;
    }

    public Map getUserInfo(String loginName) {
        return userIdentifyService.getUserInfo(loginName);
    }

    public Region getRegion(final String regionCode) {
        return regionService.findRegion(regionCode);
    }

    public Region getCurRegion() {
        UserInfo user = getCurrentUser();
        // Falls back to the first organ's region when there is one (the guest has no organs).
        String userRegionCode = user.getRegionCode() == null && user.getLstOragn() != null && !user.getLstOragn().isEmpty()
                ? ((PfOrganVo) user.getLstOragn().get(0)).getRegionCode() : user.getRegionCode();
        // Admins always get the configured "default.region.code", even when they have their own
        // region. Users without any region code get it too.
        if (isNull(userRegionCode)||user.isAdmin()) {
            userRegionCode = getPro("default.region.code");
        }
        return getRegion(userRegionCode);
    }

    public List<Region> getRegions(final String region) {
        return regionService.getChildren(region);
    }

    public String toJSON(final Object value) {
        return JSON.toJSONString(value);
    }

    public Map getProjectFieldAlias(final String key, int dataSource, Object regionCode) {
        return projectService.getFieldAlias(key, dataSource, regionCode);
    }

    public Object getFields(final String key, final int dataSource) {
        return entityService.getEntityFields(key, dataSource);
    }
    public Map getProjectConfig(){
        return entityService.getProjectEntityConfig();
    }
    public Map getInfoCardConfig(){
        return entityService.getInfoCardEntityConfig();
    }
    public String getMessage(){
        // Returns the number of messages found, as a String for direct output in a template.
        List list = messageService.findLocalMessages(2);
        return String.valueOf(list.size());
    }

    public String getBase64Image(final String url){
        try {
            return ImageUtils.toBase64Image(url);
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
            // An empty string stands in for the image, so template rendering goes on after the
            // error is logged.
            return "";
        }
    }

    public List<Permission> getCurUserPerms(){
        return permissionService.getPermissionByUser(null);
    }

    public List<Permission> getPermsByRole(String roleId){
        return  permissionService.getPermissionsByRole(roleId);
    }

    public String getSimpleName(final Object object){
        // Null input gives an empty string. Any other object gives its class's simple name, e.g.
        // "Project".
        if(isNull(object)){
            return "";
        }else{
            return object.getClass().getSimpleName();
        }
    }
}
