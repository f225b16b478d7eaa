/*
 * A ListView that, unless its height is exact, measures itself as tall as its first 99 rows plus
 * their dividers, so it can sit inside another scrolling list. It registers itself as its own
 * touch and scroll listener. onScrollStateChanged records the scroll state in scrollMode, which
 * onScroll and onTouch read to nudge lists of more than 99 rows by one pixel while flinging.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Another ListView as child of ListView
 * Solves this problem: ListView, inside ListView
 */
public class NestedListView extends ListView implements View.OnTouchListener,
        AbsListView.OnScrollListener {
    /**
     * -1 until the first scroll state change is reported.
     */
    public int scrollMode = -1;

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnScrollListener(this);
        setOnTouchListener(this);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int listHeight;
        int listWidth;

        if (heightMode == MeasureSpec.EXACTLY) {
            listHeight = getMeasuredHeight();

        } else {

            listHeight = 0;

            Adapter adapter = getAdapter();

            if (adapter != null && !adapter.isEmpty()) {
                int i = 0;
                // Each row is built fresh with no recycled view and measured with the list's own
                // specs; rows past the 99th add no height.
                for (i = 0; i < adapter.getCount() && i < 99; i++) {
                    View v = adapter.getView(i, null, NestedListView.this);
                    if (v instanceof ViewGroup)
                        v.setLayoutParams(new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT));
                    v.measure(widthMeasureSpec, heightMeasureSpec);
                    listHeight += v.getMeasuredHeight();
                }
                // One divider per measured row: 3 rows of 50 px with 2 px dividers give 156.
                listHeight += (getDividerHeight() * (i));


            }

            // do not grow beyond the height the parent allows
            if (heightMode == MeasureSpec.AT_MOST && listHeight > heightSize)
                listHeight = heightSize;
        }
        // The width comes from the normal ListView measurement at the top.
        listWidth = getMeasuredWidth();


        setMeasuredDimension(listWidth, listHeight);

    }

    @Override
    public final void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        if (getAdapter() != null && getAdapter().getCount() > 99 && scrollMode == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
            scrollBy(0, -1);
    }

    @Override
    public final void onScrollStateChanged(AbsListView arg0, int arg1) {
        scrollMode = arg1;
    }

    @Override
    public final boolean onTouch(View arg0, MotionEvent arg1) {
        if (getAdapter() != null && getAdapter().getCount() > 99 && scrollMode == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
            scrollBy(0, 1);

        // Returning false leaves the event to the list's normal touch handling.
        return false;
    }


}
