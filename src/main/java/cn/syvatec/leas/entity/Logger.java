/*
 * Stores one system log entry as a row of ls_logger. Its parameter map is kept as JSON text in a
 * CLOB column: getContent parses that text, and setContent serializes a map into it.
 */
package cn.syvatec.leas.entity;

import cn.syvatec.leas.core.entity.AbstractEntity;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A system log entry: who did what (type, the code of LoggerService.Type) with which parameters.
 */
@Entity
@Table(name = "ls_logger")
public class Logger extends AbstractEntity {

    @Column(length = 50)
    private String userId;

    private int type;

    //parameters as JSON object text
    @Lob
    @Column(columnDefinition = "CLOB")
    private String content = "{}";

    @Column(length = 1000)
    private String description;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Parses the stored text on every call, so each call returns a new map. Edits to that map are
     * kept only when it is passed back to setContent. An entry that was never given content
     * returns an empty map, because the field starts as "{}".
     */
    public Map getContent() {
        return JSON.parseObject(content);
    }

    public void setContent(Map content) {
        this.content = JSON.toJSONString(content);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
