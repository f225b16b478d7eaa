/*
 * A text view turned a quarter turn, measured with the specs swapped and its layout painted into a
 * rotated canvas. Bottom vertical gravity selects counterclockwise rotation and is replaced by top
 * gravity; any other gravity rotates clockwise.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {

    public final boolean rotateClockwise;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int gravity = getGravity();
        // E.g. BOTTOM|CENTER_HORIZONTAL becomes TOP|CENTER_HORIZONTAL, and the text then reads
        // bottom to top.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            rotateClockwise = false;
        } else
            rotateClockwise = true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Draws the text layout directly instead of calling the superclass, after setting the
        // paint to the current text colour; save and restore keep the rotation out of later
        // drawing.
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        canvas.save();

        if (rotateClockwise) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // Offsets by the padding so the text starts inside the padded area of the rotated frame.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
