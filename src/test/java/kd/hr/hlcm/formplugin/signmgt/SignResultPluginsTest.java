/*
 * Covers the result dialogs and the sign-task list: the multi-select confirm, the result page with
 * its downloadable details workbook, consent tips, list ordering and lookup, and sign-out. The
 * workbook is read back from the temp file cache using the URL from the last printed line.
 */
package kd.hr.hlcm.formplugin.signmgt;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.InputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.hr.hlcm.formplugin.Scenarios;

class SignResultPluginsTest {

    @Test
    void confirmReturnsToParentAndCloses() {
        // Confirm returns isConfirm true to the parent exactly once and then closes.
        List<String> lines = Scenarios.run("mulselect_confirm");
        assertPrinted(lines, "[hlcm_mulselectconfirm] visible true: labelap81, labelap91",
            "[hlcm_mulselectconfirm] return to parent: {\"isConfirm\":true}", "[hlcm_mulselectconfirm] close");
        assertEquals(1, lines.stream().filter(line -> line.contains("return to parent")).count());
    }

    @Test
    void noCoincidentLabelHidesConfirm() {
        JSONObject scenario = Scenarios.load("mulselect_confirm");
        // A coincidentlabel of "0" hides the OK button and its label.
        scenario.getJSONObject("open").getJSONObject("params").put("coincidentlabel", "0");
        assertPrinted(Scenarios.run(scenario), "[hlcm_mulselectconfirm] visible false: btnok, labelap4");
    }

    @Test
    void resultShowsTextsAndDownloadsTheDetailsWorkbook() throws Exception {
        List<String> lines = Scenarios.run("result");
        assertPrinted(lines, "[hlcm_result] text failperson: 1 person", "[hlcm_result] visible false: commenttag");
        String prefix = "[hlcm_result] client download: ";
        // The download URL is taken from the run's last line by stripping the prefix.
        String url = lines.get(lines.size() - 1).substring(prefix.length());
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
            XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            // Row 0 holds headers, so column 1 is "Result". Row 2 holds a failed person with the
            // reason "no template".
            Sheet sheet = workbook.getSheet("details");
            assertEquals("Result", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("Wang Fang", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals("no template", sheet.getRow(2).getCell(1).getStringCellValue());
        }
    }

    @Test
    void consentTipsOnlyOnSuccess() {
        List<String> lines = Scenarios.run("activity_task");
        // Two successful consents give two tips. With consent denied, the operation fails and only
        // one tip remains.
        assertEquals(2, lines.stream().filter(line -> line.equals("[hlcm_activitytask] notify success: 操作成功。")).count());
        JSONObject scenario = Scenarios.load("activity_task");
        scenario.put("deny", List.of("hlcm_activitytask/consent"));
        lines = Scenarios.run(scenario);
        assertPrinted(lines, "[hlcm_activitytask] operation consent: failed: no permission: hlcm_activitytask/consent");
        assertEquals(1, lines.stream().filter(line -> line.contains("notify success")).count());
    }

    @Test
    void signListIsOrderedAndLooksUpOnlyThisAppsActivities() {
        // Tasks are listed in descending order (13, 12, 11), and the activity lookup offers only
        // 21 and 23.
        assertPrinted(Scenarios.run("sign_task_list"), "[hlcm_activitytask list] rows: [13, 12, 11]",
            "[hlcm_activitytask list] f7 activityins.activity.name rows: [21, 23]");
    }

    @Test
    void signOutClosesTheParentOrElseTheList() {
        List<String> lines = Scenarios.run("sign_task_list");
        // With a quick-entry parent, sign-out closes the parent and sends it the actions.
        assertEquals(List.of("[hlcm_quickentry] close", "[hlcm_activitytask list] send actions to [hlcm_quickentry]"),
            lines.subList(lines.size() - 2, lines.size()));
        JSONObject scenario = Scenarios.load("sign_task_list");
        // Without a parent, the list closes itself and sends nothing.
        scenario.getJSONObject("open").remove("parent");
        lines = Scenarios.run(scenario);
        assertEquals("[hlcm_activitytask list] close", lines.get(lines.size() - 1));
        assertFalse(lines.stream().anyMatch(line -> line.contains("send actions")));
    }
}
