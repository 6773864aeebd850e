/*
 * Checks the workbench warning panel and the lists it opens, using the workbench scenario. The
 * panel labels show per-user counts, and each label opens its own tabs and lists. Row operations
 * on the hired person and prewarning lists start a new application. Helpers build variants that
 * open a list under a chosen parent with steps, and shown strips one form's trace prefix so lines
 * compare as plain sequences. A row operation that passes its checks is followed by the licence
 * refusal.
 */
package kd.hr.hlcm.formplugin.workbench;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static kd.hr.hlcm.formplugin.Scenarios.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hr.hlcm.formplugin.Scenarios;

class WorkbenchListsTest {

    private static final String PANEL = "[hlcm_workbenchwarning] ";

    /**
     * Error printed after a row operation passes its checks, when the licence check then fails.
     */
    private static final String REFUSED = "notify error: 许可证校验未通过：没有可用的许可。";

    /**
     * Keeps one form's lines without their prefix, e.g. "[hlcm_workbenchwarning] text lblinten: 2"
     * becomes "text lblinten: 2".
     */
    private static List<String> shown(List<String> lines, String prefix) {
        return lines.stream().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
    }

    @Test
    void warningPanelCountsWhatTheUserMaySeeOpensEachListAndNeedsTheApp() {
        List<String> lines = shown(Scenarios.run("workbench"), PANEL);
        List<String> counts = List.of("text lblinten: 2", "text lblinten1: 1", "text lblinten2: 2", "text lblinten3: 1");
        // Index 0 is the open line; the next four lines are the label counts.
        assertEquals(counts, lines.subList(1, 5));
        // Each label opens its list in a new tab, the prewarning ones through hlcm_warning_tab
        // with the list form id as a parameter, and then refresh runs.
        assertEquals(List.of("show hlcm_hiredperson_tab ADDNEW MainNewTabPage pageId=page1_hlcm_hiredperson_tab_1",
            "show hlcm_warning_tab ADDNEW MainNewTabPage caption=合同已到期未签员工列表 pageId=page1_hlcm_prewarn_type1list_1 params={\"formId\":\"hlcm_prewarn_type1list\"}",
            "show hlcm_warning_tab ADDNEW MainNewTabPage caption=合同即将到期员工列表 pageId=page1_hlcm_prewarn_type2list_1 params={\"formId\":\"hlcm_prewarn_type2list\"}",
            "show hlcm_warning_tab ADDNEW MainNewTabPage caption=聘用单位变更未改签员工列表 pageId=page1_hlcm_prewarn_type3list_1 params={\"formId\":\"hlcm_prewarn_type3list\"}",
            "operation refresh: success"), lines.subList(5, 10));
        // After refresh the counts are the same as on open.
        assertEquals(counts, lines.subList(10, 14));
        // Without the hlcm app permission the panel cancels its own open and prints nothing else.
        assertEquals(List.of(PANEL + "open cancelled"), variant("workbench", "{\"deny\": [\"hlcm/app\"]}"));
        // Adding an org permission row for user 1 and org 50 lowers only the last count, from 1 to
        // 0.
        assertEquals(List.of("text lblinten: 2", "text lblinten1: 1", "text lblinten2: 2", "text lblinten3: 0"), shown(variant("workbench",
            "{\"data+\": {\"bos_userorgperm\": [{\"id\": 1, \"user\": 1, \"org\": 50}]}, \"steps\": []}"), PANEL).subList(1, 5));
    }

    @Test
    void warningPageShowsTheClickedListOncePerProtocolType() {
        // Opens the warning tab as if lblinten2 had been clicked on the panel.
        List<String> lines = variant("workbench", "{\"open\": {\"form\": \"hlcm_warning_tab\", \"params\": {\"formId\": \"hlcm_prewarn_type2list\"},"
            + " \"parent\": {\"form\": \"hlcm_workbenchwarning\", \"steps\": [{\"click\": \"lblinten2\"}]}}, \"steps\": []}");
        // The type 2 list appears once per protocol type tab, showing row 301, then 302, then
        // nothing.
        assertEquals(List.of("rows: [301]", "rows: [302]", "rows: []"), shown(lines, "[hlcm_prewarn_type2list list] ").stream()
            .filter(line -> line.startsWith("rows")).toList());
        assertPrinted(lines, "[hlcm_warning_tab] show list hlcm_prewarn_type2list InContainer in tab_3 caption=其他附属协议 params={\"protocoltype\":\"3\"}");
    }

