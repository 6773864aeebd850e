/*
 * Stand-in for the host platform: the data model of a bill form, knowing its main entity.
 */
package kd.bos.mvc.bill;

import kd.bos.entity.MainEntityType;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;

public class BillModel extends FormDataModel {

    public BillModel(FormView view) {
        super(view);
    }

    public MainEntityType getMainEntityType() {
        return getDataEntityType();
    }
}
