/*
 * The paper sign detail form a sign application opens on, by its business status: to launch, to
 * complete, to check, stopped and archived, each the form of its paper sign tab.
 */
package kd.hr.hlcm.common.enums;

/**
 * 纸质签署单据表单
 * <p>
 * 业务状态只有“已终止”在调用方有字面量 "6"；其余按签署流程的顺序取：待发起 "1"、待确认 "2"、
 * 待员工签署 "3"、待公司签署 "4"、待验证 "5"、已归档 "7"，纸质的待完成即员工签署 "3"。
 */
public enum PaperSignFormIdEnum {

    /** 待发起 */
    BEGIN("1", SignTabEnum.P_BEGIN),
    /** 待完成 */
    COMP("3", SignTabEnum.P_COMP),
    /** 待验证 */
    CHECK("5", SignTabEnum.P_CHECK),
    /** 已终止 */
    STOP("6", SignTabEnum.P_STOP),
    /** 已归档 */
    ARCHIVE("7", SignTabEnum.P_ARCHIVE);

    private final String businessStatus;

    private final SignTabEnum tab;

    PaperSignFormIdEnum(String businessStatus, SignTabEnum tab) {
        this.businessStatus = businessStatus;
        this.tab = tab;
    }

    public String getFormId() {
        return tab.getSourceListFormId();
    }

    /**
     * 按业务状态取单据表单 id，找不到时返回 null
     */
    public static String getFormIdByStatus(String businessStatus) {
        for (PaperSignFormIdEnum value : values()) {
            if (value.businessStatus.equals(businessStatus)) {
                return value.getFormId();
            }
        }
        return null;
    }
}
