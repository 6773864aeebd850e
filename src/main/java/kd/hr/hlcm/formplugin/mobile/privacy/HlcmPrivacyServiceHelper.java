/*
 * The mobile privacy statement page's work with the privacy service: it shows the statement the
 * page was opened with (its name and content parameters) and records the user's agreement to it
 * (privacyId parameter), showing the service's message when it refuses.
 */
package kd.hr.hlcm.formplugin.mobile.privacy;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hlcm.business.domian.service.privacy.IPrivacyService;

/**
 * 移动端隐私声明帮助类
 */
public final class HlcmPrivacyServiceHelper {

    private HlcmPrivacyServiceHelper() {
    }

    /**
     * 显示隐私声明名称与内容
     */
    public static void setContent(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        Object name = parameter.getCustomParam("name");
        Label nameLabel = view.getControl("name");
        if (nameLabel != null && name != null) {
            nameLabel.setText(name.toString());
        }
        Object content = parameter.getCustomParam("content");
        Html html = view.getControl("htmlap");
        if (html != null) {
            html.setContent(content == null ? "" : content.toString());
        }
    }

    /**
     * 同意隐私声明，失败时提示服务返回的信息
     */
    public static Tuple<Boolean, Object> signPrivacy(IFormView view) {
        Long privacyId = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("privacyId"));
        Tuple<Boolean, Object> result = IPrivacyService.getInstance().signPrivacy(privacyId);
        if (result == null || !result.item1) {
            view.showErrorNotification(result == null || result.item2 == null
                ? ResManager.loadKDString("隐私声明签署失败，请稍后重试。", "HlcmPrivacyServiceHelper_0", "hr-hlcm-formplugin", new Object[0])
                : result.item2.toString());
            return new Tuple<>(Boolean.FALSE, result == null ? null : result.item2);
        }
        return result;
    }
}
