/*
 * Categories (contract type groups) of the contract type base data, each identified by the primary
 * key of its group record: labour contract, employee agreement and other agreement.
 */
package kd.hr.hlcm.common.enums;

/**
 * 合同种类分类
 * <p>
 * 调用方没有给出分组主键字面量，主键按顺序取 1、2、3（与协议类型 CON、YG、FS 的顺序一致）。
 */
public enum ContractTypeCatEnum {

    /**
     * 劳动合同
     */
    CON(1L),

    /**
     * 员工协议
     */
    EMP(2L),

    /**
     * 其他协议
     */
    OTHER(3L);

    private final Long pkId;

    ContractTypeCatEnum(Long pkId) {
        this.pkId = pkId;
    }

    public Long getPkId() {
        return pkId;
    }
}
