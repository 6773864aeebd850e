/*
 * Shows the n_extinfo_fields panel only when it contains child controls and hides it when empty,
 * checked before data binding.
 */
package kd.hr.hlcm.formplugin.billapply;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;

/**
 * @Description 扩展信息面板：无扩展字段时隐藏
 */
public final class HRExtToolPlugin extends AbstractFormPlugin {

    private static final String PANNEL_EXTINFO_FIELDS = "n_extinfo_fields";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The cast requires the control to exist on the form and to be a container.
        Container container = (Container) this.getControl(PANNEL_EXTINFO_FIELDS);
        List<Control> items = container.getItems();
        // Visibility is recomputed on each bind, so a panel that later gains items becomes visible
        // again.
        this.getView().setVisible(!CollectionUtils.isEmpty(items), new String[] {PANNEL_EXTINFO_FIELDS});
    }
}
