/*
 * Stores GPS reports and reads them back with JPQL. The reads return the newest report per user
 * within a recent window, optionally limited by a region prefix, or one user's reports since
 * midnight. The window start comes from since, which turns an amount and a unit into a time before
 * now.
 */
package cn.syvatec.leas.dao.Impl;

import cn.syvatec.leas.dao.GPSTrackDao;
import cn.syvatec.leas.entity.GPSTrack;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class GPSTrackDaoImpl implements GPSTrackDao {

    @PersistenceContext
    private EntityManager em;

    @Override
    public GPSTrack save(GPSTrack track) {
        // A new track is persisted and keeps its generated id. A track with an id is merged, so
        // the returned managed copy holds the state.
        if (track.getId() == null) {
            em.persist(track);
            return track;
        }
        return em.merge(track);
    }

    @Override
    @Transactional(readOnly = true)
    public List findRecentRecords(float amount, String unit) {
        // The correlated subquery keeps a row only when it is its user's latest report overall. A
        // user whose last report is older than the window is left out, and two reports at that
        // same latest time both appear.
        return em.createQuery("select t from GPSTrack t where t.createAt >= :since and t.createAt = "
                + "(select max(s.createAt) from GPSTrack s where s.userName = t.userName) order by t.createAt desc")
                .setParameter("since", since(amount, unit))
                .getResultList();
    }

    @Override
    @Transactional(readOnly = true)
    public List findRecentRecords2(float amount, String unit, String regionCode) {
        // The region pattern also filters the subquery, so the row is the user's latest report
        // within the region: 3201 becomes 3201%, which matches 320102.
        return em.createQuery("select t from GPSTrack t where t.createAt >= :since and t.regionCode like :region and t.createAt = "
                + "(select max(s.createAt) from GPSTrack s where s.userName = t.userName and s.regionCode like :region) "
                + "order by t.createAt desc")
                .setParameter("since", since(amount, unit))
                .setParameter("region", regionCode + "%")
                .getResultList();
    }

    @Override
    @Transactional(readOnly = true)
    public List findTracksByUser(String user) {
        // Midnight today in the JVM's default time zone.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return em.createQuery("select t from GPSTrack t where t.userName = :user and t.createAt >= :today order by t.createAt")
                .setParameter("user", user)
                .setParameter("today", today.getTime())
                .getResultList();
    }

    /**
     * The time amount units (second, minute, hour or day) ago.
     */
    private Date since(float amount, String unit) {
        long unitMillis;
        switch (unit) {
            case "second":
                unitMillis = 1000L;
                break;
            case "minute":
                unitMillis = 60 * 1000L;
                break;
            case "hour":
                unitMillis = 60 * 60 * 1000L;
                break;
            case "day":
                unitMillis = 24 * 60 * 60 * 1000L;
                break;
            default:
                throw new IllegalArgumentException("unknown time unit: " + unit);
        }
        // Fractions work: 1.5 with hour gives 1.5 × 3,600,000 = 5,400,000 ms before now.
        return new Date(System.currentTimeMillis() - (long) (amount * unitMillis));
    }
}
