/*
 * Copies projects, inspection records with their points and media files, and info cards from the
 * application's services into an external database over plain JDBC. Only records inside the date
 * window from DateUtils.getCurrentMor to DateUtils.getCurrentNig are copied. insertDatas opens one
 * connection and passes it down the whole run. Projects are inserted or updated in inspect_project
 * first. Each inspection then writes its points to actual_inspect and its pictures and videos to
 * inspect_files, and info cards are inserted into inspect_project with isAdd set to 1. Optional
 * columns are read from each bean through the property paths in fieldConfig, and failures are
 * logged per record rather than thrown to the caller.
 */
package cn.syvatec.leas.service.tp.impl;

import cn.syvatec.leas.Constant;
import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.entity.ActualInspect;
import cn.syvatec.leas.entity.InspectPoint;
import cn.syvatec.leas.entity.Project;
import cn.syvatec.leas.entity.dict.Dict;
import cn.syvatec.leas.entity.dict.DictItem;
import cn.syvatec.leas.entity.infocard.BasicInfoCard;
import cn.syvatec.leas.service.ActualInspectService;
import cn.syvatec.leas.service.DictService;
import cn.syvatec.leas.service.InfoCardService;
import cn.syvatec.leas.service.ProjectService;
import cn.syvatec.leas.service.tp.SqsDataService;
import cn.syvatec.leas.utils.DateUtils;

import com.alibaba.fastjson.JSON;
import com.gtis.fileCenter.model.Downloader;
import com.gtis.fileCenter.model.Node;
import com.gtis.fileCenter.service.FileService;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 数据同步
 */
public class SqsDataServiceImpl extends BaseLogger implements SqsDataService {

    /**
     * Supplies the inspection records for the date window and is asked to reload each record's
     * points before they are copied.
     */
    @Autowired
    private ActualInspectService actualInspectService;//巡查数据

    /**
     * Source of the info card objects; insertInfoCard casts each one to BasicInfoCard.
     */
    @Autowired
    private InfoCardService infoCardService;//信息卡

    /**
     * Supplies the projects updated within the window, selected by the dataSource value.
     */
    @Autowired
    private ProjectService projectService;//项目

    /**
     * Queried on every getJSZT call for the dictionary named jszt, with no caching in this class.
     */
    @Autowired
    private DictService dictService;//状态管理

    /**
     * Streams stored pictures and videos by numeric id into a callback that writes them to
     * inspect_files.
     */
    @Autowired
    private FileService fileService;

    /**
     * 数据库驱动
     */
    private String driverName;

    /**
     * 数据库连接
     */
    private String dbUrl;

    /**
     * 用户名
     */
    private String dbUserName;

    /**
     * 密码
     */
    private String dbPassword;

    /**
     * 数据来源
     */
    private int dataSource;

    /**
     * 字段配置
     */
    private Map fieldConfig;

    /**
     * Runs the whole sync on a single connection, syncing projects and inspections before info
     * cards. An exception that escapes either step is logged and ends the run, so info cards are
     * skipped if insertInspectAndProjectData throws. The connection is closed in every case, and a
     * failure to close is only logged.
     */
    @Override
    public void insertDatas() {
        Connection connection = null;
        try {
            // A new connection is opened for each run, and getConnection loads the driver class
            // again each time.
            connection = getConnection();
            insertInspectAndProjectData(connection);
            insertInfoCardData(connection);
        } catch (Exception ex) {
            // Covers driver loading and connection failures as well as anything the two sync steps
            // throw, logged through the message key with the exception text.
            logger.error(getMessage("sqs.data.connection.error", ex.getLocalizedMessage()));
        } finally {
            if (null != connection) {
                try {
                    connection.close();
                } catch (SQLException e1) {
                    logger.error(" sql server data connection close error :[" + e1.getLocalizedMessage() + "]");
                }
            }
        }


    }

