/*
 * Stand-in for the host platform: new primary keys, from the store's one id generator.
 */
package kd.bos.servicehelper;

import kd.bos.host.Store;

public final class DBServiceHelper {

    private DBServiceHelper() {
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }
}
