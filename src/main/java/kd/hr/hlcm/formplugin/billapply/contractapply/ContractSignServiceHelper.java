/*
 * Fills contract-signing bill forms from a rule engine and sets which panels and toolbar buttons
 * each bill state shows. The engine path runs setContractInfoByRuleEngine or
 * setProtocolInfoByRuleEngine, then callRuleEngine, which sends the employee's records plus the
 * bill, walks the returned policies from lowest priority up, and writes sign company, sign way,
 * card type and contract template rows through setValueByRuleEngineResult. Each write adds a label
 * to one tip map, which is shown as a single notification at the end. The setPersonCard* methods
 * read handle status, bill status and workflow flag from the bill and toggle controls, and each
 * ends in handleAudit, which can hide editing buttons again. All state lives in the view and model
 * passed in, so the one shared instance carries nothing between forms.
 */
package kd.hr.hlcm.formplugin.billapply.contractapply;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.field.BasedataEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.ContractTplService;
import kd.hr.hlcm.business.domian.utils.AttachmentUtils;
import kd.hr.hlcm.business.domian.utils.ContractPageLoadUtils;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.utils.HLCMCommonBusUtils;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.CrossTypeEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.formplugin.utils.CardInfoHelper;
import kd.sdk.hr.hlcm.common.enums.BillStatusEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;
import kd.sdk.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.sdk.hr.hlcm.common.enums.RuleEngineSceneEnum;

