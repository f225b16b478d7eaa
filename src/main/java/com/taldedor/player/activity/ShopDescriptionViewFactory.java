/*
 * Builds each text view a ViewSwitcher shows for a ShopContentDetailActivity's description, with
 * right-aligned text, tappable links and a 23 dp line height.
 */
package com.taldedor.player.activity;

import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatTextView;

import com.taldedor.player.utils.AppUtils;

import ir.ac.samt.bookreader.R;

public final class ShopDescriptionViewFactory implements ViewSwitcher.ViewFactory {

    public final ShopContentDetailActivity activity;

    public ShopDescriptionViewFactory(ShopContentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final View makeView() {
        final AppCompatTextView myView = new AppCompatTextView(activity, null);
        // LinkMovementMethod makes links in the text respond to taps. Clickable and focusable also
        // let the toggle listener set below receive taps.
        myView.setMovementMethod(LinkMovementMethod.getInstance());
        myView.setClickable(true);
        myView.setFocusable(true);
        myView.setLineHeight(AppUtils.dpToPx(activity, 23.0F));
        myView.setTag("rtl");
        myView.setGravity(Gravity.RIGHT);
        myView.setFocusableInTouchMode(true);
        myView.setTextColor(activity.getResources().getColor(R.color.NightDark));
        // Each view made gets its own ShopDescriptionToggleListener bound to the activity.
        myView.setOnClickListener(new ShopDescriptionToggleListener(activity));
        return myView;
    }
}
