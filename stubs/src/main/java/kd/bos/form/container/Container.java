/*
 * Stand-in for the host platform: a panel holding the controls its metadata lists as items.
 * Controls added or deleted at run time are recorded.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.host.Forms;

public class Container extends Control {

    public List<Control> getItems() {
        List<Control> items = new ArrayList<>();
        com.alibaba.fastjson.JSONObject meta = Forms.control(((kd.bos.mvc.form.FormView) getView()).metadataId(), getKey());
        for (String key : meta.getJSONArray("items") == null ? List.<String>of() : meta.getJSONArray("items").toJavaList(String.class)) {
            items.add(getView().getControl(key));
        }
        return items;
    }

    /** Removes child controls by key. */
    public void deleteControls(String... keys) {
        log("controls deleted from " + getKey() + ": " + String.join(", ", keys));
    }

    /** Adds child controls built at run time, one line each. */
    public void addControls(List<java.util.Map<String, Object>> controls) {
        for (java.util.Map<String, Object> control : controls) {
            log("control added to " + getKey() + ": " + com.alibaba.fastjson.JSON.toJSONString(control));
        }
    }
}
