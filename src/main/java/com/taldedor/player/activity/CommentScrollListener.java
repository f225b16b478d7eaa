/*
 * Loads the next page of comments when a list is scrolled to its end. Mode 0 works on
 * CommentActivity, and any other mode works on LocalContentCommentFragment. Both targets expose
 * the same loading and hasMore flags and the loadComments method. onScrollStateChanged does
 * nothing.
 */
package com.taldedor.player.activity;

import android.widget.AbsListView;

import com.taldedor.player.activity.fragment.LocalContentCommentFragment;

public final class CommentScrollListener implements AbsListView.OnScrollListener {
    public final int mode;
    public final Object target;

    public CommentScrollListener(Object object, int i) {
        this.mode = i;
        this.target = object;
    }

    private final void onActivityScrollStateChanged(AbsListView absListView, int i) {}

    private final void onFragmentScrollStateChanged(AbsListView absListView, int i) {}

    @Override
    public final void onScroll(AbsListView absListView, int i, int i2, int i3) {
        switch (this.mode) {
            default:
                // A load needs visible rows, the last item in view (first + visible >= total) and
                // a total divisible by 5. For example, 10 items with 6 first and 4 visible load
                // more, while a total of 12 never does.
                if (i2 > 0)
                    if (i + i2 >= i3)
                        if (i3 % 5 == 0) {
                            LocalContentCommentFragment localContentCommentFragment = (LocalContentCommentFragment) this.target;
                            // The loading flag keeps a second request from starting while one
                            // runs, and hasMore false stops paging.
                            if (!localContentCommentFragment.loading) {
                                if (localContentCommentFragment.hasMore)
                                    localContentCommentFragment.loadComments(false);
                            }
                        }
                return;
            case 0:
                // Same checks as the fragment branch, applied to CommentActivity.
                if (i2 > 0)
                    if (i + i2 >= i3)
                        if (i3 % 5 == 0) {
                            CommentActivity commentActivity = (CommentActivity) this.target;
                            if (!commentActivity.loading) {
                                if (commentActivity.hasMore)
                                    commentActivity.loadComments(false);
                            }
                        }
                return;
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int i) {
        switch (this.mode) {
        }
    }
}
