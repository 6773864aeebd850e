/*
 * Handle statuses of a contract invalidation record (handlestatus field of the invalidation entity)
 * that the plug-ins compare: waiting to be signed and cancelled.
 */
package kd.hr.hlcm.common.enums;

/**
 * 合同作废处理状态
 * <p>
 * 调用方没有给出状态值字面量，值按顺序取 "1"、"2"。
 */
public enum ContInvalidHandleStatusEnum {

    /**
     * 待签署
     */
    TOBE("1"),

    /**
     * 已取消
     */
    CANCEL("2");

    private final String value;

    ContInvalidHandleStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
