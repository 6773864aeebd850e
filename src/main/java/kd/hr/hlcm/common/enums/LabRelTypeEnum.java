/*
 * Classes of labour relation types (hbss_laborreltypecls base data, the laborreltypecls of a
 * labour relation type) by primary key, with their localized names: employment, internship and
 * external.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 用工关系类型分类
 * <p>
 * 调用方只给出名称“雇佣类”“实习类”“外部类”，主键按顺序取 1、2、3。
 */
public enum LabRelTypeEnum {

    /**
     * 雇佣类
     */
    EMPLOY(1L, "雇佣类", "LabRelTypeEnum_0"),

    /**
     * 实习类
     */
    INTERN(2L, "实习类", "LabRelTypeEnum_1"),

    /**
     * 外部类
     */
    EXTERNAL(3L, "外部类", "LabRelTypeEnum_2");

    private final Long key;

    private final String text;

    private final String resKey;

    LabRelTypeEnum(Long key, String text, String resKey) {
        this.key = key;
        this.text = text;
        this.resKey = resKey;
    }

    /**
     * 按主键取分类名称（当前语言），找不到时返回空字符串
     */
    public static String getValueByKey(Long key) {
        for (LabRelTypeEnum value : values()) {
            if (value.key.equals(key)) {
                return ResManager.loadKDString(value.text, value.resKey, "hr-hlcm-common", new Object[0]);
            }
        }
        return "";
    }
}
