/*
 * Shows adapter items as a vertical stack of child views, creating only enough rows to cover the
 * visible height and scrolling by shifting them. Each layout pass turns the change from
 * previousScrollY to scrollY into a pixel offset. It then drops rows pushed fully out of view into
 * recycleBin, fetches new rows at either end with recycled views handed back to the adapter, and
 * lays every row out from topOffset downward. firstPosition, nextIndex and topOffset must stay in
 * step with the children; reset and needsReset rebuild them from scratch.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.Scroller;

import androidx.activity.DelayedTask;
import androidx.appcompat.widget.AdapterChangeObserver;

import java.util.LinkedList;

public class VerticalListView extends CustomListView
{
    public static final int INITIAL_OFFSET = 0;
    public Scroller scroller;
    public GestureDetector gestureDetector;
    /**
     * Adapter index of the item just above the first child, or -1 when no item above is left to
     * add back.
     */
    public int firstPosition = -1;
    /**
     * Adapter index of the next item to append below the last child.
     */
    public int nextIndex = 0;
    /**
     * Largest allowed scrollY; it stays at Integer.MAX_VALUE until the last adapter item has been
     * laid out, so scrolling down is unbounded until then.
     */
    public int maxScrollY = Integer.MAX_VALUE;
    public int scrollY, previousScrollY;
    public int topOffset = 0;
    /**
     * Views taken out of the layout are handed back to the adapter as convertView; poll returns
     * null when the bin is empty, so the adapter then builds a new view.
     */
    public final LinkedList recycleBin = new LinkedList();
    public boolean needsReset = false;
    public android.widget.AdapterView.OnItemSelectedListener onItemSelectedListener;
    public android.widget.AdapterView.OnItemClickListener onItemClickListener;
    public android.widget.AdapterView.OnItemLongClickListener onItemLongClickListener;
    public final AdapterChangeObserver dataSetObserver;
    public final GestureListener gestureListener;

    public VerticalListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dataSetObserver = new AdapterChangeObserver(this, 4);
        gestureListener = new GestureListener(this, 1);
        reset();
    }

    @Override
    public final void setAdapter(ListAdapter listAdapter)
    {
        // The observer moves from the old adapter to the new one, so only the current adapter's
        // changes reach this list.
        if (adapter != null)
            ((Adapter) (adapter)).unregisterDataSetObserver(dataSetObserver);
        adapter = listAdapter;
        ((Adapter) (adapter)).registerDataSetObserver(dataSetObserver);
        synchronized (this) {
            reset();
            removeAllViewsInLayout();
            requestLayout();
            return;
        }
    }

    /**
     * Index -1 appends at the bottom and 0 inserts at the top; views without layout params get
     * MATCH_PARENT both ways, and each is measured AT_MOST the list's own width and height.
     */
    public final void addAndMeasureChild(int i, View view)
    {
        android.view.ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
        if (layoutparams == null)
            layoutparams = new android.view.ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addViewInLayout(view, i, layoutparams, true);
        view.measure(
                android.view.View.MeasureSpec.makeMeasureSpec(
                        getWidth(), MeasureSpec.AT_MOST), android.view.View.MeasureSpec.makeMeasureSpec(
                        getHeight(), MeasureSpec.AT_MOST)
        );
    }

    public final void fillList(int offset)
    {
        Object child = getChildAt(getChildCount() - 1);
        int edge;
        if (child != null)
            edge = ((View) (child)).getBottom();
        else
            edge = 0;
        // Appends rows below the last child until its bottom edge, shifted by the pending offset,
        // reaches the list height or the adapter runs out.
        for (; edge + offset < getHeight() && nextIndex < adapter.getCount(); nextIndex = nextIndex + 1)
        {
            View view = adapter.getView(nextIndex, (View) recycleBin.poll(), this);
            addAndMeasureChild(-1, view);
            edge += view.getMeasuredHeight();
            if (nextIndex == adapter.getCount() -1)
                maxScrollY = (edge + previousScrollY + -getHeight());
            if (maxScrollY < 0)
                maxScrollY = 0;
        }

        child = getChildAt(0);
        if (child != null)
            edge = ((View) (child)).getTop();
        else
            edge = 0;
        // Prepends rows while the first child's top, after the offset, is still below 0, moving
        // topOffset up by each new row's height so the existing rows keep their place.
        while (edge + offset > 0 && firstPosition >= 0)
        {
            View view = adapter.getView(firstPosition, (View) recycleBin.poll(), this);
            addAndMeasureChild(0, view);
            edge -= view.getMeasuredHeight();
            firstPosition = firstPosition - 1;
            topOffset = topOffset - view.getMeasuredHeight();
        }
    }

    /**
     * Replacing the Scroller and GestureDetector drops any fling in progress; callers also remove
     * the children, since firstPosition and nextIndex no longer describe them.
     */
    public final synchronized void reset()
    {
        firstPosition = -1;
        nextIndex = 0;
        topOffset = 0;
        previousScrollY = 0;
        scrollY = 0;
        maxScrollY = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        boolean handled = super.dispatchTouchEvent(event);
        // The gesture detector sees every event after the children have had it, and the event
        // counts as handled if either side consumed it.
        return gestureDetector.onTouchEvent(event) | handled;
    }

    public final void removeNonVisible(int offset)
    {
        Object child;
        // Recycles rows whose bottom, after the offset, is at or above the top edge; each advances
        // firstPosition and moves topOffset down by its height.
        for (child = getChildAt(0); child != null && offset + ((View) (child)).getBottom() <= 0; child = getChildAt(0))
        {
            topOffset = topOffset + ((View) (child)).getMeasuredHeight();
            recycleBin.offer(child);
            removeViewInLayout(((View) (child)));
            firstPosition = firstPosition + 1;
        }

        // Recycles rows whose top lands at or below the bottom edge and steps nextIndex back, so
        // fillList fetches them again when they return.
        for (child = getChildAt(getChildCount() - 1); child != null && ((View) (child)).getTop() + offset >= getHeight(); child = getChildAt(getChildCount() - 1))
        {
            recycleBin.offer(child);
            removeViewInLayout(((View) (child)));
            nextIndex = nextIndex - 1;
        }
    }

    @Override
    public final synchronized void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null)
            return;
        // reset zeroes previousScrollY, so the old position is saved and put into scrollY; the
        // rebuild then fills from item 0 with offset minus that position, e.g. -600 shifts the
        // fresh rows up 600 px.
        if (needsReset)
        {
            int oldScrollY = previousScrollY;
            reset();
            removeAllViewsInLayout();
            scrollY = oldScrollY;
            needsReset = false;
        }
        if (scroller.computeScrollOffset())
            scrollY = scroller.getCurrY();
        // Clamps scrollY to 0..maxScrollY and stops the scroller at either end.
        if (scrollY <= 0)
        {
            scrollY = 0;
            scroller.forceFinished(true);
        }
        if (scrollY >= maxScrollY)
        {
            scrollY = maxScrollY;
            scroller.forceFinished(true);
        }
        int previous = previousScrollY;
        int current = scrollY;
        // Scrolling down 30 px gives offset -30, moving every row up 30 px; removal, filling and
        // positioning all use this same offset.
        int offset = previous - current;
        removeNonVisible(offset);
        fillList(offset);
        if (getChildCount() > 0)
        {
            int index = topOffset;
            topOffset = index + offset;
            index = 0;
            int childTop = topOffset;
            // Each row's bottom padding is added to the gap before the next row.
            for (; index < getChildCount(); index++)
            {
                View view = getChildAt(index);
                int childHeight = view.getMeasuredHeight();
                view.layout(0, childTop, view.getMeasuredWidth(), childTop + childHeight);
                childTop += childHeight + view.getPaddingBottom();
            }

        }
        previousScrollY = scrollY;
        // While the scroller is still running, a DelayedTask is posted so work continues after
        // this pass.
        if (!scroller.isFinished())
            post(new DelayedTask(this, 11));
    }

    @Override
    public final void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener)
    {
        onItemClickListener = listener;
    }

    @Override
    public final void setOnItemLongClickListener(android.widget.AdapterView.OnItemLongClickListener listener)
    {
        onItemLongClickListener = listener;
    }

    @Override
    public final void setOnItemSelectedListener(android.widget.AdapterView.OnItemSelectedListener listener)
    {
        onItemSelectedListener = listener;
    }

}
