/*
 * List plugin for contract and protocol application lists. Before new or import operations on two
 * bill forms, it checks a license count and cancels the operation when the check fails. After a
 * successful perterminate operation, it opens a follow-up page for the first affected record. When
 * the terminateOperation child closes, it shows a tip. Before a bill opens, it sets the window
 * caption from the bill form or from the stored record, and it turns edit mode into view mode.
 * Filter-container F7 selection is handed to the contract repository.
 */
package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import java.util.List;
import java.util.Locale;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.LicenseRepository;
import kd.hr.hlcm.business.domian.utils.TerminateUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.formplugin.utils.ContractFormTipUtils;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * Reads the bill form id from the hosting list view, so it only works in views that implement
 * IListView.
 */
public class ContractBaseListPlugin extends AbstractListPlugin {
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "terminateOperation")) {
            ContractFormTipUtils.getInstance().showTerminateTip(closedCallBackEvent, this.getView());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        IFormView view = this.getView();
        IListView listView = (IListView) view;
        String billFormId = listView.getBillFormId();
        // The license check applies only to these two operations on these two forms. Other forms,
        // such as hlcm_empprotocolrelieve, skip it.
        if ((operateKey.equals("new") || operateKey.equals("importdata")) && ("hlcm_otheragreements".equals(billFormId) || "hlcm_empprotocolnew".equals(billFormId))) {
            boolean verifyCertCount = LicenseRepository.getInstance().verifyCertCount(view, billFormId);
            // Cancelling here stops the operation before it runs, so no bill is created or
            // imported.
            if (!verifyCertCount) {
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        OperationResult operationResult = e.getOperationResult();
        // Checking success first means a failed terminate never opens the follow-up page.
        if (HRStringUtils.equals(operateKey, "perterminate") && operationResult.isSuccess()) {
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            if (successPkIds != null && successPkIds.size() > 0) {
                // Only the first successful primary key is used, so when several records succeed,
                // just one page opens. The cast requires the key to be a Long.
                Long pkValue = (Long) successPkIds.get(0);
                TerminateUtils.getInstance().showOperationPage("", this.getView(), pkValue, this);
            }
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        BillShowParameter parameter = evt.getParameter();
        // New bills get a caption built from the form id, because there is no record yet. Existing
        // bills get a caption built from their stored data.
        if (parameter.getStatus() == OperationStatus.ADDNEW) {
            IListView view = (IListView) this.getView();
            String billFormId = view.getBillFormId();
            String caption = this.getFormBillTitleByBillFormId(billFormId);
            parameter.setCaption(caption);
        } else {
            Object pkId = parameter.getPkId();
            String caption = this.getViewAndEditFormTitle(pkId);
            parameter.setCaption(caption);
            // An edit request is downgraded to view, so bills opened from this list are read-only.
            if (parameter.getStatus() == OperationStatus.EDIT) {
                parameter.setStatus(OperationStatus.VIEW);
            }
        }

    }

    private String getViewAndEditFormTitle(Object pkId) {
        // Loads only the three fields the caption needs from hlcm_signmanagebase, by primary key.
        DynamicObject dataEntity = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_signmanagebase", "empname,protocoltype,businesstype", pkId);
        String businessType = dataEntity.getString("businesstype");
        String name = dataEntity.getString("empname");
        String protocolType = dataEntity.getString("protocoltype");
        // Builds the caption in this order: protocol type text, then business type text, then the
        // fixed "申请：" text, then the employee name. Locale.ROOT keeps the formatting independent
        // of the user's locale.
        return String.format(Locale.ROOT, ResManager.loadKDString("%1$s%2$s申请：%3$s", "ContractBaseSignListPlugin_1", "hr-hlcm-formplugin", new Object[0]), ProtocolTypeEnum.loadKDStringByKey(protocolType), BusinessTypeEnum.getValueByKey(businessType), name);
    }

    private String getFormBillTitleByBillFormId(String billFormId) {
        String formBillTitleStart = ResManager.loadKDString("新增", "ContractBaseSignListPlugin_2", "hr-hlcm-formplugin", new Object[0]);
        String formBillTitleEnd = ResManager.loadKDString("申请", "ContractBaseSignListPlugin_3", "hr-hlcm-formplugin", new Object[0]);
        String formBillTitle = "";
        // Each caption joins "新增", the protocol type description, the business type text and "申请".
        // For example, hlcm_empprotocolnew uses the YG description and the NEW text. Any other
        // form id falls through and leaves the caption empty.
        switch (billFormId) {
            case "hlcm_empprotocolnew":
                formBillTitle = formBillTitleStart.concat(ProtocolTypeEnum.YG.getDesc().concat(BusinessTypeEnum.NEW.loadKDString())).concat(formBillTitleEnd);
                break;
            case "hlcm_empprotocolrelieve":
                formBillTitle = formBillTitleStart.concat(ProtocolTypeEnum.YG.getDesc().concat(BusinessTypeEnum.CANCEL.loadKDString())).concat(formBillTitleEnd);
                break;
            case "hlcm_otheragreements":
                formBillTitle = formBillTitleStart.concat(ProtocolTypeEnum.FS.getDesc().concat(BusinessTypeEnum.NEW.loadKDString())).concat(formBillTitleEnd);
                break;
            default:
                break;
        }
        return formBillTitle;
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        // The repository adds the sign-company and reason filters to the F7 event, using the
        // current view.
        ContractRepository.getInstance().signCompanyAndReasonFilter(args, getView());
    }
}
