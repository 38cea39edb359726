package cn.syvatec.leas.entity;

import cn.syvatec.leas.core.entity.AbstractEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.Feature;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.JoinFormula;

/**
 * One inspected project location, belonging to an actual inspection (inspect_id) and/or a plan
 * (plan_id). The references are loaded eagerly because callers read them outside transactions;
 * they are left out of JSON, which would otherwise run back into the owners.
 */
@Entity
@Table(name = "ls_inspect_pnt")
public class InspectPoint extends AbstractEntity {

    @Column(length = 32)
    private String proId;

    @Column(length = 200)
    private String name;

    @Column(length = 100)
    private String caseId;

    //uploaded properties
    @Lob
    @Column(columnDefinition = "CLOB")
    private String property = "{}";

    //sketch [[x,y],...]
    @Lob
    @Column(columnDefinition = "CLOB")
    private String sketch = "[]";

    //media: lists of file center ids under pictures and videos
    @Lob
    @Column(columnDefinition = "CLOB")
    private String media = "{\"pictures\":[],\"videos\":[]}";

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "inspect_id")
    private ActualInspect actualInspect;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "plan_id")
    private InspectPlan inspectPlan;

    /**
     * The project with the point's proId as loaded, read only (proId is what is written); null
     * when there is none. A formula rather than a join on pro_id, which would force proId to be
     * unique across data sources; with several matches one of them is taken.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinFormula(value = "(select min(p.id) from ls_project p where p.pro_id = pro_id)", referencedColumnName = "id")
    private Project loadedProject;

    /**
     * What getProject returns: the loaded project, or the one the services set. Kept apart from
     * loadedProject so that a project not saved yet never reaches Hibernate.
     */
    @Transient
    private Project project;

    @PostLoad
    protected void fillProject() {
        project = loadedProject;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    /**
     * Never null. Decimal numbers come back as Double, as the sync reads them.
     */
    public Map getProperty() {
        return (Map) JSON.parse(property, JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.getMask());
    }

    public void setProperty(Map property) {
        this.property = property == null ? "{}" : JSON.toJSONString(property);
    }

    public List<List<Double>> getSketch() {
        return (List) JSON.parseArray(sketch);
    }

    public void setSketch(List<List<Double>> sketch) {
        this.sketch = JSON.toJSONString(sketch);
    }

    public Map getMedia() {
        return JSON.parseObject(media);
    }

    public void setMedia(Map media) {
        this.media = JSON.toJSONString(media);
    }

    @JSONField(serialize = false)
    public ActualInspect getActualInspect() {
        return actualInspect;
    }

    @JSONField(serialize = false)
    public InspectPlan getInspectPlan() {
        return inspectPlan;
    }

    @JSONField(serialize = false)
    public Project getProject() {
        return project;
    }

    /**
     * A non-null project also gives the point its proId; null only clears the reference.
     */
    public void setProject(Project project) {
        this.project = project;
        if (project != null) {
            this.proId = project.getProId();
        }
    }

    /**
     * Sets or (with null) clears the actual inspection the point belongs to.
     */
    public void connectToActual(ActualInspect actualInspect) {
        this.actualInspect = actualInspect;
    }

    /**
     * Sets or (with null) clears the plan the point belongs to.
     */
    public void connectToPlan(InspectPlan inspectPlan) {
        this.inspectPlan = inspectPlan;
    }

    public void clearPlan() {
        this.inspectPlan = null;
    }

    /**
     * True when any of the points (null for none) was saved already.
     */
    static boolean anySaved(Collection<InspectPoint> points) {
        if (points != null) {
            for (InspectPoint point : points) {
                if (point.getId() != null) {
                    return true;
                }
            }
        }
        return false;
    }
}
