package cn.syvatec.leas.utils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class HttpRequestUtils {

    private HttpRequestUtils() {
    }

    /**
     * A modifiable copy of the request parameters; every value is a String[]. A parameter whose
     * values are all blank (an empty form field) is left out.
     */
    public static Map<String, String[]> getRequestValues(HttpServletRequest request) {
        Map<String, String[]> values = new HashMap<String, String[]>();
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            for (String value : entry.getValue()) {
                if (value != null && value.trim().length() > 0) {
                    values.put(entry.getKey(), entry.getValue());
                    break;
                }
            }
        }
        return values;
    }
}
