// Stand-in for the MuPDF Java bindings (com.artifex.mupdf.fitz, a patched native build), which are
// not served by the Maven repositories reachable here. Only the members the app calls. No rendering
// or text: a PDF has as many blank pages as it has /Type /Page objects, sized by its first
// /MediaBox; an EPUB has one reflowable page per (X)HTML file in its archive, sized by layout().
package com.artifex.mupdf.fitz;

import android.content.res.AssetManager;

import net.sf.telneren.nio.ByteBuffer;
import net.sf.telneren.nio.OfflineByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Document {

	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	private static final Pattern MEDIA_BOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

	private final boolean reflowable;

	private final int pageCount;

	private Rect pageBounds;

	private Document(boolean reflowable, int pageCount, Rect pageBounds) {
		this.reflowable = reflowable;
		this.pageCount = pageCount;
		this.pageBounds = pageBounds;
	}

	/** Reads the whole buffer; magic is the MIME type ("application/pdf", "application/epub+zip"). */
	public static Document openDocument(ByteBuffer buffer, String magic, OfflineByteBuffer accelerator) {
		long saved = buffer.position();
		byte[] data = new byte[(int) buffer.limit()];
		buffer.position(0);
		buffer.get(data, 0, data.length);
		buffer.position(saved);
		String head = new String(data, 0, Math.min(data.length, 5), StandardCharsets.ISO_8859_1);
		if (head.startsWith("%PDF") || (magic != null && magic.contains("pdf"))) {
			String text = new String(data, StandardCharsets.ISO_8859_1);
			int pages = 0;
			Matcher m = PAGE.matcher(text);
			while (m.find())
				pages++;
			Rect box = new Rect(0, 0, 612, 792);
			Matcher mb = MEDIA_BOX.matcher(text);
			if (mb.find())
				box = new Rect(Float.parseFloat(mb.group(1)), Float.parseFloat(mb.group(2)),
						Float.parseFloat(mb.group(3)), Float.parseFloat(mb.group(4)));
			return new Document(false, pages, box);
		}
		int chapters = 0;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				String name = entry.getName().toLowerCase();
				if (name.endsWith(".xhtml") || name.endsWith(".html") || name.endsWith(".htm"))
					chapters++;
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot open document", e);
		}
		return new Document(true, Math.max(1, chapters), new Rect(0, 0, 600, 800));
	}

	public boolean isReflowable() {
		return reflowable;
	}

	/** Sets the page size of a reflowable document; the font size changes nothing here. */
	public void layout(float width, float height, float em) {
		if (reflowable)
			pageBounds = new Rect(0, 0, width, height);
	}

	/** True when the font file can be read from the assets. */
	public boolean setDefaultEpubFont(AssetManager assets, String fontFile, String family, boolean bold,
			boolean italic, String css) {
		try (InputStream in = assets.open(fontFile)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public int countPages() {
		return pageCount;
	}

	public Page loadPage(int number) {
		if (number < 0 || number >= pageCount)
			throw new IllegalArgumentException("invalid page number " + number);
		return new Page(pageBounds);
	}

	/** The stand-in reads no outline. */
	public Outline[] loadOutline() {
		return null;
	}

	/** Resolves "#page=N" and "#N" (1-based) links; others give null. */
	public Location resolveLink(String uri) {
		if (uri == null)
			return null;
		Matcher m = Pattern.compile("^#(?:page=)?(\\d+)").matcher(uri);
		if (!m.find())
			return null;
		return locationFromPageNumber(Integer.parseInt(m.group(1)) - 1);
	}

	/** Each EPUB chapter is one page, and a PDF is one chapter. */
	public Location locationFromPageNumber(int page) {
		return reflowable ? new Location(page, 0) : new Location(0, page);
	}

	public int pageNumberFromLocation(Location location) {
		return location.chapter + location.page;
	}

	public long makeBookmark(Location location) {
		return ((long) location.chapter << 32) | (location.page & 0xffffffffL);
	}

	public Location findBookmark(long mark) {
		return new Location((int) (mark >>> 32), (int) mark);
	}

	public void destroy() {
	}
}
