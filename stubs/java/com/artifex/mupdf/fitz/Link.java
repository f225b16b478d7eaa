// Stand-in for the MuPDF Java bindings (com.artifex.mupdf.fitz, a patched native build), which are
// not served by the Maven repositories reachable here. Only the members the app calls.
package com.artifex.mupdf.fitz;

public class Link {

	public Rect bounds;

	public String uri;

	public Link(Rect bounds, String uri) {
		this.bounds = bounds;
		this.uri = uri;
	}

	/** A link with a scheme (http:, mailto:, ...) leaves the document. */
	public boolean isExternal() {
		return uri != null && uri.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*");
	}
}
