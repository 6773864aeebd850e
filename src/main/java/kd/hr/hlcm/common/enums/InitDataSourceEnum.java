/*
 * Initial data sources of a contract record (initdatasource field) that block its invalidation:
 * records created by a cancel application or a terminate application.
 */
package kd.hr.hlcm.common.enums;

/**
 * 初始数据来源
 * <p>
 * 调用方没有给出这两个来源的字面量（"3" 已由合同信息子页面使用），值按顺序取 "1"、"2"。
 */
public enum InitDataSourceEnum {

    /**
     * 解除申请
     */
    CANCEL_APPLY("1"),

    /**
     * 终止申请
     */
    TERMINAL_APPLY("2");

    private final String value;

    InitDataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
