/*
 * Implements DataInput over a RandomAccessFile by loading it in fixed-size blocks, keeping loaded
 * blocks in a cache keyed by block number, and tracking its own position apart from the file
 * pointer. Every multi-byte read goes through readByte: loadScratch copies n bytes into a 16-byte
 * scratch array, reversed for little-endian, and a DataInputStream over that array decodes them.
 * byteOrder can be switched between reads.
 */
package com.taldedor.book.io;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;

import cache.DrawableLruCache;

public final class RandomAccessBookReader implements DataInput {
    // size of the blocks read from the file and kept in the cache
    private static final int BLOCK_SIZE = 51216;
    public final RandomAccessFile file;
    public final DataInputStream scratchStream;
    public final byte[] scratch;
    public byte[] block;
    public final DrawableLruCache blockCache;
    /**
     * Number of the block now held in block, or -1 before any read. readByte checks it before
     * going to the cache.
     */
    public long cachedBlock = -1;
    public long position;
    /**
     * -1 until getLength first asks the file, and it stays -1 while file is null.
     */
    public long length = -1;

    public ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    public RandomAccessBookReader(RandomAccessFile randomAccessFile) {
        file = randomAccessFile;
        blockCache = new DrawableLruCache(10);
        position = 0;
        // 16 bytes covers the widest primitive read, which is 8 bytes for long and double.
        scratch = new byte[16];
        scratchStream = new DataInputStream(new ByteArrayInputStream(scratch));
        // Marks index 0 so loadScratch can rewind the stream after each refill.
        scratchStream.mark(16);
    }

    public final void loadScratch(int n) throws IOException {
        // DataInputStream always decodes big-endian, so little-endian bytes are stored back to
        // front. File bytes 01 02 03 04 become scratch 04 03 02 01, and readInt returns
        // 0x04030201.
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

    public final long getLength() throws IOException {
        if (length == -1) {
            if (file != null)
                length = file.length();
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
        // Reading at or past the length throws BufferUnderflowException rather than returning -1
        // or throwing EOFException.
        if (position >= getLength())
            throw new BufferUnderflowException();

        // Position 60000 falls in block 1, at index 60000 % 51216 = 8784.
        long blockNumber = position / BLOCK_SIZE;
        if (cachedBlock != blockNumber) {
            long blockOffset = blockNumber * BLOCK_SIZE;
            if ((block = (byte[]) blockCache.get(blockNumber)) == null) {
                // The last block holds only what remains: a 120000-byte file has a final block of
                // 120000 - 102432 = 17568 bytes.
                byte[] buffer = new byte[(int) Math.min(getLength() - blockOffset, BLOCK_SIZE)];
                block = buffer;
                boolean isSuccessful = false;
                RandomAccessFile file = this.file;
                try {
                    int offset = 0;
                    file.seek(blockOffset);
                    while (true) {
                        // read returns -1 at end of file and 0 once offset reaches the buffer
                        // length, so the loop stops when the block is full or the file ends.
                        int bytesRead = file.read(buffer, offset, buffer.length - offset);
                        if (bytesRead <= 0)
                            break;
                        offset += bytesRead;
                    }
                    isSuccessful = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // On failure this byte comes back as 0 and position still advances. The block is
                // neither cached nor made current, so the next read tries the file again.
                if (!isSuccessful) {
                    position++;
                    return 0;
                } else {
                    blockCache.put(blockNumber, block);
                }
            }
            cachedBlock = blockNumber;
        }

        long index = position++;
        return block[(int) (index % BLOCK_SIZE)];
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
        // Or-ing offset and count gives a negative value when either one is negative, so one test
        // rejects both.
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
