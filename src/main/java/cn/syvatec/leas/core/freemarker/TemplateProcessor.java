package cn.syvatec.leas.core.freemarker;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModelException;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;
import org.springframework.web.servlet.view.freemarker.FreeMarkerConfig;

/**
 * Renders templates with the FreeMarker configuration of the MVC views, so shared variables
 * reach both.
 */
@Component
public class TemplateProcessor {

    @Autowired
    private FreeMarkerConfig freeMarkerConfig;

    /**
     * Renders the named template with the model as its root and returns the output.
     */
    public String getTpl(Object model, String tplName) throws IOException, TemplateException {
        Configuration configuration = freeMarkerConfig.getConfiguration();
        return FreeMarkerTemplateUtils.processTemplateIntoString(configuration.getTemplate(tplName), model);
    }

    /**
     * Makes the value visible to every template under the given name.
     */
    public void addSharedVar(String name, Object value) {
        try {
            freeMarkerConfig.getConfiguration().setSharedVariable(name, value);
        } catch (TemplateModelException e) {
            throw new IllegalStateException("shared variable [" + name + "] error: " + e.getMessage(), e);
        }
    }
}
