// Stand-in for the MuPDF Java bindings (com.artifex.mupdf.fitz, a patched native build), which are
// not served by the Maven repositories reachable here. Only the members the app calls.
package com.artifex.mupdf.fitz;

/** An entry of the table of contents, with its children in down. */
public class Outline {

	public String title;

	public String uri;

	public Outline[] down;
}
