/*
 * Repository of regions: one region by code, and a parent's child regions sorted by code.
 */
package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.Region;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RegionDao extends JpaRepository<Region, String> {

    Region findByCode(String code);

    List<Region> findByParentCodeOrderByCodeAsc(String parentCode);
}
