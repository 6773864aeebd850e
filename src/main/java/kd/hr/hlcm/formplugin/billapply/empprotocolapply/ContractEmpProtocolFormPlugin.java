/*
 * Drives the edit form for employee protocol bills, covering both the new bill
 * ("hlcm_empprotocolnew") and the cancel bill ("hlcm_empprotocolrelieve"). Each field change goes
 * through propertyChanged. That method validates dates, clears or fills dependent fields, and
 * copies header contract data into entry rows, then always recalculates the duration fields. When
 * the form is opened from the workbench, the assignment is prefilled and the entry rows are marked
 * changed. Both contract template pickers are narrowed in beforeF7Select. After a successful top
 * download or preview operation, the client is sent to the contract attachment's real URL. A
 * page-cache flag keyed by the assignment id is used once and then removed.
 */
package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.utils.ContractDurationCalculateHelper;
import kd.hr.hlcm.business.domian.utils.ContractQFilterHelper;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.domian.utils.ProxyUtils;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.formplugin.billapply.contractapply.ContractSignServiceHelper;
import kd.hr.hlcm.formplugin.utils.WorkBenchHelper;

/**
 * 员工协议新增、解除 表单插件
 */
public final class ContractEmpProtocolFormPlugin extends ContractProtocolBaseFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(ContractEmpProtocolFormPlugin.class);

    /**
     * Operation key compared in afterDoOperation; a successful run sends a download action to the
     * client.
     */
    private static final String CONTRACT_TOP_DOWNLOAD_OP = "topcontractdownload";

    /**
     * Operation key compared in afterDoOperation; a successful run opens the preview URL in the
     * view.
     */
    private static final String CONTRACT_TOP_PREVIEW_OP = "topcontractpreview";


    @Override
    public void registerListener(EventObject e) {
        // The header template ("contractemplate") and the entry-row template ("contracttemplate")
        // both send their picker events to this plugin's beforeF7Select, which tells them apart by
        // property name.
        BasedataEdit contractEmplateEdit = this.getControl("contractemplate");
        contractEmplateEdit.addBeforeF7SelectListener(this);
        BasedataEdit contractTemplateEdit = this.getControl("contracttemplate");
        contractTemplateEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // The cases below only add side effects. The duration recalculation after the switch runs
        // for every changed property, including those with no case here.
        switch (propertyName) {
            case "startdate":
                // 校验签订、起、止日期前后关系
                checkStartDate();
                break;
            case "enddate":
                checkEndDate();
                break;
            case "signeddate":
                // 校验签订、起、止日期前后关系
                checkSignDateInfo();
                break;
            case "actualsigncompany":
                // 带出公司及历史信息
                setCompanyAndHisInfo();
                break;
            case "assignment":
                // 切换人员清空相关数据
                clearBillInfoWhenSwitchFileID();
                // The assignment is read after the bill data is cleared, so the handler sees the
                // newly chosen person.
                DynamicObject assignment = this.getModel().getDataEntity().getDynamicObject("assignment");
                this.ermanFileChangeHandle(assignment);
                break;
            case "cardnumber":
                // 证件号异常提示
                String msg = ContractSignApplyRepository.getInstance().checkIDCard(this.getView().getModel().getDataEntity());
                if (HRStringUtils.isNotEmpty(msg)) {
                    this.getView().showErrorNotification(msg);
                }
                break;
            case "cardtype":
                this.getModel().setValue("cardnumber", "");
                break;
            case "contractemplate":
                DynamicObject contractTemplate = (DynamicObject) this.getModel().getValue("contractemplate");
                if (contractTemplate != null) {
                    this.getModel().setValue("contracttype", contractTemplate.getDynamicObject("contracttype"));
                    // The template's "vid" is kept in "contractemplatehis". Clearing the template
                    // also clears that value. In both cases the entry rows are then refreshed from
                    // the header.
                    long vid = contractTemplate.getLong("vid");
                    this.getModel().setValue("contractemplatehis", vid);
                } else {
                    this.getModel().setValue("contractemplatehis", (Object) null);
                }
                this.setEntryContractInfo();
                break;
            default:
                break;
        }
        // Receives the changed property name so the helper can decide which duration fields to
        // recompute.
        ContractDurationCalculateHelper.getInstance().calcContractDurationRelatedFields(this.getModel(), propertyName);
    }

    @Override
    public void afterCreateNewData(EventObject evt){
        super.afterCreateNewData(evt);
        // 如果是待我执行
        if (WorkBenchHelper.isWorkBenchSkip(this.getView())) {
            DynamicObject assignment = WorkBenchHelper.fillErmanFile(this.getView());
            ermanFileChangeHandle(assignment);
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
            // Each entry row is flagged as push-changed and business-changed, so rows filled in by
            // code count as modified.
            entryEntity.forEach(entry->{
                    entry.getDataEntityState().setPushChanged(true);
                    entry.getDataEntityState().setBizChanged(true);
            });
        }
    }

    /**
     * An empty assignment sets "paneltype" to "0" and stops. A cached flag of "1" loads the page
     * straight away and removes the flag, so the next change of the same person goes through
     * checkPersonPanel again. Without the flag, checkPersonPanel chooses between loading the page
     * and showing the empty page.
     */
    private void ermanFileChangeHandle(DynamicObject assignment) {
        if(HRObjectUtils.isEmpty(assignment)){
            getModel().setValue("paneltype","0");
            return;
        }

        String assignmentId = assignment.getString("id");
        String erManFileIDCache = this.getPageCache().get(assignmentId);
        if (HRStringUtils.equals(erManFileIDCache, CHECK_ERMANFILE_FLAG)) {
            checkErManFileIDPassLoadPageInfo();
          this.getPageCache().remove(assignmentId);
        } else {
            if (checkPersonPanel()) {
                checkErManFileIDPassLoadPageInfo();
            } else {
                initEmptyPage();
            }
        }
    }

    private void checkEndDate() {
        //校验开始结束时间关系
        boolean checkResult = ContractSignUtils.setStartDateAndEndDateInfo(this.getView());
        // The sign-date check runs again only when the start/end helper returns false.
        if(!checkResult){
            this.checkSignDateInfo();
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        if (WorkBenchHelper.isWorkBenchSkip(this.getView())) {
            //从待办跳转过来的
            WorkBenchHelper.setFormTitle(this.getView());
        }
        // Visibility is set for the employee contract category on every bind, whether or not the
        // form came from the workbench.
        ContractSignUtils.setVisible(ContractTypeCatEnum.EMP, this.getView());
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        if (WorkBenchHelper.isWorkBenchSkip(this.getView())) {
            WorkBenchHelper.setEnable(this.getView());
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        super.beforeF7Select(evt);
        IDataEntityProperty property = evt.getProperty();
        String key = property.getName();
        // The list is narrowed by adding to the picker's own filter list in place.
        List<QFilter> qFilters = ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters();
        String entityId = this.getView().getEntityId();
        // The contract type and signing method filters apply only on the new bill. The same field
        // on another entity gets no extra filter here.
        if ("contractemplate".equals(key) && "hlcm_empprotocolnew".equals(entityId)) {
            DynamicObject contractTypeDy = (DynamicObject) this.getModel().getValue("contracttype");
            if (!HRObjectUtils.isEmpty(contractTypeDy)) {
                qFilters.add(new QFilter("contracttype.id", "=", contractTypeDy.get("id")));
            }
            String signWay = (String) this.getModel().getValue("signway");
            if (!HRStringUtils.isEmpty(signWay)) {
                String separator = ",";
                // The signing method is wrapped in commas before the "ftlike" match; for example
                // "2" becomes ",2,".
                String signwayFilter = separator.concat(signWay).concat(separator);
                qFilters.add(new QFilter("signway", "ftlike", signwayFilter));
            }

        } else if (HRStringUtils.equals("contracttemplate", key)) {
            //限制同一份合同不能选择不一样合同模板
            int rowIndex = evt.getRow();
            // The row index is passed so the helper can build filters from that entry row.
            ContractQFilterHelper.getInstance().fillEntryEntityQFilter(getModel(), rowIndex, qFilters);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // 操作编码
        String operateKey = formOperate.getOperateKey();
        IDataModel dataModel = this.getModel();
        // 操作成功
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            if (HRStringUtils.equals(operateKey, CONTRACT_TOP_DOWNLOAD_OP)) {
                // 下载合同
                String attachmentUrl = ContractSignServiceHelper.getInstance().getContractAttachmentUrl(getModel(), this.getView(),
                    true);
                // Download stops quietly when no attachment URL is found.
                if(HRStringUtils.isEmpty(attachmentUrl)){
                    return;
                }
                String downloadRealUrl = ProxyUtils.attachmentDownloadRealUrl(attachmentUrl);
                // The download runs on the client through an added "download" action with the real
                // URL.
                IClientViewProxy clientViewProxy = dataModel.getService(IClientViewProxy.class);
                clientViewProxy.addAction("download", downloadRealUrl);
            } else if (HRStringUtils.equals(operateKey, CONTRACT_TOP_PREVIEW_OP)) {
                // 预览合同
                String attachmentUrl = ContractSignServiceHelper.getInstance().getContractAttachmentUrl(getModel(), this.getView(),
                    false);
                // Unlike download, preview calls getContractAttachmentUrl with false; like it, it
                // stops quietly when no attachment URL is found.
                if (HRStringUtils.isEmpty(attachmentUrl)) {
                    return;
                }
                String previewRealUrl = ProxyUtils.attachmentPreviewRealUrl(attachmentUrl);
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("ContractEmpProtocolFormPlugin#previewRealUrl:{}", previewRealUrl);
                }

                this.getView().openUrl(previewRealUrl);
            }
        }

    }

    /**
     * 根据单头合同类型、结束日期等带出分录信息
     */
    private void setEntryContractInfo() {
        String entityIdStr = this.getView().getEntityId();
        if ("hlcm_empprotocolnew".equals(entityIdStr)) {
            IDataModel dataModel = this.getModel();
            DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
            // Both branches leave the method when there are no entry rows.
            if (entryEntities.size() == 0) {
                return;
            }
            for (int index = 0; index < entryEntities.size(); index++) {
                DynamicObject entryEntity = entryEntities.get(index);
                // Only rows whose contract type belongs to the employee group get the header
                // values copied in and locked. The other rows only have their end-date must-input
                // state updated.
                if (isEmpContractType(entryEntity)) {
                    entryEntity.set("entrycontractnumber", dataModel.getValue("contractnumber"));
                    entryEntity.set("entrycontracttype", dataModel.getValue("contracttype"));
                    entryEntity.set("entryperiodtype", dataModel.getValue("periodtype"));
                    entryEntity.set("entrystartdate", dataModel.getValue("startdate"));
                    entryEntity.set("entryperiod", dataModel.getValue("period"));
                    entryEntity.set("entryperiodunit", dataModel.getValue("periodunit"));
                    entryEntity.set("entryenddate", dataModel.getValue("enddate"));
                    entryEntity.set("contracttemplate", dataModel.getValue("contractemplate"));
                    // The file name comes from the template set on the line above, so the row's
                    // attachment name follows the header template.
                    String fileName = getFileName(entryEntity);
                    entryEntity.set("attachmentfield1", fileName);
                    // Disabling by row index keeps the copied fields read-only on that row only.
                    this.getView()
                        .setEnable(Boolean.valueOf(false), index, new String[] {"entrycontractnumber", "entrycontracttype",
                            "entryperiodtype", "entrystartdate", "entryperiod", "entryperiodunit", "entryenddate",
                            "contracttemplate", "texthis", "remark"});

                    // 更新是否强输校验
                } else {
                    ContractSignUtils.updateEntryEndDateControlMustByPeriodType(this.getView(), entryEntity, index, false);
                }
            }

            // A single view refresh covers all row updates after the loop.
            this.getView().updateView("entryentity");
        } else if ("hlcm_empprotocolrelieve".equals(entityIdStr)) {
            IDataModel dataModel = this.getModel();
            DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
            if (entryEntities.size() == 0) {
                return;
            }
            // On the cancel bill only the contract type is copied, and no view refresh follows.
            for (DynamicObject entryEntity : entryEntities) {
                entryEntity.set("entrycontracttype", dataModel.getValue("contracttype"));
            }

        }
    }

    /**
     * 分录协议是否是员工协议
     */
    private boolean isEmpContractType(DynamicObject entryEntity) {
        DynamicObject entryContractType = entryEntity.getDynamicObject("entrycontracttype");
        if (HRObjectUtils.isEmpty(entryContractType)) {
            LOGGER.info("entryContractType is empty");
            return false;
        }
        // Compares the entry contract type's "group.id" with the primary key of the employee
        // category.
        if (ContractTypeCatEnum.EMP.getPkId() == entryContractType.getLong("group.id")) {
            return true;
        }
        return false;
    }

    /**
     * 人员合同协议分录信息获取文件名
     */
    private String getFileName(DynamicObject entryEntity) {
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            LOGGER.info("contractTemplate is empty");
            return null;
        }
        // A pre-signed document URL is preferred. Its real path is cut after the last '/', so
        // ".../docs/a.pdf" gives "a.pdf". A path with no '/' is returned whole.
        String url = entryEntity.getString("presigndocurl");
        String fileName;
        if(HRStringUtils.isEmpty(url)){
            DynamicObject attachment = getAttachment(entryEntity);
            if(Objects.isNull(attachment)){
                // Returns null when no attachment is found, which leaves the row's attachment name
                // empty.
                return null;
            }
            fileName = attachment.getString("fattachmentname");
        }else {
            LOGGER.info("signDocUrl:{}",url);
            url = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);
            fileName = url.substring(url.lastIndexOf('/')+1);
        }
        return fileName;
    }

    /**
     * 附件为空情况下获取附件
     */
    private DynamicObject getAttachment(DynamicObject entryEntity) {
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        DynamicObject contractTemplateHis = entryEntity.getDynamicObject("texthis");

        // In VIEW status the attachment is looked up under the history template ("texthis")
        // primary key, using 0 when no history entry is set. In other statuses the current
        // template's key is used. In both cases the key is compared as a string.
        boolean isView = this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW;
        QFilter[] filters = isView
            ? new QFilter[] {new QFilter("fbilltype", "=", "hlcm_contracttemplatehis"),
                new QFilter("finterid", "=",
                    String.valueOf(
                        Optional.ofNullable(contractTemplateHis).map(DataEntityBase::getPkValue).orElseGet(() -> 0L)))}
            : new QFilter[] {new QFilter("fbilltype", "=", "hlcm_contracttemplate"),
                new QFilter("finterid", "=", String.valueOf(contractTemplate.getPkValue()))};
        DynamicObject[] attachments = CommonRepository.query("bos_attachment", String.join(",", "ffileid", "fattachmentname"),
            filters);
        if (attachments == null || attachments.length == 0) {
            LOGGER.info("attachments is empty");
            return null;
        }
        // Only the first attachment is used, and the query sets no ordering.
        return attachments[0];
    }

}
