// Stand-in for the Android Upload Service library (net.gotev:uploadservice), which is not served by
// the Maven repositories reachable here. Only the members the app calls.
// Here it carries the bytes of a picked or cropped image in an Intent; its stream is uploaded.
package net.gotev.uploadservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class UploadFile implements Parcelable {

	public final InputStream inputStream;

	private byte[] bytes;

	public UploadFile(byte[] bytes) {
		this.bytes = bytes;
		this.inputStream = new ByteArrayInputStream(bytes);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(bytes);
	}

	public static final Creator<UploadFile> CREATOR = new Creator<UploadFile>() {
		@Override
		public UploadFile createFromParcel(Parcel in) {
			return new UploadFile(in.createByteArray());
		}

		@Override
		public UploadFile[] newArray(int size) {
			return new UploadFile[size];
		}
	};
}
