/*
 * Tests for the head-card plug-ins: the bill head, the person card, the contract record card and
 * the sign bill head. Each card is opened as a child of a contract page in "contract_files", or of
 * a sign page in "sign_manage", with custom parameters. The tests check which texts the card sets
 * and which fields or panels it hides.
 */
package kd.hr.hlcm.formplugin.base;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class HeadCardPluginsTest {

    /**
     * Opens the card under a parent hlcm_contract page (pk 1, VIEW) with no steps, so only the
     * lines from opening and binding are checked.
     */
    private static List<String> card(String form, String params) {
        return variant("contract_files", "{\"open\": {\"form\": \"" + form + "\", \"params\": " + params
            + ", \"parent\": {\"form\": \"hlcm_contract\", \"pk\": 1, \"status\": \"VIEW\"}}, \"steps\": []}");
    }

    @Test
    void billHeadShowsGivenValuesHidesEmptyOnesAndFillsThePersonCard() {
        // The params carry no employee name, yet empname is printed. An empty activestatus is
        // hidden, and ermanorg is hidden as well.
        List<String> lines = card("hlcm_billheadview", "{\"data\": {\"name\": \"Li Lei labour contract\", \"handlestatus\": \"流程中\","
            + " \"activestatus\": \"\", \"billno\": \"LC-001\", \"protocoltype\": \"2\", \"billStatus\": \"已审核\"}}");
        assertPrinted(lines, "[hlcm_billheadview] text empname: Li Lei", "[hlcm_billheadview] text contractname: Li Lei labour contract",
            "[hlcm_billheadview] text handlestatus: 流程中", "[hlcm_billheadview] visible false: activestatus",
            "[hlcm_billheadview] visible false: ermanorg", "[hlcm_billheadview] text billstatus: 已审核");
        // With protocoltype "1" the bill status is hidden even though it was given. With type "2"
        // above, it was shown.
        assertPrinted(card("hlcm_billheadview", "{\"data\": {\"protocoltype\": \"1\", \"billStatus\": \"已审核\"}}"),
            "[hlcm_billheadview] visible false: billstatus");
    }

    @Test
    void billHeadOnASignTabShowsTheProcessStatusOfItsActivity() {
        // The added activity instance 31 is bound to hlcm_psbegin, which is the parent form here.
        List<String> lines = variant("sign_manage", "{\"open\": {\"form\": \"hlcm_billheadview\", \"params\": {\"data\": {\"activestatus\":"
            + " \"进行中\"}}, \"parent\": {\"form\": \"hlcm_psbegin\", \"pk\": 1, \"status\": \"VIEW\"}}, \"steps\": [], \"data+\":"
            + " {\"hrcs_activityins\": [{\"id\": 31, \"activity\": {\"id\": 1}, \"bindbizkey\": \"hlcm_psbegin\"}]}}");
        // "待处理" is printed in place of the passed "进行中", so the text comes from the bound
        // activity. handlestatus is hidden on this tab.
        assertPrinted(lines, "[hlcm_billheadview] text activestatus: 待处理", "[hlcm_billheadview] visible false: handlestatus");
    }

    @Test
    void personCardReadsTheEmployeeAndAssignmentOfItsPage() {
        // The params are empty, so the employee number, photo, department and company come from
        // the parent page's record.
        assertPrinted(card("hlcm_personinfocard", "{}"), "[hlcm_personinfocard] text empnumber: E001",
            "[hlcm_personinfocard] image headsculpture: http://localhost:8080/ierp/image/photo/li.png",
            "[hlcm_personinfocard] text department: R&D", "[hlcm_personinfocard] text company: Acme");
    }

    @Test
    void recordCardShowsOneStatusPanelAndSwapsTheEndDates() {
        // Status code "2" shows the no-flex panel with the given status text. planenddate is shown
        // as enddate, and enddate as realenddate.
        List<String> lines = card("hlcm_contractrecordcard", "{\"contractstatus\": \"已失效\", \"contractStatusCode\": \"2\","
            + " \"planenddate\": \"2023-12-31\", \"enddate\": \"2023-10-31\"}");
        assertPrinted(lines, "[hlcm_contractrecordcard] visible true: contractstatusnoflex", "[hlcm_contractrecordcard] text contractstatusno: 已失效",
            "[hlcm_contractrecordcard] text enddate: 2023-12-31", "[hlcm_contractrecordcard] text realenddate: 2023-10-31");
        // Status code "1" shows the other panel, contractstatusflex.
        assertPrinted(card("hlcm_contractrecordcard", "{\"contractStatusCode\": \"1\"}"), "[hlcm_contractrecordcard] visible true: contractstatusflex");
    }

    @Test
    void signBillHeadShowsEnumNamesAndNothingWithoutData() {
        // Stored keys "2" are shown by their enum names: business type 续签 and handle status 流程中.
        // The missing billno is hidden.
        assertPrinted(card("hlcm_signbillheadnew", "{\"data\": {\"billname\": \"续签申请单\", \"businesstype\": \"2\", \"handlestatus\": \"2\"}}"),
            "[hlcm_signbillheadnew] text businesstype: 续签", "[hlcm_signbillheadnew] text handlestatus: 流程中",
            "[hlcm_signbillheadnew] visible false: billno");
        // With no data, no visibility line is printed at all.
        assertFalse(card("hlcm_signbillheadnew", "{}").stream().anyMatch(line -> line.startsWith("[hlcm_signbillheadnew] visible")));
    }
}
