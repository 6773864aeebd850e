/*
 * Drives the contract sign application form for new, renew, change, cancel and stop business
 * types, filling person, old-contract and company data into the model once an assignment is
 * chosen. Registration routes the form's pickers to beforeF7Select, which builds list filters from
 * the bill's current values. Creation sets the business type from the form id and may pre-fill a
 * contract number; binding then loads sign status and shows the panels for that type. Cross-matter
 * checks run through checkPersonPanelInfo and getCrossInfo, which record confirmed callback ids in
 * the page cache; confirmCallBack and clearPersonInfo also read and reset those ids. After save or
 * submit the form switches to view and refreshes, and the top download and preview operations
 * build attachment links.
 */
package kd.hr.hlcm.formplugin.billapply.contractapply;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.utils.ContractQFilterHelper;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.domian.utils.ModelUtils;
import kd.hr.hlcm.business.domian.utils.ProxyUtils;
import kd.hr.hlcm.business.domian.vaildator.ContractSignValidatorFactory;
import kd.hr.hlcm.business.domian.vaildator.IsOrgSameValidator;
import kd.hr.hlcm.business.domian.vaildator.ValidatorBase;
import kd.hr.hlcm.business.domian.vaildator.ValidatorHolder;
import kd.hr.hlcm.business.infrastructure.client.hbpm.IHbpmService;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.formplugin.utils.ContractFormTipUtils;
import kd.hr.hlcm.formplugin.utils.LicenseValidateHelper;
import kd.hr.hlcm.formplugin.utils.TerminateHelper;
import kd.hr.hlcm.formplugin.utils.WorkBenchHelper;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.ProbationUnitEnum;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Form plugin for contract signing applications.
 *
 */
