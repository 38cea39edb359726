package cn.syvatec.leas.entity.asserts;

import java.util.ArrayList;

/**
 * Root of TimelineJS data: {"timeline": {...}}.
 */
public class TimelineData {

    private Timeline timeline;

    public Timeline getTimeline() {
        return timeline;
    }

    public void setTimeline(Timeline timeline) {
        this.timeline = timeline;
    }

    /**
     * Appends an entry to timeline.date, creating the list when needed.
     */
    public void addDate(Date date) {
        if (timeline.getDate() == null) {
            timeline.setDate(new ArrayList<Date>());
        }
        timeline.getDate().add(date);
    }
}
