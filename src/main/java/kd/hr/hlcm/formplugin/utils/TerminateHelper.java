/*
 * Gates the "perterminate" operation before it runs. On a list view it requires exactly one
 * selected row and loads that bill's handlestatus and activityins from hlcm_contractapplybase. On
 * a bill form it uses the bound data entity directly. Either way the bill goes to statusValidate,
 * which either cancels the operation and shows the returned message, or opens the operation page
 * through TerminateUtils with the bill id. Callers pass the beforeDoOperation event so that
 * cancelling here stops the operation in the framework.
 */
package kd.hr.hlcm.formplugin.utils;

import com.google.common.collect.Lists;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.TerminateRepository;
import kd.hr.hlcm.business.domian.utils.TerminateUtils;

public class TerminateHelper {
    /**
     * Throwing here blocks any instance from being created, even through reflection; the class
     * only holds static helpers.
     */
    private TerminateHelper() {
        throw new IllegalStateException();
    }

    /**
     * 操作校验
     * @param formView 视图
     * @param tip 提示
     * @param formPlugin 表单插件
     * @param evt 事件参数
     */
    public static void terminateValidate(IFormView formView, String tip, IFormPlugin formPlugin,
                                         BeforeDoOperationEventArgs evt) {
        // The cast assumes the event source is a FormOperate. Any operation key other than
        // perterminate returns at once, so this helper can be called for every operation.
        FormOperate source = (FormOperate) evt.getSource();
        String operateKey = source.getOperateKey();
        if (!HRStringUtils.equals(operateKey, "perterminate")) {
            return;
        }

        // A list view has no single bound entity, so the bill has to be loaded by the selected
        // row's primary key.
        if (formView instanceof IListView) {
            IListView listView = (IListView) formView;
            // 校验列表选择行是否只有一行
            if (ContractFormTipUtils.getInstance().checkTerminateSelectRowOne(listView)) {
                // If the query returns null, map yields an empty Optional and nothing happens: the
                // operation is neither cancelled nor redirected.
                listView.getSelectedRows().stream().findFirst()
                    .map(ListSelectedRow::getPrimaryKeyValue)
                    .map(primaryKeyValue -> HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase",
                        String.join(",", Lists.newArrayList("handlestatus", "activityins")),
                        primaryKeyValue))
                    .ifPresent(selectedBill -> statusValidate(selectedBill, formView, tip, formPlugin, evt));
            } else {
                // The single-row check failed, and cancelling keeps the operation from running on
                // zero or several rows.
                evt.setCancel(true);
            }
        } else {
            DynamicObject signBill = formView.getModel().getDataEntity();
            statusValidate(signBill, formView, tip, formPlugin, evt);
        }
    }

    /**
     * 下一步业务状态校验
     * @param signBill dynamicObject
     * @param formView 视图
     * @param tip 提示
     * @param formPlugin 表单插件
     * @param evt 事件参数
     */
    private static void statusValidate(DynamicObject signBill, IFormView formView, String tip, IFormPlugin formPlugin,
                                       BeforeDoOperationEventArgs evt) {
        // A present Optional carries the message explaining why the bill's status blocks this
        // step; an empty one means the step may go on.
        Optional<String> optionalResult = TerminateRepository.getInstance().validateStatus(signBill);
        if (optionalResult.isPresent()) {
            evt.setCancel(true);
            formView.showErrorNotification(optionalResult.get());
        } else {
            // The bill's id is passed as the primary key for the page opened by TerminateUtils,
            // together with the tip text and the calling plugin.
            long pkValue = signBill.getLong("id");
            TerminateUtils.getInstance().showOperationPage(tip, formView, pkValue, formPlugin);
        }
    }
}
