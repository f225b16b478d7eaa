// Stand-in for the MuPDF Java bindings (com.artifex.mupdf.fitz, a patched native build), which are
// not served by the Maven repositories reachable here. Only the members the app calls.
// The stand-in extracts no text, so a page has no blocks.
package com.artifex.mupdf.fitz;

public class StructuredText {

	private final TextBlock[] blocks;

	public StructuredText(TextBlock[] blocks) {
		this.blocks = blocks;
	}

	public TextBlock[] getBlocks() {
		return blocks;
	}

	public static class TextBlock {
		public TextLine[] lines;
	}

	public static class TextLine {
		public TextChar[] chars;
	}

	public static class TextChar {

		public int c;

		public Quad quad;

		public Font font;

		public boolean isWhitespace() {
			return Character.isWhitespace(c);
		}
	}
}
