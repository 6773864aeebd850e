/*
 * Checks each batch of imported new contract applications after the standard validators have run,
 * and writes each failure to the import log against the row's sheet and index range. Before the
 * loop it resolves every employee number in the batch in bulk into person info and personnel-file
 * results. It also checks once whether the relevant numbering rules exist and reads the labor-type
 * configuration. contractNumberSet is shared by every batch handled by this instance. An
 * unexpected error aborts the whole batch.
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

public class HRContractApplyNewValidatorHandler extends AbstractValidateHandler {

    private static final Log LOGGER = LogFactory.getLog(HRContractApplyNewValidatorHandler.class);

    /**
     * Handed to both otherCheck and checkContractEntry and never cleared, so contract numbers
     * recorded for earlier rows, or earlier batches on this instance, stay visible to later
     * checks; a concurrent set keeps it consistent if validate runs on several threads.
     */
    private Set<String> contractNumberSet = ConcurrentHashMap.newKeySet();

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> batch, ImportLog importLog) {
        // The entity id comes from the first row and is used to pick each row's main entity data,
        // so an empty batch throws here and every row must share the same entity.
        String entityId = batch.get(0).getMainEntityId();
        // 根据工号查询人事人员信息
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(batch.size());
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(batch, erManQueryParamErManQueryResultMap, importLog);
        // Both results are re-keyed by employee number, so the per-row checks below are map
        // lookups rather than queries.
        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoByEmpNumber);
        Map<String, ErManQueryResult> empNumberAndErManQueryResultMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);

        // 查询是否存在对应业务领域类型为:签订合同的编码规则
        String contractNumberRule = ContractSignUtils.getContractNumberRuleBySignBill(entityId);
        // Worked out once per batch; otherCheck uses it for every row.
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractNumberRule);
        // 用工类别
        Set<Long> conLaborTypes = IDevConfigService.getInstance().parseConLaborTypes();
        // 合同编码：建立补充合同是否存在编码规则
        boolean existOtherCodeRule = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileothercr");
        // Messages pile up: a row that fails several checks gets several log lines, because a
        // logged message does not stop the remaining checks.
        for (ImportBillData data : batch) {
            try {
                // 处理各种错误信息
                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);
                // A non-empty return value is the row's error text; an empty or null one means the
                // contract entry passed.
                String error = HRContractImportUtils.checkContractEntry(((JSONObject) data.getData().get(entityId)).getInnerMap(), contractNumberSet, existOtherCodeRule, entityId);
                if (HRStringUtils.isNotEmpty(error)) {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), error);
                }
                // 校验工号对应的任职记录是否存在
                JSONObject jsonObject = (JSONObject) data.getData().get(entityId);
                JSONObject personJson = jsonObject.getJSONObject("employee");
                String empNumber = "";
                // An employee object that is missing or empty gets the same message as an unknown
                // employee number, and the rest of the row's employee checks are skipped.
                if (ObjectUtils.isNotEmpty(personJson)) {
                    empNumber = (String) personJson.get("empnumber");
                    // The personnel-file and labor-type check runs only when the bulk query
                    // returned a result for this employee number.
                    ErManQueryResult result = empNumberAndErManQueryResultMap.get(empNumber);
                    if (result != null) {
                        // 校验当前的人事人员是否存在附本，并校验用工类型
                        HRContractImportUtils.checkErManFile(result, data, conLaborTypes, importLog);
                    }
                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    // No person info means the number did not resolve to a valid assignment.
                    if (personInfo == null) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                    } else {
                        // A resolved person outside the current user's permission scope is still
                        // an error.
                        if (!personInfo.getPermission()) {
                            importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
                        }
                    }

                    // 只有当前是新增的修正纠错值
                    if (data.getOpType().equals("new")) {
                        // Only rows whose op type is exactly "new" have their period unit
                        // corrected; a null op type would throw and land in the catch below.
                        HRSignImportCommonUtils.correctPeriodunitValue(data);
                    }


                } else {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                }

            } catch (Throwable e) {
                // The row is logged and the error rethrown as a system error, so rows after it in
                // the batch are not validated.
                LOGGER.error(e);
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前单据处理异常，请查看日志。", "HRContractImportUtils_0", "hr-hlcm-formplugin"));
                throw new KDException(e, BosErrorCode.systemError);
            }
        }
    }
}
