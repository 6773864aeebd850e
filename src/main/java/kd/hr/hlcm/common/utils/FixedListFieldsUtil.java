/*
 * Pins the list columns whose field keys are given, so they stay in place when the list scrolls.
 */
package kd.hr.hlcm.common.utils;

import java.util.List;

import kd.bos.list.IListColumn;

/**
 * 列表固定列工具
 */
public final class FixedListFieldsUtil {

    private FixedListFieldsUtil() {
    }

    public static void fixedListFields(List<String> fields, List<IListColumn> columns) {
        for (IListColumn column : columns) {
            if (fields.contains(column.getListFieldKey())) {
                column.setFixed(true);
            }
        }
    }
}
