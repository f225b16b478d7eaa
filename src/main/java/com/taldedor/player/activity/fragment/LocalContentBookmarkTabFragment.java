/*
 * Shows, on a tab of LocalContentDetailActivity, the current user's bookmarks for that activity's
 * static currentProduct, using the activity's static reader to map bookmarks to pages. Tapping a
 * bookmark sends its page and audio time onward, then closes the activity. If the activity was
 * opened with isDialog, they go back as the activity result; otherwise they start a new reading
 * session. saveChanges writes back the bookmarks marked dirty.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.taldedor.player.activity.LocalContentDetailActivity;
import com.taldedor.player.data_access.structure.Bookmark;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.UserSession;

import app.data.db.UserDataStore;
import app.library.ui.BookmarkAdapter;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.Iterator;

public class LocalContentBookmarkTabFragment extends AvaaFragment implements AdapterView.OnItemClickListener {

	public ListView bookmarkList;
	public ArrayList bookmarks;

	public LocalContentBookmarkTabFragment() {
	}

	@Override
	public final boolean saveChanges() {
		// Writes every bookmark flagged isDirty and reports whether any was written. A null or
		// empty list returns false, and in that case the reader's productList is left untouched.
		boolean changed = false;
		if (this.bookmarks != null && this.bookmarks.size() > 0) {
			for (Iterator i = this.bookmarks.iterator(); i.hasNext();) {
				Bookmark b = (Bookmark) i.next();
				if (b.isDirty) {
					changed = true;
					UserDataStore.updateBookmark(b);
				}
			}
			if (changed && LocalContentDetailActivity.reader != null)
				LocalContentDetailActivity.reader.productList = null;
		}
		return changed;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No view is built without a container or a current product.
		if (container == null || LocalContentDetailActivity.currentProduct == null)
			return null;
		View mView = inflater.inflate(R.layout.frg_local_content_bookmarks, container, false);
		bookmarkList = mView.findViewById(R.id.lstBookmarks);
		bookmarkList.setCacheColorHint(Color.TRANSPARENT);
		// Selects this product's bookmarks for the signed-in user, leaving out those whose action
		// is DELETE.
		this.bookmarks = UserDataStore.queryBookmarks("product_id=" + LocalContentDetailActivity.currentProduct.getProductId() + " AND user_id='" + UserSession.getUserId() + "' AND action NOT LIKE 'DELETE'");
		// Without a reader no adapter is set, so the list shows only its empty view.
		if (LocalContentDetailActivity.reader != null) {
			FragmentActivity activity = getActivity();
			BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(activity, R.layout.row_bookmark, this.bookmarks);
			bookmarkAdapter.activity = activity;
			bookmarkAdapter.bookmarks = this.bookmarks;
			bookmarkAdapter.reader = LocalContentDetailActivity.reader;
			this.bookmarkList.setAdapter(bookmarkAdapter);
		}
		this.bookmarkList.setOnItemClickListener(this);
		TextView emptyView = mView.findViewById(R.id.txtEmpty);
		bookmarkList.setEmptyView(emptyView);
		PersianUtils.applyFontRecursive((TextView) mView.findViewById(R.id.txtEmpty), "IRANYekanMobileMedium.ttf");
		return mView;
	}

	@Override
	public final void onItemClick(AdapterView flingAdapterView, View arg1, int arg2, long arg3) {
		Bookmark bookmark = (Bookmark) bookmarks.get(arg2);

		Intent intent = new Intent();
		// With no reader the tap does nothing, since the page cannot be worked out.
		if (LocalContentDetailActivity.reader == null)
			return;
		intent.putExtra("pageIndex", LocalContentDetailActivity.reader.pageFromBookmark(bookmark));
		// audioPosition is multiplied by 60000, so a value of 2 becomes 120000.
		intent.putExtra("audioTime", bookmark.audioPosition * 60000L);

		// In dialog mode the page and time go back as RESULT_OK. Otherwise reading starts with
		// them plus the book type. Either way the activity finishes.
		if (getActivity().getIntent().getBooleanExtra("isDialog", false))
			getActivity().setResult(Activity.RESULT_OK, intent);
		else {
			intent.putExtra("bookType", LocalContentDetailActivity.reader.type);
			LocalContentDetailActivity.currentProduct.startReading(getActivity(), intent);
		}
		getActivity().finish();
	}

}
