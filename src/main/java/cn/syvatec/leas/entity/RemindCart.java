package cn.syvatec.leas.entity;

import cn.syvatec.leas.core.entity.AbstractEntity;

import com.alibaba.fastjson.JSON;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A user's reminder cart: the projects (by proId) the user has picked to be urged.
 */
@Entity
@Table(name = "ls_remind_cart")
public class RemindCart extends AbstractEntity {

    @Column(length = 50, unique = true)
    private String userId;

    //proIds as JSON array text
    @Lob
    @Column(columnDefinition = "CLOB")
    private String proIds = "[]";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getProIds() {
        return JSON.parseArray(proIds, String.class);
    }

    public void setProIds(List<String> proIds) {
        this.proIds = JSON.toJSONString(proIds);
    }
}
