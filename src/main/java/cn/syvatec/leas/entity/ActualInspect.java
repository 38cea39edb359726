package cn.syvatec.leas.entity;

import cn.syvatec.leas.core.entity.AbstractEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.springframework.data.domain.Persistable;

/**
 * An inspection trip uploaded from a tablet, with its track and the points inspected. The points
 * are saved with it and loaded eagerly, since callers read them outside transactions.
 */
@Entity
@Table(name = "ls_actual_inspect")
public class ActualInspect extends AbstractEntity implements Persistable<String> {

    @Column(length = 200)
    private String name;

    //login name of the inspector
    @Column(length = 50)
    private String operator;

    @Column(length = 100)
    private String deviceId;

    @Column(length = 12)
    private String regionCode;

    //inspection type, 3 is a special inspection
    private Integer inspectType;

    private Date startTime;

    private Date endTime;

    //track [[x,y],...]
    @Lob
    @Column(columnDefinition = "CLOB")
    private String tracks = "[]";

    @Column(length = 1000)
    private String description;

    //merge saves a plan made with the inspection (the phone's nested "plan"), see isNew
    @ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.MERGE)
    @JoinColumn(name = "plan_id")
    private InspectPlan inspectPlan;

    @OneToMany(mappedBy = "actualInspect", fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    @Fetch(FetchMode.SELECT)
    private Set<InspectPoint> inspectPoints = new HashSet<InspectPoint>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public Integer getInspectType() {
        return inspectType;
    }

    public void setInspectType(Integer inspectType) {
        this.inspectType = inspectType;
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

    /**
     * Stored as JSON array text; each call parses a new list.
     */
    public List<List<Double>> getTracks() {
        return (List) JSON.parseArray(tracks);
    }

    public void setTracks(List<List<Double>> tracks) {
        this.tracks = JSON.toJSONString(tracks);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public InspectPlan getInspectPlan() {
        return inspectPlan;
    }

    public void setInspectPlan(InspectPlan inspectPlan) {
        this.inspectPlan = inspectPlan;
    }

    public Set<InspectPoint> getInspectPoints() {
        return inspectPoints;
    }

    /**
     * Each point is linked back to this inspection, so saving it writes the points' inspect_id.
     */
    public void setInspectPoints(Set<InspectPoint> inspectPoints) {
        this.inspectPoints = inspectPoints;
        if (inspectPoints != null) {
            for (InspectPoint point : inspectPoints) {
                point.connectToActual(this);
            }
        }
    }

    public void addInspectPnt(InspectPoint point) {
        if (inspectPoints == null) {
            inspectPoints = new HashSet<InspectPoint>();
        }
        inspectPoints.add(point);
        point.connectToActual(this);
    }

    /**
     * Tells the repository to persist rather than merge. A new inspection holding points that
     * were saved on their own beforehand counts as not new: persist cannot take such points over,
     * merge can (it saves a copy, not this instance). So does one holding a plan not saved yet,
     * which only merge's cascade saves.
     */
    @Override
    @JSONField(serialize = false)
    public boolean isNew() {
        return getId() == null && (inspectPlan == null || inspectPlan.getId() != null)
                && !InspectPoint.anySaved(inspectPoints);
    }
}