    /**
     * 巡查记录插入
     *
     * @param connection 链接
     */
    private void insertInspectAndProjectData(Connection connection) {
        // Window bounds come from DateUtils; insertInfoCardData computes its own pair with the
        // same calls.
        Date startDate = DateUtils.getCurrentMor();
        Date endDate = DateUtils.getCurrentNig();
        // Rows already in inspect_project are matched by proId. A match is updated and anything
        // else is inserted. hasInserted reports false on a query error, so an insert is then
        // attempted.
        List<Project> projects = projectService.getProjectsByUpdateDate(dataSource, startDate, endDate);
        for (Project project : projects) {
            if (hasInserted(project, connection)) {
                updateProject(project, connection);
            } else {
                insertProject(project, connection);
            }
        }
        // Each inspection is handled on its own. An exception from one record, such as a failed
        // statement, cast or file id parse, is logged and the loop moves to the next record. Rows
        // already written for earlier points of the failed record remain, because the connection's
        // commit mode is never changed here.
        List<ActualInspect> actualInspectList = actualInspectService.getInspects(startDate, endDate);
        for (ActualInspect actualInspect : actualInspectList) {
            try {
                insertInspect(actualInspect, connection);
            }catch (Exception ex){
                logger.error("插入巡查记录失败:"+ex.getLocalizedMessage());
            }
        }
    }

    /**
     * 信息卡插入
     *
     * @param connection 链接
     */
    private void insertInfoCardData(Connection connection) {
        Date startDate = DateUtils.getCurrentMor();
        Date endDate = DateUtils.getCurrentNig();
        // Cards arrive as plain Objects, selected by date window and dataSource. Unlike projects,
        // they get no existence check, so each card always produces an insert attempt.
        List<Object> infoCards = infoCardService.getInfoCards(startDate, endDate, dataSource);
        for (Object object : infoCards) {
            // insertInfoCard catches its own failures, so a bad card loses only its own row.
            insertInfoCard(object, connection);
        }
    }

