/*
 * Gives the app a random UUID that persists across launches in the file "installation_id" in the
 * app's private files directory, and caches it in a static field after the first read. getId is
 * synchronized, so concurrent first calls cannot create two ids. Any failure leaves the cache null
 * and returns null, and the next call tries again.
 */
package org.altavo.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {

	private InstallationId() {

	};

	private static String installationId = null;

	public synchronized static String getId(Context context) {
		if (installationId == null) {
			File installation = new File(context.getFilesDir(), "installation_id");
			try {
				if (!installation.exists() || installation.length() == 0) {
					// The id is written to a temp file, synced and then renamed, so a crash
					// mid-write never leaves a partial id under the real name. An empty file is
					// treated as missing and rewritten.
					File tmp = new File(context.getFilesDir(), "installation_id.tmp");
					FileOutputStream out = new FileOutputStream(tmp);
					try {
						out.write(UUID.randomUUID().toString().getBytes());
						out.getFD().sync();
					} finally {
						out.close();
					}
					if (!tmp.renameTo(installation)) {
						throw new IOException("rename failed");
					}
				}
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				try {
					byte[] bytes = new byte[(int) f.length()];
					f.readFully(bytes);
					installationId = new String(bytes);
				} finally {
					f.close();
				}
			} catch (Exception e) {
			}
		}
		return installationId;
	}

}
