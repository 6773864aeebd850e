/*
 * Checks the paper-sign tab lists, the all list and the task list of the "sign_manage" scenario.
 * It covers row order, remaining-day cells, the stop-sign checks (single selection, activity
 * state, list permission, data rule) and the forms opened from the bill-number link. Expected
 * remaining days are computed at run time, the same way as in the list, so the test holds on any
 * date.
 */
package kd.hr.hlcm.formplugin.signmgt;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.jupiter.api.Test;

class SignListsTest {

    /**
     * deny is a JSON array of permission keys to refuse for this run.
     */
    private static List<String> list(String form, String deny, String steps) {
        return variant("sign_manage", "{\"deny\": " + deny + ", \"open\": {\"form\": \"" + form + "\", \"list\": true}, \"steps\": "
            + steps + "}");
    }

    /**
     * Counts whole days from now to midnight of the date; DAYS.between truncates. For example, at
     * 10:00 with the date three days ahead, 2 days 14 hours gives "2天".
     */
    private static String days(String date) {
        return ChronoUnit.DAYS.between(LocalDateTime.now(), LocalDate.parse(date).atStartOfDay()) + "天";
    }

    @Test
    void tabListsShowTheActivitiesOfTheirTabByDeadlineWithRemainingDaysOfOpenOnes() {
        // Rows come in deadline order, 104 before 101. The processed activity 104 has an empty
        // remaining-days cell.
        assertPrinted(list("hlcm_psbeginlist", "[]", "[]"), "[hlcm_psbeginlist list] rows: [104, 101]",
            "[hlcm_psbeginlist list] cell remaindays[104]: ", "[hlcm_psbeginlist list] cell remaindays[101]: " + days("2099-01-01"));
        assertPrinted(list("hlcm_pscomplist", "[]", "[]"), "[hlcm_pscomplist list] rows: [102]");
        assertPrinted(list("hlcm_escsignlist", "[]", "[]"), "[hlcm_escsignlist list] rows: [103]");
        assertPrinted(list("hlcm_esbeginlist", "[]", "[]"), "[hlcm_esbeginlist list] rows: []");
    }

    @Test
    void activityListStopsOneOpenActivityAndOpensItsSignForm() {
        String list = "[hlcm_psbeginlist list] ";
        // Selecting two rows fails, and the processed 104 is refused. Only 101 opens the stop
        // dialog for bill 1, and closing it with "success" notifies. The link opens the begin page
        // with a pageId built from the form, the row and the bill.
        assertPrinted(list("hlcm_psbeginlist", "[]", "[{\"select\": [101, 104]}, {\"op\": \"stopsign\"}, {\"select\": [104]},"
            + " {\"op\": \"stopsign\"}, {\"select\": [101]}, {\"op\": \"stopsign\"}, {\"closed\": \"stop\", \"data\": \"success\"},"
            + " {\"link\": \"billno\", \"pk\": 101}]"),
            list + "notify error: 每次只能终止一条数据，请选择需要终止签署的单据。",
            list + "notify error: 检测到当前活动状态为已处理，不可终止签署。",
            list + "show hlcm_stopsign ADDNEW Modal params={\"id\":1,\"activity\":101} callback=stop", list + "notify success: 操作成功。",
            list + "show hlcm_psbegin VIEW MainNewTabPage caption=劳动合同签署：Li Lei pageId=page1_hlcm_psbegin_101_1"
                + " params={\"activity\":101} pk=1");
    }

    @Test
    void activityListStopNeedsTheListsStopPermission() {
        // Denying the list's stop permission item gives the permission error and no dialog.
        List<String> lines = list("hlcm_psbeginlist", "[\"hlcm_psbeginlist/2BEGMIB+UGLX\"]", "[{\"select\": [101]}, {\"op\": \"stopsign\"}]");
        assertPrinted(lines, "[hlcm_psbeginlist list] notify error: 无“纸质签署-待发起”的“终止签署”权限，请联系管理员。");
        assertFalse(lines.stream().anyMatch(line -> line.contains("show hlcm_stopsign")));
    }

    @Test
    void allListOpensTheFormOfTheSignWayAndBusinessStatus() {
        String list = "[hlcm_psalllist list] ";
        // Links on bills 1, 3 and 4 open three different forms, chosen by sign way and status.
        // Bill 4 has no remaining time.
        assertPrinted(list("hlcm_psalllist", "[]", "[{\"link\": \"billno\", \"pk\": 1}, {\"link\": \"billno\", \"pk\": 3},"
            + " {\"link\": \"billno\", \"pk\": 4}]"), list + "cell remaintime[1]: " + days("2099-01-01"), list + "cell remaintime[4]: ",
            list + "show hlcm_psbegin VIEW MainNewTabPage caption=劳动合同签署：Li Lei pageId=page1_hlcm_psbegin_1_1 pk=1",
            list + "show hlcm_escsign VIEW MainNewTabPage caption=劳动合同签署：Zhang Wei pageId=page1_hlcm_escsign_3_1 pk=3",
            list + "show hlcm_psstop VIEW MainNewTabPage caption=其他附属协议签署：Chen Jing pageId=page1_hlcm_psstop_4_1 pk=4");
    }

    @Test
    void taskListStopChecksTheDataRuleOfTheRow() {
        String list = "[hlcm_activitytask list] ";
        // The data rule limits stop to rows whose applicant number equals E002. Row 101 fails that
        // check and row 102 passes.
        assertPrinted(variant("sign_manage", "{\"deny\": [], \"data+\": {\"hrcs_datarule\": [{\"user\": 1, \"entity\": \"hlcm_activitytask\","
            + " \"permitem\": \"2BEGMIB+UGLX\", \"property\": \"signapply.empnumber\", \"cp\": \"=\", \"value\": \"E002\"}]},"
            + " \"open\": {\"form\": \"hlcm_activitytask\", \"list\": true}, \"steps\": [{\"select\": [101]}, {\"op\": \"stopsign\"},"
            + " {\"select\": [102]}, {\"op\": \"stopsign\"}, {\"closed\": \"stop\", \"data\": \"success\"}]}"),
            list + "cell remaindays[103]: " + days("2098-06-01"), list + "cell remaindays[102]: ",
            list + "notify error: 很抱歉，您没有终止签署“签署任务”的数据规则权限，请联系管理员。",
            list + "show hlcm_stopsign ADDNEW Modal params={\"id\":2,\"activity\":102} callback=stop", list + "notify success: 操作成功。");
    }
}
