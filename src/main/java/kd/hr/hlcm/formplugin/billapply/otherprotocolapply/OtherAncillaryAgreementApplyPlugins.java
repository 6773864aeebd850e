/*
 * Drives the application form for an other ancillary agreement. It narrows the lookup lists for
 * main contract, employee, signing company and templates. It reacts to field edits by
 * recalculating dates, clearing dependent fields and checking inputs, and it routes answers from
 * confirmation dialogs by callback id. After an assignment change, a chain of prompts kept as JSON
 * under the page cache key "secondaryPops" is replayed one at a time through confirmCallBack and
 * showPopConfirm. Choosing a contract type looks up existing agreements and in-progress
 * applications of the same type and asks whether to continue.
 */
package kd.hr.hlcm.formplugin.billapply.otherprotocolapply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.utils.ContractDurationCalculateHelper;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.common.entity.NoticeEntity;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.hr.hlcm.formplugin.billapply.empprotocolapply.ContractProtocolBaseFormPlugin;
import kd.hr.hlcm.formplugin.utils.HLCMCommonPluginUtils;
import kd.sdk.hr.hlcm.common.enums.BillStatusEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

public final class OtherAncillaryAgreementApplyPlugins extends ContractProtocolBaseFormPlugin {
    private final static Log LOGGER = LogFactory.getLog(OtherAncillaryAgreementApplyPlugins.class);
    /**
     * Callback id whose Yes answer triggers the save operation.
     */
    private static final String CONFIRM = "Yes";
    /**
     * Callback id shared by every prompt in the chain shown after an assignment change.
     */
    private static final String CONFIRM_CHECK = "confirmFileIdSwitch";
    /**
     * Cached under an assignment id once every prompt for it is agreed; propertyChanged compares
     * against it to skip the checks on the next set.
     */
    private static final String CHECK_ERMANFILE_FLAG = "1";
    /**
     * Callback id for the same-contract-type warning; Cancel clears the contract type.
     */
    private static final String CHECK_CONTRACT_CALLBACK = "check_contract_type";
    private static final String CONTRACT_TOP_DOWNLOAD_OP = "topcontractdownload";
    private static final String CONTRACT_TOP_PREVIEW_OP = "topcontractpreview";
    /**
     * Bill statuses that count as finished, so applications in these states are not reported as in
     * progress.
     */
    private static final List<String> CHECK_NOT_AUDITTYPE = Arrays.asList(BillStatusEnum.STATUS_PASS.getCode(),BillStatusEnum.STATUS_NO_PASS.getCode(),BillStatusEnum.STATUS_DEPRECATED.getCode());


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String opKey = formOperate.getOperateKey();
        // Only the download, preview and modify operations get extra handling; every other key is
        // ignored after the base class has run.
        switch (opKey){
            case CONTRACT_TOP_DOWNLOAD_OP:
                HLCMCommonPluginUtils.downLoadButton(getModel(),getView(),args);
                break;
            case CONTRACT_TOP_PREVIEW_OP:
                HLCMCommonPluginUtils.preViewButton(getModel(),getView(),args);
                break;
            case "modify" :
                HLCMCommonPluginUtils.entryContractTypeEnable(getModel(),getView());
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        HLCMCommonPluginUtils.entryViewAndMustInput(getModel(),getView());
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HLCMCommonPluginUtils.entryDuplicationDataView(getModel(),getView());
        HLCMCommonPluginUtils.preViewAndDownLoadView(getModel(),getView());
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Each lookup is hooked only if its control exists on the layout. This plugin is the
        // listener, so beforeF7Select receives the events for all five keys.
        BasedataEdit mainContract = this.getControl("maincontract");
        if(Objects.nonNull(mainContract)){
            mainContract.addBeforeF7SelectListener(this);
        }
        BasedataEdit erManFile = this.getControl("assignment");
        if(Objects.nonNull(erManFile)){
            erManFile.addBeforeF7SelectListener(this);
        }
        BasedataEdit signCompany = this.getControl("actualsigncompany");
        if(Objects.nonNull(signCompany)){
            signCompany.addBeforeF7SelectListener(this);
        }
        BasedataEdit entryTemplate = this.getControl("contracttemplate");
        if(Objects.nonNull(entryTemplate)){
            entryTemplate.addBeforeF7SelectListener(this);
        }
        // "contractemplate" and "contracttemplate" are two distinct controls, and beforeF7Select
        // handles each one separately.
        BasedataEdit billTemplate = this.getControl("contractemplate");
        if(Objects.nonNull(billTemplate)){
            billTemplate.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        super.beforeF7Select(evt);
        ListShowParameter formShowParameter = (ListShowParameter)evt.getFormShowParameter();
        // This is the live filter list of the lookup, so adding to it restricts what the lookup
        // shows.
        List<QFilter> qFilters = ((ListShowParameter)evt.getFormShowParameter()).getListFilterParameter().getQFilters();
        switch (evt.getProperty().getName()){
            case "maincontract":
                // Limits main contracts to the current employee, read from the "employee_id"
                // field; for example, id 1001 yields the filter employee = 1001.
                qFilters.add(new QFilter("employee","=",getModel().getDataEntity()
                        .getLong(String.format(Locale.ROOT,"%s_id","employee"))));
                break;
            case "assignment":
                // Only primary assignments are offered; the org filter is added only when an org
                // is already chosen.
                qFilters.add(new QFilter("isprimary","=","1"));
                Optional.ofNullable(getModel().getDataEntity().getDynamicObject("org")).ifPresent(org ->{
                    qFilters.add(new QFilter("org","=",org.getPkValue() ));
                });
                formShowParameter.setCaption(ResManager.loadKDString("员工","OtherAncillaryAgreementApplyPlugins_3","hr-hlcm-formplugin",new Object[0]));
                break;
            case "actualsigncompany":
                formShowParameter.setCaption(ResManager.loadKDString("实签单位","OtherAncillaryAgreementApplyPlugins_4","hr-hlcm-formplugin",new Object[0]));
                break;
            case "contractemplate":
                // Both template lookups apply the same number and sign-way helpers and differ only
                // in which contract type helper runs first.
                HLCMCommonPluginUtils.billTemplateF7SameContractType(getModel(),getView(),evt);
                HLCMCommonPluginUtils.entryTemplateF7UnSameNumber(getModel(),getView(),evt);
                HLCMCommonPluginUtils.templateF7SameSignWay(getModel(),getView(),evt);
                break;
            case "contracttemplate":
                //下属协议模板与主合同同类型
                HLCMCommonPluginUtils.entryTemplateF7SameContractType(getModel(),getView(),evt);
                HLCMCommonPluginUtils.entryTemplateF7UnSameNumber(getModel(),getView(),evt);
                HLCMCommonPluginUtils.templateF7SameSignWay(getModel(),getView(),evt);
                break;
            default:
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // A CONFIRM prompt answered with anything but Yes matches no branch and reaches the
        // warning log.
        if(HRStringUtils.equals(messageBoxClosedEvent.getCallBackId(),CONFIRM) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            getView().invokeOperation("save");
        } else if(HRStringUtils.equals(callBackId, CONFIRM_CHECK)) {
            // Cancel on any prompt in the chain clears the assignment and abandons the remaining
            // prompts. Otherwise the id stored under "assignment" when the chain began is passed
            // on so the next prompt can be shown.
            if(messageBoxClosedEvent.getResult().equals(MessageBoxResult.Cancel)) {
                getModel().setValue("assignment", null);
            } else {
                String fileId = getPageCache().get("assignment");
                showPopConfirm(callBackId, fileId);
            }
        } else if(messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel
                && HRStringUtils.equals(CHECK_CONTRACT_CALLBACK,messageBoxClosedEvent.getCallBackId())){
            // OK keeps the contract type despite the warning; only Cancel clears it.
            getModel().setValue("contracttype",null);
        }  else {
            LOGGER.warn("callBackId|{}", callBackId);
        }
    }

    private void showPopConfirm(String callBackId, String fileId) {
        String popsJson = getPageCache().get("secondaryPops");
        List<NoticeEntity> noticeEntities = JSONArray.parseArray(popsJson, NoticeEntity.class);

        // The prompt just answered is the one left PENDING, so it becomes AGREED. For example,
        // [AGREED, PENDING, NO_PROCESS] becomes [AGREED, AGREED, NO_PROCESS].
        for(NoticeEntity noticeEntity : noticeEntities) {
            if(noticeEntity.getNoticeStatus().equals(NoticeEntity.NoticeStatusEnum.PENDING.ordinal())) {
                noticeEntity.setNoticeStatus(NoticeEntity.NoticeStatusEnum.AGREED.ordinal());
            }
        }

        long count = noticeEntities.stream().filter(t -> {
            return t.getNoticeStatus() != NoticeEntity.NoticeStatusEnum.AGREED.ordinal();
        }).count();
        // When nothing is left unagreed, the id is flagged "1" and the assignment is set again.
        // This fires propertyChanged, which sees the flag and loads the page without prompting.
        if(count == 0L) {
            getPageCache().remove("secondaryPops");
            getPageCache().put(fileId, CHECK_ERMANFILE_FLAG);
            getModel().setValue("assignment", fileId);
        }

        // The next unseen prompt is shown, so prompts appear in list order. When the count above
        // was zero, none remain and nothing is shown.
        Optional<NoticeEntity> first = noticeEntities.stream().filter(t -> {
            return t.getNoticeStatus() == NoticeEntity.NoticeStatusEnum.NO_PROCESS.ordinal();
        }).findFirst();
        if(first.isPresent()) {
            NoticeEntity noticeEntity = first.get();
            getView().showConfirm(noticeEntity.getErrorMsg(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(callBackId, this));
            // The dialog returns at once and the answer arrives later in confirmCallBack, so the
            // prompt is marked PENDING and persisted below for that callback to find.
            noticeEntity.setNoticeStatus(NoticeEntity.NoticeStatusEnum.PENDING.ordinal());
        }
        getPageCache().put("secondaryPops", JSON.toJSONString(noticeEntities));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        switch (propertyName){
            case "issignother":
                HLCMCommonPluginUtils.entryViewAndMustInput(getModel(),getView());
                break;
            case "startdate":
                checkStartDate();
                break;
            case "enddate":
                // A new end date first refreshes the start and end date info, then rechecks the
                // signing date against it.
                ContractSignUtils.setStartDateAndEndDateInfo(getView());
                checkSignDateInfo();
                break;
            case "signeddate":
                checkSignDateInfo();
                break;
            case "actualsigncompany":
                setCompanyAndHisInfo();
                break;
            case "period":
                ContractSignUtils.calcEndDateInfo(getModel());
                break;
            case "assignment":
                // The old employee's main contract is cleared before the new assignment is
                // examined.
                clearBillInfoWhenSwitchFileID();
                DynamicObject assignment = this.getModel().getDataEntity().getDynamicObject("assignment");
                if (HRObjectUtils.isEmpty(assignment)) {
                    this.getModel().setValue("paneltype", "0");
                } else {
                    String assignmentId = assignment.getString("id");
                    String assignmentIdCache = this.getPageCache().get(assignmentId);
                    // The flag is removed on use, so choosing the same assignment again later runs
                    // the checks again.
                    if (HRStringUtils.equals(assignmentIdCache, CHECK_ERMANFILE_FLAG)) {
                        this.getPageCache().remove(assignmentId);
                        this.checkErManFileIDPassLoadPageInfo();
                    } else {
                        // If checkPersonPanel fails, the id is remembered for the prompt chain and
                        // the page is emptied until every prompt is agreed.
                        if (this.checkPersonPanel()) {
                            this.checkErManFileIDPassLoadPageInfo();
                        } else {
                            this.getPageCache().put("assignment", assignmentId);
                            this.initEmptyPage();
                        }
                    }
                    // Runs for every non-empty assignment, whichever path loaded the page.
                    HLCMCommonPluginUtils.isSignOtherRuleEngineView(getModel(),getView());
                }
                break;
            case "contracttype":
                // 判断合同类型
                validateContractType();
                break;
            case "cardnumber":
                String msg = ContractSignApplyRepository.getInstance().checkIDCard(this.getView().getModel().getDataEntity());
                if(HRStringUtils.isNotEmpty(msg)){
                    getView().showErrorNotification(msg);
                }
                break;
            case "cardtype":
                // Clears the number so a number entered for the previous card type is not kept.
                getModel().setValue("cardnumber","");
                break;
            default:
                break;
        }
        // Runs after every property change, including unlisted ones, with the changed property's
        // name.
        ContractDurationCalculateHelper.getInstance().calcContractDurationRelatedFields(getModel(), propertyName);
    }

    @Override
    protected void clearBillInfoWhenSwitchFileID() {
        // Adds the main contract and its imported copy to the base clearing, because the main
        // contract lookup is filtered by employee.
        super.clearBillInfoWhenSwitchFileID();
        getModel().setValue("maincontract",null);
        getModel().setValue("maincontractimport",null);
    }

    /**
     * 检测员工已有的相同合同类型的其他附属协议及进行中的申请，并提示是否继续
     */
    private void validateContractType() {
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject erManFile = dataEntity.getDynamicObject("assignment");
        DynamicObject contractType = dataEntity.getDynamicObject("contracttype");
        // Both the assignment and the contract type must be set; otherwise no check or prompt
        // happens.
        if(!Objects.isNull(erManFile) && !Objects.isNull(contractType)) {
            // Matches current-version contracts of this employee and position type with the chosen
            // contract type and the FS protocol type, in any status except not effective.
            QFilter personFilter = new QFilter("employee", "=", dataEntity.getLong(String.format(Locale.ROOT,"%s_id","employee")));
            QFilter posTypeFilter = new QFilter("postype", "=", dataEntity.getLong(String.format(Locale.ROOT,"%s_id","postype")));
            QFilter contractTypeFilter = new QFilter("contracttype", "=", contractType.getPkValue());
            QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
            QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.FS.getCombKey());
            QFilter contractStatusFilter =new QFilter("contractstatus","!=", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
            DynamicObject[] otherAgreements = HLCMCommonRepository.queryDynamicObjects("hlcm_contract",
                    String.join(",", "number", "contractstatus"),
                    new QFilter[]{personFilter, posTypeFilter, contractTypeFilter, protocolTypeFilter, currentVersionFilter,contractStatusFilter});

            String erManFileName = erManFile.getString("employee.name");
            // Produces one tip per matching contract, naming its localized status and number.
            List<String> tips = Stream.of(otherAgreements).map(otherAgreement -> {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s已有%2$s的%3$s记录，合同编号为“%4$s”，是否继续？",
                                "OtherAncillaryAgreementApplyPlugins_1","hr-hlcm-formplugin",new Object[0]),
                        erManFileName, ComboUtils.getComboOptionLocaleName(otherAgreement, "contractstatus"),
                        contractType.getString("name"), otherAgreement.getString("number"));
            }).collect(Collectors.toList());

            // Appends in-progress applications so that both kinds of match appear in one dialog.
            tips.addAll(checkOtherProtocolInValue(dataEntity));
            if(tips.isEmpty()) {
                return;
            }
            // Tips are joined with CRLF into a single OK/Cancel dialog; an empty list returns
            // earlier without any prompt.
            String joinTips = String.join("\r\n", tips);
            getView().showConfirm(joinTips
                    , MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CHECK_CONTRACT_CALLBACK, this));
        }
    }

