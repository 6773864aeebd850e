/*
 * Checks each row of an employee protocol-relieve import after the platform's default validators
 * have run, and writes problems into the import log against the row's sheet range. validate first
 * resolves the whole batch at once. That means employee lookups by employee number,
 * employment-history results keyed by employee number, the labour types from the dev config
 * service, and whether number rules are on for this bill and for other protocols. Each row then
 * runs through the common checks, a contract-entry check, an employment-history check and an
 * employee existence and permission check, in that order. The contract number set belongs to the
 * handler instance and is passed to both contract checks for every row, so whatever they record in
 * it carries over from row to row.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Optional;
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
 * 员工协议解除导入数据校验实现
 */
public class HREmpProtocolRelieveValidatorHandler extends AbstractValidateHandler {

    /**
     * Builds the concurrent key set that every row's contract checks share; a new handler instance
     * always starts with an empty set.
     */
    public HREmpProtocolRelieveValidatorHandler(){
        final Map<String,String> contractPerMap = new ConcurrentHashMap<>(16);
        this.contractNumberSet = ConcurrentHashMap.newKeySet();
    }
    /**
     * 日志
     */
    private static final Log LOGGER = LogFactory.getLog(HREmpProtocolNewValidatorHandler.class);

    /**
     * Contract numbers shared by otherCheck and checkContractEntryPlus across all rows validated
     * by this instance; a concurrent key set, so adds from parallel callers don't clash.
     */
    private Set<String> contractNumberSet;


    /**
     * AFTER places this handler behind the default validators, so rows reach it once the
     * platform's own checks are done.
     */
    @Override
    public ValidatorOrderEnum setValidatorRole() {
        //配置默认校验器的校验顺序（在默认校验器之前还是之后）。
        return ValidatorOrderEnum.AFTER;
    }

    /**
     * 自定义校验，用户可重写该方法实现自定义校验逻辑。
     *
     * @param importBillDataList 导入数据的ImportBillData集合
     * @param importLog          导入日志
     */
    @Override
    public void validate(List<ImportBillData> importBillDataList, ImportLog importLog) {

        //获取导入的单据EntityId
        String entityId = importBillDataList.get(0).getMainEntityId();
        //根据工号查人员姓名、任职经历id
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(importBillDataList.size());
        //获取导入文件中数据对应的员工dto
        Map<ErManQueryParam, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoByEmpNumber(importBillDataList, erManQueryParamErManQueryResultMap, importLog);
        //存放人员任职经历信息
        Map<String, ErManQueryResult> empNumberAndErManQueryResultMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);
        //获取查询到的员工信息
        Map<String, PersonInfo> personMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoMap);
        //判断是否启用合同编号规则
        //根据单据标识获取对应合同的合同编号规则 给到对应合同编号规则单据标识
        //根据 单据标识获取对应合同编号规则
        String contractNumberRule = ContractSignUtils.getContractNumberRuleBySignBill(entityId);
        //判断当前编号规则 是否已经被开启
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractNumberRule);
        //获取劳动类型
        Set<Long> ygLaborTypes = IDevConfigService.getInstance().parseYgLaborTypes();
        //其他协议校验的时候 是否提示合同编号
        boolean existOtherCodeRule = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileothercr");
        // Rows are checked one at a time, and ordinary problems become row log entries rather than
        // exceptions, so one bad row does not stop the others; only an unexpected Throwable ends
        // the loop.
        Optional.ofNullable(importBillDataList).orElse(Lists.newArrayList()).forEach(
            importBillData -> {
                try {
                    //基础 合同编号 合同编号集合 劳动关系不可为空校验
                    HRSignImportCommonUtils.otherCheck(importBillData,importLog,contractExistCodeRule,contractNumberSet);
                    // The row's main-entity data is a JSONObject whose inner map goes to the
                    // contract-entry check; a null or empty return means the row passed, anything
                    // else is the message to log.
                    String error = HRContractImportUtils.checkContractEntryPlus(((JSONObject) importBillData.getData().get(entityId)).getInnerMap(), contractNumberSet, existOtherCodeRule, entityId);
                    if (HRStringUtils.isNotEmpty(error)) {
                        importLog.writeRowLog(importBillData.getSheetName(),
                                importBillData.getStartIndex(),
                                importBillData.getEndIndex(),
                                error);
                    }
                    //获取导入文件中数据对应的员工
                    JSONObject jsonObject = (JSONObject) importBillData.getData().get(entityId);
                    //获取人员信息
                    JSONObject empJson = jsonObject.getJSONObject("employee");
                    // Stays empty when the row has no employee object; the else branch then logs
                    // the same lookup error used for an unknown employee.
                    String empNumber = "";
                    if (ObjectUtils.isNotEmpty(empJson)){
                        //员工工号
                        empNumber = (String) empJson.get("empnumber");
                        //获取当前人员任职经历信息
                        ErManQueryResult erManQueryResult = empNumberAndErManQueryResultMap.get(empNumber);
                        // A missing history result skips only the history check; the person lookup
                        // below still runs for the same employee number.
                        if (erManQueryResult != null) {
                            //员工任职经历校验
                            HRContractImportUtils.checkErManFile(erManQueryResult, importBillData,ygLaborTypes, importLog);
                        }
                        PersonInfo personInfo = personMap.get(empNumber);
                        // No person for this employee number means the lookup failed; a found
                        // person outside the operator's permission gets a separate message, so
                        // each row gets at most one of these two errors.
                        if (personInfo == null) {
                            importLog.writeRowLog(importBillData.getSheetName(),
                                    importBillData.getStartIndex(),
                                    importBillData.getEndIndex(),
                                    ResManager.loadKDString("请检查该员工的工号、所属岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin", new Object[0]));
                        }else if (!personInfo.getPermission()){//判断员工是否在操作人的权限范围内
                            importLog.writeRowLog(importBillData.getSheetName(),
                                    importBillData.getStartIndex(),
                                    importBillData.getEndIndex(),
                                    ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin", new Object[0]));
                        }
                    }else {
                        importLog.writeRowLog(importBillData.getSheetName(),
                                importBillData.getStartIndex(),
                                importBillData.getEndIndex(),
                                ResManager.loadKDString("请检查该员工的工号、所属岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin", new Object[0]));
                    }
                } catch (Throwable e) {
                    // The row is logged with a generic message first and the failure is then
                    // rethrown as a system error, which ends validation for the rows that follow.
                    LOGGER.error(e);
                    importLog.writeRowLog(importBillData.getSheetName(),
                            importBillData.getStartIndex(),
                            importBillData.getEndIndex(),
                            ResManager.loadKDString("当前单据处理异常，请查看日志。", "HRContractImportUtils_0", "hr-hlcm-formplugin", new Object[0]));
                    throw new KDException(e, BosErrorCode.systemError);
                }

            }


        );


    }


}
