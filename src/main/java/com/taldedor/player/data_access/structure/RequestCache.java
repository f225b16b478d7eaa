/*
 * Pairs an ETag with the request URL it belongs to; the two-argument constructor leaves id at its
 * default 0.
 */
package com.taldedor.player.data_access.structure;

public class RequestCache {
	public long id;
	public String eTag, requestUrl;

	public RequestCache(long id, String eTag, String requestUrl) {
		this.id = id;
		this.eTag = eTag;
		this.requestUrl = requestUrl;
	}

	public RequestCache(String eTag, String requestUrl) {
		this.eTag = eTag;
		this.requestUrl = requestUrl;
	}
}
