/*
 * Shows a localized success notification after the consent or callconsent operation finishes, and
 * only when the platform hands back a non-null, successful operation result; any other operation
 * key, or a failed or missing result, leaves the view unchanged.
 */
package kd.hr.hlcm.formplugin.signmgt;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 签署活动操作提示插件
 */
public final class SignActivityOperateTipFormPlugin extends AbstractFormPlugin {

	/**
	 * LOGGER
	 */
	private static final Log LOGGER = LogFactory.getLog(SignActivityOperateTipFormPlugin.class);

	/**
	 * @see kd.bos.form.plugin.AbstractFormPlugin#afterDoOperation(kd.bos.form.events.
	 *      AfterDoOperationEventArgs)
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		OperationResult operationResult = args.getOperationResult();
		// The null check runs before isSuccess, so a missing result skips the notice instead of
		// throwing.
		if (Arrays.asList("consent", "callconsent").contains(operateKey) && null != operationResult
				&& operationResult.isSuccess()) {
			getView().showSuccessNotification(ResManager.loadKDString("操作成功。",
					"SignActivityOperateTipFormPlugin_0", "hr-hlcm-formplugin"));
		}
	}
}
