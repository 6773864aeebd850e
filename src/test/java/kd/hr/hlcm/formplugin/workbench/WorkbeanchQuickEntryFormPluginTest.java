/*
 * Runs the quick_entry scenario and checks that the quick entry form opens three ledger lists in
 * new tabs and that the remaining key opens nothing.
 */
package kd.hr.hlcm.formplugin.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.hlcm.formplugin.Scenarios;

class WorkbeanchQuickEntryFormPluginTest {

    @Test
    void eachKnownKeyOpensItsLedgerAndUnknownKeysNothing() {
        List<String> lines = Scenarios.run("quick_entry");
        // %1$s reuses the form id in the pageId, e.g. hlcm_contract gives
        // pageId=page1_hlcm_contract_1.
        String show = "[hlcm_quickentry] show list %s MainNewTabPage pageId=page1_%1$s_1";
        assertEquals(List.of(show.formatted("hlcm_contract"), show.formatted("hlcm_contractfileemp"),
            show.formatted("hlcm_contractfileother")), lines.stream().filter(line -> line.contains(" show ")).toList());
        assertEquals("[hlcm_quickentry] operation openpayroll: success", lines.get(lines.size() - 1));
    }
}
