/*
 * Drives the contract signing application list. Rows are limited to the business type tied to the
 * current bill form and to the CON protocol type, sorted by id descending, and the sign company
 * and reason filters cascade. Before an operation runs, perterminate goes through terminate
 * validation. New or importdata on hlcm_contractapplynew goes through a certificate count check
 * that can cancel it. A hyperlink click opens the record read-only in a new main tab, with a
 * caption built from its stored data. The closed and confirm callbacks handle what follows the
 * terminate and unsubmit dialogs.
 */
package kd.hr.hlcm.formplugin.billapply.contractapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.LicenseRepository;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.formplugin.utils.ContractFormTipUtils;
import kd.hr.hlcm.formplugin.utils.TerminateHelper;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

public final class ContractSignListPlugin  extends HRDataBaseList  {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        setFilterEvent.setOrderBy("id desc");
        List<QFilter> customQFilters = setFilterEvent.getCustomQFilters();
        // The custom filter list may be null, so a new one is created. It is handed back through
        // setCustomQFilters below; without that call the added conditions would not reach the
        // query.
        if(customQFilters == null){
            customQFilters = new ArrayList<>();
        }
        IListView view = (IListView)this.getView();
        String billFormId = view.getBillFormId();
        //区分业务类型
        customQFilters.add(new QFilter("businesstype","=",ContractSignUtils.getBusinessTypeByBillFormId(billFormId)));
        // Both added conditions must hold, so a row shows only when its business type matches this
        // bill form and its protocol type is the CON key.
        customQFilters.add(new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey()));
        setFilterEvent.setCustomQFilters(customQFilters);
    }

    /**
     * 过滤签订公司
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        //增加签订公司与签署原因字段的级联过滤
        ContractRepository.getInstance().signCompanyAndReasonFilter(args,this.getView());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Only the terminateOperation action id is handled here; any other closed dialog leads to
        // no action in this method.
        if (HRStringUtils.equals(actionId, "terminateOperation")) {
            // 终止操作结束后显示提示信息
            ContractFormTipUtils.getInstance().showTerminateTip(closedCallBackEvent,this.getView());
        }
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // The code continues only on a Yes answer to the unsubmitactionId box. The callback id is
        // stored in the page cache under its own name before unsubmit is invoked, so the marker is
        // already present when that operation runs.
        if (HRStringUtils.equals(callBackId, "unsubmitactionId") && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.getPageCache().put(callBackId, callBackId);
            this.getView().invokeOperation("unsubmit");
        }
    }

    /**
     * 点击按钮前
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        IFormView view = this.getView();
        //关联合同终止
        if(operateKey.equals("perterminate")){
            // For perterminate, the localized warning is passed with this plugin and the args to
            // TerminateHelper.terminateValidate, which carries out the validation.
            String erroTip = ResManager.loadKDString("终止流程后人员的流程将全部终止，且不可撤销，如果确认终止，请填写以下信息：",
                    "ContractSignListPlugin_4", "hr-hlcm-formplugin", new Object[0]);
            TerminateHelper.terminateValidate(view,erroTip, this, args);
        }
        //判断获得的证书数量
        IListView listView = (IListView)view;
        String billFormId = listView.getBillFormId();
        // The certificate check runs only for new and importdata on hlcm_contractapplynew; a false
        // result cancels the operation, and other keys or forms pass it. The terminate branch does
        // not return, so both checks run in sequence within one call.
        if(("new".equals(operateKey) || "importdata".equals(operateKey))
                && "hlcm_contractapplynew".equals(billFormId)){
            boolean verifyCertCount = LicenseRepository.getInstance().verifyCertCount(view, billFormId);
            if(!verifyCertCount){
                args.setCancel(true);
            }
        }
    }

    public void beforeShowBill(final BeforeShowBillFormEvent evt) {
        BillShowParameter parameter = evt.getParameter();
        // 设置标题
        if (parameter.getStatus() == OperationStatus.ADDNEW) {
            IListView view = (IListView)this.getView();
            String billFormId = view.getBillFormId();
            parameter.setCaption(ResManager.loadKDString("新增劳动合同%s申请", "ContractSignListPlugin_2", "hr-hlcm-formplugin",
                    BusinessTypeEnum.getValueByKey((ContractSignUtils.getBusinessTypeByBillFormId(billFormId)))));
        }
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        //点击超链接，关闭默认的处理事件
        args.setCancel(true);
        // The default hyperlink handling is cancelled and replaced. The record is reread from
        // hlcm_signmanagebase by primary key to build the caption; if the record no longer exists,
        // the user is told to refresh and nothing opens.
        BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Object pkId = hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
        BillList billList = (BillList)hyperLinkClickEvent.getSource();
        String formId = billList.getBillFormId();
        BillShowParameter parameter = new BillShowParameter();
        DynamicObject dataEntity = HLCMCommonRepository.queryDynamicObjectByPk(
                "hlcm_signmanagebase","empname,protocoltype,businesstype",pkId);
        if(HRObjectUtils.isEmpty(dataEntity)){
            this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请刷新页面。",
                    "ContractSignListPlugin_5", "hr-hlcm-formplugin", new Object[0]));
            return;
        }
        String businessType = dataEntity.getString("businesstype");
        String name = dataEntity.getString("empname");
        String protocolType = dataEntity.getString("protocoltype");
        // The placeholders are filled in order: protocol type text, business type display value,
        // then employee name.
        parameter.setCaption(String.format(ResManager.loadKDString("%1$s%2$s申请：%3$s", "ContractSignListPlugin_1", "hr-hlcm-formplugin",new Object[0]),
                ProtocolTypeEnum.loadKDStringByKey(protocolType), BusinessTypeEnum.getValueByKey(businessType),name));
        parameter.setPkId(pkId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setBillStatus(BillOperationStatus.VIEW);
        parameter.setFormId(formId);
        // Appending the primary key to this list's page id gives each opened record a page id of
        // its own, derived from this list's page.
        parameter.setPageId(this.getView().getPageId() + pkId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }

}
