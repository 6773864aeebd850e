/*
 * Date helpers of the sign pages: the whole days from one time to another, as shown in the
 * remaining-days columns of the sign lists.
 */
package kd.hr.hlcm.common.utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;

/**
 * 日期工具
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * 两个时间相差的整天数（不足一天的部分舍去，结束早于开始时为负数），如“3天”
     */
    public static String getDateDiff(Date start, Date end) {
        long days = TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime());
        return ResManager.loadKDString("%s天", "DateUtil_0", "hr-hlcm-common", new Object[] {days});
    }
}
