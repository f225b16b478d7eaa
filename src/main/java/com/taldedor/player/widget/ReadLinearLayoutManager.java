/*
 * A LinearLayoutManager for a RecyclerView that turns off predictive item animations. It also
 * catches an IndexOutOfBoundsException thrown during child layout and logs it instead of letting
 * it propagate.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ReadLinearLayoutManager extends LinearLayoutManager {
    public ReadLinearLayoutManager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public ReadLinearLayoutManager() {
        // the context is not needed by LinearLayoutManager
        super((Context) null);
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the pre-layout pass used for predictive
        // animations.
        return false;
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The layout pass ends wherever super stopped, and nothing is retried.
            Log.e("TAG", "meet a IOOBE in RecyclerView");
        }
    }
}
