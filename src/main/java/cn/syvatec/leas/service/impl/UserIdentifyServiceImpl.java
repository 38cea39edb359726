/*
 * Authenticates device-bound logins and answers user and permission questions for the current
 * session. login checks the device serial with DeviceService, signs in through IdentityService,
 * then uses the user's first organ from SysUserService to fill a map with name, alias, role,
 * region code and token, plus a nested file-center map for the MEDIA node of the LEAS_WORK space.
 * The permission checks read the session user through SessionUtil and compare its organs' region
 * codes with the requested region or the configured inspect.organ.code. Only the first organ
 * counts in login, getUserInfo and getRegionCodeByUserName.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.entity.Device;
import cn.syvatec.leas.event.JSONMessageException;
import cn.syvatec.leas.service.DeviceService;
import cn.syvatec.leas.service.LoggerService;
import cn.syvatec.leas.service.UserIdentifyService;
import cn.syvatec.onemap.security.IdentityService;

import com.gtis.config.AppConfig;
import com.gtis.fileCenter.model.Node;
import com.gtis.fileCenter.model.Space;
import com.gtis.fileCenter.service.NodeService;
import com.gtis.plat.service.SysUserService;
import com.gtis.plat.vo.PfOrganVo;
import com.gtis.plat.vo.PfUserVo;
import com.gtis.plat.vo.UserInfo;
import com.gtis.util.Md5Util;
import com.gtis.web.SessionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class UserIdentifyServiceImpl extends BaseLogger implements UserIdentifyService {
    @Autowired
    private DeviceService deviceService;
    @Autowired
    private IdentityService identityService;
    @Autowired
    private SysUserService userService;
    @Autowired
    private NodeService nodeService;
    @Autowired
    private LoggerService loggerService;

    /**
     * Constant names become the keys of the map login returns, through name(), so renaming a
     * constant changes the keys clients receive.
     */
    enum Tag{
        name,
        alias,
        role,
        regionCode,
        token,
        fc,
        nid;
    }
    @Override
    public Map login(String userName, String passWord,String deviceId){
        if(isNull(deviceId)){
            throw new RuntimeException(getMessage("login.deviceid.is.null"));
        }
        Device device = deviceService.getDeviceBySn(deviceId);
        if(null == device){
            throw new RuntimeException(getMessage("login.deviceid.not.reg",deviceId));
        }
        String token = identityService.login(userName,passWord);
        PfUserVo user = userService.getUserByloginName(userName);

        List<PfOrganVo> organs = userService.getOrganListByUser(user.getUserId());
        // A user with no organ cannot log in, because role and region code come from the first
        // organ.
        if(organs.size() == 0)
            throw new RuntimeException(getMessage("login.user.organ.is.null"));
        PfOrganVo organ = organs.get(0);

        Map<String,Object> info = new HashMap<String,Object>();
        if(null != user) {
            info.put(Tag.name.name(),user.getLoginName());
            info.put(Tag.alias.name(),user.getUserName());
            info.put(Tag.role.name(),organ.getOrganName());
            String regionCode = organ.getRegionCode();
            if(isNull(regionCode)){
                throw new RuntimeException(getMessage("login.region.code.is.null"));
            }
            info.put(Tag.regionCode.name(),regionCode);
            info.put(Tag.token.name(),token);
        }
        // The fc entry gives the client the MEDIA node id and that node's token, nested under its
        // own map.
        Space space = nodeService.getWorkSpace("LEAS_WORK",true);
        Node media = nodeService.getNode(space.getId(),"MEDIA",true);
        String fcToken = nodeService.getToken(media);
        Map<String,Object> fc = new HashMap<String,Object>();
        // When isNull holds for the node token, the fixed string is sent in its place.
        fc.put(Tag.token.name(),isNull(fcToken) ? "<FILE_CENTER_TOKEN>":fcToken);
        fc.put(Tag.nid.name(),media.getId());
        info.put(Tag.fc.name(),fc);
        // Written only after the map is complete, so a login that throws earlier leaves no login
        // record.
        loggerService.login(userName,deviceId);
        return info;
    }

    @Override
    public void logout(String token) {
        // The finally block ends the identity session even when looking up the user or writing the
        // log throws.
        try{
            loggerService.logout(identityService.getUserByToken(token).getViewName());
        }finally {
            identityService.logout(token);
        }
    }
    
	/**
	 * Results are cached per login name in userCache, so later changes to the user's name or
	 * organs may not appear until the entry is evicted.
	 */
	@Cacheable(value="userCache",key="#userName")
	@Override
	public Map getUserInfo(String userName) {
        PfUserVo user = userService.getUserByloginName(userName);
		if (null == user)
			return null;
        List<PfOrganVo> organs = userService.getOrganListByUser(user.getUserId());
        Map map = new HashMap();
		// The short keys n and d hold the display name and the first organ name, or an empty
		// string when the user has no organ.
		map.put("n", user.getUserName());
		map.put("d", organs.size() > 0 ? organs.get(0).getOrganName() : "");
		return map;
	}
	
	
    /**
     * A blank region code gives false. Otherwise an admin passes, as does any user with an organ
     * whose region code equals the configured inspection code or the given one; with region A and
     * organs coded B then A, the loop returns true on the second. Any exception is rethrown as
     * JSONMessageException carrying its message.
     */
    public boolean hasPermit(String regionCode){
        try{
            if(StringUtils.isNotBlank(regionCode)){
            	UserInfo user = SessionUtil.getCurrentUser();
            	if (user.isAdmin()) {
            		return true;
            	}
                List<PfOrganVo> pfOrganVos = userService.getOrganListByUser(SessionUtil.getCurrentUserId());
                for (PfOrganVo pfOrganVo : pfOrganVos) {
                    if (pfOrganVo.getRegionCode().equals(AppConfig.getProperty("inspect.organ.code"))) {
                        return true;
                    }
                    if (pfOrganVo.getRegionCode().equals(regionCode)) {
                        return true;
                    }
                }
            }
            return false;
        }catch (Exception e){
            throw new JSONMessageException(e.getLocalizedMessage());
        }
    }

    public boolean isAdmin(){
        UserInfo userInfo = SessionUtil.getCurrentUser();
        return userInfo != null ? userInfo.isAdmin() : false;
    }

    /**
     * Unlike hasPermit, the given region code is only tested for being non-blank; a non-admin
     * passes only through an organ matching inspect.organ.code.
     */
    public boolean isAdminOrJCK(String regionCode){//判断是否系统管理员或监察科
        UserInfo userInfo = SessionUtil.getCurrentUser();
        if(userInfo == null) return false;
        if (userInfo.isAdmin()) {
            return true;
        }
        if(StringUtils.isNotBlank(regionCode)) {
            List<PfOrganVo> pfOrganVos = userService.getOrganListByUser(SessionUtil.getCurrentUserId());
            for (PfOrganVo pfOrganVo : pfOrganVos) {
                if (pfOrganVo.getRegionCode().equals(AppConfig.getProperty("inspect.organ.code"))) {
                    return true;
                }
            }
        }
        return false;
    }

    public UserInfo getCurrentUser(){
        return SessionUtil.getCurrentUser();
    }

    /**
     * Returns null both for an unknown user and for a user without organs.
     */
    public String getRegionCodeByUserName(String userName){
        PfUserVo pfUserVo = userService.getUserByloginName(userName);
        if(pfUserVo == null) return null;

        List<PfOrganVo> organs = userService.getOrganListByUser(pfUserVo.getUserId());
        if(organs.size() == 0) return null;

        return organs.get(0).getRegionCode();

    }

    /**
     * The result starts false and becomes true only after savePassWord returns; any exception
     * leaves it false with the exception message under msg. The old password is checked by
     * comparing Md5Util.Build of it with the session user's stored password.
     */
    public Map changePassword(String oldP,String newP){
        Map info = new HashMap();
        info.put("result", false);
        try {
            UserInfo userInfo = getCurrentUser();
            if (userInfo==null || !userInfo.getPassword().equals(Md5Util.Build(oldP))) {
                info.put("result", false);
                info.put("msg", "当前密码不正确");
                return info;
            }

            info.put("msg", "");
            userService.savePassWord(userInfo.getId(), newP);

            info.put("result", true);

        } catch (Exception ex) {
            info.put("msg", ex.getMessage());
        }
        return info;
    }

}