    /**
     * target is spliced as raw JSON after "list": true, so it must start with a comma or be empty.
     */
    private static List<String> hired(String target, String steps) {
        return variant("workbench", "{\"open\": {\"form\": \"hlcm_hiredperson\", \"list\": true" + target + ", \"parent\": {\"form\":"
            + " \"hlcm_hiredperson_tab\"}}, \"steps\": " + steps + "}");
    }

    @Test
    void hiredTabsListEachLabourClassAndTheListStartsOneAllowedPersonBehindTheLicence() {
        String tab = "[hlcm_hiredperson_tab] ";
        String list = "[hlcm_hiredperson list] ";
        // The list under contract_tab first runs cxq on two rows, then yxq and cxq on 502, cxq on
        // 503, and cxq on 501, and then closes.
        List<String> lines = hired(", \"target\": \"contract_tab\"", "[{\"select\": [501, 502]}, {\"op\": \"cxq\"}, {\"select\": [502]},"
            + " {\"op\": \"yxq\"}, {\"op\": \"cxq\"}, {\"select\": [503]}, {\"op\": \"cxq\"}, {\"select\": [501]}, {\"op\": \"cxq\"}, {\"op\": \"close\"}]");
        // Each tab hides the other tab's button and lists only its own people: 501 and 503 under
        // contract_tab, 502 under emp_tab.
        assertEquals(List.of(tab + "show list hlcm_hiredperson InContainer in contract_tab caption=已入职未签署劳动合同员工",
            list + "open list hlcm_hiredperson InContainer in contract_tab caption=已入职未签署劳动合同员工", list + "visible false: tblyxq",
            list + "rows: [501, 503]", tab + "show list hlcm_hiredperson InContainer in emp_tab caption=已入职未签署用工协议员工",
            list + "open list hlcm_hiredperson InContainer in emp_tab caption=已入职未签署用工协议员工", list + "visible false: tblcxq",
            list + "rows: [502]"), lines.subList(1, 9));
        // Each step from the two-row cxq onward is refused until cxq on 501 passes and meets the
        // licence refusal; close then sends closeWindow for page1.
        assertEquals(List.of("visible false: tblyxq", "rows: [501, 502, 503]", "notify error: 每次只能处理一条数据。", "operation cxq: cancelled",
            "notify error: 检测到Wang Fang存在待提交申请的单据，请至用工协议新签页面操作。", "operation yxq: cancelled",
            "notify error: 检测到Wang Fang存在待提交申请的单据，请至劳动合同新签页面操作。", "operation cxq: cancelled",
            "notify error: 检测到Zhang Wei存在已归档的劳动合同新签申请单，不可再次发起申请。", "operation cxq: cancelled", "operation cxq: success", REFUSED,
            "client closeWindow: [{pageId=page1}]", "close", "operation close: success"), shown(lines, list).subList(7, 22));
        // Without a target the list hides tblcxq.
        assertPrinted(hired("", "[]"), list + "visible false: tblcxq");
    }

    /**
     * Opens a prewarning list under the panel, filtered to warningtype 2 and 3, and returns only
     * that list's lines without prefix.
     */
    private static List<String> prewarn(String form, String params, String steps) {
        return shown(variant("workbench", "{\"open\": {\"form\": \"" + form + "\", \"list\": true, \"params\": " + params + ", \"filter\": [[\"warningtype\","
            + " \"in\", [\"2\", \"3\"]]], \"parent\": {\"form\": \"hlcm_workbenchwarning\"}}, \"steps\": " + steps + "}"), "[" + form + " list] ");
    }

