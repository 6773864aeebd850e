/*
 * Helpers of the contract sign applications: the business and protocol type of each bill form, the
 * rule engine call, numbers from the code rules and whether an entity has one, template attachment names, and the entry fields that follow
 * the start and end dates and the period type, and whether a bill signs contracts of other
 * categories besides its own.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * 合同签订工具
 */
public final class ContractSignUtils {

    /**
     * Maps the five contract apply forms to their business types; these keys also decide that a
     * form signs labour contracts.
     */
    private static final Map<String, BusinessTypeEnum> BILL_BUSINESS_TYPES = Map.of("hlcm_contractapplynew", BusinessTypeEnum.NEW,
        "hlcm_contractapplyrenew", BusinessTypeEnum.RENEW, "hlcm_contractapplychange", BusinessTypeEnum.CHANGE,
        "hlcm_contractapplycancel", BusinessTypeEnum.CANCEL, "hlcm_contractapplyend", BusinessTypeEnum.STOP);

    /**
     * Maps the protocol forms; hlcm_otheragreements is also a NEW business, just like
     * hlcm_empprotocolnew.
     */
    private static final Map<String, BusinessTypeEnum> PROTOCOL_BUSINESS_TYPES = Map.of("hlcm_empprotocolnew", BusinessTypeEnum.NEW,
        "hlcm_empprotocolrelieve", BusinessTypeEnum.CANCEL, "hlcm_empprotocolterminate", BusinessTypeEnum.STOP,
        "hlcm_otheragreements", BusinessTypeEnum.NEW);

    /**
     * Entry fields that are disabled, and may be cleared, when a row's period type is non-fixed.
     */
    private static final String[] NON_FIXED_LOCKED = {"entryenddate", "entryperiodunit", "entryperiod"};

    private ContractSignUtils() {
    }

    /**
     * 单据对应的业务类型，非合同、协议申请单据返回null
     */
    public static String getBusinessTypeByBillFormId(String billFormId) {
        // The contract map is searched first, and the protocol map is the fallback; a form id in
        // neither map gives null. billFormId must not be null, because Map.of maps throw on a null
        // lookup.
        BusinessTypeEnum type = BILL_BUSINESS_TYPES.getOrDefault(billFormId, PROTOCOL_BUSINESS_TYPES.get(billFormId));
        return type == null ? null : type.getCombKey();
    }

    /**
     * 单据对应的协议类型：合同申请为劳动合同，员工协议申请为用工协议，其他协议申请为其他附属协议；其他单据返回null
     */
    public static String getProtocolTypeByBillFormId(String billFormId) {
        if (BILL_BUSINESS_TYPES.containsKey(billFormId)) {
            return ProtocolTypeEnum.CON.getCombKey();
        }
        if (!PROTOCOL_BUSINESS_TYPES.containsKey(billFormId)) {
            return null;
        }
        // Example: hlcm_empprotocolrelieve is a protocol form other than hlcm_otheragreements, so
        // it gets YG.
        return "hlcm_otheragreements".equals(billFormId) ? ProtocolTypeEnum.FS.getCombKey() : ProtocolTypeEnum.YG.getCombKey();
    }

    /**
     * 实体是否有编码规则
     */
    public static boolean isExistByCurrentDy(String entityNumber) {
        return CodeRuleServiceHelper.isExist(entityNumber, null, null);
    }

    /**
     * 是否劳动合同新签申请
     */
    public static boolean isConNew(String entityId) {
        return "hlcm_contractapplynew".equals(entityId);
    }

    /**
     * 是否不是合同终止申请
     */
    public static boolean isContractNotStop(String entityId) {
        return !"hlcm_contractapplyend".equals(entityId);
    }

    /**
     * 是否从审批任务打开的页面
     */
    public static boolean isAuditView(IFormView view) {
        // Only the presence of a taskid custom parameter is checked, not its value.
        return view.getFormShowParameter().getCustomParam("taskid") != null;
    }

