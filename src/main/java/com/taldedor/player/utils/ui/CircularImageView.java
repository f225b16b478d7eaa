/*
 * Draws the bitmap as a circle scaled to fit the padded area, shrunk by the border width and, with
 * shadows on, by the shadow radius, then strokes the border around it. The public fields are read
 * on each draw. A new borderWidth reaches the stroke only after update(). setShadowEnabled
 * switches the layer type along with the flag.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture cut to a circle, with a border of borderWidth in borderColor (drawn by borderPaint)
 * and, when enabled, a soft shadow on the side that shadowPosition names. update() applies a
 * changed border width.
 */
public class CircularImageView extends AppCompatImageView {
    public float borderWidth;
    public int borderColor = Color.WHITE;
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public AlignPosition shadowPosition = AlignPosition.BOTTOM;
    public boolean shadowEnabled;
    public final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float shadowRadius;

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both sizes are pixels derived from dp: at density 2 the shadow radius is 8 px and the
        // border 4 px.
        shadowRadius = 4 * context.getResources().getDisplayMetrics().density;
        borderWidth = 2 * context.getResources().getDisplayMetrics().density;
        borderPaint.setColor(borderColor);
        update();
    }

    /** Applies borderWidth to the border paint and redraws. */
    public void update() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
        // Shadows need the software layer.
        setLayerType(enabled ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_HARDWARE, null);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Only a BitmapDrawable holding a bitmap can be shaded into a circle; anything else gets
        // the plain ImageView drawing.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float inset = borderWidth + (shadowEnabled ? shadowRadius : 0);
        // Example: a 100x80 padded area with a 4 px border and an 8 px shadow gives radius 40 - 12
        // = 28. A radius of zero or less falls back to the plain drawing.
        float radius = Math.min(width, height) / 2f - inset;
        if (radius <= 0) {
            super.onDraw(canvas);
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // Each draw makes a copy of the bitmap scaled to the circle's diameter. The matrix moves
        // its top-left corner onto the circle's bounding box.
        BitmapShader shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, (int) (2 * radius), (int) (2 * radius), true), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(cx - radius, cy - radius);
        shader.setLocalMatrix(matrix);
        imagePaint.setShader(shader);

        if (shadowEnabled) {
            float dx = 0, dy = 0;
            // The shadow is offset by half its radius toward the named side; any other position
            // leaves it centred.
            switch (shadowPosition) {
                case TOP: dy = -shadowRadius / 2; break;
                case BOTTOM: dy = shadowRadius / 2; break;
                case START: dx = -shadowRadius / 2; break;
                case END: dx = shadowRadius / 2; break;
                default: break;
            }
            borderPaint.setShadowLayer(shadowRadius, dx, dy, Color.argb(80, 0, 0, 0));
        } else {
            borderPaint.clearShadowLayer();
        }
        canvas.drawCircle(cx, cy, radius, imagePaint);
        // The stroke is centred at radius + borderWidth/2, so its inner edge meets the image. With
        // shadows on it is drawn even at zero width, so the shadow shows.
        if (borderWidth > 0 || shadowEnabled)
            canvas.drawCircle(cx, cy, radius + borderWidth / 2, borderPaint);
    }
}
