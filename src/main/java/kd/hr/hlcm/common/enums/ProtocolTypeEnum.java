/*
 * Protocol types of a sign application or contract record, stored in the protocoltype field:
 * labour contract, employment agreement and other subsidiary agreement, with their localized names.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 协议类型
 */
public enum ProtocolTypeEnum {

    /**
     * 劳动合同
     */
    CON("1", "劳动合同", "ProtocolTypeEnum_0"),

    /**
     * 用工协议
     */
    YG("2", "用工协议", "ProtocolTypeEnum_1"),

    /**
     * 其他附属协议
     */
    FS("3", "其他附属协议", "ProtocolTypeEnum_2");

    private final String combKey;

    private final String desc;

    private final String resKey;

    ProtocolTypeEnum(String combKey, String desc, String resKey) {
        this.combKey = combKey;
        this.desc = desc;
        this.resKey = resKey;
    }

    public String getCombKey() {
        return combKey;
    }

    /**
     * 协议类型名称（当前语言）
     */
    public String getDesc() {
        return ResManager.loadKDString(desc, resKey, "hr-hlcm-common", new Object[0]);
    }

    /**
     * 按下拉值取协议类型，找不到时返回 null
     */
    public static ProtocolTypeEnum getValueByKey(String key) {
        for (ProtocolTypeEnum value : values()) {
            if (value.combKey.equals(key)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 按下拉值取协议类型名称，找不到时返回空字符串
     */
    public static String loadKDStringByKey(String key) {
        ProtocolTypeEnum value = getValueByKey(key);
        return value == null ? "" : value.getDesc();
    }
}
