/*
 * Helpers of the form imports of sign bills: the assignment parameters of the source rows with
 * repeated rows refused, the assignments they find in the personnel files (with the classes of the
 * employee's labour relations and whether the employee is hired), the person info of the found
 * assignments with the current user's permission, and the filling of a bill from that info.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.infrastructure.client.PermissionService;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIEmployeeRepository;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * 签订单据导入工具
 */
public final class HLCMImportUtils {

    private static final Log LOGGER = LogFactory.getLog(HLCMImportUtils.class);

    private HLCMImportUtils() {
    }

    /**
     * 过滤重复行：工号、部门、岗位、职位相同的后续行不导入；返回保留行的查询参数
     */
    public static List<ErManQueryParam> filterRepeatDataRow(InitImportDataEventArgs evt, String signBillId, Set<ErManQueryParam> erManQueryParamSet) {
        // erManQueryParamSet is filled by this call, so params already in it from an earlier call
        // also count as repeats. A repeat is decided by ErManQueryParam's equals and hashCode.
        List<ErManQueryParam> kept = new ArrayList<>();
        List<Map<String, Object>> rows = evt.getSourceDataList();
        for (int i = 0; i < rows.size(); i++) {
            ErManQueryParam param = toParam(rows.get(i), i);
            // The first occurrence is kept; each later one gets a cancel message at its own source
            // index. The kept list stays in source order.
            if (erManQueryParamSet.add(param)) {
                kept.add(param);
            } else {
                evt.addCancelMessage(i, 0, 0, ResManager.loadKDString("导入数据中该员工的任职信息（工号、部门、岗位、职位）重复。",
                    "HLCMImportUtils_0", "hr-hlcm-business", new Object[0]));
            }
        }
        // Logs the bill id with the kept and total row counts.
        LOGGER.info("filterRepeatDataRow|{} kept {} of {}", signBillId, kept.size(), rows.size());
        return kept;
    }

    /**
     * 行的任职经历查询参数：员工工号及部门、岗位、职位编码
     */
    static ErManQueryParam toParam(Map<String, Object> row, int num) {
        // The source index i is stored in the param as num.
        return new ErManQueryParam(text(row, "employee", "empnumber"), text(row, "orgmodel", "number"), text(row, "positionmodel", "number"),
            text(row, "job", "number"), num);
    }

    private static String text(Map<String, Object> row, String cell, String key) {
        Object value = row.get(cell);
        // A cell that is not a JSON object, a plain string for example, gives null, and that
        // criterion is then dropped from the query.
        return value instanceof JSONObject ? ((JSONObject) value).getString(key) : null;
    }

    /**
     * 查询参数对应的任职经历，找不到或不唯一的参数不在结果中
     */
    public static Map<ErManQueryParam, ErManQueryResult> queryInitParam(List<ErManQueryParam> params) {
        // Ambiguous params are silently dropped, so callers only see the params that resolved to
        // exactly one assignment.
        return queryInitParam(params, param -> {
        });
    }

    /**
     * 查询任职经历：同一员工多条任职经历时取主任职经历，仍不唯一时交给ambiguous
     */
    static Map<ErManQueryParam, ErManQueryResult> queryInitParam(List<ErManQueryParam> params, Consumer<ErManQueryParam> ambiguous) {
        // A LinkedHashMap keeps the results in the order of params.
        Map<ErManQueryParam, ErManQueryResult> results = new LinkedHashMap<>();
        List<String> empNumbers = params.stream().map(ErManQueryParam::getEmpNumber).distinct().collect(Collectors.toList());
        // The labour relations of all distinct employee numbers are loaded in one batch, and that
        // call is skipped when params is empty.
        List<DynamicObject> relations = params.isEmpty() ? List.of() : Arrays.asList(HRPIEmployeeRepository.listBatchEmpEntrelByEmpNumber(empNumbers));
        for (ErManQueryParam param : params) {
            // A null number adds no filter, so the query widens to every assignment of the
            // employee matching the other numbers.
            List<QFilter> filters = new ArrayList<>(List.of(new QFilter("employee.empnumber", "=", param.getEmpNumber())));
            addFilter(filters, "adminorg.number", param.getOrgNumber());
            addFilter(filters, "position.number", param.getPositionNumber());
            addFilter(filters, "job.number", param.getJobNumber());
            List<DynamicObject> found = Arrays.asList(CommonRepository.query("hrpi_assignment", "", filters.toArray(new QFilter[0])));
            // Example: three matches with one primary keep that one. With zero or two primaries
            // the param goes to ambiguous. Zero matches skip the param without calling ambiguous.
            if (found.size() > 1) {
                found = found.stream().filter(row -> row.getBoolean("isprimary")).collect(Collectors.toList());
                if (found.size() != 1) {
                    ambiguous.accept(param);
                    continue;
                }
            }
            if (found.isEmpty()) {
                continue;
            }
            DynamicObject assignment = found.get(0);
            long employeeId = assignment.getLong("employee.id");
            // Picks this employee's rows from the batch loaded before the loop.
            List<DynamicObject> own = relations.stream().filter(row -> row.getLong("employee.id") == employeeId).collect(Collectors.toList());
            // A non-empty hired list also sets the result's last flag to true.
            List<DynamicObject> hired = own.stream().filter(row -> row.getBoolean("ishired")).collect(Collectors.toList());
            // 不在职员工取其全部用工关系的分类
            List<Long> classes = (hired.isEmpty() ? own : hired).stream().map(row -> row.getLong("laborreltype.laborreltypecls.id")).distinct()
                .collect(Collectors.toList());
            // An assignment without a postype gives a null id instead of reading "postype.id".
            Long posTypeId = assignment.get("postype") == null ? null : assignment.getLong("postype.id");
            results.put(param, new ErManQueryResult(assignment.getLong("id"), employeeId, posTypeId, classes, !hired.isEmpty()));
        }
        return results;
    }

