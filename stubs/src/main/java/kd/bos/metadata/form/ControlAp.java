/*
 * Stand-in for the host platform: the metadata of a control built at run time: its key, name,
 * style and colour. createControl gives the description the client draws it from.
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
        if (style != null && style.getMargin() != null) {
            control.put("marginBottom", style.getMargin().getBottom());
        }
        return control;
    }
}
