/*
 * Runs the mobile sign-failed page. It opens without a permission check, and after a successful
 * "resign" operation it reloads the current user's sign bill from the page's "id" custom parameter
 * and passes the page and bill to the sign service's batch sign.
 */
package kd.hr.hlcm.formplugin.mobile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;

public final class SignFailedPlugin extends AbstractMobFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // 跳过权限校验
        e.getFormShowParameter().setHasRight(true);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only acts when the operation key is "resign" and a result exists that reports success.
        // Any other operation, or a failed one, is left untouched.
        if (HRStringUtils.equals(args.getOperateKey(), "resign") && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            FormShowParameter showParameter = getView().getFormShowParameter();
            DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill((String) showParameter.getCustomParam("id"));
            ISignManageService.getInstance().empBatchSign(getView(), signBill);
        }
    }
}
