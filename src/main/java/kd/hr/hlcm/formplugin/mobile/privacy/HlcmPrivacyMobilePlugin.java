/*
 * Shows a mobile privacy statement. It first marks the form as having right, then fills its
 * content through HlcmPrivacyServiceHelper. After a successful confirm operation, it checks
 * whether the user has already agreed and otherwise signs the statement. When the user has agreed
 * or the signing succeeds, switchPageHandle opens the next page, which it picks from the business
 * status of the current user's sign bill.
 */
package kd.hr.hlcm.formplugin.mobile.privacy;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.privacy.IPrivacyService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.utils.ServicePageUtil;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;

/**
 * @description 移动端个人隐私声明界面插件
 */
public final class HlcmPrivacyMobilePlugin extends AbstractMobFormPlugin {

  private static final Log LOGGER = LogFactory.getLog(HlcmPrivacyMobilePlugin.class);
  private static final String OPERATE_CONFIRM = "donothing_confirm";

  @Override
  public void preOpenForm(final PreOpenFormEventArgs e) {
    super.preOpenForm(e);
    // Marks the show parameter as having right before the form opens.
    e.getFormShowParameter().setHasRight(true);
  }

  @Override
  public void afterBindData(final EventObject eve) {
    super.afterBindData(eve);
    HlcmPrivacyServiceHelper.setContent(this.getView());
  }

  @Override
  public void afterDoOperation(final AfterDoOperationEventArgs args) {
    super.afterDoOperation(args);
    // Only a successful confirm operation is handled. Any other operation, or a failed confirm,
    // falls through with no action.
    if (OPERATE_CONFIRM.equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
      IFormView formView = this.getView();
      // The tuple's item1 flags a successful query and item2 carries the payload, which is read as
      // a JSON map.
      Tuple<Boolean, Object> queryPrivacyResult = IPrivacyService.getInstance().queryPrivacy("getPrivacySigningList");
      if (queryPrivacyResult == null) {
        // 没有设置隐私协议 查询隐私列表为空
        LOGGER.error("queryPrivacyResult is null");
        formView.showErrorNotification(ResManager.loadKDString(
            "请联系系统管理员配置隐私声明。", "EmpInfoConfirmPlugin_1", "hr-hlcm-formplugin"));
        return;
      }
      // 隐私列表不为空 查询是否已签署
      if (queryPrivacyResult.item1) {
        Map responseMap = HRJSONUtils.convertJSONObjectToMap(queryPrivacyResult.item2);
        if ("1".equals(responseMap.get("isAgree"))) {
          // 如果已签署 直接切换到下个页面
          switchPageHandle();
          return;
        }
      }
      // The next page opens only when signing reports success in item1. On failure, this method
      // leaves the user on the privacy page.
      Tuple<Boolean, Object> result = HlcmPrivacyServiceHelper.signPrivacy(formView);
      if (result.item1) {
        switchPageHandle();
      }
    }
  }

  /**
   * 签约单详情处理
   */
  private void switchPageHandle() {
    IFormView formView = this.getView();
    // 取参数
    String id = (String) formView.getFormShowParameter().getCustomParam("id");
    // 加载签约信息
    DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill(id);
    String businessStatus = signBill.getString("businessstatus");
    // 初始就是待签署
    String formId = "hlcm_signcontractinfo";
    // Example: when businessstatus equals the CONFIRM combined key, the employee info confirmation
    // form opens. Any other status, including null, keeps the sign contract info form.
    if (HRStringUtils.equals(businessStatus, BusinessStatusEnum.CONFIRM.getCombKey())) {
      // 待确认
      formId = "hlcm_empinfoconfirm";
    }
    Map<String, Object> customParams = new HashMap<>(2);
    customParams.put("id", id);
    ServicePageUtil.showMobileForm(formView, formId, ShowType.Floating, customParams);
  }

}
