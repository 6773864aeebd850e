/*
 * Statuses of a renewal inquiry bill (businessstatus field), which the bill's old contract takes
 * as its inquiry status (inquerystatus): to be inquired, in inquiry, agreed and disagreed.
 */
package kd.hr.hlcm.common.enums;

/**
 * 续签意愿问询状态
 * <p>
 * 调用方没有给出编码字面量；头部卡片有 businessstatus1 至 businessstatus6 六个状态标签，
 * 这里用到的四个状态按流程顺序取 "1" 待问询、"2" 问询中、"3" 同意续签、"4" 不同意续签。
 */
public enum RenewInqueryStatusEnum {

    /**
     * 待问询
     */
    TO_BE_INQUERY("1"),

    /**
     * 问询中
     */
    INQUERY("2"),

    /**
     * 同意续签
     */
    AGREE("3"),

    /**
     * 不同意续签
     */
    DISAGREE("4");

    private final String code;

    RenewInqueryStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
