/*
 * Statuses of a bill in its approval flow (billstatus field): staged, submitted, passed, approved,
 * not passed, deprecated and waiting to be resubmitted.
 */
package kd.sdk.hr.hlcm.common.enums;

/**
 * 单据状态
 * <p>
 * 值取自调用方 billstatus 的字面量 "A"–"G"：暂存 "A"、重新提交 "G"、已提交 "B" 有对应的注释；
 * "C"、"E"、"F" 只能查看流程图，对应已结束的审核通过、审核不通过、废弃（顺序按调用方的列表），
 * "D" 还能终止，对应未结束但可归档的已审核。
 */
public enum BillStatusEnum {

    /**
     * 暂存
     */
    STATUS_STAGING("A"),

    /**
     * 已提交
     */
    STATUS_SUBMITED("B"),

    /**
     * 审核通过
     */
    STATUS_PASS("C"),

    /**
     * 已审核
     */
    STATUS_APPROVED("D"),

    /**
     * 审核不通过
     */
    STATUS_NO_PASS("E"),

    /**
     * 废弃
     */
    STATUS_DEPRECATED("F"),

    /**
     * 待重新提交
     */
    STATUS_RESUBMIT("G");

    private final String code;

    BillStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
