/*
 * A LinearLayout that gathers every Checkable found among the views added to it, searching nested
 * ViewGroups, and gives each one a CheckableClickListener bound to this group.
 * submitTransportMethod stores the chosen transport method id. When a BasketRequestCallback is
 * set, it also hides the basket screen's transport error text and sends an ApiClient.put carrying
 * the invoice id, the shop id and the method id.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.activity.BasketActivity;
import com.taldedor.player.activity.BasketRequestCallback;
import com.taldedor.player.activity.BasketRequestCallback2;
import com.droid4you.util.cropimage.ResponseHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioGroup extends LinearLayout {
    /**
     * Raw list of the registered Checkable views, in the order they were found.
     */
    public final ArrayList checkables = new ArrayList();
    public int transportMethodId = -1;
    public BasketRequestCallback activity;

    public RadioGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A Checkable view is registered without looking inside it, while other ViewGroups are
     * searched depth first. Views added later inside an already registered nested group are not
     * picked up, since registration only runs from this group's addView.
     */
    public final void registerCheckables(View child) {
        if (child instanceof Checkable) {
            checkables.add(child);
            child.setOnClickListener(new CheckableClickListener(this));
        }
        else if (child instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) child;
            for (int i = 0; i < vg.getChildCount(); ++i)
                registerCheckables(vg.getChildAt(i));
        }
    }

    public RadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads end in this one, so children inflated from XML are
        // registered too.
        super.addView(child, index, params);
        registerCheckables(child);
    }

    public final void submitTransportMethod(int id) {
        // The id is kept even when no callback is set and no request goes out.
        transportMethodId = id;
        if (activity != null) {
            BasketActivity ui = activity.activity;

            ui.transportMethodErrorTextView.clearAnimation();
            ui.transportMethodErrorTextView.setVisibility(View.GONE);
            BasketRequestCallback2 cb = new BasketRequestCallback2(ui,0);
            long invoiceId = ui.invoiceId;
            long methodId = id;
            ResponseHelper onResult = new ResponseHelper(activity, 14);
            ArrayList path = android.support.v4.media.a_2.x("2", "basket");
            try {
                JSONObject body = new JSONObject();
                // The invoice id is sent only when it is positive.
                if (invoiceId > 0L)
                    body.put("id", invoiceId);
                body.put("shop_id", AppSettings.getInstance().getShopId());
                body.put("transport_method_id", methodId);
                ApiClient.put(cb, path, body, null, onResult);
            } catch (JSONException e) {
                e.getMessage();
                e.fillInStackTrace();
            }
        }
    }
}
