package androidx.core.view;

import app.library.ui.OnCommentSelectedListener;

import com.taldedor.player.activity.LocalContentDetailActivity;

/**
 * The app's merged comment listener; kind selects what a tapped comment does.
 */
public final class CommentSelectAction implements OnCommentSelectedListener {
	public final int kind;

	public CommentSelectAction(int kind) {
		this.kind = kind;
	}

	@Override
	public final void onCommentSelected(int commentId, String commentText) {
		switch (kind) {
			case 10:
				// A comment of the local content page: its activation dialog opens.
				LocalContentDetailActivity.showActivationDialog(commentId, commentText);
				return;
			default:
				return;
		}
	}
}
