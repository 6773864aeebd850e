/*
 * Stand-in for the host platform: the e-sign helpers of the HR base. The common variable page
 * lists the common variables of a variable mapping scene for an entity.
 */
package kd.sdk.hr.hbp.business.helper.esign;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public final class HREsignHelper {

    private HREsignHelper() {
    }

    public static void showCommonVariablePage(IFormView view, Long sceneId, String entityNumber, String entityName) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hrcs_commonvariable");
        parameter.setCaption(entityName);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.getListFilterParameter().getQFilters().add(new QFilter("varmappingscene", "=", sceneId));
        parameter.setCustomParam("varmappingscene", sceneId);
        parameter.setCustomParam("entitynumber", entityNumber);
        view.showForm(parameter);
    }
}
