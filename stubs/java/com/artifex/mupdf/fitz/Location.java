// Stand-in for the MuPDF Java bindings (com.artifex.mupdf.fitz, a patched native build), which are
// not served by the Maven repositories reachable here. Only the members the app calls.
package com.artifex.mupdf.fitz;

/** A position in a document: chapter, and page inside it. */
public class Location {

	public final int chapter;

	public final int page;

	public Location(int chapter, int page) {
		this.chapter = chapter;
		this.page = page;
	}
}
