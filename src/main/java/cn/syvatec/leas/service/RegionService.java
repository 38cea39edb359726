package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.Region;

import java.util.List;

/**
 * 行政区
 */
public interface RegionService {

    /**
     * @param code region code
     * @return null when there is none
     */
    Region findRegion(String code);

    /**
     * The direct children of a region, ordered by code.
     * @param code the parent's region code
     * @return a fresh mutable list on every call, empty when there is none
     */
    List<Region> getChildren(String code);
}
