/*
 * Adjusts a list of sign-process handle bills. It hides the "tblcheck" control before data binding
 * and points the F7 picker of the "oldcontract.number" filter at another form. It sets a
 * termination tip before the "perterminate" operation, opens bills requested for editing in view
 * mode, and refreshes the list after a successful "confirmarchive".
 */
package kd.hr.hlcm.formplugin.handlebill;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.formplugin.signmgt.SignManageBaseListPlugin;

/**
 * @description: 签订流程单据列表插件
 */
public final class HandleBillListPlugin extends SignManageBaseListPlugin {

    private static final String FIELD_OLD_CONTRACT_NUMBER = "oldcontract.number";
    private static final String BILL_FORM_F7_ID = "hlcm_contract_allf7";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs after the parent's binding preparation, so the control stays hidden whatever the
        // parent set.
        getView().setVisible(Boolean.FALSE, new String[]{"tblcheck"});
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Other filter fields keep the picker the parent chose.
        if (HRStringUtils.equals(fieldName, FIELD_OLD_CONTRACT_NUMBER)) {
            //修改原合同F7显示
            args.setBillFormId(BILL_FORM_F7_ID);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The parent's handling runs only for this key; every other operation returns without
        // calling it.
        if (HRStringUtils.equals("perterminate", operateKey)) {
            String tip = ResManager.loadKDString("终止流程后人员的流程将全部终止，且不可撤销，如果确认终止，请填写以下信息：", "HandlerBillList_1",
                    "hr-hlcm-formplugin", new Object[0]);
            // The tip is stored before the parent call, so it is already in place while that call
            // runs.
            setTerminateTip(tip);
            super.beforeDoOperation(args);
        }
    }

    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        BillShowParameter parameter = evt.getParameter();
        // Only EDIT is switched to VIEW; other statuses, such as ADDNEW, pass through unchanged.
        if (parameter.getStatus() == OperationStatus.EDIT) {
            //以编辑状态打开的卡片改为浏览状态
            parameter.setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        // A missing or failed result skips the refresh.
        if (null != operationResult && operationResult.isSuccess()) {
            if (HRStringUtils.equals(e.getOperateKey(), "confirmarchive")){
                //列表data刷新
                getView().invokeOperation("refresh");
            }
        }
    }
}
