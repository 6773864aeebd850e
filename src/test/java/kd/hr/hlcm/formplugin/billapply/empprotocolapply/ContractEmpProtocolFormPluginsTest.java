/*
 * Drives the employment protocol bills (new, relieve and terminate) in the protocol_form scenario.
 * bill opens a form with a steps array, Scenarios.run plays the stored relieve bill, and variant
 * adds params or data+ rows, or reopens a bill that was just saved. The tests check the chain of
 * pending-matter confirmations, the licence check, copying the header into entry rows, template
 * lookups narrowed by contract type, the date checks, the rules on employees and open
 * applications, the relieve lookups and sign options, the close prompt, and the read-only view of
 * a saved relieve.
 */
package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.hlcm.formplugin.Scenarios;

class ContractEmpProtocolFormPluginsTest {

    private static final String NEW = "[hlcm_empprotocolnew] ";

    private static final String RELIEVE = "[hlcm_empprotocolrelieve] ";

    private static final String STOP = "[hlcm_empprotocolterminate] ";

    /**
     * form is the bill key, and steps is a raw JSON array.
     */
    private static List<String> bill(String form, String steps) {
        return variant("protocol_form", "{\"open\": {\"form\": \"" + form + "\"}, \"steps\": " + steps + "}");
    }

    @Test
    void relieveTakesTheEmployeeOnceEveryNoticeIsAgreedAndChecksTheCancelDate() {
        // The stored scenario is a relieve bill that is filled in, saved and ends in VIEW.
        List<String> lines = Scenarios.run("protocol_form");
        // Each pending matter gets its own confirmation under the same key, retirement first and
        // then transfer. The employee and old agreement YG-001 are filled only after both are
        // accepted.
        assertPrinted(lines, RELIEVE + "confirm confirmFileIdSwitch (OKCancel): 员工存在待处理的事务：退休 2024-06-01，是否继续？",
            RELIEVE + "confirm confirmFileIdSwitch (OKCancel): 员工存在待处理的事务：调动 2024-03-01，是否继续？",
            RELIEVE + "value empname=Li Lei", RELIEVE + "value oldcontract=100", RELIEVE + "value contractnumber=YG-001",
            RELIEVE + "value oldempphone=13800000000", RELIEVE + "status VIEW");
        // The date check fails exactly once, for the single out-of-range cancel date.
        assertEquals(1, lines.stream().filter(line -> line.equals(RELIEVE + "notify error: 解除日期须在原合同期间内。")).count());
        // A relieve takes the old agreement's number and never generates an HLCM_ number.
        assertFalse(lines.stream().anyMatch(line -> line.contains("value contractnumber=HLCM_")));
        // The stored row is business type 4 with protocol type 2, the protocol counterpart of the
        // contract bills.
        assertTrue(lines.get(lines.size() - 1).startsWith("stored hlcm_contractapplybase {") && lines.get(lines.size() - 1)
            .contains("\"businesstype\":\"4\",\"protocoltype\":\"2\""));
    }

    @Test
    void cancellingANoticeDropsTheEmployee() {
        // Cancel is answered to the first confirmation.
        List<String> lines = bill("hlcm_empprotocolrelieve", "[{\"set\": \"assignment\", \"value\": 20},"
            + " {\"confirm\": \"confirmFileIdSwitch\", \"result\": \"Cancel\"}]");
        // The first Cancel stops the chain, so the second matter is never asked and no employee
        // data is filled.
        assertEquals(1, lines.stream().filter(line -> line.contains("confirm confirmFileIdSwitch")).count());
        assertFalse(lines.stream().anyMatch(line -> line.contains("value empname=")));
    }

    @Test
    void newProtocolIsNumberedButItsEmployeeNeedsALicence() {
        // The assignmentId parameter and a scripted set both try to take assignment 20.
        List<String> lines = variant("protocol_form", "{\"open\": {\"form\": \"hlcm_empprotocolnew\", \"params\": {\"assignmentId\": 20}},"
            + " \"steps\": [{\"set\": \"assignment\", \"value\": 20}]}");
        // The number is generated on opening. Assignment and org are locked as for the workbench,
        // and assignment is still reset after the failed licence check.
        assertPrinted(lines, NEW + "value contractnumber=HLCM_EMPPROTOCOLNEW-000001", NEW + "title 新增用工协议新签申请单",
            NEW + "enable false: assignment, org", NEW + "value assignment=null");
        // The licence error is raised three times while the parameter and the explicit set are
        // processed.
        assertEquals(3, lines.stream().filter(line -> line.equals(NEW + "notify error: 人员许可校验未通过：没有可用的人员许可。")).count());
        // No employee is filled and no pending-matter confirmation is ever reached.
        assertFalse(lines.stream().anyMatch(line -> line.contains("value empname=") || line.contains("confirm confirmFileIdSwitch")));
    }

