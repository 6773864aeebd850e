/*
 * Drives the mobile contract renewal form. registerListener routes taps on its collapse and expand
 * labels, arrow icons, attachment icons and entry cards into click, which switches on the control
 * key. beforeBindData first puts the party A, party B and old contract sections into their
 * collapsed state. Each later tap on a down or up control then flips the matching up label and
 * adjust panel against the down label. Taps on the template or attachment preview a file whose URL
 * comes from ContractApplyMobHelper. Taps on an entry card open hlcm_protocolinfodetail_m as a
 * floating child page with viewtype "1".
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hlcm.common.utils.ServicePageUtil;

/**
 * 合同续签表单插件
 *
 */
public final class ContractApplyReNewMobPlugin extends ContractApplyCommonMobPlugin {

    /**
     * Keys of controls on the form. Each _DOWN and _UP pair is a label container plus a Vector
     * arrow icon, and both keys of a pair lead to the same branch in click.
     */
    private static final String PARTYA_LBL_DOWN = "partya_lbl_down";
    private static final String PARTYA_VECTORAP_DOWN = "partya_vectorap_down";
    private static final String PARTYA_LBL_UP = "partya_lbl_up";
    private static final String PARTYA_VECTORAP_UP = "partya_vectorap_up";
    private static final String PARTYB_LBL_DOWN = "partyb_lbl_down";
    private static final String PARTYB_VECTORAP_DOWN = "partyb_vectorap_down";
    private static final String PARTYB_LBL_UP = "partyb_lbl_up";
    private static final String PARTYB_VECTORAP_UP = "partyb_vectorap_up";
    private static final String OLDCONTRACT_LBL_DOWN = "oldcontract_lbl_down";
    private static final String OLDCONTRACT_VECTORAP_DOWN = "oldcontract_vectorap_down";
    private static final String OLDCONTRACT_LBL_UP = "oldcontract_lbl_up";
    private static final String OLDCONTRACT_VECTORAP_UP = "oldcontract_vectorap_up";
    private static final String ENTRY_VECTORAP = "entryvectorap";
    private static final String CARDENTRY_FLEX = "cardentryflex";
    private static final String VECTORAP = "vectorap";
    /**
     * Detail panels that are shown together with the matching _UP label and hidden together with
     * it.
     */
    private static final String PARTYAADJUST_FLEX = "partyaadjustflex";
    private static final String PARTYBADJUST_FLEX = "partybadjustflex";
    private static final String OLDCONTRACT_ADJUST_FLEX = "oldcontractadjustflex";
    private static final String CONTRACTEMPLATE_FLEX = "contractemplateflex";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 合同附件
        Vector vector = getControl(VECTORAP);
        vector.addClickListener(this);
        // 单据体附件和查看详情
        Vector entry_vectorap = getControl(ENTRY_VECTORAP);
        entry_vectorap.addClickListener(this);
        Container cardentryflex = getControl(CARDENTRY_FLEX);
        cardentryflex.addClickListener(this);
        Container partyaLblDown = getControl(PARTYA_LBL_DOWN);
        Vector partyaVectorapDown = getControl(PARTYA_VECTORAP_DOWN);
        Container partyaLblUp = getControl(PARTYA_LBL_UP);
        Vector partyaVectorapUp = getControl(PARTYA_VECTORAP_UP);
        partyaLblDown.addClickListener(this);
        partyaVectorapDown.addClickListener(this);
        partyaLblUp.addClickListener(this);
        partyaVectorapUp.addClickListener(this);
        Container partybLblDown = getControl(PARTYB_LBL_DOWN);
        Vector partybVectorapDown = getControl(PARTYB_VECTORAP_DOWN);
        Container partybLblUp = getControl(PARTYB_LBL_UP);
        Vector partybVectorapUp = getControl(PARTYB_VECTORAP_UP);
        partybLblDown.addClickListener(this);
        partybVectorapDown.addClickListener(this);
        partybLblUp.addClickListener(this);
        partybVectorapUp.addClickListener(this);
        Container oldcontractLblDown = getControl(OLDCONTRACT_LBL_DOWN);
        Vector oldcontractVectorapDown = getControl(OLDCONTRACT_VECTORAP_DOWN);
        Container oldcontractLblUp = getControl(OLDCONTRACT_LBL_UP);
        Vector oldcontractapUp = getControl(OLDCONTRACT_VECTORAP_UP);
        oldcontractLblDown.addClickListener(this);
        oldcontractVectorapDown.addClickListener(this);
        oldcontractLblUp.addClickListener(this);
        oldcontractapUp.addClickListener(this);
        // The template flex is registered by key through addClickListeners instead of fetching the
        // control first.
        addClickListeners(CONTRACTEMPLATE_FLEX);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // This runs before data is bound, so the form always opens with the sections collapsed,
        // whatever was visible before.
        setDefaultControl();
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
        // Default state: the up labels and all three adjust panels are hidden, and all three down
        // labels are shown.
        getView().setVisible(false, PARTYA_LBL_UP, PARTYB_LBL_UP, OLDCONTRACT_LBL_UP, PARTYAADJUST_FLEX, PARTYBADJUST_FLEX, OLDCONTRACT_ADJUST_FLEX);
        getView().setVisible(true, PARTYA_LBL_DOWN, PARTYB_LBL_DOWN, OLDCONTRACT_LBL_DOWN);
    }

    @Override
    public void click(EventObject evt) {
        // The base class handles the click first, then this switch acts on the control key; keys
        // it does not list fall through to default and do nothing.
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            // Example: tapping partya_lbl_down or its arrow shows partya_lbl_up and
            // partyaadjustflex and hides partya_lbl_down, so only one label of the pair is visible
            // at a time.
            case PARTYA_LBL_DOWN:
            case PARTYA_VECTORAP_DOWN:
                getView().setVisible(true, PARTYA_LBL_UP, PARTYAADJUST_FLEX);
                getView().setVisible(false, PARTYA_LBL_DOWN);
                break;
            case PARTYB_LBL_DOWN:
            case PARTYB_VECTORAP_DOWN:
                getView().setVisible(true, PARTYB_LBL_UP, PARTYBADJUST_FLEX);
                getView().setVisible(false, PARTYB_LBL_DOWN);
                break;
            case PARTYA_LBL_UP:
            case PARTYA_VECTORAP_UP:
                getView().setVisible(false, PARTYA_LBL_UP, PARTYAADJUST_FLEX);
                getView().setVisible(true, PARTYA_LBL_DOWN);
                break;
            case PARTYB_LBL_UP:
            case PARTYB_VECTORAP_UP:
                getView().setVisible(false, PARTYB_LBL_UP, PARTYBADJUST_FLEX);
                getView().setVisible(true, PARTYB_LBL_DOWN);
                break;
            case OLDCONTRACT_LBL_DOWN:
            case OLDCONTRACT_VECTORAP_DOWN:
                getView().setVisible(true, OLDCONTRACT_LBL_UP, OLDCONTRACT_ADJUST_FLEX);
                getView().setVisible(false, OLDCONTRACT_LBL_DOWN);
                break;
            case OLDCONTRACT_LBL_UP:
            case OLDCONTRACT_VECTORAP_UP:
                // The two calls run in the opposite order to the party branches, but the end state
                // is the same: the down label is shown and the up label and panel are hidden.
                getView().setVisible(true, OLDCONTRACT_LBL_DOWN);
                getView().setVisible(false, OLDCONTRACT_LBL_UP, OLDCONTRACT_ADJUST_FLEX);
                break;
            case CONTRACTEMPLATE_FLEX:
            case VECTORAP:
                // The template card and the contract attachment icon preview the same file, whose
                // URL the helper builds from this view.
                getView().previewAttachment(ContractApplyMobHelper.getInstance().getAttachmentUrl(getView()));
                break;
            case ENTRY_VECTORAP:
            case CARDENTRY_FLEX:
                // Viewtype "1" is read by the detail page's preOpenForm to pick its caption. The
                // detail page then takes its data from the current entryentity row of this view,
                // which is its parent.
                Map<String,Object> params = new HashMap<>(1);
                params.put("viewtype","1");
                ServicePageUtil.showMobileForm(getView(),"hlcm_protocolinfodetail_m", ShowType.Floating,params);
                break;
            default:
                break;
        }
    }

}
