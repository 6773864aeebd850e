/*
 * Stand-in for the host platform: text checks.
 */
package kd.bos.util;

public final class StringUtils {

    private StringUtils() {
    }

    /** Whether the text is a decimal number, such as 12, -3 or 12.5. */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
