/*
 * Runs the terminate step for bills chosen elsewhere and reports the result back to the page that
 * opened this dialog. When the dialog's "terminate" operation fires, the bill form id comes from
 * the parent view. The bill ids come from the opener's custom parameters, and the reason fields
 * come from the dialog's own model. These are passed to the platform "terminate" operation for
 * that bill form. A successful run also syncs hired persons for the same ids. beforeBindData only
 * swaps in an optional tip text supplied by the opener.
 */
package kd.hr.hlcm.formplugin.terminate;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.utils.HLCMCommonBusUtils;

//终止流程弹窗插件
public final class ConfirmTerminatePlugins extends AbstractFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(ConfirmTerminatePlugins.class);
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate source = ((FormOperate) args.getSource());
        String operateKey = source.getOperateKey();
        // A list parent gives its bill form id and a bill view parent gives its own form id; any
        // other parent leaves billFormId as the empty string and only logs a warning.
        IFormView parentView = getView().getParentView();
        //单据类型
        String billFormId = "";
        if (parentView instanceof IListView) {
            billFormId = ((IListView) parentView).getBillFormId();
        } else if (parentView instanceof BillView) {
            billFormId = parentView.getFormShowParameter().getFormId();
        } else {
            LOGGER.warn("billFormId is not instanceof IListView or BillView");
        }
        // Only the "terminate" key is handled; every other operation passes through untouched.
        if (operateKey.equals("terminate")) {
            // The opener supplies the ids as the JSON array "terminateIDs"; a null or empty array
            // cancels the operation without executing anything or returning data.
            JSONArray selectedRowIDs = (JSONArray) this.getView().getFormShowParameter().getCustomParam("terminateIDs");
            if (CollectionUtils.isEmpty(selectedRowIDs)) {
                args.setCancel(true);
                return;
            }
            //终止ID转为包装类
            Long[] ids = selectedRowIDs.toArray(new Long[selectedRowIDs.size()]);
            OperateOption operateOption = OperateOption.create();
            // 终止原因
            DynamicObject terminateDy = getModel().getDataEntity();
            DynamicObject reasonTerminate = terminateDy.getDynamicObject("terminatereason");
            // A missing reason throws KDBizException before any bill is touched, so the dialog
            // stays open for the user to fill it in.
            if (HRObjectUtils.isEmpty(reasonTerminate)) {
                throw new KDBizException(ResManager.loadKDString("请按要求填写“终止流程原因”。", "ConfirmTerminatePlugins_0", "hr-hlcm-formplugin", new Object[0]));
            }
            //终止原因描述
            String reasonTerminateDesc = terminateDy.getString("terminatereasondesc");
            // The reason is passed as its id string, and the free-text description is passed as
            // entered, possibly null.
            operateOption.setVariableValue("terminateReason", reasonTerminate.getString("id"));
            operateOption.setVariableValue("terminateReasonDesc", reasonTerminateDesc);
            //添加所属业务体id
            IFormView parentViewNoPlugin = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            String appId = parentViewNoPlugin.getFormShowParameter().getAppId();
            LOGGER.info("appId |{}", appId);
            operateOption.setVariableValue("currbizappid", appId);
            OperationResult terminateResult = OperationServiceHelper.executeOperate("terminate", billFormId, ids, operateOption);
            // Hired-person sync runs only after a fully successful terminate; a failed result
            // skips it.
            if (terminateResult.isSuccess()) {
                HLCMCommonBusUtils.syncHiredPersonWhenBillStatusChange(Arrays.asList(ids));
            }
            // The OperationResult goes back to the parent whether or not it succeeded, so the
            // parent decides how to report it.
            getView().returnDataToParent(terminateResult);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Label labelap = (Label) this.getControl("labelap");
        String tip =(String)this.getView().getFormShowParameter().getCustomParam("tip");
        // The label keeps its designed text unless the opener passed a non-empty "tip".
        if(HRStringUtils.isNotEmpty(tip)){
            labelap.setText(tip);
        }
    }
}
