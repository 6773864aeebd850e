/*
 * Model helpers: a date field takes the date without its time of day.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.Calendar;
import java.util.Date;

import kd.bos.entity.datamodel.IDataModel;

/**
 * 模型工具
 */
public final class ModelUtils {

    private ModelUtils() {
    }

    public static void setDateValue(String field, Date date, IDataModel model) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        model.setValue(field, day.getTime());
    }
}
