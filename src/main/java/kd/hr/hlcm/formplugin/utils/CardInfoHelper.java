/*
 * Fills the read-only contract summary of a sign application: the signing party, and the contract
 * the bill signs (new), renews (with the old contract) or changes (with the old contract), and
 * on a handle bill the panel of the contract to renew or change.
 */
package kd.hr.hlcm.formplugin.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.hr.hlcm.common.utils.LabelOperateUtils;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * 合同卡片信息工具
 */
public final class CardInfoHelper {

    private static final CardInfoHelper INSTANCE = new CardInfoHelper();

    private CardInfoHelper() {
    }

    public static CardInfoHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 签订主体
     */
    public void setMainConInfo(DynamicObject bill, IFormView view) {
        // Each call hides its label when the value is empty. A bill with no actual sign company
        // therefore shows no company label instead of a blank one.
        LabelOperateUtils.setLabelOrHideOther(view, bill.getString("actualsigncompany.name"), "lbl_signcompany");
        // The sign way is shown by its drop-down name, not its stored key.
        LabelOperateUtils.setLabelOrHideOther(view, ComboUtils.getComboOptionLocaleName(bill, "signway"), "lbl_signway");
    }

    /**
     * 新签信息
     */
    public void setNewConInfo(IDataModel model, IFormView view) {
        // The values come from the model's current data entity, so unsaved edits on the form are
        // shown too.
        DynamicObject bill = model.getDataEntity();
        LabelOperateUtils.setLabelOrHideOther(view, bill.getString("contractnumber"), "lbl_contractnumber");
        LabelOperateUtils.setLabelOrHideOther(view, bill.getString("contracttype.name"), "lbl_contracttype");
        LabelOperateUtils.setLabelOrHideOther(view, bill.getString("periodtype.name"), "lbl_periodtype");
        // Dates are shown as day only. A null date formats to null, which hides the label.
        LabelOperateUtils.setLabelOrHideOther(view, format(bill.getDate("startdate")), "lbl_startdate");
        LabelOperateUtils.setLabelOrHideOther(view, format(bill.getDate("enddate")), "lbl_enddate");
        // The probation value is shown as the stored string, without any unit lookup.
        LabelOperateUtils.setLabelOrHideOther(view, bill.getString("probationperiodunit"), "lbl_probation");
    }

    /**
     * 续签信息：新签信息加原合同
     */
    public void setRenewConInfo(IDataModel model, IFormView view) {
        // A renewal shows every new-sign label and then adds the old contract's number.
        setNewConInfo(model, view);
        LabelOperateUtils.setLabelOrHideOther(view, model.getDataEntity().getString("oldcontract.number"), "lbl_oldcontract");
    }

    /**
     * 变更信息：新签信息加原合同
     */
    public void setChangeConInfo(IDataModel model, IFormView view) {
        // A change fills exactly the same labels as a renewal.
        setRenewConInfo(model, view);
    }

    /**
     * 办理单待续签、待改签合同信息：续签取续签信息，变更取变更信息，其他业务类型不处理
     */
    public void setHandleBillRenewOrChangePanelInfo(IDataModel model, IFormView view, String businessType) {
        // The business type is compared as the drop-down key. A null or any other type sets
        // nothing, so the labels keep whatever they showed before.
        if (BusinessTypeEnum.RENEW.getCombKey().equals(businessType)) {
            setRenewConInfo(model, view);
        } else if (BusinessTypeEnum.CHANGE.getCombKey().equals(businessType)) {
            setChangeConInfo(model, view);
        }
    }

    private static String format(Date date) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
