/*
 * Shared form logic for employee contract protocol application bills. New bills get a contract
 * number from the organisation's numbering rule. Bills opened for editing are shown read-only, and
 * each contract template can be picked only once. When an assignment is chosen, checkPersonPanel
 * runs license, same-org, hard and soft checks. Soft notices are confirmed one at a time through
 * confirmCallBack and showPopConfirm, with progress kept in the page cache under "secondaryPops"
 * and the assignment id; once all are agreed the assignment is set again so the person, protocol
 * and contract data reload. Closing and binding clear dirty flags for fields the code fills
 * itself, so no needless save prompt appears.
 */
package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.utils.AttachmentUtils;
import kd.hr.hlcm.business.domian.utils.ContractPageLoadUtils;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.domian.utils.TerminateUtils;
import kd.hr.hlcm.business.domian.vaildator.ContractProtocolValidatorFactory;
import kd.hr.hlcm.business.domian.vaildator.ContractSignValidatorFactory;
import kd.hr.hlcm.business.domian.vaildator.IsOrgSameValidator;
import kd.hr.hlcm.business.domian.vaildator.ValidatorHolder;
import kd.hr.hlcm.business.infrastructure.client.hbpm.IHbpmService;
import kd.hr.hlcm.common.entity.NoticeEntity;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.formplugin.billapply.contractapply.ContractSignServiceHelper;
import kd.hr.hlcm.formplugin.utils.CardInfoHelper;
import kd.hr.hlcm.formplugin.utils.ContractFormTipUtils;
import kd.hr.hlcm.formplugin.utils.LicenseValidateHelper;
import kd.sdk.hr.hlcm.common.enums.BillStatusEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.ProbationUnitEnum;

/**
 * Registered as the F7 listener for the assignment and contracttemplate pickers, so beforeF7Select
 * receives both and must branch on the property name.
 */
