package cn.syvatec.leas.service;

import cn.syvatec.leas.entity.Document;

import java.util.Map;

/**
 * 文档生成
 */
public interface DocumentService {

    /**
     * Builds an .xlsx workbook from the export data.
     * @param data {"sheets":[{"name":"..","header":["..",..],"rows":[[cell,..],..]}]}; a cell is
     *             a number, a boolean, a text or null
     * @param fileName name of the document
     * @return the document, its content the bytes of the workbook
     */
    Document writeExcel(Map data, String fileName) throws Exception;

    /**
     * Renders a Word (WordprocessingML XML) document from a FreeMarker template.
     * @param model template model
     * @param templateName template name, e.g. inspect-records.xml
     * @return the document, its content the rendered text in UTF-8
     */
    Document renderWord(Map<String, Object> model, String templateName) throws Exception;
}
