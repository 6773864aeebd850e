/*
 * Units of the contract period (periodunit and entryperiodunit fields), whose localized text is
 * appended to the period number; year is the default unit after a form is cleared.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 期限单位
 * <p>
 * 调用方只用到"年"，没有给出值的字面量（无固定期限时写入的 0 表示没有单位），值取 "1"。
 */
public enum PeriodUnitEnum {

    /**
     * 年
     */
    YEAR("1", "年", "PeriodUnitEnum_0");

    private final String combKey;

    private final String text;

    private final String resKey;

    PeriodUnitEnum(String combKey, String text, String resKey) {
        this.combKey = combKey;
        this.text = text;
        this.resKey = resKey;
    }

    public String getCombKey() {
        return combKey;
    }

    /**
     * 按下拉值取单位名称（当前语言），找不到时返回空字符串
     */
    public static String getValueByKey(String key) {
        for (PeriodUnitEnum value : values()) {
            if (value.combKey.equals(key)) {
                return ResManager.loadKDString(value.text, value.resKey, "hr-hlcm-common", new Object[0]);
            }
        }
        return "";
    }
}
