package cn.syvatec.leas.service.config;

import java.io.IOException;
import java.util.Map;

/**
 * 配置内容
 */
public interface ConfigService {

    /**
     * The named JSON settings file, classpath config/{name}.json, as a map (keys in file order).
     * @param name settings name, e.g. infocardFields
     * @return the parsed content
     * @throws IOException when there is no such file or it cannot be read
     */
    Map getEntityContent(String name) throws IOException;
}
