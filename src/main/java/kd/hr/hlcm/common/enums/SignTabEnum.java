/*
 * The tabs of the paper-sign and electronic-sign pages. Each tab names its tab page, the list form
 * shown in it, the sign bill form its rows open (the list's source form), the signing activity it
 * lists and a localized table name for messages; static lookups map between these ids.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 签署管理页签
 * <p>
 * 调用方没有给出页签标识、列表/单据表单 id 和活动 id 的字面量：页签标识取 "tab_" 加枚举名小写，
 * 列表与单据表单 id 按列表插件名（PSBeginListPlugin、ESCSignListPlugin 等）取 "hlcm_ps..."、"hlcm_es..."，
 * 活动 id 按顺序取 1 至 8。全部页签没有固定的单据表单（行按签署方式和业务状态打开），
 * 全部、已终止、已归档页签没有签署活动，这些值为 null。签署任务的表单与列表没有页签，页签标识为 null。
 */
public enum SignTabEnum {

    /**
     * 纸质签署-全部
     */
    P_ALL("tab_p_all", "hlcm_psalllist", null, null, "纸质签署-全部", "SignTabEnum_0"),

    /**
     * 纸质签署-待发起
     */
    P_BEGIN("tab_p_begin", "hlcm_psbeginlist", "hlcm_psbegin", 1L, "纸质签署-待发起", "SignTabEnum_1"),

    /**
     * 纸质签署-待完成
     */
    P_COMP("tab_p_comp", "hlcm_pscomplist", "hlcm_pscomp", 2L, "纸质签署-待完成", "SignTabEnum_2"),

    /**
     * 纸质签署-待验证
     */
    P_CHECK("tab_p_check", "hlcm_pschecklist", "hlcm_pscheck", 3L, "纸质签署-待验证", "SignTabEnum_3"),

    /**
     * 纸质签署-已终止
     */
    P_STOP("tab_p_stop", "hlcm_psstoplist", "hlcm_psstop", null, "纸质签署-已终止", "SignTabEnum_4"),

    /**
     * 纸质签署-已归档
     */
    P_ARCHIVE("tab_p_archive", "hlcm_psarchivelist", "hlcm_psarchive", null, "纸质签署-已归档", "SignTabEnum_5"),

    /**
     * 电子签署-全部
     */
    E_ALL("tab_e_all", "hlcm_esalllist", null, null, "电子签署-全部", "SignTabEnum_6"),

    /**
     * 电子签署-待发起
     */
    E_BEGIN("tab_e_begin", "hlcm_esbeginlist", "hlcm_esbegin", 4L, "电子签署-待发起", "SignTabEnum_7"),

    /**
     * 电子签署-待确认
     */
    E_CONFIRM("tab_e_confirm", "hlcm_esconfirmlist", "hlcm_esconfirm", 5L, "电子签署-待确认", "SignTabEnum_8"),

    /**
     * 电子签署-待员工签署
     */
    E_ESIGN("tab_e_esign", "hlcm_esesignlist", "hlcm_esesign", 6L, "电子签署-待员工签署", "SignTabEnum_9"),

    /**
     * 电子签署-待公司签署
     */
    E_CSIGN("tab_e_csign", "hlcm_escsignlist", "hlcm_escsign", 7L, "电子签署-待公司签署", "SignTabEnum_10"),

    /**
     * 电子签署-待验证
     */
    E_CHECK("tab_e_check", "hlcm_eschecklist", "hlcm_escheck", 8L, "电子签署-待验证", "SignTabEnum_11"),

    /**
     * 电子签署-已终止
     */
    E_STOP("tab_e_stop", "hlcm_esstoplist", "hlcm_esstop", null, "电子签署-已终止", "SignTabEnum_12"),

    /**
     * 电子签署-已归档
     */
    E_ARCHIVE("tab_e_archive", "hlcm_esarchivelist", "hlcm_esarchive", null, "电子签署-已归档", "SignTabEnum_13"),

    /**
     * 签署任务（待办任务的表单与列表同为 hlcm_activitytask，不是页签）
     */
    TASK(null, "hlcm_activitytask", "hlcm_activitytask", null, "签署任务", "SignTabEnum_14");

    private final String tabLabelName;

    private final String listFormId;

    private final String formId;

    private final Long activityId;

    private final String tableName;

    private final String tableNameKey;

    SignTabEnum(String tabLabelName, String listFormId, String formId, Long activityId, String tableName,
            String tableNameKey) {
        this.tabLabelName = tabLabelName;
        this.listFormId = listFormId;
        this.formId = formId;
        this.activityId = activityId;
        this.tableName = tableName;
        this.tableNameKey = tableNameKey;
    }

    /**
     * 页签标识，也是列表嵌入的容器标识
     */
    public String getTabLabelName() {
        return tabLabelName;
    }

    /**
     * 页签中显示的列表表单 id
     */
    public String getListFormId() {
        return listFormId;
    }

    /**
     * 列表行打开的签署单据表单 id
     */
    public String getSourceListFormId() {
        return formId;
    }

    /**
     * 页签对应的签署活动 id
     */
    public Long getActivityId() {
        return activityId;
    }

    /**
     * 按页签标识取页签，找不到时返回 null
     */
    public static SignTabEnum getTabEnum(String tabKey) {
        if (tabKey == null) {
            return null;
        }
        for (SignTabEnum value : values()) {
            if (tabKey.equals(value.tabLabelName)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 按签署单据表单 id 取页签，找不到时返回 null
     */
    public static SignTabEnum getSignEnum(String formId) {
        if (formId == null) {
            return null;
        }
        for (SignTabEnum value : values()) {
            if (formId.equals(value.formId)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 按签署单据表单 id 取列表表单 id，找不到时返回 null
     */
    public static String getListFormIdByFormId(String formId) {
        SignTabEnum value = getSignEnum(formId);
        return value == null ? null : value.listFormId;
    }

    /**
     * 按列表表单 id 取签署单据表单 id，找不到时返回 null
     */
    public static String getFormIdByListFormId(String listFormId) {
        if (listFormId == null) {
            return null;
        }
        for (SignTabEnum value : values()) {
            if (listFormId.equals(value.listFormId)) {
                return value.formId;
            }
        }
        return null;
    }

    /**
     * 按列表表单 id 取列表名称（当前语言），找不到时返回空字符串
     */
    public static String getTableNameByListFormId(String listFormId) {
        if (listFormId == null) {
            return "";
        }
        for (SignTabEnum value : values()) {
            if (listFormId.equals(value.listFormId)) {
                return ResManager.loadKDString(value.tableName, value.tableNameKey, "hr-hlcm-common",
                        new Object[0]);
            }
        }
        return "";
    }
}
