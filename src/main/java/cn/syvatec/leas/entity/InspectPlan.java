package cn.syvatec.leas.entity;

import cn.syvatec.leas.core.entity.AbstractEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.springframework.data.domain.Persistable;

/**
 * An inspection plan: a route (tracks) and the points to inspect for a unit in a year, month and
 * week. Points and actual inspections are loaded eagerly, since callers read them outside
 * transactions.
 */
@Entity
@Table(name = "ls_inspect_plan")
public class InspectPlan extends AbstractEntity implements Persistable<String> {

    /**
     * Keys of the action map.
     */
    public enum ActionType {
        fromServer, toMobile, status
    }

    @Column(length = 200)
    private String name;

    //route, JSON text
    @Lob
    @Column(columnDefinition = "CLOB")
    private String tracks = "[]";

    //action map as JSON text; searches match key names in the text
    @Column(length = 1000)
    private String action = "{}";

    //unit (region code)
    @Column(length = 12)
    private String unit;

    //0 open, 1 closed
    private int status = 0;

    //user id of the creator
    @Column(length = 50)
    private String userId;

    private int year;

    private int month;

    private int week;

    private int frequency;

    //inspection type, an item name of the dictionary p_ins_type
    @Column(name = "ins_type")
    private Integer inspectType;

    private int type;

    private Date startTime;

    private Date endTime;

    @Column(length = 200)
    private String area;

    @Column(length = 1000)
    private String description;

    private int reported;

    //1 for a reminder plan
    private int reminder;

    //1 once pushed down to a unit
    private int pushed;

    //1 once overdue
    private int exceed;

    //the route's points go with the plan, also when it is deleted
    @OneToMany(mappedBy = "inspectPlan", fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REMOVE})
    @Fetch(FetchMode.SELECT)
    private Set<InspectPoint> inspectPoints = new HashSet<InspectPoint>();

    @OneToMany(mappedBy = "inspectPlan", fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    private Set<ActualInspect> actualInspects = new HashSet<ActualInspect>();

    /**
     * Binds whatever keys the JSON holds; missing ones keep their defaults.
     */
    public static InspectPlan fromJSON(String json) {
        return JSON.parseObject(json, InspectPlan.class);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTracks() {
        return tracks;
    }

    public void setTracks(String tracks) {
        this.tracks = tracks;
    }

    /**
     * A new mutable map parsed from the stored text on each call; changes persist only through
     * setAction.
     */
    public Map getAction() {
        return JSON.parseObject(action);
    }

    public void setAction(Map action) {
        this.action = JSON.toJSONString(action);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public Integer getInspectType() {
        return inspectType;
    }

    public void setInspectType(Integer inspectType) {
        this.inspectType = inspectType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getReported() {
        return reported;
    }

    public void setReported(int reported) {
        this.reported = reported;
    }

    public int getReminder() {
        return reminder;
    }

    public void setReminder(int reminder) {
        this.reminder = reminder;
    }

    public int getPushed() {
        return pushed;
    }

    public void setPushed(int pushed) {
        this.pushed = pushed;
    }

    public int getExceed() {
        return exceed;
    }

    public void setExceed(int exceed) {
        this.exceed = exceed;
    }

    public Set<InspectPoint> getInspectPoints() {
        return inspectPoints;
    }

    /**
     * Each point is linked back to this plan, so saving writes the points' plan_id.
     */
    public void setInspectPoints(Set<InspectPoint> inspectPoints) {
        this.inspectPoints = inspectPoints;
        if (inspectPoints != null) {
            for (InspectPoint point : inspectPoints) {
                point.connectToPlan(this);
            }
        }
    }

    @JSONField(serialize = false)
    public Set<ActualInspect> getActualInspects() {
        return actualInspects;
    }

    public void setActualInspects(Set<ActualInspect> actualInspects) {
        this.actualInspects = actualInspects;
    }

    /**
     * Tells the repository to persist rather than merge. A new plan holding points that were
     * saved on their own beforehand counts as not new: persist cannot take such points over,
     * merge can (it saves a copy, not this instance).
     */
    @Override
    @JSONField(serialize = false)
    public boolean isNew() {
        return getId() == null && !InspectPoint.anySaved(inspectPoints);
    }
}
