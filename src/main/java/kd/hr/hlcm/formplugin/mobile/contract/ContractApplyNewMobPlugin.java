/*
 * Mobile plugin for the new contract/protocol apply form, adding to the shared apply plugin it
 * extends. It registers click listeners on the template preview, the protocol detail entry and the
 * expand/collapse toggles of the party A and party B sections. Before binding it collapses both
 * sections and, for contract-type protocols, writes a probation duration text built from period
 * and unit. Clicks are dispatched by control key: toggles swap the labels and adjustment panels,
 * the preview asks ContractApplyMobHelper for the attachment map, and the detail entry opens a
 * floating protocol detail form.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.ServicePageUtil;
import kd.sdk.hr.hlcm.common.enums.ProbationUnitEnum;

/**
 * hr-hlcm-formplugin 合同/协议新增移动端插件
 */
public final class ContractApplyNewMobPlugin extends ContractApplyCommonMobPlugin {

    /**
     * Each party section has a down label and arrow that expand it and an up label and arrow that
     * collapse it; the adjust flex is the panel being shown or hidden.
     */
    private static final String PARTYA_LBL_DOWN = "partya_lbl_down";
    private static final String PARTYA_VECTORAP_DOWN = "partya_vectorap_down";
    private static final String PARTYA_LBL_UP = "partya_lbl_up";
    private static final String PARTYA_VECTORAP_UP = "partya_vectorap_up";
    private static final String PARTYB_LBL_DOWN = "partyb_lbl_down";
    private static final String PARTYB_VECTORAP_DOWN = "partyb_vectorap_down";
    private static final String PARTYB_LBL_UP = "partyb_lbl_up";
    private static final String PARTYB_VECTORAP_UP = "partyb_vectorap_up";
    private static final String ENTRY_VECTORAP = "entryvectorap";
    private static final String CARDENTRY_FLEX = "cardentryflex";
    private static final String VECTORAP = "vectorap";
    private static final String CONTRACTEMPLATE_FLEX = "contractemplateflex";
    private static final String PARTYAADJUST_FLEX = "partyaadjustflex";
    private static final String PARTYBADJUST_FLEX = "partybadjustflex";

    @Override
    public void registerListener(EventObject e) {
        // The parent registers its own listeners first; every control fetched below must exist on
        // the form or getControl yields nothing to attach to.
        super.registerListener(e);
        Vector vector = this.getControl("vectorap");
        vector.addClickListener(this);
        // 协议明细入口
        Vector entry_vectorap = this.getControl("entryvectorap");
        entry_vectorap.addClickListener(this);
        Container cardentryflex = this.getControl("cardentryflex");
        cardentryflex.addClickListener(this);
        // 一方信息
        Container partyaLblDown = this.getControl("partya_lbl_down");
        Vector partyaVectorapDown = this.getControl("partya_vectorap_down");
        Container partyaLblUp = this.getControl("partya_lbl_up");
        Vector partyaVectorapUp = this.getControl("partya_vectorap_up");
        partyaLblDown.addClickListener(this);
        partyaVectorapDown.addClickListener(this);
        partyaLblUp.addClickListener(this);
        partyaVectorapUp.addClickListener(this);
        // 二方信息
        Container partybLblDown = this.getControl("partyb_lbl_down");
        Vector partybVectorapDown = this.getControl("partyb_vectorap_down");
        Container partybLblUp = this.getControl("partyb_lbl_up");
        Vector partybVectorapUp = this.getControl("partyb_vectorap_up");
        partybLblDown.addClickListener(this);
        partybVectorapDown.addClickListener(this);
        partybLblUp.addClickListener(this);
        partybVectorapUp.addClickListener(this);

        // The template panel is registered through the parent's helper and, like the preview icon,
        // opens the attachment preview.
        addClickListeners(CONTRACTEMPLATE_FLEX);
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before binding so the form always opens with both party sections collapsed.
        setDefaultControl();

        // 试用期期限+单位组合成试用期时长
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String protocolType = dataEntity.getString("protocoltype");
        // Only contract-type protocols get a probation duration text.
        if (ProtocolTypeEnum.getValueByKey(protocolType) == ProtocolTypeEnum.CON) {
            // The period must not be null here, since compareTo is called on it directly.
            BigDecimal probationPeriod = dataEntity.getBigDecimal("probationperiod");
            String probationUnit = dataEntity.getString("probationunit");
            if (probationPeriod.compareTo(BigDecimal.ZERO) != 0 && HRStringUtils.isNotEmpty(probationUnit)
                    ) {
                // The period is rounded half-up to a whole number and followed by the unit text,
                // so a period of 3.5 becomes "4" and 2.4 becomes "2" before the unit.
                String probationPeriodUnit = probationPeriod.setScale(0, RoundingMode.HALF_UP)
                        + ProbationUnitEnum.getValueByKey(probationUnit);
                this.getModel().setValue("probationperiodunit", probationPeriodUnit);
            }
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    private void setDefaultControl() {
        this.getView().setVisible(Boolean.FALSE, PARTYA_LBL_UP, PARTYB_LBL_UP, PARTYAADJUST_FLEX, PARTYBADJUST_FLEX);
        this.getView().setVisible(Boolean.TRUE, PARTYA_LBL_DOWN, PARTYB_LBL_DOWN);
    }

    @Override
    public void click(EventObject evt) {
        // The parent handles its own click cases first; keys not listed here fall to the default
        // branch and do nothing.
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case PARTYA_LBL_DOWN:
            case PARTYA_VECTORAP_DOWN:
                // Expanding shows the up label and the adjust panel and hides the down label;
                // collapsing below reverses all three.
                this.getView().setVisible(Boolean.TRUE, PARTYA_LBL_UP, PARTYAADJUST_FLEX);
                this.getView().setVisible(Boolean.FALSE, PARTYA_LBL_DOWN);
                break;
            case PARTYB_LBL_DOWN:
            case PARTYB_VECTORAP_DOWN:
                this.getView().setVisible(Boolean.TRUE, PARTYB_LBL_UP, PARTYBADJUST_FLEX);
                this.getView().setVisible(Boolean.FALSE, PARTYB_LBL_DOWN);
                break;
            case PARTYA_LBL_UP:
            case PARTYA_VECTORAP_UP:
                this.getView().setVisible(Boolean.FALSE, PARTYA_LBL_UP, PARTYAADJUST_FLEX);
                this.getView().setVisible(Boolean.TRUE, PARTYA_LBL_DOWN);
                break;
            case PARTYB_LBL_UP:
            case PARTYB_VECTORAP_UP:
                this.getView().setVisible(Boolean.FALSE, PARTYB_LBL_UP, PARTYBADJUST_FLEX);
                this.getView().setVisible(Boolean.TRUE, PARTYB_LBL_DOWN);
                break;
            case CONTRACTEMPLATE_FLEX:
            case VECTORAP:
                // The map may be null or empty when no row has a template or file.
                this.getView().
                        previewAttachment(ContractApplyMobHelper.getInstance().
                                getAttachmentUrl(this.getView()));
                break;
            case ENTRY_VECTORAP:
            case CARDENTRY_FLEX:
                Map<String, Object> params = new HashMap<>(1);
                // Passes viewtype "1" to the detail form, which then reads the current entry row
                // of this form as its parent.
                params.put("viewtype", "1");
                ServicePageUtil.showMobileForm(this.getView(), "hlcm_protocolinfodetail_m",
                        ShowType.Floating, params);
                break;
            default: break;
        }
    }

}
