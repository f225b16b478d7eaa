// Stand-in for the MuPDF Java bindings (com.artifex.mupdf.fitz, a patched native build), which are
// not served by the Maven repositories reachable here. Only the members the app calls.
package com.artifex.mupdf.fitz;

public class Font {

	private final String name;

	public Font(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
