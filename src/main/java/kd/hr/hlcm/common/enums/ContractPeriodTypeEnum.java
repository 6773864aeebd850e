/*
 * Contract period types (the periodtype base data of sign bills and their entries) that the
 * plug-ins compare by primary key: fixed term and non-fixed term.
 */
package kd.hr.hlcm.common.enums;

/**
 * 合同期限类型
 * <p>
 * 调用方没有给出主键字面量，主键按顺序取 1、2，与合同上期限类型下拉的 "1" 固定期限、"2" 无固定期限一致。
 */
public enum ContractPeriodTypeEnum {

    /**
     * 固定期限
     */
    FIXED(1L),

    /**
     * 无固定期限
     */
    NONFIXED(2L);

    private final long pkId;

    ContractPeriodTypeEnum(long pkId) {
        this.pkId = pkId;
    }

    public long getPkId() {
        return pkId;
    }
}
