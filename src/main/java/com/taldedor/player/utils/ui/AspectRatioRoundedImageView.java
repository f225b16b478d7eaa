/*
 * Measures the rounded image view normally, then keeps the measured width and replaces the height
 * with that width scaled by the drawable's intrinsic height over its intrinsic width.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A cover with rounded corners whose height follows its width by the picture's aspect ratio.
 */
public class AspectRatioRoundedImageView extends RoundedImageView {

    public AspectRatioRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int width = getMeasuredWidth();
            // Integer arithmetic, multiplied first: a 300 px width with a 600x900 drawable gives
            // 300*900/600 = 450. With no drawable, or no intrinsic size, the normal measurement
            // stays.
            setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        }
    }
}
