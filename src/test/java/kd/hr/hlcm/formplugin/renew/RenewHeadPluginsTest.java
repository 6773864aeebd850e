/*
 * Runs the inquery_head scenario and checks its log lines: the fifth shows the task head's
 * businessstatus1 label, and the last shows businessstatus3.
 */
package kd.hr.hlcm.formplugin.renew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.hlcm.formplugin.Scenarios;

class RenewHeadPluginsTest {

    @Test
    void eachHeadShowsOnlyTheLabelOfItsStatus() {
        List<String> lines = Scenarios.run("inquery_head");
        // Checked by position, so any log line added or dropped before index 4 fails this.
        assertEquals("[hlcm_inquerytaskheadinfo] visible true: businessstatus1", lines.get(4));
        // Exactly six hide lines must appear for the plain head, wherever they fall.
        assertEquals(6, lines.stream().filter(line -> line.startsWith("[hlcm_inqueryheadinfo] visible false")).count());
        assertEquals("[hlcm_inqueryheadinfo] visible true: businessstatus3", lines.get(lines.size() - 1));
    }
}
