/*
 * Places children one after another along a line: in rows when orientation is 0 and in columns
 * otherwise. A new line starts when the next child would pass the available length or when its
 * LayoutParams ask for a break. onMeasure computes each child's position, padding included, and
 * stores it in the child's LayoutParams x and y. onLayout only copies those values, so it relies
 * on the preceding measure pass. The spacing after a child comes from its own LayoutParams, or
 * from the layout-wide spacing when the child's value is -1.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ir.ac.samt.bookreader.R;

public class FlowLayout extends ViewGroup {
    /**
     * Creates a new Paint on each call, so drawChild makes three per child per draw while debug
     * markers are on.
     */
    public static Paint createDebugPaint(int color) {
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2);

        return paint;
    }

    /**
     * Per-child settings. A rightSpace or bottomSpace of -1 means the FlowLayout's own spacing
     * applies, and x and y are outputs written by onMeasure.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        // position computed in onMeasure
        public int x;

        public int y;

        public int rightSpace;

        public int bottomSpace;

        public boolean startsNewLine;

        /**
         * Attributes of R.styleable.FlowLayout_LayoutParams.
         */
        public LayoutParams(Context con, AttributeSet attrs) {
            super(con, attrs);
            // -1 is both the preset and the attribute default, so an unset spacing attribute
            // inherits the layout's spacing.
            rightSpace = -1;
            bottomSpace = -1;
            startsNewLine = false;

            TypedArray a = con.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            try {
                rightSpace = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_fl_layout_horizontalSpacing, -1);
                bottomSpace = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_fl_layout_verticalSpacing, -1);
                startsNewLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_fl_layout_newLine, false);
            }
            finally {
                a.recycle();
            }
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            // The spacing fields stay at 0 and false here;
            // generateLayoutParams(ViewGroup.LayoutParams) then sets them to -1.
            super(source);
        }

        public LayoutParams(int width, int height) {
            // Spacing is left at 0 here; generateDefaultLayoutParams sets it to -1 afterwards.
            super(width, height);
        }
    }

    // Instance data
    public int horizontalSpacing = 0;

    public int verticalSpacing = 0;

    /**
     * 0 flows horizontally in rows; any other value flows vertically in columns.
     */
    public int orientation = 0;

    public boolean showDebugMarkers = false;

    /**
     * Attributes of R.styleable.FlowLayout.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            // Missing attributes give 0 spacing, horizontal orientation and no debug markers.
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_fl_horizontalSpacing, 0);
            verticalSpacing   = a.getDimensionPixelSize(R.styleable.FlowLayout_fl_verticalSpacing, 0);
            orientation       = a.getInteger(R.styleable.FlowLayout_fl_orientation, 0);
            showDebugMarkers  = a.getBoolean(R.styleable.FlowLayout_fl_debugDraw, false);
        }
        finally {
            a.recycle();
        }
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    @Override
    public final boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // ViewGroup replaces params that fail this check with generateLayoutParams(p), so
        // onMeasure and onLayout can cast every child's params.
        return p instanceof LayoutParams;
    }

    @Override
    public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The child is drawn first so the markers appear on top of it.
        boolean more = super.drawChild(canvas, child, drawingTime);

        if (showDebugMarkers) {
            Paint yellow = createDebugPaint(Color.YELLOW);
            Paint green = createDebugPaint(Color.GREEN);
            Paint red = createDebugPaint(Color.RED);

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            float cx, cy;

            // Yellow marks spacing set on the child and green marks the inherited spacing. Each
            // arrow is a line plus two 4px head strokes, drawn only for spacing above 0.
            if (lp.rightSpace > 0) {
                cx = child.getRight();
                cy = child.getTop() + child.getHeight() / 2f;

                canvas.drawLine(cx, cy, cx + lp.rightSpace, cy, yellow);
                canvas.drawLine(cx + lp.rightSpace - 4, cy - 4, cx + lp.rightSpace, cy, yellow);
                canvas.drawLine(cx + lp.rightSpace - 4, cy + 4, cx + lp.rightSpace, cy, yellow);
            }
            else if (horizontalSpacing > 0) {
                cx = child.getRight();
                cy = child.getTop() + child.getHeight() / 2f;

                canvas.drawLine(cx, cy, cx + horizontalSpacing, cy, green);
                canvas.drawLine(cx + horizontalSpacing - 4, cy - 4, cx + horizontalSpacing, cy, green);
                canvas.drawLine(cx + horizontalSpacing - 4, cy + 4, cx + horizontalSpacing, cy, green);
            }

            if (lp.bottomSpace > 0) {
                cx = child.getLeft() + child.getWidth() / 2f;
                cy = child.getBottom();

                canvas.drawLine(cx, cy, cx, cy + lp.bottomSpace, yellow);
                canvas.drawLine(cx - 4, cy + lp.bottomSpace - 4, cx, cy + lp.bottomSpace, yellow);
                canvas.drawLine(cx + 4, cy + lp.bottomSpace - 4, cx, cy + lp.bottomSpace, yellow);
            }
            else if (verticalSpacing > 0) {
                cx = child.getLeft() + child.getWidth() / 2f;
                cy = child.getBottom();

                canvas.drawLine(cx, cy, cx, cy + verticalSpacing, green);
                canvas.drawLine(cx - 4, cy + verticalSpacing - 4, cx, cy + verticalSpacing, green);
                canvas.drawLine(cx + 4, cy + verticalSpacing - 4, cx, cy + verticalSpacing, green);
            }

            // A red 12px tick marks a forced break: across the left edge for rows, or across the
            // top edge for columns.
            if (lp.startsNewLine) {
                if (orientation == 0) {
                    cx = child.getLeft();
                    cy = child.getTop() + child.getHeight() / 2f;

                    canvas.drawLine(cx, cy - 6, cx, cy + 6, red);
                }
                else {
                    cx = child.getLeft() + child.getWidth() / 2f;
                    cy = child.getTop();

                    canvas.drawLine(cx - 6, cy, cx + 6, cy, red);
                }
            }
        }

        return more;
    }

    @Override
    public final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // WRAP_CONTENT in both directions, with inherited spacing and no forced break.
        LayoutParams ret = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ret.rightSpace = -1;
        ret.bottomSpace = -1;
        ret.startsNewLine = false;
        return ret;
    }

    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // l, t, r and b are not used because lp.x and lp.y already include this layout's padding.
        // Each child keeps its measured size.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childLeft, childTop, childRight, childBottom;

            childLeft = lp.x;
            childTop = lp.y;

            childRight = childLeft + child.getMeasuredWidth();
            childBottom = childTop + child.getMeasuredHeight();

            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    /**
     * The reported size is the measured extent plus padding, passed through resolveSize against
     * the original specs. For columns, the line offsets make up the width and the extent along
     * each line makes up the height.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Record some of the OS parameters
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        // This is the space left for children after this layout's padding, and children are
        // measured against it.
        int widthSize = originalWidth - getPaddingRight() - getPaddingLeft();
        int heightSize = originalHeight - getPaddingTop() - getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int layoutWidth = 0;
        int layoutHeight = 0;

        // The primary axis is the flow direction. maxWidth and growWidth hold the length and
        // measure mode along it, which means the height and height mode for columns.
        final int maxWidth;
        final int growWidth;

        //Determine maximum size along the flow direction
        if (orientation == 0) {
            maxWidth = widthSize;
            growWidth = widthMode;
        }
        else {
            maxWidth = heightSize;
            growWidth = heightMode;
        }

        // x is the offset along the current line and y is the offset of the line itself.
        int x = 0;
        int y = 0;
        int recordedRowHeight = 0;    //Height of the current row including spacing
        int rowSecondary = 0;         //Height of the current row without spacing

        int index = 0;
        int count = getChildCount();
        for (; index < count; index++) {
            View child = getChildAt(index);

            if (child.getVisibility() == GONE)
                continue;

            int belowSpace, rightSpace;

            // EXACTLY is turned into AT_MOST so children get the available size as a limit instead
            // of being forced to fill it. growWidth was captured before this change, and
            // resolveSize still uses the original specs.
            if (widthMode == MeasureSpec.EXACTLY)
                widthMode = MeasureSpec.AT_MOST;

            if (heightMode == MeasureSpec.EXACTLY)
                heightMode = MeasureSpec.AT_MOST;

            // Every child is measured against the whole available size, not the space left on the
            // current line.
            child.measure(MeasureSpec.makeMeasureSpec(widthSize, widthMode), MeasureSpec.makeMeasureSpec(heightSize, heightMode));
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // -1 means the child set no spacing, so the layout-wide value applies.
            if (lp.rightSpace == -1)
                rightSpace = horizontalSpacing;
            else
                rightSpace = lp.rightSpace;

            if (lp.bottomSpace == -1)
                belowSpace = verticalSpacing;
            else
                belowSpace = lp.bottomSpace;

            //measure that horizontal size of the child
            int childWidth = child.getMeasuredWidth();
            //measure that vertical size of the child
            int childHeight = child.getMeasuredHeight();

            //Convert to Primary and Secondary dimensions
            int primary, secondary;    //How much space this element uses
            int spacingPrimary, spacingSecondary;

            // Width, height and spacing are mapped onto primary (along the line) and secondary
            // (across it), so the rest of the loop serves both orientations.
            if (orientation == 0) {
                primary = childWidth;
                secondary = childHeight;
                spacingPrimary = rightSpace;
                spacingSecondary = belowSpace;
            }
            else {
                primary = childHeight;
                secondary = childWidth;
                spacingPrimary = belowSpace;
                spacingSecondary = rightSpace;
            }

            //Will this make it too large in the X direction?
            if (lp.startsNewLine || (growWidth != MeasureSpec.UNSPECIFIED && (x + primary > maxWidth))) {
                // This branch runs on a forced break, or on overflow when the mode is not
                // UNSPECIFIED. Example with maxWidth 300 and spacing 10: children 100 wide sit at
                // x 0 and 110; x is then 220 and 220+100 > 300, so the third child wraps. A break
                // before the first child adds nothing, because recordedRowHeight is still 0.
                x = 0;
                y += recordedRowHeight;
                recordedRowHeight = secondary + spacingSecondary;
                rowSecondary = secondary;
            }

            // The tallest child on a line sets how far the next line moves down (with spacing) and
            // how far the content reaches (without spacing). layoutWidth keeps the longest line
            // without its trailing spacing, and layoutHeight ends at the current line's bottom
            // without the spacing below it.
            recordedRowHeight = Math.max(recordedRowHeight, secondary + spacingSecondary);
            rowSecondary = Math.max(rowSecondary, secondary);

            // Keep track of our largest dimension paralleling this row
            layoutWidth = Math.max(layoutWidth, x + primary);

            // Extent of the rows so far
            layoutHeight = y + rowSecondary;

            //Place the view
            int left;
            int top;

            if (orientation == 0) {
                left = getPaddingLeft() + x + (primary - childWidth);
                top = getPaddingTop() + y;
            }
            else {
                // For columns, the line offset y moves right and x moves down.
                left = getPaddingLeft() + y;
                top = getPaddingTop() + x + (primary - childHeight);
            }

            lp.x = left;
            lp.y = top;

            // The spacing is added after placing the child, so it only separates the child from
            // the next one and is not counted in the wrap test.
            x += primary + spacingPrimary;
        }

        // Reported size of the FlowLayout
        if (orientation == 0)
            setMeasuredDimension(resolveSize(layoutWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec), resolveSize(layoutHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        else
            setMeasuredDimension(resolveSize(layoutHeight + getPaddingLeft() + getPaddingRight(), widthMeasureSpec), resolveSize(layoutWidth + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The size is copied from any ViewGroup.LayoutParams, and spacing is marked as inherited.
        LayoutParams ret = new LayoutParams(p);
        ret.rightSpace = -1;
        ret.bottomSpace = -1;
        ret.startsNewLine = false;
        return ret;
    }
}
