package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.InspectPoint;

import java.util.Collection;
import java.util.Map;

import org.springframework.data.domain.Page;

/**
 * 巡查点
 */
public interface InspectPointService {

    /**
     * 根据 ID 获取巡查点，用于对巡查详情图形进行展示
     * @param id point id
     * @return map with id, name, proId, caseId, dataSource, geometry (project shape), sketch,
     * media and properties; null when there is no such point
     */
    Object getInspectPoint(String id);

    /**
     * Enabled points, newest first, each with its project.
     * @param page zero-based page
     * @param size page size
     * @return
     */
    Page getProjectPnts(int page, int size);

    /**
     * Timeline of a point's project: one date per inspection of the project.
     * @param id point id
     * @param type media key whose files each date lists (pictures, videos); empty means pictures
     * @param actualId when given, only the points of this actual inspection
     * @return map {timeline: {headline, text, type, startDate, date: [...]}}
     */
    Object getPointDetail(String id, String type, String actualId);

    /**
     * 巡查点分析
     * @param proIds project ids
     * @param type single: one result per project; otherwise one summary over all projects
     * @return map with keys result and entity (the projects found)
     */
    Map analysis(String[] proIds, String type);

    /**
     * Reloads a point by id, with its project filled.
     * @param id point id
     * @return null when there is no such point
     */
    InspectPoint getPoint(String id);

    /**
     * Stores a point; a new point is persisted as the given instance, which then carries its id.
     * @param inspectPoint
     */
    void save(InspectPoint inspectPoint);

    void save(Collection<InspectPoint> inspectPoints);

    void delete(Collection<InspectPoint> inspectPoints);
}
