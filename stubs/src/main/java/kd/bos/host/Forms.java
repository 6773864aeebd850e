/*
 * Stand-in for the host platform: the form metadata in forms/<formId>.json. The entity a form
 * edits or lists, its plug-ins, its controls with their types, and its fields with the entities
 * their references point to.
 */
package kd.bos.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class Forms {

    private static final Map<String, JSONObject> FORMS = new HashMap<>();

    private static Map<String, Map<String, JSONObject>> fields;

    private Forms() {
    }

    /** The metadata of a form, or null when it has none. */
    public static JSONObject form(String formId) {
        return FORMS.computeIfAbsent(formId, Forms::read);
    }

    private static JSONObject read(String formId) {
        try (InputStream in = Forms.class.getClassLoader().getResourceAsStream("forms/" + formId + ".json")) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The entity a form edits or lists: its "entity", else the form id itself. */
    public static String entity(String formId) {
        JSONObject form = form(formId);
        return form == null ? formId : form.getString("entity") == null ? formId : form.getString("entity");
    }

    /** The store table of the form's entity: its "table", else its entity. */
    public static String table(String formId) {
        JSONObject form = form(formId);
        return form == null || form.getString("table") == null ? entity(formId) : form.getString("table");
    }

    /** The kind of an operation (save, delete, ...): its key, unless the form or its base names it in "operations". */
    public static String operationKind(String formId, String key) {
        return merged(formId, "operations").getOrDefault(key, key).toString();
    }

    /** A map of the metadata of a form and its bases; the form's own entries win. */
    public static JSONObject merged(String formId, String key) {
        JSONObject form = form(formId);
        JSONObject merged = form == null || form.getString("base") == null ? new JSONObject() : merged(form.getString("base"), key);
        if (form != null && form.getJSONObject(key) != null) {
            merged.putAll(form.getJSONObject(key));
        }
        return merged;
    }

    /** The form that declares a key of the metadata: the form itself, else the nearest of its bases that does. */
    public static String declaring(String formId, String key) {
        JSONObject form = form(formId);
        return form == null || form.containsKey(key) || form.getString("base") == null ? formId : declaring(form.getString("base"), key);
    }

    public static List<String> strings(String formId, String key) {
        JSONObject form = form(formId);
        return form == null || form.getJSONArray(key) == null ? List.of() : form.getJSONArray(key).toJavaList(String.class);
    }

    /** The type and settings of a control or field, or null when the form has no such control. */
    public static JSONObject control(String formId, String key) {
        JSONObject form = form(formId);
        if (form == null) {
            return null;
        }
        for (String group : new String[] {"controls", "fields"}) {
            JSONObject found = find(form.getJSONObject(group), key);
            if (found != null) {
                return found;
            }
        }
        return form.getString("base") == null ? null : control(form.getString("base"), key);
    }

    private static JSONObject find(JSONObject controls, String key) {
        if (controls == null) {
            return null;
        }
        for (String name : controls.keySet()) {
            Object value = controls.get(name);
            JSONObject control = value instanceof JSONObject ? (JSONObject) value : new JSONObject().fluentPut("type", value);
            if (name.equals(key)) {
                return control;
            }
            JSONObject inner = find(control.getJSONObject("fields"), key);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The entity a field of an entity (or of the table it shares) refers to (an entry names itself), or null. */
    public static String refEntity(String entity, String field) {
        JSONObject meta = fields(table(entity)).get(field);
        return meta == null ? null : meta.containsKey("fields") ? field : meta.getString("entity");
    }

    /** The fields of an entity (a table or an entry) with their metadata, from every form. */
    public static synchronized Map<String, JSONObject> fields(String entity) {
        if (fields == null) {
            fields = new HashMap<>();
            for (String formId : all()) {
                index(table(formId), form(formId).getJSONObject("fields"));
            }
        }
        return fields.getOrDefault(entity, Map.of());
    }

    private static void index(String entity, JSONObject given) {
        if (given == null) {
            return;
        }
        for (String name : given.keySet()) {
            Object value = given.get(name);
            JSONObject field = value instanceof JSONObject ? (JSONObject) value : new JSONObject().fluentPut("type", value);
            fields.computeIfAbsent(entity, key -> new HashMap<>()).putIfAbsent(name, field);
            index(name, field.getJSONObject("fields"));
        }
    }

    /** The entry (grid) of a form that holds a field, or null for a field of the head. */
    public static String entryOf(String formId, String field) {
        JSONObject form = form(formId);
        JSONObject given = form == null ? null : form.getJSONObject("fields");
        for (String name : given == null ? java.util.Set.<String>of() : given.keySet()) {
            JSONObject entry = given.get(name) instanceof JSONObject ? given.getJSONObject(name).getJSONObject("fields") : null;
            if (entry != null && entry.containsKey(field)) {
                return name;
            }
        }
        return form == null || form.getString("base") == null ? null : entryOf(form.getString("base"), field);
    }

    private static List<String> all() {
        List<String> ids = new ArrayList<>();
        try {
            Enumeration<URL> dirs = Forms.class.getClassLoader().getResources("forms");
            while (dirs.hasMoreElements()) {
                File[] files = new File(dirs.nextElement().toURI()).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    ids.add(file.getName().replace(".json", ""));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return ids;
    }
}
