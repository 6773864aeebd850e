/*
 * Process statuses of a sign activity (processstatus of hlcm_activity): pending, processed and
 * terminated. Pending activities can be acted on and stopped; processed and terminated ones cannot.
 */
package kd.sdk.hr.hlcm.common.enums;

/**
 * 签署活动处理状态
 * <p>
 * 调用方以 "1"、"2" 为不可终止的状态，"0"、"3" 显示剩余天数：待处理取 "0"，已处理取 "1"，已终止取 "2"。
 */
public enum ProcessStatusEnum {

    /**
     * 待处理
     */
    PENDING("0"),

    /**
     * 已处理
     */
    PROCESSED("1"),

    /**
     * 已终止
     */
    TERMINATED("2");

    private final String value;

    ProcessStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
