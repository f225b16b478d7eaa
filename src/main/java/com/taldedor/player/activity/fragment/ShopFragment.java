/*
 * Shows a shop's home page as a vertical list of bands fetched from the API, with pull-to-refresh,
 * an error view with a retry button, and a basket item-count badge. newInstance stores tabIndex
 * and showBackButton as arguments, and onCreate reads them back. onCreateView wires the views and
 * calls loadOnce: when no shop id is stored it first loads the shop info, otherwise it requests
 * the shop layout for the tab. bindBands is static and fills the list from the fragment's
 * shopLayout. The basket listener is registered only between onResume and onPause, so the badge
 * reacts to basket changes only while the fragment is resumed.
 */
package com.taldedor.player.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.library.ui.ShopBandAdapter;
import app.callbacks.ApiErrorListener;
import app.callbacks.ListenerWrapper;
import app.callbacks.TaskListener;
import app.net.ApiRequests;

import analytics.AnalyticsTracker;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.MultiActionClickListener;
import com.taldedor.player.activity.SectionActionListener;
import com.taldedor.player.data_access.structure.ShopBand;
import com.taldedor.player.data_access.structure.ShopBandEmpty;
import com.taldedor.player.data_access.structure.ShopLayout;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.UserSession;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public class ShopFragment extends Fragment {

    /**
     * pendingLoad lets loadOnce run its request only once per instance. showBackButton comes from
     * the arguments.
     */
    public boolean pendingLoad = true, showBackButton;
    /**
     * tabIndex comes from the arguments; a negative value asks for the whole layout. accentColor
     * is set in bindBands from the app colour.
     */
    public int accentColor, tabIndex;
    public ShopLayout shopLayout;
    public RecyclerView bandsList;
    public TextView basketCountView;
    public LinearLayout errorLayout;
    public ArrayList<ShopBand> bands;
    public ImageView loadingImage;
    public SmartRefreshLayout refreshLayout;
    public FloatingActionButton loginButton;
    public String shopId = "", searchQuery = "", subtitle = "";
    /**
     * Registered with AnalyticsTracker.basket in onResume and removed in onPause.
     */
    public final SectionActionListener basketChangeListener = new SectionActionListener(this, 3);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.frg_shop, container, false);

        errorLayout = v.findViewById(R.id.lytError);
        loginButton = v.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(new ShopClickListener(this, 0));
        // The login button starts hidden.
        loginButton.setVisibility(View.GONE);

        AppSettings appSettings = AppSettings.getInstance();
        if (appSettings.isCustomLanguageGroup()) {
            v.findViewById(R.id.btnBack).setRotation(180);
        }

        // When opened with a back button, the back button replaces the menu button in the header.
        if (showBackButton) {
            v.findViewById(R.id.btnMenu).setVisibility(View.GONE);
            v.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        }

        basketCountView = v.findViewById(R.id.basketItemsCountTextView);
        v.findViewById(R.id.imgSearchGlassBookTab).setOnClickListener(new ShopClickListener(this, 1));

        refreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new TaskListener(4, this, v));

        errorLayout.setVisibility(View.GONE);
        v.findViewById(R.id.btnRefresh).setOnClickListener(new MultiActionClickListener(10, this, v));

        loadingImage = v.findViewById(R.id.imgPageLoading);
        loadingImage.setVisibility(View.GONE);

        bandsList = v.findViewById(R.id.lstBands);

        // The fragment's own view is passed on so the callbacks can update it once data arrives.
        loadOnce(v);

        PersianUtils.applyDefaultFont(v);

        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.basket.register(basketChangeListener, new Integer[]{1});
        // Called on resume so that basket changes made while paused are reflected.
        updateBasketBadge();
    }

    @Override
    public final void onPause() {
        super.onPause();
        AnalyticsTracker.basket.unregister(basketChangeListener);
    }

    /**
     * The badge is hidden first and shown only for a logged-in user with a positive cached count;
     * for example, 3 shows "3". A count of zero leaves it hidden. Removing the callback before
     * reposting keeps repeated calls from stacking several delayed checks.
     */
    public final void updateBasketBadge() {
        if (basketCountView != null) {
            basketCountView.setVisibility(View.GONE);

            if (!UserSession.isLoggedOut()) {
                if (UserSession.cachedCode == null) {
                    // count not known yet, check again shortly
                    PlayerApp.mainHandler.removeCallbacks(UserSession.lock);
                    PlayerApp.mainHandler.postDelayed(UserSession.lock, 1000);
                } else if (UserSession.cachedCode > 0) {
                    basketCountView.setVisibility(View.VISIBLE);
                    basketCountView.setText(String.valueOf(UserSession.cachedCode));
                    PersianUtils.applyDefaultFont(basketCountView);
                }
            }
        }
    }

    /**
     * pendingLoad is cleared before any request, so a failure does not cause a reload through this
     * path.
     */
    public final void loadOnce(View v) {
        if (pendingLoad) {
            pendingLoad = false;

            // With no stored shop id, the shop info is loaded first instead of the layout.
            if (AppSettings.getInstance().getShopId().equals("")) {
                ApiRequests.loadShopInfo(new androidx.appcompat.view.menu.ApiStateListener(this, 26), new ListenerWrapper(4, v, this));

            } else {
                requestShop(v);
            }
        }
    }

    public final void requestShop(View v) {
        int tabIndex = this.tabIndex;
        androidx.appcompat.view.menu.ApiStateListener callback = new androidx.appcompat.view.menu.ApiStateListener(this, 26);
        ApiErrorListener errorListener = new ApiErrorListener(5, this, v);
        ArrayList requestArgs = android.support.v4.media.a_2.w("3");
        // a negative tab index requests the whole layout instead of a single tab
        requestArgs.add(new StringBuilder("shop?id=").append(AppSettings.getInstance().getShopId()).append("&top=20")
                .append(tabIndex < 0 ? "&layout=1" : "&tab=" + (tabIndex + 1)).append("&filters=1").toString());
        // For tabIndex 0 the URL is shop?id=<id>&top=20&tab=1&filters=1, so tab numbers are
        // one-based. For -1 it ends &top=20&layout=1&filters=1.
        ApiClient.get(callback, requestArgs, errorListener);
    }

    public static void bindBands(ShopFragment fragment, View v) {
        // With no layout nothing changes, including the error view's visibility.
        if (fragment.shopLayout != null) {
            fragment.accentColor = ContextCompat.getColor(fragment.getContext(), R.color.app_color);
            v.findViewById(R.id.pageIndicator).setBackgroundColor(fragment.accentColor);

            ArrayList<ShopBand> bands = fragment.shopLayout.getBands();

            // Spacer bands are inserted at both ends of the layout's band list before it is handed
            // to the adapter. A null or empty list shows the error view instead.
            if (bands != null && bands.size() > 0) {
                fragment.errorLayout.setVisibility(View.GONE);
                bands.add(0, new ShopBandEmpty(60));
                bands.add(new ShopBandEmpty(80));

                ShopBandAdapter shopBandAdapter = new ShopBandAdapter(fragment.getActivity(), bands);
                LinearLayoutManager llm = new LinearLayoutManager(fragment.getActivity());
                llm.setOrientation(LinearLayoutManager.VERTICAL);

                fragment.bandsList.setLayoutManager(llm);
                fragment.bandsList.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
                fragment.bandsList.setHasFixedSize(false);

                fragment.refreshLayout.setEnableRefresh(true);
                fragment.bandsList.setAdapter(shopBandAdapter);

            } else {
                fragment.errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null, so the fragment has to be created through newInstance or
        // given the same arguments.
        tabIndex = getArguments().getInt("tabIndex");
        showBackButton = getArguments().getBoolean("showBackButton");
    }

    public static ShopFragment newInstance(int tabIndex, boolean showBackButton) {
        ShopFragment shopFragment = new ShopFragment();
        Bundle args = new Bundle();

        args.putInt("tabIndex", tabIndex);
        args.putBoolean("showBackButton", showBackButton);
        shopFragment.setArguments(args);

        return shopFragment;
    }
}
