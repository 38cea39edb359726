/*
 * Measures lengths and areas on a sphere of mean earth radius, from [longitude, latitude] points
 * in degrees. getPathLength adds haversine distances between consecutive points and reports
 * kilometres. getPopotion reads the JSON shape of every enabled project with a native query, adds
 * up spherical ring areas, and returns the share belonging to one region code. readText turns a
 * shape column into a string whether it arrives as text or as a Clob.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.service.GeometryService;

import com.alibaba.fastjson.JSON;

import java.io.Reader;
import java.sql.Clob;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 空间计算：经纬度（WGS84，度）上的轨迹长度与面积
 */
@Service
public class GeometryServiceImpl extends BaseLogger implements GeometryService {

    /**
     * Mean earth radius in metres.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    @PersistenceContext
    private EntityManager em;

    @Override
    public double getPathLength(List path) {
        // Fewer than two points form no segment, so null, empty and single-point paths give 0.
        if (path == null || path.size() < 2) {
            return 0;
        }
        double metres = 0;
        double[] last = toPoint(path.get(0));
        for (int i = 1; i < path.size(); i++) {
            double[] point = toPoint(path.get(i));
            metres += distance(last, point);
            last = point;
        }
        // For example, two points 1500 m apart give 1.5.
        return metres / 1000;
    }

    @Override
    @Transactional(readOnly = true)
    public double getPopotion(String regionCode) {
        double total = 0;
        double region = 0;
        for (Object row : em.createNativeQuery("select region_code, shape from ls_project where enabled = 1").getResultList()) {
            Object[] columns = (Object[]) row;
            String text = readText(columns[1]);
            // Rows without a shape are skipped and add to neither the total nor the region.
            if (isNull(text)) {
                continue;
            }
            double area = area(JSON.parseArray(text));
            total += area;
            // region_code must match exactly, and a null regionCode leaves region at 0. For
            // example, shapes of 100 and 300 square metres, of which the 100 lies in the region,
            // give 0.25.
            if (regionCode != null && regionCode.equals(columns[0])) {
                region += area;
            }
        }
        // When no area was measured at all, the result is 0 instead of a division by zero.
        return total <= 0 ? 0 : region / total;
    }

    private String readText(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Clob) {
            try (Reader reader = ((Clob) value).getCharacterStream()) {
                return IOUtils.toString(reader);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return value.toString();
    }

    /**
     * Area of a shape: a ring [[x,y],..], or lists of rings nested at any depth (the area of each
     * ring is added up).
     */
    private double area(List shape) {
        if (shape == null || shape.isEmpty()) {
            return 0;
        }
        Object first = shape.get(0);
        // A list whose first element is itself a list of lists is taken as a group and recursed
        // into, so every ring found at any depth adds its area.
        if (first instanceof List && !((List) first).isEmpty() && ((List) first).get(0) instanceof List) {
            double sum = 0;
            for (Object part : shape) {
                sum += area((List) part);
            }
            return sum;
        }
        return ringArea(shape);
    }

    /**
     * Area of a ring on the sphere (a closing point is optional).
     */
    private double ringArea(List ring) {
        int n = ring.size();
        if (n < 3) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < n; i++) {
            double[] p1 = toPoint(ring.get(i));
            // The index wraps with % n, so the last point pairs with the first; an explicit
            // closing point repeats the first one, gives a longitude difference of 0 and adds
            // nothing.
            double[] p2 = toPoint(ring.get((i + 1) % n));
            sum += Math.toRadians(p2[0] - p1[0])
                    * (2 + Math.sin(Math.toRadians(p1[1])) + Math.sin(Math.toRadians(p2[1])));
        }
        // abs makes the result the same whichever direction the ring runs.
        return Math.abs(sum * EARTH_RADIUS * EARTH_RADIUS / 2);
    }

    /**
     * Great-circle distance in metres (haversine).
     */
    private double distance(double[] from, double[] to) {
        double lat1 = Math.toRadians(from[1]);
        double lat2 = Math.toRadians(to[1]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to[0] - from[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // min(1, ..) keeps rounding from pushing the asin argument past 1, which would give NaN.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * [x, y] (numbers or numeric texts) as {longitude, latitude}.
     */
    private double[] toPoint(Object value) {
        List point = (List) value;
        return new double[]{toDouble(point.get(0)), toDouble(point.get(1))};
    }

    private double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // Coordinates that are not numbers are parsed from their text, e.g. "120.5".
        return Double.parseDouble(value.toString());
    }
}
