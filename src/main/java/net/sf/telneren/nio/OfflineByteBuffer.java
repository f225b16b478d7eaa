/*
 * Read-only random-access view over a RandomAccessBookReader stream, with ByteBuffer-style
 * position, limit, mark and typed reads. In plain mode each read goes straight to the reader, and
 * position() moves the reader to match. In encrypted mode the stored stream is split into chunks
 * of chunkSize bytes, each starting with a 16-byte IV. get() decrypts whole chunks with the
 * StreamCipher and caches them. Offsets are kept both as virtual (plaintext) and real (stored, IVs
 * included), converted by toRealPosition and toVirtualPosition. init must run before any encrypted
 * read; write and view methods do nothing or return null.
 */
package net.sf.telneren.nio;

import com.taldedor.book.io.RandomAccessBookReader;
import com.taldedor.book.io.RemoteBookReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

import cache.DrawableLruCache;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public final class OfflineByteBuffer extends ByteBuffer {
    /**
     * -1 means no chunk is loaded, so the first encrypted get() always fetches one.
     */
    long currentBlockIndex = -1;
    /**
     * Decrypted payload of chunk currentBlockIndex without its IV; index 0 matches real offset 16
     * inside the chunk.
     */
    byte[] currentBuffer;
    /**
     * Offset in the stored stream counting IV bytes; in plain mode it stays equal to
     * currentVirtualPosition.
     */
    long currentRealPosition;
    long currentVirtualPosition;
    /**
     * Scratch for one multi-byte value in encrypted mode, decoded through dis.
     */
    byte[] dataBuffer;
    DataInputStream dis;
    byte[] initialVector;
    /**
     * Stored byte count from remoteStreamStartPostion, IVs included.
     */
    long remoteStreamSize;
    long remoteStreamStartPostion;
    private StreamCipher engine;
    private RandomAccessBookReader randomStream;
    private byte[] key;
    private int chunkSize;
    /**
     * Decrypted chunks keyed by block index; created only by init.
     */
    private DrawableLruCache chunks;
    boolean isEncrypted;

    /**
     * Plaintext size, derived from remoteStreamSize by toVirtualPosition.
     */
    long capacityValue;

    /**
     * -1 means no mark, and reset() then does nothing.
     */
    long markPostion;

    @Override
    public byte[] getData(int size) {
        // Clamps to remaining: asking for 10 with 3 left gives a 3-byte array, and at the limit it
        // gives an empty one.
        int size2 = Math.min(size, (int) remaining());
        byte[] data = new byte[size2];
        if (size2 > 0) {
            get(data);
        }
        return data;
    }

    /**
     * Set to 0 by the constructor and not changed in this class.
     */
    long virtualStartPostion;

    public OfflineByteBuffer(RandomAccessBookReader randomStream, boolean isEncrypted) {
        // Size -1 makes the main constructor take the size from the reader, and chunk size 0
        // selects the default.
        this(randomStream, 0, -1, isEncrypted, 0);
    }

    public OfflineByteBuffer(RandomAccessBookReader randomStream, int remoteStreamStartPostion, int remoteStreamSize, boolean isEncrypted) {
        this(randomStream, remoteStreamStartPostion, remoteStreamSize, isEncrypted, 0);
    }

    @Override
    public byte[] array() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int arrayOffset() {
        throw new UnsupportedOperationException();
    }

    public CharBuffer asCharBuffer() {
        return null;
    }

    public DoubleBuffer asDoubleBuffer() {
        return null;
    }

    public FloatBuffer asFloatBuffer() {
        return null;
    }

    public IntBuffer asIntBuffer() {
        return null;
    }

    public LongBuffer asLongBuffer() {
        return null;
    }

    public RemoteBookReader asReadOnlyBuffer() {
        return null;
    }

    public ShortBuffer asShortBuffer() {
        return null;
    }

    @Override
    public long capacity() {
        return capacityValue;
    }

    public ByteBuffer clear() {
        position(0L);
        markPostion = -1L;
        limitValue = capacity();
        return this;
    }

    @Override
    public ByteBuffer duplicate() {
        return null;
    }

    @Override
    public void flip() {
        markPostion = -1L;
        limitValue = position();
        position(0L);
    }

    @Override
    public byte get() {
        try {
            // Plain mode reads at the reader's own position, which position() keeps in step; the
            // limit is not checked on this path.
            if (!isEncrypted) {
                byte res = randomStream.readByte();
                currentVirtualPosition += 1;
                currentRealPosition += 1;
                return res;
            }

            long bytePosition = position();
            if (bytePosition >= limit())
                throw new BufferUnderflowException();

            long realPosition = currentRealPosition;
            // Block index comes from the real offset, so IV bytes count toward chunk boundaries.
            long blockIndex = (int) (realPosition / chunkSize);
            if (currentBlockIndex != blockIndex) {
                currentBuffer = (byte[]) chunks.get(blockIndex);
                if (currentBuffer == null) {
                    // Seek to the chunk start, whose first 16 bytes are read as its IV.
                    randomStream.position = this.remoteStreamStartPostion + (chunkSize * blockIndex);
                    randomStream.fillBuffer(initialVector);
                    // The last chunk may be shorter. Example: size 51332, chunk 51216, block 1
                    // gives min(116, 51216) - 16 = 100 plaintext bytes.
                    int bufferSize = (int) Math.min((this.remoteStreamSize - (chunkSize * blockIndex)), chunkSize) - initialVector.length;
                    KeyParameter kp = new KeyParameter(key);
                    ParametersWithIV piv = new ParametersWithIV(kp, initialVector);
                    // The cipher is re-initialised with each chunk's own IV, so chunks can be
                    // decrypted in any order.
                    engine.init(false/*decrypt*/, piv);
                    currentBuffer = new byte[bufferSize];
                    randomStream.fillBuffer(currentBuffer);
                    // Decrypts in place within the same array.
                    engine.processBytes(currentBuffer, 0, currentBuffer.length, currentBuffer, 0);
                    chunks.put(blockIndex, currentBuffer);
                }
                currentBlockIndex = blockIndex;
            }

            currentVirtualPosition = currentVirtualPosition + 1;
            // realPosition, captured before this increment, is still used for the lookup below.
            // Example: real 51215 becomes 51216, a boundary, and jumps to 51232, past chunk 1's
            // IV.
            currentRealPosition = currentRealPosition + 1;
            // each chunk starts with its own IV, skip it when entering the next chunk
            if (currentRealPosition % (chunkSize) == 0)
                currentRealPosition += initialVector.length;

            int realBytePosition = (int) (realPosition % chunkSize);
            // currentBuffer starts after the IV, so the IV length is subtracted from the offset
            // within the chunk.
            return currentBuffer[realBytePosition - initialVector.length];
        } catch (IOException e) {
            // Read failures are rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void get(byte[] data, int offset, int size) {
        // The array range is validated before the remaining check, so a bad range throws
        // ArrayIndexOutOfBoundsException first.
        checkOffsetAndCount(data.length, offset, size);
        if (size > remaining())
            throw new BufferUnderflowException();
        // Reads byte by byte through get(), which loads the next chunk when a boundary is crossed.
        for (int i = offset; i < offset + size; i++)
            data[i] = get();
    }

    @Override
    public void get(byte[] data) {
        get(data, 0, data.length);
    }

    @Override
    public byte get(long arg1) {
        // Absolute read: save the position, read at arg1, then restore. If the read throws, the
        // position stays at arg1.
        long curPosition = position();
        position(arg1);
        byte val = get();
        position(curPosition);
        return val;
    }

    @Override
    public char getChar() throws IOException {
        if (!isEncrypted) {
            char res = randomStream.readChar();
            // The chained assignment advances both offsets by 2, keeping them equal.
            currentRealPosition = currentVirtualPosition += 2;
            return res;
        }
        // Encrypted mode gathers the bytes through fillBuffer and decodes them with dis; an
        // IOException is printed and 0 returned.
        fillBuffer(2);
        try {
            return dis.readChar();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public char getChar(long arg1) throws IOException {
        long curPosition = position();
        position(arg1);
        char val = getChar();
        position(curPosition);
        return val;
    }

    public double getDouble() throws IOException {
        if (!isEncrypted) {
            double res = randomStream.readDouble();
            currentRealPosition = currentVirtualPosition += 8;
            return res;
        }
        fillBuffer(8);
        try {
            return dis.readDouble();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    public double getDouble(long arg1) throws IOException {
        long curPosition = position();
        position(arg1);
        double val = getDouble();
        position(curPosition);
        return val;
    }

    public float getFloat() throws IOException {
        if (!isEncrypted) {
            float res = randomStream.readFloat();
            currentRealPosition = currentVirtualPosition += 4;
            return res;
        }
        fillBuffer(4);
        try {
            return dis.readFloat();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public float getFloat(long arg1) throws IOException {
        long curPosition = position();
        position(arg1);
        float val = getFloat();
        position(curPosition);
        return val;
    }

    @Override
    public int getInt() throws IOException {
        if (!isEncrypted) {
            int res = randomStream.readInt();
            currentRealPosition = currentVirtualPosition += 4;
            return res;
        }
        fillBuffer(4);
        try {
            return dis.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getInt(long arg1) throws IOException {
        long curPosition = position();
        position(arg1);
        int val = getInt();
        position(curPosition);
        return val;
    }

    @Override
    public long getLong() throws IOException {
        if (!isEncrypted) {
            long res = randomStream.readLong();
            currentRealPosition = currentVirtualPosition += 8;
            return res;
        }
        fillBuffer(8);
        try {
            return dis.readLong();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getLong(long arg1) throws IOException {
        long curPosition = position();
        position(arg1);
        long val = getLong();
        position(curPosition);
        return val;
    }

    public ByteOrder order() {
        return byteOrder;
    }


    @Override
    public short getShort() throws IOException {
        if (!isEncrypted) {
            short res = randomStream.readShort();
            currentRealPosition = currentVirtualPosition += 2;
            return res;
        }
        fillBuffer(2);
        try {
            return dis.readShort();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public short getShort(long arg1) throws IOException {
        long curPosition = position();
        position(arg1);
        short val = getShort();
        position(curPosition);
        return val;
    }

    @Override
    public boolean hasArray() {
        return false;
    }

    @Override
    public boolean hasRemaining() {
        return position() < limit();
    }

    @Override
    public int hashCode() {
        // Hashing and toString both delegate to the reader.
        return randomStream.hashCode();
    }

    @Override
    public void init(StreamCipher engine, byte[] key) {
        // Encrypted get() needs engine, key and chunks, which only this method sets. Calling it
        // again replaces the cache with an empty one.
        this.engine = engine;
        this.key = key;
        chunks = new DrawableLruCache(10);
    }

    public boolean isDirect() {
        return true;
    }


    @Override
    public long limit() {
        return limitValue;
    }

    @Override
    public void limit(long val) {
        // Values outside 0..capacity are ignored without error; a limit below the position is
        // accepted.
        if (val >= 0 && val <= capacity()) {
            limitValue = val;
        }
    }

    long limitValue;

    @Override
    public void mark() {
        markPostion = position();
    }

    public boolean isReadOnly() {
        return true;
    }

    public ByteBuffer order(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
        // Also set on the reader, so plain-mode typed reads use this order; encrypted reads apply
        // it in fillBuffer.
        randomStream.byteOrder = byteOrder;
        return this;
    }

    ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

    /**
     * Reads size bytes through get() into dataBuffer. For little-endian they are stored reversed,
     * so the big-endian DataInputStream returns the little-endian value. Example: stored bytes 01
     * 02 read as a short give 0x0201.
     */
    private void fillBuffer(int size) {
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i < size; i++) {
                dataBuffer[i] = get();
            }
        } else {
            for (int i = size - 1; i >= 0; i--) {
                dataBuffer[i] = get();
            }
        }
        try {
            // Rewinds dis to the mark set at offset 0, so the next typed read starts at
            // dataBuffer[0].
            dis.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long position() {
        return currentVirtualPosition - virtualStartPostion;
    }

    public void position(long curPosition) {
        // The real offset is recomputed from the virtual one. Only plain mode seeks the reader,
        // since encrypted get() seeks when it loads a chunk.
        currentRealPosition = toRealPosition(currentVirtualPosition = virtualStartPostion + curPosition);
        if (!isEncrypted) {
            randomStream.position = this.remoteStreamStartPostion + currentRealPosition;
        }
    }

    @Override
    public java.nio.ByteBuffer toNIO() {
        return null;
    }

    /**
     * Put methods below do nothing, matching isReadOnly.
     */
    public ByteBuffer put(RemoteBookReader bookReader) {
        return this;
    }

    public ByteBuffer put(byte[] b, int off, int len) {
        return this;
    }

    @Override
    public void put(ByteBuffer buffer) {

    }

    @Override
    public void put(byte[] res) {

    }

    @Override
    public void put(byte res) {

    }

    @Override
    public void put(long arg1, byte arg2) {

    }

    @Override
    public void putChar(char res) {

    }

    public ByteBuffer putChar(long index, char value) {
        return this;
    }

    public ByteBuffer putDouble(double res) {
        return this;
    }

    public ByteBuffer putDouble(long index, double value) {
        return this;
    }

    public ByteBuffer putFloat(float res) {
        return this;
    }

    public ByteBuffer putFloat(long index, float value) {
        return this;
    }

    public void putInt(int res) {
    }

    public void putInt(long arg1, int arg2) {

    }

    public void putLong(long res) {
    }

    public void putLong(long arg1, long arg2) {
    }


    public void putShort(long arg1, short arg2) {

    }

    public void putShort(short res) {

    }

    public int read(byte[] buf) {
        // Returns 0 once nothing remains.
        int len = (int) Math.min(remaining(), buf.length);
        get(buf, 0, len);
        return len;
    }

    @Override
    public long remaining() {
        return limit() - position();
    }

    public void reset() {
        if (markPostion < 0) {
            return;
        }
        position(markPostion);
    }

    @Override
    public void rewind() {
        markPostion = -1;
        position(0);
    }

    /**
     * whence 0 is absolute, 1 is relative to the current position, and any other value is relative
     * to the limit. Example: limit 100, whence 2, offset -4 gives 96.
     */
    public long seek(long offset, int whence) {
        if (whence == 0) {
            position(offset);
        } else if (whence == 1) {
            position(position() + offset);
        } else {
            position(limit() + offset);
        }
        return position();
    }

    @Override
    public ByteBuffer slice() {
        return null;
    }

    public long toRealPosition(long vp) {
        if (isEncrypted) {
            // Each chunk holds chunkSize - 16 plaintext bytes. Example with 51216: virtual 0 maps
            // to 16, and virtual 51200 passes through 51216 to 51232, the first byte after chunk
            // 1's IV.
            int blockIndex = (int) (vp / chunkSize);
            vp += initialVector.length * blockIndex;
            int realBlockIndex = blockIndex;
            // add one IV length for every chunk boundary passed
            while (realBlockIndex * chunkSize <= vp) {
                vp += initialVector.length;
                realBlockIndex++;
            }
        }
        return vp;
    }

    public String toString() {
        return randomStream.toString();
    }

    public long toVirtualPosition(long rp) {
        // Subtracts one IV per started chunk. Example: real 51332 spans two 51216-byte chunks and
        // maps to 51332 - 32 = 51300.
        return isEncrypted ? (rp - ((rp + chunkSize - 1) / chunkSize) * initialVector.length) : rp;
    }

    public OfflineByteBuffer(RandomAccessBookReader randomStream, int remoteStreamStartPostion, int remoteStreamSize, boolean isEncrypted, int chunkSize) {
        // Zero or negative chunk sizes fall back to 51216, leaving 51200 plaintext bytes per
        // chunk.
        this.chunkSize = (chunkSize <= 0) ? 51216 : chunkSize;
        this.isEncrypted = isEncrypted;
        if (isEncrypted) {
            // IV and scratch are 16 bytes each, and dis is marked at offset 0 so fillBuffer can
            // rewind it.
            initialVector = new byte[16];
            currentBlockIndex = -1;
            dataBuffer = new byte[16];
            dis = new DataInputStream(new ByteArrayInputStream(dataBuffer));
            dis.mark(16);
        }
        this.randomStream = randomStream;
        this.remoteStreamStartPostion = remoteStreamStartPostion;
        this.remoteStreamSize = remoteStreamSize;
        virtualStartPostion = 0;
        // A size of zero or less means the rest of the reader; if getLength fails, the trace is
        // printed and the passed size kept.
        if (remoteStreamSize <= 0) {
            try {
                this.remoteStreamSize = randomStream.getLength() - remoteStreamStartPostion;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        capacityValue = toVirtualPosition(this.remoteStreamSize);
        position(0);
        // Seeks the reader explicitly, because position() does so only in plain mode.
        randomStream.position = this.remoteStreamStartPostion + currentRealPosition;
        markPostion = -1;
        limitValue = capacity();
    }

    public static void checkOffsetAndCount(int arrayLength, long offset, long count) {
        // The OR is negative if either offset or count is negative. Example: length 10, offset 4,
        // count 7 throws since 10 - 4 < 7.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException(arrayLength);
        }
    }
}
