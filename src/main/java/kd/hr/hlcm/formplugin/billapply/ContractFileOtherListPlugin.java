package kd.hr.hlcm.formplugin.billapply;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.utils.ContractPermissionUtils;

/**
 * Handles the same two operations for the other supplementary agreement list. invalidate needs add
 * permission and at most one selected row, then opens hlcm_invalicontract as a modal in add-new
 * mode with the selected record's id. invalidaterecord needs query permission and opens the
 * invalidation records as a bos_list tab. Cancelling the args on a failed check stops standard
 * processing, and other operation keys pass through untouched. Only the captions and resource keys
 * differ from the employee and labor contract lists.
 */
public final class ContractFileOtherListPlugin extends HRDataBaseList {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        if(HRStringUtils.equals(operateKey, "invalidate")){
            // Add permission guards invalidation because it creates a new invalidation record.
            boolean success = ContractPermissionUtils.checkAddPermission(this.getView());
            // 校验权限，如果没有就取消
            if(!success){
                args.setCancel(true);
                return;
            }
            // 校验选中的记录是否是多行，如果是就中断
            if (getSelectedRows().size() != 1) {
                // Only one source id can be passed to the dialog, so a selection of no row or of
                // several rows is cancelled with an error notice.
                this.getView().showErrorNotification(ResManager.loadKDString("一次仅可选择一行合同或协议记录进行作废",
                    "ContractFileOtherListPlugin_1", "hr-hlcm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            showInvalidateDlp();
        } else if(HRStringUtils.equals(operateKey, "invalidaterecord")){
            // Browsing the invalidation history needs query permission only.
            boolean success = ContractPermissionUtils.checkQueryPermission(this.getView());
            // 校验权限，如果没有就取消
            if(!success){
                args.setCancel(true);
                return;
            }
            showInvalidateRecordList();
        }
    }

    /**
     * 弹出bos_list 其他附属协议作废记录
     */
    private void showInvalidateRecordList() {
        ListShowParameter parameter = new ListShowParameter();
        // The generic bos_list form shows the hlcm_invalicontract records named by setBillFormId.
        parameter.setFormId("bos_list");
        parameter.setBillFormId("hlcm_invalicontract");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The list is marked as having rights, since the query permission check already passed in
        // beforeDoOperation.
        parameter.setHasRight(true);
        parameter.setCaption(
            ResManager.loadKDString("其他附属协议作废记录", "ContractFileOtherListPlugin_0", "hr-hlcm-formplugin", new Object[0]));
        // Appending this view's page id ties the opened list to the calling list page.
        parameter.setPageId("hlcm_invalicontract" + this.getView().getPageId());
        this.getView().showForm(parameter);
    }

    /**
     * 作废窗口
     */
    private void showInvalidateDlp() {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("hlcm_invalicontract");
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // ADDNEW status makes the modal start a fresh invalidation record.
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        // 传入的参数是来源的id
        Long contractSourceId = (Long)getSelectedRows().getPrimaryKeyValues()[0];
        // The first selected primary key, cast to Long, goes to the modal as contractsourceid.
        baseShowParameter.setCustomParam("contractsourceid", contractSourceId);
        // 窗口传递参数
        baseShowParameter.setPageId("hlcm_invalicontract" + this.getView().getPageId());
        baseShowParameter.setCaption(
            ResManager.loadKDString("其他附属协议记录作废", "ContractFileOtherListPlugin_2", "hr-hlcm-formplugin", new Object[0]));
        this.getView().showForm(baseShowParameter);
    }
}
