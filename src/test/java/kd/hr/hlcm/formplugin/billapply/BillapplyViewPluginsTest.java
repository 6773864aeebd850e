/*
 * Runs stored scenarios for the contract form and list view plug-ins, and for a list and a form
 * that add nothing to their base plug-ins. Each test checks visibility, rows or the open line.
 */
package kd.hr.hlcm.formplugin.billapply;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hlcm.formplugin.Scenarios;

class BillapplyViewPluginsTest {

    @Test
    void contractFormHidesModifyAndShowsFilledExtensionPanel() {
        assertPrinted(Scenarios.run("contract_form"), "[hlcm_contract] visible false: xkbar_modify",
            "[hlcm_contract] visible true: n_extinfo_fields");
    }

    @Test
    void emptyExtensionPanelIsHidden() {
        // Runs the same scenario on hlcm_contractfileother, whose extension panel has no filled
        // fields, so the panel is hidden.
        JSONObject scenario = Scenarios.load("contract_form");
        scenario.getJSONObject("open").put("form", "hlcm_contractfileother");
        assertPrinted(Scenarios.run(scenario), "[hlcm_contractfileother] visible false: n_extinfo_fields");
    }

    @Test
    void historyFieldFilterMatchesEveryVersionOfTheChosenPosition() {
        // Rows 1 and 2 both pass the filter on the chosen position, one for each of its history
        // versions.
        assertPrinted(Scenarios.run("contract_list"), "[hlcm_contract list] rows: [1, 2]");
    }

    @Test
    void listAndFormThatOnlyInheritTheirBaseOpenAndBind() {
        // The inherited renewal list returns rows in the order [2, 1], and the sign bill head
        // opens in EDIT.
        assertPrinted(Scenarios.run("inherit_only"), "[hlcm_contractapplyrenew list] rows: [2, 1]",
            "[hlcm_signbillheadview] open hlcm_signbillheadview EDIT MainNewTabPage pk=1");
    }
}
