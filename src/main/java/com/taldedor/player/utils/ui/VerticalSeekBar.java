/*
 * A seek bar shown upright by drawing the normal horizontal bar into a rotated canvas, with width
 * and height swapped when measuring and on size changes. In clockwise mode a touch must start on
 * the thumb. A drag past the touch slop then tracks the finger and notifies the change listener,
 * while a release without dragging goes to clickListener as a click. In counterclockwise mode
 * every down, move and up sets progress straight from the touch's y. An optional text is drawn
 * beside the thumb.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.taldedor.player.activity.ReadActivity;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;


import androidx.core.content.ContextCompat;

public class VerticalSeekBar extends AppCompatSeekBar {
    /**
     * Set when a clockwise-mode touch went down on the thumb; cleared on up or cancel.
     */
    public boolean pressed = false;
    /**
     * True only while setProgressInternal is running.
     */
    public boolean updating;
    public int touchSlop;
    public float touchDownY = 0f;
    /**
     * Set once a pressed touch moves more than touchSlop from touchDownY.
     */
    public boolean dragging = false;
    public ReadActivity clickListener;
    public boolean rotateClockwise = true;
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener;

    public String text;
    public Paint textPaint;
    public Point textOffset;
    public final Rect textBounds = new Rect();

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public final void initAttributes(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VerticalSeekBar, defStyle, 0);
            // Attribute 0 of the VerticalSeekBar styleable picks the direction; without attributes
            // the bar rotates clockwise.
            rotateClockwise = typedArray.getBoolean(0, true);
            typedArray.recycle();
        }

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(PersianUtils.getTypeface("IRANYekanMobileMedium.ttf"));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.player_color));
        textPaint.setShadowLayer(1.f, 0f, 1f, Color.WHITE);

        // Nudges the label 4 dp left and 2 dp up from its computed spot.
        this.textOffset = new Point(AppUtils.dpToPxDefault(-4), AppUtils.dpToPxDefault(-2));
    }

    /**
     * Sets progress, then re-runs the superclass size handling with height and width swapped, as
     * onSizeChanged does, so the superclass lays its drawables out for the rotated bar again.
     */
    public final synchronized void setProgressInternal(int progress) {
        updating = true;
        super.setProgress(progress);
        int height = getHeight();
        int width = getWidth();
        super.onSizeChanged(height, width, 0, 0);
        updating = false;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (rotateClockwise) {
            // Rotating 90 degrees and shifting by the width maps the horizontal bar's area onto
            // this view's tall area; counterclockwise uses -90 and a shift by the height.
            canvas.rotate(90);
            canvas.translate(0, -getWidth());
        } else {
            canvas.rotate(-90);
            canvas.translate(-getHeight(), 0);
        }
        super.onDraw(canvas);

        if (text != null && getMax() != 0) {
            // Font size shrinks with text length, 20 dp minus 2 dp per character, so "100" is
            // drawn at 14 dp.
            textPaint.setTextSize(AppUtils.dpToPxDefault(20 - 2 * text.length()));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // In clockwise mode these two steps undo the earlier transform, so the label is placed
            // in the view's upright coordinates.
            canvas.translate(0, getWidth());
            canvas.rotate(-90);
            int thumbWidth = 0, thumbHeight = 0;
            if (getThumb() != null) {
                thumbWidth = getThumb().getIntrinsicWidth();
                thumbHeight = getThumb().getIntrinsicHeight();
            }
            int progress = getProgress();
            // The unrotated bar's left and right padding lie along this view's height; e.g. height
            // 300, padding 20 each and progress 50 of 100 give 130 px down the track.
            int progressOffset = (getHeight() - getPaddingRight() - getPaddingLeft()) * progress / getMax();
            // x centres the label across the thumb; y puts it at the thumb's centre plus the
            // progress offset.
            canvas.drawText(text, (thumbHeight - textBounds.width()) / 2 + textOffset.x, thumbWidth / 2 + progressOffset + textOffset.y, textPaint);
        }
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec); // specs are *purposefully* reversed
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth()); // NOTE height => width and width =>height!
    }

    @Override
    public final void onSizeChanged(int sizeWidth, int sizeHeight, int offsetWidth, int offsetHeight) {
        super.onSizeChanged(sizeHeight, sizeWidth, offsetHeight, offsetWidth); // switch width, height here
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled())
            return false;

        if (rotateClockwise) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (getMax() > 0) {
                        // Integer arithmetic: height 400, progress 30 and max 100 give y 120; with
                        // a thumb offset of 10, only touches from 105 to 135 grab the thumb.
                        double yPosition = getHeight() * getProgress() / getMax();
                        double rangeY0 = yPosition - (1.5 * getThumbOffset());
                        double rangeY1 = yPosition + (1.5 * getThumbOffset());
                        if (rangeY0 <= motionEvent.getY() && motionEvent.getY() <= rangeY1) {
                            pressed = true;
                            touchDownY = motionEvent.getY();
                        } else {
                            // Returning false on a down outside the thumb means this view does not
                            // receive the rest of the gesture.
                            return false;
                        }
                    } else {
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (pressed) {
                        if (!dragging && Math.abs(touchDownY - motionEvent.getY()) > touchSlop) {
                            dragging = true;
                            if (seekBarChangeListener != null) {
                                seekBarChangeListener.onStartTrackingTouch(this);
                            }
                        }
                        if (dragging) {
                            // Progress follows y linearly: max 100, y 200 and height 400 give 50.
                            setProgressInternal((int) (getMax() * motionEvent.getY() / getHeight()));
                        }
                        return true;
                    } else {
                        return false;
                    }

                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        setProgressInternal((int) (getMax() * motionEvent.getY() / getHeight()));
                        if (seekBarChangeListener != null)
                            seekBarChangeListener.onStopTrackingTouch(this);
                        pressed = false;
                        dragging = false;
                        return true;
                    } else {
                        if (pressed) {
                            pressed = false;
                            // A tap on the thumb that never passed the slop is reported as a click
                            // to the ReadActivity.
                            if (clickListener != null)
                                clickListener.onClick(this);
                        }
                    }
                    return false;

                // Cancel ends any tracking that had started and clears the touch state without
                // changing progress.
                case MotionEvent.ACTION_CANCEL:
                    if (dragging && seekBarChangeListener != null)
                        seekBarChangeListener.onStopTrackingTouch(this);
                    pressed = false;
                    dragging = false;
                    return false;

                default:
                    return false;
            }
        } else {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Inverted mapping, so the top is max: max 100, y 100 and height 400 give 75.
                    setProgressInternal(getMax() - (int) (getMax() * motionEvent.getY() / getHeight()));
                    break;
            }
        }
        return true;
    }

    @Override
    public final void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Kept here for the start and stop tracking calls this class makes itself, and also given
        // to the superclass.
        seekBarChangeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    public final synchronized void setProgress(int progress) {
        // Public progress changes resync the rotated size the same way as setProgressInternal, but
        // leave updating unchanged.
        super.setProgress(progress);
        int height = getHeight();
        int width = getWidth();
        super.onSizeChanged(height, width, 0, 0);
    }
}
