/*
 * Stand-in for the host platform: exports rows to an Excel file through poi, a title row and one
 * row each, and keeps the file in the temp file cache under a download URL.
 */
package kd.hr.hbp.business.servicehelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.cache.CacheFactory;

public final class HRExportDataHelper {

    private HRExportDataHelper() {
    }

    public static String getExportExcelUrl(String name, List<Map<String, Object>> rows, List<HRExportHeadObject> heads)
        throws IOException {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet(name);
            Row title = sheet.createRow(0);
            for (int column = 0; column < heads.size(); column++) {
                title.createCell(column).setCellValue(heads.get(column).getTitle());
            }
            for (int index = 0; rows != null && index < rows.size(); index++) {
                Row row = sheet.createRow(index + 1);
                for (int column = 0; column < heads.size(); column++) {
                    Object value = rows.get(index).get(heads.get(column).getFieldKey());
                    row.createCell(column).setCellValue(value == null ? "" : value.toString());
                }
            }
            workbook.write(out);
            return CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(name + ".xlsx", new ByteArrayInputStream(out.toByteArray()), 3600);
        }
    }
}