    @Test
    void warningListsFollowTheirProtocolTypeAndStartOneRowWithNoOpenApplicationBehindTheLicence() {
        List<String> lines = prewarn("hlcm_prewarn_type2list", "{\"protocoltype\": \"1\"}", "[{\"f7\": \"contract.number\"}, {\"select\":"
            + " [301, 304]}, {\"op\": \"cxq\"}, {\"select\": [399]}, {\"op\": \"cxq\"}, {\"select\": [301]}, {\"op\": \"cxq\"}, {\"op\": \"renewinquiry\"},"
            + " {\"op\": \"close\"}]");
        // Protocol type 1 shows only tblcxq, and a two-row cxq is refused. cxq on row 399, which
        // the list does not show, announces changed data and refreshes. cxq on 301 reaches the
        // licence refusal, and renewinquiry refreshes the list.
        assertEquals(List.of("visible false: tblcxq, tblyxq, tblyzz, tblqxq", "visible true: tblcxq", "rows: [301]",
            "f7 contract.number entity hlcm_contract rows: [401, 402]", "notify error: 每次只能处理一条数据。", "operation cxq: cancelled",
            "notify error: 当前页面数据发生变化，将自动刷新。", "operation refresh: success", "rows: [301]", "operation cxq: cancelled",
            "operation cxq: success", REFUSED, "operation renewinquiry: success", "operation refresh: success", "rows: [301]",
            "client closeWindow: [{pageId=page1}]", "close", "operation close: success"), lines.subList(1, lines.size()));
        lines = prewarn("hlcm_prewarn_type2list", "{\"protocoltype\": \"2\"}", "[{\"f7\": \"contract.number\"}, {\"select\": [302]},"
            + " {\"op\": \"yxq\"}, {\"op\": \"qxq\"}]");
        // Type 2 shows tblyxq and tblyzz, drops the lastplanenddate filter and column, and uses
        // hlcm_contractfileemp for the contract F7. It refuses yxq and qxq on 302 with the
        // pending-application messages.
        assertEquals(List.of("visible false: tblcxq, tblyxq, tblyzz, tblqxq", "visible true: tblyxq, tblyzz", "scheme filters removed:"
            + " contract.lastplanenddate", "columns removed: contract.lastplanenddate", "rows: [302]", "f7 contract.number entity hlcm_contractfileemp"
            + " rows: [401, 402]", "notify error: 已存在待提交申请的单据，请至用工协议新签页面操作。", "operation yxq: cancelled",
            "notify error: 已存在待提交申请的单据，请至其他附属协议新签页面操作。", "operation qxq: cancelled"), lines.subList(1, lines.size()));
        lines = prewarn("hlcm_prewarn_type3list", "{\"protocoltype\": \"1\"}", "[{\"select\": [303]}, {\"op\": \"cgx\"}]");
        // The first three lines are skipped; type 1 shows tblcgq and refuses cgx on 303 because an
        // application is in progress.
        assertEquals(List.of("visible false: tblyzz, tblcxq", "visible true: tblcgq", "rows: [303]",
            "notify error: 已存在流程进行中的单据，请至劳动合同改签页面操作。", "operation cgx: cancelled"), lines.subList(3, lines.size()));
        // With protocol type 2 the type 3 list does not show tblcgq.
        assertFalse(prewarn("hlcm_prewarn_type3list", "{\"protocoltype\": \"2\"}", "[]").contains("visible true: tblcgq"));
        // Without a protocoltype the type 2 list still shows tblcxq.
        assertPrinted(prewarn("hlcm_prewarn_type2list", "{}", "[]"), "visible true: tblcxq");
        // With the extra org permission row the type 3 list shows no rows.
        assertPrinted(variant("workbench", "{\"open\": {\"form\": \"hlcm_prewarn_type3list\", \"list\": true, \"params\": {\"protocoltype\": \"1\"},"
            + " \"parent\": {\"form\": \"hlcm_workbenchwarning\"}}, \"steps\": [], \"data+\": {\"bos_userorgperm\": [{\"id\": 1, \"user\": 1, \"org\": 50}]}}"),
            "[hlcm_prewarn_type3list list] rows: []");
    }
}
