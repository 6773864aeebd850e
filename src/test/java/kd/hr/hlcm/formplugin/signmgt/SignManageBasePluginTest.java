/*
 * Opens sign-management bill pages in VIEW and checks which panels, captions and actions they
 * show, depending on the bill type, the pending activity, the status and the denied permissions.
 * It also covers the template download and preview buttons, and the refresh after a successful
 * stop.
 */
package kd.hr.hlcm.formplugin.signmgt;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class SignManageBasePluginTest {

    /**
     * Every page opens in VIEW, with deny as a JSON array of refused permission keys.
     */
    private static List<String> page(String form, int pk, String deny, String steps) {
        return variant("sign_manage", "{\"deny\": " + deny + ", \"open\": {\"form\": \"" + form + "\", \"pk\": " + pk
            + ", \"status\": \"VIEW\"}, \"steps\": " + steps + "}");
    }

    @Test
    void newContractPageShowsItsPanelsProbationAndTheActionsOfItsPendingActivity() {
        // Denying beginsign hides that button only. The template buttons download and preview the
        // same file, and closing "stop" with "success" notifies and refreshes.
        List<String> lines = page("hlcm_psbegin", 1, "[\"hlcm_psbeginlist/beginsign\"]", "[{\"op\": \"topcontractdownload\"},"
            + " {\"op\": \"topcontractpreview\"}, {\"closed\": \"stop\", \"data\": \"success\"}]");
        assertPrinted(lines, "[hlcm_psbegin] visible false: oldcontractpanelap, renewpanel, changepanel, newpanel, mianconpanelap",
            "[hlcm_psbegin] value probationperiodunit=4个月", "[hlcm_psbegin] visible false: beginsign",
            "[hlcm_psbegin] visible false: stopinfopanelap", "[hlcm_psbegin] visible true: templatebtnflex, sidecontractflex, sidecontractflex1",
            "[hlcm_psbegin] client download: http://localhost:8080/ierp/attachment/download.do?path=/tpl/labour.docx",
            "[hlcm_psbegin] open url: http://localhost:8080/ierp/attachment/preview.do?path=/tpl/labour.docx",
            "[hlcm_psbegin] notify success: 操作成功。", "[hlcm_psbegin] operation refresh: success");
        // Stop stays visible, since its permission was not denied here.
        assertFalse(lines.contains("[hlcm_psbegin] visible false: stopsign"));
    }

    @Test
    void cancelPageRelabelsTheOldContractAndHidesStopWithoutPermission() {
        // The cancel page relabels the old-contract panel and the cancel fields and sets the
        // cancel contract type to 61. Denying the stop permission hides stopsign.
        assertPrinted(page("hlcm_escsign", 3, "[\"hlcm_escsignlist/2BEGMIB+UGLX\"]", "[]"),
            "[hlcm_escsign] metadata oldcontractpanelap: {\"text\":\"解除合同信息\"}", "[hlcm_escsign] caption canceldate: 合同解除日期",
            "[hlcm_escsign] value contracttypeforcancel=61", "[hlcm_escsign] caption cancelreasontype: 解除原因",
            "[hlcm_escsign] visible false: stopsign");
    }

    @Test
    void stoppedPageHidesEveryActionAndShowsTheStopInfo() {
        // A stopped bill hides all five actions and the side-contract links, and shows the stop
        // info.
        assertPrinted(page("hlcm_psstop", 4, "[]", "[]"),
            "[hlcm_psstop] visible false: companysign, beginsign, compsign, stopsign, confirmarchive",
            "[hlcm_psstop] visible true: stopinfopanelap", "[hlcm_psstop] visible false: sidecontractflex, sidecontractflex1");
    }
}
