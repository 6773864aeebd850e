/*
 * Business statuses of a sign application (businessstatus field), the steps of its signing: to
 * confirm, employee to sign, company to sign, to check, terminated and archived. The values are
 * those of the sign pages' status combo ("6" terminated, as the stop dialog writes it).
 */
package kd.sdk.hr.hlcm.common.enums;

/**
 * 签署业务状态
 */
public enum BusinessStatusEnum {

    /**
     * 待确认
     */
    CONFIRM("2"),

    /**
     * 待员工签署
     */
    PSIGN("3"),

    /**
     * 待公司签署
     */
    CSIGN("4"),

    /**
     * 待验证
     */
    CHECK("5"),

    /**
     * 已终止
     */
    STOP("6"),

    /**
     * 已归档
     */
    ARCHIVE("7");

    private final String combKey;

    BusinessStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
