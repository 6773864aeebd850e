/*
 * Drives the mobile contract termination form. beforeBindData sets the default collapsed state of
 * the party sections. click only expands and collapses the party B section. After binding, for the
 * stop business type, the plugin loads the contract referenced in oldcontract and embeds its
 * actual signing company history page, read only, inside a panel of this form.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.utils.ServicePageUtil;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * 合同终止表单插件
 *
 */
public final class ContractApplyStopMobPlugin extends ContractApplyCommonMobPlugin {

    /**
     * Party A keys are used here only for default visibility; only the party B label and arrow
     * pair get listeners and are toggled in click.
     */
    private static final String PARTYA_LBL_DOWN = "partya_lbl_down";
    private static final String PARTYA_LBL_UP = "partya_lbl_up";
    private static final String PARTYB_LBL_DOWN = "partyb_lbl_down";
    private static final String PARTYB_VECTORAP_DOWN = "partyb_vectorap_down";
    private static final String PARTYB_LBL_UP = "partyb_lbl_up";
    private static final String PARTYB_VECTORAP_UP = "partyb_vectorap_up";

    private static final String PARTYAADJUST_FLEX = "partyaadjustflex";
    private static final String PARTYBADJUST_FLEX = "partybadjustflex";
    /**
     * The history page form id and the container it is shown in.
     */
    private static final String PAGE_PARTYAHIS = "hlcm_partyahis";
    private static final String PARTYHIS_PANELAP = "partyhispanelap";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only party B controls are registered, so taps on any other control reach click only
        // through what the base class registers.
        Container partybLblDown = getControl(PARTYB_LBL_DOWN);
        Vector partybVectorapDown = getControl(PARTYB_VECTORAP_DOWN);
        Container partybLblUp = getControl(PARTYB_LBL_UP);
        Vector partybVectorapUp = getControl(PARTYB_VECTORAP_UP);
        partybLblDown.addClickListener(this);
        partybVectorapDown.addClickListener(this);
        partybLblUp.addClickListener(this);
        partybVectorapUp.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setDefaultControl();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // The embedded history page is only loaded when the bill's business type equals the STOP
        // combined key.
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        if (businessType.equals(BusinessTypeEnum.STOP.getCombKey())) {
            DynamicObject cancelContract = this.getModel().getDataEntity().getDynamicObject("oldcontract");
            if (!HRObjectUtils.isEmpty(cancelContract)) {
                // The contract is queried again by id from hlcm_contract, and actualsigncompanyhis
                // is read from the record that query returns.
                cancelContract = CommonRepository.queryById("hlcm_contract", null, cancelContract.getLong("id"));
                DynamicObject his = cancelContract.getDynamicObject("actualsigncompanyhis");
                if (!HRObjectUtils.isEmpty(his)) {
                    // The history record's primary key and VIEW status are passed, so the embedded
                    // page opens that record read only inside partyhispanelap.
                    Map<String, Object> customMap = new HashMap<>(16);
                    customMap.put("id", his.getPkValue());
                    customMap.put("status", OperationStatus.VIEW);
                    ServicePageUtil.showPageNoAuthByPkId(this.getView(),PAGE_PARTYAHIS, PARTYHIS_PANELAP, ShowType.InContainer, customMap);
                }
            }
        }
    }

    private void setDefaultControl() {
        // Default state: up labels and both adjust panels are hidden, and both down labels are
        // shown.
        getView().setVisible(false, PARTYA_LBL_UP, PARTYB_LBL_UP, PARTYAADJUST_FLEX, PARTYBADJUST_FLEX);
        getView().setVisible(true, PARTYA_LBL_DOWN, PARTYB_LBL_DOWN);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case PARTYB_LBL_DOWN:
            case PARTYB_VECTORAP_DOWN:
                // Expanding shows the up label and the adjust panel and hides the down label; the
                // next branch reverses this.
                getView().setVisible(true, PARTYB_LBL_UP, PARTYBADJUST_FLEX);
                getView().setVisible(false, PARTYB_LBL_DOWN);
                break;
            case PARTYB_LBL_UP:
            case PARTYB_VECTORAP_UP:
                getView().setVisible(false, PARTYB_LBL_UP, PARTYBADJUST_FLEX);
                getView().setVisible(true, PARTYB_LBL_DOWN);
                break;
            default:
                break;
        }
    }

}
