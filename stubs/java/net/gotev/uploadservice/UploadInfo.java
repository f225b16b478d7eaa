// Stand-in for the Android Upload Service library (net.gotev:uploadservice), which is not served by
// the Maven repositories reachable here. Only the members the app calls.
package net.gotev.uploadservice;

public final class UploadInfo {

	private final String uploadId;

	private final long uploadedBytes;

	private final long totalBytes;

	UploadInfo(String uploadId, long uploadedBytes, long totalBytes) {
		this.uploadId = uploadId;
		this.uploadedBytes = uploadedBytes;
		this.totalBytes = totalBytes;
	}

	public String getUploadId() {
		return uploadId;
	}

	public long getUploadedBytes() {
		return uploadedBytes;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public int getProgressPercent() {
		return totalBytes == 0 ? 0 : (int) (uploadedBytes * 100 / totalBytes);
	}
}
