/*
 * Exercises the invalidation-record form hlcm_invalicontract in the contract_files scenario, both
 * as a single bill and as a list opened under a parent list. The record and records helpers build
 * the JSON override that variant receives. Each override holds an open block naming the form, a
 * contract source parameter or a parent list, and a steps array played against the form. The list
 * form also gets a deny array of permission keys and extra hrcs_datarule rows merged in through
 * data+. Each test then checks the returned journal lines, using assertPrinted for expected lines
 * and plain assertions for tail lines and counts.
 */
package kd.hr.hlcm.formplugin.billapply;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class ContractRecordPluginsTest {

    /**
     * The source id goes into the open params as contractsourceid. The steps text is spliced in
     * unquoted, so it must already be a valid JSON array.
     */
    private static List<String> record(long source, String steps) {
        return variant("contract_files", "{\"open\": {\"form\": \"hlcm_invalicontract\", \"params\": {\"contractsourceid\": "
            + source + "}}, \"steps\": " + steps + "}");
    }

    @Test
    void paperRecordNeedsAnAttachmentThenSavesWithItsSource() {
        // The template lookup is opened first. Then the record is saved with no file, one file is
        // uploaded, and it is saved again.
        List<String> lines = record(1, "[{\"f7\": \"contracttemplate\"}, {\"op\": \"save\"},"
            + " {\"upload\": \"attachmentpanel\", \"files\": [{\"name\": \"stamped.pdf\"}]}, {\"op\": \"save\"}]");
        // With source 1 the template is not required and its lookup offers only template 200. The
        // first save is cancelled with a tip asking for an attachment. The second save carries
        // contract type Fixed-term and business type 1 taken from the source.
        assertPrinted(lines, "[hlcm_invalicontract] value contractsource=1", "[hlcm_invalicontract] must input contracttemplate=false",
            "[hlcm_invalicontract] f7 contracttemplate: list hlcm_contracttemplate MainNewTabPage rows: [200]",
            "[hlcm_invalicontract] notify tip: 请上传附件。", "[hlcm_invalicontract] operation save: cancelled",
            "[hlcm_invalicontract] operation save: success {contractsourceid=1, contracttype=Fixed-term, businesstype=1}");
        // The last two journal lines are the stores, record first and attachment second. The
        // attachment's finterid is the record id 1000000 written as a string, and the attachment
        // takes the next id, 1000001.
        assertEquals(List.of("stored hlcm_invalicontract {\"iselesign\":false,\"contractsource\":{\"id\":1},\"id\":1000000}",
            "stored bos_attachment {\"fbilltype\":\"hlcm_invalicontract\",\"finterid\":\"1000000\",\"fattachmentpanel\":\"attachmentpanel\","
            + "\"fattachmentname\":\"stamped.pdf\",\"furl\":\"http://localhost:8080/ierp/attachment/stamped.pdf\",\"id\":1000001}"),
            lines.subList(lines.size() - 2, lines.size()));
    }

    @Test
    void electronicRecordNeedsATemplateOfItsWayAndNoAttachment() {
        // Source 5 is the electronic case. The template is required, its lookup offers 201, and
        // the save succeeds without any upload, with contracttype null and business type 2.
        List<String> lines = record(5, "[{\"f7\": \"contracttemplate\"}, {\"op\": \"save\"}, {\"set\": \"iselesign\", \"value\": false}]");
        assertPrinted(lines, "[hlcm_invalicontract] must input contracttemplate=true",
            "[hlcm_invalicontract] f7 contracttemplate: list hlcm_contracttemplate MainNewTabPage rows: [201]",
            "[hlcm_invalicontract] operation save: success {contractsourceid=5, contracttype=null, businesstype=2}");
        // The second-to-last line shows the template requirement dropping back to false once the
        // final step sets iselesign to false.
        assertEquals("[hlcm_invalicontract] must input contracttemplate=false", lines.get(lines.size() - 2));
    }

    @Test
    void savedRecordOpensReadOnlyAndRunsItsOperationsWithoutASource() {
        // A saved record asked for in EDIT status still opens in VIEW. With no contractsourceid
        // parameter, its save is cancelled.
        assertPrinted(variant("contract_files", "{\"open\": {\"form\": \"hlcm_invalicontract\", \"pk\": 100, \"status\": \"EDIT\"},"
            + " \"steps\": [{\"op\": \"save\"}]}"),
            "[hlcm_invalicontract] open hlcm_invalicontract VIEW MainNewTabPage pk=100", "[hlcm_invalicontract] operation save: cancelled");
    }

    /**
     * Deny and rules are raw JSON arrays. The parent form is opened as a list too, so the record
     * list is filtered through that parent.
     */
    private static List<String> records(String parent, String steps, String deny, String rules) {
        return variant("contract_files", "{\"open\": {\"form\": \"hlcm_invalicontract\", \"list\": true, \"parent\": {\"form\": \""
            + parent + "\", \"list\": true}}, \"steps\": " + steps + ", \"deny\": " + deny + ", \"data+\": {\"hrcs_datarule\": " + rules + "}}");
    }

    @Test
    void recordsFollowTheParentProtocolTypeHideCancelledAndApplyTheDataRule() {
        // The same data gives rows 100, 101 and 103 under hlcm_contract but only 104 under
        // hlcm_contractfileemp. The parent form alone decides which records are listed.
        assertPrinted(records("hlcm_contract", "[]", "[]", "[]"), "[hlcm_invalicontract list] rows: [100, 101, 103]");
        assertPrinted(records("hlcm_contractfileemp", "[]", "[]", "[]"), "[hlcm_invalicontract list] rows: [104]");
        // A data rule for user 1 that limits contractsource.employee to 10 drops 103 and leaves
        // 100 and 101.
        assertPrinted(records("hlcm_contract", "[]", "[]", "[{\"user\": 1, \"entity\": \"hlcm_invalicontract\","
            + " \"permitem\": \"47150e89000000ac\", \"property\": \"contractsource.employee\", \"cp\": \"=\", \"value\": 10}]"),
            "[hlcm_invalicontract list] rows: [100, 101]");
        // User 1 is permitted only on org 51, and the second contract's adminororg is 52. Under
        // these two contracts the list narrows to row 100.
        assertPrinted(variant("contract_files", "{\"open\": {\"form\": \"hlcm_invalicontract\", \"list\": true, \"parent\": {\"form\":"
            + " \"hlcm_contract\", \"list\": true}}, \"steps\": [], \"data+\": {\"bos_userorgperm\": [{\"user\": 1, \"org\": {\"id\": 51}}],"
            + " \"hlcm_contract\": [{\"id\": 1, \"protocoltype\": \"1\", \"ermanorg\": {\"id\": 51}, \"adminororg\": {\"id\": 51}},"
            + " {\"id\": 2, \"protocoltype\": \"1\", \"ermanorg\": {\"id\": 51}, \"adminororg\": {\"id\": 52}}]}}"),
            "[hlcm_invalicontract list] rows: [100]");
    }

    @Test
    void cancelInvalidateNeedsAWaitingRecordNotFromACancelOrTerminateApplication() {
        // Three select-then-cancelinvalidate pairs run on records 100, 101 and 103 in turn.
        List<String> lines = records("hlcm_contract", "[{\"select\": [100]}, {\"op\": \"cancelinvalidate\"}, {\"select\": [101]},"
            + " {\"op\": \"cancelinvalidate\"}, {\"select\": [103]}, {\"op\": \"cancelinvalidate\"}]", "[]", "[]");
        // Only 100 passes. For 101 the error is about its data source. For 103 the error says only
        // data waiting to be signed can be invalidated.
        assertPrinted(lines, "[hlcm_invalicontract list] operation cancelinvalidate: success",
            "[hlcm_invalicontract list] notify error: Li Lei first contract（E001）：数据来源为“终止申请、解除申请、”的才可作废。",
            "[hlcm_invalicontract list] notify error: Wang Fang labour contract（E002）：“待签署”的数据才可作废。");
        // The two failures give two cancelled lines. The single success is followed by exactly one
        // refresh.
        assertEquals(2, lines.stream().filter(line -> line.equals("[hlcm_invalicontract list] operation cancelinvalidate: cancelled")).count());
        assertEquals(1, lines.stream().filter(line -> line.equals("[hlcm_invalicontract list] operation refresh: success")).count());
    }

    @Test
    void exportRefreshAndEmployeeLinkNeedTheirPermissions() {
        // The deny list removes the export permission and the permission item that guards the
        // employee-number link.
        List<String> lines = records("hlcm_contract", "[{\"op\": \"exportdetails\"}, {\"link\": \"contractsource_empnumber\", \"pk\": 100},"
            + " {\"link\": \"billno\", \"pk\": 101}, {\"op\": \"refresh\"}]",
            "[\"hlcm_invalicontract/export\", \"hlcm_invalicontract/47150e89000000ac\"]", "[]");
        // Export and refresh are cancelled. The billno link on 101 needs neither denied key and
        // still opens the record in VIEW.
        assertPrinted(lines, "[hlcm_invalicontract list] operation exportdetails: cancelled",
            "[hlcm_invalicontract list] show hlcm_invalicontract VIEW MainNewTabPage pk=101",
            "[hlcm_invalicontract list] operation refresh: cancelled");
        // The employee-number link on 100 shows nothing because its permission item is denied.
        assertFalse(lines.contains("[hlcm_invalicontract list] show hlcm_invalicontract VIEW MainNewTabPage pk=100"));
    }
}
