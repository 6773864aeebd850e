/*
 * Employee and company sign statuses of a sign application and of each of its contracts
 * (empsignstatus, compsignstatus and the entry's entryempsignstatus, entrycompsignstatus).
 */
package kd.hr.hlcm.common.enums;

/**
 * 员工、公司签署状态
 * <p>
 * 移动端合同信息页按字面量读分录状态："0"、"2" 待签署，"1" 已签署，"3" 已终止；
 * 无需签署与这些值都不同，取 "4"。
 */
public enum EmpCompSignStatusEnum {

    /**
     * 无需签署
     */
    NOT_NEED_SIGN("4"),

    /**
     * 签署成功
     */
    SIGN_SUCCESSED("1"),

    /**
     * 已终止
     */
    STOPPED("3");

    private final String value;

    EmpCompSignStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
