/*
 * Sign statuses of a sign application (signstatus field) that the program sets: cancelled,
 * stopped and completed signing.
 */
package kd.sdk.hr.hlcm.common.enums;

/**
 * 签署状态
 * <p>
 * 调用方没有给出值的字面量，与合同档案签订状态一致：已解除 "1"、已终止 "2"，签署完成取 "3"。
 */
public enum SignStatusEnum {

    /**
     * 已解除
     */
    CANCEL_SIGN("1"),

    /**
     * 已终止
     */
    STOP_SIGNED("2"),

    /**
     * 签署完成
     */
    COMPLETE_SIGN("3");

    private final String combKey;

    SignStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
