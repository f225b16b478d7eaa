/*
 * Wraps one MuPDF page: takes its size, builds per-character boxes and per-line text for touch
 * hit-testing and search, renders it to a bitmap and keeps its links. The constructor builds the
 * layout eagerly; if that fails, charHits and lineTexts stay null, which nearestChar and findText
 * treat as nothing to report. buildLayout and renderPage synchronize on the instance because both
 * use the same native page.
 */
package app.reader;

import android.graphics.Bitmap;
import android.util.Pair;

import com.artifex.mupdf.fitz.Link;
import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Rect;
import com.artifex.mupdf.fitz.StructuredText;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;
import com.taldedor.player.utils.CharVariant;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.GlyphInfo;

import app.reader.highlight.SelectionRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PageContent {

	public final BookContent book;
	
	public final int pageIndex;

	public final Page page;

	/**
	 * One GlyphInfo per character of every line in order; each TextIndex in lineTexts bounds its
	 * line's glyphs in this list by startIndex and endIndex.
	 */
	public ArrayList charHits;

	public ArrayList lineTexts;

	public final Link[] links;

	/**
	 * width and height stay 0 when page is null.
	 */
	public float width;

	public float height;

	public PageContent(BookContent book, Page page, int pageIndex) {
		this.book = book;
		this.pageIndex = pageIndex;
		this.page = page;
		if (this.page != null) {
			final Rect bounds = page.getBounds();
			width = bounds.x1 - bounds.x0;
			height = bounds.y1 - bounds.y0;
		}
		try {
			buildLayout();
		}
		catch (Exception ignored) {
			// Clears both lists so a half-built layout is not kept; the next buildLayout call
			// rebuilds it because charHits is null.
			charHits = null;
			lineTexts = null;
		}
		this.links = this.page != null ? this.page.getLinks() : null;
	}

	public final synchronized List buildLayout() {
		// Built once and cached; with no page it returns null.
		if (charHits == null) {
			if (page == null)
				return charHits;

			charHits = new ArrayList();
			lineTexts = new ArrayList();

			StructuredText text = page.toStructuredText();
			StructuredText.TextBlock[] blocks = text.getBlocks();
			for (StructuredText.TextBlock block : blocks) {
				StructuredText.TextLine[] lines = block.lines;
				for (StructuredText.TextLine line : lines) {
					StringBuilder tmp = new StringBuilder();
					for (StructuredText.TextChar c1 : line.chars)
						tmp.append((char) c1.c);
					// Direction is judged per line from its unsorted text, then the characters are
					// sorted by XOrderComparator and the text rebuilt so lineText matches glyph
					// order.
					boolean isLTR = !PersianUtils.isMostlyNonLatin(tmp.toString());
					Arrays.sort(line.chars, new XOrderComparator(isLTR));

					tmp = new StringBuilder();
					for (StructuredText.TextChar c1 : line.chars)
						tmp.append((char) c1.c);
					String lineText = tmp.toString();

					TextIndex hit = new TextIndex(lineText);
					hit.startIndex = charHits.size();
					// endIndex is inclusive: with 10 glyphs already stored and a 5-character line,
					// the range is 10 to 14; an empty line gets an end one below its start.
					hit.endIndex = charHits.size() + lineText.length() - 1;
					lineTexts.add(hit);

					int charIndex = 0;
					for (StructuredText.TextChar c : line.chars) {
						GlyphInfo gi = new GlyphInfo(hit, charIndex++);
						Rect b = c.quad.toRect();
						gi.left = b.x0;
						gi.top = b.y0;
						gi.right = b.x1;
						gi.bottom = b.y1;
						// Set true for whitespace characters.
						gi.hyphenated = c.isWhitespace();
						gi.font = c.font;
						charHits.add(gi);
					}
				}
			}
		}
		return charHits;
	}

	public final synchronized Bitmap renderPage(int width) {
		if (page != null) {
			final Matrix dm = AndroidDrawDevice.fitPageWidth(page, width);
			// Scales the page to the given pixel width; a drawing failure returns null, as does a
			// missing page.
			try {
				return AndroidDrawDevice.drawPage(page, dm);
			}
			catch (RuntimeException ignored) {
			}
		}
		return null;
	}

	public final GlyphInfo nearestChar(float touchX, float touchY, float widthScale, int startIndex, int endIndex) {
		if (charHits == null)
			return null;

		// Both coordinates are divided by widthScale to map view to page space; only glyphs in
		// [startIndex, endIndex) are tried, ties keep the earlier one, and an empty range gives
		// null.
		float rx = touchX / widthScale;
		float ry = touchY / widthScale;
		GlyphInfo nearest = null;
		for (int i = startIndex; i < endIndex; i++) {
			GlyphInfo gi = (GlyphInfo) charHits.get(i);
			if (nearest == null || gi.distanceTo(rx, ry) < nearest.distanceTo(rx, ry))
				nearest = gi;
		}
		return nearest;
	}

	public final void findText(String text, int pageIndex, LinkedList storage) {
		if (lineTexts != null) {
			// Built once on first search into a static list on PersianUtils; the contains checks
			// keep each shaping form only once.
			if (PersianUtils.pendingList == null) {
				PersianUtils.pendingList = new ArrayList();
				PersianUtils.initShapingTable();

				for (Map.Entry entry : (Set<Map.Entry>) PersianUtils.shapingForms.entrySet()) {
					if (!PersianUtils.pendingList.contains(((CharVariant) entry.getValue()).isolatedForm))
						PersianUtils.pendingList.add(((CharVariant) entry.getValue()).isolatedForm);
					if (!PersianUtils.pendingList.contains(((CharVariant) entry.getValue()).initialForm))
						PersianUtils.pendingList.add(((CharVariant) entry.getValue()).initialForm);
					if (!PersianUtils.pendingList.contains(((CharVariant) entry.getValue()).medialForm))
						PersianUtils.pendingList.add(((CharVariant) entry.getValue()).medialForm);
					if (!PersianUtils.pendingList.contains(((CharVariant) entry.getValue()).finalForm))
						PersianUtils.pendingList.add(((CharVariant) entry.getValue()).finalForm);
				}
			}

			for (int j = 0; j < lineTexts.size(); j++) {
				TextIndex line = (TextIndex) lineTexts.get(j);

				Pair pos = new Pair(0, 0);
				// Normalizes the line: lower case under Locale.US, Arabic kaf to Persian keheh,
				// Arabic yeh to Farsi yeh, and Latin digits, so the query matches only if it uses
				// the same forms.
				String tmpLine = line.text.toLowerCase(Locale.US).replace('\u0643', '\u06A9').replace('\u064A', '\u06CC');
				tmpLine = PersianUtils.toLatinDigits(tmpLine);
				// The pair holds start and length, and the next search begins at their sum: a
				// match at 4 of length 3 resumes at 7.
				while ((pos = StringUtils.searchText(tmpLine, text, (int) pos.first + (int) pos.second)) != null) {
					SelectionRange match = new SelectionRange();
					// Fields carry other data: startOffset holds the page index, endOffset the
					// line, pageIndex the match start and colorIndex its length.
					match.startOffset = pageIndex;
					match.endOffset = j;
					match.text = tmpLine.substring((int) pos.first, (int) pos.first + (int) pos.second);
					match.pageIndex = (int) pos.first;
					match.colorIndex = (int) pos.second;

					storage.add(match);
				}
			}
		}
	}

}