    /**
     * 查询进行中的相同合同类型的其他附属协议
     * @return 提示信息
     */
    private List<String> checkOtherProtocolInValue(DynamicObject dataEntity) {
        // Assumes the assignment and contract type are set; the only caller checks both before
        // calling.
        Object pkValue = dataEntity.getPkValue();
        DynamicObject erManFile = dataEntity.getDynamicObject("assignment");
        String businessType = dataEntity.getString("businesstype");
        QFilter personFilter = new QFilter("employee", "=", dataEntity.getLong(String.format(Locale.ROOT,"%s_id","employee")));
        QFilter posTypeFilter = new QFilter("postype", "=", dataEntity.getLong(String.format(Locale.ROOT,"%s_id","postype")));
        // Together with the handle status filter, this keeps only applications that are still
        // open: pending submission or processing, and not passed, rejected or deprecated.
        QFilter billStatusFilter = new QFilter("billstatus","not in",CHECK_NOT_AUDITTYPE);
        QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.FS.getCombKey());
        // Excludes this bill by its primary key so that a saved application does not report
        // itself.
        QFilter idFilter = new QFilter("id", "!=", pkValue);
        QFilter handleStatusFilter = new QFilter("handlestatus","in", Lists.newArrayList(HandleStatusEnum.PROCESSIN.getCombKey(),HandleStatusEnum.TOSUBMIT.getCombKey()));
        // Only applications with the same business type as this bill are reported.
        QFilter businessTypeFilter = new QFilter("businesstype","=",businessType);
        DynamicObject contractType = dataEntity.getDynamicObject("contracttype");
        QFilter contractTypeFilter = new QFilter("contracttype", "=", contractType.getPkValue());
        DynamicObject[] contractDys = HLCMCommonRepository.queryDynamicObjects("hlcm_contractapplybase",
                "id,businesstype,billno",
                new QFilter[]{handleStatusFilter, personFilter, posTypeFilter, protocolTypeFilter,
                        billStatusFilter,businessTypeFilter, idFilter,contractTypeFilter});
        // Produces one tip per open application, naming its localized business type and bill
        // number.
        List<String> tips = Lists.newArrayListWithExpectedSize(contractDys.length);

        String empName = erManFile.getString("employee.name");
        for(DynamicObject contractDy : contractDys) {
            String billNo = contractDy.getString("billno");
            tips.add(String.format(Locale.ROOT, ResManager.loadKDString("检测到%1$s已有进行中的相同合同类型的其他附属协议%2$s申请，单据编号为“%3$s”，是否继续？",
                    "OtherAncillaryAgreementApplyPlugins_2","hr-hlcm-formplugin",new Object[0]),
                    empName, ComboUtils.getComboOptionLocaleName(contractDy, "businesstype"),billNo));
        }
        return tips;
    }

}
