/*
 * Runs the mobile sign-result page. It opens without a permission check and fills the "htmlap"
 * control through the sign service's initPrompt before binding. After a successful "viewcontract"
 * operation, it opens the contract of the bill named by the page's "id" custom parameter.
 */
package kd.hr.hlcm.formplugin.mobile;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;

public final class SignResultPlugin extends AbstractMobFormPlugin {

    /**
     * Prompt identifier passed to initPrompt together with the target control key HTML_AP.
     */
    private static final Long PROMPT_ID = 1472483103485294592L;
    private static final String HTML_AP = "htmlap";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // 跳过权限校验
        e.getFormShowParameter().setHasRight(true);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        ISignManageService.getInstance().initPrompt(getView(), PROMPT_ID, HTML_AP);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (HRStringUtils.equals(args.getOperateKey(), "viewcontract") && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            FormShowParameter showParameter = getView().getFormShowParameter();
            String id = (String) showParameter.getCustomParam("id");
            DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill(id);

            // Only the first entry row decides readiness. A blank contract number ends the handler
            // silently, and a row whose isdone is false shows a retry tip instead of opening
            // anything.
            DynamicObject contract = signBill.getDynamicObjectCollection("entryentity").get(0);
            String contractNo = contract.getString("contractno");
            if (HRStringUtils.isEmpty(contractNo)) {
                return;
            }
            if (!contract.getBoolean("isdone")) {
                getView().showTipNotification(ResManager.loadKDString("电子合同生成中，请稍后重试。","SignManageServiceImpl_18",
                        "hr-hlcm-business",new Object[0]));
                return;
            }
            MobileFormShowParameter nextShowParameter = new MobileFormShowParameter();
            // 分页签展示
            if (signBill.getDynamicObjectCollection("entryentity").size() > 1) {
                nextShowParameter.setFormId("hlcm_contractinformation");
            } else {
                nextShowParameter.setFormId("hlcm_signcontractinfo");
            }
            nextShowParameter.setCustomParam("id", id);
            nextShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            getView().showForm(nextShowParameter);
        }
    }
}
