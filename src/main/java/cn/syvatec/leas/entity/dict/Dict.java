/*
 * Persists a named dictionary with its items in ls_dict. The items are stored in ls_dict_item,
 * linked by dict_id. They are loaded with the dictionary and found by item name through a linear
 * scan.
 */
package cn.syvatec.leas.entity.dict;

import cn.syvatec.leas.core.entity.AbstractEntity;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A named dictionary (e.g. jszt, p_unit, p_ins_type, jbnt_phlx) and its items, ordered by item
 * name.
 */
@Entity
@Table(name = "ls_dict")
public class Dict extends AbstractEntity {

    /**
     * Unique and not null, so each name maps to at most one dictionary row.
     */
    @Column(length = 50, unique = true, nullable = false)
    private String name;

    /**
     * Items load eagerly with a separate select and share the dictionary's lifecycle. Removing one
     * from the set deletes its row on flush. The LinkedHashSet keeps the order by name in which
     * they were loaded.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "dict_id")
    @Fetch(FetchMode.SELECT)
    @OrderBy("name")
    private Set<DictItem> items = new LinkedHashSet<DictItem>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<DictItem> getItems() {
        return items;
    }

    public void setItems(Set<DictItem> items) {
        this.items = items;
    }

    /**
     * The item with that name, or null.
     */
    public DictItem getDictItem(String name) {
        // Linear scan with equals, so a null argument matches nothing and returns null. Item names
        // are not unique per dictionary, so the first match in name order wins.
        for (DictItem item : items) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }
}
