/*
 * Saves one object to a file with Java serialization and reads it back. write and read pass every
 * exception to the caller, while the Silently variants print the failure to stderr and return
 * nothing or null.
 */
package org.altavo.java.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectIO {
	private ObjectIO() {
	}
	
	private static final String TAG = ObjectIO.class.getSimpleName();
	
	public static void write(Object inputObject, String outputFile)
			throws Exception {
		File file = new File(outputFile);
		// Opened before the try so that a failure opening the file propagates with nothing to
		// close; an existing file is truncated.
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		ObjectOutputStream objectOutputStream = null;
		try {
			objectOutputStream = new ObjectOutputStream(
					fileOutputStream);
			objectOutputStream.writeObject(inputObject);
			// Flushing before the finally pushes buffered serialized bytes out before the streams
			// are closed.
			IOUtils.flushSilently(objectOutputStream);
		} finally {
			IOUtils.closeSilently(fileOutputStream, objectOutputStream);
		}
	}
	
	public static void writeSilently(Object inputObject, String outputFile) {
		try {
			write(inputObject, outputFile);
		} catch (Exception e) {
			System.err.println(TAG + " writeSilently " + outputFile + " failed : " + e);
		}
	}
	
	public static Object read(String inputFile) throws Exception {
		File file = new File(inputFile);
		FileInputStream fileInputStream = new FileInputStream(file);
		ObjectInputStream objectInputStream = null;
		try {
			objectInputStream = new ObjectInputStream(
					fileInputStream);
			// Only the first object in the file is read; callers cast it themselves.
			Object obj = objectInputStream.readObject();
			return obj;
		} finally {
			IOUtils.closeSilently(fileInputStream, objectInputStream);
		}
	}
	
	/**
	 * A failed read and a stored null both return null, so callers can't tell them apart.
	 */
	public static Object readSilently(String inputFile) {
		Object obj = null;
		try {
			obj = read(inputFile);
		} catch (Exception e) {
			System.err.println(TAG + " readSilently " + inputFile + " failed : " + e);
		}
		return obj;
	}
}
