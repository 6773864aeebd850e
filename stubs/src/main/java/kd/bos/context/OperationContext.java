/*
 * Stand-in for the host platform: the client request being served, by its method and the key of
 * the control or operation it names; none outside a request.
 */
package kd.bos.context;

public final class OperationContext {

    private static OperationContext current;

    private final String opMethod;

    private final String opKey;

    public OperationContext(String opMethod, String opKey) {
        this.opMethod = opMethod;
        this.opKey = opKey;
    }

    public static OperationContext get() {
        return current;
    }

    /** The request now served, or null when it is over. */
    public static void set(OperationContext context) {
        current = context;
    }

    public String getOpMethod() {
        return opMethod;
    }

    public String getOpKey() {
        return opKey;
    }
}
