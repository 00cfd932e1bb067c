/*
 * Throttles saving of a serialized object to one file path. shouldUpdateCache is true once more
 * than updateIntervalMillis have passed since the last write through this instance; read and write
 * delegate to ObjectIO's silent methods, which return null or drop failures.
 */
package org.altavo.java.io;

public class ObjectCacheHelper {
	private static final String TAG = ObjectCacheHelper.class.getSimpleName();
	private String cacheFile;
	private int updateIntervalMillis;
	/**
	 * Zero until the first write, so the first shouldUpdateCache call returns true.
	 */
	private long lastWriteTime;

	public ObjectCacheHelper(String objectCacheFile, int updateIntervalMillis) {
		this.cacheFile = objectCacheFile;
		this.updateIntervalMillis = updateIntervalMillis;
	}

	public boolean shouldUpdateCache() {
		if (System.currentTimeMillis() - lastWriteTime > updateIntervalMillis) {
			System.out.println(TAG + " shouldUpdateCache " + cacheFile);
			return true;
		} else {
			return false;
		}
	}

	public Object read() {
		System.out.println(TAG + " read " + cacheFile);
		return ObjectIO.readSilently(cacheFile);
	}

	public void write(Object obj) {
		// The time is recorded before writing, so a failed write still delays the next update.
		lastWriteTime = System.currentTimeMillis();
		ObjectIO.writeSilently(obj, cacheFile);
		System.out.println(TAG + " write " + cacheFile);
	}

	public Object[] readArray() {
		// A null read returns null; a stored object that isn't an Object[] throws
		// ClassCastException.
		return (Object[]) read();
	}

	public void writeArray(Object... objs) {
		// Null or empty arrays are skipped and don't reset the interval.
		if (objs != null && objs.length != 0) {
			write(objs);
		}
	}

}
