/*
 * Before data binds, opens the hlcm_contractfieldmap bill form for the fixed record with primary
 * key 1010, embedded in the current form.
 */
package kd.hr.hlcm.formplugin.mapconfig;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class JumpMapConfigPlugin extends AbstractFormPlugin {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		BillShowParameter showParameter = new BillShowParameter();
		showParameter.setFormId("hlcm_contractfieldmap");
		showParameter.setPkId(1010L);
		showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
		getView().showForm(showParameter);
	}
}
