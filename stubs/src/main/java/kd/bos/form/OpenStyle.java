/*
 * Stand-in for the host platform: the open style of a shown form, with its size and the client's settings.
 */
package kd.bos.form;

public class OpenStyle {

    private ShowType showType = ShowType.MainNewTabPage;

    private String targetKey;

    private StyleCss inlineStyleCss;

    private java.util.Map<String, Object> custParam;

    /** The client's own settings of the shown form, as its position. */
    public java.util.Map<String, Object> getCustParam() {
        return custParam;
    }

    public void setCustParam(java.util.Map<String, Object> custParam) {
        this.custParam = custParam;
    }

    public StyleCss getInlineStyleCss() {
        return inlineStyleCss;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
