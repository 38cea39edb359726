/*
 * Spring Data repository for inspection trips: the trips of one plan, trips starting within a date
 * range (optionally in one region) ordered by start time, and trips created within a range.
 */
package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.ActualInspect;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface ActualInspectDao extends JpaRepository<ActualInspect, String>, JpaSpecificationExecutor<ActualInspect> {

    /**
     * Matches on the joined plan's id, so trips without a plan never appear here.
     */
    @Query("select a from ActualInspect a where a.inspectPlan.id = ?1")
    List<ActualInspect> getByPlanId(String planId);

    List<ActualInspect> findByStartTimeBetweenOrderByStartTimeAsc(Date from, Date to);

    List<ActualInspect> findByStartTimeBetweenAndRegionCodeOrderByStartTimeAsc(Date from, Date to, String regionCode);

    List<ActualInspect> findByCreateAtBetween(Date from, Date to);
}
