/*
 * Sets the list caption before the list opens, based on which calling form is named in the
 * islistfilter custom parameter.
 */
package kd.hr.hlcm.formplugin.basedata;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class ContractReasonListPlugin extends HRDataBaseList {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        String customParam = (String)formShowParameter.getCustomParam("islistfilter");
        // The contract-cancel and protocol-relieve callers share one reason caption. The
        // contract-end caller gets a different one.
        if(HRStringUtils.equals("hlcm_contractapplycancel", customParam) ||
                HRStringUtils.equals("hlcm_empprotocolrelieve", customParam)){
            String caption = ResManager.loadKDString("解除原因", "ContractReasonListPlugin_0", "hr-hlcm-formplugin", new Object[0]);
            formShowParameter.setCaption(caption);
        } else if (HRStringUtils.equals("hlcm_contractapplyend", customParam)){
            String caption = ResManager.loadKDString("终止原因", "ContractReasonListPlugin_1", "hr-hlcm-formplugin", new Object[0]);
            formShowParameter.setCaption(caption);
        }
    }
}
