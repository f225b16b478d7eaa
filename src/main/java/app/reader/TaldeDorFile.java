/*
 * Reads a book file: the static helpers read the header value and the title, and prepareContent
 * parses the header, checks the activation key and loads offsets, bookmarks, page links and
 * metadata blocks into inherited fields. When rawData is set, an HC128Engine or HC129Engine stream
 * cipher, chosen by the header name, decrypts a check string and later keys the OfflineByteBuffer
 * objects built by loadBuffers and loadSource. prepareContent must run before the other loaders
 * and before createAudioRequest, because they use name, initialPosition, positions, pageLinks,
 * imageData and bookmarks, which it sets. prepareContent, loadSource and createAudioRequest share
 * one RandomAccessFile that openFile opens lazily, while loadBuffers and the static helpers open
 * their own.
 */
package app.reader;


import com.taldedor.book.io.RandomAccessBookReader;
import com.taldedor.player.AppSettings;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import app.callbacks.ApiErrorListener;
import app.callbacks.AppDatabase;

import net.sf.telneren.nio.OfflineByteBuffer;

import org.bouncycastle.crypto.engines.HC128Engine;
import org.bouncycastle.crypto.engines.HC129Engine;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public final class TaldeDorFile extends BookContent {
    /**
     * Shared read handle, created at most once by openFile and then repositioned by each reader;
     * createAudioRequest seeks before every page read.
     */
    public RandomAccessFile file;

    /**
     * Returns the same header value that prepareContent stores in sizeBytes without parsing the
     * rest of the file: it skips the 17 bytes that hold the 9-byte name and the 8 bytes after it,
     * then assembles the next 4. The handle is closed in finally, so it is released even when a
     * read throws.
     */
    public static long readHeaderLong(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
        raf.readFully(new byte[17]);
        // the 4 bytes are stored in reverse order
        byte[] bytes = new byte[4];
        bytes[3] = raf.readByte();
        bytes[2] = raf.readByte();
        bytes[1] = raf.readByte();
        bytes[0] = raf.readByte();
        long num = AppUtils.bytesToInt(bytes);
        return num;
        } finally {
        raf.close();
        }
    }

    /**
     * Returns the first track-name copy from the header; it returns the file name when the file
     * cannot be read and keeps "bookreader" when reading fails partway.
     */
    public static String readTitle(String path) {
        String title = "bookreader";
        try {
            File file = new File(path);
            if (!file.canRead())
                return file.getName();
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
            // 21 is the 17 leading header bytes plus the 4-byte value that readHeaderLong reads,
            // so the pointer lands on the length of the plain copy that prepareContent also reads.
            raf.seek(21);

            int stringLen = AppDatabase.readInt(raf);
            // The length is checked against the bytes left in the file, so a corrupt length throws
            // IOException and the default title is returned instead of an oversized array being
            // allocated.
            byte[] titleBytes = new byte[checkedLength(raf, stringLen)];
            raf.readFully(titleBytes);
            title = new String(titleBytes, "UTF-16LE");
            } finally {
            raf.close();
            }
        } catch (IOException ex) {
            ex.getMessage();
        }
        return title;
    }

	/**
	 * Parses the header strictly in file order, so each read depends on where the previous one
	 * left the pointer; moving or dropping any read shifts every later field. Results go into
	 * inherited fields, and isRemote records whether the activation check passed.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    public final void prepareContent() throws FileNotFoundException, UnsupportedEncodingException {
		// Read errors are rethrown unchanged, though the signature does not declare IOException.
		try {
		int i;
		// The header reads assume the pointer is at the start of the file, as it is when openFile
		// creates the handle here.
		openFile();

        // Header
        byte[] bytes = new byte[9];
		file.readFully(bytes);
        name = new String(bytes);

        bytes = new byte[8];
        file.readFully(bytes);
        // These 8 bytes are read only to advance the pointer; the string built from them is not
        // kept.
        new String(bytes);
        // the 4 bytes are stored in reverse order
        bytes = new byte[4];
        bytes[3] = file.readByte();
        bytes[2] = file.readByte();
        bytes[1] = file.readByte();
        bytes[0] = file.readByte();
        sizeBytes = AppUtils.bytesToInt(bytes);

		// One length applies to both copies that follow: a plain copy, then a copy that matches it
		// only after decryption with the right key.
		int stringLen = AppDatabase.readInt(file);
		bytes = new byte[checkedLength(file, stringLen)];
		file.readFully(bytes);
		byte[] bytes2 = new byte[checkedLength(file, stringLen)];
		file.readFully(bytes2);
        // Without rawData the second copy is read but not checked, and isRemote keeps its earlier
        // value.
        if (rawData != null) {
            StreamCipher cipher;
            // "TALDEDOR4" and any name that isVersionAbove4 accepts select HC129Engine, and other
            // names select HC128Engine; loadBuffers and loadSource repeat this choice, so the
            // three must stay in step.
            if (name.equals("TALDEDOR4") || isVersionAbove4(name))
                cipher = new HC129Engine();
            else
                cipher = new HC128Engine();
            cipher.init(false, new ParametersWithIV(new KeyParameter(rawData), new byte[16]));
            // isRemote stays true only if every decrypted byte matches; the first mismatch clears
            // it and throws, so a wrong key stops parsing before trackName and the later fields
            // are set.
            isRemote = true;
            // the decrypted second copy must match the plain first copy
            for (i = 0; i < stringLen; i++) {
                // Bytes are decrypted one by one in order, which keeps the keystream aligned with
                // the plain copy; a length of 20 runs the cipher over 20 bytes, or 10 UTF-16
                // characters.
                bytes2[i] = cipher.returnByte(bytes2[i]);
                if (bytes2[i] != bytes[i]) {
                    isRemote = false;
                    throw new RuntimeException("This activation code is not valid.");
                }
            }
        }
		trackName = new String(bytes, "UTF-16LE");

        // startPosition is where the metadata header is read later, and initialPosition gives the
        // offset and length of the encrypted media region that loadBuffers and loadSource use.
        startPosition = AppDatabase.readPosition(file);
        initialPosition = AppDatabase.readPosition(file);

        {
            RandomAccessFile recStream = file;
            ArrayList posList = new ArrayList();
            // The length is in bytes and each offset takes 8, so 40 bytes yields 5 page offsets,
            // which createAudioRequest looks up by index.
            int length = AppDatabase.readInt(recStream);
            for (int j = 0; j < length / 8; j++)
                posList.add(AppDatabase.readLong(recStream));    // offset
            positions = posList;

            // bSize covers the record count field read next and the records, which the skip below
            // relies on.
            int bSize = AppDatabase.readInt(file);

            // bookmarks
            {
                RandomAccessFile recStream2 = file;
                ArrayList ibList = new ArrayList();
                int length2 = AppDatabase.readInt(recStream2);
                // Each record takes 15 bytes, the sizes of a short, a long, an int and a byte, so
                // a length2 of 45 reads 3 records.
                for (i = 0; i < length2 / 15; i++) {
                    ibList.add(new IndexHeader(AppDatabase.readShort(recStream2), AppDatabase.readLong(recStream2), AppDatabase.readInt(recStream2), recStream2.readByte()));
                }
                bookmarks = ibList;
                // Skips any bytes left in the block so the pointer reaches the next one; bSize 40
                // with 2 records skips 40 - 30 - 4 = 6 bytes.
                file.skipBytes(bSize - ibList.size() * 15 - 4);
            }


            // This block is read only to pass over it: 16 bytes, a 4-byte length and that many
            // bytes are dropped, then the remainder; tSize 60 with sLength 20 skips 16 more bytes
            // after the 40 already read.
            int tSize = AppDatabase.readInt(file);
            file.readFully(new byte[16]);
            int sLength = AppDatabase.readInt(file);
            file.readFully(new byte[checkedLength(file, sLength)]);
            file.skipBytes(tSize - sLength - 24);

            AppDatabase.readInt(file);
            // These 16 bytes become imageData, which createAudioRequest passes to
            // AppDatabase.readPage with each page.
            byte[] imageBytes = new byte[16];
            file.readFully(imageBytes);
            imageData = imageBytes;

            // page links
            {
                ArrayList linkList = new ArrayList();
                int iSize = AppDatabase.readInt(file);
                // Each link takes 16 bytes (a short, a long, an int and a short), so an iSize of
                // 48 gives 3 PageRecord entries.
                for(i = 0; i < iSize / 16; i++)
                    linkList.add(new PageRecord(AppDatabase.readShort(file), AppDatabase.readLong(file), AppDatabase.readInt(file), AppDatabase.readShort(file)));
                pageLinks = linkList;
            }
        }

        // Everything from here on is read in sequence from startPosition.offset.
        file.seek(startPosition.offset);
        BookMetadata offsets = null;
		try {
			RandomAccessFile raf = file;
			// Ten positions follow a skipped int; each position's index is the byte length of its
			// block, and the blocks must lie back to back in the order read below, because only
			// the file pointer, not each position's offset, locates them.
			offsets = new BookMetadata(0);
			AppDatabase.readInt(raf);
			offsets.attributes = AppDatabase.readPosition(raf);
			offsets.authors = AppDatabase.readPosition(raf);
			offsets.notes = AppDatabase.readPosition(raf);
			offsets.bookmarks = AppDatabase.readPosition(raf);
			offsets.chapters = AppDatabase.readPosition(raf);
			offsets.segments = AppDatabase.readPosition(raf);
			offsets.pageCache = AppDatabase.readPosition(raf);
			offsets.toc = AppDatabase.readPosition(raf);
			offsets.cover = AppDatabase.readPosition(raf);
			offsets.extras = AppDatabase.readPosition(raf);
            raf.readFully(new byte[16]);
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		}
        RandomAccessFile raf2 = file;
        // Each block is stored under the offsets2 field named in its branch, which differs from
        // the source field, e.g. the attributes bytes go to offsets2.cover and the notes pairs to
        // offsets2.attributes; code reading metadata must use the offsets2 names.
        BookMetadata offsets2 = new BookMetadata();
        // A block that hasData rejects is not read, so the next present block starts at the same
        // pointer.
        if (AppDatabase.hasData((PagePosition) offsets.attributes)) {
            // The length is checked against the bytes left in the file before the raw block is
            // read.
            byte[] dArr = new byte[checkedLength(raf2, ((PagePosition) offsets.attributes).index)];
            raf2.readFully(dArr);
            offsets2.cover = dArr;
        }
        if (AppDatabase.hasData((PagePosition) offsets.authors)) {
            byte[] dArr2 = new byte[checkedLength(raf2, ((PagePosition) offsets.authors).index)];
            raf2.readFully(dArr2);
            offsets2.extras = dArr2;
        }
        // Layout shared by the list blocks below: a skipped int, then an int byte count of 12-byte
        // entries (36 gives 3), then one UTF-16LE string per entry whose byte length is that
        // entry's index; the block is read whole and parsed from memory.
        if (AppDatabase.hasData((PagePosition) offsets.notes)) {
            byte[] bytes2array = new byte[checkedLength(raf2, ((PagePosition) offsets.notes).index)];
            byte[] sArr = new byte[((PagePosition) offsets.notes).index];
            raf2.readFully(sArr);
            ByteArrayInputStream sstream = new ByteArrayInputStream(sArr);
            DataInputStream dis = new DataInputStream(sstream);
            AppDatabase.readInt(dis);
            // The strings follow the entry table, in the same order as the entries.
            int count = AppDatabase.readInt(dis) / 12;
            ArrayList positions = new ArrayList();
            for (int j = 0; j < count; j++) {
                positions.add(AppDatabase.readPosition(dis));
            }
            Iterator<PagePosition> it = positions.iterator();
            while (it.hasNext()) {
                PagePosition p = it.next();
                // available() on a ByteArrayInputStream is exactly the count left, so an entry
                // longer than the rest of the block throws IOException.
                byte[] bytes2array2 = new byte[checkedLength(dis, p.index)];
                dis.readFully(bytes2array2);
                // parsePair splits the string into a key and a value that become one map entry; if
                // a key repeats, HashMap keeps the later value.
                ApiErrorListener attr = AppDatabase.parsePair(new String(bytes2array2, "UTF-16LE"));
                ((HashMap) offsets2.attributes).put((String) attr.first, (String) attr.second);
            }
        }
        if (AppDatabase.hasData((PagePosition) offsets.bookmarks)) {
            byte[] offsetArray = new byte[checkedLength(raf2, ((PagePosition) offsets.bookmarks).index)];
            byte[] sArr2 = new byte[((PagePosition) offsets.bookmarks).index];
            raf2.readFully(sArr2);
            ByteArrayInputStream stream2 = new ByteArrayInputStream(sArr2);
            DataInputStream dis2 = new DataInputStream(stream2);
            AppDatabase.readInt(dis2);
            int count2 = AppDatabase.readInt(dis2) / 12;
            ArrayList notePositions = new ArrayList();
            for (int j = 0; j < count2; j++) {
                notePositions.add(AppDatabase.readPosition(dis2));
            }
            Iterator<PagePosition> it2 = notePositions.iterator();
            while (it2.hasNext()) {
                PagePosition off2 = it2.next();
                byte[] offset2array = new byte[checkedLength(dis2, off2.index)];
                dis2.readFully(offset2array);
                // Strings are added as they are, in entry order.
                String note = new String(offset2array, "UTF-16LE");
                ((ArrayList) offsets2.chapters).add(note);
            }
        }
        if (AppDatabase.hasData((PagePosition) offsets.chapters)) {
            byte[] bytes2array3 = new byte[checkedLength(raf2, ((PagePosition) offsets.chapters).index)];
            byte[] sArr3 = new byte[((PagePosition) offsets.chapters).index];
            raf2.readFully(sArr3);
            ByteArrayInputStream sstream3 = new ByteArrayInputStream(sArr3);
            DataInputStream dis3 = new DataInputStream(sstream3);
            AppDatabase.readInt(dis3);
            int count3 = AppDatabase.readInt(dis3) / 12;
            ArrayList citationPositions = new ArrayList();
            for (int k = 0; k < count3; k++) {
                citationPositions.add(AppDatabase.readPosition(dis3));
            }
            Iterator<PagePosition> it3 = citationPositions.iterator();
            while (it3.hasNext()) {
                PagePosition off3 = it3.next();
                byte[] offset3array = new byte[checkedLength(dis3, off3.index)];
                dis3.readFully(offset3array);
                // As in the block above, strings are added in entry order, here to
                // offsets2.segments.
                String citation = new String(offset3array, "UTF-16LE");
                ((ArrayList) offsets2.segments).add(citation);
            }
        }
        if (AppDatabase.hasData((PagePosition) offsets.segments)) {
            byte[] bytes2array4 = new byte[checkedLength(raf2, ((PagePosition) offsets.segments).index)];
            byte[] sArr4 = new byte[((PagePosition) offsets.segments).index];
            raf2.readFully(sArr4);
            ByteArrayInputStream sstream4 = new ByteArrayInputStream(sArr4);
            DataInputStream dis4 = new DataInputStream(sstream4);
            AppDatabase.readInt(dis4);
            int count4 = AppDatabase.readInt(dis4) / 12;
            ArrayList authorPositions = new ArrayList();
            for (int l = 0; l < count4; l++) {
                authorPositions.add(AppDatabase.readPosition(dis4));
            }
            Iterator<PagePosition> it4 = authorPositions.iterator();
            while (it4.hasNext()) {
                PagePosition off4 = it4.next();
                byte[] offset4array = new byte[checkedLength(dis4, off4.index)];
                dis4.readFully(offset4array);
                // Each string is split with parsePair and the pair appended to offsets2.authors.
                String author = new String(offset4array, "UTF-16LE");
                ((ArrayList) offsets2.authors).add(AppDatabase.parsePair(author));
            }
        }
        if (AppDatabase.hasData((PagePosition) offsets.pageCache)) {
            byte[] bytes2array5 = new byte[checkedLength(raf2, ((PagePosition) offsets.pageCache).index)];
            byte[] sArr5 = new byte[((PagePosition) offsets.pageCache).index];
            raf2.readFully(sArr5);
            ByteArrayInputStream sstream5 = new ByteArrayInputStream(sArr5);
            DataInputStream dis5 = new DataInputStream(sstream5);
            AppDatabase.readInt(dis5);
            int count5 = AppDatabase.readInt(dis5) / 12;
            ArrayList notePositions2 = new ArrayList();
            for (int m = 0; m < count5; m++) {
                notePositions2.add(AppDatabase.readPosition(dis5));
            }
            Iterator<PagePosition> it5 = notePositions2.iterator();
            while (it5.hasNext()) {
                PagePosition off5 = it5.next();
                byte[] offset5array = new byte[checkedLength(dis5, off5.index)];
                dis5.readFully(offset5array);
                // Each string is split with parsePair and the pair appended to offsets2.notes.
                String note2 = new String(offset5array, "UTF-16LE");
                ((ArrayList) offsets2.notes).add(AppDatabase.parsePair(note2));
            }
        }
        if (AppDatabase.hasData((PagePosition) offsets.toc)) {
            byte[] bytes2array6 = new byte[checkedLength(raf2, ((PagePosition) offsets.toc).index)];
            byte[] sArr6 = new byte[((PagePosition) offsets.toc).index];
            raf2.readFully(sArr6);
            ByteArrayInputStream sstream6 = new ByteArrayInputStream(sArr6);
            DataInputStream dis6 = new DataInputStream(sstream6);
            AppDatabase.readInt(dis6);
            int count6 = AppDatabase.readInt(dis6) / 12;
            ArrayList bookmarkPositions = new ArrayList();
            for (int k2 = 0; k2 < count6; k2++) {
                bookmarkPositions.add(AppDatabase.readPosition(dis6));
            }
            Iterator<PagePosition> it6 = bookmarkPositions.iterator();
            while (it6.hasNext()) {
                PagePosition off6 = it6.next();
                byte[] offset6array = new byte[checkedLength(dis6, off6.index)];
                dis6.readFully(offset6array);
                // Each string is split with parsePair and the pair appended to offsets2.bookmarks.
                String bookmark = new String(offset6array, "UTF-16LE");
                ((ArrayList) offsets2.bookmarks).add(AppDatabase.parsePair(bookmark));
            }
        }
        if (AppDatabase.hasData((PagePosition) offsets.cover)) {
            byte[] bytes2array7 = new byte[checkedLength(raf2, ((PagePosition) offsets.cover).index)];
            byte[] sArr7 = new byte[((PagePosition) offsets.cover).index];
            raf2.readFully(sArr7);
            ByteArrayInputStream sstream7 = new ByteArrayInputStream(sArr7);
            DataInputStream dis7 = new DataInputStream(sstream7);
            AppDatabase.readInt(dis7);
            int count7 = AppDatabase.readInt(dis7) / 12;
            ArrayList coverPositions = new ArrayList();
            for (int k3 = 0; k3 < count7; k3++) {
                coverPositions.add(AppDatabase.readPosition(dis7));
            }
            Iterator<PagePosition> it7 = coverPositions.iterator();
            while (it7.hasNext()) {
                PagePosition off7 = it7.next();
                byte[] offset7array = new byte[checkedLength(dis7, off7.index)];
                dis7.readFully(offset7array);
                String cover = new String(offset7array, "UTF-16LE");
                // Each entry overwrites first and second on the same object, so only the last
                // entry's pair remains; with 3 entries the third wins. offsets2.pageCache must
                // already hold an ApiErrorListener, because none is created here.
                ApiErrorListener pair = AppDatabase.parsePair(cover);
                ApiErrorListener pageCache = (ApiErrorListener) offsets2.pageCache;
                pageCache.first = (String) pair.first;
                pageCache.second = (String) pair.second;
            }
        }
        // This block is parsed straight from the file; each entry is a record header of three
        // shorts and an int, followed by its name.
        if (AppDatabase.hasData((PagePosition) offsets.extras)) {
            RandomAccessFile raf3 = raf2;
            AppDatabase.readInt(raf3);
            int count8 = AppDatabase.readInt(raf3) / 12;
            ArrayList extrasPositions = new ArrayList();
            for (int k4 = 0; k4 < count8; k4++) {
                extrasPositions.add(AppDatabase.readPosition(raf3));
            }
            Iterator<PagePosition> it8 = extrasPositions.iterator();
            while (it8.hasNext()) {
                PagePosition extrasPos = it8.next();
                IndexDescriptor index = new IndexDescriptor();
                index.revision = AppDatabase.readShort(raf3);
                index.versionMinor = AppDatabase.readShort(raf3);
                index.versionMajor = AppDatabase.readShort(raf3);
                AppDatabase.readInt(raf3);
                // the record header takes 10 bytes of the entry
                byte[] bytes2array8 = new byte[checkedLength(raf3, extrasPos.index - 10)];
                raf3.readFully(bytes2array8);
                String description = new String(bytes2array8, "UTF-16LE");
                index.name = description;
                ((ArrayList) offsets2.toc).add(index);
            }
        }
        // metadata is replaced only after every block has parsed; any failure leaves the earlier
        // value in place.
        metadata = offsets2;
		} catch (IOException e) {
			throw TaldeDorFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Lets a checked exception escape a method that does not declare it: T is inferred as
	 * RuntimeException at the call site and the cast is erased, so the original IOException
	 * propagates as it is. The return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	@Override
    public final void loadBuffers() throws FileNotFoundException {
		// Cleared first, so if the open below throws, mediaBuffer is left null rather than holding
		// an earlier buffer.
		mediaBuffer = null;
		// A separate handle from file, so reads through the media buffer do not move the pointer
		// that page reads use.
		RandomAccessFile  raf = new RandomAccessFile(new File(path), "r");
        if (rawData != null) {
            StreamCipher cipher;
            if (name.equals("TALDEDOR4") || isVersionAbove4(name))
                cipher = new HC129Engine();
            else
                cipher = new HC128Engine();
			// The encrypted buffer covers initialPosition.index bytes starting at
			// initialPosition.offset, both set by prepareContent; init then keys it with rawData
			// and the chosen cipher.
			mediaBuffer = new OfflineByteBuffer(new RandomAccessBookReader(raf), (int) initialPosition.offset, initialPosition.index, true, 204816);
			mediaBuffer.init(cipher, rawData);
		} else
			mediaBuffer = new OfflineByteBuffer(new RandomAccessBookReader(raf), false);
	}

	@Override
    public final void loadSource() throws IOException {
        // Cleared first, so if opening fails, contentBuffer is left null.
        contentBuffer = null;
        if (rawData != null) {
            StreamCipher cipher;
            if (name.equals("TALDEDOR4") || isVersionAbove4(name))
                cipher = new HC129Engine();
            else
                cipher = new HC128Engine();

            // The source region starts right after the media region and runs to the end of the
            // file; offset 1000 and index 200 give a position of 1200 and, in a 5000-byte file, a
            // size of 3800.
            long position = initialPosition.offset + initialPosition.index;
			openFile();
            int size = (int) (file.length() - position);

			// Reads through the shared handle, unlike loadBuffers.
			contentBuffer = new OfflineByteBuffer(new RandomAccessBookReader(file), (int) position, size, true);
			contentBuffer.init(cipher, rawData);
        } else {
			openFile();
			contentBuffer = new OfflineByteBuffer(new RandomAccessBookReader(file), false);
        }
    }

	/**
	 * Uses the base class result when it is not null; otherwise it reads the page at the offset
	 * that prepareContent stored for this index.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public final AppSettings createAudioRequest(int position) throws Exception {
		AppSettings settings = super.createAudioRequest(position);
		if (settings != null)
			return settings;
		// An index equal to or past the count throws here; a negative index reaches positions.get,
		// which throws IndexOutOfBoundsException.
		if (position >= positions.size())
			throw new Exception("invalid index");

		try {
			long filePosition = (Long)positions.get(position);
			openFile();
			// Seeks on every call because other reads may have moved the shared pointer.
			file.seek(filePosition);
			settings = AppDatabase.readPage(this, file, rawData, pageLinks, imageData, bookmarks, name);
			// Each SearchEngine preference for this page gets direction -2 when metadata reports
			// "ltr" for that index, and -1 otherwise.
			for(int i = 0; i < Collections.unmodifiableList((ArrayList) settings.preferences).size(); i++)
				((SearchEngine) Collections.unmodifiableList((ArrayList) settings.preferences).get(i)).direction = (metadata.getDirection(position, i).compareTo("ltr") == 0 ? -2 : -1);
			return settings;
		} catch (FileNotFoundException ex) {
            ex.getMessage();
            ex.fillInStackTrace();
		} catch (IOException ex) {
            ex.getMessage();
            ex.fillInStackTrace();
		}
		return null;
	}

    /**
     * Synchronizing on this means concurrent first calls create only one handle; later calls
     * return without moving its pointer.
     */
    public final void openFile() throws FileNotFoundException {
        File file = new File(path);
        synchronized (this) {
            if (this.file == null)
                this.file = new RandomAccessFile(file, "r");
        }
    }

    /**
     * Validates lengths read from the file before they size an array: negative values and values
     * longer than the bytes after the pointer throw, so a file length of 100, a pointer of 90 and
     * a len of 20 throws.
     */
    private static int checkedLength(RandomAccessFile raf, long len) throws IOException {
        if (len < 0 || len > raf.length() - raf.getFilePointer())
            throw new IOException("Invalid length in book file");
        return (int) len;
    }

    /**
     * Same check for a stream, using available() as the remaining count; that count is exact for
     * the ByteArrayInputStream-backed streams used here.
     */
    private static int checkedLength(DataInputStream in, long len) throws IOException {
        if (len < 0 || len > in.available())
            throw new IOException("Invalid length in book file");
        return (int) len;
    }

	/**
	 * Only forwards to the base constructor; nothing is read from the file until prepareContent
	 * runs.
	 */
	public TaldeDorFile(LocalProduct product, String bookPath, String filePath, byte[] macKey) throws FileNotFoundException,
			UnsupportedEncodingException, MalformedURLException {
		super(product, bookPath, filePath, macKey);
	}
}
