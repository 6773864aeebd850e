/*
 * Stand-in for the host platform: a handle on a transaction over the in-memory store. The
 * outermost handle keeps a copy of the store; closing it commits, unless some handle marked the
 * transaction for rollback, which restores the copy.
 */
package kd.bos.db.tx;

import kd.bos.host.Host;
import kd.bos.host.Store;

public final class TXHandle implements AutoCloseable {

    private static Object[] snapshot;

    private static int depth;

    private static boolean rollback;

    private TXHandle() {
    }

    static TXHandle open() {
        if (depth++ == 0) {
            snapshot = Store.snapshot();
            rollback = false;
        }
        return new TXHandle();
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (--depth > 0) {
            return;
        }
        if (rollback) {
            Store.restore(snapshot);
            Host.log(null, "transaction rolled back");
        } else {
            Host.log(null, "transaction committed");
        }
        snapshot = null;
    }
}
