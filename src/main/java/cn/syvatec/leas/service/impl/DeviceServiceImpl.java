/*
 * Looks up a registered device by its serial number through DeviceDao; only a device flagged
 * enabled can be found, and the result is returned unchanged.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.DeviceDao;
import cn.syvatec.leas.entity.Device;
import cn.syvatec.leas.service.DeviceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered devices from ls_device.
 */
@Service
public class DeviceServiceImpl extends BaseLogger implements DeviceService {

    @Autowired
    private DeviceDao deviceDao;

    @Override
    public Device getDeviceBySn(String sn) {
        // Spring Data derives this query from the method name, so a disabled device is treated
        // like an unknown serial number and gives null.
        return deviceDao.findBySnAndEnabledTrue(sn);
    }
}