    /**
     * 调用规则引擎
     */
    public static Map<String, Object> callRuleEngine(String appNumber, String sceneNumber, String orgNumber,
        Map<String, Object> extParams, Map<String, Object> inputMap) {
        // The remote method takes inputMap before extParams, the reverse of this method's own
        // parameter order.
        return HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSRuleEngineService", "callRuleEngine",
            new Object[] {appNumber, sceneNumber, orgNumber, inputMap, extParams});
    }

    /**
     * 按单据合同编号的编码规则取号（合同签订申请按劳动合同档案的编码规则）
     *
     * @param byOrg 是否按组织取号
     */
    public static String getNumber(String entityNumber, boolean byOrg, String orgId) {
        // For a contract apply form the number comes from hlcm_contract's rule; orgId is passed
        // only when byOrg is true, otherwise null.
        return CodeRuleServiceHelper.getNumber(getContractNumberRuleBySignBill(entityNumber), null, byOrg ? orgId : null);
    }

    /**
     * 分录合同模板的第一个附件名称，无则返回null
     */
    public static String getAttachmentName(DynamicObject entryEntity) {
        DynamicObject template = entryEntity.getDynamicObject("contracttemplate");
        if (template == null) {
            return null;
        }
        // The attachment is found by the template bill type and the template's primary key as a
        // string; only the record returned by queryOne is used.
        DynamicObject attachment = CommonRepository.queryOne("bos_attachment", "fattachmentname", new QFilter[] {
            new QFilter("fbilltype", "=", "hlcm_contracttemplate"), new QFilter("finterid", "=", String.valueOf(template.getPkValue()))});
        return attachment == null ? null : attachment.getString("fattachmentname");
    }

    /**
     * 编码规则所属实体：合同签订申请的合同编号按劳动合同档案的编码规则
     */
    public static String getContractNumberRuleBySignBill(String billFormId) {
        // Protocol forms and other entities keep their own code rule.
        return BILL_BUSINESS_TYPES.containsKey(billFormId) ? "hlcm_contract" : billFormId;
    }

    /**
     * 编码规则是否允许修改编号
     */
    public static boolean codeRuleIsModify(String entityNumber, String orgId) {
        return CodeRuleServiceHelper.isModifiable(entityNumber, orgId);
    }

    /**
     * 人员信息：人事档案中任职经历的员工、岗职、组织、试用期信息
     */
    public static Map<String, Object> getPersonInfoByAssignment(Long assignmentId) {
        return HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonInfoByAssignment", new Object[] {assignmentId});
    }

    /**
     * 显示合同类别对应的容器
     */
    public static void setVisible(ContractTypeCatEnum category, IFormView view) {
        // Exactly one panel is visible for CON, EMP or OTHER; any other category, null included,
        // hides all three.
        view.setVisible(category == ContractTypeCatEnum.CON, "conflexpanelap");
        view.setVisible(category == ContractTypeCatEnum.EMP, "empflexpanelap");
        view.setVisible(category == ContractTypeCatEnum.OTHER, "otherflexpanelap");
    }

    /**
     * 单据是否签署了合同类别以外的合同（多协议），即分录中有其他类别的合同
     */
    public static boolean isVisible(ContractTypeCatEnum category, long billId) {
        // The bill is loaded through the shared base entity with only its entry, so this works for
        // any sign bill id. A missing bill gives false.
        DynamicObject bill = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase", "entryentity", billId);
        return bill != null && bill.getDynamicObjectCollection("entryentity").stream()
            .anyMatch(row -> row.get("entrycontracttype") != null && row.getLong("entrycontracttype.group.id") != category.getPkId());
    }

    /**
     * 开始、结束日期：结束日期早于开始日期时提示并清空结束日期，返回是否继续校验
     */
    public static boolean setStartDateAndEndDateInfo(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        Date start = bill.getDate("startdate");
        Date end = bill.getDate("enddate");
        // Example: when the start is later than the end, the tip is shown, the end date is cleared
        // and false is returned. Equal dates pass.
        if (start != null && end != null && end.before(start)) {
            view.showTipNotification(ResManager.loadKDString("结束日期不能早于开始日期。", "ContractSignUtils_0",
                "hr-hlcm-business", new Object[0]));
            view.getModel().setValue("enddate", null);
            return false;
        }
        return true;
    }

    /**
     * 原合同签订状态：带出原合同的签订状态；校验时原合同已解除或终止则提示
     */
    public static void propertyChangedOldContractSignStatus(IFormView view, boolean check) {
        // Without an old contract nothing is changed, not even the old sign status.
        DynamicObject oldContract = view.getModel().getDataEntity().getDynamicObject("oldcontract");
        if (oldContract == null) {
            return;
        }
        String signStatus = oldContract.getString("signstatus");
        // The status is copied whether or not check is set; only the tip depends on check.
        view.getModel().setValue("oldsignstatus", signStatus);
        // The tip is shown only for status codes "1" and "2".
        if (check && ("1".equals(signStatus) || "2".equals(signStatus))) {
            view.showTipNotification(ResManager.loadKDString("原合同已解除或终止。", "ContractSignUtils_1", "hr-hlcm-business",
                new Object[0]));
        }
    }

    /**
     * 解除、终止：带出原合同的甲方（签订单位）和乙方（员工）信息
     */
    public static void setCancelPartyABInfo(DynamicObject contract, IDataModel model) {
        model.setValue("actualsigncompany", contract.getDynamicObject("actualsigncompany"));
        model.setValue("contracttype", contract.getDynamicObject("contracttype"));
        model.setValue("contractnumber", contract.getString("number"));
        model.setValue("startdate", contract.getDate("startdate"));
        // The bill's end date is filled from the contract's planned end date, not from its own
        // enddate.
        model.setValue("enddate", contract.getDate("planenddate"));
        model.setValue("empname", contract.getString("empname"));
        model.setValue("empnumber", contract.getString("empnumber"));
    }

    /**
     * 清空字段值
     */
    public static void setControlListIsEmpty(IFormView view, List<String> fields) {
        for (String field : fields) {
            view.getModel().setValue(field, null);
        }
    }

    /**
     * 清空字段值
     */
    public static void setControlIsEmpty(IFormView view, String... fields) {
        // List.of throws on a null element, so every field name passed here must be non-null.
        setControlListIsEmpty(view, List.of(fields));
    }

    /**
     * 按开始日期、期限、期限单位计算结束日期
     */
    public static void calcEndDateInfo(IDataModel model) {
        // "period" is passed as the changed field, so the helper works from start date, period and
        // unit to the end date.
        ContractDurationCalculateHelper.getInstance().calcContractDurationRelatedFields(model, "period");
    }

    /**
     * 分录结束日期早于开始日期时提示并清空结束日期
     */
    public static void setEntryStartDateAndEndDateInfo(IFormView view, DynamicObject entryEntity) {
        Date start = entryEntity.getDate("entrystartdate");
        Date end = entryEntity.getDate("entryenddate");
        if (start != null && end != null && end.before(start)) {
            view.showTipNotification(ResManager.loadKDString("结束日期不能早于开始日期。", "ContractSignUtils_0",
                "hr-hlcm-business", new Object[0]));
            // The row index is found with indexOf, so entryEntity must be one of the model's own
            // entry rows.
            view.getModel().setValue("entryenddate", null, view.getModel().getEntryEntity("entryentity").indexOf(entryEntity));
        }
    }

    /**
     * 为分录行生成其他协议编号（已有编号的不变）
     */
    public static void setOtherProtocolNumberForEntity(IFormView view, int rowIndex) {
        DynamicObject row = view.getModel().getEntryRowEntity("entryentity", rowIndex);
        // A missing row, or a row that already has a number, is left alone, so calling this again
        // never draws a second number.
        if (row == null || HRStringUtils.isNotEmpty(row.getString("entrycontractnumber"))) {
            return;
        }
        String orgId = String.valueOf(view.getModel().getDataEntity().getLong("ermanorg.id"));
        // hlcm_otheragreements is not a contract apply form, so its own code rule is used, and the
        // number is drawn by the bill's ermanorg.
        view.getModel().setValue("entrycontractnumber", getNumber("hlcm_otheragreements", true, orgId), rowIndex);
    }

    /**
     * 分录期限类型为无固定期限时锁定结束日期、期限单位、期限（clear时清空），否则放开
     */
    public static void updateEntryEndDateControlMustByPeriodType(IFormView view, DynamicObject entryEntity, int rowIndex,
        boolean clear) {
        // A row is non-fixed only when its period type id equals the NONFIXED pk id; any other id,
        // a missing type included, re-enables the fields.
        boolean nonFixed = entryEntity.getLong("entryperiodtype.id") == ContractPeriodTypeEnum.NONFIXED.getPkId();
        view.setEnable(!nonFixed, rowIndex, NON_FIXED_LOCKED);
        if (nonFixed && clear) {
            view.getModel().setValue("entryenddate", null, rowIndex);
            // The period unit is reset to 0 rather than null, while the end date and period are
            // set to null.
            view.getModel().setValue("entryperiodunit", 0, rowIndex);
            view.getModel().setValue("entryperiod", null, rowIndex);
        }
    }
}
