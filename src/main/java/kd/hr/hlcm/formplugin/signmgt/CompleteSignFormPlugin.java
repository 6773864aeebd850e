/*
 * When the user clicks complete-sign, this intercepts the operation and opens a modal
 * attachment-upload form in its place. That form receives the sign application's id, end date and
 * signed date. Two page-cache flags are set when the dialog opens: "ispre", and the uploaded flag
 * set to "false". When the dialog closes under the "upload" action, a TRUE result marks the upload
 * as done and runs "callconsent" and then "refresh". Any other result only clears "ispre". The
 * uploaded flag is removed in both cases.
 */
package kd.hr.hlcm.formplugin.signmgt;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.utils.SignUploadUtil;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * 点击完成签署时弹出附件上传界面
 */
public final class CompleteSignFormPlugin extends HRDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(CompleteSignFormPlugin.class);
    private static final String IS_COMP_SIGN_UPLOADED = "isCompSignUploaded";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // An operation already cancelled by an earlier handler is left alone, so the dialog is not
        // shown for it.
        if (!args.isCancel()) {
            if (HRStringUtils.equals("completesign", operateKey)) {
                IFormView formView = this.getView();
                IDataModel dataModel = this.getModel();
                IPageCache pageCache = this.getPageCache();
                // The original operation is always cancelled here; the real work runs later
                // through "callconsent", once the dialog returns TRUE.
                args.setCancel(true);
                DynamicObject dataEntity = dataModel.getDataEntity(true);
                //弹窗
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("hlcm_papersign_attach");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                DynamicObject signApplyDy = dataEntity.getDynamicObject("signapply");
                // The "upload" action id is what closedCallBack matches to recognise this dialog
                // closing.
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "upload"));
                formShowParameter.setCustomParam("id", signApplyDy.getPkValue());
                formShowParameter.setCustomParam("enddate", signApplyDy.getDate("enddate"));
                formShowParameter.setCustomParam("signeddate", signApplyDy.getDate("signeddate"));
                formShowParameter.setCustomParam("issignother", signApplyDy.getBoolean("issignother"));
                formShowParameter.setCustomParam("issignprotocol", signApplyDy.getBoolean("issignprotocol"));
                SignUploadUtil.setHeight(formShowParameter, signApplyDy);
                formView.showForm(formShowParameter);
                // These flags are written after showForm; closedCallBack clears the uploaded flag
                // whatever the dialog returns.
                pageCache.put("ispre", "true");
                pageCache.put(IS_COMP_SIGN_UPLOADED, "false");
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("upload", actionId)) {
            IPageCache pageCache = this.getPageCache();
            // Only a Boolean TRUE result counts as uploaded; a null result, such as from closing
            // the dialog without returning data, goes to the else branch.
            if (Boolean.TRUE.equals(closedCallBackEvent.getReturnData())) {
                // 是否已上传附件
                pageCache.put(IS_COMP_SIGN_UPLOADED, "true");
                // The uploaded flag reads "true" while these operations are invoked and is removed
                // straight afterwards.
                this.getView().invokeOperation("callconsent");
                this.getView().invokeOperation("refresh");
            } else {
                // 没有上传附件
                pageCache.remove("ispre");
            }
            pageCache.remove(IS_COMP_SIGN_UPLOADED);
            // 更新视图
            if (this.getView().getFormShowParameter().getFormId().equals(SignTabEnum.P_COMP.getSourceListFormId())) {
                this.getView().updateView();
            }
        }
    }
}
