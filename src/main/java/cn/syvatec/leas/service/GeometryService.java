package cn.syvatec.leas.service;

import java.util.List;

/**
 * 空间计算
 */
public interface GeometryService {

    /**
     * Length of a track in kilometres along the earth's surface.
     * @param path list of [x, y] points, x the longitude and y the latitude in degrees
     * @return 0 for a null path or one with fewer than two points
     */
    double getPathLength(List path);

    /**
     * Share (0 to 1) of the region in the land area of all enabled projects: the area of the
     * shapes of the projects whose region code is exactly regionCode, divided by the area of the
     * shapes of all enabled projects. Child regions are not included.
     * @param regionCode region code
     * @return 0 when there is no project area at all
     */
    double getPopotion(String regionCode);
}
