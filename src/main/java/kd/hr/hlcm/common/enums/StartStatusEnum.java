/*
 * Start statuses of a hired person (startstatus of hlcm_hiredperson): whether a new-sign
 * application was started for them and how far it went.
 */
package kd.hr.hlcm.common.enums;

/**
 * 发起状态
 * <p>
 * 发起状态与签署申请单的处理状态同值（见 SyncStartStatusService）：待提交 "1"、流程中 "2"、已归档 "4"。
 */
public enum StartStatusEnum {

    /**
     * 待提交
     */
    TOSUBMIT("1"),

    /**
     * 流程中
     */
    PROCESSIN("2"),

    /**
     * 已归档
     */
    ARCHIVE("4");

    private final String combKey;

    StartStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
