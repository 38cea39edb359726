/*
 * Repository of devices; finds the enabled device with a given sn.
 */
package cn.syvatec.leas.dao;

import cn.syvatec.leas.entity.Device;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DeviceDao extends JpaRepository<Device, String> {

    Device findBySnAndEnabledTrue(String sn);
}
