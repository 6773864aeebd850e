/*
 * Drives the sign apply lists in the sign_apply scenario. list opens a bill form as a list with a
 * steps array, and Scenarios.run plays the stored list scenario. The tests check list rows by
 * business type, the licence check on new, the signreason lookup, the terminate-process rules and
 * confirmation dialog, callback handling, and links to records that no longer exist.
 */
package kd.hr.hlcm.formplugin.billapply.contractapply;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.hlcm.formplugin.Scenarios;

class ContractSignListPluginTest {

    private static final String LIST = "[hlcm_contractapplynew list] ";

    /**
     * form decides which business type the list shows, and steps is a raw JSON array.
     */
    private static List<String> list(String form, String steps) {
        return variant("sign_apply", "{\"open\": {\"form\": \"" + form + "\", \"list\": true}, \"steps\": " + steps + "}");
    }

    @Test
    void listShowsItsBusinessTypeNewestFirstTerminatesAndOpensRecords() {
        List<String> lines = Scenarios.run("sign_apply");
        // Rows are listed newest first (2 then 1). New is cancelled by a failed licence check.
        // Terminating bill 1 opens hlcm_terminateconfirm modally with terminateIDs [1], and its
        // callback key terminateOperation reports success. The billno link opens bill 1 in VIEW
        // with a caption built from the employee name.
        assertPrinted(lines, LIST + "rows: [2, 1]", LIST + "notify error: 许可证校验未通过：没有可用的许可。", LIST + "operation new: cancelled",
            LIST + "f7 signreason.name rows: [61]",
            LIST + "show hlcm_terminateconfirm ADDNEW Modal params={\"tip\":\"终止流程后人员的流程将全部终止，且不可撤销，如果确认终止，请填写以下信息：\","
                + "\"terminateIDs\":[1]} callback=terminateOperation",
            LIST + "notify success: 终止流程成功。", LIST + "operation unsubmit: success",
            LIST + "show hlcm_contractapplynew VIEW MainNewTabPage caption=劳动合同新签申请：Li Lei pageId=page11 pk=1");
        // The last store writes bill 1 back with billstatus A.
        assertTrue(lines.get(lines.size() - 1).matches("stored hlcm_contractapplybase \\{\"id\":1,.*\"billstatus\":\"A\".*"));
    }

    @Test
    void renewListOpensANewBillWithItsCaptionAndOffersItsReasons() {
        List<String> lines = list("hlcm_contractapplyrenew", "[{\"op\": \"new\"}, {\"f7\": \"signreason.name\"}]");
        assertPrinted(lines, "[hlcm_contractapplyrenew list] rows: [3]",
            "[hlcm_contractapplyrenew list] show hlcm_contractapplyrenew ADDNEW MainNewTabPage caption=新增劳动合同续签申请",
            "[hlcm_contractapplyrenew list] f7 signreason.name rows: [60]");
    }

    @Test
    void terminateNeedsOneBillInProcessWithoutASignActivity() {
        // Selecting two bills gives a tip to pick one. Bill 2 alone is refused because its handle
        // status is not in process.
        assertPrinted(list("hlcm_contractapplynew", "[{\"select\": [1, 2]}, {\"op\": \"perterminate\"}, {\"select\": [2]}, {\"op\": \"perterminate\"}]"),
            LIST + "notify tip: 请选择一条数据终止流程。", LIST + "notify error: 只有处理状态为“流程中”的单据才能终止流程。");
        List<String> lines = list("hlcm_contractapplyrenew", "[{\"select\": [3]}, {\"op\": \"perterminate\"}]");
        // Renew bill 3 has a sign activity in progress, so terminate is cancelled before the
        // confirmation dialog opens.
        assertPrinted(lines, "[hlcm_contractapplyrenew list] notify error: 单据有进行中的签署活动，不能终止流程。",
            "[hlcm_contractapplyrenew list] operation perterminate: cancelled");
        assertFalse(lines.stream().anyMatch(line -> line.contains("hlcm_terminateconfirm")));
    }

    @Test
    void callbacksReportFailuresIgnoreOtherAnswersAndMissingRecordsAreTold() {
        // The steps are: a terminateOperation callback reporting failure, a callback under another
        // key, a No answer to the unsubmit confirmation, and a link to missing pk 99.
        List<String> lines = list("hlcm_contractapplynew", "[{\"closed\": \"terminateOperation\", \"data\": {\"operationResult\":"
            + " {\"success\": false, \"message\": \"流程已结束\"}}}, {\"closed\": \"other\", \"data\": {\"operationResult\": {\"success\": true}}},"
            + " {\"confirm\": \"unsubmitactionId\", \"result\": \"No\"}, {\"link\": \"billno\", \"pk\": 99}]");
        // Everything after the first four lines is exactly these two. The failure message is shown
        // as an error, the missing record gets a refresh tip, and the other key and the No answer
        // log nothing.
        assertEquals(List.of(LIST + "notify error: 流程已结束", LIST + "notify tip: 数据已不存在，请刷新页面。"), lines.subList(4, lines.size()));
    }
}
