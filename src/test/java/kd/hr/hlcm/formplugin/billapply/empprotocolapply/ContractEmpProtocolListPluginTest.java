/*
 * Drives the employment-protocol list forms through the scenario runner and checks the lines they
 * print. The new-protocol list is expected to refuse new and import with a licence error. The
 * relieve list opens new and existing bills in tabs, sends a termination to a confirmation modal
 * and reports a failed result. The terminate list is opened with no steps.
 */
package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ContractEmpProtocolListPluginTest {

    /**
     * Builds the scenario JSON for the list view of the given form. The steps text is pasted in
     * verbatim, so it must already be a JSON array.
     */
    private static List<String> list(String form, String steps) {
        return variant("protocol_form", "{\"open\": {\"form\": \"" + form + "\", \"list\": true}, \"steps\": " + steps + "}");
    }

    @Test
    void newProtocolListNeedsALicenceBeforeNew() {
        String list = "[hlcm_empprotocolnew list] ";
        assertPrinted(list("hlcm_empprotocolnew", "[{\"op\": \"new\"}, {\"op\": \"importdata\"}]"), list + "rows: [5]",
            list + "notify error: 许可证校验未通过：没有可用的许可。", list + "operation new: cancelled", list + "operation importdata: cancelled");
    }

    @Test
    void relieveListOpensBillsWithTheirCaptionAndFollowsTheTerminatedProcess() {
        String list = "[hlcm_empprotocolrelieve list] ";
        List<String> lines = list("hlcm_empprotocolrelieve", "[{\"op\": \"new\"}, {\"select\": [6]}, {\"op\": \"modify\"}, {\"op\": \"perterminate\"},"
            + " {\"closed\": \"terminateOperation\", \"data\": {\"operationResult\": {\"success\": false, \"message\": \"流程已结束\"}}},"
            + " {\"f7\": \"signreason.name\"}, {\"link\": \"billno\", \"pk\": 6}]");
        // The VIEW tab for pk 6 must appear exactly twice, once from the modify step and once from
        // the billno link. Checking the printed lines alone would not tell one appearance from
        // two.
        assertEquals(2, lines.stream().filter((list + "show hlcm_empprotocolrelieve VIEW MainNewTabPage caption=用工协议解除申请：Li Lei pk=6")::equals).count());
        assertPrinted(lines, list + "rows: [6]",
            list + "show hlcm_empprotocolrelieve ADDNEW MainNewTabPage caption=新增用工协议解除申请",
            list + "show hlcm_empprotocolrelieve VIEW MainNewTabPage caption=用工协议解除申请：Li Lei pk=6",
            list + "show hlcm_terminateconfirm ADDNEW Modal params={\"tip\":\"\",\"terminateIDs\":[6]} callback=terminateOperation",
            list + "notify error: 流程已结束", list + "f7 signreason.name rows: [80]");
        // With an empty steps array the list is expected to print its loaded rows, here pk 8.
        assertPrinted(list("hlcm_empprotocolterminate", "[]"), "[hlcm_empprotocolterminate list] rows: [8]");
    }
}
