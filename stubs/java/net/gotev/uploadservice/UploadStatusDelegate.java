// Stand-in for the Android Upload Service library (net.gotev:uploadservice), which is not served by
// the Maven repositories reachable here. Only the members the app calls.
package net.gotev.uploadservice;

import android.content.Context;

/** Called on the main thread as an upload goes on. */
public interface UploadStatusDelegate {

	void onProgress(Context context, UploadInfo uploadInfo);

	void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception);

	void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse);

	void onCancelled(Context context, UploadInfo uploadInfo);
}
