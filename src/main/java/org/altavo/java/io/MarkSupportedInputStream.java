/*
 * Extends BufferedInputStream so that mark calls below a configured floor are ignored, keeping an
 * earlier mark with a larger read limit in force. markInputStream wraps a stream, sets the floor
 * and marks its start in one step, so reset returns to the beginning while no more than readlimit
 * bytes have been read since. mark and reset log buffer positions.
 */
package org.altavo.java.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MarkSupportedInputStream extends BufferedInputStream {
	private static final String TAG = MarkSupportedInputStream.class.getSimpleName();
	/**
	 * Starts at 0, so until setMinReadLimit is called every non-negative mark is accepted.
	 */
	private int minReadLimit;

	public MarkSupportedInputStream(InputStream in) {
		super(in);
	}

	public MarkSupportedInputStream(InputStream in, int size) {
		super(in, size);
	}

	@Override
	public void close() throws IOException {
		super.close();
	}

	public synchronized void setMinReadLimit(int min) {
		minReadLimit = min;
		System.err.println(TAG + " setMinReadLimit() " + minReadLimit);
	}

	// readlimit must >= minReadLimit
	@Override
	public synchronized void mark(int readlimit) {
		// Example: with a floor of 1024, mark(8) is dropped and the existing mark and its limit
		// stay unchanged.
		if (readlimit < minReadLimit) {
			System.err.println(TAG + " ignored mark() : readlimit " + readlimit
					+ " is smaller than " + minReadLimit);
		} else {
			super.mark(readlimit);
			System.out.println(TAG + " mark() : " + describePosition() + " with min readlimit "
					+ minReadLimit);
		}
	}

	@Override
	public synchronized void reset() throws IOException {
		System.out.println(TAG + " before reset() : " + describePosition());
		super.reset();
		System.out.println(TAG + " after reset() : " + describePosition());
	}

	// for debug
	private String describePosition() {
		// markpos, pos and count are BufferedInputStream's buffer fields; markpos is -1 while no
		// mark is set.
		return "{" + "markpos:" + markpos + ", " + "pos:" + pos + ", " + "count:" + count + "}";
	}
	
	public static InputStream markInputStream(InputStream is, int readlimit) {
		MarkSupportedInputStream msis = new MarkSupportedInputStream(is);
		// The floor is set before marking; mark(readlimit) equals the floor, so it passes the
		// check.
		msis.setMinReadLimit(readlimit);
		msis.mark(readlimit);
		return msis;
	}
}