public class ContractSignServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(ContractSignServiceHelper.class);
    /**
     * The one instance handed out by getInstance; the constructor is private and the class has no
     * instance fields, so every caller shares it without sharing state.
     */
    private static final ContractSignServiceHelper CONTRACT_BASE_SIGN_SERVICE_HELPER = new ContractSignServiceHelper();

    private ContractSignServiceHelper() {

    }

    public static ContractSignServiceHelper getInstance() {
        return CONTRACT_BASE_SIGN_SERVICE_HELPER;
    }

    /**
     * 设置试用期
     *
     * @param model
     */
    public void setProbationPeriod(IDataModel model) {
        // A probation period of zero counts as no probation, so the display field is cleared
        // instead of showing a bare "0" with a unit.
        int probationPeriod = model.getDataEntity().getInt("probationperiod");
        if (probationPeriod == 0) {
            model.setValue("probationperiodunit", null);
        } else {
            // The stored unit key is turned into its display text and appended with no separator;
            // a period of 6 gives "6" followed by that unit text.
            String probationUnit = ProbationUnitEnum.getValueByKey(model.getDataEntity().getString("probationunit"));
            model.setValue("probationperiodunit", probationPeriod + probationUnit);
        }
    }

    /**
     * Chooses what to render from the bill's businesstype: new, renew and change first render the
     * signing-party block and then their own section; cancel and stop render the old contract
     * instead; any other type only logs a warning and leaves the view as it was.
     */
    public void setPersonCardAllInfo(IFormView view, IDataModel model) {
        CardInfoHelper instance = CardInfoHelper.getInstance();
        String businessType = model.getDataEntity().getString("businesstype");
        if (HRStringUtils.equals(businessType, BusinessTypeEnum.NEW.getCombKey())) {
            // 设置签订主体
            instance.setMainConInfo(model.getDataEntity(), view);
            // 设置新签信息
            instance.setNewConInfo(model, view);

        } else if (HRStringUtils.equals(businessType, BusinessTypeEnum.RENEW.getCombKey())) {
            // 设置签订主体
            instance.setMainConInfo(model.getDataEntity(), view);
            // 设置续签信息
            instance.setRenewConInfo(model, view);

        } else if (HRStringUtils.equals(businessType, BusinessTypeEnum.CHANGE.getCombKey())) {
            // 设置签订主体
            instance.setMainConInfo(model.getDataEntity(), view);
            // 设置变更信息
            instance.setChangeConInfo(model, view);

        } else if (Arrays.asList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey())
                .contains(businessType)) {
            // 设置终止信息
            DynamicObject oldContract = model.getDataEntity().getDynamicObject("oldcontract");
            // Without an old contract nothing is rendered. Otherwise the full stored contract is
            // reloaded from hlcm_contract by the reference's primary key, and that loaded object,
            // not the reference, is shown.
            if (Objects.nonNull(oldContract)) {
                DynamicObject dataEntity = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract", null, oldContract.getPkValue());
                ContractPageLoadUtils.getInstance().setMainContractInfo(dataEntity, view);
            }
        } else {
            LOGGER.warn("businessType|{}", businessType);
        }
    }

    /**
     * Maps a cross-type code to a key name, for example the TRANSFER code gives
     * "crosstransferactionId". An unknown or null code logs a warning and returns null, so callers
     * must handle null.
     */
    public String getCrossIdTypeByCrossType(String crossType) {
        String crossId = null;
        if (HRStringUtils.equals(CrossTypeEnum.QUITE.getCode(), crossType)) {
            crossId = "crossquiteactionId";
        } else if (HRStringUtils.equals(CrossTypeEnum.TRANSFER.getCode(), crossType)) {
            crossId = "crosstransferactionId";
        } else if (HRStringUtils.equals(CrossTypeEnum.RETIRE.getCode(), crossType)) {
            crossId = "crossretireactionId";
        } else if (HRStringUtils.equals(CrossTypeEnum.EXIST_FUTURE.getCode(), crossType)) {
            crossId = "existfutureactionid";
        } else {
            LOGGER.warn("crossType|{}", crossType);
        }
        return crossId;
    }

    /**
     * 设置合同信息字段值
     *
     * @param view
     * @param model
     * @param operatorId
     */
    public void setContractInfoByRuleEngine(IFormView view, IDataModel model, String operatorId) {
        // Without a chosen assignment the engine has no employee to match on, so nothing runs.
        if (HRObjectUtils.isEmpty(model.getValue("assignment"))) {
            return;
        }
        String billFormId = view.getEntityId();
        // The business type comes from the form's entity id, not from a field on the bill, so the
        // same helper behaves differently on each bill form.
        String businessType = ContractSignUtils.getBusinessTypeByBillFormId(billFormId);
        // Stop bills never call the engine.
        if (Lists.newArrayList(BusinessTypeEnum.STOP.getCombKey()).contains(businessType)) {
            return;
        }
        // 根据业务类型选择不同的规则集
        RuleEngineSceneEnum sceneEnum = null;
        // Each business type has its own rule scene. A type with no branch logs a warning and
        // leaves sceneEnum null, so no engine call is made.
        if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
            sceneEnum = RuleEngineSceneEnum.CONTRACT_NEW;
        } else if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType)) {
            sceneEnum = RuleEngineSceneEnum.CONTRACT_RENEW;
        } else if (HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {
            sceneEnum = RuleEngineSceneEnum.CONTRACT_CHANGE;
        } else if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
            sceneEnum = RuleEngineSceneEnum.CONTRACT_CANCEL;
        } else {
            LOGGER.warn("businessTypeEnum|{}", businessType);
        }
        if (sceneEnum != null) {
            callRuleEngine(view, model, sceneEnum.getSceneNumber(), sceneEnum.getCommonParam(), operatorId);
        }
    }

    /**
     * 设置劳务/其他/实习协议信息字段值
     *
     * @param view
     * @param model
     * @param operatorId
     */
    public void setProtocolInfoByRuleEngine(IFormView view, IDataModel model, String operatorId) {
        // The protocol variant picks its scene directly from the form id rather than from a
        // business type.
        String billFormId = view.getEntityId();
        // The protocol relieve form is excluded before the switch, so it never calls the engine.
        if (HRStringUtils.equals("hlcm_empprotocolrelieve", billFormId)) {
            return;
        }

        RuleEngineSceneEnum sceneEnum = null;
        // A switch on a String throws NullPointerException when the value is null, so this method
        // needs a non-null entity id.
        switch (billFormId) {
            case "hlcm_empprotocolnew":
                sceneEnum = RuleEngineSceneEnum.EMP_NEW;
                break;
            case "hlcm_otheragreements":
                sceneEnum = RuleEngineSceneEnum.OTHER_NEW;
                break;
            // Any other form id leaves sceneEnum null, and the method ends without calling the
            // engine.
            default:
        }
        if (sceneEnum != null) {
            callRuleEngine(view, model, sceneEnum.getSceneNumber(), sceneEnum.getCommonParam(), operatorId);
        }
    }

    /**
     * commonInOutParam has two jobs: it is the key under which the bill is sent to the engine in
     * getInputMap, and the key under which the engine's matched values are read back in
     * setValueByRuleEngineResult. operatorId names the field the user just changed, which is then
     * not overwritten.
     */
    private void callRuleEngine(IFormView view, IDataModel model, String sceneNumber, String commonInOutParam,
                                String operatorId) {
        DynamicObject assignment = (DynamicObject)model.getValue("assignment");
        // 内部员工必填
        if (HRObjectUtils.isEmpty(assignment)) {
            LOGGER.info(
                    "ContractSignServiceHelper========callRuleEngine======erManFile=is=empty");
            return;
        }
        // The input map is built outside the try, so a failing record query propagates as it is;
        // only failures inside the engine call and result handling are logged and rewrapped as
        // KDException with systemError.
        Map<String, Object> inputMap = getInputMap(model, commonInOutParam);
        try {
            // 调用匹配引擎
            Map<String, Object> stringObjectMap =
                    ContractSignUtils.callRuleEngine("hlcm",
                            sceneNumber,
                            model.getDataEntity().getString("org.number"), null,
                            inputMap);
            // A null result map would fail on toString here, and the catch below turns that into
            // KDException.
            LOGGER.info("ContractSignServiceHelper========callRuleEngine======stringObjectMap|{}", stringObjectMap.toString());
            // Only a responseCode of "200" goes on; any other code is logged and the form is left
            // unchanged.
            if (!HRStringUtils.equals("200",
                    (String)stringObjectMap.get("responseCode"))) {
                LOGGER.info("ContractSignServiceHelper========callRuleEngine======responseCode|{}", (stringObjectMap.get("responseCode")));
                return;
            }
            List policyResultsList = (List)stringObjectMap.get("policyResults");
            // No matching policy means no template. New-contract forms and forms where fsNBoolean
            // is true get their contract template header cleared and redrawn, while other forms
            // keep their value.
            if (CollectionUtils.isEmpty(policyResultsList)) {
                //新签时或H3的流程申请中，如果未匹配到合同模板，合同模板清空
                boolean isConNew = ContractSignUtils.isConNew(view.getEntityId());
                if (isConNew || HLCMCommonBusUtils.fsNBoolean(view.getEntityId())) {
                    view.getModel().setValue("contractemplate", null);
                    view.updateView("contractemplate");
                }
                LOGGER.info("ContractSignServiceHelper========callRuleEngine======policyResultsList=is=Empty");
                return;
            }
            // 先处理低优先级别
            Collections.reverse(policyResultsList);
            // Object字段回显
            Map<String, String> tipResult = new HashMap<>(4);
            for (Object policy : policyResultsList) {
                Map policyMap = (Map)policy;
                // Each rule's matchResults are applied in list order, then the policy's
                // defaultResults, so for single-valued fields a non-empty default replaces a value
                // a rule of the same policy just set.
                List<Map> ruleResultList = (List)policyMap.get("ruleResults");
                if (!CollectionUtils.isEmpty(ruleResultList)) {
                    ruleResultList.forEach(rule -> {
                        Map matchResults = (Map)rule.get("matchResults");
                        setValueByRuleEngineResult(matchResults, commonInOutParam, operatorId, view, model, tipResult);
                    });
                }

                Map defaultResults = (Map)policyMap.get("defaultResults");
                setValueByRuleEngineResult(defaultResults, commonInOutParam, operatorId, view, model, tipResult);
            }
            showTipResult(tipResult, view);
            LOGGER.info("ContractSignServiceHelper========callRuleEngine======tipResult|{}", tipResult.size());
        } catch (Exception ex) {
            LOGGER.error("ContractSignServiceHelper========callRuleEngine======error..", ex);
            throw new KDException(ex, BosErrorCode.systemError);
        }

    }

    /**
     * Builds the engine input keyed by entity number: employee, assignment, the current
     * employee-organization relation, the primary current position relation, the region record,
     * the bill itself, and the current primary job relation. An empty field list is passed to each
     * query.
     */
    private Map<String, Object> getInputMap(IDataModel model, String commonInOutParam) {
        Map<String, Object> inputMap = new HashMap<>(7);
        // 员工对象
        long employeeId = model.getDataEntity().getLong("employee_id");
        inputMap.put("hrpi_employee",
                CommonRepository.queryDynamicObjectByPk("hrpi_employee", "", employeeId));
        // 任职经历
        long assignmentId = model.getDataEntity().getLong("assignment.id");
        inputMap.put("hrpi_assignment",
                CommonRepository.queryDynamicObjectByPk("hrpi_assignment", "", assignmentId));
        // 员工与组织关系
        inputMap.put("hrpi_empentrel",
                CommonRepository.queryOne("hrpi_empentrel", "",
                        new QFilter[] {
                                new QFilter("employee", "=", employeeId),
                                new QFilter("iscurrentdata", "=", "1")}));
        // 员工任职岗位与区域信息
        inputMap.put("hrpi_empposorgrel",
                CommonRepository.queryOne("hrpi_empposorgrel", "",
                        new QFilter[] {new QFilter("assignment", "=", assignmentId),
                                new QFilter("isprimary", "=", "1"),
                                new QFilter("iscurrentdata", "=", "1")}));
        // 员工地区信息
        inputMap.put("hrpi_perregion",
                CommonRepository.queryOne("hrpi_perregion", "",
                        new QFilter[] {new QFilter("employee", "=", employeeId)}));
        // The bill is sent under the scene's own parameter key, the same key used to read matched
        // values back.
        inputMap.put(commonInOutParam, model.getDataEntity());
        // 职业关系，存在时才放入
        DynamicObject dy = CommonRepository.queryOne("hrpi_empjobrel", "",
                new QFilter[] {new QFilter("employee", "=", employeeId),
                        new QFilter("assignment.isprimary", "=", "1"),
                        new QFilter("iscurrentdata", "=", "1")});
        // The job relation is added only when found; the other lookups are put in the map even
        // when their query returns nothing.
        if(Objects.nonNull(dy)){
            inputMap.put("hrpi_empjobrel", dy);
        }
        return inputMap;
    }

    /**
     * Receives both rule matchResults and policy defaultResults. A null
     * or empty map changes nothing. Excluding the field named by operatorId keeps the user's own
     * edit; with operatorId "signway", sign way stays but company, template and card type are
     * still applied.
     */
    private void setValueByRuleEngineResult(Map engineResults, String commonInOutParam,
                                            String operatorId, IFormView formView, IDataModel dataModel, Map<String, String> tipResult) {
        String entityId = formView.getEntityId();
        if (!CollectionUtils.isEmpty(engineResults)) {
            // May be null when the engine returns no bill values; each setter below returns early
            // on null.
            DynamicObject applyObject =
                    (DynamicObject)engineResults.get(commonInOutParam);
            // 解除合同申请以及实际签订单位(免签或待签场景)不覆盖应签单位
            if (!HRStringUtils.equals("actualsigncompany", operatorId) && !HRStringUtils.equals("hlcm_contractapplycancel", entityId)) {
                setSignCompany(applyObject, dataModel, tipResult);
            }
            // 免签或待签场景不覆盖
            if (!HRStringUtils.equals("signway", operatorId)) {
                setSignWay(applyObject, dataModel, tipResult);
            }
            // The template result can come as one object, an array or a collection; all three
            // become an array. Any other value, null included, only logs a warning and adds no
            // template rows.
            Object tempObject = engineResults.get("hlcm_contracttemplate");
            if (tempObject instanceof DynamicObject) {
                setContractTemplate(new DynamicObject[] {(DynamicObject)tempObject}, formView, dataModel,
                        tipResult);
            } else if (tempObject instanceof DynamicObject[]) {
                setContractTemplate((DynamicObject[])tempObject, formView, dataModel, tipResult);
            }else if(tempObject instanceof DynamicObjectCollection) {
                DynamicObjectCollection templateRows=(DynamicObjectCollection) tempObject;
                setContractTemplate(templateRows.toArray(new DynamicObject[0]), formView, dataModel, tipResult);
            }else {
                LOGGER.warn("tempObject is not instanceof DynamicObject");
            }
            // 解除合同申请不覆盖证件类型
            if (!HRStringUtils.equals("cardtype", operatorId) && !HRStringUtils.equals("hlcm_contractapplycancel", entityId)) {
                setCardType(applyObject, dataModel, tipResult);
            }
        }
    }

    /**
     * 设置签署主体
     *
     * @param dy
     * @param model
     */
    private void setSignCompany(DynamicObject dy, IDataModel model, Map<String, String> tipResult) {
        if (Objects.isNull(dy)) {
            return;
        }
        DynamicObject suggestSignCompany =
                dy.getDynamicObject("suggestsigncompany");
        if (Objects.isNull(suggestSignCompany)) {
            return;
        }
        HRBaseServiceHelper signCompanyHelper =
                new HRBaseServiceHelper("hbss_signcompany");
        DynamicObject signCompanyDy = signCompanyHelper.queryOne("id,vid,enable",
                suggestSignCompany.getPkValue());
        if (Objects.nonNull(signCompanyDy) && signCompanyDy.getBoolean("enable")) {
            model.setValue("suggestsigncompany", signCompanyDy);
            model.setValue("suggestsigncomphis",
                    signCompanyDy.getLong("vid"));
            model.setValue("actualsigncompany", signCompanyDy);
            model.setValue("actualsigncompanyhis", signCompanyDy.getLong("vid"));
            tipResult.put("suggestsigncompany", ResManager
                    .loadKDString("应签单位", "ContractSignServiceHelper_2", "hr-hlcm-formplugin"));
        }
    }

    /**
     * 设置签订方式
     *
     * @param dy
     * @param model
     */
    private void setSignWay(DynamicObject dy, IDataModel model, Map<String, String> tipResult) {
        if (Objects.isNull(dy)) {
            return;
        }
        String signWay = dy.getString("signway");
        if (HRStringUtils.isEmpty(signWay)) {
            return;
        }
        model.setValue("signway", signWay);
        tipResult.put("signway",
                ResManager.loadKDString("签署方式", "ContractSignServiceHelper_3", "hr-hlcm-formplugin"));
    }

    /**
     * 匹配引擎匹配到证件类型
     *
     * @param dy
     * @param model
     */
    private void setCardType(DynamicObject dy, IDataModel model, Map<String, String> tipResult) {
        if (dy == null) {
            return;
        }
        DynamicObject cardTypeDy = dy.getDynamicObject("cardtype");
        DynamicObject cardTypeValue = model.getDataEntity().getDynamicObject("cardtype");
        LOGGER.info("setCardType#cardTypeDy={},cardTypeValue={}", cardTypeDy,cardTypeValue);
        if (HRObjectUtils.isEmpty(cardTypeDy) || HRObjectUtils.isEmpty(cardTypeValue)) {
            return;
        }
        // The casts assume both primary keys are Long.
        Long engineCardTypeId = (Long)cardTypeDy.getPkValue();
        Long cardTypeId = (Long)cardTypeValue.getPkValue();
        LOGGER.info("setCardType#engineCardTypeId={},cardTypeId={}", engineCardTypeId,cardTypeId);
        // 如果引擎带回来的证件类型与表单上的一致, 则不变更; 否则, 清空证件号码
        if (!HRObjectUtils.equals(engineCardTypeId, cardTypeId)) {
            model.setValue("cardtype", cardTypeDy);
            model.setValue("cardnumber", "");
        }
        tipResult.put("cardtype", ResManager
                .loadKDString("证件类型", "ContractSignServiceHelper_5", "hr-hlcm-formplugin"));
    }

    /**
     * 优先匹配第一个，且已存在的不能添加
     *
     * @param dynamicObjects
     * @param formView
     * @param dataModel
     */
    private void setContractTemplate(DynamicObject[] dynamicObjects, IFormView formView, IDataModel dataModel,
                                     Map<String, String> tipResult) {
        List<Long> selectedIds = dataModel.getDataEntity(true)
                .getDynamicObjectCollection("entryentity").stream()
                .map(dy -> dy.getLong("contracttemplate.id"))
                .collect(Collectors.toList());
        // Drops templates already on a row while keeping engine order: engine ids [11, 12, 13]
        // with 12 already on a row gives [11, 13].
        List<Long> templateIds = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id"))
                .filter(id -> !selectedIds.contains(id))
                .collect(Collectors.toList());
        // Only enabled templates whose status is "C" are reloaded, with their contract type, so
        // disabled ones never reach the form.
        QFilter filter = new QFilter("enable", "=", Boolean.TRUE)
                .and("status", "=", "C")
                .and("id", "in", templateIds);
        DynamicObject[] contractTemplates = CommonRepository.query("hlcm_contracttemplate",
                "id,contracttype", new QFilter[] {filter});
        // With no usable template the method returns before touching any row.
        if (contractTemplates.length == 0) {
            return;
        }
        DynamicObject entryRowEntity =
                dataModel.getEntryRowEntity("entryentity", 0);
        // A blank first row without a template is removed so the new rows do not follow an empty
        // placeholder; only row 0 is checked.
        if (entryRowEntity != null && HRObjectUtils.isEmpty(entryRowEntity.getDynamicObject("contracttemplate"))) {
            dataModel.deleteEntryRow("entryentity", 0);
        }
        // Every exit after this point must call endInit. The early return below does so, and the
        // normal path does so before refreshing the grid.
        formView.getModel().beginInit();
        // H3流程表单，如果是，则只需合同模板为null，且不为新签单时，又是劳务协议/其他协议的合同种类
        boolean isConNew = ContractSignUtils.isConNew(formView.getEntityId());
        // 解除合同场景用
        if (isConNew || "hlcm_contractapplycancel".equals(formView.getEntityId()) ||HLCMCommonBusUtils.fsNBoolean(formView.getEntityId())) {
            // 优先处理和目标列表类型一样的合同模板
            if (isConNew||HLCMCommonBusUtils.fsNBoolean(formView.getEntityId())) {
                // On new-contract and fsNBoolean forms, the first template in engine order whose
                // contract type group fits the form goes into the header field. It is then
                // filtered out of the list so it is not also added as an entry row.
                setContractInfoTemplate(templateIds, contractTemplates, formView);
                contractTemplates = Arrays.stream(contractTemplates)
                        .filter(val -> !HRObjectUtils.equals(val, formView.getModel().getValue("contractemplate")))
                        .toArray(DynamicObject[]::new);
            }
            // On those forms and on the cancel form, only templates in the OTHER contract type
            // group become entry rows. If the header took a CON template, a second OTHER template
            // becomes a row and an EMP template is dropped.
            contractTemplates = Arrays.stream(contractTemplates)
                    .filter(val -> val.getLong("contracttype.group.id") == ContractTypeCatEnum.OTHER
                            .getPkId())
                    .toArray(DynamicObject[]::new);
        }

        // 解除合同申请保留最后一个合同模板(后一个被匹配即是录单上最后一个)
        contractTemplates = keepLastOneTemplate(formView.getEntityId(), dynamicObjects, contractTemplates);

        // When filtering leaves nothing, init mode is closed, no rows are created and no tip is
        // added.
        if (contractTemplates.length == 0) {
            LOGGER.info("contractTemplates length is zero");
            formView.getModel().endInit();
            return;
        }
        // The returned row indexes line up with the template array, so rows[i] receives
        // contractTemplates[i].
        int[] rows = dataModel.batchCreateNewEntryRow("entryentity", contractTemplates.length);
        for (int i = 0; i < contractTemplates.length; i++) {
            dataModel.setValue("contracttemplate", contractTemplates[i], rows[i]);
            dataModel.setValue("opperson",
                    RequestContext.get().getCurrUserId(), rows[i]);
            dataModel.setValue("opdate", new Date(), rows[i]);
            // The row shows the template's first stored attachment name, or null when the template
            // has none.
            dataModel.setValue("attachmentfield1", getAttachmentName(contractTemplates[i]),
                    rows[i]);
            // 劳务/其他协议拆分的合同类型，只有不是免签/已终止合同，才需要设置
            if (ContractSignUtils.isContractNotStop(formView.getEntityId())||HLCMCommonBusUtils.fsNBoolean(formView.getEntityId())) {
                setContractForOther(formView, contractTemplates, rows, i);
            }
        }
        // Init mode ends before the grid is redrawn so the redraw shows the new rows; the tip is
        // added only once rows have really been created.
        formView.getModel().endInit();
        formView.updateView("entryentity");
        tipResult.put("contracttemplate",
                ResManager.loadKDString("合同模板", "ContractSignServiceHelper_1", "hr-hlcm-formplugin"));
    }

    /**
     * 解除合同保留最后一个合同模板
     * 
     * @param entityId
     * @param dynamicObjects
     * @param contractTemplates
     * @return
     */
    public DynamicObject[] keepLastOneTemplate(String entityId, DynamicObject[] dynamicObjects,
            DynamicObject[] contractTemplates) {
        if (HRStringUtils.equals("hlcm_contractapplycancel", entityId) && contractTemplates.length > 1) {
            // 解除合同保留最后一个合同模板
            Map<Long, DynamicObject> templateIdToDyn =
                    Arrays.stream(contractTemplates).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
            for (int i = dynamicObjects.length - 1; i >= 0; i--) {
                long id = dynamicObjects[i].getLong("id");
                if (templateIdToDyn.containsKey(id)) {
                    contractTemplates = new DynamicObject[] {templateIdToDyn.get(id)};
                    break;
                }
            }
        }
        return contractTemplates;
    }

    /**
     * 设置合同类型
     *
     * @param formView
     * @param contractTemplates
     * @param rows
     * @param i
     */
    private void setContractForOther(IFormView formView, DynamicObject[] contractTemplates, int[] rows, int i) {
        IDataModel dataModel = formView.getModel();
        dataModel.setValue("entrycontracttype", contractTemplates[i].get("contracttype"), rows[i]);
        dataModel.setValue("opperson",
                RequestContext.get().getCurrUserId(), rows[i]);

        if ("hlcm_contractapplycancel".equals(formView.getEntityId())) {
            Date enddate = dataModel.getDataEntity().getDate("canceldate");
            if (enddate != null) {
                Date entrystartdate = HRDateTimeUtils.addDay(enddate, 1);
                dataModel.setValue("entrystartdate", entrystartdate, rows[i]);
            }
            // For a non-fixed period type the row's period unit is set to 0 and its end date, unit
            // and period are locked, since such a period has no end.
            Object entryperiodtype = dataModel.getValue("entryperiodtype");
            if (entryperiodtype != null) {
                if (((DynamicObject)entryperiodtype).getLong("id") == ContractPeriodTypeEnum.NONFIXED
                        .getPkId()) {
                    dataModel.setValue("entryperiodunit", 0, rows[i]);
                    formView.setEnable(false, rows[i], new String[] {"entryenddate"});
                    formView.setEnable(false, rows[i], new String[] {"entryperiodunit"});
                    formView.setEnable(false, rows[i], new String[] {"entryperiod"});
                }
            }
            BasedataEdit contracttemplate =
                    (BasedataEdit)formView.getControl("contracttemplate");
            // Sign way "2" makes the template field optional; every other value, empty included,
            // makes it required.
            if ("2".equals(dataModel.getDataEntity().getString("signway"))) {
                contracttemplate.setMustInput(false);
            } else {
                contracttemplate.setMustInput(true);
            }
        } else {
            dataModel.setValue("entrystartdate", dataModel.getDataEntity().get("startdate"), rows[i]);
        }
        // 设置其他协议编号
        ContractSignUtils.setOtherProtocolNumberForEntity(formView, rows[i]);
    }

    /**
     * 找到第一个合同种类分组与当前表单匹配的模板，设置合同模板字段
     *
     * @param templateIds
     * @param contractTemplates
     * @param formView
     */
    private void setContractInfoTemplate(List<Long> templateIds, DynamicObject[] contractTemplates,
                                            IFormView formView) {
        Map<Long, DynamicObject> tempMap = Arrays.stream(contractTemplates)
                .collect(Collectors.toMap(val -> val.getLong("id"), val -> val));
        for (int index = 0; index < templateIds.size(); index++) {
            DynamicObject dy = tempMap.get(templateIds.get(index));
            if (dy != null) {
                Long contractTypeGroupId = dy.getLong("contracttype.group.id");
                boolean sameTemplateTypeCatAndEntityId =
                        //目标列表类型为劳动合同，要求匹配到的合同种类的分组类型为劳动合同，当前考虑如果表单id为hlcm_contractapplycancel也为合同模板的合同种类
                        contractTypeGroupId.equals(ContractTypeCatEnum.CON.getPkId()) &&
                                (HLCMCommonBusUtils.conNRCBoolean(formView.getEntityId())) ||
                                //目标列表类型为员工协议，要求匹配到的合同种类的分组类型为员工协议，当前考虑如果表单id为hlcm_contractapplycancel也为合同模板的合同种类
                                contractTypeGroupId.equals(ContractTypeCatEnum.EMP.getPkId()) &&
                                        (HLCMCommonBusUtils.ygNBoolean(formView.getEntityId())) ||
                                //目标列表类型为其他协议，要求匹配到的合同种类的分组类型为其他协议，当前考虑劳务协议，其他协议，以及实习协议的表单id
                                contractTypeGroupId.equals(ContractTypeCatEnum.OTHER.getPkId()) &&
                                        (HLCMCommonBusUtils.fsNBoolean(formView.getEntityId()));
                if(sameTemplateTypeCatAndEntityId){
                        formView.getModel().setValue("contractemplate", dy);
                        formView.updateView("contractemplate");
                        break;
                }
            }
        }
    }

    /**
     * 获取附件名称(取模板中配置的附件)
     *
     * @param contractTemplate
     * @return
     */
    private String getAttachmentName(DynamicObject contractTemplate) {
        QFilter[] filters = {
                new QFilter("fbilltype", "=",
                        "hlcm_contracttemplate"),
                new QFilter("finterid", "=",
                        String.valueOf(contractTemplate.getPkValue()))};
        DynamicObject[] attachments = CommonRepository.query("bos_attachment",
                String.join(",", "ffileid", "fattachmentname"),
                filters);
        return Stream.of(attachments).findFirst()
                .map(attachment -> attachment.getString("fattachmentname"))
                .orElse(null);
    }

    /**
     * 显示引用提示信息
     *
     * @param tipResult
     * @param view
     */
    private void showTipResult(Map<String, String> tipResult, IFormView view) {
        if (CollectionUtils.isEmpty(tipResult)) {
            return;
        }
        String prefixTip = ResManager.loadKDString("已根据业务规则自动为您匹配出对应的数据：",
                "ContractSignServiceHelper_0", "hr-hlcm-formplugin");
        String splitTip = ResManager.loadKDString("、", "ContractSignServiceHelper_4",
                "hr-hlcm-formplugin");
        StringBuilder tips = new StringBuilder(prefixTip);
        for (Map.Entry<String, String> entry : tipResult.entrySet()) {
            tips.append(entry.getValue()).append(splitTip);
        }
        String showTips = tips.toString();
        view.showSuccessNotification(showTips.substring(0, showTips.length() - 1));
    }

    /**
     * 个人头部卡片
     */
    public void setPersonCardMain(IFormView view, IDataModel model, DynamicObject signDy) {
        OperationStatus status = view.getFormShowParameter().getStatus();
        if (status.equals(OperationStatus.ADDNEW)) {
            HeadCardUtil.showBillHeadNew(view, signDy);
            view.setVisible(Boolean.TRUE, "billinfopanelap");
            view.setVisible(Boolean.FALSE, "personcardinfopanelap", "employeeinfopanelap");
        } else if (status.equals(OperationStatus.EDIT)) {
            setProbationPeriod(model);
            DynamicObject assignment =
                    (DynamicObject)signDy.get("assignment");
            HeadCardUtil.showSignPersonHead(view, assignment.getPkValue());
            HeadCardUtil.showBillHeadNew(view, signDy);
            view.setVisible(Boolean.TRUE, "billheadpanelap", "personcardinfopanelap",
                    "billinfopanelap");
            view.setVisible(Boolean.FALSE, "headviewpanelap");
        } else {
            setProbationPeriod(model);
            HeadCardUtil.showBillHeadView(view, signDy, "1");
            view.setVisible(Boolean.FALSE, "billheadpanelap", "personcardinfopanelap",
                    "billinfopanelap");
            view.setVisible(Boolean.TRUE, "headviewpanelap");
        }

    }


    /**
     * 新签（员工）
     */
    public void setPersonCardNew(IFormView view, IDataModel model, DynamicObject signDy) {
        String handleStatus = signDy.getString("handlestatus");
        String billStatus = signDy.getString("billstatus");
        boolean isExistsWorkflow = signDy.getBoolean("isexistsworkflow");

        if (HRStringUtils.equals(HandleStatusEnum.ARCHIVE.getCombKey(), handleStatus)) {
            // 1、初值时候：无需保存等 2、提交后不包括保存等 3、审核后不包括保存等
            setPersonCardAllInfo(view, model);
            view.setVisible(Boolean.FALSE, "bar_save",
                    "bar_modify", "bar_submit",
                    "bar_submiteffect", "bar_unsubmit",
                    "bar_termprocess", "bar_viewflowchart");
            view.setVisible(Boolean.FALSE,
                    "employeeinfopanelap", "signcompanypanelap", "contractinfopanel",
                    "presignpanelap", "stopinfoflexpanela", "flexrightpanelap", "oldcontractpanelap",
                    "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "contractmaininfopanel", "tosignpanelap");
        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSEND.getCombKey(), handleStatus)) {
            // 流程结束
            handleProcessEnd(view, model, billStatus);
            view.setVisible(Boolean.FALSE,
                    "employeeinfopanelap", "signcompanypanelap", "contractinfopanel",
                    "presignpanelap", "flexrightpanelap", "oldcontractpanelap", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "contractmaininfopanel", "tosignpanelap");
        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSIN.getCombKey(), handleStatus)) {
            // 流程中
            if (HRStringUtils.equals(BillStatusEnum.STATUS_RESUBMIT.getCode(), billStatus)
                    || HRStringUtils.equals(BillStatusEnum.STATUS_STAGING.getCode(), billStatus)) {
                view.setVisible(Boolean.FALSE, "bar_unsubmit",
                        "bar_submiteffect");
                view.setVisible(Boolean.TRUE, "bar_save",
                        "bar_termprocess", "bar_modify",
                        "bar_submit", "bar_close");
                view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel",
                        "stopinfoflexpanela", "flexrightpanelap");
                view.setVisible(Boolean.TRUE, "employeeinfopanelap", "signcompanypanelap",
                        "tosignpanelap");
                view.setEnable(Boolean.FALSE, "signway");
            } else {
                // In process and not sent back: read-only contract summary with the workflow
                // panel, and only terminate and unsubmit offered.
                setPersonCardAllInfo(view, model);
                view.setVisible(Boolean.TRUE, "bar_termprocess",
                        "bar_unsubmit");
                view.setVisible(Boolean.FALSE, "bar_modify",
                        "bar_submit", "bar_save",
                        "bar_submiteffect");
                view.setVisible(Boolean.FALSE,
                        "employeeinfopanelap", "signcompanypanelap", "contractinfopanel",
                        "presignpanelap", "stopinfoflexpanela", "oldcontractpanelap");
                view.setVisible(Boolean.TRUE, "contractmaininfopanel", "tosignpanelap",
                        "flexrightpanelap");
            }

        } else if (HRStringUtils.equals(HandleStatusEnum.TOSUBMIT.getCombKey(), handleStatus)) {
            // 待提交
            view.setVisible(Boolean.FALSE, "bar_termprocess",
                    "bar_unsubmit", "bar_viewflowchart");
            view.setVisible(Boolean.TRUE, "bar_save",
                    "bar_modify", "bar_submit",
                    "bar_submiteffect", "bar_close");
            view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel",
                    "stopinfoflexpanela", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "employeeinfopanelap", "signcompanypanelap",
                    "tosignpanelap");
        } else {
            // An unrecognised handle status shows the sign company and to-sign panels and hides
            // submit and terminate.
            view.setVisible(Boolean.FALSE, "bar_termprocess",
                    "bar_submiteffect", "bar_submit");
            view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel",
                    "employeeinfopanelap", "stopinfoflexpanela", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "signcompanypanelap", "tosignpanelap");

        }

        // 已提交
        view.setVisible(HRStringUtils.equals(BillStatusEnum.STATUS_SUBMITED.getCode(), billStatus),
                "bar_unsubmit");
        // 编辑进来不能展示-终止流程button
        if (view.getFormShowParameter().getStatus() == OperationStatus.EDIT) {
            view.setVisible(Boolean.FALSE, "bar_termprocess");
        }
        // Runs last so an audit or service view hides editing buttons whatever the branches
        // showed.
        handleAudit(view, isExistsWorkflow);
    }

    /**
     * 续签（员工）
     */
    public void setPersonCardRenew(IFormView view, IDataModel model, DynamicObject signDy) {
        String handleStatus = signDy.getString("handlestatus");
        String billStatus = signDy.getString("billstatus");
        boolean isExistsWorkflow = signDy.getBoolean("isexistsworkflow");

        if (HRStringUtils.equals(HandleStatusEnum.ARCHIVE.getCombKey(), handleStatus)) {
            // 1、初值时候：无需保存等 2、提交后不包括保存等 3、审核后不包括保存等
            setPersonCardAllInfo(view, model);
            view.setVisible(Boolean.FALSE, "bar_save", "bar_modify",
                    "bar_submit", "bar_submiteffect", "bar_unsubmit",
                    "bar_termprocess", "bar_viewflowchart");
            view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap",
                    "tosignpanelap", "oldcontractpanelap", "presignpanelap",
                    "stopinfoflexpanela", "flexrightpanelap", "oldcontractpanelap",
                    "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "contractmaininfopanel", "contractinfopanel");
        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSEND.getCombKey(), handleStatus)) {
            // 流程结束
            handleProcessEnd(view, model, billStatus);
            view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap",
                    "tosignpanelap", "oldcontractpanelap", "presignpanelap",
                    "flexrightpanelap", "oldcontractpanelap", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "contractmaininfopanel", "contractinfopanel");
        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSIN.getCombKey(), handleStatus)) {
            // 流程中
            if (HRStringUtils.equals(BillStatusEnum.STATUS_RESUBMIT.getCode(), billStatus)
                    || HRStringUtils.equals(BillStatusEnum.STATUS_STAGING.getCode(), billStatus)) {
                view.setVisible(Boolean.FALSE, "bar_unsubmit",
                        "bar_submiteffect");
                view.setVisible(Boolean.TRUE, "bar_termprocess",
                        "bar_save", "bar_modify",
                        "bar_submit", "bar_close");
                view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel",
                        "stopinfoflexpanela", "flexrightpanelap");
                view.setVisible(Boolean.TRUE, "employeeinfopanelap", "signcompanypanelap",
                        "tosignpanelap", "oldcontractpanelap");
                view.setEnable(Boolean.FALSE, "signway");
            } else {
                setPersonCardAllInfo(view, model);
                view.setVisible(Boolean.TRUE, "bar_termprocess", "bar_unsubmit");
                view.setVisible(Boolean.FALSE, "bar_modify", "bar_submit",
                        "bar_save", "bar_submiteffect");
                view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap",
                        "tosignpanelap", "oldcontractpanelap", "presignpanelap",
                        "stopinfoflexpanela", "oldcontractpanelap");
                view.setVisible(Boolean.TRUE, "contractmaininfopanel", "contractinfopanel",
                        "flexrightpanelap");
            }

        } else if (HRStringUtils.equals(HandleStatusEnum.TOSUBMIT.getCombKey(), handleStatus)) {
            // 待提交
            view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_unsubmit",
                    "bar_viewflowchart");
            view.setVisible(Boolean.TRUE, "bar_save", "bar_modify",
                    "bar_submit", "bar_submiteffect", "bar_close");
            view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel",
                    "stopinfoflexpanela", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "employeeinfopanelap", "signcompanypanelap",
                    "tosignpanelap", "oldcontractpanelap");
        } else {
            view.setVisible(Boolean.FALSE, "bar_termprocess",
                    "bar_submiteffect", "bar_submit");
            view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel",
                    "employeeinfopanelap", "stopinfoflexpanela", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "signcompanypanelap", "tosignpanelap", "oldcontractpanelap");
        }

        // 已提交
        view.setVisible(HRStringUtils.equals(BillStatusEnum.STATUS_SUBMITED.getCode(), billStatus), "bar_unsubmit");
        handleAudit(view, isExistsWorkflow);
    }

    /**
     * 流程结束
     */
    private void handleProcessEnd(IFormView view, IDataModel model, String billStatus) {
        setPersonCardAllInfo(view, model);
        if (HRStringUtils.equals(BillStatusEnum.STATUS_NO_PASS.getCode(), billStatus)) {
            view.setVisible(Boolean.FALSE, "stopinfoflexpanela");
        } else {
            view.setVisible(Boolean.TRUE, "stopinfoflexpanela");
        }
        view.setVisible(Boolean.FALSE, "bar_modify", "bar_submit",
                "bar_submiteffect", "bar_unsubmit",
                "bar_termprocess");
    }

    /**
     * 审核流程处理
     */
    private void handleAudit(IFormView view, boolean isExistsWorkflow) {
        String  showWay = (String)view.getFormShowParameter()
                .getCustomParam("showway");
        boolean isSsc = HRStringUtils
                .equals("hstc", showWay);

        // 操作菜单
        boolean isAudit = ContractSignUtils.isAuditView(view) || isSsc;
        if (isAudit) {
            view.setVisible(Boolean.FALSE, "bar_save",
                    "bar_submit", "bar_unsubmit",
                    "bar_submiteffect", "bar_termprocess",
                    "bar_modify");
        }
        // 右侧流程
        if (isExistsWorkflow && !isAudit) {
            view.setVisible(Boolean.TRUE, "flexrightpanelap", "bar_viewflowchart");
        } else {
            view.setVisible(Boolean.FALSE, "flexrightpanelap");
        }
    }

    /**
     * 终止（员工）
     *
     * @param view
     * @param model
     * @param signDy
     */
    public void setPersonCardStop(IFormView view, IDataModel model, DynamicObject signDy) {
        String handleStatus = signDy.getString("handlestatus");
        String billStatus = signDy.getString("billstatus");
        boolean isExistsWorkflow = signDy.getBoolean("isexistsworkflow");

        view.setVisible(HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey()), "stopinfoflexpanela");
        if (Arrays.asList(BillStatusEnum.STATUS_STAGING.getCode(), BillStatusEnum.STATUS_RESUBMIT.getCode()).contains(billStatus)) {
            view.setVisible(Boolean.FALSE, "contractmaininfopanel");
            view.setVisible(Boolean.TRUE, "signcompanyfilepanelap", "employeeinfopanelap");
        } else {
            view.setVisible(Boolean.TRUE, "contractmaininfopanel");
            view.setVisible(Boolean.FALSE, "signcompanyfilepanelap", "employeeinfopanelap");
        }
        if (HRStringUtils.equals(HandleStatusEnum.ARCHIVE.getCombKey(), handleStatus)) {
            // 1、初值时候：无需保存等 2、提交后不包括保存等 3、审核后不包括保存等
            setPersonCardAllInfo(view, model);
            view.setVisible(Boolean.FALSE, "bar_save", "bar_modify",
                    "bar_submit", "bar_submiteffect", "bar_unsubmit",
                    "bar_termprocess", "bar_viewflowchart");
        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSEND.getCombKey(), handleStatus)) {
            // 流程结束
            handleProcessEnd(view, model, billStatus);
        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSIN.getCombKey(), handleStatus)) {
            // 流程中
            if (HRStringUtils.equals(BillStatusEnum.STATUS_RESUBMIT.getCode(), billStatus)
                    || HRStringUtils.equals(BillStatusEnum.STATUS_STAGING.getCode(), billStatus)) {
                view.setVisible(Boolean.FALSE, "bar_unsubmit",
                        "bar_submiteffect");
                view.setVisible(Boolean.TRUE, "bar_termprocess",
                        "bar_save", "bar_modify",
                        "bar_submit", "bar_close");
            } else {
                setPersonCardAllInfo(view, model);
                view.setVisible(Boolean.TRUE, "bar_termprocess", "bar_unsubmit");
                view.setVisible(Boolean.FALSE, "bar_modify", "bar_submit",
                        "bar_save", "bar_submiteffect");
            }

        } else if (HRStringUtils.equals(HandleStatusEnum.TOSUBMIT.getCombKey(), handleStatus)) {
            // 待提交
            view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_unsubmit",
                    "bar_viewflowchart");
            view.setVisible(Boolean.TRUE, "bar_save", "bar_modify",
                    "bar_submit", "bar_submiteffect", "bar_close");
        } else {
            view.setVisible(Boolean.FALSE, "bar_termprocess",
                    "bar_submiteffect", "bar_submit");
        }
        view.setVisible(Boolean.TRUE, "oldcontractpanelap");
        // 已提交
        view.setVisible(HRStringUtils.equals(BillStatusEnum.STATUS_SUBMITED.getCode(), billStatus), "bar_unsubmit");
        handleAudit(view, isExistsWorkflow);
    }

    /**
     * Resets the bill header so a new selection starts clean. Some keys are listed twice; clearing
     * a field twice has the same result as once.
     */
    public void clearBillInfo(IFormView view, IDataModel model) {
        List<String> controls = new ArrayList<>(64);
        controls.add("suggestsigncompany");
        controls.add("suggestsigncomphis");
        controls.add("actualsigncompany");
        controls.add("actualsigncompanyhis");
        controls.add("contracttype");
        controls.add("periodtype");
        controls.add("signway");
        controls.add("empname");
        controls.add("empnumber");
        controls.add("empphone");
        controls.add("cardtype");
        controls.add("cardnumber");
        controls.add("householdregister");
        controls.add("residentialaddress");
        controls.add("position");
        controls.add("department");
        controls.add("startdate");
        controls.add("enddate");
        controls.add("signeddate");
        controls.add("probationstartdate");
        controls.add("probationenddate");
        controls.add("probationunit");
        controls.add("probationperiodunit");
        controls.add("oldcontract");
        controls.add("signreason");
        controls.add("entrydate");
        controls.add("cancelreason");
        controls.add("canceldate");
        controls.add("signreason");
        controls.add("cancelreason");
        controls.add("canceldate");
        controls.add("period");
        controls.add("probationperiod");
        ContractSignUtils.setControlListIsEmpty(view, controls);
        // 模板制空
        int cnt = model.getEntryRowCount("entryentity");
        // Builds indexes 0 to cnt-1 for deleting every row, but deletes only when the first row
        // has a template or a seq; if the first row is blank, every row is kept.
        if (cnt > 0) {
            int[] deleteIndex = new int[cnt];
            for (int j = 0; j < cnt; j++) {
                deleteIndex[j] = j;
            }
            DynamicObject entryRowEntity =
                    model.getEntryRowEntity("entryentity", 0);
            if (!HRObjectUtils.isEmpty(entryRowEntity.getDynamicObject("contracttemplate")) || !HRStringUtils.isEmpty(entryRowEntity.getString("seq"))) {
                model.deleteEntryRows("entryentity", deleteIndex);
            }
        }
        AttachmentPanel attachmentPanel =
                (AttachmentPanel)view.getControl("attachmentpanel");
        // Clears the attachment panel on screen, then removes the bill's stored attachments by
        // entity name and primary key.
        AttachmentUtils.clearAttachmentData(attachmentPanel);
        DynamicObject dataEntity = model.getDataEntity();
        AttachmentServiceHelper.remove(dataEntity.getDataEntityType().getName(), dataEntity.getPkValue());
        // The period unit goes back to YEAR after the clear, so the form is left with its default
        // unit.
        model.setValue("periodunit", PeriodUnitEnum.YEAR.getCombKey());

    }

    /**
     * Returns a template preview or download URL only for new, renew and change contract forms,
     * the employee protocol form and fsNBoolean forms; every other form gets an empty string,
     * never null.
     */
    public String getContractAttachmentUrl(IDataModel dataModel, IFormView view,
                                           boolean downloadOrPreview) {
        String attachmentUrl = "";
        String entityIdStr = view.getEntityId();
        if ("hlcm_contractapplynew".equals(entityIdStr)
                || "hlcm_contractapplyrenew".equals(entityIdStr)
                || "hlcm_contractapplychange".equals(entityIdStr)
                || "hlcm_empprotocolnew".equals(entityIdStr)
                || HLCMCommonBusUtils.fsNBoolean(entityIdStr)) {
            attachmentUrl = ContractTplService.getPreviewOrDownloadUrl(false, 0, downloadOrPreview, view, dataModel);
        }
        return attachmentUrl;
    }

    /**
     * 判断合同种类是否是劳务协议/其他协议的拆分
     *
     * @param entryEntity
     * @return
     */
    private boolean isContractType(DynamicObject entryEntity,
                                   ContractTypeCatEnum contractTypeCatEnum) {
        DynamicObject entryContractType = entryEntity.getDynamicObject("entrycontracttype");
        if (HRObjectUtils.isEmpty(entryContractType)) {
            LOGGER.info("entryContractType is empty");
            return false;
        }
        if (null != contractTypeCatEnum
                && contractTypeCatEnum.getPkId() == entryContractType.getLong("group.id")) {
            return true;
        } else {
            return false;
        }
    }

}
