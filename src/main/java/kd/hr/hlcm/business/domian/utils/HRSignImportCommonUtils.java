/*
 * Helpers of the HR imports of sign bills. Before validation: the person info and assignments of
 * the rows' employees (an employee number with several assignments is written to the import log),
 * re-keyed by employee number or employee id, the checks every row takes (its contract number:
 * from the code rule when the bill has one, else given and not repeated in the file), and the
 * period unit of a new row. Before the bills are saved: their assignment, person and old contract.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

/**
 * 签订单据HR导入公共工具
 */
public final class HRSignImportCommonUtils {

    /** 合同编号不在导入时校验的单据：合同终止、解除，用工协议解除 */
    private static final Set<String> NO_NUMBER_BILLS = Set.of("hlcm_contractapplyend", "hlcm_contractapplycancel", "hlcm_empprotocolrelieve");

    /** 单据的基础资料字段及其实体 */
    private static final Map<String, String> REF_ENTITIES = Map.ofEntries(Map.entry("assignment", "hrpi_assignment"),
        Map.entry("employee", "hrpi_employee"), Map.entry("ermanorg", "haos_adminorghr"), Map.entry("adminororg", "haos_adminorghr"),
        Map.entry("ermanperorg", "haos_adminorghr"), Map.entry("curcompany", "haos_adminorghr"), Map.entry("curdept", "haos_adminorghr"),
        Map.entry("postype", "hbss_postype"), Map.entry("curpostion", "hbpm_positionhr"), Map.entry("curjob", "hbjm_jobhr"),
        Map.entry("baselocation", "hbss_location"), Map.entry("nation", "hbss_nationality"), Map.entry("cardtype", "hbss_credentialstype"),
        Map.entry("creator", "bos_user"));

    /**
     * No instances are made; all members are static.
     */
    private HRSignImportCommonUtils() {
    }

    /**
     * Loads the localized text under key from the hr-hlcm-business resource project, with message
     * as its default, and passes args to that lookup to fill the message's placeholders.
     */
    private static String text(String message, String key, Object... args) {
        return ResManager.loadKDString(message, key, "hr-hlcm-business", args);
    }

    /**
     * 按导入行的员工工号（及部门、岗位、职位）查询人员信息，任职经历结果放入queryResults（可为null）
     */
    public static Map<ErManQueryParam, PersonInfo> getPersonInfoByEmpNumber(List<ImportBillData> billDatas,
        Map<ErManQueryParam, ErManQueryResult> queryResults) {
        // Passes a null import log, so no row log is written for an employee number that matches
        // several assignments.
        return getPersonInfoByEmpNumber(billDatas, queryResults, null);
    }

