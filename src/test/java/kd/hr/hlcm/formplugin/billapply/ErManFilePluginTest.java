/*
 * Checks the employee and sign-company lookups on apply bills opened under an hlcm_quickentry
 * parent in the contract_files scenario. pick passes parentParams to the parent form, so the
 * enableFilter flag reaches each bill through its parent.
 */
package kd.hr.hlcm.formplugin.billapply;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;

import java.util.List;

import org.junit.jupiter.api.Test;

class ErManFilePluginTest {

    private static List<String> pick(String form, String parentParams, String steps) {
        return variant("contract_files", "{\"open\": {\"form\": \"" + form + "\", \"parent\": {\"form\": \"hlcm_quickentry\","
            + " \"params\": " + parentParams + "}}, \"steps\": " + steps + "}");
    }

    @Test
    void enabledFilterOffersOnlyAssignmentsWithACurrentContractOfTheBillsType() {
        // With enableFilter "true" the change bill offers only assignment 20 and the relieve bill
        // only 22. The sign-company lookup is not narrowed by the flag and still lists 30, 31 and
        // 32.
        assertPrinted(pick("hlcm_contractapplychange", "{\"enableFilter\": \"true\"}", "[{\"f7\": \"assignment\"}, {\"f7\": \"actualsigncompany\"}]"),
            "[hlcm_contractapplychange] f7 assignment: list hrpi_assignment MainNewTabPage caption=员工 rows: [20]",
            "[hlcm_contractapplychange] f7 actualsigncompany: list hbss_signcompany MainNewTabPage caption=实签单位 rows: [30, 31, 32]");
        assertPrinted(pick("hlcm_empprotocolrelieve", "{\"enableFilter\": \"true\"}", "[{\"f7\": \"assignment\"}]"),
            "[hlcm_empprotocolrelieve] f7 assignment: list hrpi_assignment MainNewTabPage caption=员工 rows: [22]");
    }

    @Test
    void withoutTheFlagOnlyTheBillsOrganisationNarrowsTheChoice() {
        // The value "yes" does not turn the filter on, so all three assignments are listed. Once
        // org is set to 51, only assignment 22 is left.
        assertPrinted(pick("hlcm_contractapplyrenew", "{\"enableFilter\": \"yes\"}",
                "[{\"f7\": \"assignment\"}, {\"set\": \"org\", \"value\": 51}, {\"f7\": \"assignment\"}]"),
            "[hlcm_contractapplyrenew] f7 assignment: list hrpi_assignment MainNewTabPage caption=员工 rows: [20, 21, 22]",
            "[hlcm_contractapplyrenew] f7 assignment: list hrpi_assignment MainNewTabPage caption=员工 rows: [22]");
    }
}
