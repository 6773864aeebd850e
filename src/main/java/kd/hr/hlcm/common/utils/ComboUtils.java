/*
 * Reads the shown name of a drop-down field's value from the entity's metadata.
 */
package kd.hr.hlcm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.ComboProp;

/**
 * 下拉框工具
 */
public final class ComboUtils {

    private ComboUtils() {
    }

    /**
     * 下拉项的显示名称；非下拉字段或无此项时返回空串
     */
    public static String getComboOptionLocaleName(DynamicObject dynamicObject, String field) {
        // The property comes from the metadata cache by the entity's type name, so the field must
        // belong to that type. A missing field, a field that is not a drop-down, a null value or
        // an unknown item all end in the empty string.
        IDataEntityProperty property = EntityMetadataCache.getDataEntityType(dynamicObject.getDataEntityType().getName())
            .getProperties().get(field);
        String value = dynamicObject.getString(field);
        String name = property instanceof ComboProp && value != null ? ((ComboProp) property).getItemByName(value) : null;
        return name == null ? "" : name;
    }
}
