/*
 * Tests the termination confirm dialog opened from the new contract application list. It shows the
 * tip, demands a termination reason, runs the terminate operation on the given ids and returns the
 * result to the parent as JSON. A success is followed by the hired person record being stored,
 * while a failed operation stores nothing.
 */
package kd.hr.hlcm.formplugin.terminate;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConfirmTerminatePluginsTest {

    private static final String DIALOG = "[hlcm_terminateconfirm] ";

    /**
     * The parent is the hlcm_contractapplynew list; params carry terminateIDs and an optional tip,
     * and must be a JSON object string.
     */
    private static List<String> dialog(String params, String deny, String steps) {
        return variant("sign_manage", "{\"deny\": " + deny + ", \"open\": {\"form\": \"hlcm_terminateconfirm\", \"params\": " + params
            + ", \"parent\": {\"form\": \"hlcm_contractapplynew\", \"list\": true}}, \"steps\": " + steps + "}");
    }

    @Test
    void terminateNeedsAReasonThenRunsOnTheListsBillsAndReportsBack() {
        // The first terminate without a reason is refused. After reason 1 and a description are
        // set, the operation runs on ids 1 and 2 with reason, description and currbizappid as
        // options.
        List<String> lines = dialog("{\"terminateIDs\": [1, 2], \"tip\": \"End the sign process?\"}", "[]", "[{\"op\": \"terminate\"},"
            + " {\"set\": \"terminatereason\", \"value\": 1}, {\"set\": \"terminatereasondesc\", \"value\": \"Duplicate\"}, {\"op\": \"terminate\"}]");
        assertPrinted(lines, DIALOG + "text labelap: End the sign process?", DIALOG + "error: 请按要求填写“终止流程原因”。",
            "operation terminate on hlcm_contractapplynew [1, 2]: success {terminateReason=1, terminateReasonDesc=Duplicate, currbizappid=hlcm}",
            DIALOG + "return to parent: {\"allErrorOrValidateInfo\":[],\"needWfAssignPersons\":false,\"success\":true,\"successPkIds\":[1,2],"
                + "\"validateResult\":{\"validateErrors\":[]}}",
            "stored hlcm_hiredperson {\"id\":501,\"employee\":{\"id\":10},\"empposrel\":{\"id\":601},\"startstatus\":\"3\"}");
    }

    @Test
    void failedTerminateIsReportedWithoutSyncingAndNoIdsDoNothing() {
        // Denying the terminate permission makes the operation fail; its message is returned
        // inside the result JSON with success false and no success ids.
        List<String> lines = dialog("{\"terminateIDs\": [1]}", "[\"hlcm_contractapplynew/terminate\"]", "[{\"set\": \"terminatereason\","
            + " \"value\": 1}, {\"op\": \"terminate\"}]");
        assertPrinted(lines, DIALOG + "return to parent: {\"allErrorOrValidateInfo\":[],\"message\":\"no permission: hlcm_contractapplynew/terminate\","
            + "\"needWfAssignPersons\":false,\"success\":false,\"successPkIds\":[],\"validateResult\":{\"validateErrors\":[]}}");
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("stored ")));
        // An empty id list cancels the operation.
        assertPrinted(dialog("{\"terminateIDs\": []}", "[]", "[{\"op\": \"terminate\"}]"), DIALOG + "operation terminate: cancelled");
    }
}
