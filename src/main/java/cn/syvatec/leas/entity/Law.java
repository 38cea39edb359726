/*
 * JPA entity for the ls_law table, holding a required title of up to 512 characters and a required
 * CLOB content that is loaded eagerly, under a nonstrict read-write Hibernate cache. formJSON
 * builds an entity from JSON text.
 */
package cn.syvatec.leas.entity;

import cn.syvatec.leas.core.entity.AbstractEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "ls_law")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
public class Law extends AbstractEntity {

    @Column(length = 512, nullable = false)
    private String title;//标题

    @Lob
    @Basic(fetch = FetchType.EAGER)
    @Column(columnDefinition = "CLOB", nullable = false)
    private String content;//内容

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns null for null input. Otherwise both the "title" and "content" keys must be present,
     * or toString throws a NullPointerException.
     */
    public static final Law formJSON(final String value) {

        if (value == null) {
            return null;
        }

        Map object = (Map) JSONObject.parse(value);
        String lawTitle = object.get("title").toString();
        String lawContent = object.get("content").toString();
        try{
            // Writes the values back as strings, so a non-string value such as the number 5
            // becomes the text "5" before it is bound to the String fields.
            object.put("title",lawTitle);
            object.put("content",lawContent);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Serialises the map back to JSON and lets fastjson bind it onto a Law, so any other keys
        // that match Law's properties are applied as well.
        return JSON.parseObject(JSON.toJSONString(object), Law.class);
    }

}
