/*
 * Intercepts two operations on the employee agreement list. invalidate checks add permission and
 * that only one row is selected, then opens hlcm_invalicontract in add-new mode as a modal,
 * passing the selected record's id. invalidaterecord checks query permission and opens the
 * hlcm_invalicontract records as a bos_list in a new main tab. A failed check cancels the
 * operation args, so standard processing stops. Any other operation key passes through untouched.
 */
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

public final class ContractFileEmpListPlugin extends HRDataBaseList {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        if(HRStringUtils.equals(operateKey, "invalidate")){
            // Add permission is checked here because invalidating creates a new invalidation
            // record.
            boolean success = ContractPermissionUtils.checkAddPermission(this.getView());
            // 校验权限，如果没有就取消
            if(!success){
                args.setCancel(true);
                return;
            }
            // 校验选中的记录是否是多行，如果是就中断
            if (getSelectedRows().size() != 1) {
                // The dialog carries a single source id, so no selected row or more than one is
                // rejected with a notice and the operation is cancelled.
                this.getView().showErrorNotification(ResManager.loadKDString("一次仅可选择一行合同或协议记录进行作废",
                    "ContractFileEmpListPlugin_0", "hr-hlcm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //弹出作废记录的填写弹窗
            showInvalidateDlp();
        } else if(HRStringUtils.equals(operateKey, "invalidaterecord")){
            // Viewing past records needs only query permission, not add permission.
            boolean success = ContractPermissionUtils.checkQueryPermission(this.getView());
            // 校验权限，如果没有就取消
            if(!success){
                args.setCancel(true);
                return;
            }
            // 弹出bos_list 合同作废记录的列表页
            showInvalidateRecordList();
        }
    }

    /**
     * 弹出bos_list 用工协议作废记录
     */
    private void showInvalidateRecordList() {
        ListShowParameter parameter = new ListShowParameter();
        // bos_list is the generic list shell, and setBillFormId picks the invalidation records it
        // lists.
        parameter.setFormId("bos_list");
        parameter.setBillFormId("hlcm_invalicontract");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Rights are set on the parameter directly, since the query permission check in
        // beforeDoOperation has already passed.
        parameter.setHasRight(true);
        parameter.setCaption(ResManager.loadKDString("用工协议作废记录", "ContractFileEmpListPlugin_1", "hr-hlcm-formplugin", new Object[0]));
        // Suffixing this view's page id ties the opened page to this list page.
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
        // ADDNEW opens a blank invalidation record rather than an existing one.
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        // 传入的参数是来源的id
        Long contractSourceId = (Long)getSelectedRows().getPrimaryKeyValues()[0];
        // The first selected key is cast to Long, so this list's primary keys must be Long values
        // or the cast fails.
        baseShowParameter.setCustomParam("contractsourceid", contractSourceId);
        // 窗口传递参数
        // pageId
        baseShowParameter.setPageId("hlcm_invalicontract" + this.getView().getPageId());
        // 标题
        baseShowParameter.setCaption(
            ResManager.loadKDString("用工协议记录作废", "ContractFileEmpListPlugin_2", "hr-hlcm-formplugin", new Object[0]));
        this.getView().showForm(baseShowParameter);
    }
}
