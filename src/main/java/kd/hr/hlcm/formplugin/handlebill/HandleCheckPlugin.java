/*
 * Builds a status panel for a sign-apply bill whose id comes from the form's "signapplyid" custom
 * parameter. It reads the bill's handle status and picks one of three layouts. An archived bill
 * loses the detail area. A terminated bill gets a red termination label and also loses the detail
 * area. Any other bill gets one generated row per related activity and an "uncompleted x/y" label.
 * The vectorap2 icon then toggles the detail panel, with its shown state kept in the page cache
 * under "visible".
 */
package kd.hr.hlcm.formplugin.handlebill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.ActivityTaskStatusEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * @description 多人经办应循状态检查插件
 */
public final class HandleCheckPlugin extends AbstractFormPlugin {

    /**
     * Label fore colors: grey for activity names and statuses with no known state, orange for
     * statuses still in progress, green for finished ones.
     */
    private static final String COLOR_GREY = "#666666";
    private static final String COLOR_ORANGE = "#FF991C";
    private static final String COLOR_GREEN = "#1BA854";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering the click listener here is what lets click receive events from the vectorap2
        // toggle icon.
        Vector vector = this.getControl("vectorap2");
        vector.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        // The query assumes the caller passed "signapplyid" as a Long and that a bill with that id
        // exists, since its handle status is read without a null check.
        Long applyId = (Long) this.getView().getFormShowParameter().getCustomParam("signapplyid");
        HRBaseServiceHelper signApplyHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        DynamicObject signBill = signApplyHelper.queryOne("handlestatus", applyId);

