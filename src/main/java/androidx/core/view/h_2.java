package androidx.core.view;

import app.library.ui.OnCommentSelectedListener;

import com.taldedor.player.activity.LocalContentDetailActivity;

/**
 * The app's merged comment listener; kind selects what a tapped comment does.
 */
public final class h_2 implements OnCommentSelectedListener {
	public final int a;

	public h_2(int kind) {
		this.a = kind;
	}

	@Override
	public final void onCommentSelected(int commentId, String commentText) {
		switch (a) {
			case 10:
				// A comment of the local content page: its activation dialog opens.
				LocalContentDetailActivity.showActivationDialog(commentId, commentText);
				return;
			default:
				return;
		}
	}
}
