/*
 * Checks the contract handling bill, its list and the embedded activity check page against the
 * handle_bill scenario data. Bill 1, a renewal, shows panels, attachment names, preview actions
 * and activity progress with overdue styling. Bill 2, a stop of an agreement, swaps in stop
 * captions and hides the panels it lacks. The check page shows, for each bill, an activity
 * summary, an ended label or nothing. The list terminates, archives and opens bills, and reports
 * permission failures.
 */
package kd.hr.hlcm.formplugin.handlebill;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.hlcm.formplugin.Scenarios;

class HandleBillPluginsTest {

    private static final String BILL = "[hlcm_handlebill] ";

    private static final String LIST = "[hlcm_handlebill list] ";

    private static final String CHECK = "[hlcm_handlecheck] ";

    @Test
    void renewBillShowsItsPanelsFileNamesAndActivityProgress() {
        // run takes the base handle_bill scenario with no variant. It opens bill 1, whose
        // expectations follow.
        List<String> lines = Scenarios.run("handle_bill");
        // The probation unit prints "-" in front of the unit text when no number is given. Entry
        // rows 2 and 3 get no preview or download actions. The remaining-days cell of activity row
        // 1 is expected in red, and one activity counts as early-warned.
        assertPrinted(lines, BILL + "title 劳动合同续签办理单-Li Lei", BILL + "value probationperiodunit=-个月",
            BILL + "text newcontractinfotag: 待续签合同信息", BILL + "text lbl_oldcontract: C1", BILL + "text lbl_periodtype: Fixed", BILL + "visible false: oldcontractpanelap",
            BILL + "visible true: bar_terminate", BILL + "visible true: bar_file", BILL + "visible false: flexpanelap",
            BILL + "value attachmentfield1[0]=Labour-v1.docx", BILL + "value attachmentfield1[1]=a.docx",
            BILL + "row 0 operationcolumnap: [contractpreview, contractdownload]", BILL + "row 2 operationcolumnap: []",
            BILL + "row 3 operationcolumnap: []", "mutex released hlcm_handlebill/1 modify",
            BILL + "value remaindaysfield[0]=-", BILL + "value activitytimefield[0]=2天", BILL + "value activityfield[2]=3",
            BILL + "cell style activityentity[1] remaindaysfield: #F00", BILL + "value earlywarnactivitynum=1",
            BILL + "value completionschedule=1/3", BILL + "show hlcm_handlecheck ADDNEW InContainer in checkinfopane params={\"signapplyid\":1}",
            BILL + "rows deleted from activityentity: all", BILL + "open url: http://localhost:8080/ierp/attachment/preview.do?path=/tpl/labour1.docx",
            BILL + "open url: http://localhost:8080/ierp/attachment/preview.do?path=/tpl/signed/a.docx",
            BILL + "notify tip: 合同模板没有附件。");
        // The activity entry must be filled twice with rows 0 to 2, and a delete of all its rows
        // is also among the expected lines.
        assertEquals(2, lines.stream().filter(line -> line.equals(BILL + "rows added to activityentity: [0, 1, 2]")).count());
    }

    @Test
    void endedStopBillOfAnAgreementTakesStopCaptionsAndHidesWhatItLacks() {
        // Opens bill 2 and clicks lblcheckagain.
        List<String> lines = variant("handle_bill", "{\"open\": {\"form\": \"hlcm_handlebill\", \"pk\": 2}, \"steps\": [{\"click\": \"lblcheckagain\"}]}");
        assertPrinted(lines, BILL + "title 其他附属协议终止办理单-Wang Fang", BILL + "value probationperiodunit=6个月",
            BILL + "caption cancelreasontype: 终止原因", BILL + "caption canceldate: 终止日期", BILL + "visible false: tabpageap1, flexpanelap2",
            BILL + "visible true: flexpanelap", BILL + "visible false: bar_terminate", BILL + "visible false: bar_file",
            BILL + "visible false: contractsigntemppanelap, issignother, contractremark", BILL + "value completionschedule=0/5",
            BILL + "show hlcm_handlecheck ADDNEW InContainer in checkinfopane params={\"signapplyid\":2}");
        // The stop bill must print no attachment values and no cell styles.
        assertFalse(lines.stream().anyMatch(line -> line.contains("attachmentfield1") || line.contains("cell style")));
    }

    private static List<String> check(long bill) {
        // Opens the check page for the given signapplyid and clicks the vectorap2 toggle twice.
        return variant("handle_bill", "{\"open\": {\"form\": \"hlcm_handlecheck\", \"params\": {\"signapplyid\": " + bill + "}},"
            + " \"steps\": [{\"click\": \"vectorap2\"}, {\"click\": \"vectorap2\"}]}");
    }

