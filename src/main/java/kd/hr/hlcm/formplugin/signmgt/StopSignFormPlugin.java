/*
 * Guards the stopsign operation on a sign-activity form and then opens the hlcm_stopsign dialog.
 * beforeDoOperation cancels the operation while the activity's processstatus is "1" or "2".
 * afterDoOperation, on success, opens the dialog modally with the sign apply key, the activity key
 * and whether the parent form is a workflow task. closedCallBack shows a success notice when the
 * dialog returns "success" under the "stop" action.
 */
package kd.hr.hlcm.formplugin.signmgt;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.sdk.hr.hlcm.common.enums.ProcessStatusEnum;

/**
 *@desc 签订管理终签界面
 */
public final class StopSignFormPlugin extends HRDataBaseEdit {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // 终签
        if ("stopsign".equals(operateKey)) {
            // 签订活动主键
            Object primaryKey = this.getModel().getDataEntity().getPkValue();
            // This form's own key is the hlcm_activity key; if no activity is found the operation
            // proceeds.
            DynamicObject activityDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_activity", "processstatus",primaryKey);
            if (activityDy != null) {
                String proStatus = activityDy.getString("processstatus");
                if (HRStringUtils.equals(ProcessStatusEnum.PROCESSED.getValue(),proStatus)||HRStringUtils.equals(ProcessStatusEnum.TERMINATED.getValue(),proStatus)){
                    String comboStr = SignActivityHelper.getComboStr(this.getView(), proStatus);
                    this.getView().showErrorNotification(ResManager.loadKDString("检测到当前活动状态为%s，不可终止签署。",
                            "StopSignFormPlugin_2", "hr-hlcm-formplugin", comboStr));
                    // Cancelling here also means afterDoOperation sees no successful stopsign, so
                    // no dialog opens.
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A missing operation result counts as not successful.
        boolean isNotEmpty = !HRObjectUtils.isEmpty(operationResult);
        if (HRStringUtils.equals("stopsign", operateKey) && isNotEmpty && operationResult.isSuccess()) {

            // Any parent form id starting with "wf_task", ignoring case, is treated as a workflow
            // task.
            boolean isWfTask = HRStringUtils.startsWithIgnoreCase(getView().getFormShowParameter().getParentFormId(),"wf_task");

            // 操作成功，打开终止签署页面
            FormShowParameter formShowParameter = new FormShowParameter();
            // The dialog is modal, and the "stop" action id below links its close to
            // closedCallBack.
            formShowParameter.setFormId("hlcm_stopsign");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack closeCallBack = new CloseCallBack(this, "stop");
            formShowParameter.setCloseCallBack(closeCallBack);

            Object primaryKeyValue = this.getModel().getDataEntity().getPkValue();
            DynamicObject activityDy = this.getActivityDy(primaryKeyValue);
            DynamicObject signApply = activityDy.getDynamicObject("signapply");
            // An activity with no sign apply opens no dialog, since the dialog needs that key as
            // "id".
            if (signApply == null) {
                return;
            }
            Object pkValue = signApply.getPkValue();
            formShowParameter.setCustomParam("id", pkValue);
            formShowParameter.setCustomParam("activity", primaryKeyValue);
            // Sent as "true" or "false" because the dialog compares it with
            // Boolean.TRUE.toString(). With no showway set, the dialog takes the non-"hstc"
            // permission path.
            formShowParameter.setCustomParam("isWfTask", String.valueOf(isWfTask));
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if (HRStringUtils.equals("stop", actionId) && returnData != null
                && HRStringUtils.equals("success", returnData.toString())) {
            this.getView().showSuccessNotification(
                    ResManager.loadKDString("操作成功。", "StopSignFormPlugin_3", "hr-hlcm-formplugin"));
        }
    }

    /**
     * @desc 获取签订活动动态对象
     */
    private DynamicObject getActivityDy(Object primaryKeyValue) {
        // Loads only signapply and processstatus for the activity key.
        return HLCMCommonRepository.queryDynamicObjectByPk("hlcm_activity","signapply,processstatus", primaryKeyValue);
    }
}
