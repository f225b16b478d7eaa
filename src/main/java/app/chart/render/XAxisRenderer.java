/*
 * Lays out and draws a horizontal value axis. computeAxis picks the visible range and
 * computeAxisValues fills the axis entries. getTransformedPositions turns those entries into an
 * interleaved x,y array of screen positions, which drawLabels and linePath then read. The position
 * array, the clipping rect and the limit path are reused fields, so an object returned by one call
 * is overwritten by the next.
 */
package app.chart.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.media.a_2;

import androidx.appcompat.widget.t3_2;

import java.util.ArrayList;

import reader.geometry.PointD;
import reader.geometry.Utils;
import reader.geometry.ViewPortHandler;

import components.XAxis;
import components.YAxis;

public final class XAxisRenderer extends AxisRenderer {

    public final Path     limitPath;
    public final float[]  limitBuffer;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis axis, t3_2 transformer) {
        super(viewPortHandler, axis, transformer);

        new Path();
        this.limitPath   = new Path();
        this.limitBuffer = new float[4];

        this.limitLinePaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public final void computeAxis(float min, float max) {
        ViewPortHandler viewPortHandler = (ViewPortHandler) this.viewPortHandler;

        // Take the range from the horizontal extent of the content area
        if (viewPortHandler.contentRect.width() > 10.0f && !viewPortHandler.isMinZoomX()) {
            RectF contentRect = viewPortHandler.contentRect;

            // Only when the content is wider than 10 px and not at minimum x zoom are min and max
            // replaced by the x of the results for the top-left and top-right corners; otherwise
            // the passed range is used.
            PointD topLeft = this.transformer.h(contentRect.left, contentRect.top);
            RectF contentRect2 = viewPortHandler.contentRect;
            PointD topRight = this.transformer.h(contentRect2.right, contentRect2.top);

            min = (float) topLeft.x;
            max = (float) topRight.x;

            // Both points go back to their pool once their x values have been copied, before
            // computeAxisValues runs.
            PointD.recycle(topLeft);
            PointD.recycle(topRight);
        }

        computeAxisValues(min, max);
    }

    @Override
    public final void drawLabels(Canvas canvas, float pos, float[] positions, float offset) {
        XAxis axis = this.axis;
        Paint labelPaint = this.labelPaint;
        labelPaint.setTypeface(axis.typeface);
        labelPaint.setTextSize(axis.textSize);
        labelPaint.setColor(axis.textColor);

        int from = axis.drawFirstLabel ? 0 : 1;
        int to = axis.drawLastLabel ? axis.entryCount : (axis.entryCount - 1);

        for (int index = from; index < to; index++) {
            // positions holds x,y pairs, so label i takes its x from index 2i, and all labels
            // share one baseline of pos minus offset. With five entries and the first label
            // hidden, indices 1 to 4 are drawn.
            canvas.drawText(axis.getFormattedLabel(index), positions[index * 2], pos - offset, labelPaint);
        }
    }

    @Override
    public final RectF getGridClippingRect() {
        RectF rectF = this.gridClippingRect;
        rectF.set(((ViewPortHandler) this.viewPortHandler).contentRect);
        // A negative inset widens the rect on both sides by yAxis.inset and leaves the content
        // rect's height unchanged.
        rectF.inset(-this.yAxis.inset, 0);
        return rectF;
    }

    @Override
    public final float[] getTransformedPositions() {
        YAxis axis = this.axis;
        // The array holds two floats per entry and is reallocated only when the entry count
        // changes.
        if (this.positions.length != axis.entryCount * 2) {
            this.positions = new float[axis.entryCount * 2];
        }
        float[] positions = this.positions;
        float[] fArr = axis.entries;

        // Only the even slots receive entry values; the odd slots keep what they held (zero on a
        // fresh array) before the array is passed to transformer.k.
        for (int i = 0; i < positions.length; i += 2) {
            positions[i] = fArr[i / 2];
        }
        this.transformer.k(positions);
        // The returned array is the shared field and is overwritten on the next call.
        return positions;
    }

    @Override
    public final Path linePath(Path target, int index, float[] positions) {
        // index points into the interleaved positions array, so callers pass an even index. The
        // segment is appended to target, which is not reset here.
        float x = positions[index];
        ViewPortHandler viewPortHandler = (ViewPortHandler) this.viewPortHandler;
        target.moveTo(x, viewPortHandler.contentRect.top);
        target.lineTo(positions[index], viewPortHandler.contentRect.bottom);
        return target;
    }

    @Override
    public final void renderAxisLabels(Canvas canvas) {
        ViewPortHandler viewPortHandler = (ViewPortHandler) this.viewPortHandler;
        XAxis axis = this.axis;
        if (axis.enabled && axis.drawLabels) {
            float[] positions = getTransformedPositions();
            Paint labelPaint = this.labelPaint;
            labelPaint.setTypeface(axis.typeface);
            labelPaint.setTextSize(axis.textSize);
            labelPaint.setColor(axis.textColor);
            labelPaint.setTextAlign(Paint.Align.CENTER);

            float yOffset = Utils.dpToPixels(2.5f);
            float textHeight = Utils.calcTextHeight(labelPaint, "Q");

            float pos;

            final int position = axis.position;
            final int labelSide = axis.labelSide;
            // drawText places text by its baseline. Position 1 puts the labels 2.5 dp above the
            // top edge; any other position puts them one text height plus 2.5 dp below the bottom
            // edge.
            if (position == 1) {
                pos = labelSide == 1 ?
                        viewPortHandler.contentRect.top :
                        viewPortHandler.contentRect.top;
                pos -= yOffset;
            } else {
                pos = labelSide == 1 ?
                        viewPortHandler.contentRect.bottom :
                        viewPortHandler.contentRect.bottom;
                pos += textHeight + yOffset;
            }

            // drawLabels then raises that baseline by the axis labelOffset.
            drawLabels(canvas, pos, positions, axis.labelOffset);
        }
    }

    @Override
    public final void renderAxisLine(Canvas canvas) {
        ViewPortHandler viewPortHandler = (ViewPortHandler) this.viewPortHandler;
        XAxis axis = this.axis;
        // The axis line is gated by drawGridLines and styled with the grid color and width.
        // Position 1 draws it along the top edge and any other position along the bottom edge.
        if (axis.enabled && axis.drawGridLines) {
            this.linePaint.setColor(axis.gridColor);
            this.linePaint.setStrokeWidth(axis.gridLineWidth);
            if (axis.position == 1) {
                canvas.drawLine(viewPortHandler.contentRect.left, viewPortHandler.contentRect.top, viewPortHandler.contentRect.right, viewPortHandler.contentRect.top, this.linePaint);
            } else {
                canvas.drawLine(viewPortHandler.contentRect.left, viewPortHandler.contentRect.bottom, viewPortHandler.contentRect.right, viewPortHandler.contentRect.bottom, this.linePaint);
            }
        }
    }

    @Override
    public final void renderLimitLines() {
        ArrayList arrayList = axis.limitLines;
        if (arrayList != null && arrayList.size() > 0) {
            float[] limitBuffer = this.limitBuffer;
            limitBuffer[0] = 0.0f;
            limitBuffer[1] = 0.0f;
            limitBuffer[2] = 0.0f;
            limitBuffer[3] = 0.0f;
            Path limitPath = this.limitPath;
            limitPath.reset();
            // Drawing limit lines is not supported here
            if (arrayList.size() > 0) {
                throw a_2.f(arrayList, 0);
            }
        }
    }
}
