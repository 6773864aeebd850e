/*
 * Gates confirm-template operations on a single-record edit form. The first click is always
 * cancelled, and a "pre"-prefixed validation runs through the template. After that, the code shows
 * either a yes/no box or, for compsign and for submiteffect on a paper sign way, a modal upload
 * form. The real operation runs later, from confirmCallBack or closedCallBack. The page cache
 * carries the state between these calls: "ispre" lets the next pass through beforeDoOperation go
 * uncancelled once, and the two upload flags record which operation is waiting for an upload
 * ("false") or has finished one ("true").
 */
package kd.hr.hlcm.formplugin.common;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmEnum;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.domian.utils.AttachmentUtils;
import kd.hr.hlcm.business.domian.utils.SignUploadUtil;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * @Description: 单选 操作类 表单插件
 */
public final class ConfirmCommonFormPlugin extends HRDataBaseEdit {
    /**
     * 是否点击了生成公司签署件确认弹窗中的且上传了附件
     */
    private static final String IS_COMP_SIGN_UPLOADED = "isCompSignUploaded";
	/**
     * 是否点击了确认生效确认弹窗中的且上传了附件
     */
    private static final String IS_SUBMIT_EFFECT_UPLOADED = "isSubmitEffectUploaded";

    /**
     * 按钮校验
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // 合同下载预览不做事件校验
        if (args.isCancel() || Arrays.asList("contractdownload", "contractpreview", "topcontractdownload", "topcontractpreview").contains(operateKey)) {
            return;
        }
        IFormView formView = this.getView();
        // 提交并生效交给签、审、作体系处理，不用再弹确认弹窗
        if (HRStringUtils.equals(operateKey, "submit")) return;
        IDataModel dataModel = this.getModel();
        IPageCache pageCache = getPageCache();
        // 根据标识获取对应的抽象类处理
        MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(operateKey);
        if (template == null) {
            return;
        }
        // 支持单选的情况不将取消操作放过去，而是支持多选一样，对数据进行先校验阶段处理
        String isPre = pageCache.get("ispre");
        // The ispre flag marks re-entry. confirmCallBack and the upload path set it just before
        // the real operation runs, so the next pass consumes it once and lets the operation
        // through uncancelled. A pass with no flag always ends cancelled.
        if ("true".equals(isPre)) {
        	pageCache.remove("ispre");
        	return;
        }
        // 先取消操作，以免失败
        args.setCancel(true);
        // 先校验
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        Object pkValue = dataEntity.getPkValue();
        // Validation calls the template with the key prefixed by "pre", so "compsign" becomes
        // "precompsign", and passes the current record's primary key as the only id. An empty
        // result means the check passed.
        String errorInfo = template.invokeOperation(formView, "pre" + operateKey, new Object[]{pkValue});
        if (HRStringUtils.isEmpty(errorInfo)) {
        	boolean isCompSign = HRStringUtils.equals(operateKey, "compsign");
        	// submiteffect needs the upload form only when the record's signway equals the paper
        	// sign way's combined key. With any other sign way it falls through to the plain
        	// yes/no box below.
        	boolean isPaperSubmitEffect = HRStringUtils.equals(operateKey, "submiteffect") && HRStringUtils.equals(dataEntity.getString("signway"), SignWayEnum.PAPER.getCombKey());
        	
        	// 若点击了生成公司签署件操作，则应该显示上传界面
            if (isCompSign || isPaperSubmitEffect) {
                String isCompSignUploaded = pageCache.get(IS_COMP_SIGN_UPLOADED);
                String isSubmitEffectUploaded = pageCache.get(IS_SUBMIT_EFFECT_UPLOADED);
                // A "true" flag means the upload for this operation already returned successfully.
                // The flag is consumed here and the method ends with the click still cancelled, so
                // a second upload form does not open.
                if (HRStringUtils.equals(isCompSignUploaded, "true")) {
                    pageCache.remove(IS_COMP_SIGN_UPLOADED);
                } else if (HRStringUtils.equals(isSubmitEffectUploaded, "true")) {
                    pageCache.remove(IS_SUBMIT_EFFECT_UPLOADED);
                } else {
                    FormShowParameter formShowParameter = new FormShowParameter();
                    if (isPaperSubmitEffect) {
                    	formShowParameter.setCaption(ResManager.loadKDString("确认提交并生效", "ConfirmCommonFormPlugin_0", "hr-hlcm-formplugin", new Object[0]));
                    }
                    // The upload form opens modally, and closing it reaches closedCallBack with
                    // action id "upload". The record id, end and signed dates, and the two sign
                    // flags are passed as custom parameters, and SignUploadUtil sizes the form
                    // from the record.
                    formShowParameter.setFormId("hlcm_papersign_attach");
                    formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, "upload"));
                    formShowParameter.setCustomParam("id", dataEntity.getPkValue());
                    formShowParameter.setCustomParam("enddate", dataEntity.getDate("enddate"));
                    formShowParameter.setCustomParam("signeddate", dataEntity.getDate("signeddate"));
                    formShowParameter.setCustomParam("issignother", dataEntity.getBoolean("issignother"));
                    formShowParameter.setCustomParam("issignprotocol", dataEntity.getBoolean("issignprotocol"));
                    SignUploadUtil.setHeight(formShowParameter, dataEntity);
                    formView.showForm(formShowParameter);
                    // These are set after the form is shown. ispre lets the later re-entered
                    // operation pass once, and the "false" flag records the pending operation,
                    // which closedCallBack reads to choose between compsign and submiteffect.
                    pageCache.put("ispre", "true");
                    pageCache.put(isCompSign ? IS_COMP_SIGN_UPLOADED : IS_SUBMIT_EFFECT_UPLOADED, "false");
                }
            } else {
            	// Every other gated key gets the template's yes/no box. Its callback id is the
            	// operate key, which confirmCallBack uses to find the same template again.
            	template.singleOkCancelBox(formView, pkValue, new ConfirmCallBackListener(operateKey, this));
            }
        } else {
        	// A failed pre-check on submiteffect shows no notification from here; for every other
        	// key the error text is shown. In both cases any stale ispre marker is dropped, so the
        	// next click starts with validation.
        	if (!HRStringUtils.equals(operateKey, "submiteffect")) {
        		formView.showErrorNotification(errorInfo);
            }
            pageCache.remove("ispre");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Runs after any key starting with "pre", compared case-insensitively, and after the four
        // contract download and preview keys. It rebinds attachments to the view and refreshes the
        // attachment panel.
        if (HRStringUtils.startsWithIgnoreCase(args.getOperateKey(), "pre") || Arrays.asList("contractdownload", "contractpreview", "topcontractdownload", "topcontractpreview").contains(args.getOperateKey())) {
            IFormView formView = this.getView();
            AttachmentUtils.bindAttachment(formView);
            formView.updateView("attachmentpanel");

            String formId = getView().getFormShowParameter().getFormId();
            //协议归档 或 合同核对 或 待停用的合同操作时 刷新纸质附件
            if (SignTabEnum.P_ARCHIVE.getSourceListFormId().equals(formId) || SignTabEnum.P_CHECK.getSourceListFormId().equals(formId) || SignTabEnum.P_STOP.getSourceListFormId().equals(formId)) {
               // Paper attachments are refreshed only when the form's id matches the source list
               // form of the archive, check or stop tab.
               formView.updateView("paperattachment");
            }
        }
    }

    /**
     * 单选 的确认弹窗回调方法
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        IFormView formView = this.getView();
        // 获取处理类
        MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(callBackId);
        // 不存在直接中断
        if (template != null) {
            // Only a Yes answer goes on. Any other answer leaves the cancelled operation undone
            // and the cache unchanged.
            if (event.getResult() == MessageBoxResult.Yes) {
            	IPageCache pageCache = getPageCache();
                // This is set before the template runs the operation, so a beforeDoOperation
                // entered again for the same key finds the marker and lets the operation through.
                pageCache.put("ispre", "true");
                /* 权限检查
                 */
                // 添加前端权限功能点 应用ID
                String appId = this.getView().getFormShowParameter().getCheckRightAppId();
                // Permission is checked with the callback key, the template's name and the form's
                // check-right app id. A non-empty message drops the marker and stops the method
                // before the operation is invoked.
                String permissionValidateErrorInfo = ISignManageService.getInstance().permissionValidate(formView,callBackId,template.getName(),appId);
                if (!HRStringUtils.isEmpty(permissionValidateErrorInfo)) {
                    // 校验失败返回失败信息并跳出
                    formView.showErrorNotification(permissionValidateErrorInfo);
                    pageCache.remove("ispre");
                    return;
                }
                // 根据标志调用对应操作的方法
                IDataModel dataModel = this.getModel();
                Object billPkValue = dataModel.getDataEntity().getPkValue();
                // This time the real key is used, without the "pre" prefix, on the current
                // record's primary key.
                String errorInfo = template.invokeOperation(formView, callBackId, new Object[]{billPkValue});

