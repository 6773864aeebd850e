/*
 * Controls the expand/collapse of the party A information section on this mobile bill. Click
 * listeners are attached to the down and up labels and arrows, and before binding the section is
 * reset to collapsed so each open starts with only the down label visible. A click on a down
 * control shows the up label and the adjust panel and hides the down label, and a click on an up
 * control reverses all three.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;

/**
 * hr-hlcm-formplugin 主体（甲方）移动端插件
 */
public final class ContractApplyPartyAHisMobPlugin extends AbstractMobBillPlugIn {

    private static final String PARTYA_LBL_DOWN = "partya_lbl_down";
    private static final String PARTYA_VECTORAP_DOWN = "partya_vectorap_down";
    private static final String PARTYA_LBL_UP = "partya_lbl_up";
    private static final String PARTYA_VECTORAP_UP = "partya_vectorap_up";
    private static final String PARTYAADJUST_FLEX = "partyaadjustflex";

    @Override
    public void registerListener(EventObject e) {
        // The parent registers its listeners first; all four controls must exist on the form.
        super.registerListener(e);
        // 一方信息
        Container partyaLblDown = this.getControl(PARTYA_LBL_DOWN);
        Vector partyaVectorapDown = this.getControl(PARTYA_VECTORAP_DOWN);
        Container partyaLblUp = this.getControl(PARTYA_LBL_UP);
        Vector partyaVectorapUp = this.getControl(PARTYA_VECTORAP_UP);
        partyaLblDown.addClickListener(this);
        partyaVectorapDown.addClickListener(this);
        partyaLblUp.addClickListener(this);
        partyaVectorapUp.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before binding so the section is collapsed on every open.
        setDefaultControl();
    }

    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
    }


    private void setDefaultControl() {
        this.getView().setVisible(Boolean.FALSE, PARTYA_LBL_UP, PARTYAADJUST_FLEX);
        this.getView().setVisible(Boolean.TRUE, PARTYA_LBL_DOWN);
    }

    @Override
    public void click(EventObject evt) {
        // Keys other than the four toggles fall to the default branch and change nothing here.
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case PARTYA_LBL_DOWN:
            case PARTYA_VECTORAP_DOWN:
                this.getView().setVisible(Boolean.TRUE, PARTYA_LBL_UP, PARTYAADJUST_FLEX);
                this.getView().setVisible(Boolean.FALSE, PARTYA_LBL_DOWN);
                break;
            case PARTYA_LBL_UP:
            case PARTYA_VECTORAP_UP:
                this.getView().setVisible(Boolean.FALSE, PARTYA_LBL_UP, PARTYAADJUST_FLEX);
                this.getView().setVisible(Boolean.TRUE, PARTYA_LBL_DOWN);
                break;
            default: break;
        }
    }

}
