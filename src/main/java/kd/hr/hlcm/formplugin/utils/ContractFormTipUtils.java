/*
 * Tips of the contract application pages: the single-row check before a process is terminated,
 * and the result told once the terminate dialog has closed.
 */
package kd.hr.hlcm.formplugin.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;

/**
 * 合同页面提示工具
 */
public final class ContractFormTipUtils {

    /**
     * Shared single instance; the class has no fields besides this one, so any caller can reuse it
     * through getInstance.
     */
    private static final ContractFormTipUtils INSTANCE = new ContractFormTipUtils();

    private ContractFormTipUtils() {
    }

    public static ContractFormTipUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 终止流程只能选择一行
     */
    public boolean checkTerminateSelectRowOne(IListView listView) {
        // Only a selection of exactly one row passes. Zero rows and several rows both fall through
        // to the tip and return false, so a caller can stop the terminate action.
        if (listView.getSelectedRows().size() == 1) {
            return true;
        }
        listView.showTipNotification(ResManager.loadKDString("请选择一条数据终止流程。", "ContractFormTipUtils_0",
            "hr-hlcm-formplugin", new Object[0]));
        return false;
    }

    /**
     * 终止流程弹窗关闭后提示结果，成功时刷新
     */
    public void showTerminateTip(ClosedCallBackEvent event, IFormView view) {
        // instanceof is false for null, so a null return value or a value of any other type ends
        // the method with no tip and no refresh.
        if (!(event.getReturnData() instanceof OperationResult)) {
            return;
        }
        OperationResult result = (OperationResult) event.getReturnData();
        if (result.isSuccess()) {
            view.showSuccessNotification(ResManager.loadKDString("终止流程成功。", "ContractFormTipUtils_1",
                "hr-hlcm-formplugin", new Object[0]));
            // The refresh runs only after success. A failed result leaves the page data as it is
            // and shows the result's own message instead.
            view.invokeOperation("refresh");
        } else {
            view.showErrorNotification(result.getMessage());
        }
    }
}
