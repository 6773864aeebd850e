/*
 * Validates imported contract-change rows in the AFTER stage and writes every problem as a row
 * message in the import log. validate first does the batch-wide work once: it resolves each row's
 * employee number into person info and personnel-file results, reads whether contract numbering
 * rules are configured, and loads the labor relation types. It then checks each row in turn. The
 * contractNumberSet field is passed to both contract checks for every row, so whatever those
 * checks record there stays visible to later rows. Any unexpected failure logs the row and aborts
 * the whole validation.
 */
package kd.hr.hlcm.formplugin.hrimptplugin.contract;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.domian.utils.HRSignImportCommonUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

import org.apache.commons.lang3.ObjectUtils;

public class HRContractApplyChangeValidatorHandler extends AbstractValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(HRContractApplyChangeValidatorHandler.class);
    /**
     * Kept on the instance rather than created per call, so its entries outlive one validate call
     * on the same handler.
     */
    private Set<String> contractNumberSet = ConcurrentHashMap.newKeySet();

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // The entity id comes from the first row only, so an empty list throws
        // IndexOutOfBoundsException and every row is assumed to share one main entity. The same id
        // is the key of each row's data JSON.
        String entityId = billDataList.get(0).getMainEntityId();
        // 获取人事档案
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(billDataList.size());
        // The empty map is handed in as an output argument and read again below to build the
        // per-employee personnel-file map, so this call must come before that one.
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(billDataList, erManQueryParamErManQueryResultMap, importLog);
        // Both results are re-keyed by employee number so the loop can look them up with the
        // empnumber string read from each row.
        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoByEmpNumber);
        Map<String, ErManQueryResult> empNumberAndErManQueryResultMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);
        // 是否配置合同编码规则
        String contractNumberRule = ContractSignUtils.getContractNumberRuleBySignBill(entityId);
        // Computed once for the batch and passed to otherCheck for every row.
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractNumberRule);
        // 劳动关系类型集合
        Set<Long> conLaborTypes = IDevConfigService.getInstance().parseConLaborTypes();
        // 是否配置其他合同编码规则
        boolean existOtherCodeRule = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileothercr");
        // 开始校验
        for (ImportBillData data : billDataList) {
            try {
                // Runs on every row before any employee check, whether or not the row later fails.
                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);
                // 合同条目中的合同校验
                String error = HRContractImportUtils.checkContractEntry(((JSONObject) data.getData().get(entityId)).getInnerMap(),
                        contractNumberSet, existOtherCodeRule, entityId);
                // A null or empty result means the contract entry passed. A message is logged
                // against the row's sheet and index range, and checking of the same row continues.
                if (HRStringUtils.isNotEmpty(error)) {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), error);
                }
                JSONObject jsonObject = (JSONObject) data.getData().get(entityId);
                JSONObject personJson;
                String empNumber = "";
                personJson = jsonObject.getJSONObject("employee");
                ErManQueryResult result;
                // ObjectUtils.isNotEmpty is false both for a missing employee and for an empty
                // JSONObject, since it is a Map. Both cases fall to the else branch and get the
                // same message as an unknown employee.
                if (ObjectUtils.isNotEmpty(personJson)) {
                    // The cast assumes empnumber is stored as a string. Any other type throws
                    // ClassCastException, which the catch below turns into a row error and an
                    // abort.
                    empNumber = (String) personJson.get("empnumber");
                    result = empNumberAndErManQueryResultMap.get(empNumber);
                    // The personnel-file check runs only when a result exists for this employee
                    // number. A missing result adds no message here.
                    if (result != null){
                        // 校验人事档案
                        HRContractImportUtils.checkErManFile(result, data, conLaborTypes, importLog);
                    }
                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    // This handler has no continue after this message, so a row with unknown
                    // person info still reaches the operation-type step below.
                    if (personInfo == null){
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                                ResManager.loadKDString("请检查该员工的工号、所属岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                    }else if(!personInfo.getPermission()) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                                ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
                    }
                    // The period-unit correction runs only for rows whose operation type is
                    // exactly "new". A null op type throws here and ends in the catch.
                    if (data.getOpType().equals("new")){
                        // 修正期限单位的值
                        HRSignImportCommonUtils.correctPeriodunitValue(data);
                    }
                } else {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                            ResManager.loadKDString("请检查该员工的工号、所属岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                }
            } catch (Throwable e) {
                LOGGER.error(e);
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                        ResManager.loadKDString("当前单据处理异常，请查看日志。", "HRContractImportUtils_0", "hr-hlcm-formplugin"));
                throw new KDException(e, BosErrorCode.systemError);
            }
        }
    }
}
