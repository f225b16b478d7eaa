/*
 * Loads the recent local products from the database and shows them in a LocalFragment's
 * RecyclerView. The task reads and writes the fragment's fields directly. searchQuery filters the
 * query, and recentItems is the list the adapter displays. isRefreshing decides whether the view
 * scrolls to the first changed row. On the first run it creates the vertical layout manager and
 * the RecentAdapter. Later runs refill that same list in place and notify the adapter. Any
 * taskType other than 0 only clears isRefreshing.
 */
package com.taldedor.player.activity.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.data.db.LocalProductDao;
import app.library.ui.CoverItem;
import app.library.ui.RecentAdapter;

import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.data_access.structure.LocalProduct;

import java.util.ArrayList;

public final class LocalProductsLoadTask implements Runnable {
    /**
     * Chooses the branch in run: 0 loads and binds the products, and any other value only ends a
     * refresh.
     */
    public final int taskType;
    public final LocalFragment fragment;

    public LocalProductsLoadTask(LocalFragment fragment, int taskType) {
        this.taskType = taskType;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                // The row limit is passed to the DAO as text, and the fragment's current search
                // query filters the result.
                ArrayList<LocalProduct> products = new LocalProductDao().getRecentProducts(String.valueOf(1000), fragment.searchQuery);

                int i;
                ArrayList<CoverItem> productsList = new ArrayList<>();

                for (LocalProduct product : products) {
                    i = product.getContentId();
                    CoverItem item = new CoverItem();
                    item.product = product;
                    // Each cover item's index is the product's content id, not its position in the
                    // list.
                    item.index = i;
                    productsList.add(item);
                }

                // A null list marks the first load, and only then are the layout manager and
                // adapter created. The adapter is built around this list object, so later runs
                // change its contents instead of replacing it.
                if (fragment.recentItems == null) {
                    fragment.recentItems = productsList;
                    // Orientation 1 is LinearLayoutManager.VERTICAL, and false means the items are
                    // not laid out in reverse.
                    LinearLayoutManager manager = new LinearLayoutManager(fragment.getActivity(), 1, false);
                    fragment.recentView.setHasFixedSize(false);
                    fragment.recentView.setLayoutManager(manager);
                    fragment.recentView.setFocusable(false);
                    fragment.recentAdapter = new RecentAdapter((AvaaActivity) fragment.getActivity(), fragment.firstRow, fragment.recentItems, fragment.recentItemsListener, fragment.contentListener);
                    fragment.recentView.setAdapter(fragment.recentAdapter);
                } else {
                    if (!fragment.isRefreshing) {
                        // Compares the old and new lists pairwise, up to the shorter length, and
                        // scrolls to the first index whose product id differs. For example, old
                        // ids [5,7,9] and new ids [5,8,9] scroll to index 1. If every overlapping
                        // id matches, nothing scrolls.
                        for (i = 0; i < Math.min(productsList.size(), fragment.recentItems.size()); i++) {
                            if (productsList.get(i).product.getProductId() != ((CoverItem) fragment.recentItems.get(i)).product.getProductId()) {
                                fragment.recentView.smoothScrollToPosition(i);
                                break;
                            }
                        }
                        // Clearing and refilling keeps the list object the adapter was built with,
                        // so notifyDataSetChanged picks up the new rows.
                        fragment.recentItems.clear();
                        fragment.recentItems.addAll(productsList);
                        fragment.recentAdapter.notifyDataSetChanged();
                    } else {
                        // During a refresh the scroll is skipped and the flag is reset, so the
                        // next ordinary load compares and scrolls again.
                        fragment.isRefreshing = false;
                        fragment.recentItems.clear();
                        fragment.recentItems.addAll(productsList);
                        fragment.recentAdapter.notifyDataSetChanged();
                    }
                }
                break;

            default:
                fragment.isRefreshing = false;
                break;
        }
    }
}
