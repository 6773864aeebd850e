/*
 * Hides the xkbar_modify toolbar item before data binds, so forms using this plugin show no modify
 * button.
 */
package kd.hr.hlcm.formplugin.billapply;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class HLCMHRXKButtonViewPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = this.getView();
        // 隐藏修改按钮
        view.setVisible(Boolean.FALSE, "xkbar_modify");
    }
}
