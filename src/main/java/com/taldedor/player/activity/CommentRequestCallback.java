/*
 * Handles the responses of the comment screen's two requests, with kind choosing which. Kind 0
 * follows a sent rating: it shows a notice dialog and clears the reply target set by
 * CommentLoadingListener. Any other kind appends a page of parsed reviews to the activity's list.
 * It creates the list adapter on the first non-empty page and refreshes it after that. Failures
 * show the server error as a long toast.
 */
package com.taldedor.player.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.taldedor.player.PlayerApp;

import app.callbacks.AppDatabase;
import app.dialog.MessageDialog;
import app.net.ApiResponseListener;
import app.library.ui.CommentAdapter;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switched on kind:
 * 0 - a rating was sent
 * otherwise - a page of reviews was loaded
 */

public final class CommentRequestCallback implements ApiResponseListener {

    public final int kind;
    public final CommentActivity activity;

    public CommentRequestCallback(CommentActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void requestCompleted(JSONObject jObj) {

        switch (kind) {

            case 0: {
                final MessageDialog dialog = new MessageDialog(activity,
                        activity.getResources().getString(R.string.public_lbl_notice),
                        activity.getResources().getString(R.string.product_msg_rating_sent));

                dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        activity.getResources().getString(R.string.public_lbl_confirm),
                        new CancelDialogListener(dialog));

                // Undoes what onCommentSelected set: the id goes back to -1, the quoted text is
                // emptied and the reply bar is hidden.
                activity.answerToCommentId = -1;
                activity.answeredTextView.setText("");
                activity.answeredLayout.setVisibility(View.GONE);

                dialog.showRegular();
                break;
            }

            default: {
                // The offset and hasMore change before any parsing, so they are updated even when
                // the response has no data or reviews and the JSONException path is taken.
                activity.commentOffset++;
                activity.hasMore = true;
                try {
                    final JSONArray jData = jObj.getJSONObject("data").getJSONArray("reviews");

                    // For an empty reviews array, break leaves the switch after setting loading,
                    // so the list and adapter are left untouched.
                    if (jData.length() == 0) {
                        activity.loading = true;
                        break;
                    }
                    final ArrayList output = AppDatabase.parseComments(jData);


                    activity.comments.addAll(output);
                    if (activity.comments != null && activity.comments.size() > 0) {
                        if (activity.commentsAdapter == null) {
                            // The adapter is created on the first non-empty page and attached to
                            // the list view; later pages reuse it and only signal a data change.
                            activity.commentsAdapter = new CommentAdapter(activity, activity.comments, "comment", new CommentLoadingListener(activity));
                            activity.commentsListView.setAdapter(activity.commentsAdapter);
                        } else {
                            activity.commentsAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                }

                break;
            }
        }
    }

    @Override
    public final void requestFailed(int responseCode, String error) {

        switch (kind) {

            case 0: {
                PlayerApp.showToast(Toast.LENGTH_LONG, error);
                return;
            }

            default: {
                PlayerApp.showToast(Toast.LENGTH_LONG, error);
                // Both kinds show the error, but only the review-page kind also resets hasMore.
                activity.hasMore = true;

                return;
            }
        }
    }
}
