/*
 * Start statuses of a contract pre-warning (startstatus of hlcm_prewarn): whether an application
 * was started for the warned person and how far it went.
 */
package kd.hr.hlcm.common.enums;

/**
 * 合同预警人员发起状态
 * <p>
 * 发起状态与签署申请单的处理状态同值（见 SyncStartStatusService）：待提交 "1"、流程中 "2"。
 */
public enum PreWarnPersonStatusEnum {

    /**
     * 待提交
     */
    TOSUBMIT("1"),

    /**
     * 流程中
     */
    PROCESSIN("2");

    private final String combKey;

    PreWarnPersonStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
