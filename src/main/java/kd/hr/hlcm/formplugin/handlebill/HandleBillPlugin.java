/*
 * Drives the handle-bill form: before binding it builds the title, the probation text, captions,
 * which panels, fields and buttons are visible, and the attachment file name of each contract row.
 * After binding it releases the bill's "modify" mutex and rebuilds the activity progress entry,
 * then derives the completion and early-warning indicators from it. The "refreshtable" operation
 * runs the same rebuild again. The operation column of each contract row is shown only when that
 * row has a template and a resolved file name. The check label and the second tab both open the
 * check form inside the page.
 */
package kd.hr.hlcm.formplugin.handlebill;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.report.CellStyle;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.ContractTplService;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.domian.utils.AttachmentUtils;
import kd.hr.hlcm.common.enums.ActivityTaskStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.hr.hlcm.common.utils.DateUtil;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.formplugin.billapply.empprotocolapply.ContractProtocolBaseFormPlugin;
import kd.hr.hlcm.formplugin.utils.CardInfoHelper;
import kd.sdk.hr.hlcm.common.enums.BillStatusEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;
import kd.sdk.hr.hlcm.common.enums.SignStatusEnum;

/**
 * Form plugin of the handle bill.
 */
public final class HandleBillPlugin extends ContractProtocolBaseFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(HandleBillPlugin.class);
    private static final String FIELD_COMPLETION_SCHEDULE = "completionschedule";
    private static final String FIELD_EARLY_WARN_ACTIVITY_NUM = "earlywarnactivitynum";
    private static final String LABEL_NEW_CONTRACT_INFO_TAG = "newcontractinfotag";
    private static final String LABEL_TAB_PAGE_AP1 = "tabpageap1";

    // activity progress entry and its fields
    private static final String FIELD_ACTIVITY_ENTITY = "activityentity";
    /**
     * Column keys of the activity entry; renderBillList registers them in this order, and every
     * row array it adds must list its values in the same order.
     */
    private static final String FIELD_ACTIVITY_INS = "activityinsfield";
    private static final String FIELD_ACTIVITY = "activityfield";
    private static final String FIELD_ACTIVITY_STAGE = "activitystagefield";
    private static final String FIELD_DEADLINE = "deadlinefield";
    private static final String FIELD_REMAINDAYS = "remaindaysfield";
    private static final String FIELD_ACTIVITY_TIME = "activitytimefield";

    @Override
    public void initialize() {
        // All setup below, including base initialization, depends on the entryentity grid; forms
        // without that grid return here and register no listener.
        if (!hasEntryGrid()) {
            return;
        }
        super.initialize();
        EntryGrid entryCon = this.getControl("entryentity");
        // The listener runs as each cell is packaged for display; only the operation column keyed
        // operationcolumnap is changed, and every other column passes through untouched.
        entryCon.addPackageDataListener(pkEvent -> {
            DynamicObject rowData = pkEvent.getRowData();
            Object contractTemplate = rowData.get("contracttemplate");

            boolean isOperationColumn = (pkEvent.getSource() instanceof OperationColumn
                    && "operationcolumnap".equalsIgnoreCase(((OperationColumn) pkEvent.getSource()).getKey()));
            // With a template present, the row's operation items are shown only if
            // attachmentfield1 holds a name, which beforeBindData filled from getFileName; a
            // template whose document cannot be found therefore still hides the items.
            if (isOperationColumn && !HRObjectUtils.isEmpty(contractTemplate)) {

                String fileName = rowData.getString("attachmentfield1");
                LOGGER.info("Entry attachmentfield1 is:{}", fileName);
                List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    operationColItem.setVisible(HRStringUtils.isNotEmpty(fileName));
                }
            }

            // With no contract template on the row, every operation item is hidden whatever
            // attachmentfield1 holds.
            if (isOperationColumn && HRObjectUtils.isEmpty(contractTemplate)) {
                List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    operationColItem.setVisible(false);
                }
            }

        });
    }

    /**
     * Checks whether the form declares the entryentity grid; getControl yields null when it does
     * not.
     */
    private boolean hasEntryGrid() {
        EntryGrid entryGrid = this.getControl("entryentity");
        return Objects.nonNull(entryGrid);
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Both the lblcheckagain label click and selecting the tabpageap1 tab end in
        // showInContainerForm, so each click or tab selection loads the check form again.
        this.addClickListeners("lblcheckagain");
        Tab tabControl = this.getControl("tabap");
        tabControl.addTabSelectListener(tabSelectEvent -> {
            if (HRStringUtils.equals(tabSelectEvent.getTabKey(), LABEL_TAB_PAGE_AP1)) {
                showInContainerForm();
            }
        });

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String sourceKey = ((Control) evt.getSource()).getKey();
        if (HRStringUtils.equals("lblcheckagain", sourceKey)) {
            showInContainerForm();
        }
    }

    /**
     * Opens hlcm_handlecheck inside the checkinfopane container and passes this bill's primary key
     * as the signapplyid parameter, which the check form needs to know which bill to check.
     */
    private void showInContainerForm() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hlcm_handlecheck");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("checkinfopane");
        showParameter.setCustomParam("signapplyid", this.getModel().getDataEntity().getPkValue());
        getView().showForm(showParameter);
    }

    /**
     * Runs once the data is bound: it frees the mutex keyed by the bill id, entity name and
     * "modify" action, then builds the activity entry, so the rebuild always reads the saved bill
     * id.
     */
    @Override
    public void afterBindData(EventObject event) {
        // release the modify lock held on this bill
        DataMutex dataMutex = MutexFactory.createDataMutex();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        dataMutex.release(dataEntity.getPkValue().toString(), dataEntity.getDataEntityType().getName(), "modify");

        renderBillList();
    }

    /**
     * Only renew and change bills are handled: CardInfoHelper fills the panel of the contract to
     * sign, and the label above it gets a separate resource text for each type. Every other
     * business type leaves the panel and label as they are.
     */
    private void setDifBusinessTypePanelInfo() {

        String businessType = this.getModel().getDataEntity().getString("businesstype");

        IDataModel model = this.getModel();

        IFormView view = this.getView();

        // renew / change bills: fill the panel of the contract to sign
        if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType) || HRStringUtils
                .equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {

            CardInfoHelper.getInstance().setHandleBillRenewOrChangePanelInfo(model, view, businessType);
            Label label = view.getControl(LABEL_NEW_CONTRACT_INFO_TAG);
            if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType)) {
                label.setText(ResManager
                        .loadKDString("\u5f85\u7eed\u7b7e\u5408\u540c\u4fe1\u606f", "HandleBillPlugin_9", "hr-hlcm-formplugin", new Object[0]));
            }
            if (HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {
                label.setText(ResManager
                        .loadKDString("\u5f85\u6539\u7b7e\u5408\u540c\u4fe1\u606f", "HandleBillPlugin_10", "hr-hlcm-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Prepares the header before the data is shown: the title joins getCaption, the bill name
     * resource, "-" and empname, so for example caption C and employee E give "C" + name + "-E".
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        DynamicObject dataEntity = getModel().getDataEntity();

        String billname = ResManager
                .loadKDString("\u529e\u7406\u5355", "HandleBillPlugin_8", "hr-hlcm-formplugin", new Object[0]);

        String titleText = getCaption().concat(billname).concat("-").concat(dataEntity.getString("empname"));
        // probation period shown as period and unit, "-" when zero
        int probationPeriod = dataEntity.getBigDecimal("probationperiod").intValue();
        String probationUnit = ComboUtils.getComboOptionLocaleName(dataEntity, "probationunit");
        this.getModel().setValue("probationperiodunit", String
                .format(Locale.ROOT, "%s%s", 0 == probationPeriod ? "-" : String.valueOf(probationPeriod),
                        probationUnit));
        this.getView().setFormTitle(new LocaleString(titleText));
        HeadCardUtil.showBillHeadView(this.getView(), dataEntity, "2");
        // Captions, the renew/change panel, visibility and attachment binding run in this order,
        // each reading the same data entity.
        modifyLabel();

        setDifBusinessTypePanelInfo();

        setVisible();
        AttachmentUtils.bindAttachment(this.getView());

        // fill the attachment file name of each entry row
        if (!ProtocolTypeEnum.FS.getCombKey().equals(dataEntity.getString("protocoltype"))) {
            DynamicObjectCollection entryEntities = dataEntity.getDynamicObjectCollection("entryentity");

            for (int i = 0; i < entryEntities.size(); i++) {
                DynamicObject entryEntity = entryEntities.get(i);
                String fileName = getFileName(entryEntity);
                getModel().setValue("attachmentfield1", fileName, i);
            }
        }
    }

    /**
     * Returns null when the row has no template. A pre-signed document URL takes priority, and
     * otherwise the first attachment of the template is used.
     */
    private String getFileName(DynamicObject entryEntity) {

        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            LOGGER.info("contractTemplate is empty");
            return null;
        }

        String fileName;
        String url = entryEntity.getString("presigndocurl");
        if (HRStringUtils.isEmpty(url)) {
            DynamicObject attachment = getAttachment(entryEntity);
            if (Objects.isNull(attachment)) {
                return null;
            }
            fileName = attachment.getString("fattachmentname");
        } else {
            LOGGER.info("signDocUrl:{}", url);
            // The stored URL is turned into a real path and only the part after the last '/' is
            // kept; for ".../tpl/a.docx" that gives "a.docx", and a path without '/' gives
            // lastIndexOf -1 + 1 = 0, so the whole path is kept.
            url = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);
            fileName = url.substring(url.lastIndexOf('/') + 1);
        }
        return fileName;
    }

    /**
     * Finds the template's attachment record in bos_attachment and reads only ffileid and
     * fattachmentname; it returns the first match, or null when the query returns nothing.
     */
    private DynamicObject getAttachment(DynamicObject entryEntity) {

        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        DynamicObject contractTemplateHis = entryEntity.getDynamicObject("texthis");
        boolean isView = getView().getFormShowParameter().getStatus() == OperationStatus.VIEW;

        QFilter[] qFilters;

        // In view status the history template (texthis) is queried, with id 0 when that reference
        // is empty. Otherwise the current template is queried, which getFileName has already
        // checked to be non-empty.
        if (isView) {
            qFilters = new QFilter[] { new QFilter("fbilltype", "=", "hlcm_contracttemplatehis"),
                    new QFilter("finterid", "=",
                            String.valueOf(Optional.ofNullable(contractTemplateHis).map(DataEntityBase::getPkValue)
                                    .orElseGet(() -> 0L))) };
        } else {
            qFilters = new QFilter[] { new QFilter("fbilltype", "=", "hlcm_contracttemplate"),
                    new QFilter("finterid", "=", String.valueOf(contractTemplate.getPkValue())) };
        }
        DynamicObject[] attachments = CommonRepository
                .query("bos_attachment", String.join(",", "ffileid", "fattachmentname"), qFilters);

        if (!Objects.isNull(attachments) && attachments.length != 0) {
            return attachments[0];
        }
        LOGGER.info("attachments is empty");
        return null;

    }

    /**
     * The refreshtable operation rebuilds the activity entry and rebinds attachments before the
     * base class handles the operation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (HRStringUtils.equals("refreshtable", operateKey)) {
            renderBillList();
            AttachmentUtils.bindAttachment(this.getView());
        }
        super.beforeDoOperation(args);
    }

    // fills the activity progress entry and the completion / warning indicators
    private void renderBillList() {

        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();

        // When the activity entry sits under another entry, the build stops if that parent has no
        // current row; a top-level entry always continues.
        IDataEntityProperty prop = model.getProperty(FIELD_ACTIVITY_ENTITY);
        if (prop.getParent() instanceof EntryType) {
            String parentName = prop.getParent().getName();
            int parentIndex = model.getEntryCurrentRowIndex(parentName);
            DynamicObject parentRow = model.getEntryRowEntity(parentName, parentIndex);
            if (parentRow == null) {
                return;
            }
        }
        // The old rows are removed first, so rebuilding on every bind or refresh never adds
        // duplicate rows.
        model.deleteEntryData(FIELD_ACTIVITY_ENTITY);
        AbstractGrid listControl = this.getControl(FIELD_ACTIVITY_ENTITY);

        // All rows are created in one batch between beginInit and endInit, and updateView then
        // refreshes the grid control.
        model.beginInit();

        TableValueSetter setter = new TableValueSetter();
        setter.addField(FIELD_ACTIVITY_INS);
        setter.addField(FIELD_ACTIVITY);
        setter.addField(FIELD_ACTIVITY_STAGE);
        setter.addField(FIELD_DEADLINE);
        setter.addField(FIELD_REMAINDAYS);
        setter.addField(FIELD_ACTIVITY_TIME);
        // The bill's own id is used to load its sign activities; the list order decides the row
        // order and the index used for cell styling.
        Long signBillId = (Long) this.getModel().getValue("id");
        List<Map<String, Object>> signActivities = ISignActivity.getInstance().getSignActivitiesByBillId(signBillId);
        int earlyWarnActivityNum = 0;
        int index = 0;
        int completionSchedule = 0;
        // Every activity produces one row, even one with no "id"; such a row keeps stage "0", a
        // null deadline and empty texts, so row positions always match the list index.
        for (Map<String, Object> signActivity : signActivities) {
            Long activityInsId = null;
            String activityStage = "0";
            Date deadline = null;
            String remaindays = "";
            String activitytime = "";
            Long activityId = (Long) signActivity.get("activity.id");
            if (signActivity.get("id") != null) {
                activityInsId = (Long) signActivity.get("activityins.id");
                String taskStatus = (String) signActivity.get("activityins.taskstatus");
                activityStage = taskStatus;
                deadline = (Date) signActivity.get("deadline");
                // The elapsed time is filled only when both the create time and the handle time of
                // the instance are present; otherwise it stays empty.
                if (signActivity.get("activityins.createtime") != null
                        && signActivity.get("activityins.handletime") != null) {

                    activitytime = DateUtil.getDateDiff((Date) signActivity.get("activityins.createtime"),
                            (Date) signActivity.get("activityins.handletime"));
                }

                // Terminated and completed tasks show "-" as remaining days, but only completed
                // ones count toward the completion figure.
                if (Arrays.asList(ActivityTaskStatusEnum.TERMINATED.getCombKey(),
                        ActivityTaskStatusEnum.COMPLETED.getCombKey()).contains(taskStatus)) {
                    remaindays = "-";
                    if (HRStringUtils.equals(taskStatus, ActivityTaskStatusEnum.COMPLETED.getCombKey())) {
                        completionSchedule++;
                    }
                } else {
                    // For unfinished tasks the remaining days run from now to the deadline, and
                    // the deadline is dereferenced below, so such rows need a deadline.
                    remaindays = DateUtil.getDateDiff(new Date(), deadline);

                    // A deadline not after now + 3 days counts as a warning: one due in 2 days or
                    // already overdue is counted and shown red, while one due in 4 days is not.
                    Date threeDayAfter = HRDateTimeUtils.addDay(new Date(), 3L);
                    // deadline within three days: count as warning and mark the remaining days red
                    if (!deadline.after(threeDayAfter)) {
                        earlyWarnActivityNum++;
                        setGridFiledStyle(listControl, index, FIELD_REMAINDAYS, "#F00");
                    }
                }
            }
            // The values follow the addField order: instance, activity, stage, deadline, remaining
            // days, time.
            setter.addRow(new Object[] { activityInsId,
                    activityId,
                    activityStage,
                    deadline,
                    remaindays,
                    activitytime
            });
            // Increased for every activity, including those without an instance, so it matches the
            // row being created.
            index++;
        }
        model.batchCreateNewEntryRow(FIELD_ACTIVITY_ENTITY, setter);
        model.endInit();
        this.getView().updateView(FIELD_ACTIVITY_ENTITY);

        // The indicators are set after the rows exist; for example 3 completed tasks out of 5
        // activities give "3/5", and an empty list gives a warning count of 0 and "0/0".
        this.getModel().setValue(FIELD_EARLY_WARN_ACTIVITY_NUM, earlyWarnActivityNum);

        this.getModel().setValue(FIELD_COMPLETION_SCHEDULE,
                String.format(Locale.ROOT, "%d/%d", completionSchedule, signActivities.size()));

    }

    /**
     * Cancel and stop bills get their own reason and date captions from separate resource keys;
     * every other business type keeps the default captions.
     */
    private void modifyLabel() {
        BasedataEdit contractReason = this.getControl("cancelreasontype");
        FieldEdit cancelDate = this.getControl("canceldate");
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        switch (BusinessTypeEnum.matcher(businessType)) {
            case CANCEL:
                contractReason.setCaption(
                        ResManager.getLocaleString("\u89e3\u9664\u539f\u56e0", "HandleBillPlugin_6", "hr-hlcm-formplugin"));
                cancelDate.setCaption(
                        ResManager.getLocaleString("\u89e3\u9664\u65e5\u671f", "HandleBillPlugin_7", "hr-hlcm-formplugin"));
                break;
            case STOP:
                contractReason.setCaption(
                        ResManager.getLocaleString("\u7ec8\u6b62\u539f\u56e0", "HandleBillPlugin_4", "hr-hlcm-formplugin"));
                cancelDate.setCaption(
                        ResManager.getLocaleString("\u7ec8\u6b62\u65e5\u671f", "HandleBillPlugin_5", "hr-hlcm-formplugin"));
                break;
            default:
                break;
        }
    }

    /**
     * This method only hides controls, never shows them back, except for the button panels below
     * that take a computed flag; everything not hidden keeps its designed visibility.
     */
    private void setVisible() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String businessType = dataEntity.getString("businesstype");
        String protocolType = dataEntity.getString("protocoltype");

        // panel visibility
        HashSet<String> businessTypeSet = Sets.newHashSet(BusinessTypeEnum.NEW.getCombKey(),
                BusinessTypeEnum.RENEW.getCombKey(), BusinessTypeEnum.CHANGE.getCombKey());
        // New, renew and change bills hide the old contract panel. Every other business type
        // instead hides the to-sign panels, the new contract panel and the tabpageap1 tab with
        // flexpanelap2.
        if (businessTypeSet.contains(businessType)) {
            this.getView().setVisible(Boolean.FALSE, "oldcontractpanelap");
        } else {

            this.getView().setVisible(Boolean.FALSE, "tosignpanelap1");
            this.getView().setVisible(Boolean.FALSE, "contractinfonewpanel");
            this.getView().setVisible(Boolean.FALSE, LABEL_TAB_PAGE_AP1, "flexpanelap2");
        }
        // field visibility
        if (HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), protocolType) && HRStringUtils
                .equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {

            this.getView().setVisible(Boolean.FALSE, "contractinfonewpanel");
            this.getView().setVisible(Boolean.FALSE, "renewcount");
        } else if (HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), protocolType) && HRStringUtils
                .equals(BusinessTypeEnum.RENEW.getCombKey(), businessType)) {

            this.getView().setVisible(Boolean.FALSE, "tosignpanelap1");
            this.getView().setVisible(Boolean.FALSE, "probationstartdate", "probationenddate", "probationperiodunit");
        } else if (HRStringUtils.equals(ProtocolTypeEnum.FS.getCombKey(), protocolType) && HRStringUtils
                .equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {

            this.getView().setVisible(Boolean.FALSE, "contractinfonewpanel");
            this.getView()
                    .setVisible(Boolean.FALSE, "probationstartdate", "probationenddate", "probationperiodunit",
                            "renewcount");

        } else if (HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), protocolType) && HRStringUtils
                .equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {

            this.getView().setVisible(Boolean.FALSE, "tosignpanelap1");
            this.getView()
                    .setVisible(Boolean.FALSE, "probationstartdate", "probationenddate", "probationperiodunit",
                            "renewcount");
            this.getView().setVisible(Boolean.FALSE, "newfield09");
        } else if(HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),protocolType)&&HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(),businessType)){
            this.getView().setVisible(Boolean.FALSE,"contractinfonewpanel");
            this.getView()
                    .setVisible(Boolean.FALSE, "probationstartdate", "probationenddate", "probationperiodunit",
                            "renewcount");
        } else {
            LOGGER.info("protocolType|{},businessType|{}", protocolType, businessType);
        }

        // button visibility
        String handleStatus = dataEntity.getString("handlestatus");
        String signStatus = dataEntity.getString("signstatus");
        String billStatus = dataEntity.getString("billstatus");

        // flexpanelap is shown only when the handling has ended and the bill status is deprecated;
        // in every other state it is hidden.
        boolean flexPanelVisible = HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey()) && HRStringUtils
                .equals(BillStatusEnum.STATUS_DEPRECATED.getCode(), billStatus);
        this.getView().setVisible(flexPanelVisible, "flexpanelap");

        // The terminate button is visible only while handling is in process; the flag is then
        // reused for the archive button.
        boolean buttonVisible = HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSIN.getCombKey());
        this.getView().setVisible(buttonVisible, "bar_terminate");

        // The archive button needs all three of the following: signing is complete, the bill is
        // approved or passed, and the bill is not yet archived. For example, a completely signed
        // and approved bill in any handle status except archive shows it.
        boolean archivePreconditionSignStatus =
                HRStringUtils.equals(signStatus, SignStatusEnum.COMPLETE_SIGN.getCombKey());
        boolean archivePreconditionBillStatus = Sets.newHashSet(BillStatusEnum.STATUS_APPROVED.getCode(),
                BillStatusEnum.STATUS_PASS.getCode()).contains(billStatus);
        boolean archivePreconditionHandleStatus =
                !HRStringUtils.equals(handleStatus, HandleStatusEnum.ARCHIVE.getCombKey());
        buttonVisible = archivePreconditionSignStatus && archivePreconditionBillStatus
                && archivePreconditionHandleStatus;
        this.getView().setVisible(buttonVisible, "bar_file");

        // The workflow panel follows the isexistsworkflow flag of the bill directly.
        this.getView().setVisible(dataEntity.getBoolean("isexistsworkflow"), "flexpanelap8");
        // other sign templates only for CON and YG protocols
        if (!(HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), protocolType)||HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),protocolType))){
            this.getView().setVisible(false,"contractsigntemppanelap","issignother","contractremark");
        }

    }

    /**
     * Builds the bill caption from the protocol type and business type names.
     *
     * @return caption
     */
    private String getCaption() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String businessType = ComboUtils.getComboOptionLocaleName(dataEntity, "businesstype");
        String protocolType = ComboUtils.getComboOptionLocaleName(dataEntity, "protocoltype");
        // The protocol type name comes first, with no separator; beforeBindData then appends the
        // bill name and the employee name.
        return protocolType + businessType;
    }

    /**
     * Sets the foreground color of one cell, at the given row index and field key, on the given
     * grid; renderBillList passes "#F00" for the remaining days of urgent activities.
     */
    private void setGridFiledStyle(AbstractGrid billList, int index, String fieldKey, String color) {
        List<CellStyle> cellStyleList = new ArrayList<>();
        CellStyle cellStyle = new CellStyle();
        cellStyle.setRow(index);
        cellStyle.setFieldKey(fieldKey);
        cellStyle.setForeColor(color);
        cellStyleList.add(cellStyle);
        billList.setCellStyle(cellStyleList);
    }

    /**
     * After the base handling, the contract download and preview operations are passed to
     * ContractTplService with this view and model; other keys need nothing more here.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals(operateKey, "contractdownload")) {
            ContractTplService.contractdownload(this.getView(), this.getModel());
        } else if (HRStringUtils.equals(operateKey, "contractpreview")) {
            ContractTplService.contractpreview(this.getView(), this.getModel());
        }
    }
}
