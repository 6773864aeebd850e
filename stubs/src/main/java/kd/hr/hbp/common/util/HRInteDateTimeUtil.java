/*
 * Stand-in for the host platform: dates shown in the format of the field that holds them; here
 * every field shows its date as the store prints it ("yyyy-MM-dd", with the time when it has one).
 */
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.bos.host.Store;

public final class HRInteDateTimeUtil {

    private HRInteDateTimeUtil() {
    }

    /** The date as the field of the entity shows it; empty when there is no date. */
    public static String formatDate(String entityName, String fieldName, Date date) {
        return date == null ? "" : Store.format(date);
    }
}
