package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.Device;

/**
 * 移动设备
 */
public interface DeviceService {

    /**
     * The registered, enabled device with this serial number.
     * @param sn serial number (device id sent by the tablet)
     * @return null when the device is not registered
     */
    Device getDeviceBySn(String sn);
}
