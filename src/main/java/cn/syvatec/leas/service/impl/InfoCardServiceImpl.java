/*
 * Serves info cards, which are stored per numbered data source. It loads, saves, deletes and pages
 * them through InfoCardDao, building SQL where clauses from request parameters, and turns JSON
 * strings, maps and uploaded GeoJSON files into card objects or coordinate lists. A JSON mapping,
 * loaded by setInfoCardToProjectConfig, pairs card field-name patterns with Project property names
 * and drives copying values in both directions between a card and its Project. Copying into the
 * Project also stores a ProjectHistory and may push a message to the parent region. The mapping
 * and the upload location must be set before the conversion and file-parsing methods run, because
 * those methods read them.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.Constant;
import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.dao.InfoCardDao;
import cn.syvatec.leas.entity.Project;
import cn.syvatec.leas.entity.Region;
import cn.syvatec.leas.entity.history.ProjectHistory;
import cn.syvatec.leas.entity.infocard.BasicInfoCard;
import cn.syvatec.leas.entity.message.Message;
import cn.syvatec.leas.service.EntityService;
import cn.syvatec.leas.service.InfoCardService;
import cn.syvatec.leas.service.MessageService;
import cn.syvatec.leas.service.ProjectService;
import cn.syvatec.leas.service.RegionService;
import cn.syvatec.leas.service.UserIdentifyService;
import cn.syvatec.leas.service.history.ProjectHistoryService;
import cn.syvatec.leas.utils.DateUtils;
import cn.syvatec.leas.utils.SearchUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gtis.config.AppConfig;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.geotools.geojson.geom.GeometryJSON;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

/**
 * Fields are injected by Spring. The two non-injected fields, the mapping and the upload location,
 * arrive through the public setters.
 */
public class InfoCardServiceImpl extends BaseLogger implements InfoCardService {
    @Autowired
    private InfoCardDao infoCardDao;
    @Autowired
    private EntityService entityService;
    @Autowired
    private ProjectService projectService;
    @Autowired
    private ProjectHistoryService projectHistoryService;
    @Autowired
    private UserIdentifyService userIdentifyService;
    @Autowired
    private MessageService messageService;
    @Autowired
    private RegionService regionService;
    /**
     * Keys are regular expressions matched in full against card field names, and values are
     * Project property names. The field stays null until setInfoCardToProjectConfig parses the
     * resource successfully.
     */
    private Map infoCardToProjectConfig;

    public enum Type {
        geojson;

