/*
 * Reads and writes inspection points through InspectPointDao2 and shapes them into maps for the
 * client. getPointDetail builds a timeline from the points of the same project, each dated by its
 * actual inspection or by its creation. analysis fetches projects by id through ProjectService and
 * reports either each project's inspections or a summary across all of them. getPoint attaches the
 * project as ProjectService returns it, and the save and delete methods pass straight to the DAO.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.Constant;
import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.InspectPointDao2;
import cn.syvatec.leas.entity.ActualInspect;
import cn.syvatec.leas.entity.InspectPoint;
import cn.syvatec.leas.entity.Project;
import cn.syvatec.leas.event.JSONMessageException;
import cn.syvatec.leas.service.InspectPointService;
import cn.syvatec.leas.service.ProjectService;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * Inspection points (ls_inspect_pnt). A point belongs to a project through its proId; the points
 * of one project that carry an actual inspection make up the project's inspection history.
 */
@Service
public class InspectPointServiceImpl extends BaseLogger implements InspectPointService {

    /**
     * The type value of analysis that asks for one result per project; an empty type does the
     * same.
     */
    private static final String SINGLE = "single";

    /**
     * Default key into a point's media map when getPointDetail gets no type.
     */
    private static final String PICTURES = "pictures";

    /**
     * Timeline dates give year, month and day separated by commas, with month and day always two
     * digits.
     */
    private static final String TIMELINE_DATE = "yyyy,MM,dd";

    @Autowired
    private InspectPointDao2 inspectPointDao;

    @Autowired
    private ProjectService projectService;

    @Override
    public Object getInspectPoint(String id) {
        // An unknown id gives null here, whereas getPointDetail throws.
        InspectPoint point = inspectPointDao.findOne(id);
        if (point == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", point.getId());
        map.put("name", point.getName());
        map.put("proId", point.getProId());
        map.put("caseId", point.getCaseId());
        map.put("sketch", point.getSketch());
        map.put("media", point.getMedia());
        // The point's property goes out under the plural key "properties".
        map.put("properties", point.getProperty());
        Project project = point.getProject();
        map.put("dataSource", project == null ? null : project.getDataSource());
        // Without a project, geometry is the text of an empty JSON array; otherwise it is the
        // project shape serialised to JSON text.
        map.put("geometry", project == null ? "[]" : JSON.toJSONString(project.getShape()));
        return map;
    }

    @Override
    public Page getProjectPnts(int page, int size) {
        // Spring Data pages are zero-based; only enabled points are listed, newest created first.
        return inspectPointDao.findByEnabledTrue(new PageRequest(page, size, new Sort(Sort.Direction.DESC, "createAt")));
    }

    @Override
    public Object getPointDetail(String id, String type, String actualId) {
        InspectPoint point = inspectPointDao.findOne(id);
        if (point == null) {
            throw new JSONMessageException(getMessage("act.pnt.get.error", id));
        }
        String mediaKey = isNull(type) ? PICTURES : type;
        // A point with no project forms its own timeline; otherwise every point of its project is
        // read, oldest created first, so the entries follow creation order rather than inspection
        // time.
        List<InspectPoint> points = isNull(point.getProId()) ? Collections.singletonList(point)
                : inspectPointDao.findByProIdOrderByCreateAtAsc(point.getProId());
        List<Map<String, Object>> dates = new ArrayList<Map<String, Object>>();
        for (InspectPoint item : points) {
            ActualInspect actual = item.getActualInspect();
            // With actualId, only points carrying that inspection are listed, which can leave out
            // the requested point. Without it, the list holds the inspected points plus the
            // requested point itself, compared with equals.
            if (!isNull(actualId)) {
                if (actual == null || !actualId.equals(actual.getId())) {
                    continue;
                }
            } else if (actual == null && !item.equals(point)) {
                // Points of plans that were never inspected are no history.
                continue;
            }
            dates.add(timelineDate(item, actual, mediaKey));
        }
        Project project = point.getProject();
        Map<String, Object> timeline = new HashMap<String, Object>();
        timeline.put("headline", project == null || isNull(project.getProName()) ? point.getName() : project.getProName());
        timeline.put("text", point.getProId());
        timeline.put("type", "default");
        // The timeline starts at the first listed entry, or at the point's creation when nothing
        // is listed, e.g. when actualId matches no point.
        timeline.put("startDate", dates.isEmpty() ? format(point.getCreateAt()) : dates.get(0).get("startDate"));
        timeline.put("date", dates);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("timeline", timeline);
        return result;
    }

    private Map<String, Object> timelineDate(InspectPoint point, ActualInspect actual, String mediaKey) {
        // An entry runs from the inspection's start to its end; a missing start falls back to the
        // point's creation, and a missing end to the start.
        Date start = actual != null && actual.getStartTime() != null ? actual.getStartTime() : point.getCreateAt();
        Date end = actual != null && actual.getEndTime() != null ? actual.getEndTime() : start;
        Map<String, Object> date = new HashMap<String, Object>();
        date.put("startDate", format(start));
        date.put("endDate", format(end));
        date.put("headline", actual != null && !isNull(actual.getName()) ? actual.getName() : point.getName());
        // The operator appears twice: as display text, empty when absent, and raw under
        // "operator", null when absent.
        date.put("text", actual == null ? "" : (isNull(actual.getOperator()) ? "" : actual.getOperator()));
        date.put("pointId", point.getId());
        date.put("actualId", actual == null ? null : actual.getId());
        date.put("operator", actual == null ? null : actual.getOperator());
        date.put("properties", point.getProperty());
        Object media = point.getMedia() == null ? null : point.getMedia().get(mediaKey);
        // Media missing for the key are replaced by an empty list.
        date.put("media", media == null ? new ArrayList() : media);
        return date;
    }

    private String format(Date date) {
        // A new SimpleDateFormat is made per call, since instances of that class are not
        // thread-safe and this service is a shared singleton bean.
        return date == null ? null : new SimpleDateFormat(TIMELINE_DATE).format(date);
    }

    @Override
    public Map analysis(String[] proIds, String type) {
        List<Project> projects = new ArrayList<Project>();
        for (String proId : proIds) {
            // Null or blank ids are skipped and the rest trimmed; ids naming no project drop out
            // silently, and a repeated id adds the project twice.
            if (isNull(proId)) {
                continue;
            }
            Project project = projectService.getByProId(proId.trim());
            if (project != null) {
                projects.add(project);
            }
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("entity", projects);
        // Any type other than empty or "single" gives the summary instead.
        if (isNull(type) || SINGLE.equals(type)) {
            List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
            for (Project project : projects) {
                result.add(analysis(project));
            }
            map.put("result", result);
        } else {
            map.put("result", summary(projects));
        }
        return map;
    }

    /**
     * One project: its points, and a record per inspection in time order.
     */
    private Map<String, Object> analysis(Project project) {
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        for (InspectPoint point : project.getPoints()) {
            ActualInspect actual = point.getActualInspect();
            // Points without an actual inspection are skipped, so pointCount can exceed
            // inspectCount, e.g. 5 points with 2 inspected give 5 and 2.
            if (actual == null) {
                continue;
            }
            Map<String, Object> record = new HashMap<String, Object>();
            record.put("pointId", point.getId());
            record.put("actualId", actual.getId());
            record.put("name", actual.getName());
            record.put("operator", actual.getOperator());
            record.put("time", actual.getStartTime() != null ? actual.getStartTime() : point.getCreateAt());
            records.add(record);
        }
        // Sorted ascending by time, with records lacking a time placed first, so the last record
        // carries the latest time used for lastInspect.
        Collections.sort(records, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                Date x = (Date) a.get("time");
                Date y = (Date) b.get("time");
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return x.compareTo(y);
            }
        });
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("proId", project.getProId());
        item.put("proName", project.getProName());
        item.put("dataSource", project.getDataSource());
        // The status is given as its enum name, or null when unset.
        item.put("status", project.getStatus() == null ? null : project.getStatus().name());
        item.put("pointCount", project.getPoints().size());
        item.put("inspectCount", records.size());
        item.put("lastInspect", records.isEmpty() ? null : records.get(records.size() - 1).get("time"));
        item.put("records", records);
        return item;
    }