                if (HRStringUtils.isEmpty(errorInfo)) {
                	// 提交并生效成功后，后台会发邮件或者消息给员工，不需要提示
                	if (!HRStringUtils.equals(callBackId, "unsubmit") && !HRStringUtils.equals(callBackId, "submiteffect")){
                		formView.showSuccessNotification(template.getSingleOkSuccessMessage());
                	}
                	// The refresh runs after every successful invocation, including the unsubmit
                	// and submiteffect keys that get no toast. A non-empty error result is shown.
                	formView.invokeOperation("refresh");
                } else {
                    formView.showErrorNotification(errorInfo);
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the upload form opened in beforeDoOperation uses the "upload" action id. Other
        // close callbacks fall through to the superclass alone.
        if (HRStringUtils.equals("upload", actionId)) {
            IPageCache pageCache = getPageCache();
            // 生成签署件上传后执行
            if (Boolean.TRUE.equals(closedCallBackEvent.getReturnData())) {
                // 是否是公司签署之前弹出的上传页面
                String isCompSignUploaded = pageCache.get(IS_COMP_SIGN_UPLOADED);
                // 标记为false，上传前确认的是「公司签署」
                boolean isCompSignUploading = HRStringUtils.equals(isCompSignUploaded, "false");
                // The pending flag is still "false" only when compsign opened the upload. Any
                // other value, including an absent one, is treated as submiteffect. Setting the
                // flag to "true" mirrors the state that beforeDoOperation checks for a finished
                // upload.
                pageCache.put(isCompSignUploading ? IS_COMP_SIGN_UPLOADED : IS_SUBMIT_EFFECT_UPLOADED, "true");
                String operateKey = isCompSignUploading ? "compsign" : "submiteffect";
                // 根据标志调用对应操作的方法
                MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(operateKey);
                // 获取当前页面控制器
                IFormView formView = getView();
                /* 权限检查
                 */
                // 添加前端权限功能点 应用ID
                String appId = formView.getFormShowParameter().getCheckRightAppId();
                String permissionValidateErrorInfo = ISignManageService.getInstance().permissionValidate(formView, operateKey,template.getName(),appId);
                if (!HRStringUtils.isEmpty(permissionValidateErrorInfo)) {
                    // 校验失败返回失败信息
                    formView.showErrorNotification(permissionValidateErrorInfo);
                    pageCache.remove("ispre");
                } else {
                    IDataModel dataModel = this.getModel();
                    Object billPkValue = dataModel.getDataEntity().getPkValue();
                    // The error text returned by the template is shown.
                    String errorInfo = template.invokeOperation(formView, operateKey, new Object[]{billPkValue});
                    if (!HRStringUtils.isEmpty(errorInfo)) {
                        formView.showErrorNotification(errorInfo);
                    }
                }
            }else{
            	// Closing without a TRUE return value counts as no upload. The ispre marker is
            	// dropped, so the next click validates again.
            	pageCache.remove("ispre");
            }
            // Both flags are cleared on every close of the upload form, whatever the outcome, so
            // they never outlive one upload round.
            pageCache.remove(IS_COMP_SIGN_UPLOADED);
            pageCache.remove(IS_SUBMIT_EFFECT_UPLOADED);
            // 刷新列表
            if (getView().getFormShowParameter().getFormId().equals(SignTabEnum.P_COMP.getSourceListFormId())) {
                // Only a form opened from the company-sign tab's source list gets a full view
                // update once the upload form closes.
                getView().updateView();
            }
        }
    }
}
