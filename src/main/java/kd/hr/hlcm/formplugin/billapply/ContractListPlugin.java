package kd.hr.hlcm.formplugin.billapply;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.utils.ContractPermissionUtils;

/**
 * Adds invalidation handling to the labor contract list and refreshes the list after renewinquiry.
 * invalidate needs add permission and at most one selected row, then opens hlcm_invalicontract as
 * a modal in add-new mode with the selected record's id. invalidaterecord needs query permission
 * and opens the invalidation records as a bos_list in a new main tab. A failed check cancels the
 * args before standard processing runs. afterDoOperation then reloads the list once a renewinquiry
 * operation has finished.
 */
public final class ContractListPlugin extends HRDataBaseList {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        if(HRStringUtils.equals(operateKey, "invalidate")){
            // Add permission guards invalidation because the dialog creates a new record.
            boolean success = ContractPermissionUtils.checkAddPermission(this.getView());
            // 校验权限，如果没有就取消
            if(!success){
                args.setCancel(true);
                return;
            }
            // 校验选中的记录是否是多行，如果是就中断
            if (getSelectedRows().size() != 1) {
                // One source id is passed to the dialog, so selecting no row or more than one shows
                // an error and cancels.
                this.getView().showErrorNotification(ResManager.loadKDString("一次仅可选择一行合同或协议记录进行作废",
                    "ContractListPlugin_0", "hr-hlcm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //弹出作废记录的填写弹窗
            showInvalidateDlp();
        } else if(HRStringUtils.equals(operateKey, "invalidaterecord")){
            // Viewing the invalidation history requires query permission only.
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
     * 弹出bos_list 合同作废记录
     */
    private void showInvalidateRecordList() {
        ListShowParameter parameter = new ListShowParameter();
        // bos_list is the generic list shell, and the bill form id selects the invalidation
        // records it shows.
        parameter.setFormId("bos_list");
        parameter.setBillFormId("hlcm_invalicontract");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Rights are granted on the parameter because the query permission check has already
        // passed.
        parameter.setHasRight(true);
        parameter.setCaption(ResManager.loadKDString("劳动合同作废记录", "ContractListPlugin_1", "hr-hlcm-formplugin", new Object[0]));
        // The page id combines the form id with this view's page id, tying the list to this page.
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
        // ADDNEW opens a blank invalidation record for the selected contract.
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        // 传入的参数是来源的id
        Long contractSourceId = (Long)getSelectedRows().getPrimaryKeyValues()[0];
        // The first selected key is cast to Long and sent as contractsourceid, so primary keys
        // here must be Long.
        baseShowParameter.setCustomParam("contractsourceid", contractSourceId);
        baseShowParameter.setPageId("hlcm_invalicontract" + this.getView().getPageId());
        baseShowParameter.setCaption(
            ResManager.loadKDString("员工劳动合同档案作废", "ContractListPlugin_2", "hr-hlcm-formplugin", new Object[0]));
        this.getView().showForm(baseShowParameter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The key is read after the operation completes, and every key other than renewinquiry is
        // ignored.
        String operateKey = args.getOperateKey();
        // renewinquiry操作后刷新本页面
        if ("renewinquiry".equals(operateKey)) {
            // invokeOperation runs the list's own refresh operation, so rows changed by
            // renewinquiry are reloaded rather than left as first shown.
            this.getView().invokeOperation("refresh");
        }
    }
}
