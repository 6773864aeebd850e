/*
 * Loads the person info card before the form binds its data, handing the whole job to
 * ContractPageLoadUtils with the current view.
 */
package kd.hr.hlcm.formplugin.base;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.utils.ContractPageLoadUtils;

public final class PersonInfoCardFormPlugins extends HRDataBaseEdit {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        ContractPageLoadUtils.getInstance().loadPersonInfoCard(this.getView());

    }
}
