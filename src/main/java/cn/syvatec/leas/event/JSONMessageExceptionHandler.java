/*
 * Turns a JSONMessageException thrown by a controller into a JSON reply body instead of an error
 * page.
 */
package cn.syvatec.leas.event;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Sends a JSONMessageException back as the JSON reply {success: false, msg}.
 */
@ControllerAdvice
public class JSONMessageExceptionHandler {

    /**
     * No basePackages filter on the advice, so this handler applies to every controller.
     */
    @ExceptionHandler(JSONMessageException.class)
    @ResponseBody
    public Map<String, Object> handle(JSONMessageException ex) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A Boolean false, so clients can test the success flag directly.
        map.put("success", false);
        map.put("msg", ex.getMessage());
        return map;
    }
}
