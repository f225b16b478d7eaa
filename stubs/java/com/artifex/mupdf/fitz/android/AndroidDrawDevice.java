// Stand-in for the MuPDF Java bindings (com.artifex.mupdf.fitz, a patched native build), which are
// not served by the Maven repositories reachable here. Only the members the app calls.
// Pages are drawn as blank white bitmaps of the page size.
package com.artifex.mupdf.fitz.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Rect;

public final class AndroidDrawDevice {

	private AndroidDrawDevice() {
	}

	/** The scale that makes the page the given width in pixels. */
	public static Matrix fitPageWidth(Page page, int width) {
		Rect b = page.getBounds();
		return new Matrix(width / (b.x1 - b.x0));
	}

	public static Bitmap drawPage(Page page, Matrix m) {
		Rect b = page.getBounds();
		int w = Math.max(1, Math.round((b.x1 - b.x0) * m.a));
		int h = Math.max(1, Math.round((b.y1 - b.y0) * m.d));
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}
}
