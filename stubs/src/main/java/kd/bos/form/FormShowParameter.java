/*
 * Stand-in for the host platform: what a form is opened with. Its form id, caption, status,
 * open style and custom parameters.
 */
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {

    private String formId;

    private String caption;

    private String pageId;

    private String parentPageId;

    /**
     * Both app ids start as hlcm in this stub, while the platform leaves them unset until the
     * opener or the host fills them in.
     */
    private String checkRightAppId = "hlcm";

    private String appId = "hlcm";

    private boolean hasRight;

    private OperationStatus status = OperationStatus.ADDNEW;

    private OpenStyle openStyle = new OpenStyle();

    private CloseCallBack closeCallBack;

    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    /** The app the form was opened in: this program's app unless the opener says otherwise. */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** Whether the form opens without the check of the user's permission to view it. */
    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    /** The form of the view that opened this one, or null. */
    public String getParentFormId() {
        kd.bos.form.IFormView parent = parentPageId == null ? null : kd.bos.host.Host.view(parentPageId);
        return parent == null ? null : parent.getFormShowParameter().getFormId();
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public void setCustomParams(Map<String, Object> params) {
        Map<String, Object> given = new LinkedHashMap<>(params);
        customParams.clear();
        customParams.putAll(given);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    /** How the host reports this parameter when a form is shown with it; dates as their text. */
    public String describe() {
        return head() + " " + openStyle.getShowType() + (openStyle.getTargetKey() == null ? "" : " in " + openStyle.getTargetKey())
            + (openStyle.getInlineStyleCss() == null ? "" : " height=" + openStyle.getInlineStyleCss().getHeight())
            + (openStyle.getCustParam() == null ? "" : " style=" + openStyle.getCustParam())
            + (caption == null ? "" : " caption=" + caption)
            + (pageId == null ? "" : " pageId=" + pageId)
            + (customParams.isEmpty() ? "" : " params=" + com.alibaba.fastjson.JSON.toJSONString(customParams,
                (com.alibaba.fastjson.serializer.ValueFilter) (object, name, value) -> value instanceof java.util.Date
                    ? kd.bos.host.Store.format((java.util.Date) value) : value))
            + (closeCallBack == null ? "" : " callback=" + closeCallBack.getActionId());
    }

    protected String head() {
        return formId + " " + status;
    }
}
