/*
 * Validates rows imported for another-agreement entity and checks each row's employee and its
 * linked main contract. validate first builds per-batch lookups: person data by employee number,
 * whether a contract numbering rule exists, and the main contracts referenced by the rows, which
 * getBaseDataMaps loads in one query. The contract map is also stored in the event's custom
 * parameters under "main_contract" so later stages can reuse it. Each row then goes through the
 * shared checks, the main-contract check and the person and permission checks, with every problem
 * written to the import log against that row's range.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.domian.utils.HRSignImportCommonUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.core.validate.AbstractValidateHandler;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 合同导入合同导入校验处理类
 *
 */
public class HREmpOtherProtocolValidatorHandler extends AbstractValidateHandler {

    private static final Log LOGGER = LogFactory.getLog(HREmpOtherProtocolValidatorHandler.class);

    /**
     * Event arguments from validator setup, kept so validate can publish the loaded main contracts
     * into its custom parameters.
     */
    private BeforeInitValidatorEventArgs args;

    /**
     * Concurrent set kept for the life of this handler instance and passed to every otherCheck
     * call, so each row is checked against numbers recorded by earlier rows in this batch.
     */
    private Set<String> contractNumberSet = ConcurrentHashMap.newKeySet();

    public HREmpOtherProtocolValidatorHandler(BeforeInitValidatorEventArgs args) {

        this.args = args;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // Returns AFTER, the validator order this custom check asks the import framework for.
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // The entity id comes from the first row, so the list must not be empty and all rows are
        // assumed to share one entity.
        String entityId = billDataList.get(0).getMainEntityId();
        // Sized to the batch and handed to the person lookup as a holder; this method does not
        // read it again.
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(billDataList.size());
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(billDataList, erManQueryParamErManQueryResultMap, importLog);
        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoByEmpNumber);
        // 获取合同编号规则
        String contractNumberRule = ContractSignUtils.getContractNumberRuleBySignBill(entityId);
        // 是否存在可用的编码方案
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractNumberRule);
        //查询导入数据关联的主合同
        Map<String, Map<String, DynamicObject>> baseDataMaps = getBaseDataMaps(billDataList, entityId);

        // getBaseDataMaps omits the "main_contract" key when no row names a main contract, so a
        // null or empty result is replaced with an empty map before it is published.
        Map<String, DynamicObject> contractMap = baseDataMaps.get("main_contract");
        if (HRMapUtils.isEmpty(contractMap)) {
            contractMap = new HashMap<>(0);
        }
        args.getCustomParams().put("main_contract",contractMap);




        for (ImportBillData data : billDataList) {
            try {
                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);

                // Each row's fields sit in a JSON object keyed by the entity id; the changes below
                // are made on that object in place.
                JSONObject jsonObject = (JSONObject) data.getData().get(entityId);
                JSONObject personJson = jsonObject.getJSONObject("employee");
                String empNumber = "";
                if (ObjectUtils.isNotEmpty(personJson)) {
                    // The employee number is copied onto the row's top level because
                    // checkValVirtualFieldMainContract reads "empnumber" from there to compare it
                    // with the contract's owner.
                    empNumber = (String) personJson.get("empnumber");
                    jsonObject.put("empnumber",empNumber);
                    //校验虚拟字段主合同
                    checkValVirtualFieldMainContract(importLog, data, jsonObject, contractMap);
                    // A missing entry means the person lookup did not resolve this number with the
                    // row's other identifying fields, so the row gets the generic identity error.
                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    if (personInfo == null) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                                ResManager.loadKDString("请检查该员工的工号、所属岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                    } else if (!personInfo.getPermission()) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                                ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
                    }
                } else {
                    // A row with no employee object gets the same identity error as an unresolved
                    // employee number.
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                            ResManager.loadKDString("请检查该员工的工号、所属岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                }
            } catch (Throwable e) {
                LOGGER.error(e);
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前单据处理异常，请查看日志。", "HRContractImportUtils_0", "hr-hlcm-formplugin"));
                throw new KDException(e, BosErrorCode.systemError);
            }
        }

    }
    /**
     * 校验虚拟字段主合同
     *
     * @param importLog        {@link ImportLog} 导入日志
     * @param data             数据
     * @param jsonObject       解析后的JSON对象
     * @param contractMap       主合同编号与合同的映射
     */
    public static void checkValVirtualFieldMainContract(ImportLog importLog, ImportBillData data, JSONObject jsonObject, Map<String, DynamicObject> contractMap) {
        //主合同
        Object contractImportObj =  jsonObject.get("maincontractimport");
        // May be null when the employee is missing; the ownership check below is then skipped.
        Object empNumberSource = jsonObject.get("empnumber");
        // Nothing to check when no contracts were loaded or the row leaves the main contract
        // blank.
        if(HRObjectUtils.isEmpty(contractMap) || contractMap.isEmpty() || HRObjectUtils.isEmpty(contractImportObj)) {
            return;
        }
        // Serialising and reparsing turns whatever type the cell holds into a JSONObject so
        // "number" can be read uniformly.
        String contractImportObjStr = JSON.toJSONString(contractImportObj);
        JSONObject contractImportJsonObj = JSONObject.parseObject(contractImportObjStr);
        String contractNum = contractImportJsonObj.getString("number");
        DynamicObject contractFile = contractMap.get(contractNum);
        // A number with no current contract is reported on its row alone.
        if (contractFile == null) {
            importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("关联合同“{0}”不存在，请修改。", "HREmpOtherProtocolValidatorHandler_0", "hr-hlcm-formplugin",contractNum));
            return;
        }
        String empNumber = contractFile.getString("empnumber");
        String contractStatus = contractFile.getString("contractstatus");
        // Example: the row's employee number is "E001" but the contract found under that number
        // belongs to "E002", so the row is told the contract is not this employee's. Both this
        // error and the expired-status error below can be written for the same row.
        if(!HRObjectUtils.isEmpty(empNumberSource) && !HRStringUtils.equals(empNumber,empNumberSource.toString())) {
            importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("关联合同“{0}”不是该员工的合同，请修改。", "OtherProtocolImportPlugin_0", "hr-hlcm-formplugin",contractNum));
        }
        // A contract whose status code matches STATUS_NO_EFFECT is reported as expired.
        if(HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), contractStatus)){
            importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("关联合同“{0}”已失效，请修改。", "OtherProtocolImportPlugin_1", "hr-hlcm-formplugin",contractNum));
        }
    }

    /**
     * Builds a map of lookup maps keyed by category; only "main_contract" is filled, holding
     * contracts by contract number. Main contracts are loaded only when the entity is
     * hlcm_otheragreements; for any other entity the result holds an empty "main_contract" map.
     */
    public Map<String, Map<String, DynamicObject>> getBaseDataMaps(List<ImportBillData> billDataList, String entityId) {
        Map<String, Map<String, DynamicObject>> baseDataMaps = Maps.newHashMapWithExpectedSize(1);
        HashMap<String, DynamicObject> baseData = Maps.newHashMap();
        if (HRStringUtils.equals("hlcm_otheragreements",entityId)) {
            // Gathers the distinct main-contract numbers across all rows so one query serves the
            // whole batch; rows without a main contract give null and are filtered out.
            Set<String> mainContractNumSet = billDataList.stream().map(sourceData -> {

                String propMainContractStr = JSON.toJSONString(((JSONObject) sourceData.getData().get(entityId)).get("maincontractimport"));
                JSONObject propMainContract = JSON.parseObject(propMainContractStr);
                if (Objects.nonNull(propMainContract)) {
                    return propMainContract.getString("number");
                }
                return null;
            }).filter(Objects::nonNull).collect(Collectors.toSet());
            // Returns without the "main_contract" key; the caller substitutes an empty map.
            if (mainContractNumSet.isEmpty()) {
                return baseDataMaps;
            }
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hlcm_contract");
            QFilter qFilter = new QFilter("number", "in", mainContractNumSet);
            // Only the current version of each contract is read, so one number should map to one
            // record.
            QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
            QFilter[] qFilters = {qFilter, currentVersionFilter};
            DynamicObject[] contracts = hrBaseServiceHelper.query("id,number,empnumber,contractstatus", qFilters);
            // Keyed by contract number; if two records share a number, the later one overwrites
            // the earlier.
            for (DynamicObject dynamicObject : contracts) {
                baseData.put(dynamicObject.getString("number"), dynamicObject);
            }

        }
        baseDataMaps.put("main_contract",baseData);
        return baseDataMaps;
    }

}
