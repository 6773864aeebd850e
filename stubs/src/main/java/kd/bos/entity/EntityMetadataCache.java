/*
 * Stand-in for the host platform: entity types read from the form metadata.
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
        JSONObject form = Forms.form(formId);
        JSONObject fields = form == null ? null : form.getJSONObject("fields");
        for (String name : fields == null ? java.util.Set.<String>of() : fields.keySet()) {
            JSONObject items = fields.get(name) instanceof JSONObject ? fields.getJSONObject(name).getJSONObject("items") : null;
            type.getProperties().put(name, items == null ? () -> name
                : new ComboProp(name, items.toJavaObject(new com.alibaba.fastjson.TypeReference<java.util.Map<String, String>>() { })));
        }
        return type;
    }
}
