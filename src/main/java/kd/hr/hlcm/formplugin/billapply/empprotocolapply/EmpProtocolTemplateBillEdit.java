/*
 * Sets which workflow toolbar buttons are shown on the employee protocol template bill, based on
 * form status and bill status. The choice is made on every afterBindData. Each status maps to a
 * fixed button array, and the private setVisible shows those buttons and hides the rest of a known
 * set of seven. In EDIT status, the contract number field is enabled according to the number rule
 * for the entity and organization. Audit views hide the editing buttons and a panel. Finally, the
 * flowchart button follows the bill's "isexistsworkflow" flag.
 */
package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.sdk.hr.hlcm.common.enums.BillStatusEnum;

public final class EmpProtocolTemplateBillEdit extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(EmpProtocolTemplateBillEdit.class);
    private static final String[] SHOWBUT_ADD_ARR = new String[] { "bar_save" };
    private static final String[] SHOWBUT_EDIT_ARR_A = new String[] { "bar_save", "bar_submit", "bar_submiteffect" }; // 暂存
    private static final String[] SHOWBUT_EDIT_ARR_G = new String[] { "bar_save", "bar_submit" };// 重新提交
    private static final String[] SHOWBUT_VIEW_ARR_A = new String[] { "bar_modify", "bar_submit", "bar_submiteffect" };// 暂存
    private static final String[] SHOWBUT_VIEW_ARR_G = new String[] { "bar_terminate", "bar_modify", "bar_submit" };// 重新提交
    private static final String[] SHOWBUT_VIEW_ARR_B = new String[] { "bar_unsubmit", "bar_terminate", "bar_viewflowchart" }; // 提交中
    private static final String[] SHOWBUT_VIEW_ARR_D = new String[] { "bar_terminate", "bar_viewflowchart" }; // 已发布
    private static final String[] SHOWBUT_VIEW_ARR_C = new String[] { "bar_viewflowchart" }; // 审核通过/审核中/已签署

    /**
     * Only the button state is set on bind.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        setButtonStatus();
    }

    protected void setButtonStatus() {
        OperationStatus operationStatus = getView().getFormShowParameter().getStatus();
        String billStatus = (String) getModel().getValue("billstatus");
        // ADDNEW shows save only; VIEW and EDIT depend on "billstatus".
        if (operationStatus.equals(OperationStatus.ADDNEW)) {
            setVisible(SHOWBUT_ADD_ARR);
        } else if (operationStatus.equals(OperationStatus.EDIT)) {
            if (HRStringUtils.equals(billStatus, BillStatusEnum.STATUS_RESUBMIT.getCode())) {
                // On resubmit the signing method is locked while save and submit stay available.
                getView().setEnable(false, "signway");//签署方式
                setVisible(SHOWBUT_EDIT_ARR_G);
            } else if (HRStringUtils.equals(billStatus, BillStatusEnum.STATUS_STAGING.getCode())) {
                setVisible(SHOWBUT_EDIT_ARR_A);
            } else {
                LOGGER.info("billStatus|{}", billStatus);
            }
            // The contract number becomes editable according to the code rule for this bill entity
            // and the bill's "ermanorg" id.
            long ermanorgId = getModel().getDataEntity().getLong("ermanorg.id");
            String contractNumberRule = ContractSignUtils.getContractNumberRuleBySignBill(getView().getEntityId());
            getView().setEnable(ContractSignUtils.codeRuleIsModify(contractNumberRule,
                    String.valueOf(ermanorgId)), "contractnumber");
        } else if (operationStatus.equals(OperationStatus.VIEW)) {
            // Status codes missing from this switch leave button visibility unchanged.
            switch (billStatus) {
                case "A":
                    setVisible(SHOWBUT_VIEW_ARR_A);
                    break;
                case "G":
                    setVisible(SHOWBUT_VIEW_ARR_G);
                    break;
                case "B":
                    setVisible(SHOWBUT_VIEW_ARR_B);
                    break;
                case "C":
                case "E":
                case "F":
                    setVisible(SHOWBUT_VIEW_ARR_C);
                    break;
                case "D":
                    setVisible(SHOWBUT_VIEW_ARR_D);
                    break;
                default:
                    break;
            }

            // Audit view runs after the status switch, so it hides editing buttons even when that
            // status showed them.
            if (ContractSignUtils.isAuditView(this.getView())) {
                this.getView().setVisible(Boolean.valueOf(false),
                    new String[] {"bar_save", "bar_submit", "bar_submiteffect", "bar_terminate", "bar_modify"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap"});
            }
        } else {
            LOGGER.warn("operationStatus|{}", operationStatus);
        }
        // Runs last, so the workflow flag decides the flowchart button's visibility over every
        // earlier setting.
        getView().setVisible(this.getModel().getDataEntity().getBoolean("isexistsworkflow"), new String[] {"bar_viewflowchart"});
    }

    /**
     * Shows the given buttons and hides the rest of the seven workflow buttons. For example, the
     * published array shows terminate and flowchart and hides save, modify, submit, unsubmit and
     * submit-effect. A button outside the seven is shown if listed but is never hidden here.
     */
    private void setVisible(String[] buttons) {
        // 全部流程按钮集合
        Set<String> allButtons = new HashSet<>();
        allButtons.add("bar_save");
        allButtons.add("bar_modify");
        allButtons.add("bar_submit");
        allButtons.add("bar_unsubmit");
        allButtons.add("bar_submiteffect");
        allButtons.add("bar_terminate");
        allButtons.add("bar_viewflowchart");

        // 流程按钮则显示
        getView().setVisible(Boolean.TRUE, buttons);
        // 排除需要显示的按钮
        allButtons.removeIf(bn -> Arrays.asList(buttons).contains(bn));
        // 隐藏其余按钮
        getView().setVisible(Boolean.FALSE, allButtons.toArray(new String[0]));
    }

}
