/*
 * Checks the paper and electronic signing pages of the sign_manage scenario through the trace a
 * scenario run prints. The trace shows which tabs are hidden or shown and which list forms get
 * loaded into tab containers. Each test asserts the expected trace lines and then counts list
 * loads, so a page that loaded more tabs than expected would fail the count.
 */
package kd.hr.hlcm.formplugin.signmgt;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.hlcm.formplugin.Scenarios;

class SignTabPagesTest {

    /**
     * Counts trace lines that record a list loaded into a container. The "] show list " pattern
     * matches only lines where a form tag directly precedes the show.
     */
    private static long lists(List<String> lines) {
        return lines.stream().filter(line -> line.contains("] show list ")).count();
    }

    @Test
    void paperPageShowsTheViewableTabsAndLoadsTheFirstThenTheChosenOne() {
        List<String> lines = Scenarios.run("sign_manage");
        assertPrinted(lines, "[hlcm_papersign] visible false: tab_p_all", "[hlcm_papersign] visible true: tab_p_begin",
            "[hlcm_papersign] show list hlcm_psbeginlist InContainer in tab_p_begin",
            "[hlcm_papersign] show list hlcm_pscomplist InContainer in tab_p_comp");
        // Exactly two loads happen: the first viewable tab when the page opens, and the tab the
        // scenario switches to.
        assertEquals(2, lists(lines));
    }

    @Test
    void electricPageShowsTheViewableTabsAndLoadsTheFirst() {
        // The variant denies two list permissions, opens hlcm_electricsign instead of the default
        // page, and switches to tab_e_csign as its only step.
        List<String> lines = Scenarios.variant("sign_manage", "{\"deny\": [\"hlcm_esalllist/47150e89000000ac\","
            + " \"hlcm_esbeginlist/47150e89000000ac\"], \"open\": {\"form\": \"hlcm_electricsign\"},"
            + " \"steps\": [{\"tab\": \"tabap\", \"key\": \"tab_e_csign\"}]}");
        assertPrinted(lines, "[hlcm_electricsign] visible false: tab_e_begin", "[hlcm_electricsign] visible true: tab_e_confirm",
            "[hlcm_electricsign] show list hlcm_esconfirmlist InContainer in tab_e_confirm",
            "[hlcm_electricsign] show list hlcm_escsignlist InContainer in tab_e_csign");
        assertEquals(2, lists(lines));
    }
}
