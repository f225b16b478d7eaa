// Stand-in for the MuPDF Java bindings (com.artifex.mupdf.fitz, a patched native build), which are
// not served by the Maven repositories reachable here. Only the members the app calls.
// A page is blank: it has a size, no links and no text.
package com.artifex.mupdf.fitz;

public class Page {

	private final Rect bounds;

	public Page(Rect bounds) {
		this.bounds = bounds;
	}

	public Rect getBounds() {
		return new Rect(bounds.x0, bounds.y0, bounds.x1, bounds.y1);
	}

	public Link[] getLinks() {
		return new Link[0];
	}

	public StructuredText toStructuredText() {
		return new StructuredText(new StructuredText.TextBlock[0]);
	}
}
