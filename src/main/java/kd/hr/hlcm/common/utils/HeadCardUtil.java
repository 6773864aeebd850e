/*
 * Shows the head card of a page: a head form embedded in the page's head panel, given the
 * record's head data as its "data" parameter.
 */
package kd.hr.hlcm.common.utils;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * 头部卡片工具
 */
public final class HeadCardUtil {

    /** 头部卡片页面 */
    private static final String HEAD_FORM = "hlcm_billheadview";

    /** 头部卡片容器 */
    private static final String HEAD_PANEL = "billheadpanelap";

    private HeadCardUtil() {
    }

    /**
     * 劳动合同档案查看态头部卡片：含合同状态
     */
    public static void showContractFileHeadOnViewStatus(IFormView view, DynamicObject contract) {
        // The contract file head is the shared file head data plus the shown name of the contract
        // status.
        JSONObject data = fileHeadData(contract);
        data.put("contractstatus", ComboUtils.getComboOptionLocaleName(contract, "contractstatus"));
        showHead(view, data);
    }

    /**
     * 员工协议、非员工协议档案查看态头部卡片
     */
    public static void showEmpAndOtherContractFileHeadOnViewStatus(IFormView view, DynamicObject contract) {
        // Employee and other protocol files show the same head data without the contract status.
        showHead(view, fileHeadData(contract));
    }

    /**
     * 新增、编辑态的单据头部卡片
     */
    public static void showBillHeadNew(IFormView view, DynamicObject bill) {
        // With true, the fastjson object keeps its keys in insertion order.
        JSONObject data = new JSONObject(true);
        // Type "1" makes the name end in the application-bill suffix.
        data.put("billname", getBillName(bill, "1"));
        // This head form gets the raw drop-down keys of business type and handle status. The
        // view-status head gets their shown names instead.
        data.put("businesstype", bill.getString("businesstype"));
        data.put("billno", bill.getString("billno"));
        data.put("createtime", format(bill.getDate("createtime")));
        data.put("creator", bill.getString("creator.name"));
        data.put("handlestatus", bill.getString("handlestatus"));
        // New and edit status embed a separate head form, but in the same panel as the file heads.
        show(view, "hlcm_signbillheadnew", HEAD_PANEL, data);
    }

    /**
     * 查看态的单据头部卡片
     *
     * @param billType 1合同申请单 2办理单 3签署单
     */
    public static void showBillHeadView(IFormView view, DynamicObject bill, String billType) {
        // The view-status head goes to a different panel (headviewpanelap) from the new-bill head.
        JSONObject data = new JSONObject(true);
        data.put("name", bill.getString("empname"));
        data.put("billname", getBillName(bill, billType));
        data.put("billno", bill.getString("billno"));
        // The protocol type stays the raw key, while the other drop-downs below are turned into
        // shown names.
        data.put("protocoltype", bill.getString("protocoltype"));
        data.put("handlestatus", ComboUtils.getComboOptionLocaleName(bill, "handlestatus"));
        data.put("billStatus", ComboUtils.getComboOptionLocaleName(bill, "billstatus"));
        data.put("businesstype", ComboUtils.getComboOptionLocaleName(bill, "businesstype"));
        data.put("signway", ComboUtils.getComboOptionLocaleName(bill, "signway"));
        data.put("org", bill.getString("org.name"));
        data.put("createtime", format(bill.getDate("createtime")));
        data.put("creator", bill.getString("creator.name"));
        show(view, HEAD_FORM, "headviewpanelap", data);
    }

    /**
     * 签署人员头部卡片
     */
    public static void showSignPersonHead(IFormView view, Object assignmentId) {
        // The person card gets only the assignment id. The card form loads the person's data from
        // it.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hlcm_personinfocard");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("personcardinfopanelap");
        parameter.setCustomParam("assignmentid", assignmentId);
        view.showForm(parameter);
    }

    /**
     * 单据名称：协议类型+业务类型+单据类别，如“劳动合同新签申请单”
     */
    public static String getBillName(DynamicObject bill, String billType) {
        // The suffix is chosen by billType: "2" gives the handle-bill suffix, "3" the sign-bill
        // suffix, and any other value, null included, gives the application suffix. For example,
        // protocol type "1" with billType "3" gives the labour-contract name, then the business
        // type text, then the sign-bill suffix.
        String suffix = "2".equals(billType) ? ResManager.loadKDString("办理单", "HeadCardUtil_1", "hr-hlcm-common", new Object[0])
            : "3".equals(billType) ? ResManager.loadKDString("签署单", "HeadCardUtil_2", "hr-hlcm-common", new Object[0])
            : ResManager.loadKDString("申请单", "HeadCardUtil_0", "hr-hlcm-common", new Object[0]);
        // An unknown protocol type adds nothing, because loadKDStringByKey returns the empty
        // string.
        return ProtocolTypeEnum.loadKDStringByKey(bill.getString("protocoltype"))
            + BusinessTypeEnum.getValueByKey(bill.getString("businesstype")) + suffix;
    }

    private static String format(Date date) {
        // A null date leaves a null value in the head data. A new SimpleDateFormat is built on
        // each call because that class is not thread-safe.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * The contract number is stored under the billno key, the same key the bill heads use, so one
     * head form reads both.
     */
    private static JSONObject fileHeadData(DynamicObject contract) {
        JSONObject data = new JSONObject(true);
        data.put("name", contract.getString("name"));
        data.put("billno", contract.getString("number"));
        data.put("protocoltype", contract.getString("protocoltype"));
        data.put("signstatus", ComboUtils.getComboOptionLocaleName(contract, "signstatus"));
        data.put("businesstype", ComboUtils.getComboOptionLocaleName(contract, "businesstype"));
        data.put("signway", ComboUtils.getComboOptionLocaleName(contract, "signway"));
        data.put("ermanorg", contract.getString("ermanorg.name"));
        return data;
    }

    private static void showHead(IFormView view, JSONObject data) {
        show(view, HEAD_FORM, HEAD_PANEL, data);
    }

    /**
     * Each head embeds the given form in the named panel of the view and passes all head values as
     * the single custom parameter "data".
     */
    private static void show(IFormView view, String formId, String panelKey, JSONObject data) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(panelKey);
        parameter.setCustomParam("data", data);
        view.showForm(parameter);
    }
}
