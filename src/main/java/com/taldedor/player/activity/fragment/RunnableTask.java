/*
 * Runs one of several small UI actions on a target and an argument, picked by kind. The actions
 * are widening the touch area of the register form's password toggle, redrawing a reading page,
 * delivering a loaded typeface to a font callback, feeding a value to a result consumer, and
 * closing the payment screen with the purchase outcome. Kinds 1 and 5, and any other unlisted
 * kind, do nothing.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.TouchDelegate;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import analytics.AnalyticsTracker;

import billing.IabResult;
import billing.Purchase;

import callback.ResultConsumer;

import com.taldedor.player.activity.ForwardingCallback;
import com.taldedor.player.activity.PaymentGatewayActivity;

import app.reader.PageContent;

import app.reader.highlight.ReadPageView;

import java.util.ArrayList;

public final class RunnableTask implements Runnable {

    public final int kind;
    public final Object target;
    public Object argument;

    public RunnableTask(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    /**
     * This form takes the argument first and the target third, the reverse of the other
     * constructor.
     */
    public RunnableTask(Object obj, int i, Object obj2, boolean z) {
        this.kind = i;
        this.argument = obj;
        this.target = obj2;
    }

    private final void refreshIfShowing() {
        // The page is redrawn only when the view still shows the same PageContent object, compared
        // by reference, so a result for a page the view has moved away from is ignored.
        if (((ReadPageView) this.target).content == ((PageContent) this.argument)) {
            synchronized ("") {
                ((ReadPageView) this.target).requestLayout();
                ((ReadPageView) this.target).invalidate();
            }
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Enlarges the touch area of the password toggle by 100px on each side
                Rect localRect = new Rect();
                RegisterFragment registerFragment = (RegisterFragment) this.target;
                // getHitRect gives the toggle's bounds in its parent's coordinates; a hit rect of
                // (10, 20, 60, 70) grows to (-90, -80, 160, 170).
                registerFragment.passwordToggle.getHitRect(localRect);
                localRect.top -= 100;
                localRect.left -= 100;
                localRect.bottom += 100;
                localRect.right += 100;
                ((View) this.argument).setTouchDelegate(new TouchDelegate(localRect, registerFragment.passwordToggle));
                return;
            }
            case 2:
                refreshIfShowing();
                return;
            case 3: {
                androidx.appcompat.view.menu.ApiStateListener holder = (androidx.appcompat.view.menu.ApiStateListener) this.argument;
                Typeface typeface = (Typeface) this.target;
                ResourcesCompat.FontCallback callback = (ResourcesCompat.FontCallback) holder.b;
                // With no callback, the typeface is dropped without being delivered.
                if (callback != null) {
                    callback.onFontRetrieved(typeface);
                }
                return;
            }
            case 4:
                ((ResultConsumer) this.argument).accept(this.target);
                return;
            case 6: {
                androidx.appcompat.view.menu.f_2 result = (androidx.appcompat.view.menu.f_2) this.target;
                ForwardingCallback forwardingCallback = (ForwardingCallback) result.c;
                // Only the first purchase and the first result are read, so both lists must hold
                // at least one element.
                Purchase purchase = (Purchase) ((ArrayList) result.b).get(0);
                IabResult status = (IabResult) ((ArrayList) this.argument).get(0);
                Activity activity = (PaymentGatewayActivity) forwardingCallback.getActivity();
                // Code 0 marks success: the purchase is tracked and returned with RESULT_OK (-1)
                // plus its JSON and signature. Any other code returns RESULT_CANCELED (0) with no
                // data.
                if (status.code == 0) {
                    AnalyticsTracker.getInstance().track(3);
                    Intent intent = new Intent();
                    intent.putExtra("original_json", purchase.originalJson);
                    intent.putExtra("signature", purchase.signature);
                    activity.setResult(-1, intent);
                } else {
                    activity.setResult(0);
                }
                // The payment screen closes in both branches, so the caller gets a result either
                // way.
                activity.finish();
                return;
            }
            default:
                return;
        }
    }
}
