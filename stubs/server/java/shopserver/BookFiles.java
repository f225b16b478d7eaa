package shopserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the stand-in for the shop server (see ShopServer): the files it hosts, made in code at
 * start: two-colour covers as PNG and as lossless WebP, a small PDF, an EPUB, an MP3 of silent
 * MPEG-1 Layer III frames with an ID3v2 tag, and books in the app's .ava container
 * (app/reader/TaldeDorFile, EncryptedBook, BookContent, net/sf/telneren/nio/*).
 */
final class BookFiles {
	private BookFiles() {
	}

	// ---- pictures: a background colour with a pattern in a second colour ----

	interface Pattern {
		boolean fg(int x, int y);
	}

	/** A cover: a frame, a title band and a few text lines; seed varies the lines. */
	static Pattern cover(int w, int h, int seed) {
		return (x, y) -> {
			int m = w / 16;
			if (x < m || y < m || x >= w - m || y >= h - m)
				return x < m / 2 || y < m / 2 || x >= w - m / 2 || y >= h - m / 2 ? false : true;
			if (y > h / 5 && y < h / 5 + h / 10 && x > 2 * m && x < w - 2 * m)
				return true;
			int line = (y - h / 2) / (h / 24);
			if (y > h / 2 && line % 2 == 0 && line < 8) {
				int len = w - 4 * m - ((seed * 37 + line * 53) % (w / 3));
				return x > 2 * m && x < 2 * m + len;
			}
			return false;
		};
	}

	/** An avatar: a head and shoulders. */
	static Pattern avatar(int w, int h) {
		return (x, y) -> {
			int cx = w / 2, dx = x - cx, dy = y - h * 2 / 5;
			if (dx * dx + dy * dy < (w / 5) * (w / 5))
				return true;
			int sy = y - h;
			return dx * dx + sy * sy < (w * 2 / 5) * (w * 2 / 5);
		};
	}

	/** PNG, 8-bit RGB. */
	static byte[] png(int w, int h, int bg, int fg, Pattern pattern) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int c = pattern.fg(x, y) ? fg : bg;
				raw.write(c >> 16 & 0xFF);
				raw.write(c >> 8 & 0xFF);
				raw.write(c & 0xFF);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished())
			z.write(buf, 0, deflater.deflate(buf));
		deflater.end();
		Out out = new Out(false);
		out.bytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		Out ihdr = new Out(false);
		ihdr.i32(w);
		ihdr.i32(h);
		ihdr.bytes(new byte[] { 8, 2, 0, 0, 0 });
		pngChunk(out, "IHDR", ihdr.toByteArray());
		pngChunk(out, "IDAT", z.toByteArray());
		pngChunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void pngChunk(Out out, String type, byte[] data) {
		out.i32(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.bytes(t);
		out.bytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.i32((int) crc.getValue());
	}

	/**
	 * Lossless WebP (VP8L) without transforms or colour cache: each channel has a simple prefix
	 * code of one or two symbols, so a pixel costs at most three bits.
	 */
	static byte[] webp(int w, int h, int bg, int fg, Pattern pattern) {
		Bits bits = new Bits();
		bits.put(w - 1, 14);
		bits.put(h - 1, 14);
		bits.put(0, 1); // alpha unused
		bits.put(0, 3); // version
		bits.put(0, 1); // no transform
		bits.put(0, 1); // no colour cache
		bits.put(0, 1); // no meta prefix codes
		int[] shifts = { 8, 16, 0 }; // green, red, blue
		for (int s : shifts)
			simpleCode(bits, bg >> s & 0xFF, fg >> s & 0xFF);
		simpleCode(bits, 255, 255); // alpha
		simpleCode(bits, 0, 0); // distance
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int c = pattern.fg(x, y) ? fg : bg;
				for (int s : shifts) {
					int a = bg >> s & 0xFF, b = fg >> s & 0xFF;
					if (a != b)
						bits.put((c >> s & 0xFF) == Math.max(a, b) ? 1 : 0, 1);
				}
			}
		byte[] data = bits.toByteArray();
		Out out = new Out(true);
		int chunk = 1 + data.length;
		out.ascii("RIFF");
		out.i32(4 + 8 + chunk + (chunk & 1));
		out.ascii("WEBPVP8L");
		out.i32(chunk);
		out.u8(0x2F);
		out.bytes(data);
		if ((chunk & 1) != 0)
			out.u8(0);
		return out.toByteArray();
	}

	private static void simpleCode(Bits bits, int a, int b) {
		bits.put(1, 1); // simple code
		bits.put(a == b ? 0 : 1, 1); // symbols - 1
		bits.put(1, 1); // 8-bit first symbol
		bits.put(a, 8);
		if (a != b)
			bits.put(b, 8);
	}

	/** LSB-first bit writer of VP8L. */
	static final class Bits {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private long acc;
		private int count;

		void put(int value, int n) {
			acc |= ((long) value & ((1L << n) - 1)) << count;
			count += n;
			while (count >= 8) {
				out.write((int) (acc & 0xFF));
				acc >>>= 8;
				count -= 8;
			}
		}

		byte[] toByteArray() {
			if (count > 0) {
				out.write((int) (acc & 0xFF));
				acc = 0;
				count = 0;
			}
			return out.toByteArray();
		}
	}

	// ---- documents ----

	/** A PDF with one page per entry of pages (Helvetica, Latin text); the title on page 1. */
	static byte[] pdf(String title, List<String> pages) {
		List<String> objects = new ArrayList<>();
		int n = pages.size();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < n; i++)
			kids.append(4 + 2 * i).append(" 0 R ");
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < n; i++) {
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 595] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			StringBuilder text = new StringBuilder("BT /F1 20 Tf 40 540 Td (" + pdfText(i == 0 ? title : title + " - " + (i + 1)) + ") Tj ET\n");
			int y = 500;
			for (String line : wrap(pages.get(i), 60)) {
				text.append("BT /F1 11 Tf 40 ").append(y).append(" Td (").append(pdfText(line)).append(") Tj ET\n");
				y -= 16;
			}
			byte[] stream = text.toString().getBytes(StandardCharsets.ISO_8859_1);
			objects.add("<< /Length " + stream.length + " >>\nstream\n" + text + "endstream");
		}
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(sb.length());
			sb.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets)
			sb.append(String.format("%010d 00000 n \n", off));
		sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String pdfText(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '(' || c == ')' || c == '\\')
				sb.append('\\');
			sb.append(c < 0x100 ? c : '?');
		}
		return sb.toString();
	}

	static List<String> wrap(String text, int width) {
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			if (line.length() > 0 && line.length() + word.length() + 1 > width) {
				lines.add(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0)
				line.append(' ');
			line.append(word);
		}
		if (line.length() > 0)
			lines.add(line.toString());
		return lines;
	}

	/** An EPUB 2 (zip, mimetype stored first) with one chapter per entry of chapters. */
	static byte[] epub(String id, String title, String author, String language, List<String> chapters) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry entry = new ZipEntry("mimetype");
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(mime.length);
			CRC32 crc = new CRC32();
			crc.update(mime);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(mime);
			zip.closeEntry();
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
			String dir = "fa".equals(language) ? "rtl" : "ltr";
			for (int i = 0; i < chapters.size(); i++) {
				String name = "chapter" + (i + 1);
				manifest.append("<item id=\"").append(name).append("\" href=\"").append(name).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
				spine.append("<itemref idref=\"").append(name).append("\"/>");
				nav.append("<navPoint id=\"n").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
						.append(xml(title)).append(" - ").append(i + 1).append("</text></navLabel><content src=\"").append(name).append(".xhtml\"/></navPoint>");
				put(zip, "OEBPS/" + name + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" dir=\"" + dir
						+ "\"><head><title>" + xml(title) + "</title></head><body><h2>" + (i + 1) + "</h2><p>" + xml(chapters.get(i)) + "</p></body></html>");
			}
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + xml(title) + "</dc:title><dc:creator>" + xml(author)
					+ "</dc:creator><dc:language>" + language + "</dc:language><dc:identifier id=\"bookid\">" + id + "</dc:identifier></metadata>"
					+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest + "</manifest>"
					+ "<spine toc=\"ncx\">" + spine + "</spine></package>");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
					+ "<head><meta name=\"dtb:uid\" content=\"" + id + "\"/></head><docTitle><text>" + xml(title) + "</text></docTitle><navMap>" + nav
					+ "</navMap></ncx>");
		}
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * An MP3: an ID3v2.3 tag (title, artist, album, track) and seconds of silent MPEG-1 Layer III
	 * frames, 128 kbit/s, 44.1 kHz, mono; each frame is a header, zero side info and zero data.
	 */
	static byte[] mp3(String title, String artist, String album, int track, int seconds) {
		Out tag = new Out(false);
		id3Frame(tag, "TIT2", title);
		id3Frame(tag, "TPE1", artist);
		id3Frame(tag, "TALB", album);
		id3Frame(tag, "TRCK", String.valueOf(track));
		byte[] frames = tag.toByteArray();
		Out out = new Out(false);
		out.ascii("ID3");
		out.bytes(new byte[] { 3, 0, 0 });
		int size = frames.length;
		out.bytes(new byte[] { (byte) (size >> 21 & 0x7F), (byte) (size >> 14 & 0x7F), (byte) (size >> 7 & 0x7F), (byte) (size & 0x7F) });
		out.bytes(frames);
		int count = seconds * 44100 / 1152;
		long bits = 0;
		for (int i = 0; i < count; i++) {
			// 144 * 128000 / 44100 = 417.96: the padding bit keeps the average exact
			long next = (long) (i + 1) * 144 * 128000 / 44100;
			int length = (int) (next - bits);
			bits = next;
			int padding = length > 417 ? 1 : 0;
			out.bytes(new byte[] { (byte) 0xFF, (byte) 0xFB, (byte) (0x90 | padding << 1), (byte) 0xC4 });
			out.bytes(new byte[417 + padding - 4]);
		}
		return out.toByteArray();
	}

	private static void id3Frame(Out out, String id, String text) {
		byte[] value = text.getBytes(StandardCharsets.UTF_16); // with byte order mark
		out.ascii(id);
		out.i32(value.length + 1);
		out.bytes(new byte[] { 0, 0, 1 }); // flags, encoding UTF-16
		out.bytes(value);
	}

	// ---- the .ava container ----

	/**
	 * The byte order of the container's numbers: little-endian, as EncryptedBook reads it through
	 * RemoteBookReader and as the reversed book id at offset 17 shows. (Strings are UTF-16LE.)
	 */
	static final boolean AVA_LITTLE_ENDIAN = true;

	/** The IV of the text pages (imageData) and the chunk IVs come from here. */
	private static final SecureRandom RANDOM = new SecureRandom();

	static final class Ava {
		long abn;
		String title;
		byte[] key;
		/** view-type, direction, audio-length, ... as "key=value" */
		final List<String> attributes = new ArrayList<>();
		/** "first=last" names */
		final List<String> authors = new ArrayList<>();
		/** one text page per entry, paragraphs split by '\n' */
		final List<String> pages = new ArrayList<>();
		/** table of contents: title and 1-based page */
		final List<String> tocTitles = new ArrayList<>();
		final List<Integer> tocPages = new ArrayList<>();
		byte[] cover;
		/** encrypted in 204816-byte chunks (AvaAudio/AvaStory media) */
		byte[] media = new byte[0];
		/** the media's length in ms: each paragraph gets an equal span of it (its time and length) */
		int audioMillis;
		/** encrypted in 51216-byte chunks (the document or stream) */
		byte[] content = new byte[0];
	}

	/**
	 * Writes the container, version TALDEDOR3 (HC-128), numbers in AVA_LITTLE_ENDIAN order and UTF-16LE
	 * strings, in the order TaldeDorFile.prepareContent reads it.
	 */
	static byte[] ava(Ava book) {
		byte[] titleBytes = book.title.getBytes(StandardCharsets.UTF_16LE);
		byte[] pageIv = new byte[16];
		RANDOM.nextBytes(pageIv);
		List<byte[]> pages = new ArrayList<>();
		int paragraphs = 0;
		for (String page : book.pages)
			paragraphs += page.split("\n").length;
		long span = paragraphs == 0 ? 0 : book.audioMillis / paragraphs, time = 0;
		for (String page : book.pages) {
			pages.add(page(page, book.key, pageIv, time, span));
			time += span * page.split("\n").length;
		}

		// the fixed header, to learn where the tables start
		int header = 9 + 8 + 4 + 4 + 2 * titleBytes.length + 12 + 12 + 4 + 8 * pages.size() + 4 + 4 + 24 + 4 + 16 + 4;
		long pagesAt = header;
		long[] pageOffsets = new long[pages.size()];
		long at = pagesAt;
		for (int i = 0; i < pages.size(); i++) {
			pageOffsets[i] = at;
			at += pages.get(i).length;
		}
		long tableAt = at;
		byte[][] sections = {
				book.cover == null ? new byte[0] : book.cover,
				new byte[0],
				stringTable(book.attributes),
				new byte[0],
				new byte[0],
				stringTable(book.authors),
				new byte[0],
				new byte[0],
				new byte[0],
				toc(book.tocTitles, book.tocPages) };
		long sectionsAt = tableAt + 4 + 10 * 12 + 16;
		long end = sectionsAt;
		for (byte[] s : sections)
			end += s.length;
		byte[] media = chunks(book.media, book.key, 204816);
		byte[] content = chunks(book.content, book.key, 51216);

		Out out = new Out(AVA_LITTLE_ENDIAN);
		out.ascii("TALDEDOR3");
		out.ascii("        ");
		for (int i = 0; i < 4; i++) // the book id is read with its bytes reversed: little-endian always
			out.u8((int) (book.abn >>> (8 * i)) & 0xFF);
		out.i32(titleBytes.length);
		out.bytes(titleBytes);
		out.bytes(Faraketab.hc128(book.key, null, titleBytes));
		out.position(tableAt, 4 + 10 * 12 + 16);
		out.position(end, media.length);
		out.i32(8 * pages.size());
		for (long off : pageOffsets)
			out.i64(off);
		out.i32(4); // bookmark index: its own length field, no entries
		out.i32(0);
		out.i32(24); // the block of 16 bytes and a string, none
		out.bytes(new byte[16]);
		out.i32(0);
		out.i32(0);
		out.bytes(pageIv);
		out.i32(0); // no page links
		if (out.size() != pagesAt)
			throw new IllegalStateException("header size " + out.size() + " != " + pagesAt);
		for (byte[] page : pages)
			out.bytes(page);
		out.i32(0);
		long off = sectionsAt;
		for (byte[] s : sections) {
			out.position(off, s.length);
			off += s.length;
		}
		out.bytes(new byte[16]);
		for (byte[] s : sections)
			out.bytes(s);
		out.bytes(media);
		out.bytes(content);
		return out.toByteArray();
	}

	/** A string table: int, int 12 * count, count positions, the UTF-16LE strings. */
	private static byte[] stringTable(List<String> strings) {
		if (strings.isEmpty())
			return new byte[0];
		Out out = new Out(AVA_LITTLE_ENDIAN);
		out.i32(strings.size());
		out.i32(12 * strings.size());
		long at = 8 + 12L * strings.size();
		for (String s : strings) {
			int len = 2 * s.length();
			out.position(at, len);
			at += len;
		}
		for (String s : strings)
			out.bytes(s.getBytes(StandardCharsets.UTF_16LE));
		return out.toByteArray();
	}

	/** The TOC: per entry short 0, short depth 1, short page (1-based), int 0, the title. */
	private static byte[] toc(List<String> titles, List<Integer> pages) {
		if (titles.isEmpty())
			return new byte[0];
		Out out = new Out(AVA_LITTLE_ENDIAN);
		out.i32(titles.size());
		out.i32(12 * titles.size());
		long at = 8 + 12L * titles.size();
		for (String t : titles) {
			int len = 10 + 2 * t.length();
			out.position(at, len);
			at += len;
		}
		for (int i = 0; i < titles.size(); i++) {
			out.i16(0);
			out.i16(1);
			out.i16(pages.get(i));
			out.i32(0);
			out.bytes(titles.get(i).getBytes(StandardCharsets.UTF_16LE));
		}
		return out.toByteArray();
	}

	/**
	 * One text page as AppDatabase.readPage reads it: int block count, then per paragraph short
	 * kind 0, int length and the block (a short, then the TextIndex: long timestamp, int flags (the
	 * paragraph's audio span, 0 without audio), long
	 * size, int max results, two empty short arrays, the UTF-16LE text); the blocks of a page are
	 * one HC-128 stream with the book's page IV.
	 */
	private static byte[] page(String text, byte[] key, byte[] iv, long time, long span) {
		String[] paragraphs = text.split("\n");
		List<byte[]> blocks = new ArrayList<>();
		for (String p : paragraphs) {
			Out b = new Out(AVA_LITTLE_ENDIAN);
			b.i16(0);
			b.i64(time);
			b.i32((int) span);
			b.i64(0);
			b.i32(1000);
			b.i16(0);
			b.i16(0);
			b.bytes(p.getBytes(StandardCharsets.UTF_16LE));
			blocks.add(b.toByteArray());
			time += span;
		}
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (byte[] b : blocks)
			plain.write(b, 0, b.length);
		byte[] cipher = Faraketab.hc128(key, iv, plain.toByteArray());
		Out out = new Out(AVA_LITTLE_ENDIAN);
		out.i32(blocks.size());
		int at = 0;
		for (byte[] b : blocks) {
			out.i16(0);
			out.i32(b.length);
			out.bytes(java.util.Arrays.copyOfRange(cipher, at, at + b.length));
			at += b.length;
		}
		return out.toByteArray();
	}

	/** Chunks of a 16-byte random IV and up to size - 16 bytes of HC-128 ciphertext. */
	private static byte[] chunks(byte[] data, byte[] key, int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int plain = size - 16;
		for (int at = 0; at < data.length; at += plain) {
			byte[] iv = new byte[16];
			RANDOM.nextBytes(iv);
			byte[] part = java.util.Arrays.copyOfRange(data, at, Math.min(data.length, at + plain));
			out.write(iv, 0, 16);
			byte[] enc = Faraketab.hc128(key, iv, part);
			out.write(enc, 0, enc.length);
		}
		return out.toByteArray();
	}

	/** Numbers in the container's byte order (little-endian), or big-endian for PNG. */
	static final class Out extends ByteArrayOutputStream {
		final boolean little;

		Out(boolean little) {
			this.little = little;
		}

		void u8(int v) {
			write(v);
		}

		void num(long v, int n) {
			for (int i = 0; i < n; i++)
				write((int) (v >>> (8 * (little ? i : n - 1 - i))) & 0xFF);
		}

		void i16(int v) {
			num(v, 2);
		}

		void i32(int v) {
			num(v, 4);
		}

		void i64(long v) {
			num(v, 8);
		}

		/** A 12-byte position: the long offset, then the int length. */
		void position(long offset, int length) {
			i64(offset);
			i32(length);
		}

		void bytes(byte[] b) {
			write(b, 0, b.length);
		}

		void ascii(String s) {
			bytes(s.getBytes(StandardCharsets.US_ASCII));
		}
	}
}
