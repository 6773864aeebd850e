/*
 * Drives the contract record form: saved records open read-only, while new records are filled from
 * the contract whose id the opener passes as "contractsourceid". The contract's sign way sets the
 * "iselesign" flag. That flag decides whether a contract template is required, which templates the
 * picker offers, and, when it is false, whether an attachment must exist before any operation
 * runs. afterCreateNewData caches the contract type name and business type on the show parameter,
 * and beforeDoOperation forwards them with the source id as operation variables.
 */
package kd.hr.hlcm.formplugin.billapply;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * 合同记录表单插件
 */
public final class ContractRecordFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        // Every status other than ADDNEW is forced to VIEW, so only newly created records can be
        // edited on this form.
        if (formShowParameter.getStatus() != OperationStatus.ADDNEW) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();

        // Precondition: the opener must pass contractsourceid as a Long, because the cast unboxes
        // straight into a primitive long.
        long contractSourceId = (Long)parameter.getCustomParam("contractsourceid");
        this.getModel().setValue("contractsource", contractSourceId);
        //获取合同类型，签署方式并缓存
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_contract");
        // Loads the three fields of that contract by primary key; "contracttype.name" is read
        // through the referenced contract type.
        DynamicObject contractSource = serviceHelper.queryOne("signway, businesstype, contracttype",contractSourceId);
        // These are stored on the show parameter so that beforeDoOperation can forward them
        // without querying again.
        parameter.setCustomParam("contracttype",contractSource.getString("contracttype.name"));
        parameter.setCustomParam("businesstype",contractSource.getString("businesstype"));
        String signway = contractSource.getString("signway");
        BasedataEdit contracttemplate = this.getView().getControl("contracttemplate");
        // Sign way "1" sets the electronic flag and makes the template required; any other value,
        // null included, means paper with an optional template.
        if (HRStringUtils.equals(signway, SignWayEnum.ELECTRONIC.getCombKey())){
            this.getModel().setValue("iselesign", true);
            contracttemplate.setMustInput(true);
        }else {
            this.getModel().setValue("iselesign", false);
            contracttemplate.setMustInput(false);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The cast unboxes, so the field must hold a Boolean when any operation runs.
        boolean iselesign = (Boolean) this.getModel().getValue("iselesign");
        // For paper signing, an empty attachment list cancels the operation and shows a tip; this
        // check applies to every operation on the form, not only save.
        if (!iselesign) {
            // 纸质签署时附件必填
            AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanel");
            List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
            if (ObjectUtils.isEmpty(attachmentData)) {
                String errorMsg = ResManager.loadKDString("请上传附件。", "ContractRecordFormPlugin_0",
                    "hr-hlcm-formplugin", new Object[0]);
                this.getView().showTipNotification(errorMsg);
                args.setCancel(true);
            }
        }
        // Reached even when the attachment check has cancelled, so the variables are set in either
        // case.
        FormOperate operate = (FormOperate)args.getSource();

        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long contractSourceId = (Long)parameter.getCustomParam("contractsourceid");
        String contracttype = (String)parameter.getCustomParam("contracttype");
        String businesstype = (String)parameter.getCustomParam("businesstype");
        // The source id is sent as a string; all three values may be null when a saved record was
        // opened without them, as afterCreateNewData never ran for this view.
        operate.getOption().setVariableValue("contractsourceid",contractSourceId == null ? null : Long.toString(contractSourceId));
        operate.getOption().setVariableValue("contracttype",contracttype);
        operate.getOption().setVariableValue("businesstype",businesstype);

    }

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        BasedataEdit basedataEdit = (BasedataEdit) this.getControl("contracttemplate");
        // Without this registration, beforeF7Select would not run for the template picker.
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String f7Name = beforeF7SelectEvent.getProperty().getName();
        if ("contracttemplate".equals(f7Name)) {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
            // 仅支持其他类型的合同模板
            qFilters.add(new QFilter("contracttype.group.id", QCP.equals, ContractTypeCatEnum.OTHER.getPkId()));
            // Reads the current checkbox, so the offered templates follow any toggle: true selects
            // the electronic key and false selects the paper key.
            String signway = (Boolean)this.getModel().getValue("iselesign") ? SignWayEnum.ELECTRONIC.getCombKey() : SignWayEnum.PAPER.getCombKey();
            qFilters.add(new QFilter("signway", "match", signway));
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        if ("iselesign".equals(propertyName)) {
            ChangeData[] changeSet = e.getChangeSet();
            BasedataEdit contracttemplate = (BasedataEdit)this.getView().getControl("contracttemplate");
            // Only the first change row is used; its new value becomes the template's required
            // state, matching the rule applied when the data was created.
            contracttemplate.setMustInput((Boolean)changeSet[0].getNewValue());
        }
    }
}
