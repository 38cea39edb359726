/*
 * Writes system log entries to ls_logger and pages through them. Each public recorder builds a
 * content map for its event and calls write, which stores the user id, the numeric code of the
 * Type, the content and the description. dataExport, GpsTrackExport and inspectPlanImport take the
 * user from the session through currentUser; the other recorders take it from the caller.
 * getLogger filters entries by user, type and text with a JPA Specification.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.Constant;
import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.LoggerDao;
import cn.syvatec.leas.entity.Logger;
import cn.syvatec.leas.service.LoggerService;

import com.gtis.plat.vo.UserInfo;
import com.gtis.web.SessionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * System log in ls_logger. Entries without a user argument are written for the signed-in user
 * (login name), or without a user when nobody is signed in.
 */
@Service
public class LoggerServiceImpl extends BaseLogger implements LoggerService {

    @Autowired
    private LoggerDao loggerDao;

    @Override
    public void login(String userId, String name) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("name", name);
        // The name is stored in the content under "name", with no description.
        write(userId, Type.LOGIN, content, null);
    }

    @Override
    public void logout(String userId) {
        // A logout carries no content, so the entry's content is left unset.
        write(userId, Type.LOGOUT, null, null);
    }

    @Override
    public void downloadPlan(String userId, int id) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("id", id);
        write(userId, Type.DOWNLOAD_PLAN, content, null);
    }

    @Override
    public void uploadTask(String userId, String planId, String actualInspectId) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("planId", planId);
        content.put("actualInspectId", actualInspectId);
        write(userId, Type.UPLOAD_TASK, content, null);
    }

    @Override
    public void dataExport(Map param) {
        // The caller's param map becomes the content as it is; the user is the session's login
        // name, or null when nobody is signed in.
        write(currentUser(), Type.DATA_EXPORT, param, null);
    }

    @Override
    public void dataImport(String userId, Map param) {
        write(userId, Type.DATA_IMPORT, param, null);
    }

    @Override
    public void GpsTrackExport(Map param) {
        write(currentUser(), Type.GPS_TRACK_EXPORT, param, null);
    }

    @Override
    public void GpsTrackImport(String userId, Map param) {
        write(userId, Type.GPS_TRACK_IMPORT, param, null);
    }

    @Override
    public void inspectPlanImport(Map param) {
        write(currentUser(), Type.PLAN_IMPORT, param, null);
    }

    @Override
    public void inspectPlanExport(String userId, Map param) {
        write(userId, Type.PLAN_EXPORT, param, null);
    }

    /**
     * The entry is CHANGE_TO_ILLEGAL when param's "status" (a Constant.Type or its name) is
     * ILLEGAL, else CHANGE_FROM_ILLEGAL. The content is param plus "auto".
     */
    @Override
    public void changeProjectStatus(String userId, Map param, boolean auto, String description) {
        // param is copied, so adding "auto" leaves the caller's map unchanged; a null param gives
        // content holding only "auto".
        Map<String, Object> content = new HashMap<String, Object>();
        if (param != null) {
            content.putAll(param);
        }
        content.put("auto", auto);
        Object status = content.get("status");
        // The comparison is on exact text, so a lowercase "illegal" does not match and is logged
        // as CHANGE_FROM_ILLEGAL.
        Type type = status != null && Constant.Type.ILLEGAL.name().equals(status.toString())
                ? Type.CHANGE_TO_ILLEGAL : Type.CHANGE_FROM_ILLEGAL;
        write(userId, type, content, description);
    }

    /**
     * Entries newest first, zero-based pages.
     * @param userId exact user, or empty for all
     * @param type the type's name (e.g. LOGIN) or its code (e.g. 1), or empty for all
     * @param key text found in the content or the description, or empty for all
     */
    @Override
    public Page<Logger> getLogger(int page, int size, final String userId, final String type, final String key) {
        return loggerDao.findAll(new Specification<Logger>() {
            @Override
            public Predicate toPredicate(Root<Logger> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // An empty conjunction matches every row, so with all three filters empty the page
                // covers the whole log; each filter that is given is ANDed on.
                Predicate predicate = cb.conjunction();
                List<Expression<Boolean>> expressions = predicate.getExpressions();
                if (!isNull(userId)) {
                    // userId is matched exactly and is not trimmed, unlike type and key.
                    expressions.add(cb.equal(root.get("userId"), userId));
                }
                if (!isNull(type)) {
                    expressions.add(cb.equal(root.get("type"), typeCode(type.trim())));
                }
                if (!isNull(key)) {
                    // The key is trimmed and wrapped for a contains match; a % or _ inside it
                    // still acts as a LIKE wildcard.
                    String like = "%" + key.trim() + "%";
                    expressions.add(cb.or(cb.like(root.<String>get("content"), like),
                            cb.like(root.<String>get("description"), like)));
                }
                return predicate;
            }
        }, new PageRequest(page, size, new Sort(Sort.Direction.DESC, "createAt")));
    }

    private int typeCode(String type) {
        // Text of digits only is taken as the code itself, e.g. "3" gives 3 even when no Type has
        // that code. Otherwise the name is upper-cased, so "login" finds LOGIN, and an unknown
        // name throws IllegalArgumentException from valueOf.
        if (type.matches("\\d+")) {
            return Integer.parseInt(type);
        }
        return Type.valueOf(type.toUpperCase()).getType();
    }

    private String currentUser() {
        UserInfo user = SessionUtil.getCurrentUser();
        // Null when nobody is signed in, which leaves the entry without a user.
        return user == null ? null : user.getUsername();
    }

    private void write(String userId, Type type, Map content, String description) {
        Logger entry = new Logger();
        entry.setUserId(userId);
        entry.setType(type.getType());
        // Null content is not passed on, so the entry keeps the content a new Logger starts with.
        if (content != null) {
            entry.setContent(content);
        }
        entry.setDescription(description);
        // Each call saves a new entry and never updates an existing one.
        loggerDao.save(entry);
    }
}
