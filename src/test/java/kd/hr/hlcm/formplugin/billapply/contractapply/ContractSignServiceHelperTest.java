/*
 * Calls ContractSignServiceHelper and HLCMCommonPluginUtils directly on views that Runner.start
 * builds from loaded scenario JSON, then reads Host.journal for what they logged. matched sets up
 * a new sign bill and runs the rule engine with an optional operator field and with or without
 * policies. The remaining tests check which buttons and panels the person card shows for a saved
 * bill's state, and the preview and download links taken from the header template.
 */
package kd.hr.hlcm.formplugin.billapply.contractapply;

import static kd.hr.hlcm.formplugin.Scenarios.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.host.Host;
import kd.bos.host.Runner;
import kd.bos.mvc.form.FormView;
import kd.hr.hlcm.formplugin.Scenarios;
import kd.hr.hlcm.formplugin.utils.HLCMCommonPluginUtils;

class ContractSignServiceHelperTest {

    private static final String BILL = "[hlcm_contractapplynew] ";

    /**
     * The singleton is fetched once and shared by every test here.
     */
    private static final ContractSignServiceHelper HELPER = ContractSignServiceHelper.getInstance();

    /** A new sign bill of the given employee, with the rule engine run on it. */
    private static List<String> matched(long employee, String operatorId, boolean policies) {
        // The loaded scenario is edited in place before start: the bill to open is replaced, and
        // hrcs_policy is optionally removed.
        JSONObject scenario = Scenarios.load("sign_apply");
        scenario.put("open", JSON.parseObject("{\"form\": \"hlcm_contractapplynew\"}"));
        if (!policies) {
            scenario.getJSONObject("data").remove("hrcs_policy");
        }
        // Employee, assignment (employee plus 10, so 20 for employee 10) and template 202 are set
        // between beginInit and endInit, so the bill already holds them when the rule engine runs.
        FormView view = Runner.start(scenario);
        view.getModel().beginInit();
        view.getModel().setValue("employee", employee);
        view.getModel().setValue("assignment", employee + 10);
        view.getModel().setValue("contractemplate", 202);
        view.getModel().endInit();
        // operatorId names a field the user already set. The second test shows the engine leaves
        // that field unwritten.
        HELPER.setContractInfoByRuleEngine(view, view.getModel(), operatorId);
        return Host.journal();
    }

    @Test
    void ruleEngineFillsTheBillFromItsPoliciesHigherPriorityLast() {
        // Employee 10 has policies loaded and no user-set field.
        List<String> lines = matched(10, null, true);
        // Scene 1 finds two policies. signway is written 1 and then 2, so the later,
        // higher-priority policy wins. The header template 202 is replaced by 200, and a new entry
        // row gets template 201, its attachment and a generated agreement number.
        assertPrinted(lines, "rule engine scene 1: 2 policies", BILL + "value signway=1", BILL + "value signway=2",
            BILL + "value actualsigncompany=30", BILL + "value actualsigncompanyhis=31", BILL + "value contractemplate=200",
            BILL + "rows added to entryentity: [0]", BILL + "value contracttemplate[0]=201",
            BILL + "value attachmentfield1[0]=training.docx", BILL + "value entrycontractnumber[0]=HLCM_OTHERAGREEMENTS-000001");
        // The run ends with a success notice listing the data that was matched.
        assertTrue(lines.get(lines.size() - 1).startsWith(BILL + "notify success: 已根据业务规则自动为您匹配出对应的数据："));
        // Template 203 is never written by any policy.
        assertFalse(lines.stream().anyMatch(line -> line.contains("=203")));
    }

