// Stand-in for the floating-layout library (io.hamed.floatinglayout), which is not served by the
// Maven repositories reachable here. Only what the app uses: the receiver that FloatingService
// tells, on the receiver's handler, that its window view was made.
package io.hamed.floatinglayout;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;

import io.hamed.floatinglayout.service.FloatingService;

public class FloatingResult extends ResultReceiver {

	/** Result code sent by FloatingService once the window view is shown. */
	public static final int RESULT_VIEW_CREATED = 1;

	/** Gets the floating window's view. */
	public interface Listener {
		void attach(View view);
	}

	public Listener listener;

	public FloatingResult(Handler handler) {
		super(handler);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (resultCode == RESULT_VIEW_CREATED && listener != null && FloatingService.floatingView != null)
			listener.attach(FloatingService.floatingView);
	}
}
