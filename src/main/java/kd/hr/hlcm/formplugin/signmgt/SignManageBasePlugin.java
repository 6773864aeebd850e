/*
 * Drives the shared contract-signing detail page by arranging panels, captions and buttons around
 * the bound record's business type, protocol type and handle status. Before binding, it fills the
 * main-contract card, hides the panels that do not fit the business type, binds attachments and
 * hides action buttons. Button visibility depends on the sign tab resolved from the form id and on
 * the process status of the matching hlcm_activity row. After binding, it shows the head card and
 * sets up the multi-protocol controls. It also serves the contract download and preview
 * operations, and it refreshes the page when the stop dialog reports success.
 */
package kd.hr.hlcm.formplugin.signmgt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.ContractTplService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.domian.utils.AttachmentUtils;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.business.domian.utils.ProxyUtils;
import kd.hr.hlcm.business.domian.utils.SignListPermissionUtils;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.formplugin.utils.CardInfoHelper;
import kd.hr.hlcm.formplugin.utils.HLCMCommonPluginUtils;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;
import kd.sdk.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.sdk.hr.hlcm.common.enums.ProcessStatusEnum;

/**
 * 签订详情基础页面 <br>
 * 处理多个页面公共的逻辑 <br>
 *
 */
public final class SignManageBasePlugin extends HRDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(SignManageBasePlugin.class);

    /**
     * Key of the old-contract panel: hidden for new, renew and change records, and relabelled by
     * setTitleByStatus for business types 4 to 6, the only ones that keep it.
     */
    private static final String OLD_CONTRACTPANEL = "oldcontractpanelap";

    /**
     * Panel keys used by setDefaultViewValue, where each business type hides every panel except
     * the ones that belong to it.
     */
    private static final String PANEL_NEW = "newpanel";
    private static final String PANEL_RENEW = "renewpanel";
    private static final String PANEL_CHANGE = "changepanel";
    private static final String PANEL_TOSIGN = "tosignpanelap";
    /**
     * The key is used as it stands. This panel stays visible only for business type 1 with
     * protocol type "3", or for an unrecognised business type.
     */
    private static final String PANEL_MAINCON = "mianconpanelap";

    //已终止的流程信息展示面板
    private static final String STOPINFO_PANELAP = "stopinfopanelap";

    /**
     * The order matters: panels are hidden before the button and stop-panel checks run, and those
     * checks read handlestatus from the already loaded data entity.
     */
    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        // 服务入参：对象实体
        final DynamicObject dataEntity = this.getModel().getDataEntity();
        // 页面
        final IFormView formView = this.getView();

        // 主合同信息
        CardInfoHelper.getInstance().setMainConInfo(dataEntity, formView);


        //设置默认的值
        setDefaultViewValue();

        // 绑定附件控件
        AttachmentUtils.bindAttachment(formView);

        //按钮显示控制
        setButtonVisible();

        //处理状态为已终止时显示已终止的信息
        setStopFlexView();
    }

    /**
     * The stop-info panel is set both ways, visible exactly when handlestatus equals the
     * PROCESSEND comb key and hidden otherwise.
     */
    private void setStopFlexView() {
        String handleStatus = (String) getModel().getValue("handlestatus");
        if (HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey())) {
            getView().setVisible(Boolean.TRUE, STOPINFO_PANELAP);
        } else {
            getView().setVisible(Boolean.FALSE, STOPINFO_PANELAP);
        }
    }


    /**
     * Runs once the data is bound, so the head card and the template controls work on the loaded
     * entity.
     */
    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        // 页面
        final IFormView view = this.getView();
        // Model
        final IDataModel model = this.getModel();
        HeadCardUtil.showBillHeadView(view, model.getDataEntity(), "3");

        // The custom param "showway" equal to "hstc" hides the title panel. Any failure here is
        // logged and rethrown as a system-error KDException, and setConTempBtnView is then never
        // reached.
        try {
            String showway = (String) getView().getFormShowParameter().getCustomParam("showway");
            if (HRStringUtils.equals("hstc", showway)) {
                view.setVisible(false, "titlepanel");
            }
        } catch (Exception exe) {
            LOGGER.error("SignManageBasePlugin.afterBindData", exe);
            throw new KDException(exe, BosErrorCode.systemError);
        }
        setConTempBtnView();
    }

    /**
     * Only the "topcontractdownload" and "topcontractpreview" operation keys are handled here.
     * Both fetch the contract attachment URL and convert it through ProxyUtils.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        final String operateKey = operate.getOperateKey();
        //签订任务合同下载按钮
        if(HRStringUtils.equals(operateKey, "topcontractdownload")){
            String attachmentUrl = getContractAttachmentUrl(true);
            // An empty URL ends the download branch silently, without sending any client action.
            if(HRStringUtils.isEmpty(attachmentUrl)){
                return;
            }
            String downloadRealUrl = ProxyUtils.attachmentDownloadRealUrl(attachmentUrl);
            // The download is started by pushing a "download" action with the converted URL
            // through the client view proxy that the model provides.
            IClientViewProxy clientViewProxy = this.getModel().getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", downloadRealUrl);
        }
        //签订任务合同预览按钮
        else if(HRStringUtils.equals(operateKey, "topcontractpreview")){
            // The preview branch passes false to get a preview URL and opens the converted result
            // in the view; like download, it ends silently on an empty URL.
            String attachmentUrl = getContractAttachmentUrl(false);
            if(HRStringUtils.isEmpty(attachmentUrl)){
                return;
            }
            String previewRealUrl = ProxyUtils.attachmentPreviewRealUrl(attachmentUrl);
            getView().openUrl(previewRealUrl);
        }
    }

    /**
     * 获取合同附件的预览或下载URL
     * @return 附件URL
     */
    private String getContractAttachmentUrl(boolean download) {
        // The flag is true for download and false for preview, as the two call sites in
        // afterDoOperation show. The first two arguments are always fixed to false and 0.
        return ContractTplService.getPreviewOrDownloadUrl(false, 0, download, getView(), getModel());
    }

    /**
     * Reacts only to the "stop" action id. A null return or anything other than "success" does
     * nothing. Success shows a notification and invokes "refresh", so the page reloads with the
     * new status.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if (HRStringUtils.equals("stop", actionId)) {
            if (returnData != null && HRStringUtils.equals("success", returnData.toString())) {
                this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "SignManageBasePlugin_0", "hr-hlcm-formplugin", new Object[0]));
                this.getView().invokeOperation("refresh");
            }
        }

    }

    /**
     * 按钮显示控制
     */
    private void setButtonVisible() {
        // For an ended record, all five action buttons are hidden and the method returns before
        // the form-id lookup and the activity query.
        IFormView formView = getView();
        String handleStatus = getModel().getDataEntity().getString("handlestatus");
        if (HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey())) {
            formView.setVisible(false, "companysign", "beginsign", "compsign", "stopsign", "confirmarchive");
            return;
        }
        // The form id decides which SignTabEnum, and so which activity and which permission
        // checks, apply.
        String formId = formView.getFormShowParameter().getFormId();
        // 这些列表页面不做按钮控制
        List<String> excludeForm = Arrays.asList(SignTabEnum.P_STOP.getSourceListFormId(),
                SignTabEnum.P_ARCHIVE.getSourceListFormId(), SignTabEnum.E_STOP.getSourceListFormId(),
                SignTabEnum.E_ARCHIVE.getSourceListFormId());
        // On the stop and archive list forms, the buttons are left as declared.
        if (excludeForm.contains(formId)) {
            return;
        }
        SignTabEnum signEnum = SignTabEnum.getSignEnum(formId);
        // 列表ID
        String listFormId = signEnum.getListFormId();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Finds the activity of this sign tab for the current sign apply and reads only its
        // processstatus.
        QFilter[] filters = {new QFilter("activityins.activity.id", "=", signEnum.getActivityId()),
                new QFilter("signapply.id", "=", dataEntity.getLong("id"))};
        DynamicObject activity = CommonRepository.queryOne("hlcm_activity", "processstatus", filters);
        // When no activity row exists, no button is hidden.
        if (activity == null) {
            return;
        }
        String processStatus = activity.getString("processstatus");
        // Each tab hides its action button unless the status is PENDING and the user holds the
        // matching permission. For example, P_COMP with a PROCESSED status hides compsign, and
        // stopButtonVisible hides stopsign as well.
        switch (signEnum) {
            case P_BEGIN:
            case E_BEGIN:
                // 终止签订按钮
                stopButtonVisible(formView, listFormId, processStatus);
                // 发起签订按钮
                ActivityStatusEnum activityStatusEnum = ISignManageService.getInstance().getActivityStatusEnum(dataEntity);
                // The begin button depends on the activity status from the sign service, not on
                // processStatus, and also needs begin-sign permission.
                boolean beginSignVisible = ISignManageService.getInstance().isAbleBeginSign(activityStatusEnum)
                        && SignListPermissionUtils.checkBeginSignPermission(listFormId);
                if (!beginSignVisible) {
                    formView.setVisible(false, "beginsign");
                }
                break;
            case P_COMP:
                stopButtonVisible(formView, listFormId, processStatus);
                boolean compSignVisible =
                        HRStringUtils.equals(processStatus, ProcessStatusEnum.PENDING.getValue())
                                && SignListPermissionUtils
                                .checkCompSignPermission(listFormId);
                if (!compSignVisible) {
                    formView.setVisible(false, "compsign");
                }
                break;
            // The check tabs never call stopButtonVisible, so the stopsign button is not touched
            // here.
            case P_CHECK:
            case E_CHECK:
                // 确认归档按钮
                boolean archiveVisible =
                        HRStringUtils.equals(processStatus, ProcessStatusEnum.PENDING.getValue())
                                && SignListPermissionUtils
                                .checkArchiveSignPermission(listFormId);
                if (!archiveVisible) {
                    formView.setVisible(false, "confirmarchive");
                }
                break;
            case E_CSIGN:
                stopButtonVisible(formView, listFormId, processStatus);
                // 公司签署
                boolean companySignVisible =
                        HRStringUtils.equals(processStatus, ProcessStatusEnum.PENDING.getValue())
                                && SignListPermissionUtils
                                .checkCSignSignPermission(listFormId);
                if (!companySignVisible) {
                    formView.setVisible(false, "companysign");
                }
                break;
            // The e-sign and confirm tabs control only the stop button.
            case E_ESIGN:
                stopButtonVisible(formView, listFormId, processStatus);
                break;
            case E_CONFIRM:
                stopButtonVisible(formView, listFormId, processStatus);
                break;
            default:
                break;
        }
    }

    /**
     * 多协议场景下设置查看按钮的显示
     */
    private void setConTempBtnView() {
        //协议类型
        String protocolType = this.getModel().getDataEntity().getString("protocoltype");

        // yg holds for a YG protocol on a NEW business type. com holds for a CON protocol on NEW,
        // RENEW or CHANGE.
        boolean yg = ProtocolTypeEnum.YG.getCombKey().equals(this.getModel().getDataEntity().getString("protocoltype")) &&
                Objects.equals(BusinessTypeEnum.NEW.getCombKey(), this.getModel().getDataEntity().getString("businesstype"));
        boolean com = ProtocolTypeEnum.CON.getCombKey().equals(this.getModel().getDataEntity().getString("protocoltype")) && Arrays.
                asList(BusinessTypeEnum.NEW.getCombKey(),
                        BusinessTypeEnum.RENEW.getCombKey(),
                        BusinessTypeEnum.CHANGE.getCombKey()).
                contains(this.getModel().getDataEntity().getString("businesstype"));
        //针对指定场景显示多协议信息标签页
        if (com || yg) {
            // A CON record is checked against the CON category and a YG record against EMP. The
            // template button and both side-contract flexes are then shown or hidden together, by
            // one result for this record id.
            ContractTypeCatEnum contractTypeCatEnum = com ? ContractTypeCatEnum.CON : ContractTypeCatEnum.EMP;
            final boolean visible = ContractSignUtils.isVisible(contractTypeCatEnum, this.getModel().getDataEntity().getLong("id"));
            getView().setVisible(visible,"templatebtnflex", "sidecontractflex", "sidecontractflex1");
        }

        //FS 协议类型下设置预览和下载的显示
        if (ProtocolTypeEnum.FS.getCombKey().equals(protocolType)) {
            // FS protocol records get their preview and download visibility from the shared
            // helper.
            HLCMCommonPluginUtils.preViewAndDownLoadView(getModel(), getView());
        }

        //当期的协议无多合同的设置
        if (!ProtocolTypeEnum.CON.getCombKey().equals(this.getModel().getDataEntity().getString("protocoltype")) && !ProtocolTypeEnum.YG.getCombKey().equals(this.getModel().getDataEntity().getString("protocoltype"))) {
            //不显示查看按钮
            this.getView().setVisible(false, "sidecontractflex", "sidecontractflex1");
            //隐藏多合同签订时的字段
            this.getView().setVisible(false, "empsignstatus", "compsignstatus", "otherprotocol", "contractremark");
            // This branch runs for any protocol type other than CON and YG. It hides the
            // side-contract flexes, the multi-contract header fields and the entry columns. The
            // nine template fields are hidden in both branches, so they never show.
            this.getView().setVisible(false, "entryempsignstatus", "entryattachment", "entrycompsignstatus");

            this.getView().setVisible(false, "contempnumber", "contempnumberhis", "contemptype", "contemptypehis", "contracttypecat", "signwaytemp", "econfig", "signwaytemphis", "econfighis");

            //复杂字段修改名称
            Map<String, Object> nameValueMap = new HashMap<>();
            // The same loaded string is placed under zh_CN and en_US, so both locales show one
            // caption on the contractsigntemp container.
            String containerName = ResManager.loadKDString("签署多份其他附属协议信息", "SignManageBasePlugin_20", "hr-hlcm-formplugin", new Object[0]);
            nameValueMap.put("zh_CN", containerName);
            nameValueMap.put("en_US", containerName);
            Map<String, Object> controlConfigMap = new HashMap<>();
            controlConfigMap.put("text", nameValueMap);
            this.getView().updateControlMetadata("contractsigntemp", controlConfigMap);
        } else {
            this.getView().setVisible(false, "contempnumber", "contempnumberhis", "contemptype", "contemptypehis", "contracttypecat", "signwaytemp", "signwaytemphis", "econfig", "econfighis");
        }
    }

    /**
     * Returns true only when the entry's contract type is set and its group.id equals the pk id of
     * CON or EMP. An empty contract type is logged and gives false.
     */
    private boolean isContractType(DynamicObject entryEntity) {
        DynamicObject entryContractType = entryEntity.getDynamicObject("entrycontracttype");
        if (HRObjectUtils.isEmpty(entryContractType)) {
            LOGGER.info("entryContractType is empty");
            return false;
        }
        if (ContractTypeCatEnum.CON.getPkId() == entryContractType.getLong("group.id") ||
                ContractTypeCatEnum.EMP.getPkId() == entryContractType.getLong("group.id")) {
            return true;
        }
        return false;
    }

    /**
     * stopsign is hidden if the record has ended, if the process status is PROCESSED or if stop
     * permission is missing. For example, PENDING with permission on an open record keeps it
     * visible. An ended record also loses the company, begin and comp sign buttons.
     */
    private void stopButtonVisible(IFormView formView, String listFormId, String processStatus) {
        String handleStatus = (String) getModel().getValue("handlestatus");
        boolean processEnded = HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey());
        if (processEnded) {
            formView.setVisible(false, "companysign", "beginsign", "compsign");
        }
        boolean processed = HRStringUtils.equals(processStatus, ProcessStatusEnum.PROCESSED.getValue());
        boolean hasStopPermission = SignListPermissionUtils.checkStopSignPermission(listFormId);
        if (processEnded || processed || !hasStopPermission) {
            formView.setVisible(false, "stopsign");
        }
    }

    /**
     * 按业务类型调整默认视图
     */
    private void setDefaultViewValue() {
        // Code meanings come from the case comments: 1 is entry, 2 renew, 3 change, and 4 to 6
        // cancel, terminate and postpone. businesstype must be non-null, since a switch on a null
        // String throws NullPointerException.
        IDataModel model = getModel();
        IFormView view = getView();
        DynamicObject dataEntity = model.getDataEntity();
        String businessType = dataEntity.getString("businesstype");
        String protocolType = dataEntity.getString("protocoltype");
        switch (businessType) {
            case "1":
                //入职
                if (HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), protocolType)) {
                    //可见试用期，不可见其他面板
                    view.setVisible(false, OLD_CONTRACTPANEL, PANEL_RENEW, PANEL_CHANGE, PANEL_NEW, PANEL_MAINCON);
                    //签订延迟原因不显示
                    view.setVisible(false, "signreason");
                    //试用期附带值
                    BigDecimal probationPeriod = dataEntity.getBigDecimal("probationperiod");
                    // The period is shown only when it is non-zero and a unit is set. It is
                    // rounded half-up to a whole number and joined with the unit text, so 3.5
                    // becomes "4" followed by the unit's value.
                    String probationUnit = dataEntity.getString("probationunit");
                    if (probationPeriod.compareTo(BigDecimal.ZERO) != 0 && HRStringUtils.isNotEmpty(probationUnit)) {
                        String probationPeriodUnit = probationPeriod.setScale(0, RoundingMode.HALF_UP)
                                + ProbationUnitEnum.getValueByKey(probationUnit);
                        model.setValue("probationperiodunit", probationPeriodUnit);
                    }

                } else if (HRStringUtils.equals(ProtocolTypeEnum.FS.getCombKey(), protocolType)) {
                    //隐藏面板和试用期字段
                    view.setVisible(false, OLD_CONTRACTPANEL, PANEL_RENEW, PANEL_CHANGE, PANEL_NEW);
                    // Protocol "3" keeps the to-sign and main-contract panels and hides only the
                    // probation fields.
                    view.setVisible(false, "probationstartdate", "probationenddate", "probationperiodunit");

                } else if (HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), protocolType)) {
                    //隐藏面板和试用期字段
                    view.setVisible(false, OLD_CONTRACTPANEL, PANEL_RENEW, PANEL_CHANGE, PANEL_NEW, PANEL_MAINCON);
                    // Protocol "2" hides the probation fields and retitles the to-sign panel for a
                    // new employment agreement.
                    view.setVisible(false, "probationstartdate", "probationenddate", "probationperiodunit");
                    //修改待签面板标题
                    Map<String, Object> nameValueMap = new HashMap<>();
                    String containerName = ResManager.loadKDString("待新签用工协议信息", "SignManageBasePlugin_21", "hr-hlcm-formplugin", new Object[0]);
                    nameValueMap.put("zh_CN", containerName);
                    nameValueMap.put("en_US", containerName);
                    Map<String, Object> controlConfigMap = new HashMap<>();
                    controlConfigMap.put("text", nameValueMap);
                    this.getView().updateControlMetadata("tosignpanelap", controlConfigMap);
                } else {
                    // An unknown protocol type is only logged, and no panel is hidden for it.
                    LOGGER.warn("protocolType|{}", protocolType);
                }
                break;
            case "2":
                //续签
                //隐藏旧协议面板
                view.setVisible(false, OLD_CONTRACTPANEL, PANEL_NEW, PANEL_CHANGE, PANEL_TOSIGN, PANEL_MAINCON);
                // Renewal keeps only the renew panel, and CardInfoHelper fills its contents.
                CardInfoHelper.getInstance().setRenewConInfo(model, view);
                break;
            case "3":
                //变更
                //隐藏旧协议面板
                view.setVisible(false, OLD_CONTRACTPANEL, PANEL_NEW, PANEL_RENEW, PANEL_TOSIGN, PANEL_MAINCON);
                //设置变更面板的信息
                CardInfoHelper.getInstance().setChangeConInfo(model, view);
                break;
            // Cancel, terminate and postpone keep only the old-contract panel, which setCSPView
            // then relabels.
            case "4":
            case "5":
            case "6":

                //解除、终止、顺延
                //隐藏面板
                view.setVisible(false, PANEL_CHANGE, PANEL_NEW, PANEL_RENEW, PANEL_TOSIGN, PANEL_MAINCON);
                //设置面板信息
                setCSPView();
                break;
            default:
                break;

        }

    }

    /**
     * 设置解除，终止顺延的单据面板信息
     */
    private void setCSPView() {
        // Switches on the same business type as setDefaultViewValue and is reached only for codes
        // 4 to 6.
        DynamicObject dataEntity = getModel().getDataEntity();
        String businessType = dataEntity.getString("businesstype");
        switch (businessType) {
            case "4":
                // 解除签署
                setTitleByStatus(ResManager.loadKDString("解除合同信息", "SignManageBasePlugin_2", "hr-hlcm-formplugin", new Object[0]),
                        ResManager.loadKDString("备注", "SignManageBasePlugin_17", "hr-hlcm-formplugin", new Object[0]),
                        ResManager.loadKDString("合同解除日期", "SignManageBasePlugin_8", "hr-hlcm-formplugin", new Object[0]));
                // Copies the signed date, contract type and sign way into the cancel-specific
                // fields so the cancel panel can show them.
                getModel().setValue("signeddateforcancel", dataEntity.get("signeddate"));
                getModel().setValue("contracttypeforcancel", dataEntity.get("contracttype"));
                getModel().setValue("signwayforcancel", dataEntity.get("signway"));
                //设置解除签订需要用到的基本信息
                Map<String, Object> propsFlex = new HashMap<>(1);
                // The protocol type's localized label fills the %1$s slot of the container title.
                propsFlex.put("text", new LocaleString(String
                        .format(ResManager.loadKDString("待新签的%1$s解除协议", "SignManageBasePlugin_16", "hr-hlcm-formplugin", new Object[0]),
                                ProtocolTypeEnum.loadKDStringByKey(dataEntity.getString("protocoltype")))));

                IFormView view = getView();
                view.updateControlMetadata("contractsigntemp", propsFlex);

                // The reason-type control is cast to BasedataEdit, so the form must declare it
                // with that type.
                BasedataEdit textCtl = (BasedataEdit) view.getControl("cancelreasontype");
                textCtl.setCaption(new LocaleString(ResManager.loadKDString("解除原因", "SignManageBasePlugin_18", "hr-hlcm-formplugin", new Object[0])));
                break;
            case "5":
                //合同终止
                setTitleByStatus(ResManager.loadKDString("终止合同信息", "SignManageBasePlugin_4", "hr-hlcm-formplugin", new Object[0]),
                        ResManager.loadKDString("备注", "SignManageBasePlugin_17", "hr-hlcm-formplugin", new Object[0]),
                        ResManager.loadKDString("合同终止日期", "SignManageBasePlugin_9", "hr-hlcm-formplugin", new Object[0]));
                BasedataEdit textCtlStop = (BasedataEdit) getView().getControl("cancelreasontype");
                textCtlStop.setCaption(new LocaleString(ResManager.loadKDString("终止原因", "SignManageBasePlugin_19", "hr-hlcm-formplugin", new Object[0])));
                break;
            // Postpone changes only the three captions. The reason-type caption and the cancel
            // fields are left as they are.
            case "6":
                setTitleByStatus(ResManager.loadKDString("顺延合同信息", "SignManageBasePlugin_6", "hr-hlcm-formplugin", new Object[0]),
                        ResManager.loadKDString("备注", "SignManageBasePlugin_17", "hr-hlcm-formplugin", new Object[0]),
                        ResManager.loadKDString("顺延结束日期", "SignManageBasePlugin_10", "hr-hlcm-formplugin", new Object[0]));
                break;
            default:
                break;
        }
    }

    /**
     * Retitles the old-contract panel and relabels the cancelreason and canceldate fields. The
     * casts require those controls to be TextEdit and DateEdit.
     */
    private void setTitleByStatus(String flexCaption, String markCaption, String dateCaption) {
        Map<String, Object> propsFlex = new HashMap<String, Object>(1);
        propsFlex.put("text", new LocaleString(flexCaption));
        IFormView view = getView();
        view.updateControlMetadata(OLD_CONTRACTPANEL, propsFlex);

        TextEdit textCtl = (TextEdit) view.getControl("cancelreason");
        textCtl.setCaption(new LocaleString(markCaption));

        DateEdit control = (DateEdit) view.getControl("canceldate");
        control.setCaption(new LocaleString(dateCaption));
    }

}
