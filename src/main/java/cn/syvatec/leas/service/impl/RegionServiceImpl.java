package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.RegionDao;
import cn.syvatec.leas.entity.Region;
import cn.syvatec.leas.service.RegionService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Regions from ls_region, where parent holds the parent's code.
 */
@Service
public class RegionServiceImpl extends BaseLogger implements RegionService {

    @Autowired
    private RegionDao regionDao;

    @Override
    public Region findRegion(String code) {
        return regionDao.findByCode(code);
    }

    @Override
    public List<Region> getChildren(String code) {
        // Callers add the parent to the list, so each call hands out a list of its own.
        return new ArrayList<Region>(regionDao.findByParentCodeOrderByCodeAsc(code));
    }
}
