/*
 * Invalidates a contract as soon as this mobile page loads. beforeBindData reads the "contractId"
 * and "templateId" custom parameters and passes them, along with the view, to the sign service's
 * invalidateContract.
 */
package kd.hr.hlcm.formplugin.mobile;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;

/**
 * @desc 加载页面时作废合同插件
 */
public final class InvalidateLoadPagePlugin extends AbstractMobFormPlugin {

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		e.getFormShowParameter().setHasRight(true);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		IFormView formView = getView();
		// 合同id与合同模板id
		String contractId = (String) formView.getFormShowParameter().getCustomParam("contractId");
		String contractTemplateId = (String) formView.getFormShowParameter().getCustomParam("templateId");
		// Both ids are passed through unchecked, so an absent parameter arrives as null.
		ISignManageService.getInstance().invalidateContract(formView, contractId, contractTemplateId);
	}
}
