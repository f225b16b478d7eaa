package androidx.core.view;

import java.nio.ByteBuffer;

/**
 * A table of a FlatBuffers buffer (an emoji's metadata item): position is the table's position in
 * buffer.
 */
public class FlatBufferTable {
    public int position;
    public Object buffer;

    /** Position of the field at vtableOffset relative to the table, or 0 when it is absent. */
    public int fieldPosition(int vtableOffset) {
        ByteBuffer buffer = (ByteBuffer) this.buffer;
        int vtable = position - buffer.getInt(position);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }
}
