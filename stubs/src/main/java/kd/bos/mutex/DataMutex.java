/*
 * Stand-in for the host platform: the mutex that keeps two users from changing one row at once;
 * a release is recorded.
 */
package kd.bos.mutex;

import kd.bos.host.Host;

public class DataMutex {

    /** Frees the mutex a user holds on a row for an action. */
    public boolean release(String dataObjId, String entityKey, String operationKey) {
        Host.log(null, "mutex released " + entityKey + "/" + dataObjId + " " + operationKey);
        return true;
    }
}
