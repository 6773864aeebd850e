/*
 * Stand-in for the host platform: entity types read from the form metadata, with the fields of
 * the forms a form is based on.
 */
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.property.ComboProp;
import kd.bos.host.Forms;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String formId) {
        MainEntityType type = new MainEntityType(Forms.entity(formId));
        for (String id = formId; id != null && Forms.form(id) != null; id = Forms.form(id).getString("base")) {
            addFields(type, Forms.form(id).getJSONObject("fields"));
        }
        return type;
    }

    /** Adds the fields a form lists that the type does not have yet. */
    private static void addFields(MainEntityType type, JSONObject fields) {
        for (String name : fields == null ? java.util.Set.<String>of() : fields.keySet()) {
            if (type.getProperties().containsKey(name)) {
                continue;
            }
            JSONObject items = fields.get(name) instanceof JSONObject ? fields.getJSONObject(name).getJSONObject("items") : null;
            type.getProperties().put(name, items == null ? () -> name
                : new ComboProp(name, items.toJavaObject(new com.alibaba.fastjson.TypeReference<java.util.Map<String, String>>() { })));
        }
    }
}