    /**
     * All projects together: how many were inspected, how often, and by status.
     */
    private Map<String, Object> summary(List<Project> projects) {
        int inspected = 0;
        int inspectCount = 0;
        Map<String, Integer> status = new LinkedHashMap<String, Integer>();
        // Every Constant.Type name is seeded with 0 in declaration order, so statuses held by no
        // project still appear, and the increment below starts from the seeded count.
        for (Constant.Type item : Constant.Type.values()) {
            status.put(item.name(), 0);
        }
        for (Project project : projects) {
            // For example, counts of 2, 0 and 1 over three projects give inspected 2, notInspected
            // 1 and inspectCount 3.
            int count = project.countActual();
            inspectCount += count;
            if (count > 0) {
                inspected++;
            }
            if (project.getStatus() != null) {
                status.put(project.getStatus().name(), status.get(project.getStatus().name()) + 1);
            }
        }
        Map<String, Object> summary = new HashMap<String, Object>();
        summary.put("total", projects.size());
        summary.put("inspected", inspected);
        summary.put("notInspected", projects.size() - inspected);
        summary.put("inspectCount", inspectCount);
        summary.put("status", status);
        return summary;
    }

    @Override
    public InspectPoint getPoint(String id) {
        InspectPoint point = inspectPointDao.findOne(id);
        if (point != null && !isNull(point.getProId())) {
            // The project comes with its points, as ProjectService hands it out.
            Project project = projectService.getByProId(point.getProId());
            // If ProjectService finds nothing, the point keeps whatever project it was loaded
            // with.
            if (project != null) {
                point.setProject(project);
            }
        }
        return point;
    }

    @Override
    public void save(InspectPoint inspectPoint) {
        inspectPointDao.save(inspectPoint);
    }

    @Override
    public void save(Collection<InspectPoint> inspectPoints) {
        inspectPointDao.save(inspectPoints);
    }

    @Override
    public void delete(Collection<InspectPoint> inspectPoints) {
        inspectPointDao.delete(new ArrayList<InspectPoint>(inspectPoints));
    }
}
