/*
 * Stand-in for the host platform: JSON and parameter conversions, through fastjson.
 */
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public final class HRJSONUtils {

    private HRJSONUtils() {
    }

    /** A custom parameter as a Long: null when it is null or empty. */
    public static Long getLongValOfCustomParam(Object value) {
        return value == null || value.toString().isEmpty() ? null : new BigDecimal(value.toString()).longValue();
    }

    /** Parses JSON text into the given type (a list, a map or a bean); whole numbers are Longs, as the host's ids are. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(String json, Class<T> type) throws IOException {
        try {
            return (T) longs(JSON.parseObject(json, type));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object longs(Object value) {
        if (value instanceof List) {
            ((List<Object>) value).replaceAll(HRJSONUtils::longs);
        } else if (value instanceof java.util.Map) {
            ((java.util.Map<Object, Object>) value).replaceAll((key, item) -> longs(item));
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    /** A JSON object (a map or its JSON text) as a map; null when there is none. */
    @SuppressWarnings("unchecked")
    public static java.util.Map<String, Object> convertJSONObjectToMap(Object value) {
        if (value == null) {
            return null;
        }
        return value instanceof java.util.Map ? new java.util.LinkedHashMap<>((java.util.Map<String, Object>) value)
            : JSON.parseObject(value.toString());
    }

    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }

    /** Parses JSON text into a list of the element type, or into the given type. */
    public static Object cast(String json, Class<?> type, Class<?> elementType) throws IOException {
        try {
            return List.class.isAssignableFrom(type) ? JSON.parseArray(json, elementType) : JSON.parseObject(json, type);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
