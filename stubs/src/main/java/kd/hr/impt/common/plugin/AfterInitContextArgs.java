/*
 * Stand-in for the host platform: the import context is set up. Plug-ins may say by which
 * property the references of some fields are matched (entity to field to property).
 */
package kd.hr.impt.common.plugin;

import java.util.HashMap;
import java.util.Map;

public class AfterInitContextArgs {

    private final Map<String, Map<String, String>> extF7Imptattrs = new HashMap<>();

    public void setExtF7Imptattrs(Map<String, Map<String, String>> attrs) {
        attrs.forEach((entity, fields) -> extF7Imptattrs.computeIfAbsent(entity, key -> new HashMap<>()).putAll(fields));
    }

    public Map<String, Map<String, String>> getExtF7Imptattrs() {
        return extF7Imptattrs;
    }
}
