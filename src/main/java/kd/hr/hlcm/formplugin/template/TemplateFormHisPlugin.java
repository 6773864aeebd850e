/*
 * Registers a click listener on the advcontoolbarap1 toolbar, whose handler does nothing. After
 * data binding, it shows and requires, or hides and clears, the contract template field according
 * to the sign way.
 */
package kd.hr.hlcm.formplugin.template;

import java.util.EventObject;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class TemplateFormHisPlugin extends AbstractFormPlugin implements ItemClickListener {

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("advcontoolbarap1");
    }

    @Override
    public void afterBindData(final EventObject evt) {
        super.afterBindData(evt);

        // 合同模板设置
        // 1. 初始化是否显示
        TemplatePluginHelper.setEcontemplateView(this.getView(), this.getModel());
    }

    @Override
    @Deprecated
    public void itemClick(final ItemClickEvent evt) {}


}
