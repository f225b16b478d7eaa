/*
 * Sizes an image view to the aspect ratio of its drawable's content. The drawable carries shadow
 * margins of 32 px left and right, 24 top and 60 bottom (64 and 84 in all) around the content at
 * intrinsic size. onMeasure derives the missing side from the declared one and records
 * shadowBounds, so onDraw can stretch the drawable past the view edges and keep the margins
 * outside. It also swaps a bitmap drawn below 0.8 of its size for a scaled copy. After a swap,
 * scaled makes the next pass reuse the size, and scaledBitmap and shadowScale record how far the
 * margins shrank.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ShadowAspectRatioImageView extends AppCompatImageView {
    public int layoutWidth;
    public int layoutHeight;
    public final Rect shadowBounds = new Rect();
    public final Matrix scaleMatrix = new Matrix();
    /**
     * Set when onMeasure has swapped in a scaled bitmap; the next onMeasure reads it and clears
     * it.
     */
    public boolean scaled = false;
    // The bitmap this view scaled down itself, and the scale its shadow offsets have in it.
    public Bitmap scaledBitmap;
    public float shadowScale = 1;

    public ShadowAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public ShadowAspectRatioImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Drawable shadow = getDrawable();
        if (shadow != null){
            // Stretch the drawable over the shadow bounds
            if (shadowBounds != null && shadowBounds != shadow.getBounds())
                shadow.setBounds(shadowBounds);

        }


        // Draw image drawable
        super.onDraw(canvas);
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // if scaled, we've already scaled, and the dimensions were computed in the previous pass
        if (scaled) {
            if (layoutWidth > 0 && layoutHeight > 0)
                setMeasuredDimension(layoutWidth, layoutHeight);
            else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            scaled = false;
            return;
        }

        Drawable drawable = this.getDrawable();

        if (drawable != null && drawable.getIntrinsicHeight() > 0) {
            // Margin scale: shadowScale when the image is the copy made here, otherwise 1 for a
            // drawable with full-size margins.
            float shadow = drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == scaledBitmap ? shadowScale : 1;
            layoutWidth = getLayoutParams().width;
            layoutHeight = getLayoutParams().height;

            // Width-driven case: height is wrap_content or a positive width below 10000 is
            // declared; a width that is not positive falls back to the spec size.
            if (layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT
                    || (layoutWidth > 0 && layoutWidth < 10000)) {

                // image's height is unknown! fix it
                // fix image width
                if (layoutWidth <= 0)
                    // seems, user forgot to declare, so ask me:
                    layoutWidth = View.MeasureSpec.getSize(widthMeasureSpec);

                if (layoutWidth > 0) {
                    // Example: a 464 x 684 drawable with margin scale 1 has 400 x 600 of content,
                    // a ratio of 1.5, so a 200 px width gives a 300 px height.
                    double aspectRatio = (double) (drawable.getIntrinsicHeight() - 84 * shadow) / (double) (drawable.getIntrinsicWidth() - 64 * shadow);
                    layoutHeight = (int) (layoutWidth * aspectRatio);
                }

                // last check: maximum height restriction
                if (layoutHeight > this.getMaxHeight()) {
                    double aspectRatio = (double) (drawable.getIntrinsicWidth() - 64 * shadow) / (double) (drawable.getIntrinsicHeight() - 84 * shadow);
                    layoutHeight = this.getMaxHeight();
                    layoutWidth = (int) (layoutHeight * aspectRatio);
                }

            } else if (layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT
                    || (layoutHeight > 0 && layoutHeight < 10000)) {
                // user has declared height, but none-declared width
                if (layoutHeight <= 0)
                    layoutHeight = View.MeasureSpec.getSize(heightMeasureSpec);

                if (layoutHeight > 0) {
                    double aspectRatio = (double) (drawable.getIntrinsicWidth() - 64 * shadow) / (double) (drawable.getIntrinsicHeight() - 84 * shadow);
                    layoutWidth = (int) (layoutHeight * aspectRatio);
                }

                // last check: maximum width restriction
                if (layoutWidth > this.getMaxWidth()) {
                    double aspectRatio = (double) (drawable.getIntrinsicHeight() - 84 * shadow) / (double) (drawable.getIntrinsicWidth() - 64 * shadow);
                    layoutWidth = this.getMaxWidth();
                    layoutHeight = (int) (layoutWidth * aspectRatio);
                }
            }

            if (layoutWidth > 0 && layoutHeight > 0)
                setMeasuredDimension(layoutWidth, layoutHeight);
            else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);



            // Scale from content pixels to view pixels, 300 / 600 = 0.5 in the example. The
            // offsets below are the margins at that scale: 16 left, 12 top and 30 bottom, with the
            // right edge 16 past the width, giving bounds (-16, -12, 216, 330) for a 200 x 300
            // view.
            float bitmapScaleFactor = (float) layoutHeight / (drawable.getIntrinsicHeight() - 84F * shadow);
            int shadowLeftOffset = (int) (32 * shadow * bitmapScaleFactor);
            int shadowRightOffset = shadowLeftOffset + this.getMeasuredWidth();
            int shadowTopOffset = (int) (24 * shadow * bitmapScaleFactor);
            int shadowBottomOffset = (int) (60 * shadow * bitmapScaleFactor) + this.getMeasuredHeight();
            shadowLeftOffset = -shadowLeftOffset;
            shadowTopOffset = -shadowTopOffset;

            shadowBounds.set(shadowLeftOffset, shadowTopOffset, shadowRightOffset, shadowBottomOffset);



            // Only a BitmapDrawable shown below 0.8 of its size is replaced. Taking intrinsic size
            // as pixel size, the example gives a 232 x 342 copy with shadowScale 0.5; the next
            // pass computes 300 / (342 - 42) = 1 and leaves it alone.
            if (bitmapScaleFactor > 0 && bitmapScaleFactor < 0.8 && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                scaleMatrix.setScale(bitmapScaleFactor, bitmapScaleFactor);
                Bitmap bitmapResized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
                scaled = true;
                scaledBitmap = bitmapResized;
                shadowScale = shadow * bitmapScaleFactor;
                // scaled makes the next onMeasure keep this pass's size instead of measuring the
                // smaller bitmap again.
                setImageBitmap(bitmapResized);
            }

        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public final boolean performClick() {
        // Always reports the click as handled, whatever the superclass returns.
        super.performClick();
        return true;
    }
}
