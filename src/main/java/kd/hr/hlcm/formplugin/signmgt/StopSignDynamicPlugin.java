/*
 * Stops a signing process when the user confirms the stop-sign dialog. The dialog relies on the
 * custom params id, activity, showway, entityId and isWfTask set by whoever opens it. On confirm
 * it locks the sign record by id, checks the activity status, the chosen stop reason and the
 * caller's stop-sign permission. It then, in one transaction, marks the hlcm_signmanagebase record
 * and its entry rows as stopped and terminates a pending hlcm_activity. After the transaction it
 * clears the cache, terminates the sign activity, messages the employee, syncs statuses to
 * pre-warning and returns "success" to the parent.
 */
package kd.hr.hlcm.formplugin.signmgt;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.domian.repository.BosUserRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.domian.utils.SignListPermissionUtils;
import kd.hr.hlcm.common.enums.EmpCompSignStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.sdk.hr.hlcm.common.enums.BillStatusEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;
import kd.sdk.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.sdk.hr.hlcm.common.enums.SignStatusEnum;

/**
 *@desc 终签动态表单插件
 */
public final class StopSignDynamicPlugin extends HRDataBaseEdit {

    private static final String BTN_CONFIRM = "btn_confirm";
    /**
     * Read as a property path on the dialog's data entity, so only the reason's key is written to
     * terminatereason.
     */
    private static final String STOPREASON_ID = "stopreason.id";
    private static final String REMARK = "remark";

