package net.sf.telneren.nio;

import java.io.IOException;

import org.bouncycastle.crypto.StreamCipher;

/**
 * A read-only byte buffer with long positions over a book stream (OfflineByteBuffer reads a local
 * file, OnlineByteBuffer a download). Encrypted streams are decrypted chunk by chunk with the
 * cipher and key given to init. The put methods exist for the buffer shape only.
 */
public abstract class ByteBuffer {

    public abstract byte[] array();

    public abstract int arrayOffset();

    public abstract long capacity();

    public abstract ByteBuffer duplicate();

    public abstract void flip();

    public abstract byte get();

    public abstract void get(byte[] dst);

    public abstract void get(byte[] dst, int dstOffset, int byteCount);

    public abstract byte get(long index);

    /** Reads up to size bytes from the position on, never past the limit. */
    public abstract byte[] getData(int size);

    public abstract char getChar() throws IOException;

    public abstract char getChar(long index) throws IOException;

    public abstract int getInt() throws IOException;

    public abstract long getLong() throws IOException;

    public abstract short getShort() throws IOException;

    public abstract boolean hasArray();

    public abstract boolean hasRemaining();

    /** Sets the cipher and key that decrypt the chunks; called before the first encrypted read. */
    public abstract void init(StreamCipher engine, byte[] key);

    public abstract long limit();

    public abstract void limit(long newLimit);

    public abstract void mark();

    public abstract long position();

    public abstract void position(long newPosition);

    public abstract void put(ByteBuffer buffer);

    public abstract void put(byte[] src);

    public abstract void put(byte value);

    public abstract void put(long index, byte value);

    public abstract void putChar(char value);

    public abstract void putInt(int value);

    public abstract void putInt(long index, int value);

    public abstract void putLong(long value);

    public abstract void putShort(short value);

    /** Reads up to buffer.length bytes; returns the count read. */
    public abstract int read(byte[] buffer);

    public abstract long remaining();

    public abstract void reset();

    public abstract void rewind();

    /** Moves the position: whence 0 absolute, 1 relative to the position, else relative to the limit. */
    public abstract long seek(long offset, int whence);

    public abstract ByteBuffer slice();

    public abstract java.nio.ByteBuffer toNIO();
}
