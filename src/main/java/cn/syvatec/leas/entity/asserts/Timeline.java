/*
 * Plain holder for the timeline object of TimelineJS data. TimelineData wraps it as the root and
 * appends entries through addDate. The date list stays null until the first addDate call or a
 * setDate call.
 */
package cn.syvatec.leas.entity.asserts;

import java.util.List;
import java.util.Map;

/**
 * The timeline object of TimelineJS data: title, start date (yyyy,MM,dd) and the date entries.
 */
public class Timeline {

    private String headline;

    //TimelineJS type, e.g. default
    private String type;

    private String text;

    private String startDate;

    /**
     * Media of the timeline itself, an untyped map like Date.asset.
     */
    private Map asset;

    private List<Date> date;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public Map getAsset() {
        return asset;
    }

    public void setAsset(Map asset) {
        this.asset = asset;
    }

    public List<Date> getDate() {
        return date;
    }

    /**
     * TimelineData.addDate appends to the list set here, so it must be mutable.
     */
    public void setDate(List<Date> date) {
        this.date = date;
    }
}
