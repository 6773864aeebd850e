/*
 * Shows the head card of a page: a head form embedded in the page's head panel, given the
 * record's head data as its "data" parameter.
 */
package kd.hr.hlcm.common.utils;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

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
        JSONObject data = fileHeadData(contract);
        data.put("contractstatus", ComboUtils.getComboOptionLocaleName(contract, "contractstatus"));
        showHead(view, data);
    }

    /**
     * 员工协议、非员工协议档案查看态头部卡片
     */
    public static void showEmpAndOtherContractFileHeadOnViewStatus(IFormView view, DynamicObject contract) {
        showHead(view, fileHeadData(contract));
    }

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
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(HEAD_FORM);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(HEAD_PANEL);
        parameter.setCustomParam("data", data);
        view.showForm(parameter);
    }
}
