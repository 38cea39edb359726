/*
 * Builds downloadable documents entirely in memory. writeExcel turns a map of sheets, each with an
 * optional name, header and rows, into an .xlsx workbook, and setValue decides the cell type of
 * each value. renderWord fills a template through the TemplateProcessor and returns the text as a
 * .doc. Both return a Document that carries a file name and the bytes.
 */
package cn.syvatec.leas.service.impl;

import cn.syvatec.leas.Constant;
import cn.syvatec.leas.core.freemarker.TemplateProcessor;
import cn.syvatec.leas.core.log.BaseLogger;
import cn.syvatec.leas.entity.Document;
import cn.syvatec.leas.service.DocumentService;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文档生成：Excel（.xlsx）与 Word（WordprocessingML）
 */
@Service
public class DocumentServiceImpl extends BaseLogger implements DocumentService {

    /**
     * Keys read from the map given to writeExcel: "sheets" at the top level, and "name", "header"
     * and "rows" inside each sheet.
     */
    enum Tag {
        sheets, name, header, rows
    }

    @Autowired
    private TemplateProcessor tp;

    @Override
    public Document writeExcel(Map data, String fileName) throws Exception {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            CellStyle headerStyle = workbook.createCellStyle();
            Font bold = workbook.createFont();
            bold.setBold(true);
            headerStyle.setFont(bold);

            List<Map> sheets = (List<Map>) data.get(Tag.sheets.name());
            for (Map sheetData : sheets) {
                Object name = sheetData.get(Tag.name.name());
                // Without a name, POI picks the next default sheet name; with one, characters
                // Excel forbids are replaced and the name is cut to 31 characters.
                Sheet sheet = isNull(name) ? workbook.createSheet()
                        : workbook.createSheet(WorkbookUtil.createSafeSheetName(name.toString()));
                int rowIndex = 0;
                List header = (List) sheetData.get(Tag.header.name());
                if (header != null) {
                    Row row = sheet.createRow(rowIndex++);
                    for (int i = 0; i < header.size(); i++) {
                        Cell cell = row.createCell(i);
                        setValue(cell, header.get(i));
                        cell.setCellStyle(headerStyle);
                        // The width unit is 1/256 of a character, so each header column is 20
                        // characters wide; columns beyond the header keep the default width.
                        sheet.setColumnWidth(i, 20 * 256);
                    }
                }
                List<List> rows = (List<List>) sheetData.get(Tag.rows.name());
                if (rows != null) {
                    for (List values : rows) {
                        // rowIndex carries on after the header, so data starts at row 1 when there
                        // is a header and at row 0 when there is none.
                        Row row = sheet.createRow(rowIndex++);
                        for (int i = 0; i < values.size(); i++) {
                            setValue(row.createCell(i), values.get(i));
                        }
                    }
                }
            }
            // An empty sheets list would leave a workbook with no sheet, so one blank sheet is
            // added before writing.
            if (workbook.getNumberOfSheets() == 0) {
                workbook.createSheet();
            }
            workbook.write(out);
            Document document = new Document();
            document.setName(fileName);
            document.setContent(out.toByteArray());
            return document;
        }
    }

    @Override
    public Document renderWord(Map<String, Object> model, String templateName) throws Exception {
        String xml = tp.getTpl(model, templateName);
        Document document = new Document();
        // For example "report.ftl" gives "report.doc"; a name with no dot, or whose only dot is
        // its first character, keeps all of its text before ".doc".
        int dot = templateName.lastIndexOf('.');
        // WordprocessingML text opens in Word as a .doc file.
        document.setName((dot > 0 ? templateName.substring(0, dot) : templateName) + ".doc");
        document.setContent(xml.getBytes(Constant.CHARSET_UTF_8));
        return document;
    }

    private void setValue(Cell cell, Object value) {
        // A null value leaves the created cell blank.
        if (value == null) {
            return;
        }
        // Every Number is stored as a double, e.g. a Long 12 becomes 12.0; values that are neither
        // Number nor Boolean are written as their toString text.
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else {
            cell.setCellValue(value.toString());
        }
    }
}