        /**
         * Matches the exact, case-sensitive constant name. For example "geojson" returns geojson,
         * while "GeoJSON" or an empty suffix returns null.
         */
        public static final Type getType(String value) {
            for (Type item : Type.values()) {
                if (item.name().equals(value)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Directory resource used as the disk repository for upload items too large to stay in memory;
     * parseFile creates it if it does not exist.
     */
    private Resource location;
    private static final String DOTS = ".";
    /**
     * A condition key becomes a column name only if it starts with a letter or underscore and
     * continues with letters, digits or underscores.
     */
    private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    /**
     * Each thread gets its own formatter because SimpleDateFormat holds mutable parsing state.
     * convertInfoCardValueToProject and getInfoCards share it.
     */
    private final ThreadLocal<DateFormat> df = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    @Override
    public Object getInfoCard(int dataSource, String id) {
        return infoCardDao.findOne(dataSource, id);
    }

    @Override
    public Object getInfoCardByProId(int dataSource, String proId) {
        // Single quotes are doubled so that proId stays inside the SQL literal. String.valueOf
        // turns a null proId into the text "null".
        String where = " proId = '" + String.valueOf(proId).replace("'", "''") + "'";
        List list = infoCardDao.findByWhere(dataSource, where);

        // Returns only the first row; an empty or null result gives null.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public Object getNewInfoCard(int dataSource) throws IllegalAccessException, InstantiationException {
        return entityService.instanceInfoCard(dataSource);
    }

    @Override
    public Page searchInfoCards(int dataSource, int page, int size, String regionCode, Map condition) {
        String where = "";
        // With no region code, or with the configured default region, the query filters by data
        // source plus the submitted conditions. Any other region code ignores the conditions and
        // matches only that region.
        if (isNull(regionCode) || regionCode.equals(AppConfig.getProperty("default.region.code"))) {
            StringBuilder stringBuilder = new StringBuilder(" data_source = " + dataSource);
            if (!isNull(condition)) {
                Iterator iterator = condition.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry item = (Map.Entry) iterator.next();
                    String key = (String) item.getKey();
                    // The excluded keys are either range bounds, which are handled below, or
                    // control parameters that are not columns.
                    if (!isNull(key) && COLUMN_NAME.matcher(key).matches() && !key.equals("startZdmj") && !key.equals("endZdmj")
                            && !key.equals("dataSource") && !key.equals("startTbmj") && !key.equals("endTbmj") && !key.equals("region")
                            && !key.equals("page") && !key.equals("flag")) {
                        // Values are String arrays, as in a servlet parameter map. Only
                        // single-valued parameters become a like clause; a parameter with several
                        // values is skipped.
                        String[] values = (String[]) item.getValue();
                        if (values.length >= 1 && values.length == 1) {
                            String value = values[0];
                            String sql = SearchUtils.conditionToSql("string", key, "like", value);
                            if (!isNull(sql)) {
                                stringBuilder.append(sql);
                            }
                        }
                    }
                }
                //查询用地面积
                if (condition.containsKey("startZdmj") && condition.containsKey("endZdmj")) {
                    String[] startZdmj = (String[]) condition.get("startZdmj");
                    String[] endZdmj = (String[]) condition.get("endZdmj");
                    if (!isNull(startZdmj) && !isNull(endZdmj) && startZdmj.length == 1 && endZdmj.length == 1) {
                        String sql1 = SearchUtils.conditionToSql("float", "zdmj", "gt", startZdmj[0]);
                        String sql2 = SearchUtils.conditionToSql("float", "zdmj", "lt", endZdmj[0]);
                        if (!isNull(sql1)) {
                            stringBuilder.append(sql1);
                        }
                        if (!isNull(sql2)) {
                            stringBuilder.append(sql2);
                        }
                    }
                }
                //查询图斑面积
                if (condition.containsKey("startTbmj") && condition.containsKey("endTbmj")) {
                    String[] startTbmj = (String[]) condition.get("startTbmj");
                    String[] endTbmj = (String[]) condition.get("endTbmj");
                    if (!isNull(startTbmj) && !isNull(endTbmj) && startTbmj.length == 1 && endTbmj.length == 1) {
                        String sql1 = SearchUtils.conditionToSql("float", "tbmj", "gt", startTbmj[0]);
                        String sql2 = SearchUtils.conditionToSql("float", "tbmj", "lt", endTbmj[0]);
                        if (!isNull(sql1)) {
                            stringBuilder.append(sql1);
                        }
                        if (!isNull(sql2)) {
                            stringBuilder.append(sql2);
                        }
                    }
                }
            }
            where = stringBuilder.toString();
        } else {
            where = "regionCode = '" + regionCode.replace("'", "''") + "'";
        }
        // Results are sorted newest first by createAt. page goes to PageRequest unchanged, and
        // PageRequest counts pages from zero.
        PageRequest pagerequest = new PageRequest(page, size, new Sort(Sort.Direction.DESC, "createAt"));
        return infoCardDao.findByWhere(dataSource, where, pagerequest);
    }

    @Override
    public int getDefaultDataSource(int ds) {
        return entityService.getDefaultDataSource("infocard", ds);
    }

    @Override
    public void save(Object entity) {
        // Resetting reported to 0 on every save makes findForReported pick the card up again. An
        // entity without that property is still saved, because the exception is ignored.
        try {
            PropertyUtils.setProperty(entity, "reported", 0);
        } catch (Exception ex) {

        }
        infoCardDao.update(entity);
    }

    @Override
    public void delete(String id, int dataSource) {
        // Loads the entity first so the DAO deletes a loaded object rather than deleting by id.
        Object entity = infoCardDao.findOne(dataSource, id);
        infoCardDao.delete(entity);
    }

    @Override
    public Object parseFromJson(String data, int dataSource) throws IllegalAccessException, InstantiationException {
        if (isNull(data)) {
            return null;
        }
        // Each non-null value is converted to the Java type of the matching field, put back under
        // the same key, and the whole map is then re-serialized and bound to the data source's
        // card class.
        Map map = (Map) JSONObject.parse(data);
        Class clazz = entityService.getInfoCardClassByDS(dataSource);
        Object objectValue;
        for (Object object : map.entrySet()) {
            Map.Entry entry = (Map.Entry) object;
            objectValue = null;
            // A null value is not converted, so the field keeps its default.
            if (entry.getValue() == null) {
                continue;
            }
            if (entry.getKey().toString().equals("shape")) {
                String shapeStr = entry.getValue().toString();
                if (isNull(shapeStr)) {
                    continue;
                }
                // shape holds a JSON array of coordinates; an empty shape string is left as it
                // was.
                objectValue = JSON.parseArray(shapeStr);
            } else {
                objectValue = convertToObject(entry.getKey().toString(), entry.getValue().toString(), clazz);
            }
            // convertToObject returns null for a date that does not parse, so the original string
            // stays in the map for that key.
            if (objectValue != null) {
                map.put(entry.getKey().toString(), objectValue);
            }

        }
        return JSON.parseObject(JSON.toJSONString(map), clazz);
    }

    @Override
    public Object convertProjectValueToInfoCard(String proId, Object entity, int dataSource) throws Exception {
        // When no project exists for proId, the entity is returned unchanged.
        Project project = projectService.getByProId(dataSource, proId);
        if (isNull(project)) {
            return entity;
        }
        Field[] fields = entity.getClass().getDeclaredFields();
        // getDeclaredFields excludes inherited fields, so the fields declared on BasicInfoCard are
        // added explicitly.
        Field[] superFields = BasicInfoCard.class.getDeclaredFields();
        List<Field> list = new ArrayList<>(Arrays.asList(fields));
        list.addAll(Arrays.asList(superFields));
        String fieldName = "";
        Object value;
        for (Field field : list) {
            fieldName = field.getName();
            // Each mapping entry whose key pattern fully matches the field name copies that
            // Project property into the field. If several patterns match one field, the last one
            // in the map's iteration order wins.
            for (Object property : infoCardToProjectConfig.entrySet()) {
                if (Pattern.compile(((Map.Entry) property).getKey().toString()).matcher(fieldName).matches()) {
                    String projectFieldName = ((Map.Entry) property).getValue().toString();
                    value = PropertyUtils.getProperty(project, projectFieldName);
                    PropertyUtils.setProperty(entity, fieldName, value);
                }
            }
        }
        return entity;
    }

    /**
     * Converts a raw value to the type of the named field. A Long or a yyyy-MM-dd string becomes a
     * Date, text becomes int, double or boolean, and an int code becomes Constant.Type. A field
     * name that is not found, or a field of another type, leaves the value as it was. Conversion
     * errors are logged and the original value is returned.
     */
    private Object getClassObjectValue(Object entity, String fieldName, Object value) {
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Field[] fields = entity.getClass().getDeclaredFields();
            Field[] superFields = BasicInfoCard.class.getDeclaredFields();
            List<Field> fieldList = new ArrayList<>(Arrays.asList(fields));
            fieldList.addAll(Arrays.asList(superFields));
            for (Field field : fieldList) {
                if (field.getName().equals(fieldName)) {
                    String typeName = field.getType().getName();
                    if (typeName.equals(Date.class.getName())) {
                        if (value instanceof Long) {
                            Date date = new Date(((Long) value).longValue());
                            return date;
                        } else if (value instanceof String) {
                            return df.parse(value.toString());
                        }
                    } else if (typeName.equals("int")) {
                        return Integer.parseInt(value.toString());
                    } else if (typeName.equals("double")) {
                        return Double.parseDouble(value.toString());
                    } else if (typeName.equals("boolean")) {
                        return Boolean.parseBoolean(value.toString());
                    } else if (typeName.equals(Constant.Type.class.getName())) {
                        int typeValue = Integer.parseInt(value.toString());
                        return Constant.Type.getType(typeValue);
                    } else {
                        value.toString();
                    }
                }
            }
            return value;
        } catch (Exception ex) {
            logger.error("值类型转换失败", ex.getLocalizedMessage());
            return value;
        }
    }

    @Override
    public void convertInfoCardValueToProject(Object entity, String proId, int dataSource) throws Exception {
        Project project = projectService.getSingleByProId(dataSource, proId);
        if (isNull(project)) {
            return;
        }
        // A property-by-property copy made before any change; it goes into the history as the
        // project's earlier state.
        Project oldProject = (Project) BeanUtils.cloneBean(project);
        Map map = new HashMap();
        Field[] fields = entity.getClass().getDeclaredFields();
        List<Field> list = new ArrayList<>(Arrays.asList(fields));
        // Only the card class's own fields plus the inherited shape field are checked, so no other
        // BasicInfoCard field is ever written back to the project.
        Field field = BasicInfoCard.class.getDeclaredField("shape");
        list.add(field);
        String fieldName = "";
        Object projectValue;
        Object infocardValue;
        for (Field f : list) {
            fieldName = f.getName();
            for (Object property : infoCardToProjectConfig.entrySet()) {
                if (Pattern.compile(((Map.Entry) property).getKey().toString()).matcher(fieldName).matches()) {
                    String projectFieldName = ((Map.Entry) property).getValue().toString();
                    projectValue = PropertyUtils.getProperty(project, projectFieldName);
                    infocardValue = PropertyUtils.getProperty(entity, fieldName);
                    // Equal values are skipped as well, so only real changes reach the project.
                    if (isNull(infocardValue) || infocardValue.equals(projectValue)) { //若值为空时不进行值的修改
                        continue;
                    }
                    // Dates are compared by calendar day. Two Dates on the same day but at
                    // different times count as equal and are skipped.
                    if (projectValue instanceof Date && infocardValue instanceof Date) {
                        String projectValueStr = df.get().format(projectValue);
                        String infocardValueStr = df.get().format(infocardValue);
                        if (projectValueStr.equals(infocardValueStr)) {
                            continue;
                        }
                    }
                    PropertyUtils.setProperty(project, projectFieldName, infocardValue);
                    // Holds only the changed project properties with their new values; it becomes
                    // the history detail.
                    map.put(projectFieldName, infocardValue);
                }
            }
        }
        // When nothing changed, no update, history or message is produced.
        if (map.keySet().size() <= 0) {
            return;
        }
        projectService.update(project);
        ProjectHistory projectHistory = new ProjectHistory();
        projectHistory.setProject(oldProject);
        projectHistory.setType(ProjectHistory.Type.UPDATE_BY_INFO_CARD);
        projectHistory.setDetail(map);
        // Requires a current user; their username is recorded as the operator.
        projectHistory.setOperator(userIdentifyService.getCurrentUser().getUsername());
        projectHistoryService.save(projectHistory);
        // Runs last because pushMessage clears the project's points and histories and the
        // history's project link on these same objects.
        pushMessage(project, projectHistory);
    }

    /**
     * Sends the updated project upward to the parent of the configured default region, with type 2
     * and replyed set to 2. A region without a parent sends nothing.
     */
    private void pushMessage(Project project, ProjectHistory projectHistory) {
        String currentRegionCode = getConfigProperty("default.region.code");
        Region parent = regionService.findRegion(currentRegionCode).getParent();
        if (parent != null) {
            Message message = new Message();
            message.setDestination(Message.Destination.up);
            Map contentMap = new HashMap();
            project.setPoints(null);
            project.setHistories(null);
            projectHistory.setProject(null);
            contentMap.put("project", project);
            contentMap.put("replyed", 2);
            message.setContent(contentMap);
            message.setType(2);
            message.setAddress(parent.getCode());
            message.setSource(currentRegionCode);
            messageService.push(message);
        }
    }

    @Override
    public List findForReported() {
        // Collects cards with reported = 0 from every data source listed under entities in the
        // info card config, running one query per data source.
        String where = " reported = 0";
        List data = new ArrayList();
        List<Map> list = (List<Map>) entityService.getInfoCardEntityConfig().get(EntityServiceImpl.Tag.entities.name());
        for (Map map : list) {
            int ds = Integer.parseInt(map.get(EntityServiceImpl.Tag.dataSource.name()).toString());
            List itemData = infoCardDao.findByWhere(ds, where);
            if (itemData != null) {
                data.addAll(itemData);
            }
        }
        return data;
    }

    @Override
    public void updateEntity(Object src, Object target) {
        if (isNull(src)) {
            return;
        }
        // Both objects must be BasicInfoCard instances. When their data sources differ, nothing is
        // copied or saved.
        int srcDataSource = ((BasicInfoCard) src).getDataSource();
        int targetDataSource = ((BasicInfoCard) target).getDataSource();
        if (srcDataSource != targetDataSource) {
            return;
        }
        try {
            // Only fields declared on src's own class are copied, and a null source value never
            // overwrites the target. The target is then saved, which also resets reported. Any
            // failure is logged and the save is skipped.
            Field[] fields = src.getClass().getDeclaredFields();
            String fieldName;
            Object srcValue;
            for (Field field : fields) {
                fieldName = field.getName();
                srcValue = PropertyUtils.getProperty(src, fieldName);
                if (isNull(srcValue)) {
                    continue;
                }
                PropertyUtils.setProperty(target, fieldName, srcValue);
            }
            save(target);
        } catch (Exception ex) {
            logger.error("copy infoCard error when update method updateEntity" + ex.toString());
        }
    }

    @Override
    public String parseFile(HttpServletRequest request) throws Exception {
        // A request that is not multipart returns null rather than "[]".
        boolean isMultipart = ServletFileUpload.isMultipartContent(request);
        if (!isMultipart) {
            return null;
        }
        DiskFileItemFactory factory = new DiskFileItemFactory();
        // Items up to 1 MB stay in memory and larger ones go to location. The 1 MB size limit
        // makes parseRequest throw for any larger request.
        factory.setSizeThreshold(1024 * 1024);
        File baseFile = location.getFile();
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        factory.setRepository(baseFile);
        factory.setRepository(baseFile);
        ServletFileUpload upload = new ServletFileUpload(factory);
        upload.setSizeMax(1024 * 1024);
        List<?> items = upload.parseRequest(request);
        Iterator iter = items.iterator();
        // Form fields are skipped, and the first file item with non-empty content decides the
        // result. "[]" is returned only when no such item exists.
        while (iter.hasNext()) {
            FileItem item = (FileItem) iter.next();
            if (!item.isFormField()) {
                String fieldName = item.getFieldName();
                String fileName = item.getName();
                String contentType = item.getContentType();
                boolean isInMemory = item.isInMemory();
                long sizeInBytes = item.getSize();
                InputStream in = item.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    out.write(b, 0, n);
                }
                // Decodes the bytes as UTF-8. CRLF pairs are removed before parsing.
                String content = out.toString(Constant.CHARSET_UTF_8);
                if (!isNull(content)) {
                    return parseContent(fileName, (content.replace("\r\n", "")));
                }
            }
        }
        return "[]";
    }