    private static final Log LOGGER = LogFactory.getLog(StopSignDynamicPlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only the confirm button is registered, so click acts on that key alone and ignores any
        // other source.
        this.addClickListeners(BTN_CONFIRM);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object object = evt.getSource();
        if (!(object instanceof Button)){
            return;
        }
        Button button = (Button) object;
        String key = button.getKey();
        if (HRStringUtils.equals(BTN_CONFIRM,key)){
            IDataModel model = getModel();
            IFormView view = getView();
            Object customParam = view.getFormShowParameter().getCustomParam("id");
            String showWay = (String) view.getFormShowParameter().getCustomParam("showway");
            String entityId = (String) view.getFormShowParameter().getCustomParam("entityId");
            // 若是从待办流程发起，则不校验终止签署权限
            boolean isWfTask = HRStringUtils.equals((String) view.getFormShowParameter().getCustomParam("isWfTask"),
                    Boolean.TRUE.toString());
            // The "id" custom param is the hlcm_signmanagebase key; it names both the lock and the
            // record loaded below.
            Long pkValue = HRJSONUtils.getLongValOfCustomParam(customParam);

            // A per-record lock key serializes concurrent confirms on the same record without
            // blocking other records; every early return below still releases it in the outer
            // finally.
            String keyLock = "hlcm_stopsign/" + pkValue;
            DLock dl = DLock.create(keyLock);
            dl.lock();
            try {
                // The activity status check runs first and short-circuits, so at most one error
                // notification shows; both helpers return true to mean blocked.
                if(stopStatusValidate()||stopReasonValidate()){
                    return ;
                }
                // 终止按钮根据showway区分权限校验
                boolean isHstc = HRStringUtils.equals("hstc", showWay);
                LOGGER.info("showway|{},isWfTask|{},entityId|{}", showWay, isWfTask, entityId);
                // An "hstc" caller is always checked by entityId, even from a workflow task.
                // Otherwise the parent-view check is skipped when isWfTask is "true".
                if (isHstc) {
                    if (!sscStopSignProcession(entityId)) {
                        return;
                    }
                }
                else if ((!isWfTask)&&(!stopSignProcession())) {
                    return;
                }

                // The selected property list covers every field written below, including the
                // entryentity columns touched in the loop.
                DynamicObject signDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_signmanagebase",
                        "employee,postype,empnumber,protocoltype,businesstype,empname,terminatereason,terminatereasondesc,terminatedate,terminateperson,businessstatus,billstatus,handlestatus,signstatus,empsignstatus,compsignstatus,entryentity.entryempsignstatus,entryentity.entrycompsignstatus",
                        pkValue);
                // The record update and the activity update share this transaction, so both commit
                // or both roll back.
                TXHandle txHandle = TX.required();
                try {
                    // stopReasonValidate only rejects a disabled reason, so this copies whatever
                    // reason key the dialog holds.
                    signDy.set("terminatereason", model.getDataEntity().get(STOPREASON_ID));
                    signDy.set("handlestatus", HandleStatusEnum.PROCESSEND.getCombKey());

                    // 签订信息
                    signDy.set("terminatedate", new Date());
                    signDy.set("terminatereasondesc", model.getValue(REMARK));
                    signDy.set("terminateperson", RequestContext.get().getCurrUserId());
                    signDy.set("businessstatus", BusinessStatusEnum.STOP.getCombKey());
                    signDy.set("billstatus", BillStatusEnum.STATUS_DEPRECATED.getCode());
                    signDy.set("signstatus", SignStatusEnum.STOP_SIGNED.getCombKey());
                    signDy.set("empsignstatus", EmpCompSignStatusEnum.STOPPED.getValue());
                    signDy.set("compsignstatus", EmpCompSignStatusEnum.STOPPED.getValue());
                    // Every entry row gets the same stopped status as the header, so entry-level
                    // and header statuses agree.
                    for (DynamicObject entryEntityDy : signDy.getDynamicObjectCollection("entryentity")) {
                        entryEntityDy.set("entryempsignstatus", EmpCompSignStatusEnum.STOPPED.getValue());
                        entryEntityDy.set("entrycompsignstatus", EmpCompSignStatusEnum.STOPPED.getValue());
                    }

                    HLCMCommonRepository.updateDynamicObject("hlcm_signmanagebase",signDy);

                    /*终止签订流程时，对应的签订活动状态随之变成终止*/
                    DynamicObject activity = CommonRepository.queryOne("hlcm_activity", "processstatus",new QFilter[]{
                            new QFilter("signapply.id","=",pkValue),new QFilter("processstatus", "=", ProcessStatusEnum.PENDING.getValue())});
                    // Only an activity of this sign record still in PENDING is matched; when none
                    // exists, the record update alone is committed.
                    if (!HRObjectUtils.isEmpty(activity)){
                        activity.set("processstatus",ProcessStatusEnum.TERMINATED.getValue());
                        HLCMCommonRepository.updateDynamicObject("hlcm_activity",activity);
                    }
                } catch (Exception exp) {
                    LOGGER.error("stopsigndynamicplugin_stop_sign_error", exp);
                    // The transaction is marked for rollback and the error is shown before
                    // rethrowing. The handle is closed in finally, and the exception aborts the
                    // rest of click.
                    txHandle.markRollback();
                    view.showErrorNotification(ResManager.loadKDString("终止失败，请稍后再试或者联系系统管理员。",
                            "StopSignDynamicPlugin_1", "hr-hlcm-formplugin", new Object[0]));
                    throw exp;
                } finally {
                    txHandle.close();
                }
                // 清除单据缓存
                DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("hlcm_signbill_tobase");
                dynamicObject.set("id", signDy.getPkValue());
                BaseDataServiceHelper.clearCache(dynamicObject);
                // The steps from here run after the transaction has closed, so a failure in them
                // leaves the stop committed. A failure in sendMessage throws and skips the later
                // syncs, the return to the parent and the close.
                LOGGER.info("StopSignDynamicPlugin.click.entityId={}", entityId);
                // 终止签订活动
                ISignActivity.getInstance().terminateActivity(signDy);
                // 发消息
                sendMessage(signDy);
                // 同步至预警表
                SyncStartStatusService.getInstance().syncSignBillHandleStatusToPreWarn(signDy);
                // Passed as a one-element array because this sync takes a batch of records.
                SyncStartStatusService.getInstance().syncHirePersonStartStatus(new DynamicObject[]{signDy});

                // The opener's closedCallBack shows its success notice only for this exact
                // "success" value.
                view.returnDataToParent("success");
                view.close();
            } finally {
                // Unlock runs on every path, including validation returns and the rethrown
                // exception.
                dl.unlock();
            }
        }
    }

    /**
     * @desc hstc入口的终止签署权限校验
     * */
    private boolean sscStopSignProcession(String entityId) {
        // Returns true to allow. On a failed check it shows an error naming the table resolved
        // from entityId and returns false, which makes click return without changes.
        LOGGER.info("entityId|{}", entityId);
        if (!SignListPermissionUtils.checkPermission("40A+670S4LST", entityId, "2BEGMIB+UGLX")) {
            String tableName = SignTabEnum.getTableNameByListFormId(entityId);
            this.getView()
                    .showErrorNotification(ResManager.loadKDString("无“%s”的“终止签署”权限，请联系管理员。",
                            "StopSignDynamicPlugin_7", "hr-hlcm-formplugin", tableName));
            return false;
        }
        return true;
    }

    /**
     * Returns true to block when a reason is selected whose enable value is not "1", showing that
     * reason's name. An empty reason passes.
     */
    private boolean stopReasonValidate(){
        //终止原因是否禁用
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject stopReason=dataEntity.getDynamicObject("stopreason");
        if (stopReason != null && !HRStringUtils.equals("1",stopReason.getString("enable"))){
            getView().showErrorNotification(ResManager.loadKDString("检测到当前所选择的终止原因“%s”已失效，请重新选择。",
                    "StopSignDynamicPlugin_2","hr-hlcm-formplugin",stopReason.getString("name")));
            return true;
        }
        return false;
    }

    /**
     * 活动状态校验
     */
    private boolean stopStatusValidate() {
        // The "activity" custom param is an hlcm_activity key. If no activity is found the check
        // passes; a processstatus of "1" or "2" blocks. The status label comes from entityId for
        // "hstc" callers and from the parent view otherwise.
        Object customParam = getView().getFormShowParameter().getCustomParam("activity");
        DynamicObject activityDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_activity", "processstatus", customParam);
        if (activityDy != null) {
            String proStatus = activityDy.getString("processstatus");
            if (HRStringUtils.equals(proStatus,ProcessStatusEnum.PROCESSED.getValue())||HRStringUtils.equals(proStatus,ProcessStatusEnum.TERMINATED.getValue())){
                String showway = (String) getView().getFormShowParameter().getCustomParam("showway");
                String entityId = (String) getView().getFormShowParameter().getCustomParam("entityId");
                String comboStr="";
                if (HRStringUtils.equals("hstc",showway)){
                    comboStr = SignActivityHelper.getComboStr(entityId, proStatus);
                }else{
                    comboStr = SignActivityHelper.getComboStr(this.getView().getParentView(), proStatus);
                }
                getView().showErrorNotification(ResManager.loadKDString("检测到当前活动状态为%s，不可终止签署。",
                        "SignActivityComListPlugin_4", "hr-hlcm-formplugin", comboStr));
                return true;
            }
        }
        return false;
    }

    /**
     * @desc 根据父页面校验终止签署权限
     */
    private boolean stopSignProcession() {
        // Returns true to allow. Without a parent view, or with a parent that is neither a list
        // nor a bill view, the check is skipped (the latter only logs a warning).
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            // 区分单据编辑页/单据列表页
            if (parentView instanceof ListView) {
                ListView listView = (ListView) parentView;
                // A list parent is checked by the bill form id it lists.
                String billFormId = listView.getBillFormId();
                if (!SignListPermissionUtils.checkStopSignPermission(billFormId)) {
                    String tableName = SignTabEnum.getTableNameByListFormId(billFormId);
                    this.getView()
                            .showErrorNotification(ResManager.loadKDString("无“%s”的“终止签署”权限，请联系管理员。",
                                    "StopSignDynamicPlugin_7", "hr-hlcm-formplugin", tableName));
                    return false;
                }
            }
            // 单据编辑页
            else if (parentView instanceof BillView) {
                BillView billView = (BillView)parentView;
                String formId = billView.getFormId();
                // A bill parent's form id is mapped through SignTabEnum to its list form id, so
                // both parent kinds check the same list-level permission.
                SignTabEnum signEnum = SignTabEnum.getSignEnum(formId);
                String listFormId = signEnum.getListFormId();
                if (!SignListPermissionUtils.checkStopSignPermission(listFormId)) {
                    String tableName = SignTabEnum.getTableNameByListFormId(listFormId);
                    this.getView()
                            .showErrorNotification(ResManager.loadKDString("无“%s”的“终止签署”权限，请联系管理员。",
                                    "StopSignDynamicPlugin_7", "hr-hlcm-formplugin", tableName));
                    return false;
                }
            } else {
                LOGGER.warn("parentView is not instanceof ListView or BillView");
            }
        }
        return true;
    }

    /**
     * @desc 终签发消息
     */
    private void sendMessage(DynamicObject signDy) {
        // Sends one notification to the employee's platform user. That user is resolved from
        // empnumber, and 0 means none was found, which is logged and skips sending. The title and
        // content insert the protocol type and business type labels; Locale.ROOT keeps the
        // formatting independent of the user locale. Any failure is logged and rethrown as a
        // KDException.
        try {
            String empNumber = signDy.getString("empnumber");
            Long bosUserId = BosUserRepository.getBosUserId(empNumber);
            if (bosUserId == 0) {
                LOGGER.error("can not find bos uer by emp number {}", empNumber);
                return;
            }

            MessageInfo message = new MessageInfo();
            message.setType("message");
            String protocolType = ProtocolTypeEnum.loadKDStringByKey(signDy.getString("protocoltype"));
            String businessType = BusinessTypeEnum.getValueByKey(signDy.getString("businesstype"));
            message.setMessageTitle(new LocaleString(String.format(Locale.ROOT,
                    ResManager.loadKDString("终止签署-%1$s%2$s申请",
                            "StopSignDynamicPlugin_3", "hr-hlcm-formplugin"), protocolType,
                    businessType)));
            message.setMessageContent(new LocaleString(String.format(Locale.ROOT,
                    ResManager.loadKDString("您好，您的\"%1$s%2$s\"申请流程已终止，请知悉。",
                            "StopSignDynamicPlugin_4", "hr-hlcm-formplugin"), protocolType,
                    businessType)));
            message.setUserIds(Collections.singletonList(bosUserId));
            message.setSendTime(new Date());
            message.setMessageTag(ResManager.getLocaleString("通知", "StopSignDynamicPlugin_6", "hr-hlcm-formplugin"));

            MessageCenterServiceHelper.batchSendMessages(Lists.newArrayList(message));
        } catch (Exception exception) {
            LOGGER.error("StopSignDynamicPlugin sendMsg error", exception);
            throw new KDException(exception, BosErrorCode.systemError);
        }
    }

}
