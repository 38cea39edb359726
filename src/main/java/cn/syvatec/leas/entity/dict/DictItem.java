/*
 * One stored item of a Dict. Its name is the code that Dict.getDictItem matches and that info card
 * fields hold; its title and value are free texts.
 */
package cn.syvatec.leas.entity.dict;

import cn.syvatec.leas.core.entity.AbstractEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A dictionary item: name is the stored code, title and value its texts.
 */
@Entity
@Table(name = "ls_dict_item")
public class DictItem extends AbstractEntity {

    /**
     * Required and at most 50 characters. It is the key the lookups compare with equals.
     */
    @Column(length = 50, nullable = false)
    private String name;

    /**
     * Optional, up to 200 characters, as is value.
     */
    @Column(length = 200)
    private String title;

    @Column(length = 200)
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
