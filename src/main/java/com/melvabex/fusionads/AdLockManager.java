/*
 * Hands out one ReentrantLock per placement id so that work on the same placement runs one at a
 * time.
 */
package com.melvabex.fusionads;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdLockManager {

    private static Map<Integer, Lock> locks = new HashMap<Integer, Lock>();

    public static void lock(int placementid) {
        Lock lock = null;
        // The map is only touched under the class monitor, but the lock is taken outside it, so a
        // thread waiting on one placement does not block others. Locks stay in the map once
        // created.
        synchronized (AdLockManager.class) {
            lock = locks.get(placementid);
            if (lock == null) {
                lock = new ReentrantLock();
                locks.put(placementid, lock);
            }
        }
        if (lock != null) {
            lock.lock();
        }
    }

    public static void unlock(int placementid) {
        Lock lock;
        synchronized (AdLockManager.class) {
            lock = locks.get(placementid);
        }
        // An id never locked has no entry and is ignored; unlocking from a thread that does not
        // hold the lock makes ReentrantLock throw.
        if (lock != null) {
            lock.unlock();
        }
    }

}
