package net.sf.telneren.nio;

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

public final class OnlineByteBuffer extends ByteBuffer {
    byte[] currentBuffer;
    private int chunkSize;
    byte[] dataBuffer;
    long markPostion;
    private RemoteBookReader remoteStream;

    public OnlineByteBuffer(RemoteBookReader channel, boolean isEncrypted) {
        this(channel, 0, -1, isEncrypted, 0);
    }

    public static void checkOffsetAndCount(int arrayLength, int offset, int count) {
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException(arrayLength);
        }
    }

    // Reads count bytes into the scratch buffer in big-endian order so the DataInputStream can decode them.
    private void fillBuffer(int count) {
        if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i < count; i++) {
                this.dataBuffer[i] = get();
            }
        } else {
            for (int i = count - 1; i >= 0; i--) {
                this.dataBuffer[i] = get();
            }
        }
        try {
            this.dis.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] array() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int arrayOffset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long capacity() {
        return this.capacityValue;
    }

    public ByteBuffer clear() {
        position(0);
        this.markPostion = -1;
        this.limitValue = capacity();
        return this;
    }

    @Override
    public ByteBuffer duplicate() {
        return null;
    }

    @Override
    public long limit() {
        return this.limitValue;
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
    public void flip() {
        this.markPostion = -1;
        this.limitValue = position();
        position(0);
    }

    public boolean isReadOnly() {
        return true;
    }

    @Override
    public void limit(long newLimit) {
        if (newLimit >= 0 && newLimit <= capacity()) {
            this.limitValue = newLimit;
        }
    }

    @Override
    public void mark() {
        this.markPostion = position();
    }

    @Override
    public byte get() {
        byte value = 0;
        try {
            if (!this.isEncrypted) {
                value = this.remoteStream.readByte();
                this.currentVirtualPosition++;
                this.currentRealPosition++;
            } else if (position() >= limit()) {
                throw new BufferUnderflowException();
            } else {
                long cachePosition = this.currentRealPosition;
                long blockIndex = (long) ((int) (cachePosition / ((long) this.chunkSize)));
                if (this.currentBlockIndex != blockIndex) {
                    this.currentBuffer = (byte[]) this.chunks.get(blockIndex);
                    if (this.currentBuffer == null) {
                        // Each chunk starts with its IV, followed by the encrypted payload.
                        this.remoteStream.position = this.remoteStreamStartPostion + (((long) this.chunkSize) * blockIndex);
                        this.remoteStream.fillBuffer(this.initialVector);
                        this.engine.init(false, new ParametersWithIV(new KeyParameter(this.key), this.initialVector));
                        int blockSize = (int) Math.min(this.remoteStreamSize - (((long) this.chunkSize) * blockIndex), (long) this.chunkSize);
                        this.currentBuffer = new byte[(blockSize - this.initialVector.length)];
                        this.remoteStream.fillBuffer(this.currentBuffer);
                        this.engine.processBytes(this.currentBuffer, 0, this.currentBuffer.length, this.currentBuffer, 0);
                        this.chunks.put(blockIndex, this.currentBuffer);
                    }
                    this.currentBlockIndex = blockIndex;
                }
                this.currentVirtualPosition++;
                this.currentRealPosition++;
                if (this.currentRealPosition % ((long) this.chunkSize) == 0) {
                    this.currentRealPosition += (long) this.initialVector.length;
                }
                value = this.currentBuffer[((int) (cachePosition % ((long) this.chunkSize))) - this.initialVector.length];
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return value;
    }

    @Override
    public char getChar() throws IOException {
        char value = '\u0000';
        if (!this.isEncrypted) {
            value = this.remoteStream.readChar();
            this.currentVirtualPosition += 2;
            this.currentRealPosition = this.currentVirtualPosition;
        } else {
            fillBuffer(2);
            try {
                value = this.dis.readChar();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public char getChar(long index) throws IOException {
        long tmp = position();
        position(index);
        char value = getChar();
        position(tmp);
        return value;
    }

    @Override
    public byte[] getData(int i) {
        int length = Math.min(i, (int) remaining());
        byte[] result = new byte[length];
        if (length > 0) {
            get(result);
        }
        return result;
    }

    public double getDouble() throws IOException {
        double value = 0.0d;
        if (!this.isEncrypted) {
            value = this.remoteStream.readDouble();
            this.currentVirtualPosition += 8;
            this.currentRealPosition = this.currentVirtualPosition;
        } else {
            fillBuffer(8);
            try {
                value = this.dis.readDouble();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public double getDouble(long index) throws IOException {
        long tmp = position();
        position(index);
        double value = getDouble();
        position(tmp);
        return value;
    }

    public float getFloat() throws IOException {
        float value = 0.0f;
        if (!this.isEncrypted) {
            value = this.remoteStream.readFloat();
            this.currentVirtualPosition += 4;
            this.currentRealPosition = this.currentVirtualPosition;
        } else {
            fillBuffer(4);
            try {
                value = this.dis.readFloat();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public float getFloat(long index) throws IOException {
        long tmp = position();
        position(index);
        float value = getFloat();
        position(tmp);
        return value;
    }

    @Override
    public int getInt() throws IOException {
        int value = 0;
        if (!this.isEncrypted) {
            value = this.remoteStream.readInt();
            this.currentVirtualPosition += 4;
            this.currentRealPosition = this.currentVirtualPosition;
        } else {
            fillBuffer(4);
            try {
                value = this.dis.readInt();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public int getInt(long index) throws IOException {
        long tmp = position();
        position(index);
        int value = getInt();
        position(tmp);
        return value;
    }

    @Override
    public long getLong() throws IOException {
        long value = 0;
        if (!this.isEncrypted) {
            value = this.remoteStream.readLong();
            this.currentVirtualPosition += 8;
            this.currentRealPosition = this.currentVirtualPosition;
        } else {
            fillBuffer(8);
            try {
                value = this.dis.readLong();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public long getLong(long index) throws IOException {
        long tmp = position();
        position(index);
        long value = getLong();
        position(tmp);
        return value;
    }

    @Override
    public short getShort() throws IOException {
        short value = 0;
        if (!this.isEncrypted) {
            value = this.remoteStream.readShort();
            this.currentVirtualPosition += 2;
            this.currentRealPosition = this.currentVirtualPosition;
        } else {
            fillBuffer(2);
            try {
                value = this.dis.readShort();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public short getShort(long index) throws IOException {
        long tmp = position();
        position(index);
        short value = getShort();
        position(tmp);
        return value;
    }

    public ByteOrder order() {
        return this.byteOrder;
    }

    @Override
    public void position(long newPosition) {
        this.currentVirtualPosition = this.virtualStartPostion + newPosition;
        this.currentRealPosition = toRealPosition(this.currentVirtualPosition);
        if (!this.isEncrypted) {
            this.remoteStream.position = this.remoteStreamStartPostion + this.currentRealPosition;
        }
    }

    @Override
    public void put(ByteBuffer buffer) {
    }

    public ByteBuffer put(RemoteBookReader channel) {
        return this;
    }

    @Override
    public void put(byte[] src) {
    }

    public ByteBuffer put(byte[] array, int start, int length) {
        return this;
    }

    @Override
    public void put(byte value) {
    }

    @Override
    public void put(long ix, byte value) {
    }

    @Override
    public void putChar(char value) {
    }

    public ByteBuffer putChar(long ix, char value) {
        return this;
    }

    public ByteBuffer putDouble(double value) {
        return this;
    }

    public ByteBuffer putDouble(long ix, double value) {
        return this;
    }

    public ByteBuffer putFloat(float value) {
        return this;
    }

    public ByteBuffer putFloat(long ix, float value) {
        return this;
    }

    @Override
    public void putInt(int value) {
    }

    @Override
    public void putInt(long ix, int value) {
    }

    @Override
    public void putLong(long value) {
    }

    public void putLong(long ix, long value) {
    }

    @Override
    public void putShort(short value) {
    }

    public void putShort(long ix, short value) {
    }

    @Override
    public int read(byte[] buffer) {
        int length = (int) Math.min(remaining(), (long) buffer.length);
        get(buffer, 0, length);
        return length;
    }

    @Override
    public long remaining() {
        return limit() - position();
    }

    @Override
    public void reset() {
        if (this.markPostion >= 0) {
            position(this.markPostion);
        }
    }

    @Override
    public void rewind() {
        this.markPostion = -1;
        position(0);
    }

    // whence: 0 = from start, 1 = from current position, otherwise from limit.
    @Override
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

    public boolean isDirect() {
        return true;
    }

    @Override
    public boolean hasRemaining() {
        return position() < this.limitValue;
    }

    @Override
    public boolean hasArray() {
        return false;
    }

    @Override
    public ByteBuffer slice() {
        return null;
    }

    @Override
    public void get(byte[] dst) {
        get(dst, 0, dst.length);
    }

    @Override
    public void get(byte[] dst, int dstOffset, int byteCount) {
        checkOffsetAndCount(dst.length, dstOffset, byteCount);
        if (((long) byteCount) > remaining()) {
            throw new BufferUnderflowException();
        }
        for (int i = dstOffset; i < dstOffset + byteCount; i++) {
            dst[i] = get();
        }
    }

    @Override
    public byte get(long ix) {
        long tmp = position();
        position(ix);
        byte value = get();
        position(tmp);
        return value;
    }

    @Override
    public int hashCode() {
        return this.remoteStream.hashCode();
    }

    @Override
    public String toString() {
        return this.remoteStream.toString();
    }

    boolean isEncrypted;
    public OnlineByteBuffer(RemoteBookReader reader, int start, int size, boolean isEncrypted, int chunkSize) {
        this.chunkSize = chunkSize <= 0 ? 51216 : chunkSize;
        this.isEncrypted = isEncrypted;
        if (isEncrypted) {
            this.initialVector = new byte[16];
            this.currentBlockIndex = -1;
            this.dataBuffer = new byte[16];
            this.dis = new DataInputStream(new ByteArrayInputStream(this.dataBuffer));
            this.dis.mark(16);
        }
        this.remoteStream = reader;
        this.remoteStreamStartPostion = (long) start;
        this.remoteStreamSize = (long) size;
        this.virtualStartPostion = 0;
        if (size <= 0) {
            try {
                this.remoteStreamSize = this.remoteStream.getLength() - this.remoteStreamStartPostion;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.capacityValue = toVirtualPosition(this.remoteStreamSize);
        position(0);
        this.remoteStream.position = this.remoteStreamStartPostion + this.currentRealPosition;
        this.markPostion = -1;
        this.limitValue = capacity();
    }

    public OnlineByteBuffer(RemoteBookReader reader, int start, int size, boolean isEncrypted) {
        this(reader, start, size, isEncrypted, 0);
    }

    private StreamCipher engine;
    private byte[] key;
    @Override
    public void init(StreamCipher engine, byte[] key) {
        this.engine = engine;
        this.key = key;
        this.chunks = new DrawableLruCache(10);
    }

    byte[] initialVector;
    long currentBlockIndex = -1;
    private DrawableLruCache chunks;
    DataInputStream dis;
    long virtualStartPostion;
    long remoteStreamStartPostion;
    long remoteStreamSize;
    ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
    long capacityValue;
    long currentVirtualPosition;
    long currentRealPosition;
    long limitValue;

    // Maps a position in the decrypted data to the stream position, skipping the IV stored at each chunk start.
    public long toRealPosition(long virtualPosition) {
        if (!this.isEncrypted) {
            return virtualPosition;
        }
        long mod = virtualPosition / ((long) this.chunkSize);
        long realPosition = (this.initialVector.length * mod) + virtualPosition;
        long startPosition = mod * ((long) this.chunkSize);
        while (startPosition <= realPosition) {
            realPosition += (long) this.initialVector.length;
            startPosition += (long) this.chunkSize;
        }
        return realPosition;
    }

    public long toVirtualPosition(long realPosition) {
        if (!this.isEncrypted) {
            return realPosition;
        }
        return realPosition - (((realPosition + this.chunkSize - 1) / ((long) this.chunkSize)) * ((long) this.initialVector.length));
    }

    public ByteBuffer order(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
        this.remoteStream.byteOrder = byteOrder;
        return this;
    }

    @Override
    public long position() {
        return this.currentVirtualPosition - this.virtualStartPostion;
    }

    @Override
    public java.nio.ByteBuffer toNIO() {
        return null;
    }
}
