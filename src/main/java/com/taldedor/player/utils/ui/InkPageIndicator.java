package com.taldedor.player.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of viewPager, the current page's dot drawn in activeColor and the
 * others in inactiveColor. The owner binds it: viewPager, pageCount, resetState() and
 * refreshCurrentPage(), and adds it as the pager's page listener.
 */
public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener {
    public ViewPager viewPager;
    public int pageCount;
    public int currentPage;
    public int activeColor = Color.DKGRAY;
    public int inactiveColor = Color.LTGRAY;
    public final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Dot diameter and gap between dots, in pixels. */
    public final int dotDiameter;
    public final int gap;

    public InkPageIndicator(Context context) {
        this(context, null);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotDiameter = (int) (8 * density);
        gap = (int) (12 * density);
        activePaint.setColor(activeColor);
        inactivePaint.setColor(inactiveColor);
    }

    /** Back to the first state: the current page is the pager's, and the view is drawn again. */
    public void resetState() {
        currentPage = viewPager == null ? 0 : viewPager.getCurrentItem();
        invalidate();
    }

    /** Reads the page count and the current page from the pager again. */
    public void refreshCurrentPage() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            pageCount = viewPager.getAdapter().getCount();
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + pageCount * dotDiameter + Math.max(0, pageCount - 1) * gap;
        int height = getPaddingTop() + getPaddingBottom() + dotDiameter;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount <= 0)
            return;
        int total = pageCount * dotDiameter + (pageCount - 1) * gap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float radius = dotDiameter / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < pageCount; i++) {
            float cx = left + i * (dotDiameter + gap) + radius;
            canvas.drawCircle(cx, cy, radius, i == currentPage ? activePaint : inactivePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
