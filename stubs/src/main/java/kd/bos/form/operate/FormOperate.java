/*
 * Stand-in for the host platform: an operation run on a form.
 */
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {

    private final IFormView view;

    public FormOperate(String operateKey, IFormView view) {
        super(operateKey);
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    /** The entity the operation runs on: the view's. */
    public String getEntityId() {
        return view.getEntityId();
    }
}
