/*
 * An image waiting for upload, with its upload status and the server's reply, that Android can
 * pass between components as a Parcel.
 */
package obbetix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待上传的图片。uplodStatus: 0 未上传, 1 上传中, 2 上传成功；uploadResult 是服务器返回的图片信息。
 */
public class ImageUploadModel implements Parcelable {
	private String path;
	private int uplodStatus;
	private String uploadResult;
	private long tag;

	public ImageUploadModel() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: path, status, result, tag. Changing
	 * one order without the other garbles every field after the change.
	 */
	protected ImageUploadModel(Parcel in) {
		path = in.readString();
		uplodStatus = in.readInt();
		uploadResult = in.readString();
		tag = in.readLong();
	}

	/**
	 * Android finds this public static CREATOR by name to rebuild instances, and arrays of them,
	 * from a Parcel.
	 */
	public static final Creator<ImageUploadModel> CREATOR = new Creator<ImageUploadModel>() {
		@Override
		public ImageUploadModel createFromParcel(Parcel in) {
			return new ImageUploadModel(in);
		}

		@Override
		public ImageUploadModel[] newArray(int size) {
			return new ImageUploadModel[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeInt(uplodStatus);
		dest.writeString(uploadResult);
		dest.writeLong(tag);
	}

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public int getUplodStatus() {
		return uplodStatus;
	}
	public void setUplodStatus(int uplodStatus) {
		this.uplodStatus = uplodStatus;
	}
	public String getUploadResult() {
		return uploadResult;
	}
	public void setUploadResult(String uploadResult) {
		this.uploadResult = uploadResult;
	}
	public void setTag(long tag) {
		this.tag = tag;
	}
}
