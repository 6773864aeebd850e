/*
 * Stand-in for the host platform: a query condition on a property path, joined with others by
 * and/or, evaluated for real on store rows.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String property;

    private final String cp;

    private final Object value;

    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** The value of a property path on a row; a reference counts as its id. */
    public static Object valueOf(DynamicObject row, String path) {
        Object found = row.get(path);
        return found instanceof DynamicObject ? ((DynamicObject) found).getPkValue() : found;
    }

    /** Whether the row passes this condition and the ones joined to it, read left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        // A number in place of the property is a constant, as in "1 <> 1".
        Object actual = property.matches("-?\\d+") ? Long.valueOf(property) : valueOf(row, property);
        switch (cp) {
            case "=":
                return actual != null && value != null && Store.compare(actual, value) == 0;
            case "!=":
            case "<>":
                return actual == null ? value != null : value == null || Store.compare(actual, value) != 0;
            case ">":
                return actual != null && Store.compare(actual, value) > 0;
            case ">=":
                return actual != null && Store.compare(actual, value) >= 0;
            case "<":
                return actual != null && Store.compare(actual, value) < 0;
            case "<=":
                return actual != null && Store.compare(actual, value) <= 0;
            case "in":
                return actual != null && values().stream().anyMatch(item -> Store.compare(actual, item) == 0);
            case "not in":
                return actual == null || values().stream().noneMatch(item -> Store.compare(actual, item) == 0);
            case "like":
                return actual != null && like(actual.toString(), value.toString());
            case "ftlike":
                return actual != null && actual.toString().contains(value.toString());
            case "match":
                return actual != null && Arrays.asList(actual.toString().split(",")).contains(value.toString());
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new IllegalArgumentException("unknown compare type: " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return List.of(value);
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return text.matches(regex.toString());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + (value == null ? "" : " " + value));
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