    /**
     * 巡查记录个别项目信息插入
     *
     * @param project    项目
     * @param connection 链接
     */
    private void insertProject(Project project, Connection connection) {
        // Writes a new inspect_project row with isAdd 0. Parameters 5 to 20 are bound only when
        // fieldConfig holds a key with that column's name, and the key's value is the bean
        // property path to read. If fieldConfig is null, all of those parameters are skipped. Any
        // exception, including a parse or cast failure, is logged and the row is not written; the
        // statement is closed either way.
        PreparedStatement ps = null;
        try {
            String sql = "insert into inspect_project (proId, gdxh, regionCode, proName, unit, location, zdpwh, pzwh, htwh," +
                    " tdyt, ydjdsj, yddgsj, ydjgsj, sjjdsj, sjdgsj, sjjgsj, jszt, zdmj, yjjz, gsxkz, shape, isAdd) " +
                    "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            ps = connection.prepareStatement(sql);
            ps.setString(1, project.getProId());
            if (project.getGdxh() != null) {
                // gdxh is stored as an int. "12" becomes 12, a null value becomes -1, and
                // non-numeric text throws NumberFormatException, which drops the whole row.
                ps.setInt(2, Integer.parseInt(project.getGdxh()));
            } else {
                ps.setInt(2, -1);
            }

            // regionCode and proName come straight from the project's getters, not through
            // fieldConfig.
            ps.setString(3, project.getRegionCode());
            ps.setString(4, project.getProName());
            if (fieldConfig != null) {
                if (fieldConfig.containsKey("unit")) {
                    // String columns fall back to an empty string when the property is null or
                    // unreadable, because getProperty logs the failure and returns null.
                    Object value = getProperty(project, fieldConfig.get("unit").toString());
                    if (value != null) {
                        ps.setString(5, String.valueOf(value));
                    } else {
                        ps.setString(5, "");
                    }
                }
                if (fieldConfig.containsKey("location")) {
                    Object value = getProperty(project, fieldConfig.get("location").toString());
                    if (value != null) {
                        ps.setString(6, String.valueOf(value));
                    } else {
                        ps.setString(6, "");
                    }
                }
                if (fieldConfig.containsKey("zdpwh")) {
                    Object value = getProperty(project, fieldConfig.get("zdpwh").toString());
                    if (value != null) {
                        ps.setString(7, String.valueOf(value));
                    } else {
                        ps.setString(7, "");
                    }
                }
                if (fieldConfig.containsKey("pzwh")) {
                    Object value = getProperty(project, fieldConfig.get("pzwh").toString());
                    if (value != null) {
                        ps.setString(8, String.valueOf(value));
                    } else {
                        ps.setString(8, "");
                    }
                }
                if (fieldConfig.containsKey("htwh")) {
                    Object value = getProperty(project, fieldConfig.get("htwh").toString());
                    if (value != null) {
                        ps.setString(9, String.valueOf(value));
                    } else {
                        ps.setString(9, "");
                    }
                }
                if (fieldConfig.containsKey("tdyt")) {
                    Object value = getProperty(project, fieldConfig.get("tdyt").toString());
                    if (value != null) {
                        ps.setString(10, String.valueOf(value));
                    } else {
                        ps.setString(10, "");
                    }
                }
                if (fieldConfig.containsKey("ydjdsj")) {
                    Object value = getProperty(project, fieldConfig.get("ydjdsj").toString());
                    if (value != null) {
                        // Date columns must hold a java.util.Date, converted to java.sql.Date from
                        // its millisecond time. Any other type throws ClassCastException and loses
                        // the row.
                        Date ydjdsj = (Date) value;
                        ps.setDate(11, new java.sql.Date(ydjdsj.getTime()));
                    } else {
                        // A null date binds SQL NULL; string columns bind an empty string instead.
                        ps.setDate(11, null);
                    }
                }
                if (fieldConfig.containsKey("yddgsj")) {
                    Object value = getProperty(project, fieldConfig.get("yddgsj").toString());
                    if (value != null) {
                        Date yddgsj = (Date) value;
                        ps.setDate(12, new java.sql.Date(yddgsj.getTime()));
                    } else {
                        ps.setDate(12, null);
                    }
                }
                if (fieldConfig.containsKey("ydjgsj")) {
                    Object value = getProperty(project, fieldConfig.get("ydjgsj").toString());
                    if (value != null) {
                        Date ydjgsj = (Date) value;
                        ps.setDate(13, new java.sql.Date(ydjgsj.getTime()));
                    } else {
                        ps.setDate(13, null);
                    }
                }
                if (fieldConfig.containsKey("sjjdsj")) {
                    Object value = getProperty(project, fieldConfig.get("sjjdsj").toString());
                    if (value != null) {
                        Date sjjdsj = (Date) value;
                        ps.setDate(14, new java.sql.Date(sjjdsj.getTime()));
                    } else {
                        ps.setDate(14, null);
                    }
                }
                if (fieldConfig.containsKey("sjdgsj")) {
                    Object value = getProperty(project, fieldConfig.get("sjdgsj").toString());
                    if (value != null) {
                        Date sjdgsj = (Date) value;
                        ps.setDate(15, new java.sql.Date(sjdgsj.getTime()));
                    } else {
                        ps.setDate(15, null);
                    }
                }
                if (fieldConfig.containsKey("sjjgsj")) {
                    Object value = getProperty(project, fieldConfig.get("sjjgsj").toString());
                    if (value != null) {
                        Date sjjgsj = (Date) value;
                        ps.setDate(16, new java.sql.Date(sjjgsj.getTime()));
                    } else {
                        ps.setDate(16, null);
                    }
                }
                if (fieldConfig.containsKey("jszt")) {
                    Object value = getProperty(project, fieldConfig.get("jszt").toString());
                    if (value != null) {
                        // jszt must be an Integer code. getJSZT turns it into a dictionary label
                        // by matching item names against the code as text, so code 2 matches an
                        // item named "2".
                        Integer jszt = (Integer) value;
                        ps.setString(17, getJSZT(jszt));
                    } else {
                        ps.setString(17, "");
                    }
                }
                if (fieldConfig.containsKey("zdmj")) {
                    Object value = getProperty(project, fieldConfig.get("zdmj").toString());
                    if (value != null) {
                        // zdmj must be a Double; a null value is stored as 0.0.
                        Double zdmj = (Double) value;
                        ps.setDouble(18, zdmj);
                    } else {
                        ps.setDouble(18, 0.0);
                    }
                }
                if (fieldConfig.containsKey("yjjz")) {
                    Object value = getProperty(project, fieldConfig.get("yjjz").toString());
                    if (value != null) {
                        // yjjz is turned into text with String.valueOf and then parsed. An Integer
                        // 5 or the string "5" both store 5, while a value such as 5.0 fails to
                        // parse and drops the row.
                        String yjjz = String.valueOf(value);
                        ps.setInt(19, Integer.parseInt(yjjz));
                    } else {
                        ps.setInt(19, 0);
                    }
                }
                if (fieldConfig.containsKey("gsxkz")) {
                    Object value = getProperty(project, fieldConfig.get("gsxkz").toString());
                    if (value != null) {
                        String gsxkz = String.valueOf(value);
                        // gsxkz follows the same print-then-parse path as yjjz, and null stores 0.
                        ps.setInt(20, Integer.parseInt(gsxkz));
                    } else {
                        ps.setInt(20, 0);
                    }
                }

            }
            // The shape is serialized to a JSON string with fastjson and bound as a character CLOB
            // through a StringReader.
            String strShape = JSON.toJSONString(project.getShape());
            ps.setClob(21, new StringReader(strShape));
            // isAdd 0 marks rows that come from projects; insertInfoCard writes 1.
            ps.setInt(22, 0);
            ps.executeUpdate();
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        } finally {
            // Spring's JdbcUtils closes the statement quietly, so a close failure does not mask
            // the outcome of the insert.
            JdbcUtils.closeStatement(ps);
        }
    }

