package cn.syvatec.leas.entity.asserts;

import java.util.Map;

/**
 * One entry of a TimelineJS timeline (timeline.date[]), parsed from the rendered date template.
 * Dates are text in the form yyyy,MM,dd.
 */
public class Date {

    private String headline;

    private String text;

    private String startDate;

    private String endDate;

    //media of the entry: media, credit, caption
    private Map asset;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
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

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Map getAsset() {
        return asset;
    }

    public void setAsset(Map asset) {
        this.asset = asset;
    }
}
