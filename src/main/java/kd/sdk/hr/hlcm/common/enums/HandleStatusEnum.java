/*
 * Handle statuses of a sign application (handlestatus field): to submit, in process, ended
 * (terminated) and archived, with their localized names.
 */
package kd.sdk.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 处理状态
 * <p>
 * 只有"流程中"在调用方有字面量 "2"；其余值按顺序取 "1"、"3"、"4"。
 */
public enum HandleStatusEnum {

    /**
     * 待提交
     */
    TOSUBMIT("1", "待提交", "HandleStatusEnum_0"),

    /**
     * 流程中
     */
    PROCESSIN("2", "流程中", "HandleStatusEnum_1"),

    /**
     * 已终止
     */
    PROCESSEND("3", "已终止", "HandleStatusEnum_2"),

    /**
     * 已归档
     */
    ARCHIVE("4", "已归档", "HandleStatusEnum_3");

    private final String combKey;

    private final String text;

    private final String resKey;

    HandleStatusEnum(String combKey, String text, String resKey) {
        this.combKey = combKey;
        this.text = text;
        this.resKey = resKey;
    }

    public String getCombKey() {
        return combKey;
    }

    /**
     * 按下拉值取处理状态名称（当前语言），找不到时返回空字符串
     */
    public static String getValueByKey(String key) {
        for (HandleStatusEnum value : values()) {
            if (value.combKey.equals(key)) {
                return ResManager.loadKDString(value.text, value.resKey, "hr-hlcm-common", new Object[0]);
            }
        }
        return "";
    }
}
