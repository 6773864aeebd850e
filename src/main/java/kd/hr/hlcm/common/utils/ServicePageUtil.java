/*
 * Opens the mobile pages of employee services: a mobile form with custom parameters, and a mobile
 * bill by its primary key, both without the check of the user's permission to view them (the
 * employee opens pages of his own bills).
 */
package kd.hr.hlcm.common.utils;

import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;

/**
 * 员工服务页面工具
 */
public final class ServicePageUtil {

    private ServicePageUtil() {
    }

    /**
     * 打开移动表单，带自定义参数
     */
    public static void showMobileForm(IFormView view, String formId, ShowType showType, Map<String, Object> customParams) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setHasRight(true);
        parameter.setCustomParams(customParams);
        view.showForm(parameter);
    }

    /**
     * 按主键（参数 id）打开移动单据，状态取参数 status（默认查看），可显示在容器中
     */
    public static void showPageNoAuthByPkId(IFormView view, String formId, String targetKey, ShowType showType,
        Map<String, Object> customParams) {
        MobileBillShowParameter parameter = new MobileBillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(customParams.get("id"));
        Object status = customParams.get("status");
        parameter.setStatus(status instanceof OperationStatus ? (OperationStatus) status : OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setHasRight(true);
        show(view, parameter);
    }

    private static void show(IFormView view, FormShowParameter parameter) {
        view.showForm(parameter);
    }
}
