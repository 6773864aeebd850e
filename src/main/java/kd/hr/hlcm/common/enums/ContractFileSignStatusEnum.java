/*
 * Sign statuses of a contract file record (signstatus field) whose reason fields are shown: the
 * contract was cancelled or stopped.
 */
package kd.hr.hlcm.common.enums;

/**
 * 合同档案签订状态
 * <p>
 * 调用方没有给出状态值字面量，值按顺序取 "1"、"2"。
 */
public enum ContractFileSignStatusEnum {

    /**
     * 已解除
     */
    CANCEL_SIGN("1"),

    /**
     * 已终止
     */
    STOP_SIGNED("2");

    private final String combKey;

    ContractFileSignStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
