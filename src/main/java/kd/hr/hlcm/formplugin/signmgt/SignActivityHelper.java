/*
 * Texts of the sign activity pages: the shown name of an activity's process status, read from the
 * drop-down of the entity a view or list form shows.
 */
package kd.hr.hlcm.formplugin.signmgt;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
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
     * 视图实体上处理状态下拉项的名称
     */
    public static String getComboStr(IFormView view, String processStatus) {
        return getComboStr(view.getEntityId(), processStatus);
    }

    /**
     * 实体（列表表单）上处理状态下拉项的名称，无此项时返回空串
     */
    public static String getComboStr(String entityId, String processStatus) {
        DynamicObject activity = new DynamicObject(new DynamicObjectType(EntityMetadataCache.getDataEntityType(entityId).getName()));
        activity.set(PROCESS_STATUS, processStatus);
        return ComboUtils.getComboOptionLocaleName(activity, PROCESS_STATUS);
    }
}
