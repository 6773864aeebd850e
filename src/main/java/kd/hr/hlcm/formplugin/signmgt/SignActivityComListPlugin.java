/*
 * A list of signing activities. It sorts the rows by deadline, then signed date, then process
 * status. A hyperlink click opens the linked sign application bill read-only in a new main tab.
 * Before "stopsign" runs, the selection and permissions are checked, and so is the activity's
 * status. After a successful stopsign, a modal stop-sign form opens, and its "stop" callback shows
 * a success message when it returns "success". While rows are packaged, the remaining-days column
 * is filled in only for certain statuses.
 */
package kd.hr.hlcm.formplugin.signmgt;

import com.google.common.collect.Sets;

import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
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
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.utils.SignListPermissionUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.utils.DateUtil;

/**
 * 签署异步活动界面插件
 */
public class SignActivityComListPlugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // Rows are sorted by the earliest deadline first, then by the earliest signed date, and
        // then by process status, all ascending.
        setFilterEvent.setOrderBy("deadline asc,signapply.signeddate asc,processstatus asc");
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink behaviour is cancelled, because the row belongs to an activity
        // while the page to open is its sign application bill.
        args.setCancel(true);
        Object primaryKeyValue = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        DynamicObject activityDy = getActivityDy(primaryKeyValue);
        DynamicObject signApply = activityDy.getDynamicObject("signapply");
        // Activities with no linked sign application, or whose application record cannot be
        // loaded, open nothing.
        if (signApply == null) {
            return;
        }
        Object pkValue = signApply.getPkValue();
        DynamicObject signDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_signmanagebase", "empname,protocoltype", pkValue);
        if (signDy == null) {
            return;
        }
        String protocolType = signDy.getString("protocoltype");
        String name = signDy.getString("empname");
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setPkId(pkValue);
        String caption = String.format(Locale.ROOT, ResManager.loadKDString("%1$s签署：%2$s", "SignActivityComListPlugin_0", "hr-hlcm-formplugin"),
                ProtocolTypeEnum.loadKDStringByKey(protocolType), name);
        billShowParameter.setCaption(caption);
        IListView view = (IListView) this.getView();
        String billFormId = view.getBillFormId();
        // The bill form is derived from this list's form id through SignTabEnum, so each signing
        // tab opens its own bill form.
        billShowParameter.setFormId(SignTabEnum.getFormIdByListFormId(billFormId));
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The activity id is passed along, so the opened bill knows which activity it was reached
        // from.
        billShowParameter.setCustomParam("activity", primaryKeyValue);
        // The page id joins the parent page id, the form id, the key's hashCode and the current
        // user id, e.g. parent "P", form "F", hash 42, user 7 gives "P_F_42_7", so the same row
        // opened again by the same user yields the same id.
        String pageId = String.format(Locale.ROOT, "%s_%s_%d_%d", this.getView().getPageId(),
                billShowParameter.getFormId(), primaryKeyValue.hashCode(), RequestContext.get().getCurrUserId());
        billShowParameter.setPageId(pageId);
        this.getView().showForm(billShowParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = ((FormOperate) args.getSource());
        String operateKey = operate.getOperateKey();
        if ("stopsign".equals(operateKey)) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            int size = selectedRows.size();
            // Stopping works on exactly one row; selecting none or several cancels with an error.
            if (size != 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("每次只能终止一条数据，请选择需要终止签署的单据。",
                        "SignActivityComListPlugin_3", "hr-hlcm-formplugin"));
                args.setCancel(true);
            } else {
                Object primaryKey = selectedRows.get(0).getPrimaryKeyValue();
                String billFormId = listView.getBillFormId();
                // 没有权限则直接返回
                String tableName = SignTabEnum.getTableNameByListFormId(billFormId);
                // Function permission is checked before data-rule permission; each failure cancels
                // the operation and returns before the status is looked up.
                if (!SignListPermissionUtils.checkStopSignPermission(billFormId)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“%s”的“终止签署”权限，请联系管理员。",
                            "SignActivityComListPlugin_5", "hr-hlcm-formplugin", tableName));
                    args.setCancel(true);
                    return;
                }
                String appId = this.getView().getFormShowParameter().getCheckRightAppId();
                if (!SignListPermissionUtils.checkStopSignDataRulePermission(billFormId, primaryKey, appId)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("很抱歉，您没有终止签署“%s”的数据规则权限，请联系管理员。",
                            "SignActivityComListPlugin_6", "hr-hlcm-formplugin", tableName));
                    args.setCancel(true);
                    return;
                }

                DynamicObject activityDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_activity", "processstatus", primaryKey);
                if (activityDy != null) {
                    String proStatus = activityDy.getString("processstatus");
                    // Process status "1" or "2" blocks stopping; the message shows that status's
                    // display text from getComboStr.
                    if (HRStringUtils.equals("1", proStatus) || HRStringUtils.equals("2", proStatus)) {
                        String comboStr = SignActivityHelper.getComboStr(getView(), proStatus);
                        this.getView().showErrorNotification(ResManager.loadKDString("检测到当前活动状态为%s，不可终止签署。",
                                "SignActivityComListPlugin_4", "hr-hlcm-formplugin", comboStr));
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
        boolean isNotEmpty = !HRObjectUtils.isEmpty(operationResult);

        // The stop-sign dialog opens only after the operation has succeeded, with "stop" as the
        // callback id that closedCallBack matches.
        if (HRStringUtils.equals("stopsign", operateKey) && isNotEmpty && operationResult.isSuccess()) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hlcm_stopsign");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack closeCallBack = new CloseCallBack(this, "stop");
            formShowParameter.setCloseCallBack(closeCallBack);

            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // Reads the first selected row; beforeDoOperation already made sure exactly one row
            // was selected.
            Object primaryKeyValue = selectedRows.get(0).getPrimaryKeyValue();
            DynamicObject activityDy = getActivityDy(primaryKeyValue);
            DynamicObject signApply = activityDy.getDynamicObject("signapply");
            if (signApply == null) {
                return;
            }
            Object pkValue = signApply.getPkValue();
            formShowParameter.setCustomParam("id", pkValue);
            formShowParameter.setCustomParam("activity", primaryKeyValue);
            this.getView().showForm(formShowParameter);
        }
    }

    /**
     * 关闭弹框的回调事件
     *
     * @param closedCallBackEvent 关闭弹框事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Only a return value whose string form is "success" shows the message; closing the dialog
        // in any other way stays silent.
        if (HRStringUtils.equals("stop", actionId) && returnData != null && HRStringUtils.equals("success", returnData.toString())) {
            this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "SignActivityComListPlugin_1", "hr-hlcm-formplugin"));
        }
    }

    /**
     * 配置剩余天数字段展示逻辑
     *
     * @param event packageData事件
     */
    public void packageData(PackageDataEvent event) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // Only the "remaindays" column is formatted; every other column keeps its default value.
        if (HRStringUtils.equals(fieldKey, "remaindays")) {
            DynamicObject rowDy = event.getRowData();
            Date deadLine = rowDy.getDate("deadline");
            String processStatus = rowDy.getString("processstatus");

            // The remaining days are shown only for process status "0" or "3" with a deadline set;
            // a row with status "1", or with no deadline, shows an empty cell.
            HashSet<String> remainDaysShowSets = Sets.newHashSet("0", "3");
            if (deadLine != null && remainDaysShowSets.contains(processStatus)) {
                event.setFormatValue(DateUtil.getDateDiff(new Date(), deadLine));
            } else {
                event.setFormatValue("");
            }
        }
    }

    /**
     * 根据activity id查询签署异步活动.
     *
     * @param primaryKeyValue 主键id
     * @return DynamicObject
     */
    private DynamicObject getActivityDy(Object primaryKeyValue) {
        // Loads only the signapply and processstatus fields, which is all the callers read.
        return HLCMCommonRepository.queryDynamicObjectByPk("hlcm_activity", "signapply,processstatus", primaryKeyValue);
    }
}
