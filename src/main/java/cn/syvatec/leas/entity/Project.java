/*
 * JPA entity for a project row in ls_project, using single-table inheritance so that subclasses
 * share the table. The boundary shape is stored as JSON text in a CLOB and exposed as a List
 * through getShape and setShape. Inspection points are transient and must be supplied with
 * setPoints before countActual, hasPlan, inPlan or inActual is called, because each of these loops
 * over them. Histories load lazily and are ordered newest first by createAt.
 */
package cn.syvatec.leas.entity;

import cn.syvatec.leas.Constant;
import cn.syvatec.leas.core.entity.AbstractEntity;
import cn.syvatec.leas.entity.history.ProjectHistory;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "ls_project")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class Project extends AbstractEntity implements Serializable{
    //项目编号
    @Column(length = 32)
    private String proId;
    //数据来源
    @Column(length = 1,name = "ds")
    private int dataSource;
    //所属区域
    @Column(length = 12)
    private String regionCode;
    //范围
    @Lob
    @Column(columnDefinition = "CLOB", nullable = true)
    private String shape = "[]";
    /**
     * Not persisted and null until setPoints is called. The four loop methods below throw a
     * NullPointerException if it is still unset.
     */
    @Transient
    private Set<InspectPoint> points;
    //项目状态
    private Constant.Type status = Constant.Type.NORMAL;
    //项目名称
    @Column(length = 200, nullable = true)
    private String proName;
    //是否已上报
    @Column(columnDefinition = "number(1,0)", nullable = false)
    private int reported = 0;
    //更新时间
    @Column(nullable = true)
    private Date updatedTime;
    //历史
    @OneToMany(mappedBy = "project", fetch = FetchType.LAZY)
    @Fetch(FetchMode.SELECT)
    @OrderBy("createAt DESC")
    private Set<ProjectHistory> histories = new HashSet<ProjectHistory>();
    //依审文号
    @Column(length = 500)
    private String yswfsm;
    //供地序号
    @Column(length = 100)
    private  String gdxh;
    //来源
    @Column(columnDefinition = "number(1,0)")
    private Integer origin;

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public List getShape() {
        // Parses the stored text on every call, so changes to the returned list do not reach the
        // entity until they are passed to setShape. The default "[]" gives an empty list.
        return JSON.parseArray(shape);
    }

    public void setShape(List shape) {
        // Stores the list as JSON text. This replaces the previous shape as a whole.
        this.shape = JSON.toJSONString(shape);
    }

    public Set<InspectPoint> getPoints() {
        return points;
    }

    public void setPoints(Set<InspectPoint> points) {
        this.points = points;
    }

    public int getReported() {
        return reported;
    }

    public void setReported(int reported) {
        this.reported = reported;
    }

    public Date getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(Date updatedTime) {
        this.updatedTime = updatedTime;
    }

    public Set<ProjectHistory> getHistories() {
        return histories;
    }

    public void setHistories(Set<ProjectHistory> histories) {
        this.histories = histories;
    }

    public Constant.Type getStatus() {
        return status;
    }

    public void setStatus(Constant.Type status) {
        this.status = status;
    }


    public String getProName() {
        return proName;
    }

    public void setProName(final String proName) {
        this.proName = proName;
    }

    public String getYswfsm() {
        return yswfsm;
    }

    public void setYswfsm(String yswfsm) {
        this.yswfsm = yswfsm;
    }

    public String getGdxh() {
        return gdxh;
    }

    public void setGdxh(String gdxh) {
        this.gdxh = gdxh;
    }

    /**
     * Counts the points that have an actual inspection. For example, three points where two have
     * one give 2.
     */
    public int countActual(){
        int count = 0;
        for (InspectPoint inspectPoint: points){
            if(inspectPoint.getActualInspect() != null){
                count++;
            }
        }
        return count;
    }

    @SuppressWarnings("unused")
    public boolean hasPlan(){
        for (InspectPoint inspectPoint: points){
            if(inspectPoint.getInspectPlan() != null || (inspectPoint.getActualInspect() != null && inspectPoint.getActualInspect().getInspectPlan() != null)){
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unused")
    public boolean inPlan(String planId){
        for (InspectPoint inspectPoint: points){
            InspectPlan inspectPlan = inspectPoint.getInspectPlan();
            // Unlike hasPlan, this checks only each point's own plan, not a plan reached through
            // its actual inspection.
            if(inspectPlan != null && inspectPlan.getId().equals(planId)){
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unused")
    public boolean inActual(String actualId){
        for (InspectPoint inspectPoint: points){
            ActualInspect actualInspect = inspectPoint.getActualInspect();
            // Matches the given id against each point's actual inspection and returns on the first
            // hit.
            if(actualInspect != null && actualInspect.getId().equals(actualId)){
                return true;
            }
        }
        return false;
    }

    public Integer getOrigin() {
        return origin;
    }

    public void setOrigin(Integer origin) {
        this.origin = origin;
    }
}
