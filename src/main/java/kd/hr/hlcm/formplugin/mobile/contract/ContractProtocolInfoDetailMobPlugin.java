/*
 * Shows, read only, the detail of one protocol row from a parent contract form. preOpenForm forces
 * view status and picks a caption from the viewtype custom parameter. beforeBindData copies
 * protocoltype and the parent's current entryentity row into this page's own fields. It fills
 * different fields for FS protocols than for all other protocol types. Any of the four preview
 * controls opens the attachment that ContractApplyMobHelper resolves for the same parent row.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.formplugin.utils.ContractCommonHelper;

/**
 * 其他附属协议信息详情
 *
 */
public final class ContractProtocolInfoDetailMobPlugin extends AbstractMobFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(ContractProtocolInfoDetailMobPlugin.class);
    /**
     * Two arrow icons and two flex cards; all four share one branch in click and show the same
     * preview.
     */
    private static final String VECTORAP = "vectorap";
    private static final String VECTORAP1 = "vectorap1";
    private static final String ENTRYTEMPLATE_FLEX = "entrytemplateflex";
    private static final String ENTRYATTACHMENT_FLEX = "entryattachmentflex";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registration must cover all four keys that click lists, or those taps are lost.
        Vector vectorDown = getControl(VECTORAP);
        vectorDown.addClickListener(this);
        Vector vectorDown1 = getControl(VECTORAP1);
        vectorDown1.addClickListener(this);
        addClickListeners(ENTRYTEMPLATE_FLEX,ENTRYATTACHMENT_FLEX);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        Map<String,Object> params = formShowParameter.getCustomParams();
        String viewtype = (String)params.get("viewtype");
        // Status is forced to VIEW for every caller, with or without viewtype.
        formShowParameter.setStatus(OperationStatus.VIEW);
        // Captions: "1", "con_cancel", "3" and "yg_cancel" each load a localized caption. When
        // viewtype is absent or empty the caption is left alone. Example: the renewal form passes
        // "1" and gets the caption for other subsidiary protocols.
        if(HRStringUtils.isNotEmpty(viewtype)){
            String billName = null;
            if(viewtype.equals("1")){
                billName = ResManager.loadKDString("待新签其他附属协议信息","ContractProtocolInfoDetailMobPlugin_0",
                             "hr-hlcm-formplugin",new Object[0]);
            } else if(viewtype.equals("con_cancel")){
                billName = ResManager.loadKDString("待新签的劳动合同解除协议","ContractProtocolInfoDetailMobPlugin_1",
                     "hr-hlcm-formplugin",new Object[0]);
            } else if(viewtype.equals("3")){
                billName = ResManager.loadKDString("合同签署模板","ContractProtocolInfoDetailMobPlugin_2",
                                   "hr-hlcm-formplugin",new Object[0]);
            }else if(viewtype.equals("yg_cancel")){
                billName = ResManager.loadKDString("待新签的用工协议解除协议","ContractProtocolInfoDetailMobPlugin_3",
                                              "hr-hlcm-formplugin",new Object[0]);
            }
            formShowParameter.setCaption(billName);
        }
    }
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Precondition: this page must be opened as a child of a form whose model has protocoltype
        // and an entryentity entry.
        IFormView parentView = getView().getParentView();
        IDataModel parentModel = parentView.getModel();
        String protocolType = parentModel.getDataEntity().getString("protocoltype");
        getModel().setValue("protocoltype",protocolType);
        // The helper gets this view after protocoltype is set on it and before any row values are
        // filled in.
        ContractApplyMobHelper.getInstance().isDetailTemplateView(getView());
        // The row shown is whichever entryentity row the parent reports as current at bind time.
        int index = parentModel.getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRowEntity = parentModel.getEntryRowEntity("entryentity", index);
        // Any protocol type other than FS fills the contract number, type, period and date fields.
        if(ProtocolTypeEnum.getValueByKey(protocolType) != ProtocolTypeEnum.FS){
            getModel().setValue("entrycontractnumber", entryRowEntity.getString("entrycontractnumber"));
            getModel().setValue("entrycontracttype",entryRowEntity.getLong("entrycontracttype.id"));
            getModel().setValue("entryperiodtype",entryRowEntity.getLong("entryperiodtype.id"));
            getModel().setValue("entrystartdate",entryRowEntity.getDate("entrystartdate"));
            // The period type id is compared with NONFIXED's primary key. For a non-fixed term,
            // entryperiod and entryenddate stay unset.
            boolean nonFixed = ContractPeriodTypeEnum.NONFIXED.getPkId() == (entryRowEntity.getLong("entryperiodtype.id"));
            if(!nonFixed){
                BigDecimal period = entryRowEntity.getBigDecimal("entryperiod");
                String periodUnit = entryRowEntity.getString("entryperiodunit");
                // The period becomes text rounded to one decimal HALF_UP, then a space, then the
                // unit's display text. Example: 2.25 with a year unit key gives "2.3 " followed by
                // that unit's text.
                getModel().setValue("entryperiod",
                        period.setScale(1,RoundingMode.HALF_UP).toString().concat(" ")
                                .concat(PeriodUnitEnum.getValueByKey(periodUnit)));
                getModel().setValue("entryenddate",entryRowEntity.getDate("entryenddate"));
            }
            // 合同模板文本型附件
            getModel().setValue("contracttemplate", entryRowEntity.getLong("texthis.id"));
        }else {
            // FS protocols put the template into contracttemplate1, and also fill an attachment
            // file name and a contract type category name that the helper derives from the row.
            getModel().setValue("contracttemplate1", entryRowEntity.getLong("texthis.id"));
            // 附件
            String fileName = ContractCommonHelper.getInstance().getFileName(entryRowEntity,getView().getParentView());
            getModel().setValue("attachmentfield1",fileName);

            // 合同类别
            String contractTypeCateName = ContractCommonHelper.getInstance().getContractTypeCatName(entryRowEntity);
            getModel().setValue("contracttypecat",contractTypeCateName);
        }

        // 通用
        getModel().setValue("opperson",entryRowEntity.getString("opperson.name"));
        getModel().setValue("opdate",entryRowEntity.getDate("opdate"));
        getModel().setValue("remark",entryRowEntity.getString("remark"));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key){
            case VECTORAP:
            case VECTORAP1:
            case ENTRYTEMPLATE_FLEX:
            case ENTRYATTACHMENT_FLEX: {
                // Trace-id logs bracket building the URL and previewing it, so the two entries can
                // be matched to one request.
                LOGGER.info("ContractProtocolInfoDetailMobPlugin#view#start#traceid:{}",
                    RequestContext.get().getTraceId());
                IFormView parentView = getView().getParentView();
                // The same parent current-row index as in beforeBindData is used, so the preview
                // matches the fields on screen.
                int index = parentView.getModel().getEntryCurrentRowIndex("entryentity");
                getView().previewAttachment(ContractApplyMobHelper.getInstance().getPreviewUrlAttachment(index,parentView));
                LOGGER.info("ContractProtocolInfoDetailMobPlugin#view#end#traceid:{}",
                    RequestContext.get().getTraceId());
                break;
            }
            default:
                break;
        }
    }
}
