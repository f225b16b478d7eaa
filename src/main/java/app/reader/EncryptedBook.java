/*
 * Parses the header of a book file read through a RemoteBookReader, checks the supplied key
 * against it, and opens buffers over the book's content, decrypting them when rawData is set.
 * prepareContent must run first: it fills name, sizeBytes, trackName, positions, bookmarks,
 * pageLinks, imageData, startPosition, initialPosition and metadata, which loadBuffers, loadSource
 * and createAudioRequest then read. The cipher is an HC129Engine or an HC128Engine, chosen from
 * the 9-byte name at the start of the file. prepareContent, loadSource and createAudioRequest
 * share the lazily opened bookStream and move its position, while loadBuffers opens a reader of
 * its own.
 */
package app.reader;

import app.callbacks.ApiErrorListener;
import app.callbacks.AppDatabase;

import com.taldedor.book.io.RemoteBookReader;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.AppUtils;

import ir.ac.samt.bookreader.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.sf.telneren.nio.OnlineByteBuffer;

import org.bouncycastle.crypto.engines.HC128Engine;
import org.bouncycastle.crypto.engines.HC129Engine;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Book content whose header, index tables and metadata are read from the file at path and whose
 * body may be stream-encrypted.
 */
public final class EncryptedBook extends BookContent {
    public EncryptedBook(LocalProduct prod, String inPath, String title, byte[] keyMaterial)
            throws FileNotFoundException, UnsupportedEncodingException, MalformedURLException {
        super(prod, inPath, title, keyMaterial);
    }

    /**
     * Created once by openStream and then shared; each parse or page read moves its position, so
     * every read depends on where the previous one stopped.
     */
    public RemoteBookReader bookStream;

    /**
     * Synchronized on this so that concurrent callers create one reader between them; later calls
     * reuse it at whatever position it was left.
     */
    public final void openStream() throws FileNotFoundException, MalformedURLException {
        synchronized (this) {
            if (bookStream == null) {
                bookStream = new RemoteBookReader(path);
            }
        }
    }

