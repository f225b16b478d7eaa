/*
 * Feeds a product's book content to ExoPlayer as a DataSource. open picks or reuses a book object
 * for the URI, positions one of its buffers at the requested offset and works out how many bytes
 * remain. read then copies from that buffer's current position and counts down to zero. A static
 * field keeps the last successfully opened book, so a later open of the same path by any instance
 * reuses it.
 */
package com.taldedor.book.io;

import android.net.Uri;

import app.reader.TaldeDorFile;
import app.reader.BookContent;
import app.reader.ContentType2;
import app.reader.EncryptedBook;

import com.taldedor.player.data_access.structure.LocalProduct;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import java.io.EOFException;
import java.io.IOException;
import java.util.Map;

import net.sf.telneren.nio.ByteBuffer;

public class FaraketabDataSource implements DataSource {
    public static class FaraketabDataSourceException extends IOException {
        public FaraketabDataSourceException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Shared by every instance and written only after an open succeeds; open matches it against
     * the new path string.
     */
    private static BookContent lastTaldeDor = null;

    private final TransferListener listener;
    private final LocalProduct product;
    private ContentType2 bookType;
    private DataSpec dataSpec;
    public BookContent taldeDor;
    /**
     * Bytes still owed to read. open sets it and each read subtracts what it copied.
     */
    private long bytesRemaining;

    public FaraketabDataSource(LocalProduct product, TransferListener transferListener) {
        this.listener = transferListener;
        this.product = product;
    }

    @Override
    public void close() {
        // Only this instance's reference is dropped; lastTaldeDor still holds the book for the
        // next open of the same path.
        if (taldeDor != null && listener != null) {
            // A failed open leaves taldeDor null, so only opens that succeeded report an end.
            listener.onTransferEnd(this, dataSpec, !Util.isLocalFileUri(dataSpec.uri));
        }
        taldeDor = null;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {

    }

    @Override
    public Uri getUri() {
        return this.dataSpec.uri;
    }

    @Override
    public final Map getResponseHeaders() {
        return DataSource.super.getResponseHeaders();
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        // Any URI that is not a local file counts as network: the whole URI string becomes the
        // path and an EncryptedBook is built. Local files use only the URI path and a
        // TaldeDorFile.
        boolean isNetwork = !Util.isLocalFileUri(dataSpec.uri);
        if (listener != null) {
            listener.onTransferInitializing(this, dataSpec, isNetwork);
        }
        String path;

        if (isNetwork)
            path = this.dataSpec.uri.toString();
        else
            path = dataSpec.uri.getPath();

        // On reuse no new book is built, and a buffer loaded by an earlier open is not loaded
        // again, only repositioned.
        if((lastTaldeDor != null) && path.equals(lastTaldeDor.path)) {
            this.taldeDor = lastTaldeDor;
        }
        else if (isNetwork) {
            this.taldeDor = new EncryptedBook(product, path, product.getMimeType(), product.readKey());
        } else {
            this.taldeDor = new TaldeDorFile(product, path, product.getMimeType(), product.readKey());
        }

        bookType = this.taldeDor.type;
        try {
            // Audio and video read from contentBuffer, which loadSource fills. Other types use
            // mediaBuffer, filled by loadBuffers, only when initialPosition.index exceeds 32. The
            // second null check turns a failed load into an IOException.
            if(bookType == ContentType2.Audio || bookType == ContentType2.Video) {
                long skipLengthTemp = dataSpec.position;
                if(taldeDor.contentBuffer == null) taldeDor.loadSource();
                if(taldeDor.contentBuffer == null) throw new IOException();
                taldeDor.contentBuffer.position((int) skipLengthTemp);
                // With no requested length, the rest of the buffer is served: capacity 1000 and
                // position 200 give 800 bytes. A position past capacity gives a negative count and
                // the EOFException below.
                skipLengthTemp = dataSpec.length == -1 ? (taldeDor.contentBuffer.capacity() - dataSpec.position) : dataSpec.length;
                bytesRemaining = skipLengthTemp;
            }
            else if(taldeDor.initialPosition.index > 32) {
                long skipLengthTemp = dataSpec.position;
                if(taldeDor.mediaBuffer == null) taldeDor.loadBuffers();
                if(taldeDor.mediaBuffer == null) throw new IOException();
                taldeDor.mediaBuffer.position((int) skipLengthTemp);
                skipLengthTemp = dataSpec.length == -1 ? (taldeDor.mediaBuffer.capacity() - dataSpec.position) : dataSpec.length;
                bytesRemaining = skipLengthTemp;
            }
            else {
                bytesRemaining = C.LENGTH_UNSET;
            }
            if (bytesRemaining < 0)
                throw new EOFException();
        } catch (IOException e) {
            // lastTaldeDor is updated only after a successful open.
            taldeDor = null;
            // The caller gets the cause wrapped. This instance keeps no book, so read returns end
            // of input and close reports nothing.
            throw new FaraketabDataSourceException(e);
        }
        if(lastTaldeDor != taldeDor)
            lastTaldeDor = taldeDor;

        if (listener != null) {
            listener.onTransferStart(this, dataSpec, isNetwork);
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int min;
        if(taldeDor == null) return C.RESULT_END_OF_INPUT;
        if (readLength == 0) {
            return 0;
        } else {
            long length = bytesRemaining;
            if (length == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            try {
                if(bookType == ContentType2.Audio || bookType == ContentType2.Video) {
                    // Never copies more than open promised. With 300 bytes left and readLength
                    // 4096, 300 bytes are copied and the next call returns end of input.
                    min = (int) Math.min(length, readLength);

                    if(taldeDor.contentBuffer == null) taldeDor.loadSource();

                    if(taldeDor.contentBuffer == null)
                        throw new IOException();

                    taldeDor.contentBuffer.get(buffer, offset, min);
                }
                else {
                    min = (int) Math.min(length, readLength);

                    if(taldeDor.mediaBuffer == null) taldeDor.loadBuffers();

                    if(taldeDor.mediaBuffer == null)
                        throw new IOException();

                    taldeDor.mediaBuffer.get(buffer, offset, min);
                }
            } catch (IOException e) {
                // Read failures surface as FileDataSourceException, a different type from the one
                // open throws.
                throw new FileDataSource.FileDataSourceException(e);
            }
            if (min > 0) {
                bytesRemaining -= (long) min;
                if (listener != null) {
                    // The network flag here is whether the book is an EncryptedBook, which open
                    // builds for non-local URIs.
                    listener.onBytesTransferred(this, dataSpec, this.taldeDor instanceof EncryptedBook, min);
                }
            }
            return min;
        }
    }
}
