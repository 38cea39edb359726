/*
 * Records one change of a project: its kind as a stored enum name, the operator, and a JSON text
 * of changed values. The getter and setter convert that text to and from a map.
 */
package cn.syvatec.leas.entity.history;

import cn.syvatec.leas.core.entity.AbstractEntity;
import cn.syvatec.leas.entity.Project;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A change of a project: its kind, who made it and the changed values.
 */
@Entity
@Table(name = "ls_project_history")
public class ProjectHistory extends AbstractEntity {

    /**
     * Stored by constant name, so renaming a constant leaves existing rows unreadable.
     */
    public enum Type {
        NORMAL_TO_SUSPECTED, SUSPECTED_TO_NORMAL, SUSPECTED_TO_ILLEGAL, ILLEGAL_TO_NORMAL, NORMAL_TO_ILLEGAL,
        SYSTEM_UPDATE, UPDATE_BY_INFO_CARD
    }

    /**
     * Many history rows point at one project.
     */
    @ManyToOne
    private Project project;

    @Column(length = 50)
    private String operator;

    /**
     * 30 characters fit the longest constant, UPDATE_BY_INFO_CARD, which has 19.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 30)
    private Type type;

    //changed values as JSON object text
    @Lob
    @Column(columnDefinition = "CLOB")
    private String detail = "{}";

    /**
     * Kept out of fastjson output, so a serialized history does not carry its project.
     */
    @JSONField(serialize = false)
    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Parses the stored text on every call into a new map. Edits to that map are stored only when
     * passed back through setDetail.
     */
    public Map getDetail() {
        return JSON.parseObject(detail);
    }

    /**
     * A null map is written as the text null, and getDetail then returns null.
     */
    public void setDetail(Map detail) {
        this.detail = JSON.toJSONString(detail);
    }
}