    /**
     * 获取对象属性
     *
     * @param bean  类
     * @param field 类属性
     * @return 返回结果
     */
    private Object getProperty(Object bean, String field) {
        // Reads a simple or nested bean property with commons-beanutils. Any failure, such as an
        // unknown property name, is logged with the field name and yields null, which callers
        // treat exactly like a null property value.
        Object result = null;
        try {
            result = PropertyUtils.getProperty(bean, field);
        } catch (Exception ex) {
            logger.error("获取字段" + field + "异常");
        }
        return result;
    }

    /**
     * 获取建设状态名称
     */
    private String getJSZT(int jszt) {
        // Loads the jszt dictionary on every call. It returns the value of the first item, in the
        // set's iteration order, whose name equals the code as text; for example, 3 matches an
        // item named "3". Without a match it returns the fixed default label below.
        Dict dict = dictService.getDictByName("jszt");
        Set<DictItem> dictItems = dict.getItems();
        for (DictItem dictItem : dictItems) {
            if (dictItem.getName().equals(String.valueOf(jszt))) {
                return dictItem.getValue();
            }
        }
        return "未开工";
    }

    /**
     * 更新项目基本信息
     *
     * @param project    项目
     * @param connection 链接
     */
    private void updateProject(Project project, Connection connection) {
        // Uses the same fieldConfig mapping as insertProject, with every parameter index two
        // lower. proId moves into the WHERE clause as parameter 20 and gdxh is not written, so the
        // existing row keeps its gdxh and isAdd. Errors are logged and the update is skipped.
        PreparedStatement ps = null;
        try {
            String sql = "update inspect_project set regionCode = ?, proName = ?, unit = ?, location = ?, zdpwh = ?," +
                    "pzwh = ?,htwh = ?,tdyt = ?, ydjdsj = ?,yddgsj = ?,ydjgsj = ?,sjjdsj = ?,sjdgsj = ?," +
                    "sjjgsj = ?,jszt = ?,zdmj = ?,yjjz = ?,gsxkz = ?, shape = ? where proId = ?";
            ps = connection.prepareStatement(sql);

            // As on insert, regionCode and proName are taken from the getters, not through
            // fieldConfig.
            ps.setString(1, project.getRegionCode());
            ps.setString(2, project.getProName());
            if (fieldConfig != null) {
                if (fieldConfig.containsKey("unit")) {
                    // Null or unreadable string properties overwrite the stored value with an
                    // empty string.
                    Object value = getProperty(project, fieldConfig.get("unit").toString());
                    if (value != null) {
                        ps.setString(3, String.valueOf(value));
                    } else {
                        ps.setString(3, "");
                    }
                }
                if (fieldConfig.containsKey("location")) {
                    Object value = getProperty(project, fieldConfig.get("location").toString());
                    if (value != null) {
                        ps.setString(4, String.valueOf(value));
                    } else {
                        ps.setString(4, "");
                    }
                }
                if (fieldConfig.containsKey("zdpwh")) {
                    Object value = getProperty(project, fieldConfig.get("zdpwh").toString());
                    if (value != null) {
                        ps.setString(5, String.valueOf(value));
                    } else {
                        ps.setString(5, "");
                    }
                }
                if (fieldConfig.containsKey("pzwh")) {
                    Object value = getProperty(project, fieldConfig.get("pzwh").toString());
                    if (value != null) {
                        ps.setString(6, String.valueOf(value));
                    } else {
                        ps.setString(6, "");
                    }
                }
                if (fieldConfig.containsKey("htwh")) {
                    Object value = getProperty(project, fieldConfig.get("htwh").toString());
                    if (value != null) {
                        ps.setString(7, String.valueOf(value));
                    } else {
                        ps.setString(7, "");
                    }
                }
                if (fieldConfig.containsKey("tdyt")) {
                    Object value = getProperty(project, fieldConfig.get("tdyt").toString());
                    if (value != null) {
                        ps.setString(8, String.valueOf(value));
                    } else {
                        ps.setString(8, "");
                    }
                }
                if (fieldConfig.containsKey("ydjdsj")) {
                    Object value = getProperty(project, fieldConfig.get("ydjdsj").toString());
                    if (value != null) {
                        Date ydjdsj = (Date) value;
                        ps.setDate(9, new java.sql.Date(ydjdsj.getTime()));
                    } else {
                        ps.setDate(9, null);
                    }
                }
                if (fieldConfig.containsKey("yddgsj")) {
                    Object value = getProperty(project, fieldConfig.get("yddgsj").toString());
                    if (value != null) {
                        Date yddgsj = (Date) value;
                        ps.setDate(10, new java.sql.Date(yddgsj.getTime()));
                    } else {
                        ps.setDate(10, null);
                    }
                }
                if (fieldConfig.containsKey("ydjgsj")) {
                    Object value = getProperty(project, fieldConfig.get("ydjgsj").toString());
                    if (value != null) {
                        Date ydjgsj = (Date) value;
                        ps.setDate(11, new java.sql.Date(ydjgsj.getTime()));
                    } else {
                        ps.setDate(11, null);
                    }
                }
                if (fieldConfig.containsKey("sjjdsj")) {
                    Object value = getProperty(project, fieldConfig.get("sjjdsj").toString());
                    if (value != null) {
                        Date sjjdsj = (Date) value;
                        ps.setDate(12, new java.sql.Date(sjjdsj.getTime()));
                    } else {
                        ps.setDate(12, null);
                    }
                }
                if (fieldConfig.containsKey("sjdgsj")) {
                    Object value = getProperty(project, fieldConfig.get("sjdgsj").toString());
                    if (value != null) {
                        Date sjdgsj = (Date) value;
                        ps.setDate(13, new java.sql.Date(sjdgsj.getTime()));
                    } else {
                        ps.setDate(13, null);
                    }
                }
                if (fieldConfig.containsKey("sjjgsj")) {
                    Object value = getProperty(project, fieldConfig.get("sjjgsj").toString());
                    if (value != null) {
                        Date sjjgsj = (Date) value;
                        ps.setDate(14, new java.sql.Date(sjjgsj.getTime()));
                    } else {
                        ps.setDate(14, null);
                    }
                }
                if (fieldConfig.containsKey("jszt")) {
                    Object value = getProperty(project, fieldConfig.get("jszt").toString());
                    if (value != null) {
                        Integer jszt = (Integer) value;
                        // The jszt code is converted to its dictionary label the same way as on
                        // insert.
                        ps.setString(15, getJSZT(jszt));
                    } else {
                        ps.setString(15, "");
                    }
                }
                if (fieldConfig.containsKey("zdmj")) {
                    Object value = getProperty(project, fieldConfig.get("zdmj").toString());
                    if (value != null) {
                        Double zdmj = (Double) value;
                        ps.setDouble(16, zdmj);
                    } else {
                        ps.setDouble(16, 0.0);
                    }
                }
                if (fieldConfig.containsKey("yjjz")) {
                    Object value = getProperty(project, fieldConfig.get("yjjz").toString());
                    if (value != null) {
                        String yjjz = String.valueOf(value);
                        ps.setInt(17, Integer.parseInt(yjjz));
                    } else {
                        ps.setInt(17, 0);
                    }
                }
                if (fieldConfig.containsKey("gsxkz")) {
                    Object value = getProperty(project, fieldConfig.get("gsxkz").toString());
                    if (value != null) {
                        String gsxkz = String.valueOf(value);
                        ps.setInt(18, Integer.parseInt(gsxkz));
                    } else {
                        ps.setInt(18, 0);
                    }
                }
            }
            // The shape is replaced on every update and serialized the same way as on insert.
            String strShape = JSON.toJSONString(project.getShape());
            ps.setClob(19, new StringReader(strShape));
            // proId as parameter 20 selects the row; if no row matches, executeUpdate changes
            // nothing and no error is raised.
            ps.setString(20, project.getProId());
            ps.executeUpdate();
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        } finally {
            JdbcUtils.closeStatement(ps);
        }
    }


