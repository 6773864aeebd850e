/*
 * Opens the protocol template bill by pk in EDIT or VIEW status and checks which workflow toolbar
 * items it shows or hides and which fields it disables.
 */
package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;

import org.junit.jupiter.api.Test;

class EmpProtocolTemplateBillEditTest {

    private static final String TPL = "[hlcm_empprotocoltpl] ";

    private static java.util.List<String> open(int pk, String status, String params) {
        // Each opening adds a bos_coderule row for this entity with modifiable false, next to the
        // expected disabled contractnumber.
        return variant("protocol_form", "{\"open\": {\"form\": \"hlcm_empprotocoltpl\", \"pk\": " + pk + ", \"status\": \"" + status
            + "\", \"params\": " + params + "}, \"steps\": [], \"data+\": {\"bos_coderule\": [{\"entity\": \"hlcm_empprotocoltpl\","
            + " \"modifiable\": false}]}}");
    }

    @Test
    void workflowButtonsFollowTheBillStatus() {
        // In EDIT, pk 8 is expected to keep save and submit and hide the later workflow items.
        assertPrinted(open(8, "EDIT", "{}"), TPL + "enable false: signway", TPL + "visible true: bar_save, bar_submit",
            TPL + "visible false: bar_submiteffect, bar_viewflowchart, bar_unsubmit, bar_modify, bar_terminate",
            TPL + "enable false: contractnumber");
        assertPrinted(open(5, "VIEW", "{}"), TPL + "visible true: bar_unsubmit, bar_terminate, bar_viewflowchart",
            TPL + "visible true: bar_viewflowchart");
        // With a taskid param the editing items, the flexpanelap panel and the flow chart button
        // are all expected hidden.
        assertPrinted(open(6, "VIEW", "{\"taskid\": \"T1\"}"),
            TPL + "visible false: bar_save, bar_submit, bar_submiteffect, bar_terminate, bar_modify", TPL + "visible false: flexpanelap",
            TPL + "visible false: bar_viewflowchart");
    }
}
