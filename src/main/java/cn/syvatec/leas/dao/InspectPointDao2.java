/*
 * Repository of inspection points: the points of one proId, in creation order if asked, and pages
 * of the enabled points.
 */
package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.InspectPoint;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface InspectPointDao2 extends JpaRepository<InspectPoint, String> {

    List<InspectPoint> findByProId(String proId);

    Page<InspectPoint> findByEnabledTrue(Pageable pageable);

    List<InspectPoint> findByProIdOrderByCreateAtAsc(String proId);
}
