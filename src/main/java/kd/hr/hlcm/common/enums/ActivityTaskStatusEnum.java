/*
 * Task statuses of a sign activity instance (taskstatus of the activity instance): completed or
 * terminated; any other status means the task is still to be done.
 */
package kd.hr.hlcm.common.enums;

/**
 * 活动任务状态
 * <p>
 * 调用方没有给出值的字面量，与签署活动处理状态一致：已完成取 "1"，已终止取 "2"。
 */
public enum ActivityTaskStatusEnum {

    /**
     * 已完成
     */
    COMPLETED("1"),

    /**
     * 已终止
     */
    TERMINATED("2");

    private final String combKey;

    ActivityTaskStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
