/*
 * Tracks one DownloadManager download per caller-chosen key. The key maps to a download id in the
 * private "download_manager_preferences" SharedPreferences file; download writes it, and download,
 * getFile and the key-based getDownloadResult read it. Calling download repeatedly with one key
 * works as a poll. The first call enqueues and returns null, calls while the download is pending,
 * running or paused also return null, and after success the finished result is returned. A failed
 * download is removed and re-enqueued on the next call. getDownloadResult copies one
 * DownloadManager row into a DownloadResult.
 */
package org.altavo.android.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DownloadManagerUtils {

	private static final String TAG = DownloadManagerUtils.class.getSimpleName();

	private DownloadManagerUtils() {

	}

	/**
	 * A key that was never stored falls back to id 0, which is queried like any other id.
	 */
	public static DownloadResult getDownloadResult(Context context, DownloadManager dm, String prefKey) {
		SharedPreferences prefs = context.getSharedPreferences("download_manager_preferences", Context.MODE_PRIVATE);
		long downloadId = prefs.getLong(prefKey, 0);
		return getDownloadResult(context, dm, downloadId);
	}

	/**
	 * Returns null when DownloadManager has no row for this id, for example after the download was
	 * removed. Otherwise it reads only the first row, since filtering by id yields at most one.
	 * Lint's NewApi check is silenced, and the single API 11 column is guarded at run time below.
	 */
	@SuppressLint("NewApi")
	public static DownloadResult getDownloadResult(Context context, DownloadManager dm, long downloadId) {
		Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
		DownloadResult result = null;
		if (cursor.moveToFirst()) { // if it contains data.
			result = new DownloadResult();
			result.setId(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
			result.setTitle(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));
			result.setDescription(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)));
			result.setUri(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
			result.setMediaType(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE)));
			result.setTotalSizeBytes(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
			result.setLocalUri(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
			// COLUMN_LOCAL_FILENAME exists only from API 11 on. On older devices localFileName
			// stays null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				result.setLocalFileName(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
			}
			result.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
			// COLUMN_REASON only has meaning for failed or paused downloads, where it holds an
			// ERROR_* or PAUSED_* code.
			result.setReason(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
			result.setBytesDownloadedSoFar(cursor
					.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
			result.setLastModifiedTimeStamp(cursor.getLong(cursor
					.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
			result.setMediaProvierUri(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIAPROVIDER_URI)));
		}
		// Errors on close are ignored, because every column has already been copied into result.
		try {
			cursor.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * @param title
	 *            file name of the destination, also shown as the download title
	 * @param mimeType
	 *            null to derive it from the file extension of the url
	 * @return the finished download, otherwise null
	 */
	@SuppressLint("NewApi")
	public static DownloadResult download(Context context, DownloadManager dm, String targetUrl, String prefKey,
			boolean allowMobileNetwork, String title, String mimeType) {
		// result stays null on every path that waits or enqueues, so a non-null return only ever
		// means a download that already succeeded.
		DownloadResult result = null;
		SharedPreferences prefs = context.getSharedPreferences("download_manager_preferences", Context.MODE_PRIVATE);
		long downloadId = prefs.getLong(prefKey, 0);
		DownloadResult previousResult = getDownloadResult(context, dm, downloadId);
		// When the stored id has no row, as on a first call, the status checks are skipped and a
		// new download is enqueued.
		if (previousResult != null) {
			switch (previousResult.getStatus()) {
			case DownloadManager.STATUS_FAILED:
				// The stale entry is dropped from both DownloadManager and preferences. The break
				// then falls through to enqueue a fresh request under the same key.
				dm.remove(downloadId);
				prefs.edit().remove(prefKey).commit();
				Log.i(TAG, "DownloadManager remove failed download " + downloadId);
				// finally start a new download process
				break;
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				// in progress, do nothing
				Log.i(TAG, "DownloadManager is downloading " + downloadId);
				// Returns null without enqueuing a second copy of a download that is still in
				// progress.
				return result;
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.i(TAG, "DownloadManager downloaded " + downloadId);
				// Nothing in this class clears the key after success, so every later call with
				// this key returns this same download without fetching again.
				return previousResult;
			}
		}

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(targetUrl));
		// When false, only Wi-Fi is allowed. Otherwise the request keeps DownloadManager's default
		// of allowing all network types.
		if (!allowMobileNetwork) {
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		}
		request.setAllowedOverRoaming(false);
		// setNotificationVisibility exists from API 11 on. Older devices use
		// setShowRunningNotification to show a notification while the download runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		} else {
			request.setShowRunningNotification(true);
		}
		// title doubles as the file name. The file goes to the public Downloads directory when it
		// exists as a directory, and otherwise to the app's external files dir under a Downloads
		// subdirectory. With a null title, no destination or title is set.
		if (title != null) {
			String typeDirectory = Environment.DIRECTORY_DOWNLOADS;
			File filePath = Environment.getExternalStoragePublicDirectory(typeDirectory);
			boolean pathExists = filePath.exists() && filePath.isDirectory();
			if (!pathExists) {
				request.setDestinationInExternalFilesDir(context, typeDirectory, title);
			} else {
				request.setDestinationInExternalPublicDir(typeDirectory, title);
			}
			request.setTitle(title);
		}
		request.allowScanningByMediaScanner();
		// For example, a URL ending in report.pdf gives the extension "pdf", which maps to
		// "application/pdf". An unknown or missing extension yields null, and then no MIME type is
		// set.
		if (mimeType == null) {
			String extension = MimeTypeMap.getFileExtensionFromUrl(targetUrl);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			mimeType = mime.getMimeTypeFromExtension(extension);
		}
		Log.i(TAG, "DownloadManager.Request.setMimeType() : " + mimeType);
		if (mimeType != null) {
			request.setMimeType(mimeType);
		}
		// enqueue returns the new id. It is stored under prefKey so later calls with the same key
		// find this download.
		long downloadRequestID = dm.enqueue(request);

		// save the ID
		prefs.edit().putLong(prefKey, downloadRequestID).commit();
		Log.i(TAG, "DownloadManager start download " + downloadRequestID);
		return result;
	}

	/**
	 * Returns null when openDownloadedFile throws FileNotFoundException for the stored id. The
	 * AutoCloseInputStream closes the file descriptor when the stream is closed, so the caller
	 * must close the returned stream.
	 */
	public static FileInputStream getFile(Context context, DownloadManager dm, String prefKey) {
		SharedPreferences prefs = context.getSharedPreferences("download_manager_preferences", Context.MODE_PRIVATE);
		long downloadId = prefs.getLong(prefKey, 0);
		ParcelFileDescriptor file;
		FileInputStream inputStream = null;
		try {
			file = dm.openDownloadedFile(downloadId);
			inputStream = new ParcelFileDescriptor.AutoCloseInputStream(file);
			return inputStream;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return inputStream;
		}
	}

	/**
	 * Opens the system list of downloads through ACTION_VIEW_DOWNLOADS.
	 */
	public static void startDownloadManagerApp(Context context) {
		Intent intent = new Intent();
		intent.setAction(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS);
		context.startActivity(intent);
	}

	/**
	 * Structure holding the columns from <code>{@link DownloadManager}</code>.
	 */
	public static class DownloadResult {
		// android.app.DownloadManager.COLUMN_ID
		private long id;
		// android.app.DownloadManager.COLUMN_TITLE
		private String title;
		// android.app.DownloadManager.COLUMN_DESCRIPTION
		private String description;
		// android.app.DownloadManager.COLUMN_URI
		private String uri;
		// android.app.DownloadManager.COLUMN_MEDIA_TYPE
		private String mediaType;
		// android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES
		private long totalSizeBytes;
		// android.app.DownloadManager.COLUMN_LOCAL_URI
		private String localUri;
		// android.app.DownloadManager.COLUMN_LOCAL_FILENAME
		private String localFileName;
		// android.app.DownloadManager.COLUMN_STATUS
		private int status;
		// android.app.DownloadManager.COLUMN_REASON
		private int reason;
		// android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR
		private long bytesDownloadedSoFar;
		// android.app.DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP
		private long lastModifiedTimeStamp;
		// android.app.DownloadManager.COLUMN_MEDIAPROVIDER_URI
		private String mediaProvierUri;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getUri() {
			return uri;
		}

		public void setUri(String uri) {
			this.uri = uri;
		}

		public String getMediaType() {
			return mediaType;
		}

		public void setMediaType(String mediaType) {
			this.mediaType = mediaType;
		}

		public long getTotalSizeBytes() {
			return totalSizeBytes;
		}

		public void setTotalSizeBytes(long totalSizeBytes) {
			this.totalSizeBytes = totalSizeBytes;
		}

		public String getLocalUri() {
			return localUri;
		}

		public void setLocalUri(String localUri) {
			this.localUri = localUri;
		}

		public String getLocalFileName() {
			return localFileName;
		}

		public void setLocalFileName(String localFileName) {
			this.localFileName = localFileName;
		}

		/**
		 * Holds a DownloadManager.STATUS_* value, which download branches on.
		 */
		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getReason() {
			return reason;
		}

		public void setReason(int reason) {
			this.reason = reason;
		}

		public long getBytesDownloadedSoFar() {
			return bytesDownloadedSoFar;
		}

		public void setBytesDownloadedSoFar(long bytesDownloadedSoFar) {
			this.bytesDownloadedSoFar = bytesDownloadedSoFar;
		}

		public long getLastModifiedTimeStamp() {
			return lastModifiedTimeStamp;
		}

		public void setLastModifiedTimeStamp(long lastModifiedTimeStamp) {
			this.lastModifiedTimeStamp = lastModifiedTimeStamp;
		}

		public String getMediaProvierUri() {
			return mediaProvierUri;
		}

		public void setMediaProvierUri(String mediaProvierUri) {
			this.mediaProvierUri = mediaProvierUri;
		}

	}
}
