/*
 * Runs the template_change scenario against the template change form. Submit sets the modifier,
 * refreshes and notifies the parent template list, then closes; editsave stores the change or
 * fails on a denied permission.
 */
package kd.hr.hlcm.formplugin.template;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hlcm.formplugin.Scenarios;

class TemplateFormChangePluginTest {

    @Test
    void submitStampsModifierRefreshesParentAndCloses() {
        List<String> lines = Scenarios.run("template_change");
        assertPrinted(lines, "[hlcm_contracttemplatech] value modifier=1", "[hlcm_contracttemplate list] operation refresh: success",
            "[hlcm_contracttemplate list] notify success: 提交成功。",
            "[hlcm_contracttemplatech] send actions to [hlcm_contracttemplate list]", "[hlcm_contracttemplatech] close");
        // The stored change record is the last trace line, after the close, and already carries
        // the modifier set at submit.
        assertEquals(true, lines.get(lines.size() - 1).startsWith("stored hlcm_contracttemplatech {\"id\":30,\"name\":\"Standard\",\"modifier\":{\"id\":1}"));
    }

    @Test
    void editSaveStoresTheChangeAndAFailedOneLeavesTheFormOpen() {
        JSONObject scenario = Scenarios.load("template_change");
        // Replaces the scenario steps with a single editsave operation; the stored record then
        // ends with a vid.
        scenario.put("steps", List.of(new JSONObject().fluentPut("op", "editsave")));
        List<String> lines = Scenarios.run(scenario);
        assertEquals(true, lines.get(lines.size() - 1).startsWith("stored hlcm_contracttemplatech {\"id\":30,")
            && lines.get(lines.size() - 1).endsWith(",\"vid\":1000000}"));
        // Denying editsave on the same scenario makes the operation fail, and its failure line is
        // then the last line, so no stored line follows it.
        scenario.put("deny", List.of("hlcm_contracttemplatech/editsave"));
        lines = Scenarios.run(scenario);
        assertEquals("[hlcm_contracttemplatech] operation editsave: failed: no permission: hlcm_contracttemplatech/editsave",
            lines.get(lines.size() - 1));
    }
}
