/*
 * Binds the form to the fixed primary key 1010, set on the show parameter in preOpenForm before
 * loading. Hides the bar_close button when the caller passes the custom parameter hideCloseBtn as
 * the string "true".
 */
package kd.hr.hlcm.formplugin.mapconfig;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class MapConfigPlugin extends AbstractFormPlugin {

	@Override
	public void beforeBindData(EventObject eventObject) {
		if ("true".equals(this.getView().getFormShowParameter().getCustomParam("hideCloseBtn"))) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "bar_close" });
		}
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		BaseShowParameter formShowParameter =(BaseShowParameter) e.getFormShowParameter();
		formShowParameter.setPkId(1010L);
	}
}
