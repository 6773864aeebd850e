/*
 * Shared plugin for contract pages that contain an entryentity grid of contract rows; every
 * handler except afterAddRow first checks the grid exists. Before binding it shows either the
 * current or the history template fields and fills each row's attachment file name and template
 * document category. When a row's template changes it clears or refills dependent fields and
 * copies the template version and contract type into the row. A package listener shows operation
 * column items only for rows with a template and file name. Download and preview are handed to
 * ContractTplService.
 */
package kd.hr.hlcm.formplugin.base;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.ContractTplService;
import kd.hr.hlcm.business.domian.utils.ContractDurationCalculateEntryHelper;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.formplugin.utils.HLCMCommonPluginUtils;

/**
 * 合同页面分录公共插件
 */
public final class ContractEntryEntityFormPlugin extends HRDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(ContractEntryEntityFormPlugin.class);

    /**
     * This is the key of the grid's operation column whose items the package listener shows or
     * hides.
     */
    private static final String OPERATION_COLUMN_AP = "operationcolumnap";

    /**
     * Both arrays hold the current and history template fields in the same order, and they are
     * always toggled as a pair: one set visible, the other hidden.
     */
    private static final String[] SIGN_TEMPLATE_CUR = {"contracttemplate", "contempnumber", "contemptype", "signwaytemp", "econfig"};
    private static final String[] SIGN_TEMPLATE_HIS = {"texthis", "contempnumberhis", "contemptypehis", "signwaytemphis", "econfighis"};

    @Override
    public void initialize() {
        // On forms without the grid, super.initialize is skipped as well, so neither the base
        // setup nor the listener is installed.
        if (!hasEntryGrid()) {
            return;
        }
        super.initialize();

        EntryGrid entryGrid = this.getControl("entryentity");

        // The listener runs for each cell as grid data is packaged for the client. It only acts on
        // the operation column, casting the formatted value to the list of column items.
        entryGrid.addPackageDataListener(pkEvent -> {
            DynamicObject rowData = pkEvent.getRowData();
            Object contractTemplate = rowData.get("contracttemplate");
            // 是否操作列
            boolean isOperationColumn =
                pkEvent.getSource() instanceof OperationColumn && OPERATION_COLUMN_AP.equalsIgnoreCase(((OperationColumn)(pkEvent.getSource())).getKey());
            // A row with a template shows its items only when attachmentfield1 already holds a
            // file name. That is why beforeBindData and propertyChanged keep attachmentfield1
            // filled.
            if (isOperationColumn && !HRObjectUtils.isEmpty(contractTemplate)) {
                String fileName = rowData.getString("attachmentfield1");
                LOGGER.info("Entry attachmentfield1 is:{}", fileName);
                @SuppressWarnings("unchecked")
                List<OperationColItem> operationColItems = (List<OperationColItem>)pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    operationColItem.setVisible(HRStringUtils.isNotEmpty(fileName));
                }
            }
            // 合同模板为空，操作列各项不可见
            if (isOperationColumn && HRObjectUtils.isEmpty(contractTemplate)) {
                @SuppressWarnings("unchecked")
                List<OperationColItem> operationColItems = (List<OperationColItem>)pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    operationColItem.setVisible(false);
                }
            }
        });
    }


    @Override
    public void beforeBindData(EventObject e) {
        if (!hasEntryGrid()) {
            return;
        }
        super.beforeBindData(e);
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        // 查看状态（补充协议新签除外）显示历史模板字段，其他状态显示当前模板字段
        if (operationStatus == OperationStatus.VIEW && !"hlcm_empprotocolnew".equals(this.getView().getFormShowParameter().getFormId())){
           this.getView().setVisible(Boolean.FALSE, SIGN_TEMPLATE_CUR);
           this.getView().setVisible(Boolean.TRUE, SIGN_TEMPLATE_HIS);
        }else{
            this.getView().setVisible(Boolean.TRUE, SIGN_TEMPLATE_CUR);
            this.getView().setVisible(Boolean.FALSE, SIGN_TEMPLATE_HIS);
        }
        // This must run after the branch above, because for hlcm_billcontractinfo it overrides the
        // view-mode choice and shows the current fields again.
        resetEntryFieldVisible();
        IDataModel dataModel = this.getModel();
        DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
        // Each row's file name and document category are computed and written back by row index j,
        // so the operation column and the category label are populated before display.
        for (int j = 0; j < entryEntities.size(); j++) {
            DynamicObject entryEntity = entryEntities.get(j);
            String fileName = this.getFileName(entryEntity);
            this.getModel().setValue("attachmentfield1", fileName, j);

            // 合同模板文档类型
            String contractTypeCateName = getContractTypeCatName(entryEntity);
            this.getModel().setValue("contracttypecat", contractTypeCateName, j);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        if (!hasEntryGrid()) {
            return;
        }
        super.propertyChanged(args);
        String propertyName = args.getProperty().getName();
        // Only the first entry of the change set is read; the same data entity drives both the
        // duration helper and the switch below.
        DynamicObject dataEntity = args.getChangeSet()[0].getDataEntity();

        // Duration-related fields are recalculated for every property change, before the
        // property-specific handling.
        new ContractDurationCalculateEntryHelper(getModel()).calcContractDurationRelatedFields(dataEntity, propertyName);
        switch (propertyName) {
            case "contracttemplate":
                ChangeData[] changeDataArr = args.getChangeSet();
                int rowIndex = changeDataArr[0].getRowIndex();
                DynamicObject entryEntity = changeDataArr[0].getDataEntity();
                DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
                IDataModel dataModel = this.getModel();
                // When the template is cleared, the five dependent fields are nulled and the
                // method returns without updateView.
                if (HRObjectUtils.isEmpty(contractTemplate)) {
                    dataModel.setValue("attachmentfield1", null, rowIndex);
                    dataModel.setValue("remark", null, rowIndex);
                    dataModel.setValue("contracttypecat", null, rowIndex);
                    dataModel.setValue("entrycontracttype", null, rowIndex);
                    dataModel.setValue("texthis", null, rowIndex);
                    return;
                }
                dataModel.setValue("remark", null, rowIndex);
                String fileName = null;
                if (!HRObjectUtils.isEmpty(contractTemplate)) {
                    // 历史模板取模板版本vid
                    long vid = contractTemplate.getLong("vid");
                    // texthis is set before getFileName runs. In view mode getAttachment looks up
                    // the attachment by texthis, so this order lets the new template's history
                    // version be found.
                    dataModel.setValue("texthis", vid, rowIndex);
                    fileName = this.getFileName(entryEntity);
                }
                dataModel.setValue("attachmentfield1", fileName, rowIndex);

                // 合同模板文档类型
                String contractTypeCateName = getContractTypeCatName(entryEntity);
                this.getModel().setValue("contracttypecat", contractTypeCateName, rowIndex);

                // 合同类型取自合同模板
                dataModel.setValue("entrycontracttype", contractTemplate.getDynamicObject("contracttype"), rowIndex);

                // 签订、续签、变更申请单：分录开始日期为空时取单据开始日期
                String entityIdStr = this.getView().getEntityId();
                // The start date default applies only to the sign, renew and change applications,
                // and only when the row's start date is still empty.
                if ("hlcm_contractapplynew".equals(entityIdStr) || "hlcm_contractapplyrenew".equals(entityIdStr)
                    || "hlcm_contractapplychange".equals(entityIdStr)) {
                    Date entryStartdate = entryEntity.getDate("entrystartdate");
                    if (HRObjectUtils.isEmpty(entryStartdate)) {
                        this.getModel().setValue("entrystartdate", this.getModel().getValue("startdate"), rowIndex);
                    }
                }

                // Refreshes only this row so the values set above reach the client.
                this.getView().updateView("entryentity", rowIndex);

                break;
            // Start and end date changes share one handler that receives the whole changed row.
            case "entrystartdate":
                ContractSignUtils.setEntryStartDateAndEndDateInfo(this.getView(), dataEntity);
                break;
            case "entryenddate":
                ContractSignUtils.setEntryStartDateAndEndDateInfo(this.getView(), dataEntity);
                break;
            case "entryperiodtype":
                // The row index of the change is passed so that only that row's end date
                // requirement follows the new period type.
                ContractSignUtils.updateEntryEndDateControlMustByPeriodType(this.getView(), dataEntity,
                    args.getChangeSet()[0].getRowIndex(), true);
                break;
            default:
                break;
        }
    }

    /**
     * 合同分录行新增时对分录默认值进行赋值
     *
     * @param e
     *            事件
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // General entry defaults are set first, then the FS defaults, on the newly added row.
        HLCMCommonPluginUtils.entryDefaultValueSet(this.getModel(), this.getView(), e);
        HLCMCommonPluginUtils.entryFSDefaultValueSet(this.getModel(), this.getView(), e);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if (!hasEntryGrid()) {
            return;
        }
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Only contractdownload and contractpreview are handled here; any other key is just logged
        // at warn level.
        if (HRStringUtils.equals(operateKey, "contractdownload")) {
            ContractTplService.contractdownload(this.getView(), this.getModel());
        } else if (HRStringUtils.equals(operateKey, "contractpreview")) {
            ContractTplService.contractpreview(this.getView(), this.getModel());
        } else {
            LOGGER.warn("operateKey|{}", operateKey);
        }
    }

    private String getFileName(DynamicObject entryEntity) {
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            LOGGER.info("contractTemplate is empty");
            return null;
        }
        // A pre-signed document URL takes priority over the template's attachment when naming the
        // file.
        String url = entryEntity.getString("presigndocurl");
        String fileName;
        //如果为空取模板值
        if (HRStringUtils.isEmpty(url)) {
            DynamicObject attachment = this.getAttachment(entryEntity);
            if (Objects.isNull(attachment)) {
                return null;
            }
            fileName = attachment.getString("fattachmentname");
        } else {
            // 截取文件名
            LOGGER.info("signDocUrl:{}", url);
            url = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);
            // The file name is the last path segment. For example, "tpl/x/contract.docx" has its
            // last '/' at index 5, so substring(6) gives "contract.docx". A path with no '/' gives
            // -1 + 1 = 0, which is the whole string.
            fileName = url.substring(url.lastIndexOf('/') + 1);
        }
        return fileName;
    }

    /**
     * 获取合同模板的文档类型名称
     *
     * @param entryEntity 分录行
     * @return 文档类型名称
     */
    private String getContractTypeCatName(DynamicObject entryEntity) {
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            LOGGER.info("contractTemplate is empty");
            return null;
        }
        // An id of 0 means the template carries no contract type, so no category is looked up.
        long contractTypeId = contractTemplate.getLong("contracttype.id");
        if (contractTypeId == 0) {
            return null;
        }
        // The category shown in contracttypecat is the group name of the template's contract type,
        // read from hbss_contracttypes.
        DynamicObject contractTypeDy = HLCMCommonRepository.queryDynamicObjectByPk("hbss_contracttypes", "group.name", contractTypeId);
        return contractTypeDy.getString("group.name");
    }

    /**
     * Callers check that contracttemplate is not empty first. In non-view states its primary key
     * is used directly.
     */
    private DynamicObject getAttachment(DynamicObject entryEntity) {
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        DynamicObject contractTemplateHis = entryEntity.getDynamicObject("texthis");

        boolean isView = this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW;
        // In view mode attachments come from the history template bill type, keyed by texthis. A
        // missing history template gives the key "0". Other states use the current template.
        // finterid is compared as a string in both cases.
        QFilter[] filters = isView
            ? new QFilter[] {new QFilter("fbilltype", "=", "hlcm_contracttemplatehis"),
            new QFilter("finterid", "=", String.valueOf(Optional.ofNullable(contractTemplateHis).map(DataEntityBase::getPkValue).orElseGet(() -> 0L)))}

            : new QFilter[] {new QFilter("fbilltype", "=", "hlcm_contracttemplate"),
                new QFilter("finterid", "=", String.valueOf(contractTemplate.getPkValue()))};

        // Only the first matching attachment row is used. No rows gives null, and getFileName then
        // returns a null file name.
        DynamicObject[] attachments = CommonRepository.query("bos_attachment", String.join(",", "ffileid", "fattachmentname"), filters);
        if (attachments == null || attachments.length == 0) {
            LOGGER.info("attachments is empty");
            return null;
        }
        return attachments[0];
    }

    /**
     * The grid's presence decides whether the handlers act at all, so other forms can carry this
     * plugin without side effects.
     */
    private boolean hasEntryGrid() {
        EntryGrid entryGrid = this.getControl("entryentity");
        return Objects.nonNull(entryGrid);
    }


    private void resetEntryFieldVisible() {
        String entityId = this.getView().getEntityId();
        // 合同信息单据始终显示当前模板字段
        if (!"hlcm_billcontractinfo".equals(entityId)) {
            return;
        }
        this.getView().setVisible(Boolean.TRUE, SIGN_TEMPLATE_CUR);
        this.getView().setVisible(Boolean.FALSE, SIGN_TEMPLATE_HIS);

    }
}
