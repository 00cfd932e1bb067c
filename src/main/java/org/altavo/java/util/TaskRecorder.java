/*
 * Process-wide registry of tasks keyed by any object, each holding a flag and an integer status,
 * with one lock guarding both maps so threads see consistent pairs. putTaskRecord creates or
 * overwrites a record. The update methods and getTaskRecord require an existing record and throw
 * IllegalStateException otherwise, while getTaskRecordFlag and getTaskRecordStatus return null and
 * STATUS_NONE for unknown keys.
 */
package org.altavo.java.util;

import java.util.HashMap;

public class TaskRecorder {

    /**
     * STATUS_NONE is what getTaskRecordStatus returns for an absent key; the other values are for
     * callers to store.
     */
    public final static int STATUS_NONE = -1;
    public final static int STATUS_IDLE = 0;
    public final static int STATUS_PENDING = 1;
    public final static int STATUS_RUNNING = 2;
    public final static int STATUS_SUCCESS = 3;
    public final static int STATUS_FAILED = 4;
    public final static int STATUS_CANCELED = 5;

    private static final HashMap<Object, Object> flags = new HashMap<Object, Object>();
    private static final HashMap<Object, Integer> statuses = new HashMap<Object, Integer>();

    private static final byte[] lock = new byte[0];

    private TaskRecorder() {
    }

    private static void checkRecordExists(Object key) {
        // Existence is judged by the status map alone.
        boolean exists = statuses.get(key) == null ? false : true;
        if (!exists) {
            throw new IllegalStateException(
                    "No such TaskRecord. You should put it before updating it.");
        }
    }

    public static void putTaskRecord(Object key, Object flag, int status) {
        synchronized (lock) {
            flags.put(key, flag);
            statuses.put(key, status);
        }
    }

    public static void updateTaskRecord(Object key, Object flag, int status) {
        synchronized (lock) {
            checkRecordExists(key);

            flags.put(key, flag);
            statuses.put(key, status);
        }
    }

    public static void updateTaskRecordFlag(Object key, Object flag) {
        synchronized (lock) {
            checkRecordExists(key);

            flags.put(key, flag);
        }
    }

    public static void updateTaskRecordStatus(Object key, int status) {
        synchronized (lock) {
            checkRecordExists(key);

            statuses.put(key, status);
        }
    }

    public static TaskRecord getTaskRecord(Object key) {
        synchronized (lock) {
            checkRecordExists(key);

            // Returns a snapshot; later updates do not change this TaskRecord.
            return new TaskRecord(flags.get(key), statuses.get(key));
        }
    }

    public static Object getTaskRecordFlag(Object key) {
        synchronized (lock) {
            return flags.get(key);
        }
    }

    public static int getTaskRecordStatus(Object key) {
        synchronized (lock) {
            Integer status = statuses.get(key);
            if (status == null) {
                return STATUS_NONE;
            } else {
                return status;
            }
        }
    }

    /**
     * Removing an unknown key does nothing.
     */
    public static void removeTaskRecord(Object key) {
        synchronized (lock) {
            flags.remove(key);
            statuses.remove(key);
        }
    }

    /**
     * Immutable flag and status pair returned by getTaskRecord.
     */
    public static class TaskRecord {

        public final Object flag;

        public final int status;

        public TaskRecord(Object flag, int status) {
            this.flag = flag;
            this.status = status;
        }

    }

}
