/*
 * Texts of the sign activity pages: the shown name of an activity's process status, read from the
 * drop-down of the activity entity hlcm_activity, whichever view or list form asks.
 */
package kd.hr.hlcm.formplugin.signmgt;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.IFormView;
import kd.hr.hlcm.common.utils.ComboUtils;

/**
 * 签署活动页面工具
 */
public final class SignActivityHelper {

    private static final String PROCESS_STATUS = "processstatus";

    private SignActivityHelper() {
    }

    /**
     * 视图所示签署活动的处理状态下拉项名称
     */
    public static String getComboStr(IFormView view, String processStatus) {
        return getComboStr("hlcm_activity", processStatus);
    }

    /**
     * 签署活动（hlcm_activity）处理状态下拉项的名称，无此项时返回空串；entityId为调用的表单
     */
    public static String getComboStr(String entityId, String processStatus) {
        DynamicObject activity = new DynamicObject(new DynamicObjectType("hlcm_activity"));
        activity.set(PROCESS_STATUS, processStatus);
        return ComboUtils.getComboOptionLocaleName(activity, PROCESS_STATUS);
    }
}
