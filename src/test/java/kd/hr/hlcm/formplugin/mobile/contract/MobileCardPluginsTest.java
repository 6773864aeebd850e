/*
 * Covers the party-A history card and the person card, using the "partya_his" and "person_card"
 * scenarios. The toggle test compares an exact run of output lines. The person-card tests check
 * which superior slots are filled, and that the placeholder label appears when the params carry no
 * superior list.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hlcm.formplugin.Scenarios;

class MobileCardPluginsTest {

    @Test
    void partyASectionStartsCollapsedAndToggles() {
        List<String> lines = Scenarios.run("partya_his");
        String up = "[hlcm_partyahis] visible %s: partya_lbl_up, partyaadjustflex";
        String down = "[hlcm_partyahis] visible %s: partya_lbl_down";
        assertEquals(List.of(up.formatted(false), down.formatted(true), up.formatted(true), down.formatted(false),
            up.formatted(false), down.formatted(true), up.formatted(true), down.formatted(false)), lines.subList(1, 9));
    }

    @Test
    void personCardShowsParamsAndFirstThreeNamedSuperiors() {
        List<String> lines = Scenarios.run("person_card");
        assertPrinted(lines, "[hlcm_personinfo] text position: Engineer", "[hlcm_personinfo] text nation: -",
            "[hlcm_personinfo] visible false: suplabelap",
            "[hlcm_personinfo] image superiorimg1: http://localhost:8080/ierp/image/photo/han.png",
            "[hlcm_personinfo] text superiorname2: Wang Fang", "[hlcm_personinfo] text superiorname3: Zhao Lei");
        // Exactly three superior names are printed.
        assertEquals(3, lines.stream().filter(line -> line.contains("text superiorname")).count());
    }

    @Test
    void personCardWithoutSuperiorsShowsThePlaceholder() {
        JSONObject scenario = Scenarios.load("person_card");
        // Dropping "superior" from the open params leaves no superior to show.
        scenario.getJSONObject("open").getJSONObject("params").remove("superior");
        List<String> lines = Scenarios.run(scenario);
        // After the three value panels are hidden, the next line shows the placeholder label.
        assertEquals("[hlcm_personinfo] visible true: suplabelap",
            lines.get(lines.indexOf("[hlcm_personinfo] visible false: supvaluepanelap1, supvaluepanelap2, supvaluepanelap3") + 1));
        // The placeholder is never hidden in this run.
        assertEquals(0, lines.stream().filter(line -> line.contains("suplabelap") && line.contains("false")).count());
    }
}
