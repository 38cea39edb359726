package cn.syvatec.leas.service;

import java.text.ParseException;
import java.util.Map;

/**
 * Data exchange with the mobile clients. Map replies are {success, result} or {success, msg}.
 */
public interface GatewayService {

    Map inspectUpload(String data) throws ParseException;

    Map projectUpload(String data);

    Map infocardUpload(String data);

    Map planUpload(String data) throws ParseException;

    String getPlan(String id) throws Exception;

    String downLoadPlan(String regionCode, String startTime, String endTime) throws Exception;

    String getProjectFields();

    String getInfoCardFields();

    Map login(String userName, String passWord, String deviceId);
}
