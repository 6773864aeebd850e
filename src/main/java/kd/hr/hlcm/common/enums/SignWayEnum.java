/*
 * Sign ways of a sign application or contract record (signway field): electronic or paper signing.
 */
package kd.hr.hlcm.common.enums;

/**
 * 签署方式
 */
public enum SignWayEnum {

    /**
     * 电子签
     */
    ELECTRONIC("1"),

    /**
     * 纸质签署
     */
    PAPER("2");

    private final String combKey;

    SignWayEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
