/*
 * Fills the labels of a contract record card from the form's custom parameters after data binding.
 * An invalid contract (code STATUS_NO_EFFECT) shows the contractstatusnoflex panel and hides
 * contractstatusflex. Any other code, including a missing one, does the reverse. The same status
 * text is written to both status labels, so whichever panel is visible shows it.
 */
package kd.hr.hlcm.formplugin.base;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.utils.LabelOperateUtils;

/**
 * 合同记录卡片页面标签插件
 */
public final class ContractRecordCardFormPlugin extends AbstractFormPlugin {

    /**
     * The two panels hold the status labels; afterBindData keeps exactly one of them visible.
     */
    private static final String CONTRACTSTATUS_IN_FLEX = "contractstatusflex";

    private static final String CONTRACTSTATUS_NO_FLEX = "contractstatusnoflex";
    private static final String LAB_CONTRACT_STATUS = "contractstatus";
    private static final String LAB_CONTRACT_STATUS_NO = "contractstatusno";
    private static final String LAB_CONTRACT_NUMBER = "labelcontractnumber";
    private static final String LAB_CONTRACT_TYPE = "contracttype";
    private static final String LAB_ACTUAL_SIGNCOMPANY = "actualsigncompany";
    private static final String LAB_PERIOD_TYPE = "periodtype";
    private static final String LAB_START_DATE = "startdate";
    private static final String LAB_END_DATE = "enddate";
    private static final String LAB_REALEND_DATE = "realenddate";

    @Override
    public void afterBindData(EventObject eventObject) {
        IFormView view = this.getView();
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        // Each parameter is cast to String. A missing key gives null, and a value of another type
        // throws ClassCastException.
        String contractStatus = (String)customParams.get(LAB_CONTRACT_STATUS);
        String contractStatusCode = (String)customParams.get("contractStatusCode");

        // 合同 无效-合同状态只有一个
        if (HRStringUtils.equals(contractStatusCode, ContractStatusEnum.STATUS_NO_EFFECT.getCode())) {
            view.setVisible(false, CONTRACTSTATUS_IN_FLEX);
            view.setVisible(true, CONTRACTSTATUS_NO_FLEX);
        } else {
            view.setVisible(true, CONTRACTSTATUS_IN_FLEX);
            view.setVisible(false, CONTRACTSTATUS_NO_FLEX);
        }

        LabelOperateUtils.setLabel(this.getView(), LAB_CONTRACT_STATUS, contractStatus);
        LabelOperateUtils.setLabel(this.getView(), LAB_CONTRACT_STATUS_NO, contractStatus);

        LabelOperateUtils.setLabel(this.getView(), LAB_CONTRACT_NUMBER, (String)customParams.get("contractNumber"));
        LabelOperateUtils.setLabel(this.getView(), LAB_CONTRACT_TYPE, (String)customParams.get("contracttype"));
        LabelOperateUtils.setLabel(this.getView(), LAB_ACTUAL_SIGNCOMPANY, (String)customParams.get("actualsigncompany"));
        LabelOperateUtils.setLabel(this.getView(), LAB_PERIOD_TYPE, (String)customParams.get("periodtype"));
        LabelOperateUtils.setLabel(this.getView(), LAB_START_DATE, (String)customParams.get("startdate"));
        // The end date label takes planenddate and the actual end date label takes enddate. Here
        // the label key and the parameter key do not match.
        LabelOperateUtils.setLabel(this.getView(), LAB_END_DATE, (String)customParams.get("planenddate"));
        LabelOperateUtils.setLabel(this.getView(), LAB_REALEND_DATE, (String)customParams.get("enddate"));
    }
}
