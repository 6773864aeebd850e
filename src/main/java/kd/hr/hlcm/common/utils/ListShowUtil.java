/*
 * Builds list filter drop-down items from basedata rows: the name shown, the id as value.
 */
package kd.hr.hlcm.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

/**
 * 列表显示工具
 */
public final class ListShowUtil {

    private ListShowUtil() {
    }

    public static List<ComboItem> buildComboItems(DynamicObject[] rows) {
        List<ComboItem> items = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            items.add(new ComboItem(new LocaleString(row.getString("name")), String.valueOf(row.getPkValue())));
        }
        return items;
    }
}
