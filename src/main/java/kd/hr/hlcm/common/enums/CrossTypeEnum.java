/*
 * Cross actions of an employee found while signing (crossaction field): quit, transfer, retire and
 * an existing future action, each mapped by the plug-ins to its own confirm id.
 */
package kd.hr.hlcm.common.enums;

/**
 * 交叉业务类型
 * <p>
 * 调用方没有给出类型值字面量，值按顺序取 "1"–"4"。
 */
public enum CrossTypeEnum {

    /**
     * 离职
     */
    QUITE("1"),

    /**
     * 调动
     */
    TRANSFER("2"),

    /**
     * 退休
     */
    RETIRE("3"),

    /**
     * 存在未来事务
     */
    EXIST_FUTURE("4");

    private final String code;

    CrossTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
