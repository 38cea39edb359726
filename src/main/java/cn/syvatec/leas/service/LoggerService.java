package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.Logger;

import java.util.Map;

import org.springframework.data.domain.Page;

/**
 * 系统日志记录
 */
public interface LoggerService {

    /**
     * 登录
     * @param userId
     */
    void login(String userId, String name);

    void logout(String userId);

    /**
     * 下载巡查计划
     * @param userId
     * @param id
     */
    void downloadPlan(String userId, int id);

    /**
     * 上传巡查任务
     * @param userId
     * @param planId
     * @param actualInspectId
     */
    void uploadTask(String userId, String planId, String actualInspectId);

    /**
     * 导出数据
     * @param param
     */
    void dataExport(Map param);

    /**
     * 导入数据
     * @param userId
     * @param param
     */
    void dataImport(String userId, Map param);

    /**
     * 导出GPS轨迹
     * @param param
     */
    void GpsTrackExport(Map param);


    /**
     * Import takes a userId while GpsTrackExport takes only the map.
     */
    void GpsTrackImport(String userId, Map param);

    /**
     * 导入巡查计划
     * @param param
     */
    void inspectPlanImport(Map param);

    /**
     * For plans the split is reversed: export takes a userId, inspectPlanImport does not.
     */
    void inspectPlanExport(String userId, Map param);

    /**
     * 更改项目状态
     * @param userId 用户ID
     * @param param 参数信息
     * @param auto 是否是自动改变
     * @param description 描述信息
     */
    void changeProjectStatus(String userId, Map param, boolean auto, String description);

    /**
     * 获取系统日志
     * @param page
     * @param size
     * @param userId
     * @param type
     * @param key
     * @return
     */
    Page<Logger> getLogger(int page, int size, String userId, String type, String key);

    /**
     * 日志类型
     */
    enum Type {
        /**
         * Codes start at 1, so each equals ordinal() + 1: LOGIN.ordinal() is 0 but getType() is 1.
         * Use getType() where the numeric code is needed, and give any new constant its own code.
         */
        LOGIN(1),//登录
        LOGOUT(2),//注销
        DOWNLOAD_PLAN(3),//下载巡查计划
        UPLOAD_TASK(4),//上传任务
        DATA_IMPORT(5),//数据导入
        DATA_EXPORT(6),//数据导出
        PLAN_IMPORT(7),//巡查计划导入
        PLAN_EXPORT(8),//巡查计划导出
        GPS_TRACK_EXPORT(9),//GPS轨迹导出
        GPS_TRACK_IMPORT(10),//GPS轨迹导入
        CHANGE_TO_ILLEGAL(11),//疑似变为非法
        CHANGE_FROM_ILLEGAL(12);//疑似排除

        /**
         * Set only in the constructor, so each constant's code is fixed.
         */
        private int type;

        Type(int type) {
            this.type = type;
        }

        public int getType(){
            return this.type;
        }
    }
}
