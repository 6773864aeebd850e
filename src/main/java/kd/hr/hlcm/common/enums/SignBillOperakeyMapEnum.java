/*
 * The operations of the sign tab lists that go through a confirm template, by list: the list's
 * form id and operation key, joined with "_", give the key of the template's operation.
 */
package kd.hr.hlcm.common.enums;

/**
 * 签署列表操作与确认模板操作的对应
 * <p>
 * 调用方没有给出字面量：各页签列表上签署页面的按钮（发起签署、完成签署、公司签署、确认归档）走同名的确认模板操作。
 */
public enum SignBillOperakeyMapEnum {

    /** 纸质待发起：发起签署 */
    P_BEGINSIGN(SignTabEnum.P_BEGIN, "beginsign", "beginsign"),
    /** 纸质待完成：完成签署 */
    P_COMPSIGN(SignTabEnum.P_COMP, "compsign", "compsign"),
    /** 纸质待验证：确认归档 */
    P_ARCHIVE(SignTabEnum.P_CHECK, "confirmarchive", "confirmarchive"),
    /** 电子待发起：发起签署 */
    E_BEGINSIGN(SignTabEnum.E_BEGIN, "beginsign", "beginsign"),
    /** 电子待公司签署：公司签署 */
    E_COMPANYSIGN(SignTabEnum.E_CSIGN, "companysign", "companysign"),
    /** 电子待验证：确认归档 */
    E_ARCHIVE(SignTabEnum.E_CHECK, "confirmarchive", "confirmarchive");

    private final String listOperateKey;

    private final String operateKey;

    SignBillOperakeyMapEnum(SignTabEnum tab, String listOperateKey, String operateKey) {
        this.listOperateKey = tab.getListFormId() + "_" + listOperateKey;
        this.operateKey = operateKey;
    }

    /**
     * 按“列表表单 id_操作标识”取模板操作标识，不走确认模板的操作返回 null
     */
    public static String getOperateKey(String listOperateKey) {
        for (SignBillOperakeyMapEnum value : values()) {
            if (value.listOperateKey.equals(listOperateKey)) {
                return value.operateKey;
            }
        }
        return null;
    }
}