public final class ContractSignFormPlugin extends ContractSignBaseFormPlugin implements BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(ContractSignFormPlugin.class);
    /**
     * Field key of the actual sign company history data id; getUnCheckField lists it so its
     * changes never trigger the unsaved-data check on close.
     */
    private static final String ACTUAL_SIGNCOMPANYHIS_DATA_ID = "actualsigncompanyhisdata_id";
    /**
     * Operation keys that afterDoOperation handles to download the contract attachment or open it
     * in a preview.
     */
    private static final String CONTRACT_TOP_DOWNLOAD_OP = "topcontractdownload";
    private static final String CONTRACT_TOP_PREVIEW_OP = "topcontractpreview";

    @Override
    public void registerListener(EventObject e) {
        // Adds this plugin as the before-F7 listener on each picker the form has. getControl can
        // return null when a control is not on this form's layout, so each one is checked first.
        // contracttemplate is the entry-row template and contractemplate is the header template;
        // beforeF7Select tells them apart by property name. assignment and entrycontracttype have
        // no branch there, so they get no extra filters.
        super.registerListener(e);
        BasedataEdit assignment = this.getControl("assignment");
        if (Objects.nonNull(assignment)) {
            assignment.addBeforeF7SelectListener(this);
        }
        BasedataEdit contractTemplate = this.getControl("contracttemplate");
        if (Objects.nonNull(contractTemplate)) {
            contractTemplate.addBeforeF7SelectListener(this);
        }
        BasedataEdit contracTemplate = this.getControl("contractemplate");
        if (Objects.nonNull(contracTemplate)) {
            contracTemplate.addBeforeF7SelectListener(this);
        }
        BasedataEdit reasonType = this.getControl("cancelreasontype");
        if (Objects.nonNull(reasonType)) {
            reasonType.addBeforeF7SelectListener(this);
        }
        MulBasedataEdit otherProtocol = this.getControl("otherprotocol");
        if (Objects.nonNull(otherProtocol)) {
            otherProtocol.addBeforeF7SelectListener(this);
        }
        BasedataEdit entryContractType = this.getControl("entrycontracttype");
        if (Objects.nonNull(entryContractType)) {
            entryContractType.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The business type is derived from the bill form id, which lets one plugin serve several
        // bill forms; the protocol type is always the contract key.
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        String billFormId = view.getEntityId();
        String businessType = ContractSignUtils.getBusinessTypeByBillFormId(billFormId);
        model.setValue("businesstype", businessType);
        model.setValue("protocoltype", ProtocolTypeEnum.CON.getCombKey());

        // Only new, renew and change bills get a generated contract number, built for the bill's
        // ermanorg id. When the number is non-empty, the field is enabled only if that org's code
        // rule allows modification. Example: a renew bill whose org returns number X gets
        // contractnumber X, and the field stays editable only when codeRuleIsModify returns true.
        List<String> numberedBusinessTypes = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(),
                BusinessTypeEnum.RENEW.getCombKey(), BusinessTypeEnum.CHANGE.getCombKey());
        if (numberedBusinessTypes.contains(businessType)) {
            long ermanorgId = getModel().getDataEntity().getLong("ermanorg.id");
            String htNumber = ContractSignUtils.getNumber(billFormId, false, String.valueOf(ermanorgId));
            if (!HRStringUtils.isEmpty(htNumber)) {
                String contractNumberRule = ContractSignUtils.getContractNumberRuleBySignBill(billFormId);
                view.setEnable(ContractSignUtils.codeRuleIsModify(contractNumberRule, String.valueOf(ermanorgId)),
                        new String[]{"contractnumber"});
                model.setValue("contractnumber", htNumber);
            }
        }
        // paneltype "0" marks the person panel as not yet filled; setPersonPanelInfo later sets it
        // to "1" and clearPersonInfo resets it.
        this.getModel().setValue("paneltype", "0");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        // Any request to open in edit status, or a showway custom parameter of hstc, is downgraded
        // to view, so this form never opens in edit status.
        super.preOpenForm(evt);
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        String showWay = (String) formShowParameter.getCustomParam("showway");
        if (formShowParameter.getStatus() == OperationStatus.EDIT || HRStringUtils.equals("hstc", showWay)) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // When the form is opened from the workbench, the employee file is filled in first. The
        // person panel is then filled only if checkPersonPanelInfo returns true with an empty
        // message; a non-empty message means a cross-matter confirm box is open and
        // confirmCallBack finishes the fill.
        if (WorkBenchHelper.isWorkBenchSkip(this.getView())) {
            WorkBenchHelper.fillErmanFile(this.getView());
            ImmutablePair<Boolean, String> checkResult = this.checkPersonPanelInfo();
            if (checkResult.getLeft() && HRStringUtils.isEmpty(checkResult.getRight())) {
                this.setPersonPanelInfoAll();
            }
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // Marks every entry row as push- and biz-changed so the rows count as modified data of
            // this bill.
            entryEntity.forEach(entry -> {
                entry.getDataEntityState().setPushChanged(true);
                entry.getDataEntityState().setBizChanged(true);
            });

            WorkBenchHelper.setFormTitle(this.getView());
        }

        // Only these four bill forms show the contract-category containers; every other entity id
        // skips this step.
        String entityIdStr = getView().getEntityId();
        if ("hlcm_contractapplynew".equals(entityIdStr) || "hlcm_contractapplyrenew".equals(entityIdStr)
                || "hlcm_contractapplychange".equals(entityIdStr) || "hlcm_contractapplycancel".equals(entityIdStr)) {
            // 显示相关容器
            ContractSignUtils.setVisible(ContractTypeCatEnum.CON, getView());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Sign status and the card panels are refreshed from the bound entity on every bind.
        super.afterBindData(e);
        this.setPanelAndBtn(this.getView(), this.getModel().getDataEntity());

        if (WorkBenchHelper.isWorkBenchSkip(this.getView())) {
            WorkBenchHelper.setEnable(this.getView());
            if (this.getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
                this.getView().setVisible(true, new String[]{"employeeinfopanelap", "personcardinfopanelap"});
            }
        }

        String entityIdStr = getView().getEntityId();
        // For new, renew and change bills, the other-sign template panel and the four entry fields
        // below become visible and mandatory exactly when issignother is true.
        if ("hlcm_contractapplynew".equals(entityIdStr) || "hlcm_contractapplyrenew".equals(entityIdStr)
                || "hlcm_contractapplychange".equals(entityIdStr)) {
            if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
                getView().setVisible(false, new String[]{"contractsigntemppanelap"});
            }
            Boolean isSignother = (Boolean) getModel().getValue("issignother");
            getView().setVisible(isSignother, new String[]{"contractsigntemppanelap"});

            TextEdit entryContractnumber = getView().getControl("entrycontractnumber");
            BasedataEdit entryContracttype = getView().getControl("entrycontracttype");
            BasedataEdit entryPeriodtype = getView().getControl("entryperiodtype");
            DateEdit entryStartdate = getView().getControl("entrystartdate");
            entryContractnumber.setMustInput(isSignother);
            entryContracttype.setMustInput(isSignother);
            entryPeriodtype.setMustInput(isSignother);
            entryStartdate.setMustInput(isSignother);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Filters are added to the list held by the picker's list filter parameter, and the
        // property that opened the picker decides which filters apply. rowIndex is the entry row
        // whose picker was opened.
        List<QFilter> qFilters = ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters();

        String propertyName = evt.getProperty().getName();
        int rowIndex = evt.getRow();

        if (HRStringUtils.equals("contracttemplate", propertyName)) {
            // 表体合同模板过滤已经选择的合同模板
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // Template numbers already chosen on any entry row are excluded, so a template can
            // appear at most once across the rows.
            List<String> contractNumbers = new ArrayList<>(entryEntity.size());
            for (DynamicObject dy : entryEntity) {
                DynamicObject contractTemplateDy = (DynamicObject) dy.get("contracttemplate");
                if (!HRObjectUtils.isEmpty(contractTemplateDy)) {
                    contractNumbers.add(contractTemplateDy.getString("number"));
                }
            }
            qFilters.add(new QFilter("number", "not in", contractNumbers));
            // 按签署方式过滤合同模板
            String signwayObj = (String) this.getModel().getValue("signway");
            if (!HRStringUtils.isEmpty(signwayObj)) {
                // The signway value is wrapped in commas, so 1 becomes ,1, and the ftlike match
                // hits only whole values in a comma-delimited list such as ,1,2, rather than parts
                // of other codes.
                String separator = ",";
                String signwayFilter = separator.concat(signwayObj).concat(separator);
                qFilters.add(new QFilter("signway", "ftlike", signwayFilter));
            }
            // 合同终止：合同模板按单据上的合同类型过滤
            DynamicObject contracttype = getModel().getDataEntity().getDynamicObject("contracttype");
            String entityId = this.getView().getEntityId();
            // Cancel bills filter templates by the header contract type name and return before the
            // row-level filter. With no header type set, a tip is shown and the picker is
            // cancelled.
            if ("hlcm_contractapplycancel".equals(entityId)) {
                if (HRObjectUtils.isEmpty(contracttype)) {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("请先选择合同类型。", "ContractSignFormPlugin_5",
                                    "hr-hlcm-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                qFilters.add(new QFilter("contracttype.name", "=", contracttype.getString("name")));
                return;
            }
            // Bills other than cancel narrow the templates by the type id of the row's own
            // entrycontracttype, and only when that row has one.
            DynamicObject entryDY = entryEntity.get(rowIndex);
            DynamicObject contractTypeDy = (DynamicObject) entryDY.get("entrycontracttype");
            if (!HRObjectUtils.isEmpty(contractTypeDy)) {
                qFilters.add(new QFilter("contracttype.id", "=", contractTypeDy.get("id")));
            }
        } else if (HRStringUtils.equals("cancelreasontype", propertyName)) {
            // 合同终止原因过滤
            Map<String, Object> customParams = evt.getFormShowParameter().getCustomParams();
            // The current entity id is passed as islistfilter so the reason-type list can filter
            // by bill form.
            customParams.put("islistfilter", this.getView().getEntityId());
            evt.getFormShowParameter().setCustomParams(customParams);
        } else if (HRStringUtils.equals("contractemplate", propertyName)) {
            // 根据合同类型、签署方式，过滤合同模板
            DynamicObject contractTypeDy = (DynamicObject) this.getModel().getValue("contracttype");
            if (!HRObjectUtils.isEmpty(contractTypeDy)) {
                qFilters.add(new QFilter("contracttype.id", "=", contractTypeDy.get("id")));
            }
            String signwayObj = (String) this.getModel().getValue("signway");
            if (!HRStringUtils.isEmpty(signwayObj)) {
                String separator = ",";
                String signwayFilter = separator.concat(signwayObj).concat(separator);
                qFilters.add(new QFilter("signway", "ftlike", signwayFilter));
            }
        } else if (HRStringUtils.equals("otherprotocol", propertyName)) {
            // 其他协议过滤
            ContractQFilterHelper.getInstance().fillQFilter(this.getModel(), qFilters);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // On save, the company history id is copied first, and then, for cancel bills without a
        // signed protocol, the template entries and related fields are cleared without redrawing
        // the grid. On modify, contractnumber editability is worked out again from the
        // hlcm_contract code rule for the bill's org. Any other key is only logged.
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        IFormView view = this.getView();

        if (operateKey.equals("perterminate")) {
            TerminateHelper.terminateValidate(this.getView(), "", this, args);
        } else if (HRStringUtils.equals(operateKey, "save")) {
            setCompanyAndHisInfo();
            //合同终止且未标记已补签协议时，清空合同模板分录明细与补签相关字段
            setEntryEmptyWhenNoSignOther(false);
        } else if (HRStringUtils.equals(operateKey, "modify")) {
            long ermanorgId = getModel().getDataEntity().getLong("ermanorg.id");
            view.setEnable(ContractSignUtils.codeRuleIsModify("hlcm_contract", String.valueOf(ermanorgId)), new String[]{"contractnumber"});
        } else {
            LOGGER.info("operateKey|{}", operateKey);
        }
    }

    /**
     * 当为合同终止且未标记已补签协议时，清空合同模板分录明细及签订时间、合同类型、签署方式；
     * updateView 为 true 时刷新分录视图。
     **/
    private void setEntryEmptyWhenNoSignOther(boolean updateView) {
        // Applies only to cancel bills whose issignprotocol flag is false; every other bill keeps
        // its entries.
        String entityId = getView().getEntityId();
        if ("hlcm_contractapplycancel".equals(entityId) && !getModel().getDataEntity().getBoolean("issignprotocol")) {
            DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
            // Rows are deleted from the last index down so the lower indices stay valid; deleting
            // upward from 0 would shift the rows and skip every other one.
            for (int i = entryentity.size() - 1; i >= 0; i--) {
                this.getModel().setValue("contracttemplate", null, i);
                this.getModel().deleteEntryRow("entryentity", i);
            }
            // Save passes false, so the grid is not redrawn there; the fields below are cleared
            // whatever updateView is.
            if (updateView) getView().updateView("entryentity");
            getModel().setValue("signeddate", null);
            getModel().setValue("contracttype", null);
            getModel().setValue("signway", null);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        IDataModel dataModel = this.getModel();
        DynamicObject entity = this.getModel().getDataEntity();

        // Acts only on successful operations, and leaves out the pre-submit, pre-unsubmit,
        // perterminate and refresh keys. Leaving out refresh keeps the refresh invoked below from
        // coming back through this branch.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()
                && !HRStringUtils.equals("preunsubmit", operateKey)
                && !HRStringUtils.equals("presubmiteffect", operateKey)
                && !HRStringUtils.equals("presubmit", operateKey) && !HRStringUtils.equals("perterminate", operateKey)
                && !HRStringUtils.equals("refresh", operateKey)) {
            if (Arrays.asList("save", "submit", "submiteffect").contains(operateKey)) {
                // After save, submit or submiteffect, the form is set to view, its show parameter
                // is cached with that status, both the form and the entry grid are redrawn, and a
                // refresh reloads the saved data.
                this.getView().setStatus(OperationStatus.VIEW);
                this.getView().cacheFormShowParameter();
                this.getView().updateView();
                this.getView().updateView("entryentity");
                // 保存/提交/生效后刷新页面
                this.getView().invokeOperation("refresh");
            } else if (HRStringUtils.equals(operateKey, CONTRACT_TOP_DOWNLOAD_OP)) {
                // 下载合同
                String attachmentUrl = ContractSignServiceHelper.getInstance().getContractAttachmentUrl(this.getModel(),
                        this.getView(), true);
                // An empty URL means no attachment link was produced, so nothing is sent to the
                // client. Otherwise the real download URL is pushed to the client as a download
                // action.
                if (HRStringUtils.isEmpty(attachmentUrl)) {
                    return;
                }
                String downloadRealUrl = ProxyUtils.attachmentDownloadRealUrl(attachmentUrl);
                IClientViewProxy clientViewProxy = dataModel.getService(IClientViewProxy.class);
                clientViewProxy.addAction("download", downloadRealUrl);
            } else if (HRStringUtils.equals(operateKey, CONTRACT_TOP_PREVIEW_OP)) {
                // 预览合同
                String attachmentUrl = ContractSignServiceHelper.getInstance().getContractAttachmentUrl(this.getModel(),
                        this.getView(), false);
                // The preview asks for the attachment URL with false instead of true and opens the
                // real preview URL in a new page; an empty URL opens nothing.
                if (HRStringUtils.isEmpty(attachmentUrl)) {
                    return;
                }
                String previewRealUrl = ProxyUtils.attachmentPreviewRealUrl(attachmentUrl);
                this.getView().openUrl(previewRealUrl);
            } else {
                // Any other successful operation reads the sign status again and redraws the
                // panels.
                this.setPanelAndBtn(this.getView(), entity);

            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        String callBackId = messageBoxClosedEvent.getCallBackId();
        // The four cross-matter callback ids; getCrossInfo uses them as confirm box ids and
        // clearPersonInfo resets them.
        List<String> crossCallBackIds = Lists.newArrayList("crossquiteactionId", "crosstransferactionId", "crossretireactionId",
                "existfutureactionid");
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (result == MessageBoxResult.Yes) {
            // On Yes to the unsubmit confirm, the callback id is stored in the page cache before
            // unsubmit is invoked again.
            if (HRStringUtils.equals(callBackId, "unsubmitactionId")) {
                this.getPageCache().put(callBackId, callBackId);
                this.getView().invokeOperation("unsubmit");
            }

            // On Yes to a cross-matter confirm, that id is recorded as confirmed in the page
            // cache, which the weak-confirm validator factory receives, and the person panel is
            // filled.
            if (crossCallBackIds.contains(callBackId)) {
                this.getPageCache().put(callBackId, callBackId);
                this.setPersonPanelInfoAll();
            }

        } else if (result == MessageBoxResult.Cancel) {
            // Cancel on a cross-matter confirm clears the chosen person, and with it the panels
            // and every recorded confirmation.
            if (crossCallBackIds.contains(callBackId)) {
                this.clearPersonInfo();
            }
        } else {
            LOGGER.warn("result|{}", result);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Delegates entirely to the base plugin; no field change is handled here.
        super.propertyChanged(args);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 不是查看状态，把无需检查的字段的业务修改状态设为false；
        if (this.isNotView()) {
            List<String> uncheckField = this.getUnCheckField();
            DataEntityState dataEntityState = this.getModel().getDataEntity().getDataEntityState();
            Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();
            for (IDataEntityProperty iDataEntityProperty : bizChangedProperties) {
                String name = iDataEntityProperty.getName();
                if (uncheckField.contains(name)) {
                    dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                }
            }
            // 若业务实体数据没有被修改设置为未修改
            bizChangedProperties = dataEntityState.getBizChangedProperties();
            if (!bizChangedProperties.iterator().hasNext()) {
                this.getModel().setDataChanged(false);
            }
        } else {
            this.getModel().setDataChanged(false);
        }
    }

    private List<String> getUnCheckField() {
        // Property names whose changes beforeClosed ignores.
        List<String> unCheckField = Lists.newArrayList();
        unCheckField.add("crossaction");
        unCheckField.add("paneltype");
        unCheckField.add("probationperiodunit");
        unCheckField.add("probationstartdate");
        unCheckField.add("probationenddate");
        unCheckField.add("signway");
        unCheckField.add(ACTUAL_SIGNCOMPANYHIS_DATA_ID);
        unCheckField.add("empnumber");
        unCheckField.add("signedcompanyhis");
        unCheckField.add("departmenthis");
        unCheckField.add("postionhis");
        unCheckField.add("actualsigncompanyhis_id");
        unCheckField.add("suggestsigncomphis_id");
        unCheckField.add("postype_id");
        DynamicObject assignment = (DynamicObject) this.getModel().getValue("assignment");
        // assignment_id is ignored only when no assignment is chosen, so an empty assignment does
        // not count as a change while a chosen one does.
        if (HRObjectUtils.isEmpty(assignment)) {
            unCheckField.add("assignment_id");
        }
        return unCheckField;
    }

    private void setPersonPanelInfoAll() {

        // Person fields are written first, and then the old contract or the contract to be ended
        // is loaded from the data entity. Renew and change load the old contract, cancel and stop
        // load the contract being ended, and new loads neither.
        this.setPersonPanelInfo();
        if (this.isBusinessTypeRenew()) {
            this.setOldContractInfo();
        } else if (this.isBusinessTypeChange()) {
            this.setOldContractInfo();
        } else if (this.isBusinessTypeCancel() || this.isBusinessTypeStop()) {
            this.propertyChangedCancelContractInfo();
        } else {
            LOGGER.info("businessType is not Renew,Change,Cancel,Stop");
        }

        // The old-contract sign status is set with true only when the form was not opened from the
        // workbench. The renew count and the rule-engine contract values, keyed by assignment,
        // come last.
        boolean workBenchSkip = WorkBenchHelper.isWorkBenchSkip(this.getView());
        ContractSignUtils.propertyChangedOldContractSignStatus(this.getView(), !workBenchSkip);
        this.setRenewCount();
        ContractSignServiceHelper.getInstance().setContractInfoByRuleEngine(this.getView(), this.getModel(),
                "assignment");
    }

    private void setPersonPanelInfo() {
        // Expects an assignment to be chosen; its primary key drives both the header card and
        // setPersonInfo. The employee is taken from the assignment record.
        DynamicObject assignment = (DynamicObject) this.getModel().getValue("assignment");
        Long assignmentId = (Long) assignment.getPkValue();
        HeadCardUtil.showSignPersonHead(this.getView(), assignmentId);

        this.setPersonInfo(assignmentId);

        this.getModel().setValue("paneltype", "1");
        this.getModel().setValue("employee", assignment.getDynamicObject("employee"));

    }

    private void setCompanyAndHisInfo() {
        // Copies the vid of actualsigncompany into actualsigncompanyhis; with no company chosen,
        // the history field is left as it is.
        DynamicObject actualSignCompanyDy = (DynamicObject) this.getModel().getDataEntity().get("actualsigncompany");
        if (HRObjectUtils.isEmpty(actualSignCompanyDy)) {
            return;
        }

        this.getModel().setValue("actualsigncompanyhis", actualSignCompanyDy.getLong("vid"));
    }

    private void setPersonInfo(Long assignmentId) {
        IDataModel model = this.getModel();
        // Copies the map from getPersonInfoByAssignment into the bill, renaming some keys on the
        // way, such as location_id to baselocation and nationality_id to nation.
        Map<String, Object> personInfo = ContractSignUtils.getPersonInfoByAssignment(assignmentId);
        model.setValue("empname", personInfo.get("empname"));
        model.setValue("empnumber", personInfo.get("empnumber"));
        model.setValue("postype", personInfo.get("postype"));

        // Only new bills take the person's entry date, using it as both startdate and entrydate.
        if (this.isBusinessTypeNew()) {
            Date startDate = (Date) personInfo.get("entrydate");
            if (!HRObjectUtils.isEmpty(startDate)) {
                ModelUtils.setDateValue("startdate", startDate, model);
                model.setValue("entrydate", startDate);
            }
        }
        model.setValue("empphone", personInfo.get("empphone"));
        // Cancel bills also keep the person's current phone as oldempphone.
        if (this.isBusinessTypeCancel()) {
            model.setValue("oldempphone", personInfo.get("empphone"));
        }
        model.setValue("baselocation", personInfo.get("location_id"));
        model.setValue("nation", personInfo.get("nationality_id"));

        Long cardTypeId = (Long) personInfo.get("cardtype");
        // A card type of null or 0 leaves the bill's cardtype unchanged, while cardnumber is
        // always overwritten, even with null.
        if (cardTypeId != null && cardTypeId != 0L) {
            model.setValue("cardtype", cardTypeId);
        }
        String cardNumber = (String) personInfo.get("cardnumber");
        model.setValue("cardnumber", cardNumber);

        Integer probationPeriod = (Integer) personInfo.get("probationperiod");
        // 个人信息中试用期结束时间
        Date preRegularDate = (Date) personInfo.get("probationenddate");
        // 试用期时长不为空且不为0、试用期结束日期不为空时，带出试用期相关字段
        if (!Objects.isNull(probationPeriod) && probationPeriod != 0 && !Objects.isNull(preRegularDate)) {
            // Probation fields are copied only when the period is non-zero and an end date exists.
            // The bill's end date is the day before the stored one, so a stored end on day N
            // becomes day N-1. probationperiodunit holds the period number followed by the unit
            // label, for example 3 followed by the label for the stored unit key.
            model.setValue("probationstartdate", personInfo.get("probationstartdate"));
            model.setValue("probationenddate", HRDateTimeUtils.getBeforeDay(preRegularDate));
            model.setValue("probationperiod", personInfo.get("probationperiod"));
            model.setValue("probationunit", personInfo.get("probationperiodunit"));

            // 个人信息中试用期时长+试用期类型映射
            model.setValue("probationperiodunit", personInfo.get("probationperiod")
                    + ProbationUnitEnum.getValueByKey((String) personInfo.get("probationperiodunit")));
        }

        // 户籍地址、居住地址
        model.setValue("householdregister", personInfo.get("householdregister"));
        model.setValue("residentialaddress", personInfo.get("residentialaddress"));

        Long companyId = (Long) personInfo.get("signedcompany");
        // Company, department, position and job each fill two fields: a history record looked up
        // from IHbpmService by id, and the current id itself.
        IHbpmService instance = IHbpmService.getInstance();

        // 公司
        model.setValue("signedcompanyhis", instance.getAdminOrgHis(companyId));
        model.setValue("curcompany", companyId);

        Long departmentId = (Long) personInfo.get("department");
        // 部门
        model.setValue("departmenthis", instance.getAdminOrgHis(departmentId));
        model.setValue("curdept", departmentId);

        Long positionId = (Long) personInfo.get("position");
        // 岗位
        model.setValue("postionhis", instance.getPosHis(positionId));
        model.setValue("curpostion", positionId);

        Long jobId = (Long) personInfo.get("job");
        // 职务
        model.setValue("job", instance.getJobHis(jobId));
        model.setValue("curjob", jobId);

        model.setValue("orgrelseq", personInfo.get("orgrelseq"));

        Long orgId = (Long) personInfo.get("org_id");
        // Org, affiliate admin org and employee group ids map to ermanorg, adminororg and
        // ermanperorg.
        model.setValue("ermanorg", orgId);

        Long affiliateAdminOrgId = (Long) personInfo.get("affiliateadminorg_id");
        model.setValue("adminororg", affiliateAdminOrgId);

        Long empGroupId = (Long) personInfo.get("empgroup_id");
        model.setValue("ermanperorg", empGroupId);

        this.getView().setVisible(true, new String[]{"personcardinfopanelap", "employeeinfopanelap"});
    }

    private void clearPersonInfo() {
        // Undoes the person selection. It clears the bill info, resets paneltype to "0" and
        // empties assignment. It also drops the four cross-matter confirmations, so the next
        // person must confirm again, and hides the two person panels.
        ContractSignServiceHelper.getInstance().clearBillInfo(this.getView(), this.getModel());
        this.getModel().setValue("paneltype", "0");
        this.getModel().setValue("assignment", null);
        PageCache cache = (PageCache) this.getView().getService(IPageCache.class);
        cache.put("crossquiteactionId", null);
        cache.put("crosstransferactionId", null);
        cache.put("crossretireactionId", null);
        cache.put("existfutureactionid", null);
        this.getView().setVisible(false, new String[]{"personcardinfopanelap", "employeeinfopanelap"});
    }

    private boolean isNotView() {
        // True for every status except VIEW, read from the form's show parameter.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        return status != OperationStatus.VIEW;
    }

    private boolean isBusinessTypeNew() {
        // Each business-type test compares the stored businesstype with the combined key of one
        // BusinessTypeEnum value.
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType);
    }

    private boolean isBusinessTypeRenew() {
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType);
    }

    private boolean isBusinessTypeChange() {
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType);
    }

    private boolean isBusinessTypeCancel() {
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType);
    }

    private boolean isBusinessTypeStop() {
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType);
    }

    /**
     * 关闭回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only the close of the terminateOperation child form is handled; every other action id is
        // ignored.
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "terminateOperation")) {
            // 合同终止校验提示
            ContractFormTipUtils.getInstance().showTerminateTip(closedCallBackEvent, this.getView());
        }
    }

    private ImmutablePair<Boolean, String> checkPersonPanelInfo() {
        // Decides whether the person panel can be filled. It returns (false, "") after clearing
        // the person when no assignment is chosen, the license check fails, or the org-consistency
        // validator reports a message. Otherwise prior bill info is cleared. Outside view status
        // the mandatory-field validators run and then the pair from getCrossInfo is returned; in
        // view status it returns (true, ""). The caller fills the panel only for (true, "").
        ImmutablePair<Boolean, String> immutablePair = ImmutablePair.of(false, "");
        DynamicObject assignment = (DynamicObject) this.getModel().getValue("assignment");
        if (HRObjectUtils.isEmpty(assignment)) {
            this.clearPersonInfo();
            return immutablePair;
        }
        // 验证是否有许可
        boolean validateResult = LicenseValidateHelper.licenseValidate(this.getView());
        if (!validateResult) {
            this.clearPersonInfo();
            return immutablePair;
        }
        // 组织一致性校验
        ValidatorHolder isOrgSameHolder = new ValidatorHolder(getModel().getDataEntity());
        isOrgSameHolder.addValidator(new IsOrgSameValidator());
        Object msg = isOrgSameHolder.startValidate();
        if (msg != null) {
            String errorMsg = String.class.cast(msg);
            if (!HRStringUtils.isEmpty(errorMsg)) {
                this.clearPersonInfo();
                this.getView().showErrorNotification(errorMsg);
                return immutablePair;
            }
        }

        ContractSignServiceHelper.getInstance().clearBillInfo(this.getView(), this.getModel());

        // 切换了人员时清空交叉事项确认缓存
        String assignmentId = String.valueOf(assignment.getPkValue());
        String erCache = this.getPageCache().get("pagecacheermanfileid");
        if (!HRStringUtils.equals(erCache, assignmentId)) {
            this.getPageCache().put("crossquiteactionId", null);
            this.getPageCache().put("crosstransferactionId", null);
            this.getPageCache().put("crossretireactionId", null);
            this.getPageCache().put("existfutureactionid", null);
            if (this.isBusinessTypeNew()) {
                this.getModel().setValue("entrydate", null);
            }
            if (this.isBusinessTypeCancel()) {
                this.getModel().setValue("canceldate", null);
            }
        }
        // Stored after the comparison so the next call compares against this assignment.
        this.getPageCache().put("pagecacheermanfileid", assignmentId);
        // 不是查看状态，做必录校验
        if (this.isNotView()) {
            ValidatorHolder manualValidatorHolder =
                    ContractSignValidatorFactory.getManualValidatorHolder(getModel().getDataEntity(true));
            Object error = manualValidatorHolder.startValidate();
            // A non-empty message from the mandatory validators clears the person and shows the
            // error; no panel fill happens.
            if (error != null) {
                String errorMsg = String.class.cast(error);
                if (!HRStringUtils.isEmpty(errorMsg)) {
                    this.clearPersonInfo();
                    this.getView().showErrorNotification(errorMsg);
                    return immutablePair;
                }
            }
            // 弱确认处理交叉事项
            return this.getCrossInfo();
        }
        return ImmutablePair.of(true, "");
    }

    private ImmutablePair<Boolean, String> getCrossInfo() {
        // Works through cross-matter checks one type at a time. The holder is built from the data
        // entity and the page cache, so confirmations already recorded shape which validators come
        // back. With no validators left, the panel is filled here and (false, "") is returned so
        // the caller does not fill it a second time.
        ValidatorHolder weakConfirmValidatorHolder =
                ContractSignValidatorFactory.getValidatorHolderWeakConfirm(this.getModel().getDataEntity(),
                        this.getPageCache());
        if (CollectionUtils.isEmpty(weakConfirmValidatorHolder.getValidators())) {
            this.setPersonPanelInfoAll();
            return ImmutablePair.of(false, "");
        }
        DynamicObject signObj = weakConfirmValidatorHolder.getSignObj();
        String crossAction = signObj.getString("crossaction");
        CopyOnWriteArrayList<ValidatorBase> validators = weakConfirmValidatorHolder.getValidators();
        StringBuilder error = new StringBuilder();
        if (validators != null && validators.size() > 0) {
            // Every validator runs against the sign object, and the non-empty messages are joined
            // with line separators. Example: messages A and B give A, a line break, then B.
            validators.forEach(validatorBase -> {
                Object validate = validatorBase.validate(signObj);
                if (validate != null && !HRStringUtils.isEmpty(validate.toString())) {
                    if (!HRStringUtils.isEmpty(error.toString())) {
                        error.append(System.lineSeparator()).append(validate);
                    } else {
                        error.append(validate);
                    }
                }
            });
        }
        // The confirm box id is the cross type id mapped from crossaction, so confirmCallBack can
        // match it against its four known ids.
        String crossTypeId = ContractSignServiceHelper.getInstance().getCrossIdTypeByCrossType(crossAction);
        String errorMsg = error.toString();
        // A message opens an OK/Cancel confirm and returns (true, message), and confirmCallBack
        // finishes the flow. With no message, the cross type is recorded as confirmed and this
        // method calls itself, building the holder again with that confirmation in the cache.
        if (!HRStringUtils.isEmpty(errorMsg)) {
            if (!HRStringUtils.isEmpty(errorMsg)) {
                this.getView().showConfirm(errorMsg, MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener(crossTypeId, this));
                return ImmutablePair.of(true, errorMsg);
            } else {
                return ImmutablePair.of(true, "");
            }
        } else {
            this.getPageCache().put(crossTypeId, crossTypeId);
            return getCrossInfo();
        }
    }

    private void setPanelAndBtn(IFormView view, DynamicObject signDy) {

        // The handlestatus, billstatus and isexistsworkflow values on the given entity are
        // overwritten with those from the sign-status lookup before the cards are set.
        if (!HRObjectUtils.isEmpty(signDy)) {
            DynamicObject signDynamicObject =
                    ContractSignApplyRepository.getInstance().getSignStatusDynamicObject(signDy);

            signDy.set("handlestatus", signDynamicObject.getString("handlestatus"));
            signDy.set("billstatus", signDynamicObject.getString("billstatus"));
            signDy.set("isexistsworkflow", signDynamicObject.getBoolean("isexistsworkflow"));
        }

        ContractSignServiceHelper.getInstance().setPersonCardMain(view, this.getModel(), signDy);

        // Stop and cancel bills also load the party data of the contract being ended. On cancel
        // bills, empphone is locked when signway is "1" and editable for any other value.
        if (this.isBusinessTypeStop() || this.isBusinessTypeCancel()) {
            ContractSignServiceHelper.getInstance().setPersonCardStop(view, this.getModel(), signDy);
            this.setCancelContractInfo();
            if (this.isBusinessTypeCancel()) {
                String signWay = signDy.getString("signway");
                if ("1".equals(signWay)) {
                    this.getView().setEnable(false, new String[]{"empphone"});
                } else {
                    this.getView().setEnable(true, new String[]{"empphone"});
                }
            }
        } else if (this.isBusinessTypeRenew() || this.isBusinessTypeChange()) {
            ContractSignServiceHelper.getInstance().setPersonCardRenew(view, this.getModel(), signDy);
        } else if (this.isBusinessTypeNew()) {
            ContractSignServiceHelper.getInstance().setPersonCardNew(view, this.getModel(), signDy);
        } else {
            LOGGER.warn("BusinessType|{}", this.getModel().getDataEntity().getString("businesstype"));
        }
    }

    private void setOldContractInfo() {
        // The looked-up old contract is stored even when none is found.
        DynamicObject oldContract =
                ContractSignApplyRepository.getInstance().getOldContract(this.getModel().getDataEntity());
        this.getModel().setValue("oldcontract", oldContract);
        // For renew, startdate is the day after the old contract's enddate, or the day after
        // planenddate when enddate is empty. Example: an end on day N gives a start on day N+1.
        // Renew and change both take actualsigncompany from the old contract.
        if (this.isBusinessTypeRenew() && !HRObjectUtils.isEmpty(oldContract)) {
            Date planEndDate = oldContract.getDate("planenddate");
            Date endDate = oldContract.getDate("enddate");
            if (!Objects.isNull(endDate)) {
                this.getModel().setValue("startdate", HRDateTimeUtils.getNextDay(endDate));
            } else if (!Objects.isNull(planEndDate)) {
                this.getModel().setValue("startdate", HRDateTimeUtils.getNextDay(planEndDate));
            } else {
                LOGGER.warn("endDate is null,endDate is null");
            }
            this.getModel().setValue("actualsigncompany", oldContract.getDynamicObject("actualsigncompany"));
        }

        if (this.isBusinessTypeChange() && !HRObjectUtils.isEmpty(oldContract)) {
            this.getModel().setValue("actualsigncompany", oldContract.getDynamicObject("actualsigncompany"));
        }
    }

    private void propertyChangedCancelContractInfo() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Finds the contract to be ended through the employee file, stores it as oldcontract, and
        // copies party A and B data when one is found.
        DynamicObject cancelContract =
                ContractSignApplyRepository.getInstance().getCancelContractByErManFile(dataEntity);
        this.getModel().setValue("oldcontract", cancelContract);
        if (!HRObjectUtils.isEmpty(cancelContract)) {
            ContractSignUtils.setCancelPartyABInfo(cancelContract, this.getModel());
            // On cancel bills, oldempphone always takes the contract's phone, while empphone is
            // overwritten only outside view status.
            if (this.isBusinessTypeCancel()) {
                this.getModel().setValue("oldempphone", cancelContract.getString("empphone"));
                if (!OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
                    this.getModel().setValue("empphone", cancelContract.getString("empphone"));
                }
            }
        }
    }

    private void setCancelContractInfo() {
        // Runs on bind. It reloads the stored oldcontract in full by id from hlcm_contract before
        // copying the party data.
        DynamicObject cancelContract = this.getModel().getDataEntity().getDynamicObject("oldcontract");
        if (!HRObjectUtils.isEmpty(cancelContract)) {
            cancelContract = CommonRepository.queryById("hlcm_contract", null, cancelContract.getLong("id"));
            ContractSignUtils.setCancelPartyABInfo(cancelContract, this.getModel());
            if (this.isBusinessTypeCancel()) {
                this.getModel().setValue("oldempphone", cancelContract.getString("empphone"));
                // Unlike the fill path, empphone is overwritten here only in add-new status, so a
                // phone edited on a saved bill is kept when the form is rebound.
                if (OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
                    this.getModel().setValue("empphone", cancelContract.getString("empphone"));
                }
            }
        }
    }

    private void setRenewCount() {
        // The repository computes the renew count from the data entity, and the count is written
        // to renewcount.
        int renewCount = ContractSignApplyRepository.getInstance().getRenewCount(this.getModel().getDataEntity());
        this.getModel().setValue("renewcount", renewCount);
    }
}
