/*
 * Tests for the entry plug-ins of contract bills. Each test runs the "sign_apply" scenario with a
 * chosen form, pk and status, replays steps such as row operations, field sets and row adds, and
 * then checks the lines the runner prints. The tests cover which template fields are visible, the
 * other-agreement rows with their files and operation columns, refilling a row when its template
 * changes, the defaults of added rows, and end dates derived from the period and its type.
 */
package kd.hr.hlcm.formplugin.base;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class ContractEntryPluginsTest {

    private static final String BILL = "[hlcm_contractapplynew] ";

    /**
     * Writes "open" and "steps" as JSON text and passes them to variant, which puts them in place
     * of the scenario's own top-level keys. The steps argument must be a JSON array.
     */
    private static List<String> bill(String form, long pk, String status, String steps) {
        return variant("sign_apply", "{\"open\": {\"form\": \"" + form + "\", \"pk\": " + pk + ", \"status\": \"" + status
            + "\"}, \"steps\": " + steps + "}");
    }

    @Test
    void contractBillKeepsOtherAgreementRowsWithTheirFilesAndOperations() {
        // Row 0 has a template attachment, so previewing it opens its file. Row 1 has an empty
        // operation column, and downloading from it gives the "no attachment" tip.
        List<String> lines = bill("hlcm_contractapplynew", 1, "ADDNEW", "[{\"op\": \"contractpreview\", \"row\": 0},"
            + " {\"op\": \"contractdownload\", \"row\": 1}]");
        assertPrinted(lines, BILL + "visible true: contracttemplate, contempnumber, contemptype, signwaytemp, econfig",
            BILL + "value attachmentfield1[0]=training.docx", BILL + "value contracttypecat[0]=Other agreements",
            BILL + "row 0 operationcolumnap: [contractpreview, contractdownload]",
            BILL + "row 1 operationcolumnap: []",
            BILL + "open url: http://localhost:8080/ierp/attachment/preview.do?path=tpl/201/training.docx",
            BILL + "notify tip: 合同模板没有附件。");
        // A printed value for a third row (index 2) fails the test, so only rows 0 and 1 are kept.
        assertFalse(lines.stream().anyMatch(line -> line.contains("attachmentfield1[2]")));
    }

    @Test
    void otherAgreementDropsTheRowOfItsOwnNumberAndViewShowsHistoryTemplates() {
        // When an other-agreement bill is viewed, the history fields (the "his" keys) are shown in
        // place of the plain template fields.
        List<String> lines = bill("hlcm_otheragreements", 4, "VIEW", "[]");
        assertPrinted(lines, "[hlcm_otheragreements] visible true: texthis, contempnumberhis, contemptypehis, signwaytemphis, econfighis",
            "[hlcm_otheragreements] value contracttypecat[0]=Other agreements", "[hlcm_otheragreements] row 0 operationcolumnap: []");
        // Any line with index [1] fails the test. Only row 0 remains, because the row carrying the
        // bill's own number is dropped.
        assertFalse(lines.stream().anyMatch(line -> line.contains("[1]")));
    }

    @Test
    void changingATemplateRefillsItsRowAndNewRowsGetDefaults() {
        // The steps run in order: set template 200 on row 1, add a row (it becomes row 2), then
        // clear the template on row 0.
        List<String> lines = bill("hlcm_contractapplynew", 1, "ADDNEW", "[{\"set\": \"contracttemplate\", \"value\": 200, \"row\": 1},"
            + " {\"addrow\": \"entryentity\"}, {\"set\": \"contracttemplate\", \"value\": null, \"row\": 0}]");
        // Row 1 is refilled from template 200. The new row 2 gets the default start date, a
        // generated number and opperson 1. Row 0 loses its contract type.
        assertPrinted(lines, BILL + "value texthis[1]=2001", BILL + "value attachmentfield1[1]=labour.docx",
            BILL + "value contracttypecat[1]=Labour contracts", BILL + "value entrycontracttype[1]=40",
            BILL + "value entrystartdate[1]=2024-01-01", BILL + "row 1 operationcolumnap: [contractpreview, contractdownload]",
            BILL + "value entrystartdate[2]=2024-01-01", BILL + "value entrycontractnumber[2]=HLCM_OTHERAGREEMENTS-000001",
            BILL + "value opperson[2]=1", BILL + "value entrycontracttype[0]=null");
    }

    @Test
    void entryDatesFollowThePeriodAndItsType() {
        // Start 2024-03-01 with period 3 of unit "1" gives 2027-02-28, that is three years less
        // one day. An end before the start is then refused with a tip. Period type 2 disables the
        // end date, unit and period, and resets them.
        List<String> lines = bill("hlcm_contractapplynew", 1, "ADDNEW", "[{\"set\": \"entrystartdate\", \"value\": \"2024-03-01\", \"row\": 1},"
            + " {\"set\": \"entryperiodunit\", \"value\": \"1\", \"row\": 1}, {\"set\": \"entryperiod\", \"value\": 3, \"row\": 1},"
            + " {\"set\": \"entryenddate\", \"value\": \"2024-01-01\", \"row\": 1}, {\"set\": \"entryperiodtype\", \"value\": 2, \"row\": 1}]");
        assertPrinted(lines, BILL + "value entryenddate[1]=2027-02-28", BILL + "notify tip: 结束日期不能早于开始日期。",
            BILL + "enable false row 1: entryenddate, entryperiodunit, entryperiod", BILL + "value entryperiodunit[1]=0");
        // Clearing the period must be the very last printed line, after the disable and the unit
        // reset.
        assertEquals(BILL + "value entryperiod[1]=null", lines.get(lines.size() - 1));
    }
}
