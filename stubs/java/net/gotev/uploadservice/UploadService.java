// Stand-in for the Android Upload Service library (net.gotev:uploadservice), which is not served by
// the Maven repositories reachable here. Only the members the app calls.
package net.gotev.uploadservice;

public final class UploadService {

	/** Namespace of the upload broadcasts; set by the app at start. */
	public static String NAMESPACE = "net.gotev";

	private UploadService() {
	}
}
