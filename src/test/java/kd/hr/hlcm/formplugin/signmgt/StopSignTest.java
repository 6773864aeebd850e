/*
 * Drives the stop-signing dialog hlcm_stopsign through the sign_manage scenario and checks its
 * trace. On confirm it shows the lock, transaction and unlock, the records stored, and the message
 * sent to the employee. It also shows the error notices for a disabled reason, an already
 * processed activity or a missing permission. Helpers build a scenario variant from the dialog
 * params, the form that opened it, the denied permissions and the UI steps. The opener decides
 * which list permission the confirm checks. Each rejected path is also checked by the absence of
 * any stored line.
 */
package kd.hr.hlcm.formplugin.signmgt;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.hlcm.formplugin.Scenarios;

class StopSignTest {

    /**
     * Click on the dialog's confirm button, placed last in each step list so every earlier set
     * step is applied first.
     */
    private static final String CONFIRM = "{\"click\": \"btn_confirm\"}";

    /**
     * Builds the variant by string concatenation, so params, parent, deny and steps must each
     * already be valid JSON fragments, e.g. "[]" for no denials.
     */
    private static List<String> dialog(String params, String parent, String deny, String steps) {
        return variant("sign_manage", "{\"deny\": " + deny + ", \"open\": {\"form\": \"hlcm_stopsign\", \"params\": " + params
            + ", \"parent\": " + parent + "}, \"steps\": " + steps + "}");
    }

    /**
     * Opens the dialog as if it were launched from the paper begin list, which sets the list
     * permission the confirm checks.
     */
    private static List<String> fromList(String params, String deny, String steps) {
        return dialog(params, "{\"form\": \"hlcm_psbeginlist\", \"list\": true}", deny, steps);
    }

    /**
     * True if the run persisted any record; each rejected confirm must leave none.
     */
    private static boolean stored(List<String> lines) {
        return lines.stream().anyMatch(line -> line.startsWith("stored "));
    }

    @Test
    void confirmStopsTheBillItsActivityAndInstanceThenTellsTheEmployee() {
        // Activity 101 belongs to bill 1 and points at instance 31. A successful stop therefore
        // terminates instance 31 and rewrites the activity, instance, prewarning and hired person
        // records.
        List<String> lines = fromList("{\"id\": 1, \"activity\": 101}", "[]", "[{\"set\": \"stopreason\", \"value\": 1},"
            + " {\"set\": \"remark\", \"value\": \"Moved away\"}, " + CONFIRM + "]");
        assertPrinted(lines, "lock hlcm_stopsign/1", "transaction committed", "activity service: terminate instance 31",
            "message to users [201] [通知] 终止签署-劳动合同新签申请: 您好，您的\"劳动合同新签\"申请流程已终止，请知悉。",
            "[hlcm_stopsign] return to parent: \"success\"", "[hlcm_stopsign] close", "unlock hlcm_stopsign/1",
            "stored hlcm_activity {\"id\":101,\"signapply\":{\"id\":1},\"activityins\":{\"id\":31},\"processstatus\":\"2\",\"deadline\":\"2099-01-01\"}",
            "stored hrcs_activityins {\"id\":31,\"activity\":{\"id\":1},\"taskstatus\":\"2\"}",
            "stored hlcm_prewarn {\"id\":301,\"employee\":{\"id\":10},\"contract\":{\"id\":401},\"startstatus\":\"3\"}",
            "stored hlcm_hiredperson {\"id\":501,\"employee\":{\"id\":10},\"empposrel\":{\"id\":601},\"startstatus\":\"3\"}");
        // The bill line is checked by fragments because its other fields are not pinned;
        // orElseThrow fails the test if the bill was never stored.
        String bill = lines.stream().filter(line -> line.startsWith("stored hlcm_contractapplybase")).findFirst().orElseThrow();
        assertTrue(bill.contains("\"handlestatus\":\"3\",\"billstatus\":\"F\"") && bill.contains("\"businessstatus\":\"6\"")
            && bill.contains("\"entryempsignstatus\":\"3\",\"entrycompsignstatus\":\"3\"") && bill.contains("\"terminatereason\":1")
            && bill.contains("\"terminatereasondesc\":\"Moved away\",\"terminateperson\":1,\"signstatus\":\"2\""), bill);
    }

    @Test
    void stopOfAPostponementNamesItsBusinessType() {
        // load returns the scenario as a mutable JSONObject, so its data can be edited before
        // putAll overlays deny, open and steps and run executes it.
        JSONObject scenario = Scenarios.load("sign_manage");
        // Setting businesstype 6 on the first bill switches the message subject and body to the
        // postponement wording.
        scenario.getJSONObject("data").getJSONArray("hlcm_contractapplybase").getJSONObject(0).put("businesstype", "6");
        scenario.putAll(JSON.parseObject("{\"deny\": [], \"open\": {\"form\": \"hlcm_stopsign\", \"params\": {\"id\": 1, \"activity\": 101},"
            + " \"parent\": {\"form\": \"hlcm_psbeginlist\", \"list\": true}}, \"steps\": [{\"set\": \"stopreason\", \"value\": 1}, " + CONFIRM + "]}"));
        assertPrinted(Scenarios.run(scenario),
            "message to users [201] [通知] 终止签署-劳动合同顺延申请: 您好，您的\"劳动合同顺延\"申请流程已终止，请知悉。");
    }

