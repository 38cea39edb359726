package cn.syvatec.leas.entity.message;

import cn.syvatec.leas.core.entity.AbstractEntity;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A message between regions: sent up to the parent region or down to a unit. type is 1 for an
 * uploaded project, 2 for a project update, 3 for a pushed plan.
 */
@Entity
@Table(name = "ls_message")
public class Message extends AbstractEntity {

    public enum Destination {
        up, down
    }

    @Enumerated(EnumType.STRING)
    @Column(length = 10)
    private Destination destination;

    private int type;

    //region code of the receiver
    @Column(length = 12)
    private String address;

    //region code of the sender
    @Column(length = 12)
    private String source;

    //content as JSON object text
    @Lob
    @Column(columnDefinition = "CLOB")
    private String content = "{}";

    public Destination getDestination() {
        return destination;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Map getContent() {
        return JSON.parseObject(content);
    }

    public void setContent(Map content) {
        this.content = JSON.toJSONString(content);
    }
}
