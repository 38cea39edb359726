package cn.syvatec.leas.core.log;

import cn.syvatec.leas.entity.Document;

import com.gtis.config.AppConfig;
import com.gtis.plat.vo.PfOrganVo;
import com.gtis.plat.vo.UserInfo;
import com.gtis.web.SessionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common base of controllers and services: logging, messages, settings and the signed-in user's
 * region.
 */
public abstract class BaseLogger {

    private static final String MESSAGES = "messages";

    private static final String DEFAULT_REGION_CODE = "default.region.code";

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * True for null and for a blank String.
     */
    protected boolean isNull(Object value) {
        if (value == null) {
            return true;
        }
        return value instanceof String && ((String) value).trim().isEmpty();
    }

    /**
     * Text of the key in messages.properties with {0}-style arguments filled in; an unknown key is
     * returned as given.
     */
    protected String getMessage(String key, Object... args) {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(MESSAGES).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }

    /**
     * The setting of that name, or "" when it is not set.
     */
    protected String getConfigProperty(String key) {
        String value = AppConfig.getProperty(key);
        return value == null ? "" : value;
    }

    /**
     * Region code of the signed-in user (else of the user's first organ); admins, and users
     * without a code, get the default region.
     */
    protected String getCurrentUserRegionCode() {
        UserInfo user = SessionUtil.getCurrentUser();
        String regionCode = null;
        if (user != null && !user.isAdmin()) {
            regionCode = user.getRegionCode();
            List organs = user.getLstOragn();
            if (isNull(regionCode) && organs != null && !organs.isEmpty()) {
                regionCode = ((PfOrganVo) organs.get(0)).getRegionCode();
            }
        }
        return isNull(regionCode) ? getConfigProperty(DEFAULT_REGION_CODE) : regionCode;
    }

    /**
     * Success reply of the JSON handlers: {"success": true, "result": value}.
     */
    protected Map<String, Object> result(Object value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("success", true);
        map.put("result", value);
        return map;
    }

    /**
     * Writes the stream to the response as a download under the given file name, then closes it.
     */
    protected void sendStream(InputStream in, HttpServletResponse response, String fileName) throws IOException {
        try {
            String name = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Disposition",
                    "attachment; filename=\"" + name + "\"; filename*=UTF-8''" + name);
            OutputStream out = response.getOutputStream();
            IOUtils.copy(in, out);
            out.flush();
        } finally {
            in.close();
        }
    }

    /**
     * Sends the document's content as a download named after the document.
     */
    protected void sendDocument(HttpServletResponse response, Document document) throws IOException {
        String name = document.getName().contains(".") ? document.getName() : document.getName() + ".doc";
        sendStream(new ByteArrayInputStream(document.getContent()), response, name);
    }
}
