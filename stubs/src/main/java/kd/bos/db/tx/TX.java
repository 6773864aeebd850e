/*
 * Stand-in for the host platform: database transactions. A required transaction joins the one
 * open, or opens one over the in-memory store.
 */
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    public static TXHandle required() {
        return TXHandle.open();
    }
}
