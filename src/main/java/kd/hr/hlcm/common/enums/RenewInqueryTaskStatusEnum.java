/*
 * Statuses of one person's task in a renewal inquiry (taskstatus of a node row): still being
 * inquired, or answered.
 */
package kd.hr.hlcm.common.enums;

/**
 * 续签意愿问询任务状态
 * <p>
 * 调用方只比较“问询中”；任务头部卡片有 businessstatus0 至 businessstatus2 三个状态标签，
 * 问询中是任务的初始状态，取 "0"（"1"、"2" 为已答复的状态）。
 */
public enum RenewInqueryTaskStatusEnum {

    /**
     * 问询中
     */
    INQUERY("0");

    private final String code;

    RenewInqueryTaskStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
