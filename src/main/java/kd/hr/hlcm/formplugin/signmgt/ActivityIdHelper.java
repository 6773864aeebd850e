/*
 * The sign activity each tab list shows: the id of the activity of a sign tab, by which the tab
 * lists filter the activity rows.
 */
package kd.hr.hlcm.formplugin.signmgt;

import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * 签署页签的活动 id
 */
public final class ActivityIdHelper {

    private ActivityIdHelper() {
    }

    /**
     * 页签对应的签署活动 id，没有签署活动的页签返回 null
     */
    public static Long getActivityId(SignTabEnum signTabEnum) {
        return signTabEnum.getActivityId();
    }
}
