/*
 * After the form binds its data, retitles the signing process form as the protocol type's display
 * text followed by the employee's name. Both values come from the linked sign application, which
 * is reloaded by its id.
 */
package kd.hr.hlcm.formplugin.signmgt;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 签署流程界面标题设置
 */
public final class SignActivityCaptionFormPlugin extends HRDataBaseEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject signApply = this.getModel().getDataEntity().getDynamicObject("signapply");
        // A form with no linked sign application keeps its default title.
        if (signApply != null) {
            long signApplyBillId = signApply.getLong("id");
            // Only empname and protocoltype are loaded for the title.
            DynamicObject signDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_signmanagebase", "empname,protocoltype", signApplyBillId);
            String protocolType = signDy.getString("protocoltype");
            String name = signDy.getString("empname");
            // %1$s takes the protocol type text from ProtocolTypeEnum and %2$s takes the employee
            // name, in a resource-loaded pattern.
            String caption = String.format(Locale.ROOT, ResManager.loadKDString("%1$s签署：%2$s", "SignActivityCaptionFormPlugin_0", "hr-hlcm-formplugin"),
                    ProtocolTypeEnum.loadKDStringByKey(protocolType), name);
            this.getView().setFormTitle(new LocaleString(caption));
        }
    }
}
