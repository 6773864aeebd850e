/*
 * Decides which mobile page a signer lands on when the sign entry page loads. Before data is
 * bound, it queries the privacy service for the signing privacy statement. A recorded agreement
 * leads to redirectFormPage, an unsigned statement leads to dealUnsignedPrivacy, and every other
 * outcome shows an error notification. Both helpers forward the bill "id" from this page's custom
 * parameters, so the next page works on the same sign bill.
 */
package kd.hr.hlcm.formplugin.mobile;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.privacy.IPrivacyService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.utils.ServicePageUtil;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;

public final class SignInitializationPlugin extends AbstractMobFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(SignInitializationPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // 跳过权限校验
        e.getFormShowParameter().setHasRight(true);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The user agent is logged before any service call, so it is recorded even when the
        // privacy query fails.
        LOGGER.info("UserAgent|{}",  RequestContext.get().getUserAgent());
        IFormView formView = this.getView();
        Tuple<Boolean, Object> result = null;
        // A thrown query is logged and shown to the user, then rethrown as a system-error
        // KDException, so binding stops instead of going on with a null result.
        try {
            result = IPrivacyService.getInstance().queryPrivacy("getPrivacySigningList");
        } catch (Exception exception) {
            LOGGER.error("IPrivacyService#queryPrivacy is failed", exception);
            formView.showErrorNotification(ResManager.loadKDString("系统异常，隐私声明接口异常，请稍后重试。", "EmpInfoConfirmPlugin_2", "hr-hlcm-formplugin", new Object[0]));
            throw new KDException(exception, BosErrorCode.systemError);
        }
        // There are three outcomes. A null result means no statement is configured. item1 true
        // means item2 holds the response to parse. item1 false means the query failed and item2
        // carries its error text, with the generic configuration message as fallback.
        if (result == null) {
            formView.showErrorNotification(ResManager.loadKDString("请联系系统管理员配置隐私声明。", "EmpInfoConfirmPlugin_1", "hr-hlcm-formplugin", new Object[0]));
        } else if (result.item1) {
            Map responseMap = HRJSONUtils.convertJSONObjectToMap(result.item2);
            if (responseMap == null) {
                formView.showErrorNotification(ResManager.loadKDString("请联系系统管理员配置隐私声明。", "EmpInfoConfirmPlugin_1", "hr-hlcm-formplugin", new Object[0]));
                return;
            }
            // 判断返回值中是否有已读相关隐私
            if (HRObjectUtils.equals("1", responseMap.get("isAgree"))) {
                redirectFormPage();
            }
            // 如果没有处理相关隐私，要做处理
            else {
                this.dealUnsignedPrivacy(responseMap);
            }
        } else {
            LOGGER.info(String.format("SignInitializationPlugin.isPrivacyAgree query privacy fail,errMsg:%s", result.item2));
            String errorMsg = Optional.ofNullable(result.item2).map(Object::toString)
                    .orElseGet(() -> ResManager.loadKDString("请联系系统管理员配置隐私声明。", "EmpInfoConfirmPlugin_1", "hr-hlcm-formplugin", new Object[0]));
            // 获取接口返回的异常信息，返回给前端弹出提示
            formView.showErrorNotification(errorMsg);
        }
    }

    /**
     * Loads the bill for the id and picks a floating target form from its status and entry rows.
     * If the load fails, a KDException shows its own message, while any other exception shows a
     * generic one. In both cases nothing is opened.
     */
    private void redirectFormPage() {
        IFormView formView = this.getView();
        FormShowParameter showParameter = formView.getFormShowParameter();
        String id = (String) showParameter.getCustomParam("id");
        LOGGER.info("SignInitializationPlugin#redirectFormPage#id={}", id);
        DynamicObject signBill;
        try {
            signBill = ISignManageService.getInstance().loadCurUserSignBill(id);
        } catch (Exception exception) {
            LOGGER.error(exception.getMessage(), exception);
            if (exception instanceof KDException) {
                formView.showErrorNotification(exception.getMessage());
            } else {
                formView.showErrorNotification(ResManager.loadKDString("系统异常，请联系系统管理员。", "SignContractInfoPlugin_2", "hr-hlcm-formplugin", new Object[0]));
            }
            return;
        }
        String businessStatus = signBill.getString("businessstatus");
        DynamicObject contract = signBill.getDynamicObjectCollection("entryentity").get(0);
        String preSignDocUrl = contract.getString("presigndocurl");
        MobileFormShowParameter nextShowParameter = new MobileFormShowParameter();
        // 待信息确认，预签署文档为空展示信息采集页面
        if (HRStringUtils.equals(businessStatus, BusinessStatusEnum.CONFIRM.getCombKey()) && HRStringUtils.isEmpty(preSignDocUrl)) {
            nextShowParameter.setFormId("hlcm_empinfoconfirm");
        }
        // 预签署信息确认通过，展示合同信息，分多页签和单页签
        else if (signBill.getDynamicObjectCollection("entryentity").size() > 1
                && Lists.newArrayList(BusinessStatusEnum.CSIGN.getCombKey(), BusinessStatusEnum.CHECK.getCombKey(), BusinessStatusEnum.ARCHIVE.getCombKey())
                .contains(businessStatus)) {
            nextShowParameter.setFormId("hlcm_contractinformation");
        } else {
            nextShowParameter.setFormId("hlcm_signcontractinfo");
        }
        nextShowParameter.setCustomParam("id", id);
        nextShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        this.getView().showForm(nextShowParameter);
    }

    /**
     * Opens the privacy statement form only when the response has both content and id; the name
     * may be null. isAgree is sent as false, and the bill id travels along with the statement.
     */
    private void dealUnsignedPrivacy(Map responseMap) {
        IFormView formView = this.getView();
        FormShowParameter showParameter = formView.getFormShowParameter();
        Object content = responseMap.get("content");
        Object privacyId = responseMap.get("id");
        
        if (content != null && privacyId != null) {
            Map<String, Object> customs = new HashMap<String, Object>(16);
            customs.put("content", content);
            customs.put("name", responseMap.get("name"));
            customs.put("privacyId", privacyId);
            customs.put("isAgree", Boolean.FALSE);
            customs.put("id", showParameter.getCustomParam("id"));
            ServicePageUtil.showMobileForm(formView, "hlcm_privacystatement", ShowType.Floating, customs);
        } else {
            formView.showErrorNotification(ResManager.loadKDString("请联系系统管理员配置隐私声明。", "EmpInfoConfirmPlugin_1", "hr-hlcm-formplugin", new Object[0]));
        }
    }
}
