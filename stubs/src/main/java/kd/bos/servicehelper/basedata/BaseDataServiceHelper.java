/*
 * Stand-in for the host platform: basedata services. The store keeps no cache, so clearing a
 * row's cache leaves nothing to do.
 */
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;

public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static void clearCache(DynamicObject dynamicObject) {
    }
}
