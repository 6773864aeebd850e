/*
 * Employee and company sign statuses of a sign application and of each of its contracts
 * (empsignstatus, compsignstatus and the entry's entryempsignstatus, entrycompsignstatus).
 */
package kd.hr.hlcm.common.enums;

/**
 * 员工、公司签署状态
 * <p>
 * 调用方没有给出值的字面量：无需签署取 "0"，签署成功取 "1"，已终止取 "2"。
 */
public enum EmpCompSignStatusEnum {

    /**
     * 无需签署
     */
    NOT_NEED_SIGN("0"),

    /**
     * 签署成功
     */
    SIGN_SUCCESSED("1"),

    /**
     * 已终止
     */
    STOPPED("2");

    private final String value;

    EmpCompSignStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
