/*
 * Checks that the jump page hlcm_jumpmapconfig opens the contract field map (pk 1010) in a new tab
 * on the stored scenario "map_config". The field map hides its close bar only when the open
 * parameters carry hideCloseBtn "true".
 */
package kd.hr.hlcm.formplugin.mapconfig;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hlcm.formplugin.Scenarios;

class MapConfigPluginsTest {

    @Test
    void entryOpensTheOneFieldMapWhichHidesCloseWhenAsked() {
        assertPrinted(Scenarios.run("map_config"),
            "[hlcm_jumpmapconfig] show hlcm_contractfieldmap ADDNEW InCurrentForm pk=1010",
            "[hlcm_contractfieldmap] open hlcm_contractfieldmap ADDNEW MainNewTabPage params={\"hideCloseBtn\":\"true\"} pk=1010",
            "[hlcm_contractfieldmap] visible false: bar_close");
    }

    @Test
    void closeStaysWithoutTheParameter() {
        JSONObject scenario = Scenarios.load("map_config");
        // Dropping 'params' from the loaded scenario's open step makes the page open without
        // hideCloseBtn.
        scenario.getJSONObject("open").remove("params");
        List<String> lines = Scenarios.run(scenario);
        assertPrinted(lines, "[hlcm_contractfieldmap] open hlcm_contractfieldmap ADDNEW MainNewTabPage pk=1010");
        // Without that parameter no line hides bar_close.
        org.junit.jupiter.api.Assertions.assertFalse(lines.contains("[hlcm_contractfieldmap] visible false: bar_close"));
    }
}
