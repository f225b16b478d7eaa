package com.droid4you.util.cropimage;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.viewpager2.widget.ViewPager2;

import app.callbacks.TaggedHolder;

import app.listener.StatusListener;
import app.net.ApiResponseListener;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.BasketDetailClickListener;
import com.taldedor.player.activity.BasketRequestCallback;
import com.taldedor.player.activity.BasketSubmitClickListener;
import com.taldedor.player.activity.ContactUsActivity;
import com.taldedor.player.activity.OrderActivity;
import com.taldedor.player.activity.RevenueActivity;
import com.taldedor.player.activity.RevenueResponseHandler;
import com.taldedor.player.activity.ShopListActivity;
import com.taldedor.player.activity.TransactionActivity;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StartStopListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's merged helper; kind picks the role of an instance.
 * kind 12: placeholder formatter over a Map of key to value, replacing each "{key}".
 */
public final class ResponseHelper implements StartStopListener, ApiResponseListener, AccessibilityViewCommand, StatusListener {
    public final Object target;
    public final int kind;

    public ResponseHelper(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** kind 10: the accessibility "previous page" action of a ViewPager2 (TaggedHolder type 3). */
    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        ViewPager2 pager = (ViewPager2) ((TaggedHolder) target).owner;
        if (pager.isUserInputEnabled())
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        return true;
    }

    /** kind 12: text with every "{key}" of the map replaced by its value; null stays null. */
    public String k(String text) {
        if (text == null)
            return null;
        String result = text;
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) target).entrySet()) {
            Object value = entry.getValue();
            result = result.replace("{" + entry.getKey() + "}", value == null ? "" : value.toString());
        }
        return result;
    }

    /** kinds 21, 29: the screen's loading image is shown while the request runs. */
    private View loadingView() {
        switch (kind) {
            case 21:
                return ((OrderActivity) target).loadingImage;
            case 29:
                return ((TransactionActivity) target).loadingImage;
            default:
                return null;
        }
    }

    @Override
    public void start() {
        View view = loadingView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            if (view.getBackground() instanceof AnimationDrawable)
                ((AnimationDrawable) view.getBackground()).start();
        }
    }

    @Override
    public void stop() {
        View view = loadingView();
        if (view != null)
            view.setVisibility(View.GONE);
    }

    @Override
    public void requestCompleted(JSONObject response) {
        switch (kind) {
            case 13:
                // kind 13: one unit of a product was taken out of the basket; the basket is read again.
                ((BasketDetailClickListener) target).activity.refreshBasket();
                return;
            case 14:
                // kind 14: the transport method was stored; the basket is read again for its cost.
                ((BasketRequestCallback) target).activity.refreshBasket();
                return;
            case 15: {
                // kind 15: the serial (book code) was accepted; the dialog closes and the basket is
                // read again.
                BasketSubmitClickListener listener = (BasketSubmitClickListener) target;
                listener.dialog.dismiss();
                listener.activity.refreshBasket();
                return;
            }
            case 16:
                // kind 16: the contact subjects fill the spinner.
                try {
                    ((ContactUsActivity) target).subjects = response.getJSONArray("data");
                    ContactUsActivity.populateSubjects((ContactUsActivity) target);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            case 24:
                // kind 24: the affiliate revenue report, filled in as RevenueResponseHandler(0) does.
                new RevenueResponseHandler((RevenueActivity) target, 0).requestCompleted(response);
                return;
            case 26:
                // kind 26: the number of reviews of a content, put in the TextView.
                try {
                    JSONObject data = response.getJSONObject("data");
                    int count = data.has("count") ? data.getInt("count") : data.getJSONArray("reviews").length();
                    ((TextView) target).setText(PersianUtils.toLocalDigits(String.valueOf(count)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            case 17:
            case 27:
            case 28:
                // kinds 17, 27, 28: one page of a shop list.
                ((ShopListActivity) target).requestCompleted(response);
                return;
            default:
                return;
        }
    }

    @Override
    public void requestFailed(int code, String message) {
        switch (kind) {
            case 13:
                ((BasketDetailClickListener) target).activity.showNoticeDialog(message);
                return;
            case 14:
                ((BasketRequestCallback) target).activity.showNoticeDialog(message);
                return;
            case 15: {
                // The dialog stays open with the server's message under the code.
                BasketSubmitClickListener listener = (BasketSubmitClickListener) target;
                listener.dialog.errorView.setText(message);
                listener.dialog.errorView.setVisibility(View.VISIBLE);
                return;
            }
            case 16:
                PlayerApp.showToast(0, message);
                return;
            case 24:
                new RevenueResponseHandler((RevenueActivity) target, 0).requestFailed(code, message);
                return;
            case 17:
            case 27:
            case 28:
                ((ShopListActivity) target).requestFailed(code, message);
                return;
            default:
                return;
        }
    }

    /** kind 20: the answer to syncing a library product's reading data is shown as a toast. */
    @Override
    public void onMessage(String message) {
        switch (kind) {
            case 20:
                PlayerApp.showToast(0, message);
                return;
            default:
                return;
        }
    }

    @Override
    public void onError(int code, String message) {
        onMessage(message);
    }
}
