/*
 * Units of the probation period (probationunit field), whose localized text is appended to the
 * period number to build the probation duration shown on bills and records.
 */
package kd.sdk.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 试用期单位
 * <p>
 * 调用方只按下拉值取名称，没有给出单位和值的字面量：单位取天、周、月，值按顺序取 "1"、"2"、"3"。
 */
public enum ProbationUnitEnum {

    /**
     * 天
     */
    DAY("1", "天", "ProbationUnitEnum_0"),

    /**
     * 周
     */
    WEEK("2", "周", "ProbationUnitEnum_1"),

    /**
     * 个月
     */
    MONTH("3", "个月", "ProbationUnitEnum_2");

    private final String combKey;

    private final String text;

    private final String resKey;

    ProbationUnitEnum(String combKey, String text, String resKey) {
        this.combKey = combKey;
        this.text = text;
        this.resKey = resKey;
    }

    /**
     * 按下拉值取单位名称（当前语言），找不到时返回空字符串
     */
    public static String getValueByKey(String key) {
        for (ProbationUnitEnum value : values()) {
            if (value.combKey.equals(key)) {
                return ResManager.loadKDString(value.text, value.resKey, "hr-hlcm-common", new Object[0]);
            }
        }
        return "";
    }
}
