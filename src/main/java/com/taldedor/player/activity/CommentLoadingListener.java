/*
 * Links comment-list events to a CommentActivity. Selecting a comment stores its id and text as
 * the reply target and shows the reply bar, while start and stop show and hide the page-loading
 * image.
 */
package com.taldedor.player.activity;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.taldedor.player.utils.StartStopListener;

import app.library.ui.OnCommentSelectedListener;

public final class CommentLoadingListener implements OnCommentSelectedListener, StartStopListener {

    public final CommentActivity activity;

    public CommentLoadingListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCommentSelected(int id, String text) {
        activity.answeredTextView.setText(text);
        activity.answerToCommentId = id;
        activity.answeredLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void start() {
        // The cast needs the image's background to be an AnimationDrawable, or start throws
        // ClassCastException.
        activity.pageLoadingImage.setVisibility(View.VISIBLE);
        ((AnimationDrawable) activity.pageLoadingImage.getBackground()).start();
    }

    @Override
    public void stop() {
        activity.pageLoadingImage.setVisibility(View.GONE);
    }
}