    @Test
    void newProtocolCopiesTheHeaderIntoEmployeeRowsAndNarrowsTheTemplates() {
        // Two rows get contract types 2 and 3, and row 1 also gets period type 2. The header then
        // gets type 2, a start date, period type 1, period 2 and template 40. After that come a
        // row lookup, signway 2, the header lookup, an end date before the start, download,
        // preview and save.
        List<String> lines = bill("hlcm_empprotocolnew", "[{\"addrow\": \"entryentity\"}, {\"set\": \"entrycontracttype\", \"value\": 2, \"row\": 0},"
            + " {\"addrow\": \"entryentity\"}, {\"set\": \"entrycontracttype\", \"value\": 3, \"row\": 1},"
            + " {\"set\": \"entryperiodtype\", \"value\": 2, \"row\": 1}, {\"set\": \"contracttype\", \"value\": 2},"
            + " {\"set\": \"startdate\", \"value\": \"2024-01-01\"}, {\"set\": \"periodtype\", \"value\": 1}, {\"set\": \"period\", \"value\": 2},"
            + " {\"set\": \"contractemplate\", \"value\": 40}, {\"f7\": \"contracttemplate\", \"row\": 1}, {\"set\": \"signway\", \"value\": \"2\"},"
            + " {\"f7\": \"contractemplate\"}, {\"set\": \"enddate\", \"value\": \"2023-12-31\"}, {\"op\": \"topcontractdownload\"},"
            + " {\"op\": \"topcontractpreview\"}, {\"op\": \"save\"}]");
        // The header end date is derived from the start plus two periods. Row 0, whose type
        // matches the header, is fully locked, while row 1 locks only its end date and period
        // fields. Row 1's lookup offers template 42 for its own type 3, and the header's offers
        // 40. The early end date is rejected and cleared.
        assertPrinted(lines, NEW + "value enddate=2025-12-31", NEW + "value contractemplatehis=41",
            NEW + "enable false row 0: entrycontractnumber, entrycontracttype, entryperiodtype, entrystartdate, entryperiod, entryperiodunit,"
                + " entryenddate, contracttemplate, texthis, remark",
            NEW + "enable false row 1: entryenddate, entryperiodunit, entryperiod",
            NEW + "f7 contracttemplate: list hlcm_contracttemplate MainNewTabPage rows: [42]",
            NEW + "f7 contractemplate: list hlcm_contracttemplate MainNewTabPage rows: [40]",
            NEW + "notify tip: 结束日期不能早于开始日期。", NEW + "value enddate=null",
            NEW + "client download: http://localhost:8080/ierp/attachment/download.do?path=/tpl/emp.pdf",
            NEW + "open url: http://localhost:8080/ierp/attachment/preview.do?path=/tpl/emp.pdf");
        // The save's store is the last line.
        String stored = lines.get(lines.size() - 1);
        // Row 0 is stored with the header's type, number, period, dates, template 40 and its
        // attachment. The row with the other type is not among them.
        assertTrue(stored.contains("{\"seq\":1,\"entrycontracttype\":{\"id\":2},\"entrycontractnumber\":\"HLCM_EMPPROTOCOLNEW-000001\","
            + "\"entryperiodtype\":{\"id\":1},\"entrystartdate\":\"2024-01-01\",\"entryperiod\":2,\"entryperiodunit\":\"1\","
            + "\"entryenddate\":\"2025-12-31\",\"contracttemplate\":{\"id\":40},\"attachmentfield1\":\"emp.pdf\"}"), stored);
        // The stored JSON from its first brace is fed back through data+ to reopen the saved bill
        // 1000002 in VIEW.
        String saved = stored.substring(stored.indexOf('{'));
        lines = variant("protocol_form", "{\"open\": {\"form\": \"hlcm_empprotocolnew\", \"pk\": 1000002, \"status\": \"VIEW\"}, \"steps\": [],"
            + " \"data+\": {\"hlcm_contractapplybase\": [" + saved + "]}}");
        // The saved bill shows the submit button. The whole journal is printed if the assertion
        // fails.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith(NEW + "visible true: ") && line.contains("bar_submit")), String.join("\n", lines));
    }

    @Test
    void terminateTakesOnlyAnEmployeeWithAnAgreementInEffectAndNoOpenApplication() {
        // The pending actions are emptied. The steps are: the agreement lookup before any
        // employee, employees 22, 21 and 20, the lookup again, and a cancel date.
        List<String> lines = variant("protocol_form", "{\"open\": {\"form\": \"hlcm_empprotocolterminate\"}, \"data+\": {\"hrpi_crossaction\": []},"
            + " \"steps\": [{\"f7\": \"oldcontract\"}, {\"set\": \"assignment\", \"value\": 22}, {\"set\": \"assignment\", \"value\": 21},"
            + " {\"set\": \"assignment\", \"value\": 20}, {\"f7\": \"oldcontract\"}, {\"set\": \"canceldate\", \"value\": \"2021-12-31\"}]}");
        // Employee 22 has no agreement in effect, and 21 has open application EP-005. Employee 20
        // fills old agreement 100 with its end date and sign status. The lookup lists 100 only
        // once an employee is chosen, and the cancel date falls outside the period.
        assertPrinted(lines, STOP + "notify error: 员工没有生效中的用工协议。", STOP + "notify error: 员工存在未完成的申请单EP-005，不能重复申请。",
            STOP + "value oldcontract=100", STOP + "value enddate=2024-12-31", STOP + "value oldsignstatus=3",
            STOP + "f7 oldcontract: list hlcm_contract MainNewTabPage rows: [100]", STOP + "notify error: 解除日期须在原合同期间内。",
            STOP + "f7 oldcontract: list hlcm_contract MainNewTabPage rows: []");
        // Both refused employees, 22 and 21, reset the assignment.
        assertEquals(2, lines.stream().filter(line -> line.equals(STOP + "value assignment=null")).count());
    }

