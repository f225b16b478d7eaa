/*
 * Block-cached DataInput like RandomAccessBookReader, but the source is either a content URI read
 * through a FileChannel or an HTTP URL read with ranged GET requests. getLength learns the size
 * lazily, from the content resolver or a HEAD request, and readByte loads a missing block with
 * fetchBlock. On the main looper, network work goes through ChunkLoaderTask on ApiClient.executor
 * and the caller waits for the result, because Android does not allow network calls on the main
 * thread.
 */
package com.taldedor.book.io;

import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import cache.DrawableLruCache;

public final class RemoteBookReader implements DataInput {
    // size of the blocks fetched and kept in the cache
    private static final int BLOCK_SIZE = 51216;
    public URL url;
    public FileChannel channel;
    /**
     * Set only for content URIs. Then channel is open and url stays null; for other sources it is
     * the other way round.
     */
    public Uri contentUri;
    public final DataInputStream scratchStream;
    public final byte[] scratch;
    public byte[] block;
    public final DrawableLruCache blockCache;
    public long cachedBlock = -1;
    public long position;
    public long length = -1;

    public ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    public RemoteBookReader(String urlStr) throws FileNotFoundException, MalformedURLException {
        // Strings starting with content are opened read-only through the content resolver.
        // Anything else must parse as a URL, or the constructor throws MalformedURLException.
        if (urlStr != null && urlStr.startsWith("content")) {
            contentUri = Uri.parse(urlStr);
            channel = new FileInputStream(PlayerApp.context.getContentResolver().openFileDescriptor(contentUri, "r").getFileDescriptor()).getChannel();
        } else {
            this.url = new URL(urlStr);
        }
        this.blockCache = new DrawableLruCache(10);
        this.position = 0;
        scratch = new byte[16];
        scratchStream = new DataInputStream(new ByteArrayInputStream(scratch));
        // Marks index 0 so loadScratch can rewind after each refill.
        scratchStream.mark(16);
    }

