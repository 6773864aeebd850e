/*
 * Checks that the contract reason list takes its caption from the "islistfilter" parameter, which
 * names the calling form. Callers without a reason caption of their own open the list with no
 * caption.
 */
package kd.hr.hlcm.formplugin.basedata;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hlcm.formplugin.Scenarios;

class ContractReasonListPluginTest {

    private static List<String> openFrom(String caller) {
        JSONObject scenario = Scenarios.load("contract_reason_list");
        // Overwrites the scenario's own islistfilter value with the caller's form key.
        scenario.getJSONObject("open").getJSONObject("params").put("islistfilter", caller);
        return Scenarios.run(scenario);
    }

    @Test
    void captionFollowsTheCallingForm() {
        // The open line is the same for every caller. Only the caption and the echoed params
        // differ.
        String open = "[hlcm_contractreason list] open list hlcm_contractreason MainNewTabPage";
        String params = " params={\"islistfilter\":\"%s\"}";
        assertPrinted(openFrom("hlcm_empprotocolrelieve"), open + " caption=解除原因" + params.formatted("hlcm_empprotocolrelieve"),
            "[hlcm_contractreason list] rows: [1, 2]");
        assertPrinted(openFrom("hlcm_contractapplyend"), open + " caption=终止原因" + params.formatted("hlcm_contractapplyend"));
        // For a new-contract caller no "caption=" part is printed.
        assertPrinted(openFrom("hlcm_contractapplynew"), open + params.formatted("hlcm_contractapplynew"));
    }
}
