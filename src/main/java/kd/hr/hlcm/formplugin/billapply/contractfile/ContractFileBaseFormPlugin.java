/*
 * Shared edit-form behaviour for contract and protocol file records. When a record opens in view
 * or edit status, beforeBindData sets field visibility from the sign status and sign way. It also
 * updates the title and head card, loads the page content, and loads the record card lists
 * filtered by the user's data rule; in edit status it then hides the main info panel and stamps
 * modifier and modify time, which leave the form unchanged. A change to the sign company or start
 * date refreshes the sign company history value. The change operation switches the form into
 * edit status, and a successful save or confirmchange switches it back to view and refreshes.
 */
package kd.hr.hlcm.formplugin.billapply.contractfile;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.helper.ContractFileHelper;
import kd.hr.hlcm.business.domian.utils.ContractPageLoadUtils;
import kd.hr.hlcm.business.domian.utils.ContractRecordCardUtils;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSService;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.hlcm.common.utils.FormTitleUtils;
import kd.hr.hlcm.common.utils.HeadCardUtil;

/**
 * 劳动合同档案/员工协议/非员工协议 基类表单插件
 */
public class ContractFileBaseFormPlugin extends HRDataBaseEdit{
    /**
     * Operation keys whose success returns the form from edit to view status; see
     * afterDoOperation.
     */
    private final static Set<String> OPERATE_KEY_SET = Sets.newHashSet("save", "confirmchange");
    @Override
    public void beforeBindData(EventObject event) {
        String entityId = this.getView().getEntityId();
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Any status other than VIEW or EDIT, such as a new record, skips all of this setup.
        if (status == OperationStatus.VIEW || status == OperationStatus.EDIT) {
            //根据签订状态设置字段可见性
            setFieldVisible();

            FormTitleUtils.getInstance().updateFileFormTitleOnViewStatus(this.getView(),
                this.getModel().getDataEntity().getString("name"));
            //显示抬头卡片
            if(HRStringUtils.equals("hlcm_contract",entityId)){
                HeadCardUtil.showContractFileHeadOnViewStatus(this.getView(), this.getModel().getDataEntity());
            }else{
                HeadCardUtil.showEmpAndOtherContractFileHeadOnViewStatus(this.getView(), this.getModel().getDataEntity());
            }
            // 显示加载页面
            ContractPageLoadUtils contractPageLoadHelper = ContractPageLoadUtils.getInstance();
            contractPageLoadHelper.loadPage(this.getView());
            //加载记录卡片，区分
            ContractRecordCardUtils recordCardUtils = ContractRecordCardUtils.getInstance();
            String appId = getView().getFormShowParameter().getCheckRightAppId();
            // The data rule is fetched once, from this entity, a fixed permission item id and the
            // app id the form was opened under. It is then passed to every record card list loaded
            // below.
            QFilter dataRule = IHRCSService.getInstance().getCurrUserDataRuleByEntityNumberAndPermItemId(entityId, "47150e89000000ac",appId);

            //根据表单区分加载主协议或人员履历
            if (HRStringUtils.equals("hlcm_contractfileother", entityId)) {
                //非员工协议档案
                recordCardUtils.showMainContractList(this.getView(), dataRule);
            } else {
                //劳动合同档案/员工协议档案
                recordCardUtils.showOtherHisCardList(this.getView(), dataRule);
            }
            //显示主协议页签
            this.getView().setVisible(Boolean.TRUE, "contractmaininfopanel");
            //显示劳动合同履历信息
            recordCardUtils.showHisCardList(this.getView(), dataRule);
            //修改状态将页签设置为不可见
            if (status == OperationStatus.EDIT) {
                this.getView().setVisible(Boolean.FALSE, "contractmaininfopanel");
                // In edit status the current user and time are written as modifier and modify time
                // at load, before any field is edited.
                this.getModel().setValue("modifier", RequestContext.get().getCurrUserId());
                this.getModel().setValue("modifytime", new Date());
                //最后，界面未修改
                this.getModel().setDataChanged(false);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propertyName = args.getProperty().getName();
        // Both fields run the same update because the history record is looked up from the pair of
        // sign company and start date.
        switch (propertyName) {
            case "actualsigncompany":
                //合同主体
                this.updateFieldActualSignCompanyHis();
                break;
            case "startdate":
                //启用日期
                this.updateFieldActualSignCompanyHis();
                break;
            default:
                break;
        }
    }

    /**
     * 更新合同主体历史
     */
    public void updateFieldActualSignCompanyHis() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject actualSignCompany = dataEntity.getDynamicObject("actualsigncompany");
        // With no sign company chosen nothing happens, and the current history value stays as it
        // is.
        if(actualSignCompany != null){
            // A missing start date falls back to today.
            Date startDate = dataEntity.getDate("startdate") == null?new Date():dataEntity.getDate("startdate");
            //得到启用日期下的合同主体历史
            DynamicObject actualSignCompanyHis = ContractFileHelper.getActualSignCompanyHis(actualSignCompany.getLong("id"),startDate);
            // If no history is found for the start date, the lookup is repeated for today. A null
            // from that second lookup is still written to the field.
            if(actualSignCompanyHis == null){
                //得到当前时间的合同主体历史，时间为当前时间
                actualSignCompanyHis = ContractFileHelper.getActualSignCompanyHis(actualSignCompany.getLong("id"),new Date());
            }
            this.getModel().setValue("actualsigncompanyhis", actualSignCompanyHis);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only a non-null, successful result for save or confirmchange returns the form to view
        // status and invokes refresh. A failed save leaves it in edit status.
        if(args.getOperationResult()!=null && args.getOperationResult().isSuccess() && OPERATE_KEY_SET.contains(operateKey)){
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        // change only switches the status to edit; no data is reloaded here.
        if("change".equals(formOperate.getOperateKey())){
            this.getView().setStatus(OperationStatus.EDIT);
        }
    }

    /**
     * 根据签订状态和签订方式设置字段的显示隐藏
     */
    private void setFieldVisible(){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 取消、终止原因可见性
        Map<String, LocaleString> captionMap = Maps.newHashMapWithExpectedSize(2);
        captionMap.put(ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey(), ResManager.getLocaleString("解除原因", "ContractFileBaseFormPlugin_1", "hr-hlcm-formplugin"));
        captionMap.put(ContractFileSignStatusEnum.STOP_SIGNED.getCombKey(), ResManager.getLocaleString("终止原因", "ContractFileBaseFormPlugin_2", "hr-hlcm-formplugin"));
        String signStatus = dataEntity.getString("signstatus");
        // The map also serves as the visibility test. Only CANCEL_SIGN and STOP_SIGNED have a
        // caption, so for any other status, including null, both reason fields are hidden.
        LocaleString caption = captionMap.get(signStatus);
        boolean isVisible = null != caption;
        this.getView().setVisible(isVisible, "cancelreason");
        this.getView().setVisible(isVisible, "cancelreasontype");
        if(isVisible){
            // The reason type label follows the status, using the caption taken from the map for
            // that status.
            BasedataEdit contractReason = this.getControl("cancelreasontype");
            contractReason.setCaption(caption);
        }
        // 签订方式是纸质时，附件字段才显示
        String signWay = dataEntity.getString("signway");
        // The paper attachment shows only when the sign way equals the PAPER key; a null sign way
        // hides it.
        this.getView().setVisible(HRStringUtils.equals(signWay, SignWayEnum.PAPER.getCombKey()), "paperattachment");

    }
}
