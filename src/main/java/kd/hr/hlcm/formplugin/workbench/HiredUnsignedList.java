/*
 * Drives a list of hired persons who have not yet signed, from which the user starts one of two
 * signing flows, cxq or yxq, for one selected person. The hosting tab decides which of the two
 * toolbar buttons is visible. A close operation shuts both this view and its parent window. cxq or
 * yxq is cancelled when more than one row is picked or when the first selected person's start
 * status forbids a new application. Once the operation has run, the selected row's employee and
 * position type are looked up and handed to WorkBenchHelper, which opens the matching
 * new-application form.
 */
package kd.hr.hlcm.formplugin.workbench;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.common.enums.StartStatusEnum;
import kd.hr.hlcm.formplugin.utils.WorkBenchHelper;

public final class HiredUnsignedList extends HRDataBaseList {
    private static final String CXQ = "cxq";
    private static final String YXQ = "yxq";
    /**
     * Only these operation keys go through the single-row and start-status checks in
     * beforeDoOperation; every other key except close is left to the framework.
     */
    private static final ArrayList<String> singelDataOpKeys = Lists.newArrayList(CXQ, YXQ);
    private static final Log LOGGER = LogFactory.getLog(HiredUnsignedList.class);

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);

        // When the list sits in the contract_tab target, tblyxq is hidden, and in any other target
        // tblcxq is hidden, so each tab offers only one of the two new-sign buttons.
        String targetKey =this.getView().getFormShowParameter().getOpenStyle().getTargetKey();
        if(HRStringUtils.equals(targetKey,"contract_tab")){
            this.getView().setVisible(Boolean.FALSE,"tblyxq");
        }else {
            this.getView().setVisible(Boolean.FALSE,"tblcxq");
        }
    }


    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();
        final String operateKey = formOperate.getOperateKey();
        // Close is handled here and returns early. A closeWindow client action carrying the parent
        // view's page id is queued before this view closes, so the enclosing window goes too, and
        // the single-row checks never run for it.
        if(HRStringUtils.equals(operateKey, "close")){
            IClientViewProxy clientViewProxy = this.getModel().getService(IClientViewProxy.class);
            Map<String, Object> param = Maps.newLinkedHashMap();
            param.put("pageId", this.getView().getParentView().getPageId());
            clientViewProxy.addAction("closeWindow",Lists.newArrayList(param));
            this.getView().close();
            return;
        }

        if(!singelDataOpKeys.contains(operateKey)){
            return;
        }
        //本视图仅允许选择单条数据进行操作。
        final List<ListSelectedRow> selectedRows = this.getSelectedRows();
        // More than one selected row cancels the operation with an error, and the status check
        // below is skipped.
        if(selectedRows.size()>1){
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("每次只能处理一条数据。", "HiredUnsignedList_1", "hr-hlcm-formplugin", new Object[0]));
            return;
        }
        this.validateBeforeOperation(args,operateKey);
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Each key opens its own new-application form for the selected hired person; other
        // operation keys do nothing here.
        switch (operateKey) {
            case CXQ: {
                this.openPage("hlcm_contractapplynew");
                break;
            }
            case YXQ: {
                this.openPage("hlcm_empprotocolnew");
                break;
            }
            default:
                break;
        }
    }


    private void validateBeforeOperation(final BeforeDoOperationEventArgs args, final String operateKey) {
        final List<ListSelectedRow> selectedRows = this.getSelectedRows();
        // Only the first selected row is examined, and its hlcm_hiredperson record is loaded with
        // just the startstatus and personname fields.
        final ListSelectedRow listSelectedRow = selectedRows.get(0);
        final DynamicObject hiredPerson = CommonRepository.queryDynamicObjectByPk("hlcm_hiredperson","startstatus,personname",listSelectedRow.getPrimaryKeyValue());
        // Start statuses TOSUBMIT, PROCESSIN and ARCHIVE each block a new application; any other
        // status lets the operation go ahead untouched.
        final List<String> unPassedStatus = Lists.newArrayList(StartStatusEnum.TOSUBMIT.getCombKey(), StartStatusEnum.PROCESSIN.getCombKey(), StartStatusEnum.ARCHIVE.getCombKey());
        final String startStatus = hiredPerson.getString("startstatus");
        final String personName = hiredPerson.getString("personname");
        if(unPassedStatus.contains(startStatus)){
            args.setCancel(true);
            String msg="";
            if(HRStringUtils.equals(startStatus, StartStatusEnum.TOSUBMIT.getCombKey())){
                // The shared CXQ/default body means any key other than yxq gets the
                // labour-contract wording. For example, status PROCESSIN with key yxq gives
                // message HiredUnsignedList_5, which points to the employment-agreement new-sign
                // page, while the same status with cxq gives HiredUnsignedList_4.
                switch (operateKey){
                    case CXQ:
                    default:
                        msg = ResManager.loadKDString("检测到%s存在待提交申请的单据，请至劳动合同新签页面操作。", "HiredUnsignedList_2", "hr-hlcm-formplugin", new Object[] { personName });
                        break;
                    case YXQ:
                        msg = ResManager.loadKDString("检测到%s存在待提交申请的单据，请至用工协议新签页面操作。", "HiredUnsignedList_3", "hr-hlcm-formplugin", new Object[] { personName });
                        break;
                }
            }else if(HRStringUtils.equals(startStatus,StartStatusEnum.PROCESSIN.getCombKey())){
                switch (operateKey){
                    case CXQ:
                    default:
                        msg = ResManager.loadKDString("检测到%s存在流程进行中的单据，请至劳动合同新签页面操作。", "HiredUnsignedList_4", "hr-hlcm-formplugin", new Object[] { personName });
                        break;
                    case YXQ:
                        msg = ResManager.loadKDString("检测到%s存在流程进行中的单据，请至用工协议新签页面操作。", "HiredUnsignedList_5", "hr-hlcm-formplugin", new Object[] { personName });
                        break;
                }
            }else if(HRStringUtils.equals(startStatus,StartStatusEnum.ARCHIVE.getCombKey())){
                // An archived application is final: instead of pointing to another page, the
                // message says a new application cannot be raised again.
                switch (operateKey){
                    case CXQ:
                    default:
                        msg = ResManager.loadKDString("检测到%s存在已归档的劳动合同新签申请单，不可再次发起申请。", "HiredUnsignedList_6", "hr-hlcm-formplugin", new Object[] { personName });
                        break;
                    case YXQ:
                        msg = ResManager.loadKDString("检测到%s存在已归档的用工协议新签申请单，不可再次发起申请。", "HiredUnsignedList_7", "hr-hlcm-formplugin", new Object[] { personName });
                        break;
                }
            }else {
                LOGGER.info("startStatus|{}",startStatus);
            }
            // The error is shown after cancelling, with the person's name filled into the %s
            // placeholder of the chosen text.
            this.getView().showErrorNotification(msg);
        }
    }


    private void openPage(String formId) {
        // WorkBenchHelper resolves the selected row's primary key for the target form; an empty
        // result is only logged, and no page opens.
        final Optional<Object> selectRowPrimaryKeyValue = WorkBenchHelper.getSelectRowPrimaryKeyValue((IListView) this.getView(), formId);
        if(!selectRowPrimaryKeyValue.isPresent()){
            LOGGER.info("openPage.selectRowPrimaryKeyValue.is.not.present.");
            return;
        }
        final Object primaryKeyValue = selectRowPrimaryKeyValue.get();
        // The hired-person record supplies the employee id and the position type id, which are
        // passed on together with the form id, this view and the primary key.
        final DynamicObject hiredPerson = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_hiredperson","empposrel.postype.id,employee.id",primaryKeyValue);
        final Long employeeId = hiredPerson.getLong("employee.id");
        final Long posTypeId = hiredPerson.getLong("empposrel.postype.id");
        WorkBenchHelper.open(employeeId,posTypeId,formId,this.getView(),primaryKeyValue);

    }


}
