/*
 * Stand-in for the host platform: a lock on a key shared by every request. One holder at a time:
 * lock waits while another thread holds the key.
 */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import kd.bos.host.Host;

public final class DLock implements AutoCloseable {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public void lock() {
        LOCKS.computeIfAbsent(key, name -> new ReentrantLock()).lock();
        Host.log(null, "lock " + key);
    }

    public void unlock() {
        LOCKS.get(key).unlock();
        Host.log(null, "unlock " + key);
    }

    @Override
    public void close() {
        unlock();
    }
}
