/*
 * The page of a workbench warning list (hlcm_warning_tab). After data binding it shows the list
 * named by the "formId" custom parameter once for each protocol type, in the container tab_<type>
 * with the type's name as caption and the type as the list's "protocoltype" parameter, the way
 * HirePersonTabFormPlugin fills the hired-person page.
 */
package kd.hr.hlcm.formplugin.workbench;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * <p>预警列表页签容器插件</p>
 */
public final class WarningTabFormPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String formId = (String) getView().getFormShowParameter().getCustomParam("formId");
        for (ProtocolTypeEnum protocolType : ProtocolTypeEnum.values()) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId(formId);
            listShowParameter.setCaption(protocolType.getDesc());
            listShowParameter.setCustomParam("protocoltype", protocolType.getCombKey());
            listShowParameter.getOpenStyle().setTargetKey("tab_" + protocolType.getCombKey());
            listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            getView().showForm(listShowParameter);
        }
    }
}
