/*
 * Stand-in for the host platform: the compare types of a QFilter.
 */
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";

    public static final String not_equals = "!=";

    public static final String in = "in";

    private QCP() {
    }
}
