/*
 * Contract info sub-page for onboarding bills. On new data it marks the record as a new-type
 * contract protocol and pre-fills a contract number from the new-apply numbering rule for the
 * record's ermanorg. When the base class relays a parent field change from hom_onbrdinfo, it
 * copies b_effectivedate into this page's start date.
 */
package kd.hr.hlcm.formplugin.billcontractinfo;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

public final class BillContractInfoOnbrdEditPlugin extends BillContractInfoBaseEditPlugin {

    private static final Log LOG = LogFactory.getLog(BillContractInfoOnbrdEditPlugin.class);

    private static final String PARENT_ENTITY_ID = "hom_onbrdinfo";
    private static final String PARENT_FIELD_B_EFFECTIVEDATE = "b_effectivedate";

    /**
     * Does not call the base version, so sourcebillstatus and initdatasource are not set here.
     * When a number comes back, the contractnumber field is enabled only if the numbering rule
     * allows edits. If no number comes back, the field is left untouched.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        model.setValue("businesstype", BusinessTypeEnum.NEW.getCombKey());
        model.setValue("protocoltype", ProtocolTypeEnum.CON.getCombKey());
        long ermanorgId = this.getModel().getDataEntity().getLong("ermanorg.id");
        String htNumber = ContractSignUtils.getNumber("hlcm_contractapplynew", false, String.valueOf(ermanorgId));
        if (!HRStringUtils.isEmpty(htNumber)) {
            String contractNumberRule = ContractSignUtils.getContractNumberRuleBySignBill("hlcm_contractapplynew");
            view.setEnable(ContractSignUtils.codeRuleIsModify(contractNumberRule, String.valueOf(ermanorgId)), new String[]{"contractnumber"});
            model.setValue("contractnumber", htNumber);
        }
    }

    /**
     * Two gates apply: the change must come from hom_onbrdinfo and must name b_effectivedate.
     * Anything else, including a null entityId, is ignored because the constant is the receiver of
     * equals.
     */
    @Override
    public void onParentFieldChange(String entityId, String fieldKey, Object newValue) {
        if (!PARENT_ENTITY_ID.equals(entityId)) {
            return;
        }
        if (PARENT_FIELD_B_EFFECTIVEDATE.equals(fieldKey)) {
            updateStartDateByEffectiveDate(newValue);
        }
    }

    /**
     * Empty values and non-Date values leave the start date unchanged, and a non-Date value is
     * also logged as a warning. A Date is written and only the startdate control is refreshed.
     */
    private void updateStartDateByEffectiveDate(Object newValue) {
        if (ObjectUtils.isEmpty(newValue)) {
            return;
        }
        if (!(newValue instanceof Date)) {
            LOG.warn("unexpected type for b_effectivedate: {}", newValue.getClass().getName());
            return;
        }
        this.getModel().setValue("startdate", newValue);
        this.getView().updateView("startdate");
    }
}
