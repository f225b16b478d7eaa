/*
 * An image view that shows bitmaps with corners rounded by 6 dp. setImageDrawable wraps each
 * BitmapDrawable into a RoundedBitmapDrawable built from its bitmap. When a background is set,
 * onDraw renders a nine-patch image into a bitmap of the content size and sets that rounded bitmap
 * in its place.
 */
package com.taldedor.player.utils.ui;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {

    public final float cornerRadius;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp in pixels, for example 12 at density 2.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        // A src from XML passes through the overridden setImageDrawable while the superclass
        // constructor runs, before cornerRadius is assigned, so it is wrapped with radius 0; this
        // line gives it the real radius.
        if (getDrawable() instanceof RoundedBitmapDrawable) ((RoundedBitmapDrawable) getDrawable()).setCornerRadius(cornerRadius);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        if (getDrawable() instanceof RoundedBitmapDrawable) ((RoundedBitmapDrawable) getDrawable()).setCornerRadius(cornerRadius);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Drawable background = getBackground();
        if (background != null) {
            // After setImageDrawable below, the image is a RoundedBitmapDrawable rather than a
            // nine-patch, so the conversion happens once for each nine-patch that is set.
            if (drawable instanceof NinePatchDrawable) {
                // The bitmap covers the canvas minus padding, the area the image is drawn in.
                int w = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
                int h = canvas.getHeight() - getPaddingTop() - getPaddingBottom();

                final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                final Canvas bitmapCanvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(bitmapCanvas);

                RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                rounded.setCornerRadius(cornerRadius);
                setImageDrawable(rounded);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmap = (BitmapDrawable) drawable;

            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), bitmap.getBitmap());
            rounded.setCornerRadius(cornerRadius);
            super.setImageDrawable(rounded);
        } else {
            super.setImageDrawable(drawable);
        }
    }
}
