/*
 * Checks the confirm-before-operate flow of the paper-sign activity pages and the begin-sign list.
 * On a page, an operation first runs its pre-check. It then asks for confirmation, cancels itself,
 * and runs again only once the answer or upload comes back. On the list, a single row gets a plain
 * confirm. Several rows first show how many pass the pre-check, and the passing rows then run,
 * with a result dialog. Denials come from the deny list of "form/operation" keys and from
 * hrcs_datarule rows that limit an operation to records matching a property condition.
 */
package kd.hr.hlcm.formplugin.common;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConfirmPluginsTest {

    private static final String PAGE = "[hlcm_psbegin] ";

    private static final String LIST = "[hlcm_psbeginlist list] ";

    /** Rules on hlcm_psbeginlist: only activities of the status pass the given operations. */
    private static String statusOnly(String status, String... operateKeys) {
        // One rule is appended per operate key, with commas between them. With no keys the builder
        // stays empty: statusOnly("0") gives an empty hrcs_datarule array.
        StringBuilder rules = new StringBuilder();
        for (String key : operateKeys) {
            rules.append(rules.length() == 0 ? "" : ", ").append("{\"user\": 1, \"entity\": \"hlcm_psbeginlist\", \"permitem\": \"")
                .append(key).append("\", \"property\": \"processstatus\", \"cp\": \"=\", \"value\": \"").append(status).append("\"}");
        }
        // Returns a bare JSON member rather than an object, so callers splice it between other
        // members of the scenario object.
        return "\"data+\": {\"hrcs_datarule\": [" + rules + "]}";
    }

    private static List<String> page(String form, int pk, String deny, String steps) {
        // deny is a raw JSON array of denied "form/operation" keys. The page always opens in VIEW
        // status.
        return variant("sign_manage", "{\"deny\": " + deny + ", \"open\": {\"form\": \"" + form + "\", \"pk\": " + pk
            + ", \"status\": \"VIEW\"}, \"steps\": " + steps + "}");
    }

    private static List<String> list(String rules, String steps) {
        // The list scenario denies nothing by key; rules must be a JSON member such as the output
        // of statusOnly.
        return variant("sign_manage", "{\"deny\": [], " + rules + ", \"open\": {\"form\": \"hlcm_psbeginlist\", \"list\": true},"
            + " \"steps\": " + steps + "}");
    }

    @Test
    void pageChecksFirstThenAsksAndRunsTheOperationOnYes() {
        // Trace: beginsign runs prebeginsign and then asks. The first beginsign is cancelled while
        // the question is open. Yes runs beginsign for real, which notifies success and refreshes
        // the page.
        assertPrinted(page("hlcm_psbegin", 1, "[]", "[{\"op\": \"beginsign\"}, {\"confirm\": \"beginsign\", \"result\": \"Yes\"}]"),
            PAGE + "operation prebeginsign: success", PAGE + "confirm beginsign (OKCancel): 确定要发起签署吗？",
            PAGE + "operation beginsign: cancelled", PAGE + "operation beginsign: success", PAGE + "notify success: 发起签署成功。",
            PAGE + "operation refresh: success");
        // When the pre-check itself is denied, its error is shown and no confirmation is asked.
        List<String> lines = page("hlcm_psbegin", 1, "[\"hlcm_psbegin/prebeginsign\"]", "[{\"op\": \"beginsign\"}]");
        assertPrinted(lines, PAGE + "notify error: no permission: hlcm_psbegin/prebeginsign");
        assertFalse(lines.stream().anyMatch(line -> line.contains("confirm beginsign")));
        // Denying the list's beginsign permission still lets prebeginsign run for each of the two
        // clicks. The permission message is shown instead, and beginsign never succeeds.
        lines = page("hlcm_psbegin", 1, "[\"hlcm_psbeginlist/beginsign\"]", "[{\"op\": \"beginsign\"}, {\"confirm\": \"beginsign\","
            + " \"result\": \"Yes\"}, {\"op\": \"beginsign\"}]");
        assertPrinted(lines, PAGE + "notify error: 无“纸质签署-待发起”的“发起签署”权限，请联系管理员。");
        assertEquals(2, lines.stream().filter(line -> line.equals(PAGE + "operation prebeginsign: success")).count());
        assertFalse(lines.contains(PAGE + "operation beginsign: success"));
    }

    @Test
    void pageCompleteSignRunsOnlyAfterTheUpload() {
        String page = "[hlcm_pscomp] ";
        // Trace: compsign opens the upload modal and cancels itself. Closing the upload with data
        // true runs compsign. The second compsign cancels again, and closing the upload without
        // data runs nothing.
        List<String> lines = page("hlcm_pscomp", 2, "[]", "[{\"op\": \"compsign\"}, {\"closed\": \"upload\", \"data\": true},"
            + " {\"op\": \"compsign\"}, {\"closed\": \"upload\"}]");
        // The upload modal receives the activity id 2 together with its end and signed dates and
        // two false flags.
        assertPrinted(lines, page + "show hlcm_papersign_attach ADDNEW Modal height=360 params={\"id\":2,\"enddate\":\"2026-03-31\","
            + "\"signeddate\":\"2024-04-01\",\"issignother\":false,\"issignprotocol\":false} callback=upload");
        assertEquals(List.of(page + "operation compsign: cancelled", page + "operation compsign: success",
            page + "operation compsign: cancelled"), lines.stream().filter(line -> line.startsWith(page + "operation compsign")).toList());
        // With compsign denied on hlcm_pscomplist, the pre-check passes on both clicks but
        // compsign never succeeds.
        lines = page("hlcm_pscomp", 2, "[\"hlcm_pscomplist/compsign\"]", "[{\"op\": \"compsign\"}, {\"closed\": \"upload\", \"data\": true},"
            + " {\"op\": \"compsign\"}]");
        assertEquals(2, lines.stream().filter(line -> line.equals(page + "operation precompsign: success")).count());
        assertFalse(lines.contains(page + "operation compsign: success"));
    }

    @Test
    void listAsksForOneRowAndShowsTheChecksOfSeveralThenRunsThePassingOnes() {
        // statusOnly("0") without keys adds no rules, so the single selected row 101 gets the
        // plain confirm. The operation then runs with currbizappid=hlcm.
        assertPrinted(list(statusOnly("0"), "[{\"select\": [101]}, {\"op\": \"beginsign\"}, {\"confirm\": \"beginsign\", \"result\": \"Yes\"}]"),
            LIST + "confirm beginsign (OKCancel): 确定要发起签署吗？", "operation beginsign on hlcm_psbeginlist [101]: success {currbizappid=hlcm}",
            LIST + "notify success: 发起签署成功。");
        // The pre-check is limited to processstatus 0. Of rows 101 and 104, only 104 fails it, so
        // the multi-select confirm is expected. Confirming then runs beginsign on 101 alone.
        List<String> lines = list(statusOnly("0", "prebeginsign"), "[{\"select\": [101, 104]}, {\"op\": \"beginsign\"},"
            + " {\"closed\": \"beginsign\", \"data\": {\"isConfirm\": true}}]");
        String confirmPage = lines.stream().filter(line -> line.startsWith(LIST + "show hlcm_mulselectconfirm")).findFirst().orElseThrow();
        // The regex pulls out the three counters (2 selected, 1 failing, 1 passing) so the check
        // ignores the other params.
        assertPrinted(List.of(confirmPage.replaceAll(".*(\"sumlabel\":2).*(\"incongruentlabel\":1).*(\"coincidentlabel\":1).*", "$1 $2 $3")),
            "\"sumlabel\":2 \"incongruentlabel\":1 \"coincidentlabel\":1");
        // The lazy .*? stops at the first closing brace, which isolates the failing row's entry
        // with its reason.
        assertPrinted(List.of(confirmPage.replaceAll(".*(\\{\"empname\":\"Wang Fang\".*?}).*", "$1")),
            "{\"empname\":\"Wang Fang\",\"empnumber\":\"E002\",\"result\":\"no data permission: hlcm_psbeginlist/prebeginsign (processstatus = 0)\"}");
        // The result dialog reports 1 success and 0 failures, with only the row that ran in its
        // export list.
        assertPrinted(lines, "operation beginsign on hlcm_psbeginlist [101]: success {currbizappid=hlcm}",
            LIST + "show hlcm_result ADDNEW Modal caption=发起签署 params={\"failoperation\":\"操作失败\",\"failperson\":\"0\",\"successperson\":\"1\","
                + "\"hasoperation\":false,\"excelname\":\"发起签署明细\",\"headdatalist\":\"[{\\\"fieldKey\\\":\\\"empname\\\",\\\"title\\\":\\\"姓名\\\"},"
                + "{\\\"fieldKey\\\":\\\"empnumber\\\",\\\"title\\\":\\\"工号\\\"},{\\\"fieldKey\\\":\\\"result\\\",\\\"title\\\":\\\"处理结果\\\"}]\","
                + "\"isShowCommentFlag\":false,\"successoperation\":\"操作成功\",\"exportdatalist\":[{\"empname\":\"Li Lei\",\"empnumber\":\"E001\","
                + "\"result\":\"发起签署成功。\"}]}");
    }

    @Test
    void listReportsTheConfirmedRowsTheOperationRefuses() {
        // Two rules: prebeginsign needs processstatus 0, and beginsign needs a deadline after a
        // far-off date.
        String rules = "\"data+\": {\"hrcs_datarule\": [{\"user\": 1, \"entity\": \"hlcm_psbeginlist\", \"permitem\": \"prebeginsign\","
            + " \"property\": \"processstatus\", \"cp\": \"=\", \"value\": \"0\"}, {\"user\": 1, \"entity\": \"hlcm_psbeginlist\","
            + " \"permitem\": \"beginsign\", \"property\": \"deadline\", \"cp\": \">\", \"value\": \"2098-06-01\"}]}";
        // Rows 101, 103 and 104 are selected. The result dialog is expected to list 101 as a
        // success and 103 as refused by the deadline rule; 104 does not appear in it.
        String result = list(rules, "[{\"select\": [101, 103, 104]}, {\"op\": \"beginsign\"}, {\"closed\": \"beginsign\", \"data\":"
            + " {\"isConfirm\": true}}]").stream().filter(line -> line.startsWith(LIST + "show hlcm_result")).findFirst().orElseThrow();
        assertTrue(result.endsWith("\"exportdatalist\":[{\"empname\":\"Li Lei\",\"empnumber\":\"E001\",\"result\":\"发起签署成功。\"},"
            + "{\"empname\":\"Zhang Wei\",\"empnumber\":\"E003\",\"result\":\"no data permission: hlcm_psbeginlist/beginsign"
            + " (deadline > 2098-06-01)\"}]}"), result);
    }

    @Test
    void listStopsAtOneMessageWhenEveryRowFailsTheSameWay() {
        // Both rows fail the pre-check with the same reason, so no multi-select confirm is shown
        // and a single error notification is given.
        List<String> lines = list(statusOnly("2", "prebeginsign"), "[{\"select\": [101, 104]}, {\"op\": \"beginsign\"}]");
        assertEquals(List.of(), lines.stream().filter(line -> line.contains("show hlcm_mulselectconfirm")).toList());
        assertPrinted(lines, LIST + "notify error: no data permission: hlcm_psbeginlist/prebeginsign (processstatus = 2)");
    }

    @Test
    void consentErrorsAreMergedPerActivityAndNamedByItsEmployee() {
        String rules = "\"data+\": {\"hrcs_datarule\": [{\"user\": 1, \"entity\": \"hlcm_psbeginlist\", \"permitem\": \"consent\","
            + " \"property\": \"processstatus\", \"cp\": \"=\", \"value\": \"0\"}, {\"user\": 1, \"entity\": \"hlcm_psbeginlist\","
            + " \"permitem\": \"consent\", \"property\": \"deadline\", \"cp\": \">\", \"value\": \"2098-06-01\"}]}";
        // Row 104 breaks both consent rules. Its two messages are joined with a space on one error
        // line for pk 104, prefixed by the employee's name and number.
        assertPrinted(list(rules, "[{\"select\": [101, 104]}, {\"op\": \"consent\"}]"), LIST + "operation error 104: Wang Fang（E002）："
            + "no data permission: hlcm_psbeginlist/consent (processstatus = 0) no data permission: hlcm_psbeginlist/consent (deadline > 2098-06-01)");
    }
}
