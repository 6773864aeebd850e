/*
 * Validates each batch of imported contract renewal applications after the standard validators,
 * logging every problem per row instead of stopping at the first one. It resolves all employee
 * numbers in the batch up front into person info and personnel-file results. It also reads once
 * whether the signing and supplementary-contract numbering rules exist, and fetches the configured
 * labor types. Each row then passes through contract-entry checks, employee existence, permission
 * and personnel-file checks. contractNumberSet carries contract numbers across rows and batches on
 * the same instance.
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

public class HRContractApplyReNewValidatorHandler extends AbstractValidateHandler {

    private static final Log LOGGER = LogFactory.getLog(HRContractApplyReNewValidatorHandler.class);

    /**
     * Shared by otherCheck and checkContractEntry and never reset, so a number taken by one row is
     * still known when later rows or later batches are checked; it is a concurrent set so parallel
     * validate calls on this instance keep it consistent.
     */
    private Set<String> contractNumberSet = ConcurrentHashMap.newKeySet();


    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> batch, ImportLog importLog) {
        // Every row is read through the first row's main entity id, so the batch must be non-empty
        // and hold a single entity type.
        String entityId = batch.get(0).getMainEntityId();
        // Starts empty; getPersonInfoByEmpNumber fills it as a second output, and the next lines
        // depend on that.
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(batch.size());
        // 根据工号查询人事人员信息
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(batch, erManQueryParamErManQueryResultMap, importLog);
        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoByEmpNumber);
        // Keyed by employee number to match the empnumber read from each row.
        Map<String, ErManQueryResult> empNumberAndErManQueryResultMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);
        // 查询是否存在对应业务领域类型为:签订合同的编码规则
        String contractNumberRule = ContractSignUtils.getContractNumberRuleBySignBill(entityId);
        // Evaluated once per batch rather than once per row.
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractNumberRule);
        // 合同编码：建立补充合同是否存在编码规则
        boolean existOtherCodeRule = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileothercr");
        // 用工类别
        Set<Long> conLaborTypes = IDevConfigService.getInstance().parseConLaborTypes();
        // Each failed check writes its own log line and the row continues, so one row can collect
        // several messages.
        for (ImportBillData data : batch) {
            try {
                // 处理各种错误信息
                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);
                // Any non-empty returned text is logged as the row's contract-entry error.
                String error = HRContractImportUtils.checkContractEntry(((JSONObject) data.getData().get(entityId)).getInnerMap(), contractNumberSet, existOtherCodeRule, entityId);
                if (HRStringUtils.isNotEmpty(error)) {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), error);
                }
                // 校验工号对应的任职记录是否存在
                JSONObject jsonObject = (JSONObject) data.getData().get(entityId);
                JSONObject personJson = jsonObject.getJSONObject("employee");
                String empNumber = "";
                // A missing or empty employee object is reported with the same message as an
                // unresolved employee number.
                if (ObjectUtils.isNotEmpty(personJson)) {
                    empNumber = (String) personJson.get("empnumber");
                    // The personnel-file and labor-type check is skipped when the bulk query has
                    // nothing for this number.
                    ErManQueryResult result = empNumberAndErManQueryResultMap.get(empNumber);
                    if (result != null) {
                        // 校验当前的人事人员是否存在附本，并校验用工类型
                        HRContractImportUtils.checkErManFile(result, data, conLaborTypes, importLog);
                    }
                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    // Missing person info means the employee number did not resolve.
                    if (personInfo == null) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                    } else {
                        // A resolved employee outside the user's permission scope is logged as a
                        // separate error.
                        if (!personInfo.getPermission()) {
                            importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
                        }
                    }

                    // 只有当前是新增的修正纠错值
                    if (data.getOpType().equals("new")) {
                        // The period unit is corrected only for op type "new"; a null op type
                        // throws and falls into the catch.
                        HRSignImportCommonUtils.correctPeriodunitValue(data);
                    }

                } else {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                }

            } catch (Throwable e) {
                // After logging, the error is rethrown as a system error, which ends validation of
                // the rest of the batch.
                LOGGER.error(e);
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前单据处理异常，请查看日志。", "HRContractImportUtils_0", "hr-hlcm-formplugin"));
                throw new KDException(e, BosErrorCode.systemError);
            }
        }
    }
}
