package cn.syvatec.leas.entity.infocard;

import cn.syvatec.leas.core.entity.AbstractEntity;

import com.alibaba.fastjson.JSON;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Base of the info cards (the field record of a project), one subclass per data source, all in
 * ls_info_card. The column data_source tells the subclasses apart. proId and regionCode keep their
 * names as columns (proid, regioncode), as the searches name them so.
 * Every declared field needs a getter and a setter: the info card service copies fields by name.
 */
@Entity
@Table(name = "ls_info_card")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "data_source", discriminatorType = DiscriminatorType.INTEGER)
public abstract class BasicInfoCard extends AbstractEntity {

    //written through the discriminator
    @Column(name = "data_source", insertable = false, updatable = false)
    private int dataSource;

    @Column(name = "proid", length = 32)
    private String proId;

    @Column(name = "regioncode", length = 12)
    private String regionCode;

    @Column(length = 200)
    private String proName;

    @Lob
    @Column(columnDefinition = "CLOB")
    private String shape = "[]";

    //0 until sent to the outside database
    private int reported;

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    /**
     * Stored as JSON array text, like Project.shape.
     */
    public List getShape() {
        return JSON.parseArray(shape);
    }

    public void setShape(List shape) {
        this.shape = JSON.toJSONString(shape);
    }

    public int getReported() {
        return reported;
    }

    public void setReported(int reported) {
        this.reported = reported;
    }
}
