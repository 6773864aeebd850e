/*
 * Static helpers shared by the contract form plugins. Each takes the caller's data model and view,
 * plus the triggering event where there is one, and edits field values, visibility, required
 * flags, rows of "entryentity" or F7 list filters. Operation follow-ups (preview, download) act
 * only after a successful operation and send a URL or client action. Row helpers fill defaults
 * when rows are added to "entryentity". Bill helpers change a DynamicObject directly. The F7
 * helpers append QFilters to the list about to be opened. No state is shared; the calling plugin
 * chooses which helper to run and when.
 */
package kd.hr.hlcm.formplugin.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.domian.utils.ProxyUtils;
import kd.hr.hlcm.business.utils.HLCMCommonBusUtils;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.formplugin.billapply.contractapply.ContractSignServiceHelper;

/**
 * @desc: 劳动合同插件公共方法
 */
public class HLCMCommonPluginUtils {
    private static final Log LOGGER = LogFactory.getLog(HLCMCommonPluginUtils.class);
    /**
     * 预览按钮
     * @param model
     * @param view
     * @param args
     */
    public static void preViewButton(IDataModel model, IFormView view, AfterDoOperationEventArgs args) {
        // Nothing opens when the operation returned no result or failed, for example after its
        // validation stopped it.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        // Preview asks ContractSignServiceHelper for the URL with false and download asks with
        // true; the returned URL is then rewritten by ProxyUtils into a preview or download
        // address.
        String attachmentUrl =
                ContractSignServiceHelper.getInstance().getContractAttachmentUrl(model, view, false);
        // An empty URL means there is nothing to preview, so no page is opened.
        if (HRStringUtils.isEmpty(attachmentUrl)) {
            return;
        }
        String previewRealUrl = ProxyUtils.attachmentPreviewRealUrl(attachmentUrl);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("ContractEmpProtocolFormPlugin#previewRealUrl:{}", previewRealUrl);
        }
        view.openUrl(previewRealUrl);
    }

    /**
     * 文书下载
     * @param model
     * @param view
     * @param args
     */
    public static void downLoadButton(IDataModel model, IFormView view, AfterDoOperationEventArgs args) {
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        String attachmentUrl =
                ContractSignServiceHelper.getInstance().getContractAttachmentUrl(model, view, true);
        // An empty URL means there is nothing to download, so no client action is sent.
        if (HRStringUtils.isEmpty(attachmentUrl)) {
            return;
        }
        String downloadRealUrl = ProxyUtils.attachmentDownloadRealUrl(attachmentUrl);
        // The download is delivered as a "download" client action through the IClientViewProxy
        // service taken from the model, not by opening a page.
        IClientViewProxy clientViewProxy = model.getService(IClientViewProxy.class);
        clientViewProxy.addAction("download", downloadRealUrl);
    }


    /**
     * 分录视图&必录控制
     * @param model
     * @param view
     */
    public static void entryViewAndMustInput(IDataModel model, IFormView view) {
        //劳动合同、无固定劳动合同合同申请单、劳务合同、无固定劳务合同
        if (HLCMCommonBusUtils.conNRCBoolean(view.getEntityId()) || HLCMCommonBusUtils.fsNBoolean(view.getEntityId())) {
            //其他协议分录折叠、必录控制
            Boolean isSignOther = (Boolean) model.getValue("issignother");
            // One flag, "issignother", drives both the panel's visibility and the required state
            // of the four entry fields, so those fields are mandatory exactly when the panel is
            // shown.
            view.setVisible(isSignOther, new String[]{"contractsigntemppanelap"});
            TextEdit entryContractNumber = (TextEdit) view.getControl("entrycontractnumber");
            BasedataEdit entryContractType = (BasedataEdit) view.getControl("entrycontracttype");
            BasedataEdit entryPeriodType = (BasedataEdit) view.getControl("entryperiodtype");
            DateEdit entryStartDate = (DateEdit) view.getControl("entrystartdate");
            entryContractNumber.setMustInput(isSignOther);
            entryContractType.setMustInput(isSignOther);
            entryPeriodType.setMustInput(isSignOther);
            entryStartDate.setMustInput(isSignOther);
        }
    }

    /**
     *  分录数据重复显示
     *  若只有一条合同，且分录协议编号与协议编号重复视为同一数据，不显示分录
     *  若存在多条分录，且其中存在协议编号与协议编号重复的，即使别的号不重复，该分录也不显示
     * @param model
     * @param view
     */
    public static void entryDuplicationDataView(IDataModel model, IFormView view) {
        // Rows are removed from the model's entry collection itself, not just hidden. With header
        // number "C1" and rows "C1" and "C2", only the "C2" row remains.
        DynamicObjectCollection entry = model.getEntryEntity("entryentity");
        String contractNumber = model.getDataEntity().getString("contractnumber");
        // With no entry or no header number nothing is removed.
        if (entry != null && contractNumber != null) {
            entry.removeIf(dy -> contractNumber.equals(dy.getString("entrycontractnumber")));
        }

    }


    /**
     * 预览、下载显隐
     * @param model
     * @param view
     */
    public static void preViewAndDownLoadView(IDataModel model, IFormView view) {
        // Only view status is handled; in other statuses "templatebtnflex" keeps whatever
        // visibility it already had.
        if (view.getFormShowParameter().getStatus() != OperationStatus.VIEW) {
            return;
        }
        boolean visible = false;
        //查看状态下，分录模板不为空且存在附件时，显示预览
        DynamicObject bill = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase", null,
                model.getDataEntity().getLong("id"));
        String contractNumber = bill.getString("contractnumber");
        // Only the first entry row whose number equals the header contract number counts.
        DynamicObject billEntry = bill.getDynamicObjectCollection("entryentity").stream()
                .filter(entryEntity -> HRStringUtils.equals(entryEntity.getString("entrycontractnumber"), contractNumber)).findFirst().orElse(null);
        // The buttons stay hidden unless that row has a template and ContractSignUtils reports a
        // non-empty attachment name.
        if (billEntry != null) {
            DynamicObject contractTemplate = billEntry.getDynamicObject("contracttemplate");
            if (contractTemplate != null) {
                String attachmentName = ContractSignUtils.getAttachmentName(billEntry);
                visible = HRStringUtils.isNotEmpty(attachmentName);
            }

        }
        view.setVisible(visible, new String[]{"templatebtnflex"});
    }


    /**
     * 规则引擎跑出的是否签订其他协议显隐
     * @param model
     * @param view
     */
    public static void isSignOtherRuleEngineView(IDataModel model, IFormView view) {
        DynamicObjectCollection billEntryCollection = model.getDataEntity().getDynamicObjectCollection("entryentity");
        if (billEntryCollection != null) {
            // "issignother" becomes true when the entry has at least one row and false when it is
            // empty; a null collection leaves the flag unchanged.
            model.setValue("issignother", billEntryCollection.size() > 0);
        }
    }


    /**
     * 分录合同类型不可录
     * @param model
     * @param view
     */
    public static void entryContractTypeEnable(IDataModel model, IFormView view) {
        DynamicObjectCollection entryEntities = model.getDataEntity().getDynamicObjectCollection("entryentity");
        if (entryEntities != null) {
            // Every row is passed with its index and false, so the per-row control state follows
            // each row's own period type.
            for (int index = 0; index < entryEntities.size(); index++) {
                DynamicObject entryEntity = entryEntities.get(index);
                ContractSignUtils.updateEntryEndDateControlMustByPeriodType(view, entryEntity, index, false);
            }
        }
    }

    /**
     * 分录默认值赋值
     * @param model
     * @param view
     */
    public static void entryDefaultValueSet(IDataModel model, IFormView view, AfterAddRowEventArgs e) {
        // Rows added to any entry other than "entryentity" are ignored.
        if (!"entryentity".equals(e.getEntryProp().getName())) {
            return;
        }
        RowDataEntity[] rowDataEntities = e.getRowDataEntities();
        if (rowDataEntities == null) {
            return;
        }
        for (RowDataEntity rowDataEntity : rowDataEntities) {
            int rowIndex = rowDataEntity.getRowIndex();
            // Entity ids accepted by conDBoolean or ygDBoolean take this branch. Those accepted by
            // conNRCBoolean or ygNBoolean take the next one. Other entity ids get only the
            // operator fields below.
            if (HLCMCommonBusUtils.conDBoolean(view.getEntityId()) || HLCMCommonBusUtils.ygDBoolean(view.getEntityId())) {
                Date endDate = model.getDataEntity().getDate("canceldate");
                if (endDate != null) {
                    //离职日期加一天
                    endDate = HRDateTimeUtils.addDay(endDate, 1L);
                    model.setValue("entrystartdate", endDate, rowIndex);
                }
                DynamicObject entryPeriodType = rowDataEntity.getDataEntity().getDynamicObject("entryperiodtype");
                // For a non-fixed period type the unit is set to 0, and end date, unit and period
                // are locked for this row only.
                if (entryPeriodType != null && entryPeriodType.getLong("id") == ContractPeriodTypeEnum.NONFIXED.getPkId()) {
                    model.setValue("entryperiodunit", 0, rowIndex);
                    view.setEnable(false, rowIndex, new String[]{"entryenddate"});
                    view.setEnable(false, rowIndex, new String[]{"entryperiodunit"});
                    view.setEnable(false, rowIndex, new String[]{"entryperiod"});
                }
                ContractSignUtils.setOtherProtocolNumberForEntity(view, rowIndex);

            } else if (HLCMCommonBusUtils.conNRCBoolean(view.getEntityId()) || HLCMCommonBusUtils.ygNBoolean(view.getEntityId())) {
                // This branch copies the header "startdate" into the row unchanged, null included.
                model.setValue("entrystartdate", model.getValue("startdate"), rowIndex);
                ContractSignUtils.setOtherProtocolNumberForEntity(view, rowIndex);
            }
            //经办人、经办日期
            model.setValue("opperson", RequestContext.get().getCurrUserId(), rowIndex);
            model.setValue("opdate", new Date(), rowIndex);
        }
        // The cache is refreshed once after all added rows are filled, not once per row.
        model.updateCache();
    }


    /**
     * 分录默认值赋值
     * @param model
     * @param view
     */
    public static void entryFSDefaultValueSet(IDataModel model, IFormView view, AfterAddRowEventArgs e) {
        if (!"entryentity".equals(e.getEntryProp().getName())) {
            return;
        }
        RowDataEntity[] rowDataEntities = e.getRowDataEntities();
        if (rowDataEntities == null) {
            return;
        }
        //无固定劳务合同解除
        if (HLCMCommonBusUtils.fsNBoolean(view.getEntityId())) {
            for (RowDataEntity rowDataEntity : rowDataEntities) {
                int rowIndex = rowDataEntity.getRowIndex();
                // Values are written straight onto the row object instead of through
                // model.setValue, and updateView at the end of the loop pushes each row to the
                // grid.
                DynamicObject newRow = model.getEntryEntity("entryentity").get(rowIndex);
                newRow.set("entryperiodtype", model.getValue("periodtype"));
                newRow.set("entrystartdate", model.getValue("startdate"));
                newRow.set("entryperiod", model.getValue("period"));
                newRow.set("entryperiodunit", model.getValue("periodunit"));
                newRow.set("entryenddate", model.getValue("enddate"));
                ContractSignUtils.setOtherProtocolNumberForEntity(view, rowIndex);
                // This call walks every row, not just the new one, so adding several rows
                // re-applies the row control state once per added row.
                entryContractTypeEnable(model, view);
                view.updateView("entryentity", rowIndex);
            }
        }
    }

    /**
     * 单据合同编号生成规则
     * @param bill
     */
    public static void entryNumberFSImportSet(DynamicObject bill) {
        // Only "hlcm_otheragreements" bills are numbered; null or other bill types return
        // unchanged.
        if (bill == null || !"hlcm_otheragreements".equals(bill.getDataEntityType().getName())) {
            return;
        }
        DynamicObjectCollection entryEntity = bill.getDynamicObjectCollection("entryentity");
        if (entryEntity == null) {
            return;
        }
        for (DynamicObject entry : entryEntity) {
            // A fresh number is requested for each row using the bill's "ermanorg" id; an empty
            // result keeps that row's existing number.
            String htNumber = ContractSignUtils.getNumber("hlcm_otheragreements", true,
                    String.valueOf(bill.getLong("ermanorg.id")));
            if (HRStringUtils.isNotEmpty(htNumber)) {
                entry.set("entrycontractnumber", htNumber);
            }
        }
    }


    /**
     * 分录期限类型为“无固定期限”时，分录期限单位、期限、合同结束日期置空
     * @param bill
     */
    public static void entryPeriodTypeClearFiledValue(DynamicObject bill) {
        DynamicObjectCollection entryEntity = bill.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entryEntity) {
            long entryPeriodTypeId = entry.getLong("entryperiodtype.id");
            // Only rows with the non-fixed period type are cleared: unit becomes 0, while period
            // and end date become null. Other rows are untouched.
            if (ContractPeriodTypeEnum.NONFIXED.getPkId() == entryPeriodTypeId) {
                entry.set("entryperiodunit", 0);
                entry.set("entryperiod", null);
                entry.set("entryenddate", null);
            }
        }
    }


    /**
     * 【其他协议】【分录】协议模板在该字段出现过后，不可重复录入--过滤掉已经录入的模版
     * @param model
     * @param view
     * @param evt
     */
    public static void entryTemplateF7UnSameNumber(IDataModel model, IFormView view, BeforeF7SelectEvent evt) {
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        // The list obtained here belongs to the F7's filter parameter, so adding to it in place
        // restricts the list that is about to open.
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        if (entryEntity == null) {
            return;
        }
        // All template numbers already used on any row go into the list, including the row being
        // edited. Together with the header template "contractemplate", they are excluded through
        // "not in".
        List<String> templateNumberList = new ArrayList<>(entryEntity.size());
        for (DynamicObject dy : entryEntity) {
            DynamicObject entryTemplateDy = dy.getDynamicObject("contracttemplate");
            if (entryTemplateDy != null) {
                templateNumberList.add(entryTemplateDy.getString("number"));
            }
        }
        DynamicObject billTemplate = model.getDataEntity().getDynamicObject("contractemplate");
        if (billTemplate != null) {
            templateNumberList.add(billTemplate.getString("number"));
        }
        qFilters.add(new QFilter("number", "not in", templateNumberList));
    }


    /**
     * 【其他协议】【分录】合同模板签订方式与其他协议签订方式一致
     * @param model
     * @param view
     * @param evt
     */
    public static void templateF7SameSignWay(IDataModel model, IFormView view, BeforeF7SelectEvent evt) {
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
        String signWay = (String)model.getValue("signway");
        if (!HRStringUtils.isEmpty(signWay)) {
            String separator = ",";
            // The sign way is wrapped in commas before the "ftlike" match: "2" becomes ",2,". With
            // no sign way no filter is added.
            qFilters.add(new QFilter("signway", "ftlike", separator.concat(signWay).concat(separator)));
        }
    }

    /**
     * 【其他协议】【分录】合同模板合同类型与分录合同类型一致
     * @param model
     * @param view
     * @param evt
     */
    public static void entryTemplateF7SameContractType(IDataModel model, IFormView view, BeforeF7SelectEvent evt) {
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
        //分录中
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        if (entryEntity == null) {
            return;
        }
        // evt.getRow() selects the row whose F7 was opened; when that row has no contract type,
        // the template list stays unfiltered by type.
        DynamicObject entryDy = entryEntity.get(evt.getRow());
        DynamicObject entryContractTypeDy = (DynamicObject) entryDy.get("entrycontracttype");
        if (entryContractTypeDy != null) {
            qFilters.add(new QFilter("contracttype.id", "=", entryContractTypeDy.get("id")));
        }
    }


    /**
     * 【其他协议】单据头合同模板与合同类型保持一致
     * @param model
     * @param view
     * @param evt
     */
    public static void billTemplateF7SameContractType(IDataModel model, IFormView view, BeforeF7SelectEvent evt) {
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
        DynamicObject contractTypeDy = (DynamicObject) model.getValue("contracttype");
        // Without a header contract type no filter is added and all templates remain selectable.
        if (contractTypeDy != null) {
            qFilters.add(new QFilter("contracttype.id", "=", contractTypeDy.get("id")));
        }
    }



}
