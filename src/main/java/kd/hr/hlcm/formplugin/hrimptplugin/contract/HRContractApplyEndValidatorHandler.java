/*
 * Validates imported contract-end rows in the AFTER stage and reports every problem as a row
 * message in the import log rather than throwing. Batch-wide lookups run once before the loop:
 * employee numbers are resolved into person info and personnel-file results, and the numbering
 * rule flags and labor relation types are read. Each row is then checked in turn: shared contract
 * checks first, then the employee's file, existence and permission. contractNumberSet is one
 * instance reused for every row and call on this handler. Any unexpected exception logs the row
 * and aborts the batch.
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

public class HRContractApplyEndValidatorHandler extends AbstractValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(HRContractApplyEndValidatorHandler.class);
    /**
     * A concurrent key set held on the instance. The same set is passed to otherCheck and
     * checkContractEntry for each row, so what they record carries across rows.
     */
    private Set<String> contractNumberSet = ConcurrentHashMap.newKeySet();

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // The first row alone supplies the entity id, so an empty list fails here. That id is
        // later used as the key into every row's data.
        String entityId = billDataList.get(0).getMainEntityId();
        // 获取人事档案
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(billDataList.size());
        // The result map starts empty and is passed as an output argument. The map derived from it
        // two lines below depends on this call running first.
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(billDataList, erManQueryParamErManQueryResultMap, importLog);
        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoByEmpNumber);
        Map<String, ErManQueryResult> empNumberAndErManQueryResultMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);
        // 是否配置合同编码规则
        String contractNumberRule = ContractSignUtils.getContractNumberRuleBySignBill(entityId);
        // The numbering-rule flag is resolved once per batch, not per row.
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractNumberRule);
        // 劳动关系类型集合
        Set<Long> conLaborTypes = IDevConfigService.getInstance().parseConLaborTypes();
        // 是否配置其他合同编码规则
        boolean existOtherCodeRule = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileothercr");
        // 开始校验
        for (ImportBillData data : billDataList) {
            try {
                // Both contract checks run even for rows whose employee later turns out to be
                // missing.
                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);
                // 合同条目中的合同校验
                String error = HRContractImportUtils.checkContractEntry(((JSONObject) data.getData().get(entityId)).getInnerMap(),
                        contractNumberSet, existOtherCodeRule, entityId);
                // A non-empty message is written against the row's sheet and index range.
                // Processing of the row continues either way.
                if (HRStringUtils.isNotEmpty(error)) {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), error);
                }
                JSONObject jsonObject = (JSONObject) data.getData().get(entityId);
                JSONObject personJson;
                String empNumber = "";
                personJson = jsonObject.getJSONObject("employee");
                ErManQueryResult result;
                // A null or empty employee JSONObject both fail isNotEmpty and fall to the else
                // branch with the unknown-employee message.
                if (ObjectUtils.isNotEmpty(personJson)) {
                    // A non-string empnumber value causes a ClassCastException, which is handled
                    // by the catch below.
                    empNumber = (String) personJson.get("empnumber");
                    result = empNumberAndErManQueryResultMap.get(empNumber);
                    // Without a personnel-file result for the employee number, the file check is
                    // skipped and no message is written for it.
                    if (result != null) {
                        // 校验人事档案
                        HRContractImportUtils.checkErManFile(result, data, conLaborTypes, importLog);
                    }
                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    if (personInfo == null) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                                ResManager.loadKDString("请检查该员工的工号、所属岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                        // Moves straight to the next row after reporting an unknown employee. In
                        // this handler that only skips the permission check; the change handler
                        // instead goes on to its op-type step.
                        continue;
                    } else if(!personInfo.getPermission()){
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                                ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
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
