/*
 * Contract status codes of a contract record (contractstatus field) that the plug-ins filter on:
 * in effect and no longer in effect.
 */
package kd.hr.hlcm.common.enums;

/**
 * 合同状态
 * <p>
 * 调用方没有给出编码字面量，编码按顺序取 "1"、"2"。
 */
public enum ContractStatusEnum {

    /**
     * 生效中
     */
    STATUS_IN_EFFECT("1"),

    /**
     * 已失效
     */
    STATUS_NO_EFFECT("2");

    private final String code;

    ContractStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
