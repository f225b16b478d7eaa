package androidx.core.view;

import android.view.View;

/**
 * The app's merged view Runnable: kind selects the task, b is the view.
 */
public final class g0_2 implements Runnable {
	public final View b;
	public final int a;

	public g0_2(View view, int kind) {
		this.b = view;
		this.a = kind;
	}

	@Override
	public final void run() {
		switch (a) {
			case 3:
				// The gallery's download button comes back after its download was started.
				b.setVisibility(View.VISIBLE);
				return;
			default:
				return;
		}
	}
}
