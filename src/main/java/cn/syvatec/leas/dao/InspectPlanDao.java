package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.InspectPlan;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface InspectPlanDao extends JpaRepository<InspectPlan, String>, JpaSpecificationExecutor<InspectPlan> {

    List<InspectPlan> findByStartTimeBetweenAndStatus(Date from, Date to, int status);

    List<InspectPlan> findByStartTimeBetweenAndStatusAndUnit(Date from, Date to, int status, String unit);

    List<InspectPlan> findByYearAndMonthAndUnit(int year, int month, String unit);

    /**
     * The caller passes the type as text, so it is compared with the text of the stored number.
     */
    @Query("select p from InspectPlan p where p.year = ?1 and p.month = ?2 and p.unit = ?3 and str(p.type) = ?4 and p.status = ?5")
    List<InspectPlan> findByYearAndMonthAndUnitAndTypeAndStatus(int year, int month, String unit, String type, int status);

    List<InspectPlan> findByStatus(int status);

    /**
     * Open plans ended before the date, not yet marked overdue and never carried out.
     */
    @Query("select p from InspectPlan p where p.endTime < ?1 and p.status = 0 and p.exceed = 0 and p.actualInspects is empty")
    List<InspectPlan> findByExceed(Date date);
}
