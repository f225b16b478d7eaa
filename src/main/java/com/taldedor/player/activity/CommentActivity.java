/*
 * Shows the reviews of one content item, named by the "content_id" and "content_name" intent
 * extras, and lets a logged-in user post a review or an answer. onCreate wires the views, a scroll
 * listener and a text watcher, then calls loadComments(true), which asks ShopApi for 20 reviews
 * from commentOffset. The comments list, offset, hasMore and loading fields are shared with the
 * listener and callback objects. A logged-out user who taps submit is sent to LoginActivity
 * instead.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.library.ui.CommentAdapter;
import app.net.ShopApi;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.Comment;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.UserSession;
import com.taldedor.player.utils.ui.NestedListView;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.Calendar;

public class CommentActivity extends AvaaActivity {
	public int					contentId;
	public String				contentName			= "";
	public int					commentOffset;
	public ImageView			submitImage;
	public TextView			contentNameTextView;
	public EditText			commentEditText;
	public final ArrayList	comments			= new ArrayList();
	public ImageView			pageLoadingImage;
	public TextView			emptyTextView;
	public NestedListView		commentsListView;
	public CommentAdapter		commentsAdapter;
	public boolean				hasMore				= true;
	public boolean				loading				= false;
	/**
	 * -1 means the review is not an answer; the close-answer button resets it to -1 and hides the
	 * answered layout.
	 */
	public int					answerToCommentId	= -1;
	public View				answeredLayout;
	public TextView			answeredTextView;

	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.imgSubmitComment) {
			if (UserSession.isLoggedOut()) {
				startActivity(new Intent(this, LoginActivity.class));
			}
			else {
				// The keyboard is hidden even when the text turns out empty and nothing is sent.
				PlayerApp.hideKeyboard(this);
				final String commentText = commentEditText.getText().toString().trim();
				if (!"".equals(commentText)) {
					// build the new comment
					final Comment newComment = new Comment();
					newComment.setName(UserSession.getPreferences().getString("email", ""));
					newComment.setComment(commentText);
					newComment.setDate(PersianUtils.formatJalaliDate(Calendar.getInstance().getTime()));
					// The field is cleared before the request is sent, so the text typed so far is
					// kept only in commentText.
					commentEditText.setText("");

					// send to server
					ShopApi.submitReview(new androidx.core.view.OwnerlessCallback(10),
									  contentId,
									  commentText,
									  answerToCommentId,
									  new CommentRequestCallback(this, 0));
				}// end of if (comment field is not empty)
			}
		}
		else if(view.getId() == R.id.img_close_answer_comment) {
			answerToCommentId = -1;
			answeredTextView.setText("");
			answeredLayout.setVisibility(View.GONE);
		}
		else super.onClick(view);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comment);

		// rotate the back button
		if (AppSettings.getInstance().isCustomLanguageGroup())
			findViewById(R.id.btnBack).setRotation(180);

		// get the passed data
		contentName = getIntent().getStringExtra("content_name");
		// Defaults to 0 when the extra is missing.
		contentId = getIntent().getIntExtra("content_id", 0);

		// get the holders
		pageLoadingImage = (ImageView) findViewById(R.id.imgPageLoading);
		submitImage = (ImageView) findViewById(R.id.imgSubmitComment);

		// get the title
		contentNameTextView = (TextView) findViewById(R.id.txtContentName);
		commentEditText = (EditText) findViewById(R.id.edtComment);

		answeredTextView = (TextView) findViewById(R.id.txt_been_answered);
		answeredLayout = findViewById(R.id.layout_been_answered);
		
		// get the list view
		emptyTextView = (TextView) findViewById(R.id.txtEmpty);
		commentsListView = (NestedListView) findViewById(R.id.lstComments);
		commentsListView.setEmptyView(emptyTextView);

		// add scroll listener to listView
		commentsListView.setOnScrollListener(new CommentScrollListener(this, 0));

		// set title
		contentNameTextView.setText(getResources().getString(R.string.product_lbl_reviews) + " ( " + contentName + " )");
		
		// apply the font
		PersianUtils.applyFontToActivity(this, "IRANSansMobile.ttf");

		// load the comments
		loadComments(true);
		
		commentEditText.addTextChangedListener(new InputWatcher(this, 0));
		
		AppUtils.setViewVisibleAnimated(commentEditText, true);
		// Runs PostedTask on the comment field 4000 ms after creation.
		commentEditText.postDelayed(new androidx.activity.PostedTask(this, 5), 4000);
		
	}// end of onCreate

	public final void loadComments(final boolean reset) {
		// A reset starts again from offset 0 with an empty list and clears the loading flag.
		if (reset) {
			// refresh list
			loading = false;
			commentOffset = 0;
			if (comments != null) comments.clear();
		}// end of if (it is a reset request)
		// hasMore is cleared for every request, so it stays false until something sets it back.
		hasMore=false;
		// Each request asks for a page of 20 reviews starting at commentOffset.
		ShopApi.requestReviews(
				new CommentLoadingListener(this),
				contentId,
				commentOffset,
				20,
				new CommentRequestCallback(this, 1));
	}// end of loadComments
}// end of CommentActivity
