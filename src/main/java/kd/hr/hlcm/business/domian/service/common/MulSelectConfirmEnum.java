/*
 * The confirm templates of the sign operations, by operation key: launching, completing and
 * company signing, confirming the archive, and submitting, withdrawing or submitting to take
 * effect.
 */
package kd.hr.hlcm.business.domian.service.common;

/**
 * 确认模板
 * <p>
 * 调用方有字面量的操作：compsign、submiteffect、unsubmit、submit；另有签署页面按钮 beginsign、
 * companysign、confirmarchive。提交默认显示批注框。
 */
public enum MulSelectConfirmEnum {

    /** 发起签署 */
    BEGINSIGN("beginsign", new MulSelectConfirmTemplate("发起签署", "MulSelectConfirmEnum_0", false)),
    /** 完成签署 */
    COMPSIGN("compsign", new MulSelectConfirmTemplate("完成签署", "MulSelectConfirmEnum_1", false)),
    /** 公司签署 */
    COMPANYSIGN("companysign", new MulSelectConfirmTemplate("公司签署", "MulSelectConfirmEnum_2", false)),
    /** 确认归档 */
    CONFIRMARCHIVE("confirmarchive", new MulSelectConfirmTemplate("确认归档", "MulSelectConfirmEnum_3", false)),
    /** 提交 */
    SUBMIT("submit", new MulSelectConfirmTemplate("提交", "MulSelectConfirmEnum_4", true)),
    /** 撤销 */
    UNSUBMIT("unsubmit", new MulSelectConfirmTemplate("撤销", "MulSelectConfirmEnum_5", false)),
    /** 提交并生效 */
    SUBMITEFFECT("submiteffect", new MulSelectConfirmTemplate("提交并生效", "MulSelectConfirmEnum_6", false));

    private final String operateKey;

    private final MulSelectConfirmTemplate template;

    MulSelectConfirmEnum(String operateKey, MulSelectConfirmTemplate template) {
        this.operateKey = operateKey;
        this.template = template;
    }

    /**
     * 操作对应的确认模板，不走确认的操作返回 null
     */
    public static MulSelectConfirmTemplate getTemplate(String operateKey) {
        for (MulSelectConfirmEnum value : values()) {
            if (value.operateKey.equals(operateKey)) {
                return value.template;
            }
        }
        return null;
    }
}
