/*
 * Shared base for signing lists that run perterminate. After that operation succeeds it opens the
 * terminate page for the first successfully processed key, passing the tip stored through
 * setTerminateTip and this plugin as the callback owner; when a page closes with action id
 * terminateOperation, the terminate tip is shown on the list view.
 */
package kd.hr.hlcm.formplugin.signmgt;

import java.util.List;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.utils.TerminateUtils;
import kd.hr.hlcm.formplugin.utils.ContractFormTipUtils;

/**
 * 列表公共方法抽象
 */
public abstract class SignManageBaseListPlugin extends HRDataBaseList {

	/**
	 * 执行结束操作提示
	 */
	private String terminateTip = "";

	/**
	 * setTerminateTip
	 * 
	 * @param terminateTip 结束操作提示
	 */
	protected void setTerminateTip(String terminateTip) {
		// Until a subclass calls this, the page opens with an empty tip.
		this.terminateTip = terminateTip;
	}

	/**
	 * @see kd.hr.hbp.formplugin.web.HRDataBaseList#closedCallBack(kd.bos.form.events.
	 *      ClosedCallBackEvent)
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		String actionId = closedCallBackEvent.getActionId();
		if (HRStringUtils.equals(actionId, "terminateOperation")) {
			ContractFormTipUtils.getInstance().showTerminateTip(closedCallBackEvent, getView());
		}
	}

	/**
	 * @see kd.bos.form.plugin.AbstractFormPlugin#afterDoOperation(kd.bos.form.events.
	 *      AfterDoOperationEventArgs)
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		OperationResult operationResult = e.getOperationResult();
		String operateKey = e.getOperateKey();
		if (HRStringUtils.equals(operateKey, "perterminate") && operationResult.isSuccess()) {
			List<Object> successPkIds = operationResult.getSuccessPkIds();
			if (successPkIds != null && successPkIds.size() > 0) {
				// Only the first successful key is used and it is cast to Long, so with several
				// rows processed the rest get no page.
				Long pkValue = (Long) successPkIds.get(0);
				TerminateUtils.getInstance().showOperationPage(terminateTip, getView(), pkValue, this);
			}
		}
	}
}
