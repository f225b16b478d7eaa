// Stand-in for the Android Upload Service library (net.gotev:uploadservice), which is not served by
// the Maven repositories reachable here. Only the members the app calls.
package net.gotev.uploadservice;

import java.nio.charset.StandardCharsets;

public final class ServerResponse {

	private final int httpCode;

	private final byte[] body;

	ServerResponse(int httpCode, byte[] body) {
		this.httpCode = httpCode;
		this.body = body;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public byte[] getBody() {
		return body;
	}

	public String getBodyAsString() {
		return new String(body, StandardCharsets.UTF_8);
	}
}