    @Test
    void disabledReasonProcessedActivityOrMissingPermissionStopNothingAndUnlock() {
        // Three rejections follow in turn: reason 2 is disabled, activity 104 is already
        // processed, and the begin-list permission is denied.
        List<String> lines = fromList("{\"id\": 1, \"activity\": 101}", "[]", "[{\"set\": \"stopreason\", \"value\": 2}, " + CONFIRM + "]");
        assertPrinted(lines, "[hlcm_stopsign] notify error: 检测到当前所选择的终止原因“Old reason”已失效，请重新选择。", "unlock hlcm_stopsign/1");
        assertFalse(stored(lines));
        lines = fromList("{\"id\": 1, \"activity\": 104}", "[]", "[" + CONFIRM + "]");
        assertPrinted(lines, "[hlcm_stopsign] notify error: 检测到当前活动状态为已处理，不可终止签署。", "unlock hlcm_stopsign/1");
        assertFalse(stored(lines));
        lines = fromList("{\"id\": 1, \"activity\": 101}", "[\"hlcm_psbeginlist/2BEGMIB+UGLX\"]", "[" + CONFIRM + "]");
        assertPrinted(lines, "[hlcm_stopsign] notify error: 无“纸质签署-待发起”的“终止签署”权限，请联系管理员。");
        assertFalse(stored(lines));
    }

    @Test
    void permissionFollowsTheOpenerWorkflowTasksSkipItAndTheSharedCentreNamesTheList() {
        // The dialog is opened from the bill form hlcm_pscomp with pk 2 while the completed-list
        // permission is denied. The calls show four things: permission follows the opener,
        // isWfTask true skips the check, and showway hstc with entityId brings the check back
        // against the named list. A processed activity is refused either way.
        String deny = "[\"hlcm_pscomplist/2BEGMIB+UGLX\"]";
        String bill = "{\"form\": \"hlcm_pscomp\", \"pk\": 2}";
        assertPrinted(dialog("{\"id\": 2, \"activity\": 102}", bill, deny, "[" + CONFIRM + "]"),
            "[hlcm_stopsign] notify error: 无“纸质签署-待完成”的“终止签署”权限，请联系管理员。");
        assertPrinted(dialog("{\"id\": 2, \"activity\": 102, \"isWfTask\": \"true\"}", bill, deny, "[" + CONFIRM + "]"),
            "transaction committed", "[hlcm_stopsign] return to parent: \"success\"");
        List<String> lines = dialog("{\"id\": 2, \"activity\": 102, \"isWfTask\": \"true\", \"showway\": \"hstc\", \"entityId\":"
            + " \"hlcm_pscomplist\"}", bill, deny, "[" + CONFIRM + "]");
        assertPrinted(lines, "[hlcm_stopsign] notify error: 无“纸质签署-待完成”的“终止签署”权限，请联系管理员。");
        assertFalse(stored(lines));
        assertPrinted(dialog("{\"id\": 2, \"activity\": 104}", bill, "[]", "[" + CONFIRM + "]"),
            "[hlcm_stopsign] notify error: 检测到当前活动状态为已处理，不可终止签署。");
        // When opened from the activity task form, the check uses that form's permission and names
        // it in the error.
        assertPrinted(dialog("{\"id\": 1, \"activity\": 101}", "{\"form\": \"hlcm_activitytask\", \"pk\": 101}",
            "[\"hlcm_activitytask/2BEGMIB+UGLX\"]", "[" + CONFIRM + "]"), "[hlcm_stopsign] notify error: 无“签署任务”的“终止签署”权限，请联系管理员。");
    }

    @Test
    void failureInsideTheTransactionRollsBackShowsTheErrorAndUnlocks() {
        // Bill id 99 makes the work inside the transaction fail. The trace shows a generic error,
        // a rollback and the unlock of that same id, with nothing stored and no success returned
        // to the parent.
        List<String> lines = fromList("{\"id\": 99, \"activity\": 101}", "[]", "[" + CONFIRM + "]");
        assertPrinted(lines, "[hlcm_stopsign] notify error: 终止失败，请稍后再试或者联系系统管理员。", "transaction rolled back",
            "unlock hlcm_stopsign/99");
        assertFalse(stored(lines));
        assertFalse(lines.contains("[hlcm_stopsign] return to parent: \"success\""));
    }

    @Test
    void activityFormOpensTheStopDialogOnlyForAnOpenActivity() {
        String task = "[hlcm_activitytask] ";
        // The stopsign operation on the task for activity 101 opens the dialog modally with bill
        // id, activity id and isWfTask false. When the dialog closes under callback stop with data
        // success, the form shows a success notice.
        assertPrinted(variant("sign_manage", "{\"open\": {\"form\": \"hlcm_activitytask\", \"pk\": 101}, \"steps\": [{\"op\": \"stopsign\"},"
            + " {\"closed\": \"stop\", \"data\": \"success\"}]}"), task + "title 劳动合同签署：Li Lei",
            task + "show hlcm_stopsign ADDNEW Modal params={\"id\":1,\"activity\":101,\"isWfTask\":\"false\"} callback=stop",
            task + "notify success: 操作成功。");
        // For processed activity 104 the operation is cancelled with an error before any dialog
        // opens, which the zero count confirms.
        List<String> lines = variant("sign_manage", "{\"open\": {\"form\": \"hlcm_activitytask\", \"pk\": 104}, \"steps\": [{\"op\": \"stopsign\"}]}");
        assertPrinted(lines, task + "notify error: 检测到当前活动状态为已处理，不可终止签署。", task + "operation stopsign: cancelled");
        assertEquals(0, lines.stream().filter(line -> line.contains("show hlcm_stopsign")).count());
    }
}