    /**
     * Reads the header strictly in file order: a 9-byte name, 8 version bytes, a 4-byte size, a
     * name block and a check block, then the page offsets, index records, a skipped block,
     * imageData, page links, and finally the metadata sections found through startPosition.
     */
    @Override
    public final void prepareContent() throws FileNotFoundException, UnsupportedEncodingException, MalformedURLException {
        try {
            // Throws the connection error string as an IOException when offline; the final catch
            // rethrows it unchanged through sneakyThrow even though the method does not declare
            // IOException.
            if (!AppUtils.isNetworkConnected())
                throw new IOException(PlayerApp.context.getString(R.string.public_err_connection));

            openStream();
            // These nine bytes are decoded with the platform charset and compared later as
            // "TALDEDOR4" or through isVersionAbove4 to pick the cipher.
            byte[] nameBuf = new byte[9];
            bookStream.fillBuffer(nameBuf);
            name = new String(nameBuf);
            byte[] versionBuf = new byte[8];
            bookStream.fillBuffer(versionBuf);
            new String(versionBuf);
            
            // The size is stored with its bytes in reverse order
            byte[] sizeBuf = new byte[4];
            sizeBuf[3] = bookStream.readByte();
            sizeBuf[2] = bookStream.readByte();
            sizeBuf[1] = bookStream.readByte();
            sizeBuf[0] = bookStream.readByte();
            sizeBytes = AppUtils.bytesToInt(sizeBuf);

            // nameLen bytes of name block are followed by nameLen bytes of check block; newBlock
            // throws if either would run past the end of the stream.
            int nameLen = bookStream.readInt();
            byte[] nameZip = newBlock(nameLen);
            bookStream.fillBuffer(nameZip);
            
            byte[] checkZip = newBlock(nameLen);
            bookStream.fillBuffer(checkZip);

            // The key is valid only if the decrypted check block equals the name block
            if (rawData != null) {
                StreamCipher cipher;
                // The same cipher choice is made in loadBuffers and loadSource; all three must
                // stay in step or the key decrypts with a different keystream.
                boolean versionAbove4 = name.equals("TALDEDOR4") || isVersionAbove4(name);
                if (versionAbove4)
                    cipher = new HC129Engine();
                else
                    cipher = new HC128Engine();
                // A fresh cipher in decryption mode, keyed with rawData and a fixed 16-byte IV, so
                // the check block is decrypted from the start of the keystream.
                cipher.init(false, new ParametersWithIV(new KeyParameter(rawData), new byte[16]));

                // isRemote is set before the loop and cleared on the first byte that differs; the
                // RuntimeException then passes through the RuntimeException catch unchanged.
                isRemote = true;
                for (int i = 0; i < nameLen; i++) {
                    byte b = cipher.returnByte(checkZip[i]);
                    checkZip[i] = b;
                    if (b != nameZip[i]) {
                        isRemote = false;
                        throw new RuntimeException("This activation code is not valid.");
                    }
                }
            }

            // Decoded as UTF-16LE, so each two bytes give one character: a 10-byte name block
            // gives 5 characters.
            trackName = new String(nameZip, "UTF-16LE");
            // startPosition later locates the metadata header, and initialPosition bounds the
            // region used by loadBuffers and the start used by loadSource.
            startPosition = AppDatabase.readPosition(bookStream);
            initialPosition = AppDatabase.readPosition(bookStream);

            ArrayList<Long> pageOffs = new ArrayList<>();
            // The table length is in bytes and each offset is a long, so 80 bytes give 10 page
            // offsets; createAudioRequest indexes into this list.
            int max = bookStream.readInt() / 8;
            for (int i = 0; i < max; i++) {
                pageOffs.add(bookStream.readLong());
            }
            positions = pageOffs;

            // ibb counts the index section after itself: its 4-byte length field plus 15-byte
            // records (short, long, int, byte); with ibb 40 and 2 records, the skip is 40 - 30 - 4
            // = 6 bytes.
            int ibb = bookStream.readInt();
            ArrayList<IndexHeader> pageInfo = new ArrayList<>();
            int max1 = bookStream.readInt() / 15;
            for (int i = 0; i < max1; i++) {
                short chapter = bookStream.readShort();
                long localPageIndex = bookStream.readLong();
                int localCharIndex = bookStream.readInt();
                byte direction = bookStream.readByte();
                pageInfo.add(new IndexHeader(chapter, localPageIndex, localCharIndex, direction));
            }
            bookmarks = pageInfo;

            bookStream.skipBytes(ibb - (pageInfo.size() * 15) - 4);

            // np counts 4 bytes beyond the 16 fixed bytes, the plen field and plen bytes read
            // here; with np 100 and plen 20, 44 bytes are read and 100 - 20 - 24 = 56 are skipped.
            int np = bookStream.readInt();
            bookStream.fillBuffer(new byte[16]);
            int plen = bookStream.readInt();
            // This block is read only to move the stream past it.
            bookStream.readFully(newBlock(plen));

            bookStream.skipBytes(np - plen - 8 - 16);

            // One int is skipped, then 16 bytes are kept as imageData, which createAudioRequest
            // passes to readPage.
            bookStream.readInt();
            byte[] imageData = new byte[16];
            bookStream.fillBuffer(imageData);
            this.imageData = imageData;

            ArrayList<PageRecord> infos = new ArrayList<>();
            // Each page link record is 16 bytes (short, long, int, short), so a 48-byte table
            // gives 3 records.
            int max2 = bookStream.readInt() / 16;
            for (int i = 0; i < max2; i++) {
                short sectionIndex = bookStream.readShort();
                long localPageIndex = bookStream.readLong();
                int localCharIndex = bookStream.readInt();
                short direction = bookStream.readShort();
                infos.add(new PageRecord(sectionIndex, localPageIndex, localCharIndex, direction));
            }
            pageLinks = infos;

            BookMetadata metaHeader = null;
            // Jumps to the metadata header: an int, ten positions and 16 bytes. Sections are then
            // read one after another from where the header ends, in header-field order, each only
            // when hasData reports it, so this order must match the file.
            bookStream.position = startPosition.offset;
            try {
                metaHeader = new BookMetadata(0);
                bookStream.readInt();
                metaHeader.attributes = AppDatabase.readPosition(bookStream);
                metaHeader.authors = AppDatabase.readPosition(bookStream);
                metaHeader.notes = AppDatabase.readPosition(bookStream);
                metaHeader.bookmarks = AppDatabase.readPosition(bookStream);
                metaHeader.chapters = AppDatabase.readPosition(bookStream);
                metaHeader.segments = AppDatabase.readPosition(bookStream);
                metaHeader.pageCache = AppDatabase.readPosition(bookStream);
                metaHeader.toc = AppDatabase.readPosition(bookStream);
                metaHeader.cover = AppDatabase.readPosition(bookStream);
                metaHeader.extras = AppDatabase.readPosition(bookStream);
                bookStream.readFully(new byte[16]);
            }
            catch (IOException ee) {
                // Logs and rethrows the same exception so that it still reaches the outer catch.
                ee.printStackTrace();
                throw ee;
            }

            // Header sections land in other fields of meta: attributes to cover, authors to
            // extras, notes to attributes, bookmarks to chapters, chapters to segments, segments
            // to authors, pageCache to notes, toc to bookmarks, cover to pageCache and extras to
            // toc.
            BookMetadata meta = new BookMetadata();
            if (AppDatabase.hasData((PagePosition) metaHeader.attributes)) {
                // Here the position's index serves as the byte length of the block.
                byte[] cover = newBlock(((PagePosition) metaHeader.attributes).index);
                bookStream.fillBuffer(cover);
                meta.cover = cover;
            }
            if (AppDatabase.hasData((PagePosition) metaHeader.authors)) {
                byte[] extras = newBlock(((PagePosition) metaHeader.authors).index);
                bookStream.fillBuffer(extras);
                meta.extras = extras;
            }
            // Each list section holds a count, 12-byte entry headers and then the entry data
            if (AppDatabase.hasData((PagePosition) metaHeader.notes)) {
                bookStream.readInt();
                int count = bookStream.readInt() / 12;
                ArrayList<PagePosition> entries = new ArrayList<>();
                // consumed starts at 8 for the two leading ints; with a 100-byte section and two
                // entries of 20 and 30 bytes, it reaches 8 + 24 + 50 = 82, and the skip takes the
                // last 18.
                int consumed = 8;
                for (int i = 0; i < count; i++) {
                    entries.add(AppDatabase.readPosition(bookStream));
                    consumed += 12;
                }
                for (PagePosition entry : entries) {
                    byte[] buf = newBlock(entry.index);
                    bookStream.fillBuffer(buf);
                    String text = new String(buf, "UTF-16LE");
                    consumed += entry.index;
                    // Stored in a HashMap, so a later entry with the same key replaces the earlier
                    // one.
                    ApiErrorListener pair = AppDatabase.parsePair(text);
                    ((HashMap) meta.attributes).put((String) pair.first, (String) pair.second);
                }
                bookStream.skipBytes(((PagePosition) metaHeader.notes).index - consumed);
            }
            // Same section layout; each entry is kept as a plain string in meta.chapters.
            if (AppDatabase.hasData((PagePosition) metaHeader.bookmarks)) {
                bookStream.readInt();
                int count = bookStream.readInt() / 12;
                ArrayList<PagePosition> entries = new ArrayList<>();
                int consumed = 8;
                for (int i = 0; i < count; i++) {
                    entries.add(AppDatabase.readPosition(bookStream));
                    consumed += 12;
                }
                for (PagePosition entry : entries) {
                    byte[] buf = newBlock(entry.index);
                    bookStream.fillBuffer(buf);
                    String text = new String(buf, "UTF-16LE");
                    consumed += entry.index;
                    ((ArrayList) meta.chapters).add(text);
                }
                bookStream.skipBytes(((PagePosition) metaHeader.bookmarks).index - consumed);
            }
            // Same layout; plain strings are appended to meta.segments.
            if (AppDatabase.hasData((PagePosition) metaHeader.chapters)) {
                bookStream.readInt();
                int count = bookStream.readInt() / 12;
                ArrayList<PagePosition> entries = new ArrayList<>();
                int consumed = 8;
                for (int i = 0; i < count; i++) {
                    entries.add(AppDatabase.readPosition(bookStream));
                    consumed += 12;
                }
                for (PagePosition entry : entries) {
                    byte[] buf = newBlock(entry.index);
                    bookStream.fillBuffer(buf);
                    String text = new String(buf, "UTF-16LE");
                    consumed += entry.index;
                    ((ArrayList) meta.segments).add(text);
                }
                bookStream.skipBytes(((PagePosition) metaHeader.chapters).index - consumed);
            }
            // Same layout; each entry is split by parsePair and the pair appended to meta.authors.
            if (AppDatabase.hasData((PagePosition) metaHeader.segments)) {
                bookStream.readInt();
                int count = bookStream.readInt() / 12;
                ArrayList<PagePosition> entries = new ArrayList<>();
                int consumed = 8;
                for (int i = 0; i < count; i++) {
                    entries.add(AppDatabase.readPosition(bookStream));
                    consumed += 12;
                }
                for (PagePosition entry : entries) {
                    byte[] buf = newBlock(entry.index);
                    bookStream.fillBuffer(buf);
                    String text = new String(buf, "UTF-16LE");
                    consumed += entry.index;
                    ((ArrayList) meta.authors).add(AppDatabase.parsePair(text));
                }
                bookStream.skipBytes(((PagePosition) metaHeader.segments).index - consumed);
            }
            // Same layout; parsed pairs are appended to meta.notes.
            if (AppDatabase.hasData((PagePosition) metaHeader.pageCache)) {
                bookStream.readInt();
                int count = bookStream.readInt() / 12;
                ArrayList<PagePosition> entries = new ArrayList<>();
                int consumed = 8;
                for (int i = 0; i < count; i++) {
                    entries.add(AppDatabase.readPosition(bookStream));
                    consumed += 12;
                }
                for (PagePosition entry : entries) {
                    byte[] buf = newBlock(entry.index);
                    bookStream.fillBuffer(buf);
                    String text = new String(buf, "UTF-16LE");
                    consumed += entry.index;
                    ((ArrayList) meta.notes).add(AppDatabase.parsePair(text));
                }
                bookStream.skipBytes(((PagePosition) metaHeader.pageCache).index - consumed);
            }
            // Same layout; parsed pairs are appended to meta.bookmarks.
            if (AppDatabase.hasData((PagePosition) metaHeader.toc)) {
                bookStream.readInt();
                int count = bookStream.readInt() / 12;
                ArrayList<PagePosition> entries = new ArrayList<>();
                int consumed = 8;
                for (int i = 0; i < count; i++) {
                    entries.add(AppDatabase.readPosition(bookStream));
                    consumed += 12;
                }
                for (PagePosition entry : entries) {
                    byte[] buf = newBlock(entry.index);
                    bookStream.fillBuffer(buf);
                    String text = new String(buf, "UTF-16LE");
                    consumed += entry.index;
                    ((ArrayList) meta.bookmarks).add(AppDatabase.parsePair(text));
                }
                bookStream.skipBytes(((PagePosition) metaHeader.toc).index - consumed);
            }
            // Same layout, but each pair overwrites first and second of the single object in
            // meta.pageCache, so with several entries only the last remains.
            if (AppDatabase.hasData((PagePosition) metaHeader.cover)) {
                bookStream.readInt();
                int count = bookStream.readInt() / 12;
                ArrayList<PagePosition> entries = new ArrayList<>();
                int consumed = 8;
                for (int i = 0; i < count; i++) {
                    entries.add(AppDatabase.readPosition(bookStream));
                    consumed += 12;
                }
                for (PagePosition entry : entries) {
                    byte[] buf = newBlock(entry.index);
                    bookStream.fillBuffer(buf);
                    String text = new String(buf, "UTF-16LE");
                    consumed += entry.index;
                    ApiErrorListener pair = AppDatabase.parsePair(text);
                    ApiErrorListener target = (ApiErrorListener) meta.pageCache;
                    target.first = (String) pair.first;
                    target.second = (String) pair.second;
                }
                bookStream.skipBytes(((PagePosition) metaHeader.cover).index - consumed);
            }
            // Consumed bytes are not counted here, so the stream stops at the end of the last
            // entry.
            if (AppDatabase.hasData((PagePosition) metaHeader.extras)) {
                bookStream.readInt();
                int count = bookStream.readInt() / 12;
                ArrayList<PagePosition> entries = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    entries.add(AppDatabase.readPosition(bookStream));
                }
                for (PagePosition entry : entries) {
                    IndexDescriptor tocEntry = new IndexDescriptor();
                    tocEntry.revision = bookStream.readShort();
                    tocEntry.versionMinor = bookStream.readShort();
                    tocEntry.versionMajor = bookStream.readShort();
                    bookStream.readInt();
                    // Each entry begins with three shorts and an int, 10 bytes in all, so an entry
                    // of index 30 leaves 20 bytes, which is 10 UTF-16LE characters.
                    byte[] buf = newBlock(entry.index - 10);
                    bookStream.fillBuffer(buf);
                    tocEntry.name = new String(buf, "UTF-16LE");
                    ((ArrayList) meta.toc).add(tocEntry);
                }
            }

            // Assigned only after every section parsed, so a failure part-way leaves the previous
            // metadata in place.
            this.metadata = meta;
        }
        catch (FileNotFoundException e) {
            throw e;
        }
        catch (UnsupportedEncodingException e) {
            throw e;
        }
        catch (MalformedURLException e) {
            throw e;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw EncryptedBook.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Uses a new reader on path rather than bookStream, so reading media does not move the shared
     * stream; mediaBuffer is cleared first so a failure leaves no stale buffer.
     */
    @Override
    public final void loadBuffers() throws FileNotFoundException, MalformedURLException {
        mediaBuffer = null;
        RemoteBookReader fs = new RemoteBookReader(path);
        
        if (rawData != null) {
            StreamCipher cipher;
            boolean versionAbove4 = name.equals("TALDEDOR4") || isVersionAbove4(name);
            if (versionAbove4)
                cipher = new HC129Engine();
            else
                cipher = new HC128Engine();
            
            // Passes initialPosition.offset and initialPosition.index, the same pair whose sum
            // loadSource uses as its start.
            mediaBuffer = new OnlineByteBuffer(fs, (int) initialPosition.offset, initialPosition.index, true, 204816);
            mediaBuffer.init(cipher, rawData);
        } else {
            mediaBuffer = new OnlineByteBuffer(fs, false);
        }
    }

    @Override
    public final void loadSource() throws IOException {
        contentBuffer = null;
        if (rawData != null) {
            StreamCipher cipher;
            boolean versionAbove4 = name.equals("TALDEDOR4") || isVersionAbove4(name);
            if (versionAbove4)
                cipher = new HC129Engine();
            else
                cipher = new HC128Engine();
            
            // For encrypted books, the text content starts right after the initial chunk
            long startOffset = initialPosition.offset + initialPosition.index;
            
            openStream();
            // Covers everything from the start to the end of the stream: with a 10000-byte file,
            // offset 200 and index 800, the start is 1000 and the length 9000; both are cast to
            // int.
            int length = (int) (bookStream.getLength() - startOffset);
            contentBuffer = new OnlineByteBuffer(bookStream, (int) startOffset, length, true);
            contentBuffer.init(cipher, rawData);
        } else {
            openStream();
            contentBuffer = new OnlineByteBuffer(bookStream, false);
        }
    }

    /**
     * Returns the result of super.createAudioRequest(0) whenever it is not null, whatever index
     * was asked for; otherwise it reads page index from the offset table.
     */
    @Override
    public final AppSettings createAudioRequest(int index) throws Exception {
        AppSettings page = super.createAudioRequest(0);
        if (page != null)
            return page;

        if (index >= positions.size()) throw new Exception("invalid index");

        try {
            long pos = (Long) positions.get(index);
            openStream();
            // Seeks the shared stream, so this must not interleave with another read on
            // bookStream.
            bookStream.position = pos;
            page = AppDatabase.readPage(this, bookStream, rawData, pageLinks, imageData, bookmarks, name);

            ArrayList chapters = (ArrayList) page.preferences;
            for (int chapIndex = 0; chapIndex < Collections.unmodifiableList(chapters).size(); chapIndex++) {
                // Each chapter element must be a SearchEngine; "ltr" sets its direction to -2 and
                // any other value to -1.
                String d = metadata.getDirection(index, chapIndex);
                ((SearchEngine) Collections.unmodifiableList(chapters).get(chapIndex)).direction = (d.compareTo("ltr") == 0 ? -2 : -1);
            }
            return page;
        }
        catch (FileNotFoundException e) {
            e.getMessage();
            e.fillInStackTrace();
            return null;
        }
        catch (IOException e) {
            e.getMessage();
            e.fillInStackTrace();
            return null;
        }
    }

    // Allocates a buffer for a block that must fit in the rest of the book stream
    private byte[] newBlock(long length) throws IOException {
        // With a 1000-byte stream at position 980, a length of 50 exceeds the remaining 20 and is
        // rejected; a negative length is rejected too.
        if (length < 0 || length > bookStream.getLength() - bookStream.position)
            throw new IOException("Invalid block length: " + length);
        return new byte[(int) length];
    }

    // Rethrows a checked exception unchanged, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
