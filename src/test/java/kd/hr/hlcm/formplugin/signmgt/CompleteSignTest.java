/*
 * Tests the paper-sign completion flow: the upload dialog opened from the sign task, and the
 * dialog's confirm opened over the completion bill. The dialog params carry the bill id, the end
 * date, the signed date and the other-agreement flags. Completion goes on only when the dialog
 * returns true. Confirm stores the stamped file as an attachment and the other agreements' files
 * and the actual sign date on the bill. It fails without a bill id.
 */
package kd.hr.hlcm.formplugin.signmgt;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class CompleteSignTest {

    /**
     * The dialog is opened over bill 1 in VIEW, with the given params and steps.
     */
    private static List<String> upload(String params, String steps) {
        return variant("sign_manage", "{\"open\": {\"form\": \"hlcm_papersign_attach\", \"params\": " + params + ", \"parent\":"
            + " {\"form\": \"hlcm_pscomp\", \"pk\": 1, \"status\": \"VIEW\"}}, \"steps\": " + steps + "}");
    }

    @Test
    void completeSignAsksForTheStampedContractAndConsentsOnceItIsUploaded() {
        String task = "[hlcm_activitytask] ";
        String params = "{\"id\":1,\"enddate\":\"2027-02-28\",\"signeddate\":\"2024-03-01\",\"issignother\":true,\"issignprotocol\":false}";
        // The dialog opens at a height of 456 and reports back through the "upload" callback.
        String dialog = task + "show hlcm_papersign_attach ADDNEW Modal height=456 params=" + params + " callback=upload";
        // The first completesign opens the dialog and closing it with true triggers consent. The
        // second opens it again, and closing it without data cancels the operation.
        List<String> lines = variant("sign_manage", "{\"open\": {\"form\": \"hlcm_activitytask\", \"pk\": 101}, \"steps\":"
            + " [{\"op\": \"completesign\"}, {\"closed\": \"upload\", \"data\": true}, {\"op\": \"completesign\"}, {\"closed\": \"upload\"}]}");
        assertPrinted(lines, dialog, task + "operation completesign: cancelled", task + "operation callconsent: success");
        // The dialog opened twice, but only the successful pass refreshed.
        assertEquals(2, lines.stream().filter(dialog::equals).count());
        assertEquals(1, lines.stream().filter(line -> line.equals(task + "operation refresh: success")).count());
        // Confirm after an upload returns true to whichever form opened the dialog.
        assertPrinted(variant("sign_manage", "{\"open\": {\"form\": \"hlcm_papersign_attach\", \"params\": " + params + ", \"parent\":"
            + " {\"form\": \"hlcm_activitytask\", \"pk\": 101}}, \"steps\": [{\"upload\": \"paperattachment\", \"files\": [{\"name\":"
            + " \"stamped.pdf\"}]}, {\"op\": \"confirm\"}]}"), "[hlcm_papersign_attach] return to parent: true");
    }

    @Test
    void confirmSavesTheStampedContractTheOtherAgreementsAttachmentsAndTheSignDate() {
        List<String> lines = upload("{\"id\": 1, \"issignother\": true, \"issignprotocol\": false, \"signeddate\": \"2024-03-01\","
            + " \"enddate\": \"2027-02-28\"}", "[{\"set\": \"entryattachment\", \"value\": \"other-a.pdf\", \"row\": 0},"
            + " {\"set\": \"entryattachment\", \"value\": \"other-b.pdf\", \"row\": 1}, {\"upload\": \"paperattachment\", \"files\":"
            + " [{\"name\": \"stamped.pdf\"}]}, {\"set\": \"actualsigndate\", \"value\": \"2024-03-05\"}, {\"op\": \"confirm\"}]");
        String dialog = "[hlcm_papersign_attach] ";
        // The sign date defaults to the signed date and cannot be later than the end date. The
        // stamped file is stored against bill 1 on the paperattachment panel.
        assertPrinted(lines, dialog + "value actualsigndate=2024-03-01", dialog + "max date actualsigndate: 2027-02-28",
            dialog + "return to parent: true", dialog + "close",
            "stored bos_attachment {\"fbilltype\":\"hlcm_pscomp\",\"finterid\":\"1\",\"fattachmentpanel\":\"paperattachment\","
                + "\"fattachmentname\":\"stamped.pdf\",\"furl\":\"http://localhost:8080/ierp/attachment/stamped.pdf\",\"id\":1000003}");
        // orElseThrow fails the test when the bill was never stored.
        String bill = lines.stream().filter(line -> line.startsWith("stored hlcm_pscomp")).findFirst().orElseThrow();
        // Within the stored bill, the entry of type 61 is saved without an attachment, while row
        // 1000002 (type 63) carries other-b.pdf. The actual sign date comes from the edited field,
        // not from the default.
        assertTrue(bill.contains("{\"entrycontracttype\":{\"id\":61},\"id\":1000000}") && bill.contains("\"entryattachment\":\"other-a.pdf\"")
            && bill.contains("{\"entrycontracttype\":{\"id\":63},\"id\":1000002,\"entryattachment\":\"other-b.pdf\"}")
            && bill.contains("\"actualsigndate\":\"2024-03-05\""), bill);
    }

    @Test
    void withoutABillOrWithoutOtherAgreementsTheDialogListsNothingAndConfirmFails() {
        // With no id in the params, confirm reports the error and stores and returns nothing.
        List<String> lines = upload("{\"issignother\": false, \"issignprotocol\": false}", "[{\"op\": \"confirm\"}]");
        assertPrinted(lines, "[hlcm_papersign_attach] notify error: 操作失败，请关闭当前页面重新上传附件。");
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("stored ") || line.contains("return to parent")));
        // When issignother is false, the other-agreement grid is hidden.
        assertPrinted(upload("{\"id\": 1, \"issignother\": false, \"issignprotocol\": false}", "[]"),
            "[hlcm_papersign_attach] visible false: entryentity");
    }
}
