/*
 * Checks the contract file forms in the contract_files scenario. Scenarios.run plays the stored
 * hlcm_contract file, and open loads a saved record by pk and status with no steps. The tests
 * cover the head-view data, the history and main-contract cards, probation, how the cancel reason
 * caption changes by form, the modifier stamp in EDIT, and the close prompt after an edit.
 */
package kd.hr.hlcm.formplugin.billapply.contractfile;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.hlcm.formplugin.Scenarios;

class ContractFileFormPluginsTest {

    /**
     * Record cards are shown inside a container, and each check appends the container key.
     */
    private static final String CARD = "show hlcm_contractrecordcard ADDNEW InContainer in ";

    private static List<String> open(String form, long pk, String status) {
        return variant("contract_files", "{\"open\": {\"form\": \"" + form + "\", \"pk\": " + pk + ", \"status\": \"" + status
            + "\"}, \"steps\": []}");
    }

    @Test
    void contractFileShowsHeadCardsAndProbationAndSavesTheSignCompanyVersionOfItsStartDate() {
        List<String> lines = Scenarios.run("contract_files");
        // The stored file shows the paper attachment, a title and the head view with translated
        // statuses. It switches to EDIT and writes three sign company versions in turn (32, 30,
        // 31), then returns to VIEW and refreshes.
        assertPrinted(lines, "[hlcm_contract] visible true: paperattachment", "[hlcm_contract] title Li Lei labour contract",
            "[hlcm_contract] show hlcm_billheadview ADDNEW InContainer in billheadpanelap params={\"data\":{\"name\":\"Li Lei labour contract\","
                + "\"billno\":\"LC-001\",\"protocoltype\":\"1\",\"signstatus\":\"已签订\",\"businesstype\":\"新签\",\"signway\":\"纸质签署\","
                + "\"contractstatus\":\"生效中\"}}",
            "[hlcm_contract] value probationperiodunit=3个月", "[hlcm_contract] status EDIT",
            "[hlcm_contract] value actualsigncompanyhis=32", "[hlcm_contract] value actualsigncompanyhis=30",
            "[hlcm_contract] value actualsigncompanyhis=31",
            "[hlcm_contract] status VIEW", "[hlcm_contract] operation refresh: success");
        // The history card is shown for the expired contract LC-000, with status code 2.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[hlcm_contract] " + CARD + "hiscardflex params={\"contractstatus\":\"已失效\","
            + "\"contractStatusCode\":\"2\",\"contractNumber\":\"LC-000\"")));
        // The saved contract keeps 31, the last of the three versions written.
        assertTrue(lines.get(lines.size() - 1).contains("\"actualsigncompanyhis\":{\"id\":31}"));
    }

    @Test
    void employeeFileShowsTheCancelReasonAndOtherFileItsMainContracts() {
        // Employee file 3 shows the cancel reason captioned as a relieve reason and hides the
        // paper attachment.
        assertPrinted(open("hlcm_contractfileemp", 3, "VIEW"), "[hlcm_contractfileemp] visible true: cancelreasontype",
            "[hlcm_contractfileemp] caption cancelreasontype: 解除原因", "[hlcm_contractfileemp] visible false: paperattachment");
        List<String> lines = open("hlcm_contractfileother", 4, "VIEW");
        // Other file 4 shows the main-contract card and no other-history card.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[hlcm_contractfileother] " + CARD + "maincontractflex")));
        assertTrue(lines.stream().noneMatch(line -> line.contains(" in otherhiscardflex")));
    }

    @Test
    void editStatusHidesTheMainInfoAndStampsTheModifierAndClosingAfterAnEditAsks() {
        // Change, then editing the start date, makes close ask before discarding.
        assertPrinted(variant("contract_files", "{\"steps\": [{\"op\": \"change\"}, {\"set\": \"startdate\", \"value\": \"2015-06-01\"},"
            + " {\"close\": true}]}"), "[hlcm_contract] confirm: unsaved changes, close anyway?");
        List<String> lines = open("hlcm_contract", 2, "EDIT");
        // Record 2 opened in EDIT captions the reason as a terminate reason, hides the main info
        // panel and stamps modifier 1.
        assertPrinted(lines, "[hlcm_contract] caption cancelreasontype: 终止原因", "[hlcm_contract] visible false: contractmaininfopanel",
            "[hlcm_contract] value modifier=1");
        // In EDIT no probation field is written at all.
        assertTrue(lines.stream().noneMatch(line -> line.contains("probationperiodunit")));
    }
}
