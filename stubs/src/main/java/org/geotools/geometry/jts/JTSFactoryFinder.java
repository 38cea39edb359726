// Stand-in for GeoTools' JTS factory finder (gt-main, not served by the registries here).
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.GeometryFactory;

public final class JTSFactoryFinder {

    private JTSFactoryFinder() {
    }

    public static GeometryFactory getGeometryFactory() {
        return new GeometryFactory();
    }
}
