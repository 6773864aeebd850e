/*
 * Statuses of a sign application's current sign activity: for each activity of the paper and
 * electronic sign tabs, its to-do status and its done status, worked out from the bill's handle
 * status, the activity and the task status of its instance.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * 签署活动状态
 * <p>
 * 每个签署页签的活动各有“待办”和“已办”两种状态；已终止的单据或已终止的任务没有活动状态。
 */
public enum ActivityStatusEnum {

    /** 待发起（纸质） */
    P_TO_LAUNCH(SignTabEnum.P_BEGIN, false, "待发起", "ActivityStatusEnum_0"),
    /** 已发起（纸质） */
    P_LUNCHED(SignTabEnum.P_BEGIN, true, "已发起", "ActivityStatusEnum_1"),
    /** 待完成（纸质） */
    P_TO_COMPLETE(SignTabEnum.P_COMP, false, "待完成", "ActivityStatusEnum_2"),
    /** 已完成（纸质） */
    P_COMPLETED(SignTabEnum.P_COMP, true, "已完成", "ActivityStatusEnum_3"),
    /** 待验证（纸质） */
    P_TO_CHECK(SignTabEnum.P_CHECK, false, "待验证", "ActivityStatusEnum_4"),
    /** 已验证（纸质） */
    P_CHECKED(SignTabEnum.P_CHECK, true, "已验证", "ActivityStatusEnum_5"),
    /** 待发起（电子） */
    E_TO_LAUNCH(SignTabEnum.E_BEGIN, false, "待发起", "ActivityStatusEnum_6"),
    /** 已发起（电子） */
    E_LUNCHED(SignTabEnum.E_BEGIN, true, "已发起", "ActivityStatusEnum_7"),
    /** 待确认 */
    E_TO_CONFIRM(SignTabEnum.E_CONFIRM, false, "待确认", "ActivityStatusEnum_8"),
    /** 已确认 */
    E_CONFIRMED(SignTabEnum.E_CONFIRM, true, "已确认", "ActivityStatusEnum_9"),
    /** 待员工签署 */
    E_P_TO_SIGN(SignTabEnum.E_ESIGN, false, "待员工签署", "ActivityStatusEnum_10"),
    /** 员工已签署 */
    E_P_SIGNED(SignTabEnum.E_ESIGN, true, "员工已签署", "ActivityStatusEnum_11"),
    /** 待公司签署 */
    E_C_TO_SIGN(SignTabEnum.E_CSIGN, false, "待公司签署", "ActivityStatusEnum_12"),
    /** 公司已签署 */
    E_C_SIGNED(SignTabEnum.E_CSIGN, true, "公司已签署", "ActivityStatusEnum_13"),
    /** 待验证（电子） */
    E_TO_CHECK(SignTabEnum.E_CHECK, false, "待验证", "ActivityStatusEnum_14"),
    /** 已验证（电子） */
    E_CHECKED(SignTabEnum.E_CHECK, true, "已验证", "ActivityStatusEnum_15");

    private final SignTabEnum tab;

    private final boolean done;

    private final String text;

    private final String resKey;

    ActivityStatusEnum(SignTabEnum tab, boolean done, String text, String resKey) {
        this.tab = tab;
        this.done = done;
        this.text = text;
        this.resKey = resKey;
    }

    /**
     * 状态名称（当前语言）
     */
    public String loadKDString() {
        return ResManager.loadKDString(text, resKey, "hr-hlcm-common", new Object[0]);
    }

    /**
     * 按单据处理状态、活动 id 和任务状态取活动状态；任务已完成为已办，其他为待办；
     * 单据已终止、任务已终止或活动不属于签署页签时返回 null
     */
    public static ActivityStatusEnum getActivityStatusEnum(String handleStatus, Long activityId, String taskStatus) {
        if (HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey())
            || HRStringUtils.equals(taskStatus, ActivityTaskStatusEnum.TERMINATED.getCombKey())) {
            return null;
        }
        boolean completed = HRStringUtils.equals(taskStatus, ActivityTaskStatusEnum.COMPLETED.getCombKey());
        for (ActivityStatusEnum value : values()) {
            if (value.tab.getActivityId().equals(activityId) && value.done == completed) {
                return value;
            }
        }
        return null;
    }
}
