/*
 * Guards and drives the stop-sign action on a signing-activity list. beforeDoOperation vets the
 * "stopsign" operation before it runs. The row must be the only one selected, the user must hold
 * both the form-level stop permission and the data-rule permission for that row, and the row's
 * process status must not be 1 or 2. Any failure shows a notification and cancels. After a
 * successful operation, afterDoOperation re-reads the same selected row and opens the
 * hlcm_stopsign modal with a "stop" callback, and closedCallBack reports success when that modal
 * returns "success". packageData separately formats the remaindays column.
 */
package kd.hr.hlcm.formplugin.signmgt;

import com.google.common.collect.Sets;

import java.util.Date;
import java.util.HashSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.utils.SignListPermissionUtils;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.utils.DateUtil;
import kd.sdk.hr.hlcm.common.enums.ProcessStatusEnum;

/**
 * 终止签署列表插件
 */
public final class StopSignListPlugin  extends HRDataBaseList {


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the stopsign operation is vetted; every other operation key passes through after
        // the base class handler.
        if ("stopsign".equals(operateKey)) {
            // 校验选中单据的数量
            IListView listView = (IListView)getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            int size = selectedRows.size();
            // Zero rows and several rows both fail, because all later steps, here and in
            // afterDoOperation, read only row 0.
            if (size != 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("每次只能终止一条数据，请选择需要终止签署的单据。",
                        "StopSignListPlugin_0", "hr-hlcm-formplugin", new Object[0]));
                args.setCancel(true);
            } else {
                Object primaryKeyValue = selectedRows.get(0).getPrimaryKeyValue();
                // 列表表单id
                String billFormId = listView.getBillFormId();
                // tableName is used only to fill the %s placeholder of the permission messages.
                String tableName = SignTabEnum.getTableNameByListFormId(billFormId);
                // 校验应用权限
                if (!SignListPermissionUtils.checkStopSignPermission(billFormId)) {
                    // 无“%s”的“终止签署”权限，请联系管理员。
                    this.getView().showErrorNotification(ResManager.loadKDString(
                            "无“%s”的“终止签署”权限，请联系管理员。", "StopSignListPlugin_1", "hr-hlcm-formplugin", tableName));
                    args.setCancel(true);
                    return;
                }

                // 检查数据范围权限
                String appId = getView().getFormShowParameter().getCheckRightAppId();
                if (!SignListPermissionUtils.checkStopSignDataRulePermission(billFormId, primaryKeyValue, appId)) {
                    // 很抱歉，您没有终止签署“%s”的数据规则权限，请联系管理员。
                    this.getView().showErrorNotification(ResManager.loadKDString(
                            "很抱歉，您没有终止签署“%s”的数据规则权限，请联系管理员。", "StopSignListPlugin_2",
                            "hr-hlcm-formplugin", tableName));
                    args.setCancel(true);
                    return;
                }

                // The selected row's primary key is used directly as the hlcm_activity key, and
                // only processstatus is loaded.
                DynamicObject activityDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_activity", "processstatus",
                        primaryKeyValue);
                // If no activity row is found, the operation is not cancelled.
                if (activityDy != null) {
                    String proStatus = activityDy.getString("processstatus");
                    // Status codes 1 and 2 block the stop, while any other value, including null,
                    // lets it proceed.
                    if (HRStringUtils.equals(ProcessStatusEnum.PROCESSED.getValue(), proStatus) ||
                            HRStringUtils.equals(ProcessStatusEnum.TERMINATED.getValue(), proStatus)) {
                        // The status code is turned into its display text for the message, so the
                        // user sees the combo label rather than the raw code.
                        String comboStr = SignActivityHelper.getComboStr(getView(), proStatus);
                        this.getView().showErrorNotification(ResManager.loadKDString(
                                "检测到当前活动状态为%s，不可终止签署。",  "StopSignListPlugin_3",
                                "hr-hlcm-formplugin", comboStr));
                        args.setCancel(true);
                    }
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Guards against a missing result before isSuccess is called.
        boolean isNotEmpty = !HRObjectUtils.isEmpty(operationResult);
        // 终止签署
        if (HRStringUtils.equals("stopsign", operateKey) && isNotEmpty &&operationResult.isSuccess()) {
            // 打开终止签署页面
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hlcm_stopsign");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The action id "stop" is what closedCallBack matches to recognise this modal's
            // return.
            CloseCallBack closeCallBack = new CloseCallBack(this, "stop");
            formShowParameter.setCloseCallBack(closeCallBack);

            IListView listView = (IListView)getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // Index 0 is the row vetted in beforeDoOperation, which cancels unless exactly one row
            // is selected.
            Object primaryKeyValue = selectedRows.get(0).getPrimaryKeyValue();
            // Reloads the activity with signapply as well as processstatus, since the earlier read
            // loaded only the status.
            DynamicObject activityDy = getActivityDy(primaryKeyValue);
            DynamicObject signApply = activityDy.getDynamicObject("signapply");
            // 签署申请
            if (signApply == null) { return;}
            Object pkValue = signApply.getPkValue();

            // The modal receives the sign application id as "id" and the activity id as
            // "activity".
            formShowParameter.setCustomParam("id", pkValue);
            formShowParameter.setCustomParam("activity", primaryKeyValue);
            getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // 终止签署返回值
        if (HRStringUtils.equals("stop", actionId)) {
            // Only the exact string "success" triggers the notice; a null or any other return
            // value shows nothing.
            if (returnData != null && HRStringUtils.equals("success", returnData.toString())) {
                this.getView().showSuccessNotification(ResManager.loadKDString(
                        "操作成功。", "StopSignListPlugin_4", "hr-hlcm-formplugin", new Object[0]));
            }
        }

    }

    /**
     * Formats cells column by column; only remaindays is changed, and other columns keep their
     * default formatting.
     */
    public void packageData(PackageDataEvent event) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String fieldKey = columnDesc.getFieldKey();

        if (HRStringUtils.equals(fieldKey, "remaindays")) {
            DynamicObject rowDy = event.getRowData(); // 行数据
            Date deadLine = rowDy.getDate("deadline");
            String processStatus = rowDy.getString("processstatus");

            // Only status codes 0 and 3 show remaining days.
            HashSet<String> remainDaysShowSets = Sets.newHashSet("0", "3");
            // 仅指定流程状态显示剩余天数
            if (deadLine != null &&remainDaysShowSets.contains(processStatus)) {
                // Shows the day difference from now to the deadline via DateUtil.getDateDiff. A
                // row with no deadline, or with another status, gets an empty cell instead.
                event.setFormatValue(DateUtil.getDateDiff(new Date(), deadLine));
            } else {
                event.setFormatValue("");
            }
        }
    }

    /**
     * Loads both fields afterDoOperation needs: the sign application reference and the process
     * status.
     */
    private DynamicObject getActivityDy(Object primaryKeyValue) {
        return HLCMCommonRepository.queryDynamicObjectByPk("hlcm_activity", "signapply,processstatus", primaryKeyValue);
    }
}
