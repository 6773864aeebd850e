/*
 * Stand-in for the host platform: the one in-memory database. Entity name to rows by id, new ids
 * from one generator, rows read and written as copies, and the rows each run changed.
 */
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();

    private static final Set<String> CHANGED = new LinkedHashSet<>();

    private static long nextId = 1_000_000L;

    private Store() {
    }

    public static void reset() {
        TABLES.clear();
        CHANGED.clear();
        nextId = 1_000_000L;
    }

    public static long newId() {
        return nextId++;
    }

    /** Seeds the store from a scenario's "data": entity name to an array of rows. */
    public static void seed(JSONObject data) {
        for (String entity : data.keySet()) {
            for (Object row : data.getJSONArray(entity)) {
                DynamicObject object = fromJson(entity, (JSONObject) row);
                table(entity).put(pk(object), object);
            }
        }
    }

    public static DynamicObject fromJson(String entity, JSONObject json) {
        DynamicObject object = new DynamicObject(new DynamicObjectType(entity));
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof JSONObject) {
                String ref = Forms.refEntity(entity, key);
                value = fromJson(ref == null ? key : ref, (JSONObject) value);
            } else if (value instanceof JSONArray && !((JSONArray) value).isEmpty()
                && ((JSONArray) value).get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                String ref = Forms.refEntity(entity, key);
                for (Object item : (JSONArray) value) {
                    rows.add(fromJson(ref == null ? key : ref, (JSONObject) item));
                }
                value = rows;
            } else if (value instanceof JSONArray) {
                value = new ArrayList<>((JSONArray) value);
            }
            object.set(key, value);
        }
        if (object.getPkValue() == null) {
            object.set("id", newId());
        }
        return object;
    }

    public static JSONObject toJson(DynamicObject object) {
        JSONObject json = new JSONObject(true);
        for (Map.Entry<String, Object> entry : object.values().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObject) {
                JSONObject ref = new JSONObject(true);
                ref.put("id", ((DynamicObject) value).getPkValue());
                value = ref;
            } else if (value instanceof DynamicObjectCollection) {
                JSONArray rows = new JSONArray();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(toJson(row));
                }
                value = rows;
            } else if (value instanceof Date) {
                value = format((Date) value);
            }
            json.put(entry.getKey(), value);
        }
        return json;
    }

    /** The rows of an entity, kept in its form's table. */
    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(Forms.table(entity), key -> new LinkedHashMap<>());
    }

    private static Long pk(DynamicObject object) {
        Object pk = object.getPkValue();
        return pk == null ? null : new BigDecimal(pk.toString()).longValue();
    }

    /** The stored row a reference points to, or the reference itself when no such row is stored. */
    public static DynamicObject resolve(DynamicObject ref) {
        if (ref.getPkValue() == null) {
            return ref;
        }
        DynamicObject row = table(ref.getDynamicObjectType().getName()).get(pk(ref));
        return row == null ? ref : row;
    }

    /** Copies of the rows of an entity that pass every filter, in id order of insertion. */
    public static List<DynamicObject> query(String entity, Collection<QFilter> filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (filters == null || filters.stream().allMatch(filter -> filter == null || filter.test(row))) {
                result.add(copy(row));
            }
        }
        return result;
    }

    public static DynamicObject get(String entity, Object id) {
        if (id == null) {
            return null;
        }
        DynamicObject row = table(entity).get(new BigDecimal(id.toString()).longValue());
        return row == null ? null : copy(row);
    }

    /** Stores a copy of the object, giving it a new id when it has none. */
    public static void save(DynamicObject object) {
        if (object.getPkValue() == null || pk(object) == 0L) {
            object.set("id", newId());
        }
        String entity = object.getDynamicObjectType().getName();
        table(entity).put(pk(object), copy(object));
        CHANGED.add(entity + "\t" + pk(object));
    }

    public static void delete(String entity, Object id) {
        Long key = new BigDecimal(id.toString()).longValue();
        if (table(entity).remove(key) != null) {
            CHANGED.add(entity + "\t" + key);
        }
    }

    /** A copy of every table and of the changes so far, to go back to with restore. */
    public static Object[] snapshot() {
        Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();
        TABLES.forEach((name, rows) -> {
            Map<Long, DynamicObject> copies = new LinkedHashMap<>();
            rows.forEach((id, row) -> copies.put(id, copy(row)));
            tables.put(name, copies);
        });
        return new Object[] {tables, new LinkedHashSet<>(CHANGED)};
    }

    @SuppressWarnings("unchecked")
    public static void restore(Object[] snapshot) {
        TABLES.clear();
        TABLES.putAll((Map<String, Map<Long, DynamicObject>>) snapshot[0]);
        CHANGED.clear();
        CHANGED.addAll((Set<String>) snapshot[1]);
    }

    /** One line for each row the run changed: its stored form, or that it was deleted. */
    public static List<String> changes() {
        List<String> lines = new ArrayList<>();
        for (String change : CHANGED) {
            String[] parts = change.split("\t");
            DynamicObject row = table(parts[0]).get(Long.valueOf(parts[1]));
            lines.add(row == null ? "deleted " + parts[0] + " " + parts[1] : "stored " + parts[0] + " " + row);
        }
        return lines;
    }

    public static DynamicObject copy(DynamicObject object) {
        DynamicObject copy = new DynamicObject(object.getDynamicObjectType());
        for (Map.Entry<String, Object> entry : object.values().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row));
                }
                value = rows;
            }
            copy.set(entry.getKey(), value);
        }
        return copy;
    }

    /** Sorts rows by an order-by text such as "a asc,b desc"; empty values come first. */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> next = (a, b) -> compare(QFilter.valueOf(a, words[0]), QFilter.valueOf(b, words[0]));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        rows.sort(order);
    }

    /** Compares two values: numbers by value, dates by time, anything else by its text. */
    @SuppressWarnings("unchecked")
    public static int compare(Object left, Object right) {
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        Object a = normalize(left, right);
        Object b = normalize(right, left);
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object normalize(Object value, Object other) {
        if (value instanceof Number || (other instanceof Number && isNumber(value))) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean || "true".equals(value) || "false".equals(value)) {
            return "true".equals(value.toString()) ? "1" : "0";
        }
        if (value instanceof Date || other instanceof Date) {
            Date date = toDate(value);
            return date == null ? value.toString() : date;
        }
        return value.toString();
    }

    private static boolean isNumber(Object value) {
        return value.toString().matches("-?\\d+(\\.\\d+)?");
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(Date date) {
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
    }
}
