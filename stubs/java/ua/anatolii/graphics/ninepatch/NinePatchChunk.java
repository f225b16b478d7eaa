// Stand-in for NinePatchChunk (ua.anatolii.graphics.ninepatch), a library that builds a
// NinePatchDrawable from a raw bitmap at run time; it is not served by the Maven repositories
// reachable here. Only the member the app calls. The drawable stretches the whole bitmap evenly
// (no 9-patch border markers are read); the density argument is not used.
package ua.anatolii.graphics.ninepatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {

	public static NinePatchDrawable create9PatchDrawable(Context context, Bitmap bitmap, String srcName, float density) {
		// one stretchable region over the whole width and height, no padding, one colour cell
		ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * 4 + 4).order(ByteOrder.nativeOrder());
		chunk.put((byte) 1);  // wasDeserialized
		chunk.put((byte) 2);  // numXDivs
		chunk.put((byte) 2);  // numYDivs
		chunk.put((byte) 1);  // numColors
		chunk.putInt(0);      // xDivs offset (unused)
		chunk.putInt(0);      // yDivs offset (unused)
		chunk.putInt(0).putInt(0).putInt(0).putInt(0); // padding
		chunk.putInt(0);      // colors offset (unused)
		chunk.putInt(0).putInt(bitmap.getWidth());
		chunk.putInt(0).putInt(bitmap.getHeight());
		chunk.putInt(1);      // NO_COLOR
		return new NinePatchDrawable(context.getResources(), bitmap, chunk.array(), new Rect(), srcName);
	}
}
