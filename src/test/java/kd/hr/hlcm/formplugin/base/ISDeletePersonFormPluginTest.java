/*
 * Tests that opening a contract bill or a sign activity is cancelled with one fixed message when
 * the person's assignment was deleted. They use the "isdelete_person" scenario with only the form
 * and pk changed. Bills and activities treat a record that cannot be found differently.
 */
package kd.hr.hlcm.formplugin.base;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hlcm.formplugin.Scenarios;

class ISDeletePersonFormPluginTest {

    private static final String CANCELLED = "open cancelled: 操作失败，入职撤回导致人员数据已被删除。";

    /**
     * pk is an Object so that it goes into the JSON as given.
     */
    private static List<String> open(String form, Object pk) {
        JSONObject scenario = Scenarios.load("isdelete_person");
        // fluentPut returns the same JSONObject, so form and pk are put on the scenario's "open"
        // in one chain.
        scenario.getJSONObject("open").fluentPut("form", form).put("pk", pk);
        return Scenarios.run(scenario);
    }

    @Test
    void billOfLiveAssignmentOpens() {
        assertPrinted(open("hlcm_contractapplynew", 1), "[hlcm_contractapplynew] open hlcm_contractapplynew VIEW MainNewTabPage pk=1");
    }

    @Test
    void billOfDeletedOrMissingAssignmentIsCancelled() {
        // A bill with a deleted assignment (pk 2) and a bill that cannot be found (pk 99) are both
        // cancelled. The cancel line is the only output.
        assertEquals(List.of("[hlcm_contractapplynew] " + CANCELLED), open("hlcm_contractapplynew", 2));
        assertEquals(List.of("[hlcm_contractapplynew] " + CANCELLED), open("hlcm_contractapplynew", 99));
    }

    @Test
    void activityOfLiveAssignmentOpens() {
        assertPrinted(open("hlcm_activitytask", 11), "[hlcm_activitytask] open hlcm_activitytask EDIT MainNewTabPage pk=11");
    }

    @Test
    void activityOfDeletedAssignmentIsCancelledButMissingActivityOrAssignmentOpens() {
        // Among activities, only the one with a deleted assignment (12) is cancelled. Activities
        // 13 and 99, with no assignment or no activity found, still open in EDIT.
        assertEquals(List.of("[hlcm_activitytask] " + CANCELLED), open("hlcm_activitytask", 12));
        assertPrinted(open("hlcm_activitytask", 13), "[hlcm_activitytask] open hlcm_activitytask EDIT MainNewTabPage pk=13");
        assertPrinted(open("hlcm_activitytask", 99), "[hlcm_activitytask] open hlcm_activitytask EDIT MainNewTabPage pk=99");
    }
}
