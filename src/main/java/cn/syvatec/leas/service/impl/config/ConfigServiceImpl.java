/*
 * Loads a named settings file from the classpath, config/<name>.json, and parses it as a JSON
 * object. Feature.OrderedField keeps the keys in the returned map in file order.
 */
package cn.syvatec.leas.service.impl.config;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.service.config.ConfigService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

/**
 * Reads the JSON settings files under classpath config/.
 */
@Service
public class ConfigServiceImpl extends BaseLogger implements ConfigService {

    private static final String LOCATION = "config/";

    private static final String SUFFIX = ".json";

    @Override
    public Map getEntityContent(String name) throws IOException {
        Resource resource = new ClassPathResource(LOCATION + name + SUFFIX);
        // ClassPathResource throws an IOException when the file is absent, and the finally closes
        // the stream even if reading or parsing fails.
        InputStream in = resource.getInputStream();
        try {
            return JSON.parseObject(IOUtils.toString(in, "UTF-8"), Feature.OrderedField);
        } finally {
            in.close();
        }
    }
}