    /**
     * 按导入行的员工工号（及部门、岗位、职位）查询人员信息；任职经历不唯一的行写入导入日志（importLog可为null）
     */
    public static Map<ErManQueryParam, PersonInfo> getPersonInfoByEmpNumber(List<ImportBillData> billDatas,
        Map<ErManQueryParam, ErManQueryResult> queryResults, ImportLog importLog) {
        // An empty list returns a new mutable map before get(0) could throw, and queryResults is
        // left as it was.
        if (billDatas.isEmpty()) {
            return new HashMap<>();
        }
        // The first row's main entity id serves for every row, both as the key of each row's JSON
        // data and as the entity passed to the person lookup, so all rows must come from one bill
        // entity.
        String entityId = billDatas.get(0).getMainEntityId();
        List<ErManQueryParam> params = new ArrayList<>();
        for (int i = 0; i < billDatas.size(); i++) {
            // The row index i goes into the param, so the callback below can find the row again
            // through getNum.
            ErManQueryParam param = HLCMImportUtils.toParam(billDatas.get(i).getData().getJSONObject(entityId), i);
            // A row without an employee number is never queried and gets no entry in any of the
            // returned maps.
            if (param.getEmpNumber() != null) {
                params.add(param);
            }
        }
        // The callback runs for a param whose employee number matches more than one assignment;
        // the row log spans the row's start to end index in its sheet.
        Map<ErManQueryParam, ErManQueryResult> found = HLCMImportUtils.queryInitParam(params, param -> {
            if (importLog != null) {
                ImportBillData data = billDatas.get(param.getNum());
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), text(
                    "员工“%s”有多条任职经历，请填写所属部门、岗位或职位。", "HRSignImportCommonUtils_0", param.getEmpNumber()));
            }
        });
        // queryResults gets every found pair before the re-keying, so callers can still reach the
        // assignment results by param.
        if (queryResults != null) {
            queryResults.putAll(found);
        }
        // Re-keys by assignment id in found's iteration order; if two params resolve to the same
        // assignment id, only the later param is kept.
        Map<Long, ErManQueryParam> byAssignment = new LinkedHashMap<>();
        found.forEach((param, result) -> byAssignment.put(result.getAssignmentId(), param));
        return HLCMImportUtils.getPersonInfoByAssignmentId(entityId, byAssignment);
    }

    /**
     * 人员信息按员工工号
     */
    public static Map<String, PersonInfo> getEmpNumberPersonMap(Map<ErManQueryParam, PersonInfo> personInfos) {
        // If two params carry the same employee number, the one met later replaces the earlier
        // one.
        Map<String, PersonInfo> result = new HashMap<>();
        personInfos.forEach((param, info) -> result.put(param.getEmpNumber(), info));
        return result;
    }

    /**
     * 任职经历按员工工号
     */
    public static Map<String, ErManQueryResult> getEmpNumberAndErManQueryResultMap(Map<ErManQueryParam, ErManQueryResult> queryResults) {
        // Same keying as getEmpNumberPersonMap, so a duplicate employee number keeps only the last
        // result.
        Map<String, ErManQueryResult> result = new HashMap<>();
        queryResults.forEach((param, found) -> result.put(param.getEmpNumber(), found));
        return result;
    }

    /**
     * 人员信息按员工id
     */
    public static Map<Long, PersonInfo> getPersonInfoMap(Map<ErManQueryParam, PersonInfo> personInfos) {
        // Several params for one employee collapse to one entry, keyed by employee id; the last
        // value wins.
        Map<Long, PersonInfo> result = new HashMap<>();
        personInfos.values().forEach(info -> result.put(info.getEmployeeId(), info));
        return result;
    }

    /**
     * 基础校验：合同编号。有编码规则时按规则取号，否则必须填写且同一文件中不能重复（终止、解除单据不校验）
     */
    public static void otherCheck(ImportBillData data, ImportLog importLog, boolean contractExistCodeRule, Set<String> contractNumberSet) {
        String entityId = data.getMainEntityId();
        // Termination and cancellation bills skip the check entirely, and contractNumberSet is not
        // touched for them.
        if (NO_NUMBER_BILLS.contains(entityId)) {
            return;
        }
        JSONObject row = data.getData().getJSONObject(entityId);
        String number = row.getString("contractnumber");
        // With a code rule, an empty number is filled into the row in place from the sign bill's
        // rule. A number that was given is kept and is not checked for repeats.
        if (contractExistCodeRule) {
            if (HRStringUtils.isEmpty(number)) {
                row.put("contractnumber", ContractSignUtils.getNumber(ContractSignUtils.getContractNumberRuleBySignBill(entityId), false, null));
            }
        } else if (HRStringUtils.isEmpty(number)) {
            importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                text("系统无设置自动编码规则，合同编号为必录字段。", "HRSignImportCommonUtils_1"));
        } else if (!contractNumberSet.add(number)) {
            importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                text("同一合同模板下，存在相同合同编号“%s”，请修改。", "HRSignImportCommonUtils_2", number));
        }
    }

    /**
     * 修正期限单位：期限类型为无固定期限时没有期限单位
     */
    public static void correctPeriodunitValue(ImportBillData data) {
        // If the row has no period type, nothing changes.
        JSONObject row = data.getData().getJSONObject(data.getMainEntityId());
        JSONObject periodType = row.getJSONObject("periodtype");
        if (periodType == null) {
            return;
        }
        // Uses the id when it is given; only when there is no id but a number is the id looked up
        // in hbss_periodtype by number. An unknown number leaves it null.
        Long periodTypeId = periodType.getLong("id");
        if (periodTypeId == null && periodType.getString("number") != null) {
            DynamicObject found = CommonRepository.queryOne("hbss_periodtype", "id",
                new QFilter[] {new QFilter("number", "=", periodType.getString("number"))});
            periodTypeId = found == null ? null : found.getLong("id");
        }
        // Only the non-fixed type forces periodunit to 0; any other or unresolved type keeps the
        // imported unit.
        if (periodTypeId != null && periodTypeId == ContractPeriodTypeEnum.NONFIXED.getPkId()) {
            row.put("periodunit", "0");
        }
    }

    /**
     * 设置任职经历信息：任职经历、组织、岗位、职位等
     */
    public static void setErmanfileInfo(DynamicObject bill, Map<Long, PersonInfo> personInfoMap) {
        // Looks up the person by the bill's employee id; a bill with no matching person is left
        // unchanged.
        PersonInfo personInfo = personInfoMap.get(bill.getLong("employee.id"));
        if (personInfo != null) {
            set(bill, HLCMImportUtils.ermanFileValues(personInfo));
        }
    }

    /**
     * 设置人员信息：业务类型、协议类型、员工档案信息、创建人
     */
    public static void setPersonInfo(DynamicObject bill, PersonInfo personInfo, DynamicObject opPerson) {
        set(bill, HLCMImportUtils.personValues(bill.getDataEntityType().getName(), personInfo, opPerson));
    }

    /**
     * 设置原合同：任职经历最近的生效中合同（单据的协议类型）
     */
    public static void setOldContract(DynamicObject bill, PersonInfo personInfo) {
        // When no contract is in effect, oldcontract keeps whatever value it already had; it is
        // not cleared.
        DynamicObject contract = ContractSignApplyRepository.getInstance().getContractInEffect(bill);
        if (contract != null) {
            bill.set("oldcontract", contract);
        }
    }

    /**
     * A field listed in REF_ENTITIES is set as a reference row of its entity, with the value taken
     * as the id. For example, curdept becomes a haos_adminorghr row. Any other field gets the raw
     * value.
     */
    private static void set(DynamicObject bill, Map<String, Object> values) {
        values.forEach((field, value) -> {
            String entity = REF_ENTITIES.get(field);
            bill.set(field, entity == null ? value : ref(entity, value));
        });
    }

    /** 基础资料：已有数据，否则只含id的引用 */
    private static DynamicObject ref(String entity, Object id) {
        // If no stored row has the id, an empty object of the entity is built with only the id
        // set, so the reference is still written.
        DynamicObject row = CommonRepository.queryById(entity, "id", id);
        if (row == null) {
            row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
            row.set("id", id);
        }
        return row;
    }
}
