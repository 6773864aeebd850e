/*
 * Business types of a sign application (businesstype field): new, renew, change, cancel, stop and
 * postpone, with their localized names and lookups from the stored key.
 */
package kd.sdk.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 业务类型
 */
public enum BusinessTypeEnum {

    /**
     * 新签
     */
    NEW("1", "新签", "BusinessTypeEnum_0"),

    /**
     * 续签
     */
    RENEW("2", "续签", "BusinessTypeEnum_1"),

    /**
     * 变更
     */
    CHANGE("3", "变更", "BusinessTypeEnum_2"),

    /**
     * 解除
     */
    CANCEL("4", "解除", "BusinessTypeEnum_3"),

    /**
     * 终止
     */
    STOP("5", "终止", "BusinessTypeEnum_4"),

    /**
     * 顺延
     */
    POSTPONE("6", "顺延", "BusinessTypeEnum_5");

    private final String combKey;

    private final String text;

    private final String resKey;

    BusinessTypeEnum(String combKey, String text, String resKey) {
        this.combKey = combKey;
        this.text = text;
        this.resKey = resKey;
    }

    public String getCombKey() {
        return combKey;
    }

    /**
     * 业务类型名称（当前语言）
     */
    public String loadKDString() {
        return ResManager.loadKDString(text, resKey, "hr-hlcm-common", new Object[0]);
    }

    /**
     * 按下拉值取业务类型名称，找不到时返回空字符串
     */
    public static String getValueByKey(String key) {
        BusinessTypeEnum value = matcher(key);
        return value == null ? "" : value.loadKDString();
    }

    /**
     * 按下拉值取业务类型，找不到时返回 null
     */
    public static BusinessTypeEnum matcher(String key) {
        for (BusinessTypeEnum value : values()) {
            if (value.combKey.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
