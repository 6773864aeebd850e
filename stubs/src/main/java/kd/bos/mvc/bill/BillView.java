/*
 * Stand-in for the host platform: the view of a bill form, a form view that names its form.
 */
package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {

    public BillView(BillShowParameter parameter, IFormView parent) {
        super(parameter, parent);
    }

    @Override
    protected kd.bos.mvc.form.FormDataModel createModel() {
        return new BillModel(this);
    }

    public String getFormId() {
        return getFormShowParameter().getFormId();
    }
}
