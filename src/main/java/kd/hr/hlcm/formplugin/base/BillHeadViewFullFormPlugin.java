/*
 * Fills the header labels of a contract page from the JSON object passed as the custom parameter
 * "data". Each value goes to LabelOperateUtils.setLabelOrHideOther together with its label key and
 * any title or container keys. Before binding it loads the person info card. After binding it uses
 * the parent view's entity to choose where the status comes from. On the listed sign tabs it uses
 * the process status queried for the parent's record. Otherwise it uses the handle and active
 * statuses carried in the data.
 */
package kd.hr.hlcm.formplugin.base;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.utils.ContractPageLoadUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.hr.hlcm.common.utils.LabelOperateUtils;

/**
 * 单据头合同页面查看插件
 */
public final class BillHeadViewFullFormPlugin extends HRDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(BillHeadViewFullFormPlugin.class);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Here the parent view's entity id is used only in the log line; isSignBillTab reads it
        // again on its own.
        String entityId = getView().getParentView().getEntityId();
        // Without the "data" custom parameter nothing is bound, and every label keeps its designed
        // state.
        JSONObject data = (JSONObject)getView().getFormShowParameter().getCustomParam("data");
        if (data == null) {
            return;
        }
        String billNo = data.getString("billno");

        LOGGER.info("BillHeadViewFullFormPlugin====#billNo:{},entityId:{} ", billNo, entityId);

        IFormView view = this.getView();

        LabelOperateUtils.setLabelOrHideOther(view, data.getString("name"), "contractname", "contractflex");

        String contractStatus = data.getString("contractstatus");

        LabelOperateUtils.setLabelOrHideOther(view, contractStatus, "contractstatus", "signstatustitle");

        // 流程状态
        String processStatus = getProcessStatus();
        // The process status query always runs, even off the sign tabs. If it yields empty text, a
        // sign tab also falls back to handlestatus and activestatus from the data.
        if (isSignBillTab() && HRStringUtils.isNotEmpty(processStatus)) {
            LabelOperateUtils.setLabelOrHideOther(view, processStatus, "activestatus");
            // 合同流程处理状态隐藏
            LabelOperateUtils.setLabelOrHideOther(view, "", "handlestatus");
        }
        else {
            // 合同流程处理状态
            LabelOperateUtils.setLabelOrHideOther(view, data.getString("handlestatus"), "handlestatus");
            LabelOperateUtils.setLabelOrHideOther(view, data.getString("activestatus"), "activestatus");
        }

        LabelOperateUtils.setLabelOrHideOther(view, data.getString("signstatus"), "signstatus");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("billno"), "billno");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("createtime"), "createtime", "createtimetitle");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("creator"), "creator", "creatortitle");

        LabelOperateUtils.setLabelOrHideOther(view, data.getString("org"), "org", "orgtitle");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("ermanorg"), "ermanorg", "ermanorgtitle");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("businesstype"), "businesstype", "businesstypetitle");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("signway"), "signway");
        // For the CON protocol type, billstatus receives empty text. Other types get the value
        // under the camel-case key billStatus, unlike the lowercase keys used everywhere else.
        if (!HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), data.getString("protocoltype"))) {
            LabelOperateUtils.setLabelOrHideOther(view, data.getString("billStatus"), "billstatus");
        }
        else {
            LabelOperateUtils.setLabelOrHideOther(view, "", "billstatus");
        }
        // The billname label is only touched when a name is present, so an empty or missing value
        // leaves the label as designed.
        if (HRStringUtils.isNotEmpty(data.getString("billname"))) {
            LabelOperateUtils.setLabelOrHideOther(view, data.getString("billname"), "billname");
        }

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // beforeBindData runs ahead of afterBindData, so the person info card is loaded before any
        // header label is set.
        ContractPageLoadUtils.getInstance().loadPersonInfoCard(this.getView());
    }

    /**
     * 是否签订tab页
     * @return boolean
     */
    private Boolean isSignBillTab() {
        String entityId = this.getView().getParentView().getEntityId();
        // Lists the source list form ids of the eight sign tabs, E_BEGIN through P_CHECK. A null
        // or empty parent entity id never matches.
        ArrayList<Object> signBillLists = Lists.newArrayList(SignTabEnum.E_BEGIN.getSourceListFormId(),
            SignTabEnum.E_CONFIRM.getSourceListFormId(), SignTabEnum.E_ESIGN.getSourceListFormId(),
            SignTabEnum.E_CSIGN.getSourceListFormId(), SignTabEnum.E_CHECK.getSourceListFormId(),
            SignTabEnum.P_BEGIN.getSourceListFormId(), SignTabEnum.P_COMP.getSourceListFormId(),
            SignTabEnum.P_CHECK.getSourceListFormId());
        if (HRStringUtils.isNotEmpty(entityId) && signBillLists.contains(entityId)) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前列表页的单据流程状态
     * @return 流程状态
     */
    private String getProcessStatus() {
        IFormView parentView = this.getView().getParentView();
        DynamicObject dataEntity = parentView.getModel().getDataEntity();
        long primaryKeyValue = dataEntity.getLong("id");
        // An id of 0 means the parent record has no primary key yet, so there is nothing to look
        // up.
        if (primaryKeyValue == 0) {
            return "";
        }
        String entityId = dataEntity.getDataEntityType().getName();
        // The parent's entity name is mapped to a list form id. That form's entity type must carry
        // a signapply property, otherwise the filter below cannot be built and empty text is
        // returned.
        String formId = SignTabEnum.getListFormIdByFormId(entityId);
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        if (!type.getProperties().containsKey("signapply")) {
            return "";
        }
        // Matches rows whose activity instance is bound to the parent's entity and whose sign
        // application is the parent record. Only the first match's localized processstatus combo
        // name is used.
        DynamicObject[] dys = HLCMCommonRepository.queryDynamicObjects(formId, "processstatus",
            new QFilter[] {new QFilter("activityins.bindbizkey", "=", entityId),
                new QFilter("signapply.id", "=", primaryKeyValue)});

        if (dys != null && dys.length >= 1) {
            return ComboUtils.getComboOptionLocaleName(dys[0], "processstatus");
        }
        return "";
    }

}