    @Test
    void checkPageListsActivityStatusesOrSaysEndedOrShowsNothingWhenArchived() {
        List<String> lines = check(1);
        // Bill 1 has 1 of 2 activities unfinished. Each activity is drawn as a panel holding its
        // name and a coloured status label.
        assertPrinted(lines, CHECK + "text labelap1: 未完成 1/2", CHECK + "control added to flexpane7: {\"type\":\"FlexPanelAp\",\"key\":"
            + "\"activityInsout2\",\"marginBottom\":\"20px\",\"items\":[{\"type\":\"LabelAp\",\"key\":\"activityname2\",\"name\":\"Begin\","
            + "\"fc\":\"#666666\"},{\"type\":\"FlexPanelAp\",\"key\":\"activityInsin2\",\"justifyContent\":\"flex-end\",\"items\":[{\"type\":"
            + "\"LabelAp\",\"key\":\"activitystatus2\",\"name\":\"已发起\",\"fc\":\"#1BA854\"}]}]}");
        // The last four lines trace the toggle: the first click shows coophandledetail and swaps
        // the icon, and the second click hides it and swaps the icon back. The replace calls strip
        // the page prefix and the panel key.
        assertEquals(List.of("visible true", "metadata vectorap2: {\"fontClass\":\"kdfont kdfont-zhankai4\"}", "visible false",
            "metadata vectorap2: {\"fontClass\":\"kdfont kdfont-shouqi7\"}"), lines.subList(lines.size() - 4, lines.size()).stream()
            .map(line -> line.replace(CHECK, "").replace(": coophandledetail", "")).toList());
        // Exactly one activity carries the pending status label in orange.
        assertEquals(1, lines.stream().filter(line -> line.contains("\"name\":\"待完成\",\"fc\":\"#FF991C\"")).count());
        // An ended bill shows the ended label, and both the toggle and the detail panel are
        // removed.
        assertPrinted(check(2), CHECK + "text labelap1: 已终止", CHECK + "controls deleted from coophandle: vectorap2",
            CHECK + "controls deleted from flexpanelap12: coophandledetail");
        lines = check(3);
        // Bill 3 loses the toggle and never sets labelap1, so its page shows no summary.
        assertPrinted(lines, CHECK + "controls deleted from coophandle: vectorap2");
        assertFalse(lines.stream().anyMatch(line -> line.contains("labelap1")));
    }

    @Test
    void listTerminatesWithItsTipRefreshesAfterArchiveAndOpensBillsForViewing() {
        // Steps: open the contract F7, select bills 1 and 2, terminate with a successful modal
        // result, archive, then modify.
        List<String> lines = variant("handle_bill", "{\"open\": {\"form\": \"hlcm_handlebill\", \"list\": true}, \"steps\": [{\"f7\":"
            + " \"oldcontract.number\"}, {\"select\": [1, 2]}, {\"op\": \"perterminate\"}, {\"closed\": \"terminateOperation\", \"data\":"
            + " {\"operationResult\": {\"success\": true}}}, {\"op\": \"confirmarchive\"}, {\"op\": \"modify\"}]}");
        // The exact line sequence, minus the first line, is fixed. Only bill 1 is sent in
        // terminateIDs although rows 1 and 2 are selected. A successful termination and each
        // archive are followed by a refresh that reloads the rows, and modify opens bill 1 in
        // VIEW.
        assertEquals(List.of(LIST + "visible false: tblcheck", LIST + "rows: [1, 2, 3]",
            LIST + "f7 oldcontract.number form hlcm_contract_allf7 rows: [401]", LIST + "operation perterminate: success",
            LIST + "show hlcm_terminateconfirm ADDNEW Modal params={\"tip\":\"终止流程后人员的流程将全部终止，且不可撤销，如果确认终止，请填写以下信息：\","
                + "\"terminateIDs\":[1]} callback=terminateOperation", LIST + "notify success: 终止流程成功。", LIST + "operation refresh: success",
            LIST + "rows: [1, 2, 3]", LIST + "operation confirmarchive: success", LIST + "operation refresh: success", LIST + "rows: [1, 2, 3]",
            LIST + "operation modify: success", LIST + "show hlcm_handlebill VIEW MainNewTabPage pk=1"), lines.subList(1, lines.size()));
        // Both operations are denied by key, and the terminate modal returns a failed result with
        // its message.
        lines = variant("handle_bill", "{\"deny\": [\"hlcm_handlebill/perterminate\", \"hlcm_handlebill/confirmarchive\"], \"open\": {\"form\":"
            + " \"hlcm_handlebill\", \"list\": true}, \"steps\": [{\"select\": [1]}, {\"op\": \"perterminate\"}, {\"op\": \"confirmarchive\"},"
            + " {\"closed\": \"terminateOperation\", \"data\": {\"operationResult\": {\"success\": false, \"message\": \"Bill is archived\"}}}]}");
        // The first three lines are skipped. Each denied operation fails with its permission key,
        // and the failed modal result is shown as an error.
        assertEquals(List.of(LIST + "operation perterminate: failed: no permission: hlcm_handlebill/perterminate",
            LIST + "operation confirmarchive: failed: no permission: hlcm_handlebill/confirmarchive", LIST + "notify error: Bill is archived"),
            lines.subList(3, lines.size()));
    }
}
