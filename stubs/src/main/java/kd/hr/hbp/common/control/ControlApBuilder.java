/*
 * Stand-in for the host platform: the common part of the HR builders of controls built at run
 * time: size, flex sizing, padding and borders.
 */
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public abstract class ControlApBuilder<B extends ControlApBuilder<B, T>, T extends ControlAp> {

    protected final T ap;

    protected ControlApBuilder(T ap, String key) {
        this.ap = ap;
        ap.setKey(key);
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setShrink(int shrink) {
        ap.setShrink(shrink);
        return self();
    }

    public B setGrow(int grow) {
        ap.setGrow(grow);
        return self();
    }

    public B setWidth(String width) {
        ap.setWidth(new LocaleString(width));
        return self();
    }

    public B setHeight(LocaleString height) {
        ap.setHeight(height);
        return self();
    }

    public B setForeColor(String color) {
        ap.setForeColor(color);
        return self();
    }

    public B setBackColor(String color) {
        ap.setBackColor(color);
        return self();
    }

    public B setPaddingTop(String padding) {
        ap.getStyle().getPadding().setTop(padding);
        return self();
    }

    public B setPaddingBottom(String padding) {
        ap.getStyle().getPadding().setBottom(padding);
        return self();
    }

    public B setPaddingLeft(String padding) {
        ap.getStyle().getPadding().setLeft(padding);
        return self();
    }

    public B setPaddingRight(String padding) {
        ap.getStyle().getPadding().setRight(padding);
        return self();
    }

    public B setBorderTop(String border) {
        ap.getStyle().getBorder().setTop(border);
        return self();
    }

    public B setBorderBottom(String border) {
        ap.getStyle().getBorder().setBottom(border);
        return self();
    }

    public B setBorderLeft(String border) {
        ap.getStyle().getBorder().setLeft(border);
        return self();
    }

    public B setBorderRight(String border) {
        ap.getStyle().getBorder().setRight(border);
        return self();
    }

    public T build() {
        return ap;
    }
}
