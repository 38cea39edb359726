// Stand-in for GeoTools' GeoJSON geometry reader (gt-geojson, not served by the registries here):
// hands on to org.wololo jts2geojson.
package org.geotools.geojson.geom;

import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.wololo.jts2geojson.GeoJSONReader;

public class GeometryJSON {

    public GeometryJSON() {
    }

    /**
     * Reads a GeoJSON geometry given as text, a Reader or an InputStream.
     */
    public Geometry read(Object input) throws IOException {
        String json;
        if (input instanceof Reader) {
            json = IOUtils.toString((Reader) input);
        } else if (input instanceof InputStream) {
            json = IOUtils.toString((InputStream) input, StandardCharsets.UTF_8);
        } else {
            json = String.valueOf(input);
        }
        return new GeoJSONReader().read(json);
    }
}
