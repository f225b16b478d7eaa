package androidx.core.view;

import java.nio.ByteBuffer;

/**
 * A table of a FlatBuffers buffer (an emoji's metadata item): a is the table's position in the
 * buffer d.
 */
public class s0_2 {
    public int a;
    public Object d;

    /** Position of the field at vtableOffset relative to the table, or 0 when it is absent. */
    public int a(int vtableOffset) {
        ByteBuffer buffer = (ByteBuffer) d;
        int vtable = a - buffer.getInt(a);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }
}
