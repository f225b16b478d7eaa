package androidx.core.view;

import android.view.View;

/**
 * The app's merged view Runnable: kind selects the task, view is the view.
 */
public final class ShowViewTask implements Runnable {
	public final View view;
	public final int kind;

	public ShowViewTask(View view, int kind) {
		this.view = view;
		this.kind = kind;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 3:
				// The gallery's download button comes back after its download was started.
				view.setVisibility(View.VISIBLE);
				return;
			default:
				return;
		}
	}
}
