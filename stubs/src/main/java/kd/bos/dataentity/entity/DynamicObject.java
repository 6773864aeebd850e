/*
 * Stand-in for the host platform: an entity row holding its values by property name. References
 * (basedata) hold DynamicObjects, entries hold DynamicObjectCollections, and get("a.b") follows
 * references into the store's rows (a bare reference reads the row it points to); get("a_id") is
 * the id of reference a.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final DataEntityState dataEntityState = new DataEntityState();

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    /** The values by property name, as held. */
    public Map<String, Object> values() {
        return values;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        // A row whose only value is its id is taken to be a bare reference, and its other
        // properties are read from the stored row; the platform does not guess this, because each
        // row knows its properties from its entity type.
        if (values.size() == 1 && getPkValue() != null && !"id".equals(path)) {
            // A bare reference reads the properties of the row it points to.
            DynamicObject row = Store.resolve(this);
            if (row != this) {
                return row.get(path);
            }
        }
        if (dot < 0) {
            Object value = values.get(path);
            if (value == null && path.endsWith("_id") && values.get(path.substring(0, path.length() - 3)) instanceof DynamicObject) {
                return ((DynamicObject) values.get(path.substring(0, path.length() - 3))).getPkValue();
            }
            return value;
        }
        Object head = values.get(path.substring(0, dot));
        if (head instanceof DynamicObject) {
            return Store.resolve((DynamicObject) head).get(path.substring(dot + 1));
        }
        return null;
    }

    public void set(String name, Object value) {
        values.put(name, value instanceof Integer ? Long.valueOf((Integer) value) : value);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null || "".equals(value) ? 0L : new BigDecimal(value.toString()).longValue();
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : value != null && "true".equals(value.toString());
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        return value == null || "".equals(value) ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public Date getDate(String path) {
        return Store.toDate(get(path));
    }

    /** A text property in the current language (texts are held in one language here). */
    public LocaleString getLocaleString(String path) {
        return new LocaleString(getString(path));
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        return value instanceof DynamicObject ? Store.resolve((DynamicObject) value) : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        if (value == null && path.indexOf('.') < 0) {
            value = new DynamicObjectCollection();
            values.put(path, value);
        }
        return (DynamicObjectCollection) value;
    }

    @Override
    public String toString() {
        return Store.toJson(this).toJSONString();
    }
}
