/*
 * Serves as a library home screen whose rows open the downloads library, the cloud library,
 * favorites and shelves, and whose search button opens a prefilled search dialog.
 * refreshRecentItems debounces a reload task posted on the RecyclerView, and it runs on resume and
 * after request code 1 returns. Listeners are added and removed in matching lifecycle pairs:
 * attach and detach, resume and pause, and create and destroy view. On API 24 and up, network
 * changes come from a ConnectivityManager default-network callback; below that, they come through
 * the shared AnalyticsTracker instance.
 */
package com.taldedor.player.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.library.ui.RecentAdapter;
import app.dialog.BaseDialog;
import app.dialog.SearchDialog;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.CloudLibraryActivity;
import com.taldedor.player.activity.FavoriteActivity;
import com.taldedor.player.activity.LibraryActivity;
import com.taldedor.player.activity.ShelfActivity;
import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.data_access.structure.ContentType;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.ShopUtils;
import com.taldedor.player.utils.StringUtils;

import analytics.AnalyticsTracker;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public class LocalFragment extends Fragment implements View.OnClickListener {

    public LocalFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_local, container, false);
        recentView = rootView.findViewById(R.id.rvRecentView);
        PlayerApp.hideKeyboard(getActivity());

        titleView = rootView.findViewById(R.id.txtTitle);
        firstRow = rootView.findViewById(R.id.lytFirstRow);
        bookMyfileRow = rootView.findViewById(R.id.lytBookMyfile);
        cloudLibraryRow = rootView.findViewById(R.id.lytCloudLibrary);
        favoritesRow = rootView.findViewById(R.id.lytFavorites);
        shelfRow = rootView.findViewById(R.id.lytShelfMyfile);

        ((ImageView) rootView.findViewById(R.id.btnSearch)).setOnClickListener(this);

        favoritesRow.setOnClickListener(this);
        cloudLibraryRow.setOnClickListener(this);
        bookMyfileRow.setOnClickListener(this);
        shelfRow.setOnClickListener(this);

        ImageView arrowMusic = rootView.findViewById(R.id.arrowMusic);
        ImageView arrowBook = rootView.findViewById(R.id.arrowBook);
        ImageView arrowMovie = rootView.findViewById(R.id.arrowMovie);
        ImageView arrowShelf = rootView.findViewById(R.id.arrowShelf);

        // When isCustomLanguageThree is set, the four row arrows are drawn unrotated; otherwise
        // each is turned 180 degrees.
        if (AppSettings.getInstance().isCustomLanguageThree()) {
            arrowBook.setRotation(0);
            arrowMovie.setRotation(0);
            arrowMusic.setRotation(0);
            arrowShelf.setRotation(0);
        } else {
            arrowBook.setRotation(180);
            arrowMovie.setRotation(180);
            arrowMusic.setRotation(180);
            arrowShelf.setRotation(180);
        }

        // The font is applied to the whole inflated tree, so it must run after the layout is
        // inflated.
        PersianUtils.applyFontRecursive(rootView, "IRANYekanMobileMedium.ttf");

        ((LinearLayout) rootView.findViewById(R.id.lytMainContent)).removeViewAt(0);

        // registerDefaultNetworkCallback needs API 24; older devices listen through the tracker
        if (Build.VERSION.SDK_INT < 24) {
            if (AnalyticsTracker.instance == null) {
                AnalyticsTracker.instance = new AnalyticsTracker();
            }
            // Below API 24, networkStateCallback is registered with codes 0 and 1, and
            // onDestroyView removes it from the same instance.
            AnalyticsTracker.instance.register(networkStateCallback, new Integer[]{0, 1});
        } else {
            // The null check keeps the callback from being registered twice. onDestroyView
            // unregisters it and nulls the manager, so the next onCreateView registers it again.
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                networkCallback = new ConnectivityCallback(this, 0);
                connectivityManager.registerDefaultNetworkCallback(networkCallback);

                // This 100 ms delayed task is posted only on the API 24+ path and only when the
                // callback is first registered.
                recentView.postDelayed(new LocalProductsLoadTask(this, 1), 100);
            }
        }

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        if (Build.VERSION.SDK_INT < 24) {
            // The instance is created if missing so unregister always has a tracker to call.
            if (AnalyticsTracker.instance == null) {
                AnalyticsTracker.instance = new AnalyticsTracker();
            }
            AnalyticsTracker.instance.unregister(networkStateCallback);
        } else {
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                connectivityManager = null;
            }
        }
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        // Removes the listener that onAttach registered on AnalyticsTracker.downloads, keeping the
        // pair balanced.
        AnalyticsTracker.downloads.unregister(detachCallback);
        super.onDetach();
    }

    public RecyclerView recentView;
    public TextView titleView;
    public RecentAdapter recentAdapter;
    public ArrayList recentItems;
    public View rootView;
    public String searchQuery;
    public LinearLayout firstRow, bookMyfileRow, cloudLibraryRow, favoritesRow, shelfRow;
    public final LocalItemClickListener recentItemsListener = new LocalItemClickListener(this);
    public final LocalItemLongClickListener contentListener = new LocalItemLongClickListener(this);
    public boolean isRefreshing = false;
    public ConnectivityManager connectivityManager;
    public ConnectivityCallback networkCallback;

    /**
     * The three listeners differ only by their second argument. Each is kept as a final field so
     * the same object passed to register can later be passed to unregister.
     */
    public final LocalFragmentListener resumeCallback = new LocalFragmentListener(this, 0),
            detachCallback = new LocalFragmentListener(this, 1), networkStateCallback = new LocalFragmentListener(this, 2);

    /**
     * A single task instance lets refreshRecentItems cancel a pending run before posting it again.
     */
    public final LocalProductsLoadTask refreshTask = new LocalProductsLoadTask(this, 0);

    @Override
    public final void onResume() {
        super.onResume();
        refreshRecentItems();
        // Registered with code 0 while the fragment is resumed, and removed in onPause.
        AnalyticsTracker.getInstance().register(resumeCallback, new Integer[]{0});
    }

    @Override
    public final void onPause() {
        super.onPause();
        AnalyticsTracker.getInstance().unregister(resumeCallback);
    }

    /**
     * Does nothing before the view exists. Each call cancels any pending run and schedules a new
     * one 500 ms later, so calls at 0 ms and 300 ms produce one run at 800 ms.
     */
    public final void refreshRecentItems() {
        if (recentView == null) return;
        recentView.removeCallbacks(refreshTask);
        recentView.postDelayed(refreshTask, 500);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a result for request code 1 triggers a refresh, whatever the result code.
        if (1 == requestCode) {
            refreshRecentItems();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        AnalyticsTracker.downloads.register(detachCallback, new Integer[]{0, 1});
    }

    /**
     * Opens the shop detail screen only when both ids are positive and the shop is available;
     * otherwise nothing happens. FLAG_ACTIVITY_CLEAR_TOP reuses an existing detail activity in the
     * task and clears the activities above it.
     */
    public static void openContentDetail(LocalFragment fragment, LocalProduct localProduct) {
        if (localProduct.getContentId() > 0 && localProduct.getProductId() > 0 && ShopUtils.isShopAvailable()) {
            Intent intent = new Intent(fragment.getActivity(), ShopContentDetailActivity.class);
            intent.putExtra("contentId", localProduct.getContentId());
            intent.putExtra("productId", localProduct.getProductId());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fragment.startActivity(intent);
        }

    }

    @Override
    public void onClick(View view) {
        // These are separate if statements, but the ids are distinct, so at most one branch runs
        // per click.
        if (view.getId() == R.id.lytBookMyfile) {
            Intent intent = new Intent(getActivity(), LibraryActivity.class);
            intent.putExtra("special_type", 5);
            intent.putExtra("list_title", getString(R.string.player_lbl_category_all_downloads));
            intent.putExtra("category_id", -1);
            startActivity(intent);
        }

        if (view.getId() == R.id.lytCloudLibrary) {
            Intent intent = new Intent(getActivity(), CloudLibraryActivity.class);
            intent.putExtra("content_type", ContentType.Book);
            startActivity(intent);
        }

        if (view.getId() == R.id.lytFavorites) {
            Intent intent = new Intent(getActivity(), FavoriteActivity.class);
            startActivity(intent);
        }

        if (view.getId() == R.id.lytShelfMyfile) {
            Intent intent = new Intent(getActivity(), ShelfActivity.class);
            startActivity(intent);
        }

        if (view.getId() == R.id.btnSearch) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is forced open before the dialog appears, and hideKeyboard is the
            // matching way to close it for a dialog.
            inputMethodManager.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            SearchDialog d = new SearchDialog(getActivity());
            d.title = getString(R.string.shop_lbl_recently_search);
            // The dialog is prefilled with the last stored query only when that query is
            // non-empty.
            if (!StringUtils.isEmpty(searchQuery))
                d.initialText = searchQuery;

            d.cancelListener = new LocalFragmentClickListener(this, d, 0);
            d.confirmListener = new LocalFragmentClickListener(this, d, 1);
            d.show();
        }
    }

    /**
     * If the dialog has no focused view, there is no window token to hide from, so the window's
     * input mode is set to hidden. Otherwise the keyboard is hidden through the focused view's
     * token.
     */
    public final void hideKeyboard(BaseDialog dialog) {
        if (dialog.getCurrentFocus() == null) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
