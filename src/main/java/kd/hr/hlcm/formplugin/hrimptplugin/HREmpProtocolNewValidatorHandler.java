/*
 * Validates rows for the new-contract import: shared checks, contract number duplication, employee
 * file checks and employee identity and permission. Lookups are built once per batch: person data,
 * employee-file query results by employee number, numbering-rule availability for contracts and
 * for other agreements, and configured labor types. Each row then runs the checks in turn,
 * appending errors to the import log against its sheet range.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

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
import kd.hr.hlcm.formplugin.hrimptplugin.contract.HRContractImportUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 	新增合同导入校验处理类
 *
 */
public class HREmpProtocolNewValidatorHandler  extends AbstractValidateHandler {


    private static final Log LOGGER = LogFactory.getLog(HREmpProtocolNewValidatorHandler.class);

    /**
     * Per-instance set shared by otherCheck and checkContractEntryPlus, so both steps work on the
     * same contract numbers across every row in the batch.
     */
    private Set<String> contractNumberSet = ConcurrentHashMap.newKeySet();

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // Taken from the first row, so an empty list fails here.
        String entityId = billDataList.get(0).getMainEntityId();
        // Filled by the person lookup, then re-indexed by employee number for the file check
        // below.
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(billDataList.size());
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(billDataList, erManQueryParamErManQueryResultMap, importLog);
        Map<String, ErManQueryResult> empNumberAndErManQueryResultMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);
        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoByEmpNumber);
        // 获取合同编号规则
        String contractNumberRule = ContractSignUtils.getContractNumberRuleBySignBill(entityId);
        // 是否存在可用的编码方案
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractNumberRule);
        //解析配置的用工类型
        Set<Long> ygLaborTypes = IDevConfigService.getInstance().parseYgLaborTypes();
        //查询是否存在其他协议可用的编码规则
        boolean existOtherCodeRule = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileothercr");
        for (ImportBillData data : billDataList) {
            try {


                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);
                // 校验编号重复
                String error = HRContractImportUtils.checkContractEntryPlus(((JSONObject) data.getData().get(entityId)).getInnerMap(), contractNumberSet, existOtherCodeRule,entityId);
                if (HRStringUtils.isNotEmpty(error)) {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), error);
                }
                JSONObject jsonObject = (JSONObject) data.getData().get(entityId);
                JSONObject personJson = jsonObject.getJSONObject("employee");
                String empNumber = "";
                if (ObjectUtils.isNotEmpty(personJson)) {
                    empNumber = (String) personJson.get("empnumber");
                    // The file check runs only when a query result exists for this employee
                    // number; the person and permission checks below run either way.
                    ErManQueryResult result = empNumberAndErManQueryResultMap.get(empNumber);
                    if (result != null) {
                        HREmpImportUtils.checkErManFile(result, data, ygLaborTypes, importLog);
                    }
                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    if (personInfo == null) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                                ResManager.loadKDString("请检查该员工的工号、所属岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                    } else if (!personInfo.getPermission()) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                                ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
                    }
                } else {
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


}
