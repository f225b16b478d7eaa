// Stand-in for DecRawso (com.library.decrawso), a library that unpacks compressed native libraries at
// start; it is not served by the Maven repositories reachable here, and this build packs none, so
// there is nothing to unpack.
package com.library.decrawso;

import android.content.Context;
import android.os.Handler;

public final class DecRawso {

	private DecRawso() {
	}

	public static boolean NewInstance(Context context, Handler handler, boolean showProgress) {
		return true;
	}
}
