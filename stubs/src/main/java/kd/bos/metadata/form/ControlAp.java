/*
 * Stand-in for the host platform: the metadata of a control built at run time: its key, name,
 * style, colours and size. createControl gives the description the client draws it from (key,
 * name, colours; the layout is kept, not reported).
 */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {

    private String key;

    private LocaleString name;

    private Style style;

    private String foreColor;

    private String backColor;

    private LocaleString width;

    private LocaleString height;

    private int grow;

    private int shrink;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /** The style, made empty when none is set. */
    public Style getStyle() {
        if (style == null) {
            style = new Style();
        }
        return style;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    /** The control as the client gets it: key, name and what is set. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", getClass().getSimpleName());
        control.put("key", key);
        control.put("name", name == null ? null : name.getLocaleValue());
        if (foreColor != null) {
            control.put("fc", foreColor);
        }
        if (backColor != null) {
            control.put("bc", backColor);
        }
        if (style != null && style.getMargin() != null) {
            control.put("marginBottom", style.getMargin().getBottom());
        }
        return control;
    }
}
