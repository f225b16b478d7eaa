package reader.geometry;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * Holds the current viewport: content bounds, scale and translation.
 */
public class ViewPortHandler {

    /**
     * Buffer matrix used when limiting a transform.
     */
    public final Matrix touchMatrix = new Matrix();

    /**
     * The area in which the content is drawn.
     */
    public final RectF contentRect = new RectF();

    /** minimum zoom Y-axis*/
    public final float minScaleY = 1f;

    /** maximum zoom Y-axis*/
    public final float maxScaleY = Float.MAX_VALUE;

    /** minimum zoom X-axis*/
    public final float minScaleX = 1f;

    /** maximum zoom X-axis*/
    public final float maxScaleX = Float.MAX_VALUE;

    /**
     * the width of the view
     */
    public float viewWidth = 0f;

    /**
     * the height of the view
     */
    public float viewHeight = 0f;

    /** contains the current scale factor of the x axis */
    public float scaleX = 1f;

    /** contains the current scale factor of the y axis */
    public float scaleY = 1f;

    /** contains the current translation of the x axis */
    public float transX = 0f;

    /**
     * Checks if the left edge of the view is within the given threshold (pixel-based).
     * @param intraViewEdgeThreshold The threshold within which it should be determined if the left-edge is reached or not.
     * @return `true` if the left edge is within the given threshold, `false` if not.
     */
    public final boolean isAtLeftEdge(float intraViewEdgeThreshold) {
        return this.contentRect.left <= intraViewEdgeThreshold + 1f;
    }

    /**
     * Checks if the right edge of the view is within the given threshold (pixel-based).
     * @param intraViewEdgeThreshold The threshold within which it should be determined if the right-edge is reached or not.
     * @return `true` if the right edge is within the given threshold, `false` if not.
     */
    public final boolean isAtRightEdge(float intraViewEdgeThreshold) {
        // The threshold is cut to two decimals and one pixel of slack is allowed.
        return this.contentRect.right >= (int)(intraViewEdgeThreshold * 100) / 100f - 1f;
    }

    /**
     * Checks if the given Y value is inside the current yAxis range.
     * @param y The Y-Selection to be checked on the Y-Axis.
     * @return `true` if the Y-Selection is inside the Y-Axis, `false` if out of bounds.
     */
    public final boolean isInsideY(float y) {
        // Only the bottom test uses y cut to two decimals. Example: 99.999 becomes 99.99.
        return this.contentRect.top <= y && this.contentRect.bottom >= (int)(y * 100) / 100f;
    }

    /**
     * Returns the offset that is left on the yAxis until the border of the view is reached.
     * @return The yAxis offset.
     */
    public final float getBottomOffset() {
        // Example: viewHeight 1000 and contentRect.bottom 950 give 50.
        return viewHeight - contentRect.bottom;
    }

    /**
     * Checks if the x-axis is zoomed out to its minimum.
     * @return `true` if it is, `false` if not.
     */
    public final boolean isMinZoomX() {
        // True only when scaleX <= minScaleX and minScaleX <= 1; with a minimum of 1 this means
        // scaleX <= 1.
        return !(scaleX > minScaleX || minScaleX > 1f);
    }

    /**
     * Checks if the y-axis is zoomed out to its minimum.
     * @return `true` if it is, `false` if not.
     */
    public final boolean isMinZoomY() {
        return !(scaleY > minScaleY || minScaleY > 1f);
    }

    public final float[] matrixValues = new float[9];

    /**
     * Limit the value of the zoom touch
     */
    public final void limitTransform(Matrix matrix, View view, boolean invalidate) {

        Matrix _tmpmatrix = touchMatrix;
        _tmpmatrix.set(matrix);

        float[] valuesmatrix = matrixValues;

        _tmpmatrix.getValues(valuesmatrix);

        final float tmpTransX = valuesmatrix[Matrix.MTRANS_X];
        final float tmpScaleX = valuesmatrix[Matrix.MSCALE_X];
        final float tmpTransY = valuesmatrix[Matrix.MTRANS_Y];
        final float tmpScaleY = valuesmatrix[Matrix.MSCALE_Y];

        // -- scaleX
        final float newScaleX = Math.min(Math.max(minScaleX, tmpScaleX), maxScaleX);
        scaleX = newScaleX;
        // -- scaleY
        final float newScaleY = Math.min(Math.max(minScaleY, tmpScaleY), maxScaleY);
        scaleY = newScaleY;

        float curWidth = 0f, curHeight = 0f;

        if (contentRect != null) {
            curWidth = contentRect.width();
            curHeight = contentRect.height();
        }


        // -- transX
        final float offlimitsLeft = 0.f;
        // transX is clamped to [-width·(scale−1), 0]. Example: width 400 at scale 2 gives [-400,
        // 0].
        final float maxTransX = -curWidth * (newScaleX - 1f);
        final float newTransX = Math.min(Math.max(tmpTransX, maxTransX - 0.f), offlimitsLeft);
        transX = newTransX;
        // -- transY
        final float offlimitsTop = 0.f;
        final float offlimitsBottom = -curHeight * (newScaleY - 1f);
        // transY is clamped to [0, height·(scale−1)]. Example: height 600 at scale 1.5 gives [0,
        // 300]. Unlike transX, it is written only into the matrix.
        final float newTransY = Math.max(Math.min(tmpTransY, -offlimitsBottom + 0.f), -offlimitsTop);

        valuesmatrix[Matrix.MTRANS_X] = newTransX;
        valuesmatrix[Matrix.MSCALE_X] = newScaleX;
        valuesmatrix[Matrix.MTRANS_Y] = newTransY;
        valuesmatrix[Matrix.MSCALE_Y] = newScaleY;

        _tmpmatrix.setValues(valuesmatrix);

        if (invalidate) {
            view.invalidate();
        }


        // The clamped result is copied back into the caller's matrix.
        matrix.set(_tmpmatrix);

    }

    /**
     * set the rect of the content zone
     * @param left   left coordinate of the content zone
     * @param top    top coordinate of the content zone
     * @param right  offset of the content zone from the right edge of the view
     * @param bottom offset of the content zone from the bottom edge of the view
     */
    public final void setContentRect(float left, float top, float right, float bottom) {
        // Right and bottom are insets from the view edges, so viewWidth and viewHeight must be set
        // first. Example: width 1080 with right 40 gives 1040.
        final float offsetLeft = left,
                offsetTop = top,
                offsetRight = viewWidth - right,
                offsetBottom = viewHeight - bottom;

        contentRect.set(offsetLeft, offsetTop, offsetRight, offsetBottom);
    }
}