public class ContractProtocolBaseFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(ContractProtocolBaseFormPlugin.class);
    /**
     * Operation keys that, when successful, switch the form to view status and redraw it in
     * afterDoOperation.
     */
    private static final Set<String> REFUSH_OP = Collections.unmodifiableSet((new HashSet<>(Arrays.asList("unsubmit", "submit", "save", "submiteffect", "terminate"))));
    /**
     * Marker value "1": written to paneltype when the person panel is loaded, and stored in the
     * page cache under an assignment id once all of its soft notices are agreed.
     */
    protected static final String CHECK_ERMANFILE_FLAG = "1";
    /**
     * 缓存变更前的指标ID
     */
    String PAGECATCH_ASSIGNMENT = "assignment";
    /**
     * Callback id of the soft-notice confirm; showPopConfirm reuses the incoming id for each later
     * prompt, so every step of the chain returns to the same branch in confirmCallBack.
     */
    protected static final String CONFIRM_CHECK = "confirmFileIdSwitch";

    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView view = getView();
        String billFormId = view.getEntityId();
        String businessType = ContractSignUtils.getBusinessTypeByBillFormId(billFormId);
        List<String> businessTypes = Collections.singletonList(BusinessTypeEnum.CANCEL.getCombKey());
        if (!businessTypes.contains(businessType)) {
            long ermanorgId = this.getModel().getDataEntity().getLong("ermanorg.id");
            setContractNumberFormIDByCurrFormID(billFormId, ermanorgId);
        }
        getModel().setValue("paneltype", "0");
    }

    /**
     * The number is fetched with the flag false and written only when non-empty, so a blank result
     * leaves the field unchanged; the field stays editable only if the bill's numbering rule
     * allows changes in that org.
     */
    private void setContractNumberFormIDByCurrFormID(String billFormId, Long orgId) {
        String htNumber = ContractSignUtils.getNumber(billFormId, false, String.valueOf(orgId));
        if (!HRStringUtils.isEmpty(htNumber)) {
            getModel().setValue("contractnumber", htNumber);
        }
        String contractNumberRule = ContractSignUtils.getContractNumberRuleBySignBill(billFormId);
        this.getView().setEnable(ContractSignUtils.codeRuleIsModify(contractNumberRule, String.valueOf(orgId)), "contractnumber");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        // 编辑态时改为查看态
        if (formShowParameter.getStatus() == OperationStatus.EDIT) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // getControl can return null when the form lacks the field, hence the check before
        // registering.
        BasedataEdit assignment = ((BasedataEdit) getControl("assignment"));
        if (Objects.nonNull(assignment)) {
            assignment.addBeforeF7SelectListener(this);
        }
        BasedataEdit contractTemplate = ((BasedataEdit) getControl("contracttemplate"));
        if (Objects.nonNull(contractTemplate)) {
            contractTemplate.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 在绑定数据之前操作
     *
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {

    }

    /**
     * 在绑定数据之后操作
     *
     * @param event
     */
    @Override
    public void afterBindData(EventObject event) {
        IDataModel model = this.getModel();
        IFormView view = getView();
        DynamicObject dataEntity = model.getDataEntity();

        // Each status builds the head card differently: EDIT redraws the person panel without
        // reloading values, VIEW loads stored contract info, and ADDNEW only shows a blank head.
        OperationStatus pageStatus = view.getFormShowParameter().getStatus();
        switch (pageStatus) {
            case EDIT:
                setPersonPanelInfo(false);
                HeadCardUtil.showBillHeadNew(view, dataEntity);
                getView().setVisible(Boolean.TRUE, "billheadpanelap", "personcardinfopanelap");
                break;
            case VIEW:
                HeadCardUtil.showBillHeadView(view, dataEntity, "1");
                // Bills in staging status skip loading the contract card info; every other status
                // in view mode loads it.
                String billStatus = dataEntity.getString("billstatus");
                if (!HRStringUtils.equals(BillStatusEnum.STATUS_STAGING.getCode(), billStatus)) {
                    setPersonCardAllInfo();
                }
                break;
            case ADDNEW:
                HeadCardUtil.showBillHeadNew(view, dataEntity);
                break;
            default:
                break;
        }

        // 解决打开单据会弹出是否需要保存对话框问题
        model.setDataChanged(false);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only the close of the terminate operation page triggers the terminate tip; all other
        // closed pages are ignored.
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "terminateOperation")) {
            ContractFormTipUtils.getInstance().showTerminateTip(closedCallBackEvent, getView());
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Outside view status, change flags on fields listed by getUnCheckField are cleared; if no
        // other field remains changed the model is marked unchanged. For example, if only
        // empnumber and paneltype changed, both flags clear and closing gives no prompt; if
        // startdate also changed, the prompt stays.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (!status.equals(OperationStatus.VIEW)) {
            List<String> uncheckField = getUnCheckField();
            DataEntityState dataEntityState = this.getModel().getDataEntity().getDataEntityState();
            Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();
            for (IDataEntityProperty iDataEntityProperty : bizChangedProperties) {
                String name = iDataEntityProperty.getName();
                if (uncheckField.contains(name)) {
                    dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                }
            }
            // Re-read after clearing so the check sees only the flags that are still set.
            bizChangedProperties = dataEntityState.getBizChangedProperties();
            if (!bizChangedProperties.iterator().hasNext()) {
                this.getModel().setDataChanged(false);
            }
        } else {
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * Fields the code fills from the assignment or history lookups, not by user entry, so their
     * changes alone should not count as unsaved edits; 16 entries are added.
     */
    private List<String> getUnCheckField() {
        List<String> unCheckField = Lists.newArrayListWithCapacity(17);
        unCheckField.add("paneltype");
        unCheckField.add("actualsigncompanyhis");
        unCheckField.add("probationperiodunit");
        unCheckField.add("postype");
        unCheckField.add("postype_id");
        unCheckField.add("postionhis_id");
        unCheckField.add("baselocation_id");
        unCheckField.add("cardtype_id");
        unCheckField.add("departmenthis_id");
        unCheckField.add("actualsigncompanyhis_id");
        unCheckField.add("probationstartdate");
        unCheckField.add("probationenddate");
        unCheckField.add("empnumber");
        unCheckField.add("signedcompanyhis");
        unCheckField.add("departmenthis");
        unCheckField.add("postionhis");
        return unCheckField;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = source.getOperateKey();
        // The view status is cached before updateView so the refreshed form stays read-only;
        // failed operations leave the form as it was.
        if (REFUSH_OP.contains(operateKey) && operationResult.isSuccess()) {
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().cacheFormShowParameter();
            this.getView().updateView();
        }
        // A successful perterminate opens the terminate page for this bill's primary key, with
        // this plugin passed along.
        if (HRStringUtils.equals(operateKey, "perterminate") && operationResult.isSuccess()) {
            DynamicObject signBill = this.getView().getModel().getDataEntity();
            long pkValue = signBill.getLong("id");
            TerminateUtils.getInstance().showOperationPage("", this.getView(), pkValue, this);
        }
    }

    /**
     * 合同起始日期处理
     */
    protected void checkSignDateInfo() {
        DynamicObject assignment = (DynamicObject) getModel().getValue("assignment");

        // Nothing is done when no assignment is selected.
        if (HRObjectUtils.isEmpty(assignment)) {
            return;
        }
        DynamicObject dataEntity = getModel().getDataEntity();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        DynamicObjectCollection entryEntity;
        IDataEntityProperty property = evt.getProperty();
        ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
        ListFilterParameter listFilterParameter = formShowParameter.getListFilterParameter();
        // The list is changed in place, so the added filter applies to the list that opens.
        List<QFilter> qFilters = listFilterParameter.getQFilters();
        if (HRStringUtils.equals("contracttemplate", property.getName())) {
            entryEntity = this.getModel().getEntryEntity("entryentity");
            List<String> templateNumbers = new ArrayList<>();
            for (DynamicObject dy : entryEntity) {
                DynamicObject contractTemplateDy = (DynamicObject) dy.get("contracttemplate");
                if (!HRObjectUtils.isEmpty(contractTemplateDy)) {
                    templateNumbers.add(contractTemplateDy.getString("number"));
                }
            }
            qFilters.add(new QFilter("number", "not in", templateNumbers));
        }
    }

    /**
     * 设置实际签约主体历史版本
     */
    protected void setCompanyAndHisInfo() {
        // Copies the actual signing company's vid into the history field; when no company is set
        // it logs an error and leaves the field unchanged.
        DynamicObject actualSignCompanyDy = (DynamicObject) getModel().getDataEntity().get("actualsigncompany");
        if (HRObjectUtils.isEmpty(actualSignCompanyDy)) {
            LOGGER.error("ContractProtocolBaseFormPlugin.setCompanyAndHisInfo_actualSignCompanyDy is null!");
            return;
        }
        this.getModel().setValue("actualsigncompanyhis", actualSignCompanyDy.getLong("vid"));
    }

    /**
     * 设置人员面板信息
     *
     * @param isNeedSetPersonValue 是否需要设置数据
     */
    protected void setPersonPanelInfo(boolean isNeedSetPersonValue) {
        DynamicObject assignment = (DynamicObject) getModel().getValue("assignment");
        // Assignment is read without a null check, so callers must make sure one is selected
        // before calling.
        Long assignmentId = (Long) assignment.getPkValue();
        HeadCardUtil.showSignPersonHead(getView(), assignmentId);

        // When true, person values are loaded from the assignment and the employee is copied from
        // it; when false only the head card is drawn.
        if (isNeedSetPersonValue) {
            // 通过指标带出页面信息
            setPersonInfo(assignmentId);
            getModel().setValue("employee", assignment.getDynamicObject("employee"));
        }

        // "1" marks the panel as showing a person, the same value as CHECK_ERMANFILE_FLAG.
        getModel().setValue("paneltype", CHECK_ERMANFILE_FLAG);
    }

    protected boolean isBusinessTypeNew() {
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        // True only when businesstype equals the NEW combined key.
        return HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType);
    }

    /**
     * 指标带出人员信息
     */
    protected void setPersonInfo(Long assignmentId) {
        IDataModel model = getModel();
        // Fills the form from the map returned for the assignment; current org, department,
        // position and job ids go to hidden cur* fields, while history-version values from
        // IHbpmService go to the displayed *his and job fields.
        Map<String, Object> personInfo = ContractSignUtils.getPersonInfoByAssignment(assignmentId);
        // 人员面板信息
        // 人员姓名
        model.setValue("empname", personInfo.get("empname"));
        model.setValue("empnumber", personInfo.get("empnumber"));
        // 人员类型
        model.setValue("postype", personInfo.get("postype"));

        // Only for a new contract does the start date default to the entry date; entrydate is
        // overwritten only when the data has one, while startdate is set even to null.
        if (isBusinessTypeNew()) {
            Date entryDate = (Date) personInfo.get("entrydate");
            model.setValue("startdate", entryDate);

            // 业务数据中有入职日期时，设置到入职日期上
            if (!HRObjectUtils.isEmpty(entryDate)) {
                model.setValue("entrydate", entryDate);
            }
        }

        model.setValue("empphone", personInfo.get("empphone"));
        // 工作地点
        model.setValue("baselocation", personInfo.get("location_id"));
        // 国籍
        model.setValue("nation", personInfo.get("nationality_id"));
        Long cardTypeId = (Long) personInfo.get("cardtype");
        model.setValue("cardtype", cardTypeId);

        String cardNumber = (String) personInfo.get("cardnumber");
        model.setValue("cardnumber", cardNumber);

        model.setValue("probationstartdate", personInfo.get("probationstartdate"));
        model.setValue("probationenddate", personInfo.get("probationenddate"));
        // The map value must be an Integer or null for this cast to succeed.
        Integer probationPeriod = (Integer) personInfo.get("probationperiod");
        model.setValue("probationperiod", personInfo.get("probationperiod"));
        model.setValue("probationunit", personInfo.get("probationperiodunit"));
        // The display text joins the period and the unit label only for a non-zero period; for a
        // period of 3 it becomes "3" followed by the label ProbationUnitEnum gives for the unit
        // key. A null or zero period leaves the field as it was.
        if (!(Objects.isNull(probationPeriod) || probationPeriod == 0)) {
            model.setValue("probationperiodunit", personInfo.get("probationperiod") + ProbationUnitEnum.getValueByKey((String) personInfo.get("probationperiodunit")));
        }

        model.setValue("householdregister", personInfo.get("householdregister"));
        model.setValue("residentialaddress", personInfo.get("residentialaddress"));
        Long companyId = (Long) personInfo.get("signedcompany");
        IHbpmService hbpmService = IHbpmService.getInstance();
        // The signing company, department and position are stored as history versions so the bill
        // keeps the organisation as it was at signing.
        model.setValue("signedcompanyhis", hbpmService.getAdminOrgHis(companyId));
        // 隐藏字段
        model.setValue("curcompany", companyId);
        Long departmentId = (Long) personInfo.get("department");
        model.setValue("departmenthis", hbpmService.getAdminOrgHis(departmentId));
        model.setValue("curdept", departmentId);
        Long positionId = (Long) personInfo.get("position");
        model.setValue("postionhis", hbpmService.getPosHis(positionId));
        model.setValue("curpostion", positionId);
        Long jobId = (Long) personInfo.get("job");
        model.setValue("job", hbpmService.getJobHis(jobId));
        // 隐藏字段
        model.setValue("curjob", jobId);
        model.setValue("orgrelseq", personInfo.get("orgrelseq"));
        // Org, admin org and employee group ids come from the map keys with the "_id" suffix.
        Long orgId = (Long) personInfo.get("org_id");
        model.setValue("ermanorg", orgId);
        Long affiliateadminorgId = (Long) personInfo.get("affiliateadminorg_id");
        model.setValue("adminororg", affiliateadminorgId);
        Long empGroupId = (Long) personInfo.get("empgroup_id");
        model.setValue("ermanperorg", empGroupId);
    }


    /**
     * 校验人员档案人员后设置页面信息
     */
    protected void checkErManFileIDPassLoadPageInfo() {
        // Person fields are filled before the rule engine runs, so it works from the newly loaded
        // assignment data.
        setPersonPanelInfo(true);
        getModel().setValue("paneltype", CHECK_ERMANFILE_FLAG);
        // 调用规则引擎带出合同协议申请单数据
        ContractSignServiceHelper.getInstance().setProtocolInfoByRuleEngine(getView(), getModel(), "assignment");
    }

    /**
     * 切换FileID后重新加载数据
     */
    void loadPageInfo() {
        // 校验人员档案并展示接口
        checkErManFileIDPassLoadPageInfo();
        //设置处理中的合同信息
        ContractRepository.getInstance().setEmploymentAgreementToBeTerminatedValue(getModel());
        //设置页面是否禁用
        ContractSignUtils.propertyChangedOldContractSignStatus(getView(), true);
    }

    /**
     * 切换FileID后清除单据信息
     */
    protected void clearBillInfoWhenSwitchFileID() {
        IDataModel model = getModel();
        // startdate appears twice in the list; clearing it twice has the same result as once.
        ContractSignUtils.setControlIsEmpty(getView(), "startdate", "empname", "empnumber", "empphone", "cardtype", "cardnumber",
                "householdregister", "residentialaddress", "signedcompany", "position", "department",
                "probationstartdate", "probationenddate", "probationperiod", "suggestsigncompany", "actualsigncompany", "curcompany", "curdept", "curpostion", "curjob",
                "contracttype", "periodtype", "startdate", "cacheselectcompany", "cacheselectcontracttype",
                "cacheselectsignway", "cacheermanfileid", "enddate", "entrydate", "period", "signeddate", "probationperiodunit",
                "signway", "oldcontract", "signreason");

        // These page cache keys shadow the cache* fields cleared above, so both sources are reset
        // together.
        IPageCache cache = getView().getService(IPageCache.class);
        cache.put("startdate", null);
        cache.put("cacheselectcompany", null);
        cache.put("cacheselectcontracttype", null);
        cache.put("cacheselectsignway", null);
        cache.put("cacheermanfileid", null);
        // The period unit goes back to years, not empty, after the clear.
        model.setValue("periodunit", PeriodUnitEnum.YEAR.getCombKey());

        // 清空合同模板分录
        int cnt = model.getEntryRowCount("entryentity");
        // All rows are deleted only when the first row holds a template or a seq value, so a lone
        // blank row is kept. For example, cnt 3 gives indexes [0, 1, 2].
        if (cnt > 0) {
            int[] deleteIndex = new int[cnt];
            for (int j = 0; j < cnt; j++) {
                deleteIndex[j] = j;
            }
            DynamicObject entryRowEntity = model.getEntryRowEntity("entryentity", 0);
            if (!HRObjectUtils.isEmpty(entryRowEntity.getDynamicObject("contracttemplate")) || !HRStringUtils.isEmpty(entryRowEntity.getString("seq"))) {
                model.deleteEntryRows("entryentity", deleteIndex);
            }
        }
        // Attachments belong to the previous person and are cleared with the rest of the bill.
        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanel");
        AttachmentUtils.clearAttachmentData(attachmentPanel);
    }

    /**
     * 关联合同，带出合同信息到页面中
     */
    protected void setPersonCardAllInfo() {
        String billFormId = getView().getEntityId();
        // 解除协议申请单从原合同带出信息
        if (HRStringUtils.equals("hlcm_empprotocolrelieve", billFormId)) {
            // For the relieve bill the listed fields are loaded from the old contract record by
            // id, so oldcontract must be set on the bill.
            Object oldContractID = getModel().getDataEntity().getDynamicObject("oldcontract").get("id");
            DynamicObject oldContract = CommonRepository.queryDynamicObjectByPk("hlcm_contract", "name,cardtype,actualsigncompanyhis,suggestsigncompanyhis,cardnumber,householdregister,suggestsigncompany,actualsigncompany,residentialaddress,empphone,signreason", oldContractID);
            ContractPageLoadUtils.getInstance().setMainContractInfo(oldContract, getView());
        } else {
            // Other bill types fill the card from the bill's own data.
            CardInfoHelper.getInstance().setMainConInfo(getModel().getDataEntity(), this.getView());
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the soft-notice confirm is handled here; Cancel drops the chosen assignment, while
        // OK moves on using the assignment id cached by checkPersonPanel.
        if (HRStringUtils.equals(callBackId, CONFIRM_CHECK)) {
            if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Cancel)) {
                // 清空指标数据
                getModel().setValue("assignment", null);
            } else {
                // 继续处理后续提示
                String assignmentId = getPageCache().get(PAGECATCH_ASSIGNMENT);
                showPopConfirm(callBackId, assignmentId);
            }
        }
    }

    /**
     * Notice statuses are stored as enum ordinals in the cached JSON list. The notice just shown
     * (PENDING) becomes AGREED; if none remain unagreed, the assignment is reloaded, otherwise the
     * first NO_PROCESS notice is shown and the list is saved again. For example, with three
     * notices: the first is shown by checkPersonPanel, the first OK leaves count 2 and shows the
     * second, the next leaves 1, and the third OK gives 0 and reloads.
     */
    private void showPopConfirm(String callBackId, String assignmentId) {
        String secondaryPopsJson = getPageCache().get("secondaryPops");
        List<NoticeEntity> noticeEntities = JSONArray.parseArray(secondaryPopsJson, NoticeEntity.class);
        for (NoticeEntity noticeEntity : noticeEntities) {
            if (noticeEntity.getNoticeStatus().equals(NoticeEntity.NoticeStatusEnum.PENDING.ordinal())) {
                noticeEntity.setNoticeStatus(NoticeEntity.NoticeStatusEnum.AGREED.ordinal());
            }
        }
        long count = noticeEntities.stream().filter(entity -> entity.getNoticeStatus() != NoticeEntity.NoticeStatusEnum.AGREED.ordinal()).count();
        // 全部确认后先清空指标再重新设置
        if (count == 0) {
            getPageCache().remove("secondaryPops");
            // Stores the assignment id with the "1" marker so the confirmed assignment can be
            // recognised when it is set again.
            getPageCache().put(assignmentId, CHECK_ERMANFILE_FLAG);
            getPageCache().remove(PAGECATCH_ASSIGNMENT);
            // The cached id equals the current assignment, so clearing it first ensures setting it
            // again counts as a change and the change handling runs.
            getModel().setValue("assignment", null);
            getModel().setValue("assignment", assignmentId);
        } else {
            Optional<NoticeEntity> noProcessOpt = noticeEntities.stream().filter(entity -> entity.getNoticeStatus().equals(NoticeEntity.NoticeStatusEnum.NO_PROCESS.ordinal())).findFirst();
            if (noProcessOpt.isPresent()) {
                NoticeEntity noticeEntity = noProcessOpt.get();
                getView().showConfirm(noticeEntity.getErrorMsg(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(callBackId, this));
                noticeEntity.setNoticeStatus(NoticeEntity.NoticeStatusEnum.PENDING.ordinal());
            }
            // Written back so the next OK sees which notice is now pending.
            getPageCache().put("secondaryPops", JSON.toJSONString(noticeEntities));
        }
    }


    /**
     * 校验人员面板信息
     *
     * @return true 所有校验通过 false 存在校验失败项
     */
    protected boolean checkPersonPanel() {
        // 变更的指标的id
        String changeFileId = getPageCache().get("assignment");
        // Checks run in order and stop at the first failure: license, same organisation, hard
        // validators, then soft notices; false means the caller must stop loading the person.
        DynamicObject dataEntity = getModel().getDataEntity();
        boolean validateResult = LicenseValidateHelper.licenseValidate(getView());
        if (!validateResult) {
            return false;
        }
        ValidatorHolder isOrgSameHolder = new ValidatorHolder(getModel().getDataEntity());
        isOrgSameHolder.addValidator(new IsOrgSameValidator());
        Object msg = isOrgSameHolder.startValidate();
        // A result fails only if it is a non-empty string; null or an empty string counts as a
        // pass.
        if (msg != null) {
            String errorMsg = String.class.cast(msg);
            if (!HRStringUtils.isEmpty(errorMsg)) {
                getView().showErrorNotification(errorMsg);
                return false;
            }
        }
        // 强校验
        ValidatorHolder importValidatorHolder = ContractSignValidatorFactory.getManualValidatorHolder(dataEntity);
        // 移除许可校验
        LicenseValidateHelper.removeLicenseValidator(importValidatorHolder, dataEntity);
        // The license validator was removed because the license was already checked above, so it
        // does not run twice.
        Object error = importValidatorHolder.startValidate();
        // An empty message means every hard validator passed.
        String errorMsg = "";
        if (error != null) {
            errorMsg = String.class.cast(error);
        }
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            getView().showErrorNotification(errorMsg);
            return false;
        }

        // 弱校验
        List<NoticeEntity> noticeEntities = ContractProtocolValidatorFactory.getManualTipNoticeEntitie(dataEntity);
        // Null notices are dropped; collecting into a set means the order of the notices, and so
        // which one is shown first, is not fixed.
        Set<NoticeEntity> noticeEntitiesNotEmpty = noticeEntities.stream().filter(Objects::nonNull).collect(Collectors.toSet());
        if (!HRObjectUtils.isEmpty(noticeEntitiesNotEmpty) && noticeEntitiesNotEmpty.size() > 0) {
            List<NoticeEntity> notices = noticeEntitiesNotEmpty.stream().filter(notice -> notice.getNoticeLevel().equals(NoticeEntity.NoticeLevel.NOTICE.getVal())).collect(Collectors.toList());
            if (!HRObjectUtils.isEmpty(notices) && notices.size() > 0) {
                // Only NOTICE-level entries are confirmed; the first is shown now and marked
                // pending, and the whole list is cached for showPopConfirm to walk through.
                NoticeEntity noticeEntity = notices.get(0);
                getView().showConfirm(noticeEntity.getErrorMsg(),
                        MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener(CONFIRM_CHECK, this));
                noticeEntity.setNoticeStatus(NoticeEntity.NoticeStatusEnum.PENDING.ordinal());
                getPageCache().put("secondaryPops", JSON.toJSONString(notices));
                // 缓存当前指标
                getPageCache().put(PAGECATCH_ASSIGNMENT, getModel().getDataEntity().getString("assignment_id"));
                // Returns false while confirms are open; loading continues only after the user
                // agrees to every notice.
                return false;
            }
        }

        return true;
    }

    /**
     * 初始化空白页面
     */
    protected void initEmptyPage() {
        // Resets the panel to the empty state and drops the selected assignment.
        getModel().setValue("paneltype", "0");
        getModel().setValue("assignment", null);
    }

    /**
     * 设置合同起止日期
     */
    protected void checkStartDate() {
        DynamicObject dataEntity = getModel().getDataEntity();
        ContractSignApplyRepository.getInstance();
        if (isBusinessTypeNew()) {
            Date startDate = dataEntity.getDate("startdate");
            Date date = dataEntity.getDate("entrydate");
        }
        // Start and end dates are computed and written by this utility from the current view.
        ContractSignUtils.setStartDateAndEndDateInfo(getView());
    }

    /**
     * 操作之前处理
     *
     * @param evt
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
    }

}