    public final void loadScratch(int n) throws IOException {
        // Same byte reversal as the file reader: little-endian bytes are stored back to front, so
        // DataInputStream's big-endian decode gives the right value.
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i< n; ++i)
                scratch[i] = readByte();
        } else {
            for (int i = n - 1; i >= 0; --i)
                scratch[i] = readByte();
        }
        try {
            scratchStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static long fetchLength(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("HEAD");
        connection.setRequestProperty("UserAgent", AppSettings.getInstance().getUserAgent());
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        connection.setDoInput(true);
        connection.connect();
        // Any status but 200 gives -1, which getLength turns into an IOException.
        int responseCode = connection.getResponseCode();
        connection.disconnect();
        if (responseCode != 200)
            return -1;
        // getContentLengthLong exists from API 24 on. Older devices use the int form, which cannot
        // report sizes above Integer.MAX_VALUE.
        if (Build.VERSION.SDK_INT >= 24)
            return connection.getContentLengthLong();
        else
            return connection.getContentLength();
    }

    public static void fetchBlock(long blockNumber, byte[] buffer, FileChannel channel, URL url) throws IOException {
        long blockOffset = BLOCK_SIZE * blockNumber;
        if (channel != null) {
            // A content channel gets no retries or status checks: it seeks to the block offset and
            // reads into the buffer.
            channel.position(blockOffset);
            channel.read(ByteBuffer.wrap(buffer));
            return;
        }
        int offset = 0;
        int attempt = 0;
        // Up to 10 tries. If every try gets a 200 for a block past the first, the method throws.
        while (attempt < 10) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("UserAgent", AppSettings.getInstance().getUserAgent());
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            // For block 2 with a full buffer, blockOffset is 2 * 51216 = 102432 and the header
            // asks for bytes=102432-153647.
            long rangeEnd = buffer.length + blockOffset - 1;
            connection.setRequestProperty("Range", String.format(Locale.US, "bytes=%d-%d", blockOffset, rangeEnd));
            connection.setDoInput(true);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200 && blockNumber > 0) {
                // the range was ignored; wait and try again
                connection.disconnect();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {}
                attempt++;
                continue;
            }
            // A response is accepted only as a 206 whose length equals the buffer, or as a 200 for
            // block 0, whose body is read from offset 0 up to the buffer size. Anything else
            // throws at once, without a retry.
            if ((responseCode != 206 || connection.getContentLength() != buffer.length) && (responseCode != 200 || blockNumber != 0)) {
                connection.disconnect();
                throw new IOException("Service not found");
            }
            try {
                InputStream inputStream = connection.getInputStream();
                while (true) {
                    // Stops when the buffer is full, since a zero-length read returns 0, or when
                    // the stream ends.
                    int bytesRead = inputStream.read(buffer, offset, buffer.length - offset);
                    if (bytesRead <= 0)
                        break;
                    offset += bytesRead;
                }
            } finally {
                // Disconnects even when reading throws, and the IOException still reaches the
                // caller.
                connection.disconnect();
            }
            return;
        }
        throw new IOException("Service not found");
    }

    public final long getLength() throws IOException  {
        if (length == -1) {
            if (contentUri != null) {
                // Content URIs ask AppUtils.getFileSize; URL sources ask the server below.
                length = AppUtils.getFileSize(PlayerApp.context, contentUri);
            } else {
                URL url = this.url;
                if (url != null) {
                    long size = 0;
                    // On the main looper, the HEAD request runs through ChunkLoaderTask on
                    // ApiClient.executor and this thread waits at most 10 seconds. A timeout,
                    // interrupt or execution failure counts as -1.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        ChunkLoaderTask fetcher = new ChunkLoaderTask(1);
                        URL[] objArr = new URL[1];
                        objArr[0] = url;
                        fetcher.executeOnExecutor(ApiClient.executor, objArr);
                        try {
                            size = ((Long)fetcher.get(10, TimeUnit.SECONDS)).longValue();
                        } catch (InterruptedException | ExecutionException | TimeoutException e) {
                            size = -1;
                        }
                    } else {
                        try {
                            size = fetchLength(url);
                        } catch (IOException e) {
                            e.printStackTrace();
                            size = -1;
                        }
                    }
                    // A failed lookup is stored as -1 before the throw, so the next call tries
                    // again.
                    length = size;
                    if (length == -1) {
                        throw new IOException("Can't connect to "+url.toString());
                    }
                }
            }
        }
        return length;
    }

    public final void fillBuffer(byte[] b) throws IOException {
        if (0 < 0 || 0 + b.length < 0) {
            throw new ArrayIndexOutOfBoundsException(b.length);
        }
        else if (b.length > getLength() - position) {
            throw new BufferUnderflowException();
        }
        else {
            for(int i = 0; i < b.length; i++)
                b[i] = readByte();
        }
    }

    @Override
    public boolean readBoolean() throws IOException {
        loadScratch(1);
        return scratchStream.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        // getLength may go to the network on first use, and it throws if the size cannot be
        // learned.
        if (position >= getLength())
            throw new BufferUnderflowException();
        long blockNumber = position / BLOCK_SIZE;
        if (cachedBlock != blockNumber) {
            long blockOffset = blockNumber * BLOCK_SIZE;
            if ((block = (byte[]) blockCache.get(blockNumber)) == null) {
                // Sized to the bytes left: a 120000-byte resource has a final block of 17568
                // bytes, and fetchBlock's 206 check then expects exactly that length.
                byte[] buffer = new byte[((int)Math.min(getLength()-blockOffset, BLOCK_SIZE))];
                block = buffer;
                URL url = this.url;
                FileChannel ch = this.channel;
                // Only URL fetches are moved off the main looper. A content channel is read
                // directly, and off the main looper fetchBlock runs on this thread.
                if(ch == null && Looper.myLooper() == Looper.getMainLooper()) {
                    ChunkLoaderTask fetcher = new ChunkLoaderTask(0);
                    Object[] objArr = new Object[4];
                    objArr[0] = Long.valueOf(blockNumber);
                    objArr[1] = buffer;
                    // Always null here, since this branch runs only without a channel.
                    objArr[2] = ch;
                    objArr[3] = url;
                    fetcher.executeOnExecutor(ApiClient.executor, objArr);
                    try {
                        // get() waits with no time limit. A fetch IOException handed back by the
                        // task is rethrown, and a failed or interrupted wait becomes a new
                        // IOException.
                        IOException e = (IOException)fetcher.get();
                        if (e != null)
                            throw e;
                    } catch (ExecutionException e) {
                        throw new IOException("executionException");
                    } catch (InterruptedException e) {
                        throw new IOException("interruptedException");
                    }
                } else {
                    fetchBlock(blockNumber, buffer, ch, url);
                }
                // Cached only after a fetch that did not throw. A failure leaves cachedBlock
                // unchanged, so the next read fetches again.
                blockCache.put(blockNumber, block);
            }
            cachedBlock = blockNumber;
        }
        long index = position++;
        // Position 60000 reads block 1 at index 8784.
        return block[((int) (index % BLOCK_SIZE))];
    }

    @Override
    public char readChar() throws IOException {
        loadScratch(2);
        return scratchStream.readChar();
    }

    @Override
    public double readDouble() throws IOException {
        loadScratch(8);
        return scratchStream.readDouble();
    }

    @Override
    public float readFloat() throws IOException {
        loadScratch(4);
        return scratchStream.readFloat();
    }

    @Override
    public void readFully(byte[] bytes) throws IOException {
        fillBuffer(bytes);
    }

    @Override
    public void readFully(byte[] bytes, int offset, int count) throws IOException {
        // Or-ing offset and count catches a negative value in either one with a single test.
        if ((offset | count) < 0 || offset > bytes.length || bytes.length - offset < count) {
            throw new ArrayIndexOutOfBoundsException(bytes.length);
        }
        else if (count > getLength() - position) {
            throw new BufferUnderflowException();
        }
        else {
            for(int idx = 0; idx < count; idx++)
                bytes[offset + idx] = readByte();
        }
    }

    @Override
    public int readInt() throws IOException {
        loadScratch(4);
        return scratchStream.readInt();
    }

    @Override
    public String readLine() {
        return null;
    }

    @Override
    public long readLong() throws IOException {
        loadScratch(8);
        return scratchStream.readLong();
    }

    @Override
    public short readShort() throws IOException {
        loadScratch(2);
        return scratchStream.readShort();
    }

    @Override
    public String readUTF() {
        return null;
    }

    @Override
    public int readUnsignedByte() throws IOException {
        loadScratch(1);
        return scratchStream.readUnsignedByte();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        loadScratch(2);
        return scratchStream.readUnsignedShort();
    }

    /**
     * Moves position without a bounds check and returns n.
     */
    @Override
    public int skipBytes(int n) {
        position += n;
        return n;
    }

}
