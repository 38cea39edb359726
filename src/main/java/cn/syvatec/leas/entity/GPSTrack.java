package cn.syvatec.leas.entity;

import cn.syvatec.leas.core.entity.AbstractEntity;

import com.alibaba.fastjson.JSON;
import com.gtis.config.AppConfig;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * One position report of a user's device; createAt is the time of the report.
 */
@Entity
@Table(name = "ls_gps_track")
public class GPSTrack extends AbstractEntity {

    @Column(length = 50)
    private String userName;

    @Column(length = 100)
    private String deviceId;

    //longitude
    private double x;

    //latitude
    private double y;

    //JSON object text, e.g. {"planId":..,"proids":[{"proId":..}]}
    @Lob
    @Column(columnDefinition = "CLOB")
    private String detail = "{}";

    @Column(length = 12)
    private String regionCode;

    public GPSTrack() {
    }

    /**
     * A report without detail, in the default region.
     */
    public GPSTrack(String userName, String deviceId, double x, double y) {
        this(userName, deviceId, x, y, null, AppConfig.getProperty("default.region.code"));
    }

    /**
     * detail is JSON object text; null means no detail.
     */
    public GPSTrack(String userName, String deviceId, double x, double y, String detail, String regionCode) {
        this.userName = userName;
        this.deviceId = deviceId;
        this.x = x;
        this.y = y;
        this.detail = detail == null ? "{}" : detail;
        this.regionCode = regionCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * Never null: a report without detail gives an empty map.
     */
    public Map getDetail() {
        return JSON.parseObject(detail);
    }

    public String getRegionCode() {
        return regionCode;
    }
}
