/*
 * Drives the contract apply bills (new, renew, cancel and change) through the sign_form and
 * sign_apply scenarios. bill opens a form with a steps array, Scenarios.run plays a stored
 * scenario unchanged, and variant adds params or data+ rows where a case needs them. The tests
 * cover contract numbering, the person licence check, the pending cross-matter confirmation,
 * filling from the contract in effect, the date rules, when closing prompts, and how submit,
 * unsubmit and modify move the bill status.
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

class ContractSignFormPluginTest {

    /**
     * Journal lines for a form start with its key in brackets and a space. This prefix and the
     * next build the expected lines.
     */
    private static final String RENEW = "[hlcm_contractapplyrenew] ";

    private static final String CANCEL = "[hlcm_contractapplycancel] ";

    private static List<String> bill(String form, String steps) {
        return variant("sign_form", "{\"open\": {\"form\": \"" + form + "\"}, \"steps\": " + steps + "}");
    }

    @Test
    void newContractIsNumberedButItsEmployeeNeedsALicence() {
        // Setting assignment 20 on a new contract bill triggers the licence check before any
        // employee data is filled.
        List<String> lines = bill("hlcm_contractapplynew", "[{\"set\": \"assignment\", \"value\": 20}]");
        // The contract number is assigned on opening. The failed licence check is reported as an
        // error and resets assignment to null.
        assertPrinted(lines, "[hlcm_contractapplynew] value contractnumber=HLCM_CONTRACT-000001",
            "[hlcm_contractapplynew] notify error: 人员许可校验未通过：没有可用的人员许可。", "[hlcm_contractapplynew] value assignment=null");
        // Because the employee is dropped, no employee name is ever written.
        assertFalse(lines.stream().anyMatch(line -> line.contains("value empname=Li Lei")));
    }

    @Test
    void renewalFillsPersonOldContractAndRulesOnceTheCrossMatterIsConfirmed() {
        // The stored sign_form scenario is a renew bill that is filled in, saved and ends in VIEW.
        List<String> lines = Scenarios.run("sign_form");
        // The confirmation about a pending transfer comes before the employee fields are filled.
        // After it, the old contract, probation, sign company, renew count and sign way are
        // filled. A tip says the start date is not the day after the old contract's end, and an
        // error says the ID number is not a valid ID card number.
        assertPrinted(lines, RENEW + "confirm crosstransferactionId (OKCancel): 员工存在待处理的事务：调动 2024-03-01，是否继续？",
            RENEW + "value empname=Li Lei", RENEW + "value probationenddate=2021-03-31", RENEW + "value probationperiodunit=3个月",
            RENEW + "value signedcompanyhis=510", RENEW + "value oldcontract=100", RENEW + "value startdate=2024-01-01",
            RENEW + "value actualsigncompanyhis=31", RENEW + "value renewcount=1", RENEW + "value signway=1",
            RENEW + "notify tip: 续签开始日期不是原合同结束日期的次日。", RENEW + "notify error: 证件号码不是有效的身份证号码。",
            RENEW + "status VIEW", RENEW + "operation refresh: success");
        // Exactly one number line appears, so the number is not regenerated when later fields
        // change.
        assertEquals(1, lines.stream().filter(line -> line.contains("value contractnumber=")).count());
        // New, renew and cancel bills all store into hlcm_contractapplybase, and that store is the
        // scenario's last line.
        assertTrue(lines.get(lines.size() - 1).startsWith("stored hlcm_contractapplybase {"));
    }

    @Test
    void choosingAnEmployeeStopsOnOrganisationMissingContractOrUnfinishedBill() {
        // The steps are: org 59 then assignment 20, which gives an org mismatch; assignment 21,
        // which has no labour contract in effect; clearing org; assignment 20 again; then Cancel
        // on the cross-matter confirmation.
        List<String> lines = bill("hlcm_contractapplycancel", "[{\"set\": \"org\", \"value\": 59}, {\"set\": \"assignment\", \"value\": 20},"
            + " {\"set\": \"assignment\", \"value\": 21}, {\"set\": \"org\", \"value\": null}, {\"set\": \"assignment\", \"value\": 20},"
            + " {\"confirm\": \"crosstransferactionId\", \"result\": \"Cancel\"}]");
        assertPrinted(lines, CANCEL + "notify error: 所选员工的人事管理组织与单据的业务组织不一致，请重新选择。", CANCEL + "notify error: 员工没有生效中的劳动合同。");
        // Cancelling the confirmation hides both person panels, and that is the final line.
        assertEquals(CANCEL + "visible false: personcardinfopanelap, employeeinfopanelap", lines.get(lines.size() - 1));
        // An unfinished change bill CC-009 for assignment 20, with protocoltype 1 and handlestatus
        // 2, is added so that picking 20 on a new change bill is refused.
        lines = variant("sign_form", "{\"open\": {\"form\": \"hlcm_contractapplychange\"}, \"steps\": [{\"set\": \"assignment\", \"value\": 20}],"
            + " \"data+\": {\"hlcm_contractapplybase\": [{\"id\": 5, \"billno\": \"CC-009\", \"assignment\": {\"id\": 20},"
            + " \"protocoltype\": \"1\", \"handlestatus\": \"2\"}]}}");
        assertPrinted(lines, "[hlcm_contractapplychange] notify error: 员工存在未完成的申请单CC-009，不能重复申请。");
    }

    @Test
    void cancelBillTakesTheContractInEffectAndChecksItsDates() {
        // After Yes on the confirmation, the cancel date is set first outside and then inside the
        // old contract period, and signway is then set to 1.
        List<String> lines = bill("hlcm_contractapplycancel", "[{\"set\": \"assignment\", \"value\": 20},"
            + " {\"confirm\": \"crosstransferactionId\", \"result\": \"Yes\"}, {\"set\": \"canceldate\", \"value\": \"2025-01-01\"},"
            + " {\"set\": \"canceldate\", \"value\": \"2023-06-30\"}, {\"set\": \"signway\", \"value\": \"1\"}]");
        // Phone, number and end date are copied from the contract in effect. Sign way 1 hides
        // actualsigndate, locks empphone and makes texthis required.
        assertPrinted(lines, CANCEL + "value oldempphone=13800000000", CANCEL + "value contractnumber=LC-001",
            CANCEL + "value enddate=2023-12-31", CANCEL + "visible false: actualsigndate", CANCEL + "enable false: empphone",
            CANCEL + "must input texthis=true");
        // The date error appears exactly once because only the first cancel date lies outside the
        // old contract's period.
        assertEquals(1, lines.stream().filter(line -> line.equals(CANCEL + "notify error: 解除日期须在原合同期间内。")).count());
    }

    @Test
    void closingAsksOnlyWhenFieldsThatMatterChanged() {
        // A signway change is followed by a close, then an empphone change is followed by a close.
        List<String> lines = bill("hlcm_contractapplyrenew", "[{\"set\": \"signway\", \"value\": \"2\"}, {\"close\": true},"
            + " {\"set\": \"empphone\", \"value\": \"139\"}, {\"close\": true}]");
        // The first close goes through with no prompt and the second asks. So a changed signway
        // alone does not count as unsaved changes, while a changed empphone does.
        assertEquals(List.of(RENEW + "close", RENEW + "confirm: unsaved changes, close anyway?"),
            lines.stream().filter(line -> line.startsWith(RENEW + "close") || line.startsWith(RENEW + "confirm")).toList());
    }

    @Test
    void workbenchOpensTheBillWithTheEmployeeFilledAndLocked() {
        // The assignmentId parameter pre-fills the employee. Emptying hrpi_crossaction means no
        // cross-matter confirmation can interrupt.
        List<String> lines = variant("sign_form", "{\"open\": {\"form\": \"hlcm_contractapplyrenew\", \"params\": {\"assignmentId\": 20}},"
            + " \"steps\": [{\"set\": \"assignment\", \"value\": 21}], \"data+\": {\"hrpi_crossaction\": []}}");
        // Assignment and org are disabled after the pre-fill, but a scripted set to 21 is still
        // written to the model.
        assertPrinted(lines, RENEW + "value assignment=20", RENEW + "value empname=Li Lei", RENEW + "title 新增劳动合同续签申请单",
            RENEW + "enable false: assignment, org", RENEW + "value assignment=21");
        // Writing 21 into the locked field raises no missing-contract error.
        assertFalse(lines.stream().anyMatch(line -> line.contains("员工没有生效中的劳动合同")));
    }

    @Test
    void submitAndWithdrawMoveTheBillStatusAndModifyEditsTheBill() {
        String bill = "[hlcm_contractapplynew] ";
        // Saved bill 2 is opened in VIEW, then submitted, withdrawn and modified in turn.
        List<String> lines = variant("sign_apply", "{\"open\": {\"form\": \"hlcm_contractapplynew\", \"pk\": 2, \"status\": \"VIEW\"},"
            + " \"steps\": [{\"op\": \"submit\"}, {\"op\": \"unsubmit\"}, {\"op\": \"modify\"}]}");
        // Slicing between consecutive success lines isolates what each operation logged.
        List<String> submitted = lines.subList(lines.indexOf(bill + "operation submit: success"), lines.indexOf(bill + "operation unsubmit: success"));
        // After submit the withdraw button shows, and a logged JSON carries the submitted bill
        // status.
        assertTrue(submitted.contains(bill + "visible true: bar_unsubmit") && submitted.stream().anyMatch(line -> line.contains("\"billStatus\":\"已提交\"")));
        List<String> withdrawn = lines.subList(lines.indexOf(bill + "operation unsubmit: success"), lines.indexOf(bill + "operation modify: success"));
        // After withdraw the button is hidden again, and the status shown is draft.
        assertTrue(withdrawn.contains(bill + "visible false: bar_unsubmit") && withdrawn.stream().anyMatch(line -> line.contains("\"billStatus\":\"暂存\"")));
        List<String> modified = lines.subList(lines.indexOf(bill + "operation modify: success"), lines.size());
        // Modify switches the form to EDIT as the first thing it logs.
        assertEquals(bill + "status EDIT", modified.get(1));
        // Modify also hides the terminate-process button, and its final store sets billstatus back
        // to A.
        assertTrue(modified.contains(bill + "visible false: bar_termprocess") && modified.get(modified.size() - 1).contains("\"billstatus\":\"A\""));
        // On a new, unsaved bill, modify opens hlcm_signbillheadnew in ADDNEW instead. No EDIT
        // switch and no error appear.
        List<String> added = variant("sign_apply", "{\"open\": {\"form\": \"hlcm_contractapplynew\"}, \"steps\": [{\"op\": \"modify\"}]}");
        added = added.subList(added.indexOf(bill + "operation modify: success"), added.size());
        assertTrue(added.get(1).startsWith(bill + "show hlcm_signbillheadnew ADDNEW") && added.stream().noneMatch(line -> line.contains("status EDIT") || line.contains("error:")));
    }
}
