/*
 * The electronic sign detail form a sign application opens on, by its business status: to
 * launch, to confirm, to be signed by the employee, by the company, to check, stopped and
 * archived, each the form of its electronic sign tab.
 */
package kd.hr.hlcm.common.enums;

/**
 * 电子签署单据表单
 * <p>
 * 业务状态值与纸质签署一致，见 {@link PaperSignFormIdEnum}。
 */
public enum ElectricSignFormIdEnum {

    /** 待发起 */
    BEGIN("1", SignTabEnum.E_BEGIN),
    /** 待确认 */
    CONFIRM("2", SignTabEnum.E_CONFIRM),
    /** 待员工签署 */
    ESIGN("3", SignTabEnum.E_ESIGN),
    /** 待公司签署 */
    CSIGN("4", SignTabEnum.E_CSIGN),
    /** 待验证 */
    CHECK("5", SignTabEnum.E_CHECK),
    /** 已终止 */
    STOP("6", SignTabEnum.E_STOP),
    /** 已归档 */
    ARCHIVE("7", SignTabEnum.E_ARCHIVE);

    private final String businessStatus;

    private final SignTabEnum tab;

    ElectricSignFormIdEnum(String businessStatus, SignTabEnum tab) {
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
        for (ElectricSignFormIdEnum value : values()) {
            if (value.businessStatus.equals(businessStatus)) {
                return value.getFormId();
            }
        }
        return null;
    }
}
