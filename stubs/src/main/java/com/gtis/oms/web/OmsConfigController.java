// Stand-in for the map server's config address (not served by any registry): answers the map
// config JSON from classpath oms-config.json.
package com.gtis.oms.web;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OmsConfigController {
    private static final String FILE = "oms-config.json";

    @RequestMapping(value = "/oms/config", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String config() throws IOException {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(FILE)) {
            if (in == null) {
                throw new IOException(FILE + " not found on the classpath");
            }
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