    @Test
    void ruleEngineKeepsTheUsersFieldAndClearsTheTemplateWhenNothingMatches() {
        // Naming signway as the user's field suppresses every signway write, while the sign
        // company is still filled.
        List<String> lines = matched(10, "signway", true);
        assertFalse(lines.stream().anyMatch(line -> line.startsWith(BILL + "value signway")));
        assertPrinted(lines, BILL + "value actualsigncompany=30");
        // Employee 11 gets signway 1 but neither signway 2 nor sign company 30, so only part of
        // the policy data applies to this employee.
        lines = matched(11, null, true);
        assertPrinted(lines, BILL + "value signway=1");
        assertFalse(lines.stream().anyMatch(line -> line.contains("value signway=2") || line.contains("value actualsigncompany=30")));
        // With no policies the engine reports 0 and clears the header template to null as its last
        // act.
        lines = matched(10, null, false);
        assertEquals(List.of("rule engine scene 1: 0 policies", BILL + "value contractemplate=null"), lines.subList(lines.size() - 2, lines.size()));
    }

    @Test
    void personCardShowsTheButtonsAndPanelsOfTheBillsState() {
        // Bill 2 is opened with no task id.
        FormView view = Runner.start(Scenarios.load("sign_apply").fluentPut("open", JSON.parseObject("{\"form\": \"hlcm_contractapplynew\", \"pk\": 2}")));
        HELPER.setPersonCardNew(view, view.getModel(), view.getModel().getDataEntity());
        // Bill 2 shows the save, modify, submit and close buttons, and hides unsubmit and the
        // right panel.
        assertPrinted(Host.journal(), BILL + "visible true: bar_save, bar_modify, bar_submit, bar_submiteffect, bar_close",
            BILL + "visible false: bar_unsubmit", BILL + "visible false: flexrightpanelap");
        // Bill 1 opened with a taskid parameter takes the other branch.
        view = Runner.start(Scenarios.load("sign_apply").fluentPut("open", JSON.parseObject("{\"form\": \"hlcm_contractapplynew\", \"pk\": 1,"
            + " \"params\": {\"taskid\": 7}}")));
        HELPER.setPersonCardNew(view, view.getModel(), view.getModel().getDataEntity());
        // Bill 1 first shows terminate and unsubmit and sets the contract-number label. A later
        // line hides the whole button set, so the card's result depends on that order.
        assertPrinted(Host.journal(), BILL + "visible true: bar_termprocess, bar_unsubmit", BILL + "text lbl_contractnumber: LC-001",
            BILL + "visible false: bar_save, bar_submit, bar_unsubmit, bar_submiteffect, bar_termprocess, bar_modify");
    }

    @Test
    void previewAndDownloadUseTheHeaderTemplatesAttachment() {
        FormView view = Runner.start(Scenarios.load("sign_apply").fluentPut("open", JSON.parseObject("{\"form\": \"hlcm_contractapplynew\"}")));
        // beginInit stays open until the end, so setting the template below is logged but does not
        // end the init phase.
        view.getModel().beginInit();
        view.getModel().setValue("contractemplate", 200);
        // One finished-operation event is reused for all three calls, since the utilities only
        // read the view and model here.
        AfterDoOperationEventArgs done = new AfterDoOperationEventArgs(view, "preview", new OperationResult());
        HLCMCommonPluginUtils.preViewButton(view.getModel(), view, done);
        HLCMCommonPluginUtils.downLoadButton(view.getModel(), view, done);
        // After switching to template 202 a second download logs nothing, so the last line is the
        // value change itself.
        view.getModel().setValue("contractemplate", 202);
        HLCMCommonPluginUtils.downLoadButton(view.getModel(), view, done);
        List<String> lines = Host.journal();
        // Both links point at template 200's file, one for preview and one for download.
        assertEquals(List.of(BILL + "open url: http://localhost:8080/ierp/attachment/preview.do?path=tpl/200/labour.docx",
            BILL + "client download: http://localhost:8080/ierp/attachment/download.do?path=tpl/200/labour.docx",
            BILL + "value contractemplate=202"), lines.subList(lines.size() - 3, lines.size()));
        view.getModel().endInit();
    }
}
