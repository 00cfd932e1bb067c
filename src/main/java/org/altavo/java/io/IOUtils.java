package org.altavo.java.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class IOUtils {
	private IOUtils() {
	}
	
	private static final String TAG = IOUtils.class.getSimpleName();
	public static final int DEFAULT_STREAM_BUFFER = 16384;

	/**
	 * Closes each non-null argument in order. A failure is printed, and the remaining streams are
	 * still closed.
	 */
	public static void closeSilently(Closeable... streams) {
		for (Closeable close : streams) {
			if (close != null) {
				try {
					close.close();
				} catch (Exception e) {
					System.err.println(TAG + " closeSilently() failed: " + e);
				}
			}
		}
	}

	public static void flushSilently(Flushable... streams) {
		for (Flushable flusher : streams) {
			if (flusher != null) {
				try {
					flusher.flush();
				} catch (Exception e) {
					System.err.println(TAG + " flushSilently() failed: " + e);
				}
			}
		}
	}

	// skip bytes safely
	public static void skipSafely(InputStream is, long n) throws Exception {
		// skip() may skip fewer bytes than requested, so it is repeated until n reaches zero.
		long actualSkippedBytes;
		while (n > 0) {
			actualSkippedBytes = is.skip(n);
			n -= actualSkippedBytes;
		}
	}

	/**
	 * Wraps only when needed, so an already buffered stream keeps its buffer and any mark.
	 */
	public static BufferedInputStream bufferInputStream(InputStream is) {
		if (is instanceof BufferedInputStream) {
			return (BufferedInputStream) is;
		}
		return new BufferedInputStream(is, DEFAULT_STREAM_BUFFER);
	}

	public static BufferedOutputStream bufferOutputStream(OutputStream os) {
		if (os instanceof BufferedOutputStream) {
			return (BufferedOutputStream) os;
		}
		return new BufferedOutputStream(os, DEFAULT_STREAM_BUFFER);
	}

	/**
	 * Copies is to os after skipping skipBytes and returns the count copied. readLimit <= 0 copies
	 * to the end; otherwise at most readLimit bytes are copied. os is always flushed; both streams
	 * are closed only when closeStreams is set.
	 */
	public static int write(InputStream is, OutputStream os, int skipBytes,
			int readLimit, boolean closeStreams) throws Exception {
		long start = System.currentTimeMillis();
		int totalReadBytes = 0, curReadBytes = 0;
		byte[] buffer;
		BufferedInputStream bis = bufferInputStream(is);
		BufferedOutputStream bos = bufferOutputStream(os);
		// skip bytes
		IOUtils.skipSafely(bis, skipBytes);
		if (readLimit <= 0) {
			buffer = new byte[DEFAULT_STREAM_BUFFER];
			while ((curReadBytes = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, curReadBytes);
				totalReadBytes += curReadBytes;
			}
		} else {
			// Capping the buffer at readLimit keeps the first read within the limit. For example,
			// readLimit 100 gives a 100-byte buffer.
			buffer = new byte[readLimit > 0 && readLimit < DEFAULT_STREAM_BUFFER ? readLimit
					: DEFAULT_STREAM_BUFFER
			];
			while ((curReadBytes = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, curReadBytes);
				totalReadBytes += curReadBytes;
				if (totalReadBytes == readLimit) {
					break;
				}
				/*
				 * last, about to exceed the limit, just fit it
				 * NOTE: here read() just returns total read, if the buffer is too large, that's ok if the input stream has no more
				 */ 
				if (readLimit - totalReadBytes < buffer.length) {
					// Example: with limit 20000, a full first read of 16384 leaves a 3616-byte
					// buffer for the last read.
					buffer = new byte[readLimit - totalReadBytes];
				}
			}
		}
		System.out.println(TAG + " writes " + totalReadBytes + " bytes in "
				+ (System.currentTimeMillis() - start) + " ms."
				);
		// Flushed before the optional close, so buffered bytes reach os even when the streams stay
		// open.
		flushSilently(bos);
		if (closeStreams) {
			// this also closes the underlying stream
			closeSilently(bis, bos);
		} else {
			System.out.println("Streams have not been closed. Remember to close them.");
		}
		return totalReadBytes;
	}

	public static int write(InputStream is, OutputStream os,
			boolean closeStreams) throws Exception {
		return write(is, os, 0, 0, closeStreams);
	}

	public static int write(byte[] buffer, OutputStream os, boolean closeStream) throws Exception {
		os.write(buffer);
		if(closeStream) {
			closeSilently(os);
		} else {
			System.out.println("OutputStream has not been closed. Remember to close them.");
		}
		return buffer.length;
	}

	public static byte[] read(InputStream is, int skipBytes, int readLimit, boolean closeStream)
			throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The ByteArrayOutputStream needs no closing, so closeStream only concerns is.
		write(is, bos, skipBytes, readLimit, closeStream);
		return bos.toByteArray();
	}

	public static byte[] read(InputStream is, boolean closeStream) throws Exception {
		return read(is, 0, 0, closeStream);
	}

	public static String read(InputStream is, String charsetName, boolean closeStream) throws Exception {
		return new String(read(is, closeStream), charsetName);
	}

	public static InputStream bytesToInputStream(byte[] buffer) {
		return new ByteArrayInputStream(buffer);
	}

	/**
	 * Returns an in-memory copy of up to maxCopySize bytes and then rewinds bis to the mark.
	 * Passing false keeps bis open so reset() works.
	 */
	public static InputStream copyInputStream(BufferedInputStream bis,
			int maxCopySize) throws Exception {
		// +1024: allow additional 1024 bytes read before reset
		bis.mark(maxCopySize + 1024);
		byte[] buffer = IOUtils.read(bis, 0, maxCopySize, false);
		System.out.println(TAG + " copyInputStream " + buffer.length + " bytes.");
		InputStream copy = bytesToInputStream(buffer);
		bis.reset();
		return copy;
	}

	/**
	 * Peeks one byte and resets, so the read position is the same whatever the result.
	 */
	public static boolean checkInputStreamEnd(BufferedInputStream bis)
			throws Exception {
		// allow reading one byte before reset
		bis.mark(1024);
		boolean result = bis.read(new byte[1]) == -1;
		if (result) {
			System.err.println(TAG
					+ " checkInputStreamEnd: the end of the stream has been reached.");
		} else {
			System.out.println(TAG + " checkInputStreamEnd: the stream is readable.");
		}
		bis.reset();
		return result;
	}

	/**
	 * Two uppercase hex digits per byte. 0xFF & maps negative bytes to 0..255, so {0x0A, (byte)
	 * 0xFF} gives "0AFF".
	 */
	public static String byte2hex(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length);
		String temp = null;
		for (int i = 0; i < bytes.length; i++) {
			temp = Integer.toHexString(0xFF & bytes[i]);
			if (temp.length() < 2)
				sb.append(0);
			sb.append(temp);
		}
		return sb.toString().toUpperCase(Locale.getDefault());
	}

	/**
	 * Expects hex digit characters, two per output byte, so "0AFF" gives {0x0A, (byte) 0xFF}. An
	 * odd length throws IllegalArgumentException, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hex2byte(byte[] b) throws IllegalArgumentException {
		if ((b.length % 2) != 0)
			throw new IllegalArgumentException("Length is not even.");
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}

		return b2;
	}
}
