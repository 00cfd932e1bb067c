package org.altavo.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A UUID written to "installation_id" in the files dir on first use, then read back on later
 * launches until app data is cleared.
 */
public class InstallationId {

	private InstallationId() {

	};

	private static String installationId = null;

	/**
	 * Synchronized so concurrent first calls do not both write the file. Any error is swallowed
	 * and null is returned; the next call tries again.
	 */
	public synchronized static String getId(Context context) {
		if (installationId == null) {
			File installation = new File(context.getFilesDir(), "installation_id");
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				installationId = new String(bytes);
			} catch (Exception e) {
			}
		}
		return installationId;
	}

}
