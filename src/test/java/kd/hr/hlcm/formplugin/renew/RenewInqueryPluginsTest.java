/*
 * Drives the renewal-inquiry bill, its inquiry task page and its list through variants of the
 * "renew_inquery" scenario. Output is compared per form, with the form prefix stripped by lines.
 * The bill tests cover the head sub-page, avatars and one shown node per role, and the prompt on
 * close after an edit. The task tests pick the node and task status from the workflow task id. The
 * list tests check the status each operation writes to the bills and their old contracts.
 */
package kd.hr.hlcm.formplugin.renew;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class RenewInqueryPluginsTest {

    private static final String FORM = "[hlcm_renewinquery] ";

    private static final String TASK = "[hlcm_inquerytask] ";

    /**
     * Keeps only the lines of one form and strips its prefix, so whole sequences can be compared
     * with List.of.
     */
    private static List<String> lines(List<String> lines, String prefix) {
        return lines.stream().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
    }

    @Test
    void billShowsItsHeadAndResultAndOneAnsweredNodePerRoleAndAsksBeforeClosingAnEdit() {
        // Setting inqueryresult and then closing must end in the unsaved-changes prompt, not a
        // close.
        List<String> lines = variant("renew_inquery", "{\"steps\": [{\"set\": \"inqueryresult\", \"value\": \"0\"}, {\"close\": true}]}");
        // Of the three nodes, isshow is true only for index 2. The head sub-page gets the bill
        // data and businessstatus "3".
        assertEquals(List.of("open hlcm_renewinquery EDIT MainNewTabPage pk=1", "show hlcm_inqueryheadinfo ADDNEW InContainer in billheadpanelap"
            + " params={\"data\":{\"billname\":\"劳动合同续签问询申请单\",\"billno\":\"R1\",\"createtime\":\"2024-05-01 10:00:00\",\"creator\":\"Zhao Min\"},"
            + "\"businessstatus\":\"3\"}", "value inqueryresult=1", "value headsculpture[0]=http://localhost:8080/ierp/image/img/admin.png",
            "value headsculpture[1]=http://localhost:8080/ierp/image/img/zm.png", "value isshow[1]=false", "value isshow[2]=true",
            "value isshow[3]=false", "value headsculpture[2]=http://localhost:8080/ierp/image/img/admin.png", "value inqueryresult=0",
            "confirm: unsaved changes, close anyway?"), lines(lines, FORM));
        // a role whose nodes are all still inquired keeps them as loaded
        lines = variant("renew_inquery", "{\"open\": {\"form\": \"hlcm_renewinquery\", \"pk\": 2}}");
        // On bill 2, which is not edited, the result stays 0, the avatars load as stored, and
        // close goes through without a prompt.
        assertEquals(List.of("value inqueryresult=0", "value headsculpture[0]=http://localhost:8080/ierp/image/img/admin.png",
            "value headsculpture[1]=http://localhost:8080/ierp/image/img/zm.png", "close"), lines(lines, FORM).subList(2, 6));
    }

    @Test
    void taskShowsTheCurrentUsersNodeOfItsWorkflowTaskOrFinishedTask() {
        // With task 7001 the node at index 1 is shown, and the head gets taskstatus "0".
        List<String> lines = variant("renew_inquery", "{\"open\": {\"form\": \"hlcm_inquerytask\", \"pk\": 1, \"params\": {\"taskid\": 7001}}}");
        assertEquals(List.of("value isshow[0]=false", "value isshow[1]=true", "value isshow[2]=false",
            "show hlcm_personinfocard ADDNEW InContainer in personcardinfopanelap params={\"assignmentid\":20}",
            "show hlcm_inquerytaskheadinfo VIEW InContainer in billheadpanelap params={\"data\":{\"billno\":\"T1\",\"createtime\":"
                + "\"2024-05-02 09:30:00\",\"creator\":\"Zhao Min\",\"org\":\"HR org\"},\"assignmentId\":20,\"taskstatus\":\"0\"}"),
            lines(lines, TASK).subList(1, 6));
        // Task 7002 shows the node at index 0 instead, and the head gets taskstatus "1".
        lines = variant("renew_inquery", "{\"open\": {\"form\": \"hlcm_inquerytask\", \"pk\": 1, \"params\": {\"taskid\": 7002}}}");
        assertPrinted(lines, TASK + "value isshow[0]=true", TASK + "value isshow[1]=false");
        assertEquals(1, lines.stream().filter(line -> line.endsWith("\"assignmentId\":20,\"taskstatus\":\"1\"}")).count());
    }

    /**
     * Opens the bill list, selects the given pks and runs one operation on them.
     */
    private static List<String> list(String selected, String op) {
        return variant("renew_inquery", "{\"open\": {\"form\": \"hlcm_renewinquery\", \"list\": true}, \"steps\": [{\"select\": " + selected
            + "}, {\"op\": \"" + op + "\"}]}");
    }

    @Test
    void listOperationsWriteTheirStatusToTheBillsAndTheirOldContracts() {
        // Submitting bills 1 and 2 sets their old contracts (401, 402) to inquirystatus "2". Both
        // bills are stored with businessstatus "2" and their entries.
        List<String> lines = list("[1, 2]", "submit");
        assertPrinted(lines, "stored hlcm_contract {\"id\":401,\"number\":\"C1\",\"inquerystatus\":\"2\"}",
            "stored hlcm_contract {\"id\":402,\"number\":\"C2\",\"inquerystatus\":\"2\"}");
        assertEquals(2, lines.stream().filter(line -> line.startsWith("stored hlcm_renewinquery") && line.contains("\"businessstatus\":\"2\"")
            && line.contains("\"entryentity\":[{")).count());
        // Unsubmit puts bill 2 back to "1" and its contract to "1". Submiteffect sets the contract
        // to "3".
        assertEquals(List.of("stored hlcm_renewinquery {\"id\":2,\"billno\":\"R2\",\"businessstatus\":\"1\",\"oldcontract\":{\"id\":402}}",
            "stored hlcm_contract {\"id\":402,\"number\":\"C2\",\"inquerystatus\":\"1\"}"), list("[2]", "unsubmit").subList(3, 5));
        assertPrinted(list("[2]", "submiteffect"), "stored hlcm_contract {\"id\":402,\"number\":\"C2\",\"inquerystatus\":\"3\"}");
        // When the submit permission is denied, nothing is stored.
        assertEquals(0, variant("renew_inquery", "{\"deny\": [\"hlcm_renewinquery/submit\"], \"open\": {\"form\": \"hlcm_renewinquery\","
            + " \"list\": true}, \"steps\": [{\"select\": [2]}, {\"op\": \"submit\"}]}").stream().filter(line -> line.startsWith("stored")).count());
        // Audit succeeds but writes no contract status.
        lines = list("[2]", "audit");
        assertEquals("[hlcm_renewinquery list] operation audit: success", lines.get(2));
        assertEquals(0, lines.stream().filter(line -> line.startsWith("stored hlcm_contract")).count());
    }
}
