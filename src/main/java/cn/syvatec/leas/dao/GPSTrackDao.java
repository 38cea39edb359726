package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.GPSTrack;

import java.util.List;

public interface GPSTrackDao {

    GPSTrack save(GPSTrack track);

    /**
     * The latest report of each user within the last amount units (second, minute, hour or day).
     */
    List findRecentRecords(float amount, String unit);

    /**
     * As findRecentRecords, limited to reports whose region code starts with regionCode.
     */
    List findRecentRecords2(float amount, String unit, String regionCode);

    /**
     * Today's reports of the user (login name), oldest first.
     */
    List findTracksByUser(String user);
}
