/*
 * Shared import flow for contract signing bills. initImportData runs once over all source rows: it
 * removes repeated rows, asks the subclass for base data, queries person files and drops those the
 * subclass check rejects, and validates required and mutually exclusive columns. It then loads
 * person info and stores that info, the base data and the current user on the model as context
 * variables. afterImportData runs per row, reads those variables back, finds the row's person and
 * fills the bill inside a beginInit/endInit pair. Subclasses supply the person-file check, the
 * base data and the virtual fields.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.domian.utils.HLCMImportUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;

public abstract class SignImportBasePlugin extends AbstractFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(SignImportBasePlugin.class);
    private static final String PERSON_INFO = "personinfo";
    /**
     * Context variable keys; initImportData writes under them and afterImportData reads them back,
     * so both sides must use the same names.
     */
    private static final String BASEDATAMAPS = "baseDataMaps";
    private static final String OP_PERSON = "op_person";

    /**
     * Holds contract numbers already seen, for the duplicate check and for checkContractEntry. It
     * belongs to the plugin instance and nothing here clears it, so numbers carry over between
     * calls on the same instance.
     */
    private Set<String> contractNumberSet = ConcurrentHashMap.newKeySet(); // 合同编码set

    @Override
    public void initImportData(InitImportDataEventArgs evt) {
        //过滤重复行
        IDataModel signBillModel = this.getModel();
        // The cast requires the model to be a BillModel; the main entity type string identifies
        // the bill and drives per-bill choices in the helpers and in getBaseDataMaps.
        BillModel source = (BillModel) signBillModel;
        String signBillId = source.getMainEntityType().toString();
        Set<ErManQueryParam> erManQueryParamSet = new HashSet<>();
        // erManQueryParamSet goes in empty; the returned list holds the query parameters of the
        // rows kept after repeats are removed.
        List<ErManQueryParam> erManQueryParamList = HLCMImportUtils.filterRepeatDataRow(evt, signBillId, erManQueryParamSet);
        //获取基础资料
        Map<String, Map<String, DynamicObject>> baseDataMaps = getBaseDataMaps(evt, signBillId);
        //查询校验和获取数据
        Map<Long, ErManQueryParam> erManFileIdMap = queryAndCheckErManFile(evt, erManQueryParamList);
        //必填字段校验
        checkMustInput(evt);
        //查询人员信息
        String entityId = this.getView().getEntityId();
        // Person info is loaded only for assignments that passed doCheckErManFile, so the
        // person-file query and check must run first; rejected rows already carry cancel messages.
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HLCMImportUtils.getPersonInfoByAssignmentId(entityId, erManFileIdMap);

        //获取当前操作人员信息
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject user = CommonRepository.queryById("bos_user", "id,name", currUserId);
        // Kept on the model because afterImportData runs later, once per row, and reaches these
        // results only through the context variables.
        getModel().putContextVariable(PERSON_INFO, personInfoByEmpNumber);
        getModel().putContextVariable(BASEDATAMAPS, baseDataMaps);
        getModel().putContextVariable(OP_PERSON, user);
        //设置员工字段属性：为后面导入设置员工添加
        setPersonProperty(personInfoByEmpNumber, evt.getSourceDataList());
    }

    private void setPersonProperty(Map<ErManQueryParam, PersonInfo> personInfoMap, List<Map<String, Object>> sourceDataList) {
        // A null or empty map leaves every employee cell untouched.
        if (personInfoMap == null || personInfoMap.size() < 1) {
            return;
        }
        // Keyed by employee number; when two entries share a number, the later employee id wins.
        Map<String, Long> personIdMap = personInfoMap.values().stream().collect(Collectors.toMap(PersonInfo::getEmpNumber, PersonInfo::getEmployeeId, (o, n) -> n));
        sourceDataList.forEach(sourceData -> {
            JSONObject personJson = (JSONObject) sourceData.get("employee");
            String personNumber = personJson.getString("number");
            if (HRStringUtils.isNotEmpty(personNumber)) {
                // Switches the employee cell to import by id, e.g. number E1 mapped to 1001
                // becomes importprop id with id 1001; a number missing from the map gets a null
                // id.
                personJson.put("importprop", "id");
                personJson.put("id", personIdMap.get(personNumber));
            }
        });
    }

    /**
     * Validates each row and reports errors against its index i; it only adds messages and never
     * sets cancel itself.
     */
    private void checkMustInput(InitImportDataEventArgs evt) {
        List<Map<String, Object>> sourceDataList = evt.getSourceDataList();
        BillModel source = (BillModel) evt.getSource();
        // The rule name depends on the bill entity; existCodeRule decides whether contractnumber
        // must come from the file.
        String contractNumberRule = ContractSignUtils.getContractNumberRuleBySignBill(source.getMainEntityType().toString());

        String entityId = this.getView().getEntityId();

        //当前页面是否存在编码规则
        boolean existCodeRule = ContractSignUtils.isExistByCurrentDy(contractNumberRule);
        //简易合同编码规则
        boolean existOtherCodeRule = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileothercr");
        for (int i = 0; i < sourceDataList.size(); i++) {
            //获取行数据map
            Map<String, Object> map = sourceDataList.get(i);

            // 岗位编码和职位编码必填其一
            if (null == map.get("positionmodel") && null == map.get("job")) {
                // Together with the postInfoRepeat check below, this requires exactly one of
                // positionmodel and job.
                evt.addCancelMessage(i, 0, 0, ResManager.loadKDString("岗位编码、职位编码必须填写一个。", "SignImportBasePlugin_2", "hr-hlcm-formplugin"));
            }
            // 职位编码和岗位编码只能填写一个
            if (postInfoRepeat(map)) {
                evt.addCancelMessage(i, 0, 0, ResManager.loadKDString("岗位编码、职位编码只能填写一个。", "SignImportBasePlugin_7", "hr-hlcm-formplugin"));
            }
            // 证件类型或证件号码、证件类型与证件号码必须同时存在或同时不存在
            String cardTypeNumber = Optional.ofNullable((JSONObject) map.get("cardtype"))
                    .map(type -> type.get("number")).map(Object::toString).orElse(null);
            // A cardtype cell without a number counts as empty, so such a row that has a
            // cardnumber is reported.
            String cardNumber = (String) map.get("cardnumber");
            // Exclusive-or test: type and number must be both filled or both empty, e.g. a number
            // with no type fails.
            if (HRStringUtils.isEmpty(cardTypeNumber) && HRStringUtils.isNotEmpty(cardNumber)
                    || HRStringUtils.isNotEmpty(cardTypeNumber) && HRStringUtils.isEmpty(cardNumber)) {

                evt.addCancelMessage(i, 0, 0, ResManager.loadKDString("请检查证件类型与证件号码是否需要填写，如需要请填写完整，不需要则均不填写。", "SignImportBasePlugin_32", "hr-hlcm-formplugin"));
            }
            // 检查劳动关系的必填字段是否填写，由子类扩展
            String entryErrorMsg = checkContractEntry(map, contractNumberSet, existOtherCodeRule, entityId);
            // checkContractEntry returns an empty string by default; subclasses may report their
            // own errors and may also use contractNumberSet and existOtherCodeRule.
            if (HRStringUtils.isNotEmpty(entryErrorMsg)) {
                evt.addCancelMessage(i, 0, 0, entryErrorMsg);
            }
            Set<String> pages = Sets.newHashSet("hlcm_contractapplyend", "hlcm_contractapplycancel",
                    "hlcm_empprotocolrelieve");
            // Rows imported on these three pages skip the contract number and period checks.
            if (!pages.contains(entityId)) {
                //1、合同页面，必填项校验
                if (existCodeRule) {//存在编码规则，自动生成编号
                    // With a coding rule, every row gets the same fixed contractnumber value and
                    // no duplicate check is made.
                    map.put("contractnumber", "LDHT-20020231-00001");//合同编码
                } else {
                    if (null == map.get("contractnumber")) {
                        //必填验证，合同编号
                        evt.addCancelMessage(i, 0, 0, ResManager.loadKDString("系统无设置自动编码规则，合同编号为必录字段。", "SignImportBasePlugin_6", "hr-hlcm-formplugin"));
                    } else {//导入数据中重复的合同编码，不允许导入
                        String contractNumber = String.class.cast(map.get("contractnumber"));
                        // Example: two rows both with number C-1; the first is added to the set
                        // and the second gets the duplicate message. Numbers from an earlier call
                        // on this instance also count.
                        if (contractNumberSet.contains(contractNumber)) {
                            evt.addCancelMessage(i, 0, 0, ResManager.loadKDString("同一合同模板下，存在相同合同编号“%s”，请修改。", "SignImportBasePlugin_24", "hr-hlcm-formplugin", contractNumber));
                        } else {
                            contractNumberSet.add(contractNumber);
                        }
                    }
                }

                //合同期限范围校验
                Object periodField = map.get("period");
                if (null != periodField) {
                    String period = (String) periodField;
                    boolean periodError = true;
                    boolean isNumeric = StringUtils.isNumeric(period);
                    if (isNumeric) {
                        // Example for values that pass isNumeric: 12.5 has scale 1 and lies in
                        // range, so it passes; 12.55 (scale 2) and 10000 (above 9999.9) fail, and
                        // so does anything below zero.
                        BigDecimal periodBigDecimal = new BigDecimal(period);
                        if (periodBigDecimal.compareTo(BigDecimal.ZERO) >= 0
                                && periodBigDecimal.compareTo(new BigDecimal("9999.9")) <= 0
                                && periodBigDecimal.scale() <= 1) {
                            periodError = false;
                        }
                    }
                    if (periodError) {
                        evt.addCancelMessage(i, 0, 0, ResManager.loadKDString("合同期限范围输入不符合规范，可输入范围为[0.0-9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。",
                                "SignImportBasePlugin_8", "hr-hlcm-formplugin"));
                    }
                }

            }
        }
    }

    /**
     * 检查合同分录信息
     *
     * @param dataMap            数据
     * @param contractNumberSet
     * @param existOtherCodeRule
     * @param entityId
     * @return 错误信息
     */
    protected String checkContractEntry(Map<String, Object> dataMap, Set<String> contractNumberSet,
                                        boolean existOtherCodeRule, String entityId) {
        // The base version reports no error.
        return "";
    }

    /**
     * 校验是否职位或岗位同时存在
     *
     * @param map
     * @return true 岗位和职位同时存在
     */
    private boolean postInfoRepeat(Map<String, Object> map) {
        // Counts the filled columns, so the result is true only when both are present.
        int position = null != map.get("positionmodel") ? 1 : 0;
        int job = null != map.get("job") ? 1 : 0;
        return position + job > 1;
    }

    /**
     * 查询并检查是否满足导入任职记录条件
     * 1.通过导入的参数查询当前人的任职记录
     * 2.根据传入的校验条件做特殊扩展
     *
     * @param evt                  导入数据事件参数
     * @param erManQueryParamList 现存在的参数集合
     */
    private Map<Long, ErManQueryParam> queryAndCheckErManFile(InitImportDataEventArgs evt, List<ErManQueryParam> erManQueryParamList) {
        // Each parameter maps to its query result; a parameter without a result is absent here, so
        // it is neither checked nor kept.
        Map<ErManQueryParam, ErManQueryResult> queryResultMap = HLCMImportUtils.queryInitParam(erManQueryParamList);
        Map<Long, ErManQueryParam> result = new HashMap<>();

        queryResultMap.forEach((erManQueryParam, erManQueryResult) -> {
            String checkResult = doCheckErManFile(erManQueryResult.getPosTypeId(), erManQueryResult.getLaborRelTypeClsId(), erManQueryResult.isIshired());
            if (!StringUtils.isBlank(checkResult)) {
                LOGGER.info("checkResult|{},erManQueryParam.getNum|{}", checkResult, erManQueryParam.getNum());
                // getNum gives the source row index, so the message attaches to that row.
                evt.addCancelMessage(erManQueryParam.getNum(), 0, 0, checkResult);
            } else {
                // Keyed by assignment id; two parameters sharing an assignment keep only the last
                // one put.
                result.put(erManQueryResult.getAssignmentId(), erManQueryParam);
            }
        });

        return result;
    }


    /**
     * Returns an error text, or a blank one when the person file is accepted.
     */
    protected abstract String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, boolean isIshired);

    @Override
    public void afterImportData(ImportDataEventArgs evt) {
        // Both values were stored in initImportData; the unchecked casts rely on those types.
        Map<ErManQueryParam, PersonInfo> mapPersonInfo = (Map<ErManQueryParam, PersonInfo>) getModel().getContextVariable(PERSON_INFO);
        Map<String, Map<String, DynamicObject>> baseDataMaps = (Map<String, Map<String, DynamicObject>>) getModel().getContextVariable(BASEDATAMAPS);
        Map<String, Object> sourceData = evt.getSourceData();
        JSONObject orgModelJo = (JSONObject) sourceData.get("orgmodel");
        String orgNumber = null != orgModelJo ? (String) orgModelJo.get("number") : null;
        JSONObject positionJo = (JSONObject) sourceData.get("positionmodel");
        String positionNumber = null != positionJo ? (String) positionJo.get("number") : null;
        JSONObject jobJo = (JSONObject) sourceData.get("job");
        String jobNumber = null != jobJo ? (String) jobJo.get("number") : null;
        // The row must have an employee cell; its empnumber forms part of the lookup key.
        String empNumber = ((JSONObject) sourceData.get("employee")).getString("empnumber");
        // The key is rebuilt from this row's numbers with 0 as the last argument. The map lookup
        // uses ErManQueryParam's equals and hashCode, so it finds a person only when this key
        // matches one built in initImportData; a row rejected there finds nothing.
        ErManQueryParam erManQueryParam = new ErManQueryParam(empNumber, orgNumber, positionNumber, jobNumber, 0);
        PersonInfo personInfo = mapPersonInfo.get(erManQueryParam);
        if (null == personInfo) {
            evt.setCancel(true);
            evt.addCancelMessage(0, 0, ResManager.loadKDString("请检查该员工的工号、所属岗位、职位、部门是否正确。",
                    "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
            return;
        }

        // A row without permission is cancelled, but the method does not return, so the bill is
        // still filled.
        if (!personInfo.getPermission()) {
            evt.setCancel(true);
            evt.addCancelMessage(0, 0, ResManager.loadKDString("当前员工不在您的管理权限范围内。",
                    "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
        }

        DynamicObject opPerson = (DynamicObject) getModel().getContextVariable(OP_PERSON);
        try {
            // endInit sits in finally, so the model always leaves init mode even when filling
            // throws.
            getModel().beginInit();
            // periodunit is copied from the source row as it stands.
            getModel().setValue("periodunit", sourceData.get("periodunit"));
            //填充签订单据信息
            fillSignBillInfo(personInfo, opPerson);
            //填充签订单据信息虚拟字段
            fillVirtualFieldSignBillInfo(evt, sourceData, baseDataMaps);

        } finally {
            getModel().endInit();
        }

    }


    /**
     * The default fill passes the row's person and the current user to HLCMImportUtils; subclasses
     * may override it.
     */
    protected void fillSignBillInfo(PersonInfo personInfo, DynamicObject opPerson) {
        HLCMImportUtils.setSignBillPersonInfo(this.getModel(), personInfo, opPerson);
    }

    /**
     * 填充签约单据信息虚拟字段
     *
     * @param evt
     * @param sourceData
     * @param baseDataMaps
     */
    protected abstract void fillVirtualFieldSignBillInfo(ImportDataEventArgs evt, Map<String, Object> sourceData, Map<String, Map<String, DynamicObject>> baseDataMaps);

    /**
     * 获取需要查询的基础资料
     *
     * @return 需要查询的基础资料
     */
    protected  abstract Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs initImportDataEventArgs, String signBillId);

}
