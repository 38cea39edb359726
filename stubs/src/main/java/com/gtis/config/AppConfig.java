// Stand-in for the platform's settings holder (not served by any registry): reads the
// application's settings from classpath leas.properties; a System property of the same name wins.
package com.gtis.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class AppConfig {
    private static final String FILE = "leas.properties";
    private static Properties properties;

    private AppConfig() {
    }

    /**
     * The setting's value, or null when it is not set.
     */
    public static String getProperty(String key) {
        String value = System.getProperty(key);
        return value != null ? value : load().getProperty(key);
    }

    private static synchronized Properties load() {
        if (properties == null) {
            Properties p = new Properties();
            InputStream in = AppConfig.class.getClassLoader().getResourceAsStream(FILE);
            if (in != null) {
                try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    p.load(reader);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + FILE, e);
                }
            }
            properties = p;
        }
        return properties;
    }
}
