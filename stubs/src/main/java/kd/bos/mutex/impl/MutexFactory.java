/*
 * Stand-in for the host platform: gives the data mutex.
 */
package kd.bos.mutex.impl;

import kd.bos.mutex.DataMutex;

public final class MutexFactory {

    private MutexFactory() {
    }

    public static DataMutex createDataMutex() {
        return new DataMutex();
    }
}
