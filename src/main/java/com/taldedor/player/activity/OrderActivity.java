/*
 * Lists purchased order groups in a ListView, fetched from the server in pages of PAGE_SIZE
 * through ApiClient.get. onCreate binds the views and requests the first page. onScroll requests
 * the next page when the last row is visible and the row count is a whole number of pages.
 * loadOrders only sends the request; updating orders, pageIndex, hasMore and loading after the
 * reply is left to the callbacks passed to ApiClient.get.
 */
package com.taldedor.player.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.library.ui.OrderListAdapter;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

/**
 * Purchased Products List
 */
public class OrderActivity extends AvaaActivity implements AbsListView.OnScrollListener {

	public ImageView loadingImage;
	
	/**
	 * Rows per server request; also the divisor onScroll uses to decide whether a full page
	 * arrived.
	 */
	private final static int PAGE_SIZE = 5;

	public final ArrayList orders = new ArrayList();
	public OrderListAdapter ordersAdapter;
	public ListView ordersList;
	public int pageIndex;
	
	public boolean loading = false;
	public boolean hasMore = true;
	
	public TextView titleView, emptyView;

	@Override
	public final void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.act_orders );
		
		titleView = (TextView)findViewById( R.id.txtTitle );
		View homeButton = (ImageView)findViewById(R.id.btnHome);
		ImageView backButton = (ImageView)findViewById( R.id.btnBack );
		if (AppSettings.getInstance().isCustomLanguageGroup()) {
			backButton.setRotation(180);
		}

		loadingImage = (ImageView)findViewById(R.id.imgProductLoading);
		homeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

        emptyView = (TextView)findViewById(R.id.txtEmpty);
		ordersList = (ListView)findViewById(R.id.lstOrders);
		// A zero cache color hint keeps the list background transparent while scrolling.
		ordersList.setCacheColorHint( 0 );
		// txtEmpty is shown in place of the list when the adapter has no rows.
		ordersList.setEmptyView( emptyView );
		ordersList.setOnScrollListener(this);

		PersianUtils.applyFontToActivity( this, "IRANSansMobile.ttf" );
		PersianUtils.applyFontRecursive(titleView, "IRANYekanMobileMedium.ttf");

		loadOrders(true);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires only when the last row is on screen. Example: 10 rows, first visible 6, 4 visible
		// gives 10 >= 10 and 10 % 5 == 0, so the next page loads. With 12 rows, 12 % 5 is 2, so a
		// short page ends paging.
		if(visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			if(totalItemCount % PAGE_SIZE == 0) {
				if(!loading && hasMore) {
					loadOrders(false);
				}
			}
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Do nothing
	}

	public final void loadOrders(boolean reset) {
		// A reset starts again from page 0 with an empty list.
		if(reset) {
			loading = false;
			pageIndex = 0;
			orders.clear();
		}

		// Cleared before sending, so onScroll makes no further request until hasMore becomes true
		// again.
		hasMore = false;
		com.droid4you.util.cropimage.ResponseHelper finishCallback = new com.droid4you.util.cropimage.ResponseHelper( this, 21 );
		int pageIndex = this.pageIndex;
		androidx.appcompat.view.menu.ApiStateListener errorCallback = new androidx.appcompat.view.menu.ApiStateListener( this, 14 );

		// request one page of order groups
		ArrayList<String> path = new ArrayList<>();
		path.add("2");
		// Example: pageIndex 2 gives "sell_group?skip=10&top=5".
		path.add("sell_group?skip=" + pageIndex * PAGE_SIZE + "&top=" + PAGE_SIZE);
		ApiClient.get(finishCallback, path, errorCallback);
	}

}
