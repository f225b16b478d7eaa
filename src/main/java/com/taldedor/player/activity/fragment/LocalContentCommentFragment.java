/*
 * Loads reviews of LocalContentDetailActivity's current product from ShopApi, up to 20 at a time,
 * and shows them in a nested list. loadComments sends a request whose results come back through an
 * ApiStateListener and a RequestHandler built around this fragment. refreshList then turns the
 * comments list into the adapter's contents. Every view creation restarts loading from the first
 * page.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ApiStateListener;

import com.taldedor.player.activity.CommentScrollListener;
import com.taldedor.player.activity.LocalContentDetailActivity;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.ui.NestedListView;

import app.library.ui.CommentAdapter;
import app.net.ShopApi;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public class LocalContentCommentFragment extends AvaaFragment {

    /**
     * Number of reviews asked for in one request.
     */
    private static final int MAX_COMMENTS_REQUEST_COUNT = 20;
    public final ArrayList comments = new ArrayList();
    public CommentAdapter commentAdapter;
    public NestedListView commentList;
    public TextView emptyText;
    public ImageView loadingIndicator;
    public boolean loading = false;
    public boolean hasMore = true;
    public int pageOffset;
    public Activity hostActivity;

    public LocalContentCommentFragment() {
    }

    /**
     * Builds the adapter on the first non-empty list and only notifies it on later calls. An empty
     * list just shows emptyText, whether or not an adapter exists.
     */
    public final void refreshList() {
        if (this.comments != null && this.comments.size() > 0) {
            if (this.commentAdapter == null) {
                emptyText.setVisibility(View.GONE);
                this.commentAdapter = new CommentAdapter(hostActivity, this.comments, "comment", LocalContentDetailActivity.fragmentPool);
                commentList.setAdapter(commentAdapter);
            } else {
                this.commentAdapter.notifyDataSetChanged();
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing true starts over: offset 0, loading false and an empty list. hasMore is cleared
     * before every request, and nothing in this class sets it back to true.
     */
    public final void loadComments(boolean b) {
        if (b) {
            loading = false;
            pageOffset = 0;
            this.comments.clear();
        }
        hasMore = false;
        // Asks for up to MAX_COMMENTS_REQUEST_COUNT reviews of the current product's content id,
        // starting at pageOffset.
        ShopApi.requestReviews(new ApiStateListener(this, 21), LocalContentDetailActivity.currentProduct.getContentId(), pageOffset, MAX_COMMENTS_REQUEST_COUNT,
                new RequestHandler(this, 0));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for the adapter that refreshList builds.
        hostActivity = activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null || LocalContentDetailActivity.currentProduct == null)
            return null;
        View mView = inflater.inflate(R.layout.frg_local_content_comment, container, false);
        emptyText = mView.findViewById(R.id.txtEmpty);
        commentList = mView.findViewById(R.id.lstComments);
        commentList.setEmptyView(emptyText);
        // When the view is recreated, an adapter from earlier is reattached to the new list.
        if (this.commentAdapter != null)
            commentList.setAdapter(commentAdapter);
        commentList.setOnScrollListener(new CommentScrollListener(this, 1));
        loadingIndicator = mView.findViewById(R.id.imgPageLoading);
        PersianUtils.applyFontRecursive(emptyText, "IRANYekanMobileMedium.ttf");
        // Starts over from the first page on each view creation.
        loadComments(true);
        return mView;
    }
}