    /**
     * 是否已插入检查
     *
     * @param project    项目
     * @param connection 链接
     * @return 返回结果
     */
    private boolean hasInserted(Project project, Connection connection) {
        // Checks for any inspect_project row with the project's proId. A query error is logged and
        // reported as false, so callers then attempt an insert. The result set and statement are
        // closed in the reverse order of opening.
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement("select * from inspect_project p where p.proId = ?");
            ps.setString(1, project.getProId());
            rs = ps.executeQuery();
            if (rs != null && rs.next()) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            return false;
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(ps);
        }
    }


    /**
     * 信息卡基本信息插入
     *
     * @param object     信息卡
     * @param connection 链接
     */
    private void insertInfoCard(Object object, Connection connection) {
        // Inserts a card as an inspect_project row with isAdd 1. There is no gdxh column here, so
        // each parameter index is one lower than in insertProject. Optional columns use the same
        // fieldConfig lookups and fallbacks as for projects.
        PreparedStatement ps = null;
        try {
            // An object that is not a BasicInfoCard throws ClassCastException here, which is
            // caught below, and the card is skipped.
            BasicInfoCard basicInfoCard = (BasicInfoCard) object;
            String sql = "insert into inspect_project (proId, regionCode, proName, unit, location, zdpwh, pzwh, htwh," +
                    " tdyt, ydjdsj, yddgsj, ydjgsj, sjjdsj, sjdgsj, sjjgsj, jszt, zdmj, yjjz, gsxkz, shape, isAdd) " +
                    "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            ps = connection.prepareStatement(sql);
            ps.setString(1, basicInfoCard.getProId());
            // regionCode and proName are read through fieldConfig with PropertyUtils directly
            // rather than getProperty. A missing key or unreadable property throws and skips the
            // card, and a null value is stored as the text "null" by String.valueOf.
            ps.setString(2, String.valueOf(PropertyUtils.getProperty(basicInfoCard, fieldConfig.get("regionCode").toString())));
            ps.setString(3, String.valueOf(PropertyUtils.getProperty(basicInfoCard, fieldConfig.get("proName").toString())));
            if (fieldConfig != null) {
                if (fieldConfig.containsKey("unit")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("unit").toString());
                    if (value != null) {
                        ps.setString(4, String.valueOf(value));
                    } else {
                        ps.setString(4, "");
                    }
                }
                if (fieldConfig.containsKey("location")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("location").toString());
                    if (value != null) {
                        ps.setString(5, String.valueOf(value));
                    } else {
                        ps.setString(5, "");
                    }
                }
                if (fieldConfig.containsKey("zdpwh")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("zdpwh").toString());
                    if (value != null) {
                        ps.setString(6, String.valueOf(value));
                    } else {
                        ps.setString(6, "");
                    }
                }
                if (fieldConfig.containsKey("pzwh")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("pzwh").toString());
                    if (value != null) {
                        ps.setString(7, String.valueOf(value));
                    } else {
                        ps.setString(7, "");
                    }
                }
                if (fieldConfig.containsKey("htwh")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("htwh").toString());
                    if (value != null) {
                        ps.setString(8, String.valueOf(value));
                    } else {
                        ps.setString(8, "");
                    }
                }
                if (fieldConfig.containsKey("tdyt")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("tdyt").toString());
                    if (value != null) {
                        ps.setString(9, String.valueOf(value));
                    } else {
                        ps.setString(9, "");
                    }
                }
                if (fieldConfig.containsKey("ydjdsj")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("ydjdsj").toString());
                    if (value != null) {
                        Date ydjdsj = (Date) value;
                        ps.setDate(10, new java.sql.Date(ydjdsj.getTime()));
                    } else {
                        ps.setDate(10, null);
                    }
                }
                if (fieldConfig.containsKey("yddgsj")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("yddgsj").toString());
                    if (value != null) {
                        Date yddgsj = (Date) value;
                        ps.setDate(11, new java.sql.Date(yddgsj.getTime()));
                    } else {
                        ps.setDate(11, null);
                    }
                }
                if (fieldConfig.containsKey("ydjgsj")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("ydjgsj").toString());
                    if (value != null) {
                        Date ydjgsj = (Date) value;
                        ps.setDate(12, new java.sql.Date(ydjgsj.getTime()));
                    } else {
                        ps.setDate(12, null);
                    }
                }
                if (fieldConfig.containsKey("sjjdsj")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("sjjdsj").toString());
                    if (value != null) {
                        Date sjjdsj = (Date) value;
                        ps.setDate(13, new java.sql.Date(sjjdsj.getTime()));
                    } else {
                        ps.setDate(13, null);
                    }
                }
                if (fieldConfig.containsKey("sjdgsj")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("sjdgsj").toString());
                    if (value != null) {
                        Date sjdgsj = (Date) value;
                        ps.setDate(14, new java.sql.Date(sjdgsj.getTime()));
                    } else {
                        ps.setDate(14, null);
                    }
                }
                if (fieldConfig.containsKey("sjjgsj")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("sjjgsj").toString());
                    if (value != null) {
                        Date sjjgsj = (Date) value;
                        ps.setDate(15, new java.sql.Date(sjjgsj.getTime()));
                    } else {
                        ps.setDate(15, null);
                    }
                }
                if (fieldConfig.containsKey("jszt")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("jszt").toString());
                    if (value != null) {
                        Integer jszt = (Integer) value;
                        ps.setString(16, getJSZT(jszt));
                    } else {
                        ps.setString(16, "");
                    }
                }
                if (fieldConfig.containsKey("zdmj")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("zdmj").toString());
                    if (value != null) {
                        Double zdmj = (Double) value;
                        // zdmj must be a Double here too; another numeric type throws
                        // ClassCastException and the card is not written.
                        ps.setDouble(17, zdmj);
                    } else {
                        ps.setDouble(17, 0.0);
                    }
                }
                if (fieldConfig.containsKey("yjjz")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("yjjz").toString());
                    if (value != null) {
                        String yjjz = String.valueOf(value);
                        ps.setInt(18, Integer.parseInt(yjjz));
                    } else {
                        ps.setInt(18, 0);
                    }
                }
                if (fieldConfig.containsKey("gsxkz")) {
                    Object value = getProperty(basicInfoCard, fieldConfig.get("gsxkz").toString());
                    if (value != null) {
                        String gsxkz = String.valueOf(value);
                        ps.setInt(19, Integer.parseInt(gsxkz));
                    } else {
                        ps.setInt(19, 0);
                    }
                }

            }

            // The card's shape is serialized with fastjson and bound as a CLOB, the same way as
            // for projects.
            String strShape = JSON.toJSONString(basicInfoCard.getShape());
            ps.setClob(20, new StringReader(strShape));
            // isAdd 1 marks rows that come from info cards.
            ps.setInt(21, 1);
            ps.executeUpdate();
        } catch (Exception ex) {
            // The failure is logged with its message; the card gets no row and the caller goes on
            // to the next card.
            logger.error("插入信息卡失败：" + ex.getLocalizedMessage());
        } finally {
            JdbcUtils.closeStatement(ps);
        }
    }

    /**
     * 巡查图斑基本信息插入
     *
     * @param actualInspect 巡查
     * @param connection    链接
     */
    private void insertInspect(ActualInspect actualInspect, Connection connection) throws Exception{
        // Reloads the record's points and handles each point in turn. For each one it makes sure
        // the point's project exists in inspect_project, writes one actual_inspect row and copies
        // the point's media. Exceptions from statements, casts or file handling propagate to the
        // caller's loop, so the remaining points of that record are skipped.
        actualInspectService.reloadPoint(actualInspect);
        Set<InspectPoint> inspectPointSet = actualInspect.getInspectPoints();
        for (InspectPoint inspectPoint : inspectPointSet) {
            Project project = inspectPoint.getProject();
            // A project missing from inspect_project is inserted first; an existing one is left
            // untouched here.
            if (!hasInserted(project, connection)) {
                insertProject(project, connection);
            }
            String sql = "insert into actual_inspect (inspectId, operator, proId, createAt, lxr, lxdh, sjgsmj, yswfsm) values(?,?,?,?,?,?,?,?)";
            // A statement is prepared for each point and closed in finally, even when binding
            // fails.
            PreparedStatement ps = connection.prepareStatement(sql);
            try {
                ps.setString(1, actualInspect.getId());
                ps.setString(2, actualInspect.getOperator());
                ps.setString(3, inspectPoint.getProId());
                // createAt is stored as a date; a null createAt throws and ends this record.
                ps.setDate(4, new java.sql.Date(actualInspect.getCreateAt().getTime()));
                // Optional point properties are read from the point's property map, and missing
                // text keys bind an empty string.
                if (inspectPoint.getProperty().containsKey("lxr")) {
                    ps.setString(5, String.valueOf(inspectPoint.getProperty().get("lxr")));
                } else {
                    ps.setString(5, "");
                }
                if (inspectPoint.getProperty().containsKey("lxdh")) {
                    ps.setString(6, String.valueOf(inspectPoint.getProperty().get("lxdh")));
                } else {
                    ps.setString(6, "");
                }
                if (inspectPoint.getProperty().containsKey("sjgsmj")) {
                    // sjgsmj must be a Double in the property map. Another type throws
                    // ClassCastException, and a key present with a null value throws
                    // NullPointerException when it is unboxed.
                    ps.setDouble(7, (Double) inspectPoint.getProperty().get("sjgsmj"));
                } else {
                    ps.setDouble(7, 0.0);
                }
                if (inspectPoint.getProperty().containsKey("yswfsm")) {
                    ps.setString(8, String.valueOf(inspectPoint.getProperty().get("yswfsm")));
                } else {
                    ps.setString(8, "");
                }
                ps.executeUpdate();
            } finally {
                JdbcUtils.closeStatement(ps);
            }
            // Media is copied after the actual_inspect row is written, using the same inspection
            // id.
            insertInspectFile(actualInspect.getId(), inspectPoint, connection);
        }
    }

    /**
     * 巡查图片视频插入
     *
     * @param actualInspectId 巡查记录id
     * @param inspectPoint    inspectPoint
     * @param connection      connection
     */
    private void insertInspectFile(String actualInspectId, InspectPoint inspectPoint, Connection connection) throws Exception{
        // Writes one inspect_files row for each picture id and each video id in the point's media
        // map. lsh numbers pictures from 0 and continues with videos after them. With 3 pictures
        // and 2 videos, the pictures get 0, 1 and 2 and the videos get 3 and 4.
        Map media = inspectPoint.getMedia();
        List<String> pictures = (List<String>) media.get("pictures");
        // Both lists are iterated below, so a media map without pictures or videos throws
        // NullPointerException, and each listed id must parse as an int.
        List<String> videos = (List<String>) media.get("videos");

        for (String picFid : pictures) {
            String sql = "insert into inspect_files (inspectId, lsh, fileType, fileData) values (?,?,?,?)";
            final PreparedStatement ps = connection.prepareStatement(sql);
            try {
                ps.setString(1, actualInspectId);
                // indexOf gives the first position of the id, so a repeated id reuses the number
                // of its first occurrence.
                ps.setInt(2, pictures.indexOf(picFid));
                ps.setString(3, "image");
                // The row is inserted inside the download callback, which binds the file's stream
                // as a BLOB. An SQLException there is printed rather than thrown, so the loop
                // continues. The statement is closed once download returns.
                fileService.download(Integer.parseInt(picFid), new Downloader() {
                    @Override
                    public void download(InputStream inputStream, Node node) {
                        try {
                            ps.setBlob(4, inputStream);
                            ps.executeUpdate();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } finally {
                JdbcUtils.closeStatement(ps);
            }
        }
        // Videos use the same insert, with fileType set to video.
        for (String videoFid : videos) {
            String sql = "insert into inspect_files (inspectId, lsh, fileType, fileData) values (?,?,?,?)";
            final PreparedStatement ps = connection.prepareStatement(sql);
            try {
                ps.setString(1, actualInspectId);
                // Video numbers are offset by pictures.size(); for example, the second video with
                // 4 pictures gets 1 + 4 = 5.
                ps.setInt(2, videos.indexOf(videoFid) + pictures.size());
                ps.setString(3, "video");
                // As with pictures, a video row exists only if the callback runs and its insert
                // succeeds.
                fileService.download(Integer.parseInt(videoFid), new Downloader() {
                    @Override
                    public void download(InputStream inputStream, Node node) {
                        try {
                            ps.setBlob(4, inputStream);
                            ps.executeUpdate();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } finally {
                JdbcUtils.closeStatement(ps);
            }
        }
    }


    /**
     * Passed to projectService and infoCardService to select which records are synced.
     */
    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public String getDbUserName() {
        return dbUserName;
    }

    public void setDbUserName(String dbUserName) {
        this.dbUserName = dbUserName;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    /**
     * Loads the driver class by name, then opens a new connection from dbUrl and the credentials.
     * The caller owns the connection and must close it, as insertDatas does in its finally block.
     */
    public Connection getConnection() throws SQLException, ClassNotFoundException {
        Class.forName(driverName);
        return DriverManager.getConnection(dbUrl, dbUserName, dbPassword);
    }

    /**
     * The resource is read as UTF-8 JSON into a map of column name to property path. If reading or
     * parsing fails, fieldConfig keeps its previous value and the error is logged.
     */
    public void setFieldConfig(Resource location) {
        try {
            fieldConfig = JSON.parseObject(IOUtils.toString(location.getURI(), Constant.CHARSET_UTF_8));
        } catch (IOException e) {
            logger.error(" sqs field config read error :[" + e.getLocalizedMessage() + "]");
        } catch (Exception ex) {
            logger.error(" sqs field config parse error :[" + ex.getLocalizedMessage() + "]");
        }
    }
}