    private static void addFilter(List<QFilter> filters, String property, String number) {
        if (number != null) {
            filters.add(new QFilter(property, "=", number));
        }
    }

    /**
     * 任职经历对应的人员信息：人事档案及当前用户对员工所在组织的权限
     */
    public static Map<ErManQueryParam, PersonInfo> getPersonInfoByAssignmentId(String entityId, Map<Long, ErManQueryParam> erManFileIdMap) {
        Map<ErManQueryParam, PersonInfo> result = new HashMap<>();
        erManFileIdMap.forEach((assignmentId, param) -> {
            // Ids with no assignment record are left out of the result.
            DynamicObject assignment = CommonRepository.queryById("hrpi_assignment", "employee,org", assignmentId);
            if (assignment != null) {
                // The permission flag is checked against the assignment's org for the given
                // entity, and the person info is fetched remotely once for each id.
                boolean permission = PermissionService.hasOrgPermission(entityId, assignment.getLong("org.id"));
                result.put(param, new PersonInfo(assignment.getLong("employee.id"), assignmentId, permission,
                    ContractSignUtils.getPersonInfoByAssignment(assignmentId)));
            }
        });
        return result;
    }

    /**
     * 用人员信息填写签订单据；续签、变更、解除、终止单据再填原合同（任职经历最近的生效中合同）
     */
    public static void setSignBillPersonInfo(IDataModel signBillModel, PersonInfo personInfo, DynamicObject opPerson) {
        // Assignment fields go in first, then person fields; the businesstype check below reads
        // the value that personValues has just set.
        ermanFileValues(personInfo).forEach(signBillModel::setValue);
        personValues(signBillModel.getDataEntityType().getName(), personInfo, opPerson).forEach(signBillModel::setValue);
        if (!BusinessTypeEnum.NEW.getCombKey().equals(signBillModel.getValue("businesstype"))) {
            // Runs after the assignment and employee are set, because the lookup works on the
            // bill's data entity.
            DynamicObject contract = ContractSignApplyRepository.getInstance().getContractInEffect(signBillModel.getDataEntity());
            if (contract != null) {
                signBillModel.setValue("oldcontract", contract.getPkValue());
            }
        }
    }

    /**
     * 任职经历字段（基础资料为id）：任职经历、人事组织、所属行政组织、员工组、任职类型、公司、部门、岗位、职位
     */
    static Map<String, Object> ermanFileValues(PersonInfo personInfo) {
        Map<String, Object> file = personInfo.getPersonFile();
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("assignment", personInfo.getAssignmentId());
        values.put("ermanorg", file.get("org_id"));
        values.put("adminororg", file.get("affiliateadminorg_id"));
        values.put("ermanperorg", file.get("empgroup_id"));
        values.put("postype", file.get("postype"));
        values.put("curcompany", file.get("signedcompany"));
        values.put("curdept", file.get("department"));
        values.put("curpostion", file.get("position"));
        values.put("curjob", file.get("job"));
        // Null values are removed, so absent file keys leave the bill's existing values unchanged
        // instead of clearing them.
        values.values().removeIf(value -> value == null);
        return values;
    }

    /**
     * 人员字段（基础资料为id）：单据的业务类型、协议类型，员工及其档案信息，创建人为当前操作人
     */
    static Map<String, Object> personValues(String entityId, PersonInfo personInfo, DynamicObject opPerson) {
        Map<String, Object> file = personInfo.getPersonFile();
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("businesstype", ContractSignUtils.getBusinessTypeByBillFormId(entityId));
        values.put("protocoltype", ContractSignUtils.getProtocolTypeByBillFormId(entityId));
        values.put("employee", personInfo.getEmployeeId());
        for (String key : new String[] {"empname", "empnumber", "empphone", "cardnumber", "entrydate"}) {
            values.put(key, file.get(key));
        }
        values.put("baselocation", file.get("location_id"));
        values.put("nation", file.get("nationality_id"));
        Object cardType = file.get("cardtype");
        // A Long zero card type is treated like null and is removed below, so it is never set on
        // the bill.
        values.put("cardtype", Long.valueOf(0L).equals(cardType) ? null : cardType);
        // The creator is the operator's primary key; a null operator leaves the creator unchanged.
        values.put("creator", opPerson == null ? null : opPerson.getPkValue());
        values.values().removeIf(value -> value == null);
        return values;
    }
}
