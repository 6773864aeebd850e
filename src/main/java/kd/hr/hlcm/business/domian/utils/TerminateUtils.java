/*
 * Opens the terminate dialog for a bill: it is given the tip and the bill's id, and its closing
 * is reported to the calling plug-in under the action id terminateOperation.
 */
package kd.hr.hlcm.business.domian.utils;

import com.alibaba.fastjson.JSONArray;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

/**
 * 终止流程工具
 */
public final class TerminateUtils {

    private static final TerminateUtils INSTANCE = new TerminateUtils();

    /** 终止流程弹窗 */
    private static final String TERMINATE_FORM = "hlcm_terminateconfirm";

    private TerminateUtils() {
    }

    public static TerminateUtils getInstance() {
        return INSTANCE;
    }

    public void showOperationPage(String tip, IFormView view, long billId, IFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(TERMINATE_FORM);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("tip", tip);
        JSONArray ids = new JSONArray();
        ids.add(billId);
        parameter.setCustomParam("terminateIDs", ids);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "terminateOperation"));
        view.showForm(parameter);
    }
}
