/*
 * An image view drawn through a matrix that onMeasure sets so the image fits inside the screen
 * bounds, centered, at zoom scale 1. The image size comes from setImageBitmap or setImageDrawable;
 * onMeasure turns it into the view size, the fit offsets and the translation limits. The matrix,
 * the zoom limits 1 to 3, currentScale and the touch state are public fields. setup passes this
 * view to the scale and touch listener objects it creates.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.taldedor.player.utils.AppUtils;

public class TouchImageView extends ImageView {

    public Matrix matrix;

    // current touch mode, starting with no gesture
    public int mode;
    private static final int NONE = 0;

    // Remember some things for zooming
    public PointF lastPoint;
    public PointF startPoint;
    public int touchSlop;

    public float minScale;
    public float maxScale;
    public float[] matrixValues;

    public ScaleGestureDetector scaleDetector;

    public float currentScale;
    public float minTransX;
    public float minTransY;

    public float fitWidth;
    public float fitHeight;
    public float imageWidth;
    public float imageHeight;
    public float scaledWidth;
    public float scaledHeight;
    public float offsetY;
    public float offsetX;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        mode = NONE;
        lastPoint = new PointF();
        startPoint = new PointF();

        minScale = 1;
        maxScale = 3;
        currentScale = 1;

        setup(context);
    }

    public final void setup(Context context) {
        // The platform's scaled distance a touch must move before it counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(
                this, 0));

        // The initial one-pixel translation lasts only until onMeasure resets the matrix with
        // setScale.
        matrix.setTranslate(1F, 1F);
        // Nine slots, the size Matrix.getValues fills.
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // The MATRIX scale type draws the image with the matrix set here instead of a fit computed
        // by ImageView.
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new ImageTouchListener(this));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // Fits the image within the screen width minus 40 and the screen height minus 80, ignoring
        // the measure specs. imageWidth and imageHeight are set by setImageBitmap and setImageDrawable. Example: a
        // 500x1000 bitmap on a 1080x1920 screen gives min(2.08, 1.84) = 1.84 and a 920x1840 view.
        float heightScaleFactor = (AppUtils.getScreenWidth() - 40) / imageWidth;
        float widthScaleFactor = (AppUtils.getScreenHeight() - 80) / imageHeight;
        float initialScaleFactor = Math.min(heightScaleFactor, widthScaleFactor);

        // The assignments store the fitted size in scaledWidth and scaledHeight for the steps
        // below.
        super.setMeasuredDimension((int) (scaledWidth = imageWidth * initialScaleFactor), (int) (scaledHeight = imageHeight * initialScaleFactor));

        // Fit to screen.
        float scale;
        float scaleX = initialScaleFactor;
        float scaleY = initialScaleFactor;

        scale = Math.min(scaleY, scaleX);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);


        // Center the image
        currentScale = 1;
        // The view is exactly image size times scale, so these spaces come to about 0: in the
        // 500x1000 example, 920 - 1.84 * 500. The offsets are then 0 and the fit size equals the
        // view size.
        float redundantYSpace = (scaledHeight - (scale * imageHeight));
        float redundantXSpace = (scaledWidth - (scale * imageWidth));
        offsetY = redundantYSpace / (float) 2;
        offsetX = redundantXSpace / (float) 2;
        matrix.postTranslate(offsetX, offsetY);

        fitWidth = scaledWidth - 2 * offsetX;
        fitHeight = scaledHeight - 2 * offsetY;


        // At currentScale 1 with zero offsets both limits are 0; at currentScale 2 the horizontal
        // one would be 2 * 920 - 920 = 920 in the example.
        minTransX = currentScale * scaledWidth - scaledWidth - 2 * offsetX * currentScale;
        minTransY = currentScale * scaledHeight - scaledHeight - 2 * offsetY * currentScale;
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // A drawable (the preview, or the image Glide loads) sizes the view as a bitmap does.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
        }
    }

    @Override
    public final void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // A null bitmap clears the image but keeps the last size for measuring.
        if (bm != null) {
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
        }
    }

}
