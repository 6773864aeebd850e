/*
 * Fills a sign-bill header form from a JSON object passed in as the custom parameter "data", once
 * data binding is done. Each header field gets its text from
 * LabelOperateUtils.setLabelOrHideOther, keyed by the control name that follows the value.
 */
package kd.hr.hlcm.formplugin.base;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hlcm.common.utils.LabelOperateUtils;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

public final class SignBillHeadNewFormPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        JSONObject data = (JSONObject) this.getView().getFormShowParameter().getCustomParam("data");
        // Without the data parameter, the header is left exactly as bound.
        if(data==null){
            return;
        }
        IFormView view = this.getView();
        // handlestatus is hidden before any of the label calls run.
        view.setVisible(Boolean.FALSE, "handlestatus");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("billname"), "billname");
        // businesstype and handlestatus arrive as enum keys, so they are mapped to display values
        // through their enums before being set. billname, billno, createtime and creator are
        // passed through as raw strings.
        LabelOperateUtils.setLabelOrHideOther(view, BusinessTypeEnum.getValueByKey(data.getString("businesstype")), "businesstype");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("billno"), "billno");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("createtime"), "createtime");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("creator"), "creator");
        LabelOperateUtils.setLabelOrHideOther(view, HandleStatusEnum.getValueByKey(data.getString("handlestatus")), "handlestatus");
    }

}