    @Override
    public Object parseMapToInfoCard(Map map) {
        // The dataSource entry picks the card class. The map must print itself as JSON, as a
        // fastjson JSONObject does, because its toString output is what gets parsed.
        int ds = Integer.parseInt(map.get(EntityServiceImpl.Tag.dataSource.name()).toString());
        return JSON.parseObject(map.toString(), entityService.getInfoCardClassByDS(ds));
    }

    @Override
    public List<Object> getInfoCards(Date from, Date to, int dataSource) {
        // The upper bound is moved one day later so cards created at any time on the to day are
        // included. For example, with from and to on the same day, the range runs from that
        // midnight to the next midnight.
        String where = "create_at between to_date('" + df.get().format(from) + "','yyyy-MM-dd')" +
                "and to_date('" + df.get().format(DateUtils.addDays(to, 1)) + "','yyyy-MM-dd')";
        return infoCardDao.findByWhere(dataSource, where);
    }

    /**
     * Finds the field type on clazz first, then on BasicInfoCard; unknown names return the string
     * unchanged. Dates must be yyyy-MM-dd, otherwise the result is null. For double and int, an
     * empty string gives 0 and commas are stripped, so "1,234.5" becomes 1234.5.
     */
    private Object convertToObject(String name, String value, Class clazz) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String typeName = "";
        Field[] fields = clazz.getDeclaredFields();
        Field[] parentFields = BasicInfoCard.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().equals(name)) {
                typeName = field.getType().getName();
                break;
            }
        }
        if (isNull(typeName)) {
            for (Field field : parentFields) {
                if (field.getName().equals(name)) {
                    typeName = field.getType().getName();
                    break;
                }
            }
        }
        if (typeName.equals(Date.class.getName())) {
            try {
                Date date = df.parse(value);
                return date;
            } catch (ParseException e) {
                return null;
            }
        } else if ("double".equals(typeName)) {
            if (value == null || "".equals(value)) {
                return 0;
            }
            return Double.parseDouble(value.replace(",", ""));
        } else if ("int".equals(typeName)) {
            if (value == null || "".equals(value)) {
                return 0;
            }
            return Integer.parseInt(value.replace(",", ""));
        }
        return value;
    }

    public void setInfoCardToProjectConfig(Resource location) {
        try {
            // Reads the resource as UTF-8 JSON. On any failure the error is logged and the
            // previous mapping, null at first, is kept.
            infoCardToProjectConfig = JSON.parseObject(IOUtils.toString(location.getURI(), Constant.CHARSET_UTF_8));
        } catch (IOException e) {
            logger.error(getMessage("info.card.project.error", e.getLocalizedMessage()));
        } catch (Exception ex) {
            logger.error(getMessage("info.card.project.parse.error", ex.getLocalizedMessage()));
        }
    }

    public void setLocation(Resource location) {
        this.location = location;
    }

    /**
     * The text after the last dot chooses the parser. A name without a dot, an unknown suffix or
     * any parse error returns "[]".
     */
    private String parseContent(String fileName, String content) {
        if (isNull(fileName)) {
            return "[]";
        }
        try {
            int dots = fileName.lastIndexOf(DOTS);
            String name = fileName.substring(0, dots);
            String suffix = fileName.substring(dots + 1, fileName.length());
            Type t = Type.getType(suffix);
            String geoJson = "";
            switch (t) {
                case geojson:
                    geoJson = getGeoJson(content);
                    break;
                default:
                    return "[]";
            }
            return geoJson;
        } catch (Exception ex) {
            return "[]";
        }

    }

    /**
     * Reads one GeoJSON geometry and flattens all its vertices, across every ring or part, into a
     * JSON array of [x, y] pairs, dropping z. A closed triangle polygon yields four pairs, because
     * the first vertex repeats at the end.
     */
    private String getGeoJson(String content) throws Exception {
        GeometryJSON geometryJSON = new GeometryJSON();
        Geometry geometry = geometryJSON.read(content);
        Coordinate[] coordinates = geometry.getCoordinates();
        List<double[]> coordinateList = new ArrayList<>();
        double[] point;

        for (int i = 0; i < coordinates.length; i++) {
            point = new double[2];
            point[0] = coordinates[i].x;
            point[1] = coordinates[i].y;
            coordinateList.add(point);
        }
        return JSON.toJSONString(coordinateList);
    }
}