    @Test
    void relieveLookupsAndSignOptionsFollowTheBill() {
        // Before any employee is chosen: the agreement lookup and the template lookup. After
        // employee 20: the agreement, reason and other-protocol lookups. Then come contract type 3
        // with its template lookup, two added rows, and sign way and sign-protocol changes.
        List<String> lines = variant("protocol_form", "{\"open\": {\"form\": \"hlcm_empprotocolrelieve\"}, \"data+\": {\"hrpi_crossaction\": []},"
            + " \"steps\": [{\"f7\": \"oldcontract\"}, {\"f7\": \"contracttemplate\"}, {\"set\": \"assignment\", \"value\": 20}, {\"f7\": \"oldcontract\"},"
            + " {\"f7\": \"cancelreasontype\"}, {\"f7\": \"otherprotocol\"}, {\"set\": \"contracttype\", \"value\": 3},"
            + " {\"f7\": \"contracttemplate\"}, {\"addrow\": \"entryentity\"}, {\"addrow\": \"entryentity\"}, {\"set\": \"signway\", \"value\": \"1\"},"
            + " {\"set\": \"issignprotocol\", \"value\": true}, {\"set\": \"issignprotocol\", \"value\": false}]}");
        // Lookups before an employee list nothing, and the template lookup needs a contract type
        // first. The reason lookup passes islistfilter with the bill key. The notice reports two
        // attached agreements handled together. The added rows are deleted last-first (1 then 0),
        // and the contract type is cleared.
        assertPrinted(lines, RELIEVE + "f7 oldcontract: list hlcm_contract MainNewTabPage rows: []",
            RELIEVE + "notify tip: 请先选择合同类型。", RELIEVE + "f7 contracttemplate: cancelled",
            RELIEVE + "f7 oldcontract: list hlcm_contract MainNewTabPage rows: [100, 101]",
            RELIEVE + "f7 cancelreasontype: list hlcm_contractreason MainNewTabPage caption=解除原因 params={\"islistfilter\":\"hlcm_empprotocolrelieve\"} rows: [80, 81]",
            RELIEVE + "f7 otherprotocol: list hlcm_contract MainNewTabPage rows: [101]",
            RELIEVE + "f7 contracttemplate: list hlcm_contracttemplate MainNewTabPage rows: [42]",
            RELIEVE + "notify tip: 解除用工协议时有2条附属协议一并处理，请确认。", RELIEVE + "value empphone=13800000000",
            RELIEVE + "row deleted from entryentity: 1",
            RELIEVE + "row deleted from entryentity: 0", RELIEVE + "value contracttype=null");
        // Every enable change of empphone in order, so the sign options must switch it in exactly
        // this sequence.
        assertEquals(List.of(RELIEVE + "enable false: empphone", RELIEVE + "enable true: empphone", RELIEVE + "enable true: empphone",
            RELIEVE + "enable false: empphone", RELIEVE + "enable false: empphone"),
            lines.stream().filter(line -> line.contains("empphone") && line.contains("enable")).toList());
    }

    @Test
    void closingIgnoresTheFieldsTheFormFillsItself() {
        // empnumber is set and then close, after that canceldate is set and then close.
        List<String> lines = bill("hlcm_empprotocolterminate", "[{\"set\": \"empnumber\", \"value\": \"E009\"}, {\"close\": true},"
            + " {\"set\": \"canceldate\", \"value\": \"2024-06-30\"}, {\"close\": true}]");
        // Editing empnumber alone closes without asking. Editing the cancel date makes close ask.
        assertEquals(List.of(STOP + "close", STOP + "confirm: unsaved changes, close anyway?"),
            lines.stream().filter(line -> line.contains("close")).toList());
    }

    @Test
    void savedRelieveShowsTheOldAgreementReadOnly() {
        // A saved relieve opened without a status comes up in VIEW.
        List<String> lines = variant("protocol_form", "{\"open\": {\"form\": \"hlcm_empprotocolrelieve\", \"pk\": 6}, \"steps\": []}");
        // The old agreement's number, sign company and phone are shown, and empphone stays
        // disabled.
        assertPrinted(lines, RELIEVE + "open hlcm_empprotocolrelieve VIEW MainNewTabPage pk=6", RELIEVE + "text oldcontractnumber: YG-001",
            RELIEVE + "text oldsigncompany: Acme Shenzhen", RELIEVE + "value oldempphone=13800000000", RELIEVE + "enable false: empphone");
    }
}
