/*
 * Receives the product-info load for LocalProductInfoTabFragment and the status callbacks of an
 * action on it. A successful load stores the shop content and fills the type and description
 * views. An error toasts its message and opens LoginActivity on 401. A message toasts and restarts
 * the host activity with its own intent.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;

import android.view.View;
import app.listener.StatusListener;
import app.net.LoadCallback;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.data_access.structure.ProductFormatType;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;

import ir.ac.samt.bookreader.R;

public final class ProductInfoCallback implements LoadCallback, StatusListener {

    public final LocalProductInfoTabFragment fragment;

    public ProductInfoCallback(LocalProductInfoTabFragment localProductInfoTabFragment) {
        this.fragment = localProductInfoTabFragment;
    }

    @Override
    public final void onError(String str) {
    }

    @Override
    public final void onError(int i, String str) {
        PlayerApp.showToast(1, str);
        LocalProductInfoTabFragment localProductInfoTabFragment = this.fragment;
        // Only 401 sends the user to log in; other codes stop at the toast.
        if (i == 401) {
            localProductInfoTabFragment.startActivity(new Intent(localProductInfoTabFragment.getActivity(), (Class<?>) LoginActivity.class));
        }
    }

    @Override
    public final void onMessage(String str) {
        PlayerApp.showToast(1, str);
        LocalProductInfoTabFragment localProductInfoTabFragment = this.fragment;
        Activity activity = localProductInfoTabFragment.getActivity();
        Intent intent = activity.getIntent();
        // The activity relaunches itself from its current intent. Transitions are zeroed around
        // finish and NO_ANIMATION is set so the swap is not animated. CLEAR_TOP clears activities
        // above the relaunched one in its task.
        activity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();
        activity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        localProductInfoTabFragment.startActivity(intent);
    }

    @Override
    public final void onSuccess(Object obj) {
        LocalProductInfoTabFragment localProductInfoTabFragment = this.fragment;
        localProductInfoTabFragment.shopContent = (ShopContent) obj;
        // The label resource is filled with the pair publish_frame and the name of the product's
        // format.
        String typeText = StringUtils.formatResourcePairs(new String[]{"publish_frame", ProductFormatType.get(localProductInfoTabFragment.product.getFormatId()).getName()}, R.string.player_lbl_content_type_label);
        localProductInfoTabFragment.typeText.setText(typeText);
        localProductInfoTabFragment.descriptionText.setText(localProductInfoTabFragment.shopContent.getDescription());
        // LinkMovementMethod, together with the clickable and focusable settings, makes links in
        // the description respond to taps.
        localProductInfoTabFragment.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        localProductInfoTabFragment.descriptionText.setClickable(true);
        localProductInfoTabFragment.descriptionText.setFocusable(true);
        localProductInfoTabFragment.descriptionText.setFocusableInTouchMode(true);
        // The description and summary label become visible only once content has arrived.
        localProductInfoTabFragment.descriptionText.setVisibility(View.VISIBLE);
        localProductInfoTabFragment.summaryLabel.setVisibility(View.VISIBLE);
        PersianUtils.applyFontRecursive(localProductInfoTabFragment.descriptionText, "IRANSansMobile.ttf");
    }
}