        Container container = this.getControl("flexpane7");
        // Old panels are removed before any branch runs, so a rebind never leaves stale children
        // in flexpane7.
        container.deleteControls("flexpanelap71", "flexpanelap5");
        String handleStatus = signBill.getString("handlestatus");
        // Archived bills show no warning label, no activity rows and no toggle.
        if (HRStringUtils.equals(handleStatus, HandleStatusEnum.ARCHIVE.getCombKey())) {
            deleteControls();
        } else {
            // The same map is reused. labelap1 gets only the red fore color, while vectorap11 gets
            // both the red color and the warning icon class added afterwards.
            Map<String, Object> ctrl = new HashMap<>(3);
            ctrl.put("fc", "#FB2323");
            this.getView().updateControlMetadata("labelap1", ctrl);
            ctrl.put("fontClass", "kdfont kdfont-jinggao");
            this.getView().updateControlMetadata("vectorap11", ctrl);

            Label labelap = this.getControl("labelap1");
            //已终止
            if (HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey())) {
                String termText =
                    ResManager.loadKDString("已终止", "HandleCheckPlugin_3", "hr-hlcm-formplugin", new Object[0]);
                labelap.setText(termText);
                deleteControls();
            } else {
                // Activity rows are built first because the returned completion ratio is part of
                // the label text, e.g. "2/5" gives the uncompleted text followed by " 2/5".
                String rate = showActivityInfo(applyId, container);
                String unCompletedText =
                    ResManager.loadKDString("未完成", "HandleCheckPlugin_6", "hr-hlcm-formplugin", new Object[0]);
                labelap.setText(String.format("%s %s", unCompletedText, rate));
            }

        }

    }

    /**
     * Queries every activity linked to the apply bill, newest bill number first, and adds one
     * outer panel per row to the container. Rows whose task status equals COMPLETED are counted,
     * and the method returns "completed/total". With no rows it returns "0/0" and adds an empty
     * list. The detail panel starts hidden, so the first toggle click reveals it.
     */
    private String showActivityInfo(Long applyId, Container container) {
        HRBaseServiceHelper activityHelper = new HRBaseServiceHelper("hlcm_activity");
        QFilter signApplyFilter = new QFilter("signapply", "=", applyId);
        String fields = "id,billno,activityins.activity,activityins.taskstatus,signapply.handlestatus";
        DynamicObject[] querySet =
            activityHelper.query(fields, new QFilter[] {signApplyFilter}, "billno desc");
        List<Map<String, Object>> items = new ArrayList<>(querySet.length);
        int completionCount = 0;
        // The 1-based index makes generated keys unique per row: row 1 gets activityInsout1,
        // activityname1, activityInsin1 and activitystatus1.
        int index = 1;
        for (DynamicObject row : querySet) {
            String activityName = row.getString("activityins.activity.name");
            String taskStatus = row.getString("activityins.taskstatus");
            String handleStatus = row.getString("signapply.handlestatus");
            if (HRStringUtils.equals(taskStatus, ActivityTaskStatusEnum.COMPLETED.getCombKey())) {
                completionCount++;
            }
            FlexPanelAp flexPanel =
                createOuterFlexPanel(activityName, row.getLong("activityins.activity.id"), handleStatus, taskStatus,
                    index);
            index++;
            items.add(flexPanel.createControl());
        }
        container.addControls(items);
        this.getView().setVisible(Boolean.FALSE, "coophandledetail");
        return String.format("%s/%s", completionCount, querySet.length);
    }

    /**
     * Lays out one row: a grey label with the activity name on the left and a right-aligned status
     * panel, with a 20px bottom margin separating rows. The panel is lazily loaded.
     */
    private FlexPanelAp createOuterFlexPanel(String activityName, Long activityId, String handleStatus, String taskStatus,
        int index) {
        FlexPanelAp outerFlexPanel = new FlexPanelAp();
        outerFlexPanel.setKey("activityInsout" + index);
        outerFlexPanel.setName(new LocaleString("activityInsout" + index));
        outerFlexPanel.setLazyLoad(true);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("20px");
        style.setMargin(margin);
        outerFlexPanel.setStyle(style);

        LabelAp leftAp = new LabelAp();
        leftAp.setKey("activityname" + index);
        leftAp.setForeColor(COLOR_GREY);
        leftAp.setName(new LocaleString(activityName));

        FlexPanelAp innerFlexPanel = createInnerFlexPanel(handleStatus, taskStatus, activityId, index);

        outerFlexPanel.getItems().add(leftAp);
        outerFlexPanel.getItems().add(innerFlexPanel);
        return outerFlexPanel;
    }

    /**
     * The status panel grows and shrinks to fill the row, and flex-end pushes its single label to
     * the right edge.
     */
    private FlexPanelAp createInnerFlexPanel(String handleStatus, String taskStatus, Long activityId, int index) {

        FlexPanelAp innerFlexPanel = new FlexPanelAp();
        innerFlexPanel.setKey("activityInsin" + index);
        innerFlexPanel.setName(new LocaleString("activityInsin" + index));
        innerFlexPanel.setLazyLoad(true);
        innerFlexPanel.setJustifyContent("flex-end");
        innerFlexPanel.setGrow(1);
        innerFlexPanel.setShrink(1);

        LabelAp rightLabel = new LabelAp();
        rightLabel.setKey("activitystatus" + index);
        // The default grey color and the text loaded as HandleCheckPlugin_4 remain when the task
        // status is empty or no ActivityStatusEnum matches the handle status, activity id and task
        // status combination.
        String foreColor = COLOR_GREY;
        String text = ResManager.loadKDString("预估", "HandleCheckPlugin_4", "hr-hlcm-formplugin", new Object[0]);
        if (HRStringUtils.isNotEmpty(taskStatus)) {
            ActivityStatusEnum activityStatusEnum =
                ActivityStatusEnum.getActivityStatusEnum(handleStatus, activityId, taskStatus);
            if (Objects.nonNull(activityStatusEnum)) {
                switch (activityStatusEnum) {
                    // 流转中
                    case P_TO_LAUNCH:
                    case P_TO_COMPLETE:
                    case E_TO_LAUNCH:
                    case E_TO_CONFIRM:
                    case E_P_TO_SIGN:
                    case E_C_TO_SIGN:
                    case E_TO_CHECK:
                    case P_TO_CHECK:
                        foreColor = COLOR_ORANGE;
                        break;
                    // 已流转
                    case P_LUNCHED:
                    case P_COMPLETED:
                    case P_CHECKED:
                    case E_C_SIGNED:
                    case E_P_SIGNED:
                    case E_LUNCHED:
                    case E_CONFIRMED:
                    case E_CHECKED:
                        foreColor = COLOR_GREEN;
                        break;
                    default:
                        break;
                }
                // Optional.of is safe because the enum is non-null here. "-" appears only when
                // loadKDString returns null. Statuses outside both case groups keep grey but still
                // show their enum text.
                text = Optional.of(activityStatusEnum).map(ActivityStatusEnum::loadKDString).orElse("-");
            }
        }
        rightLabel.setName(new LocaleString(text));
        rightLabel.setForeColor(foreColor);

        innerFlexPanel.getItems().add(rightLabel);
        return innerFlexPanel;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // Only vectorap2 clicks are handled; every other control key falls through with no effect.
        switch (source.getKey()) {
            case "vectorap2":
                setVisible();
                break;
            default:
                break;
        }
    }

    /**
     * Flips the detail panel's visibility using the cached flag. On the first click nothing is
     * cached, so "false" is stored, the panel is shown, the cache becomes "true" and the zhankai4
     * icon is set. The next click hides the panel, stores "false" and sets the shouqi7 icon.
     */
    private void setVisible() {
        String visible = this.getView().getPageCache().get("visible");
        if (HRStringUtils.isEmpty(visible)) {
            this.getView().getPageCache().put("visible", "false");
        }
        Boolean curVisible = Boolean.valueOf(this.getView().getPageCache().get("visible"));
        this.getView().setVisible(!curVisible, "coophandledetail");
        this.getView().getPageCache().put("visible", Boolean.toString(!curVisible));
        Map<String, Object> ctrl = new HashMap<>(3);
        ctrl.put("fontClass", curVisible ? "kdfont kdfont-shouqi7" : "kdfont kdfont-zhankai4");
        this.getView().updateControlMetadata("vectorap2", ctrl);
    }

    /**
     * Removes both the toggle icon and the detail panel it controls, so archived and terminated
     * bills have nothing to expand.
     */
    private void deleteControls() {
        Container iconParent = this.getControl("coophandle");
        Container detailParent = this.getControl("flexpanelap12");
        iconParent.deleteControls("vectorap2");
        detailParent.deleteControls("coophandledetail");
    }
}
