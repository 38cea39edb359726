package cn.syvatec.leas.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Data source 0: land supply (construction land) project, with the approval numbers, the agreed
 * and actual delivery, start and completion dates, the construction status and the parcel area.
 */
@Entity
@DiscriminatorValue("0")
public class SupplyProject extends Project {

    //land user (unit)
    @Column(length = 200)
    private String unit;
    //location
    @Column(length = 500)
    private String location;
    //land acquisition approval number
    @Column(length = 100)
    private String zdpwh;
    //approval number
    @Column(length = 100)
    private String pzwh;
    //contract number
    @Column(length = 100)
    private String htwh;
    //land use
    @Column(length = 100)
    private String tdyt;
    //agreed delivery date
    private Date ydjdsj;
    //agreed start date
    private Date yddgsj;
    //agreed completion date
    private Date ydjgsj;
    //actual delivery date
    private Date sjjdsj;
    //actual start date
    private Date sjdgsj;
    //actual completion date
    private Date sjjgsj;
    //construction status, an item name of the dictionary jszt
    private Integer jszt;
    //parcel area
    private Double zdmj;
    @Column(length = 20)
    private String yjjz;
    @Column(length = 20)
    private String gsxkz;

    public SupplyProject() {
        setDataSource(0);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getZdpwh() {
        return zdpwh;
    }

    public void setZdpwh(String zdpwh) {
        this.zdpwh = zdpwh;
    }

    public String getPzwh() {
        return pzwh;
    }

    public void setPzwh(String pzwh) {
        this.pzwh = pzwh;
    }

    public String getHtwh() {
        return htwh;
    }

    public void setHtwh(String htwh) {
        this.htwh = htwh;
    }

    public String getTdyt() {
        return tdyt;
    }

    public void setTdyt(String tdyt) {
        this.tdyt = tdyt;
    }

    public Date getYdjdsj() {
        return ydjdsj;
    }

    public void setYdjdsj(Date ydjdsj) {
        this.ydjdsj = ydjdsj;
    }

    public Date getYddgsj() {
        return yddgsj;
    }

    public void setYddgsj(Date yddgsj) {
        this.yddgsj = yddgsj;
    }

    public Date getYdjgsj() {
        return ydjgsj;
    }

    public void setYdjgsj(Date ydjgsj) {
        this.ydjgsj = ydjgsj;
    }

    public Date getSjjdsj() {
        return sjjdsj;
    }

    public void setSjjdsj(Date sjjdsj) {
        this.sjjdsj = sjjdsj;
    }

    public Date getSjdgsj() {
        return sjdgsj;
    }

    public void setSjdgsj(Date sjdgsj) {
        this.sjdgsj = sjdgsj;
    }

    public Date getSjjgsj() {
        return sjjgsj;
    }

    public void setSjjgsj(Date sjjgsj) {
        this.sjjgsj = sjjgsj;
    }

    public Integer getJszt() {
        return jszt;
    }

    public void setJszt(Integer jszt) {
        this.jszt = jszt;
    }

    public Double getZdmj() {
        return zdmj;
    }

    public void setZdmj(Double zdmj) {
        this.zdmj = zdmj;
    }

    public String getYjjz() {
        return yjjz;
    }

    public void setYjjz(String yjjz) {
        this.yjjz = yjjz;
    }

    public String getGsxkz() {
        return gsxkz;
    }

    public void setGsxkz(String gsxkz) {
        this.gsxkz = gsxkz;
    }
}
