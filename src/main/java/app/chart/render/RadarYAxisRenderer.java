/*
 * Computes tick values for a radar chart's radial value axis and draws their labels along a single
 * ray. computeAxisValues fills the axis entries, entry count, decimals and entry min, max and
 * range. renderAxisLabels then reads those fields, so the values must be computed first. The
 * public chart field is read during drawing and must be assigned beforehand.
 */
package app.chart.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.widget.t3_2;

import com.github.mikephil.charting.charts.RadarChart;

import reader.geometry.ObjectPointF;
import reader.geometry.Utils;
import reader.geometry.ViewPortHandler;

import components.XAxis;
import components.YAxis;

public final class RadarYAxisRenderer extends AxisRenderer {

    public RadarChart chart;

    public RadarYAxisRenderer(ViewPortHandler viewPortHandler, XAxis axis, t3_2 transformer) {
        super(viewPortHandler, axis, transformer);
    }

    @Override
    public final void computeAxisValues(float min, float max) {
        YAxis axis = this.yAxis;
        final int labelCount = axis.labelCount;
        double range = Math.abs(max - min);

        // A zero label count or a zero or infinite span skips the tick computation and leaves an
        // empty entries array with a count of zero.
        if (labelCount != 0 && !(range <= 0) && !Double.isInfinite(range)) {
            // Example: min 0, max 100 and five labels give a raw step of 20; if rounding keeps 20,
            // the magnitude is 10 and the leading digit is 2, so the step stays 20.
            double rawInterval = range / labelCount;
            double interval = Utils.roundToSignificant(rawInterval);
            double intervalMagnitude = Utils.roundToSignificant(Math.pow(10, (int) Math.log10(interval)));
            int intervalSigDigit = (int) (interval / intervalMagnitude);

            // A leading digit above five raises the step to the next power of ten, so a step of 70
            // with magnitude 10 becomes 100.
            if (intervalSigDigit > 5) {
                interval = Math.floor(10 * intervalMagnitude);
            }

            double first = interval == 0.0 ? 0.0 : Math.ceil(min / interval)  * interval;
            double last = interval == 0.0 ? 0.0 : Utils.nextUp(Math.floor(max / interval) * interval);
            int count;

            if (interval == 0.0) {
                count = 0;
            } else {
                count = 0;
                for (double i = first; i <= last; i += interval) {
                    ++count;
                }
            }

            // One extra tick follows those counted: for min 0, max 100 and step 20 the loop counts
            // six ticks from 0 to 100, so seven entries from 0 through 120 are written.
            count = count + 1;

            axis.entryCount = count;

            // The array only grows and is never shrunk, so readers must stop at entryCount, not at
            // entries.length.
            if (axis.entries.length < count) {
                axis.entries = new float[count];
            }

            for (int i = 0; i < count; ++i) {
                // Avoid storing negative zero
                if (first == 0) {
                    first = 0.0;
                }
                axis.entries[i] = (float) first;
                first += interval;
            }

            axis.decimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;

            axis.entryMin = axis.entries[0];
            axis.entryMax = axis.entries[count - 1];
            axis.entryRange = Math.abs(axis.entryMax - axis.entryMin);

            return;
        }

        axis.entries = new float[0];
        axis.entryCount = 0;
    }

    @Override
    public final void renderAxisLabels(Canvas canvas) {
        RadarChart radarChart = this.chart;
        XAxis axis = this.axis;
        if (axis.enabled && axis.drawLabels) {
            Paint labelPaint = this.labelPaint;
            labelPaint.setTypeface(axis.typeface);
            labelPaint.setTextSize(axis.textSize);
            labelPaint.setColor(axis.textColor);

            ObjectPointF ctr = radarChart.g();
            ObjectPointF tempPoint = ObjectPointF.obtain(0f, 0f);
            // Factor maps value offsets to pixels: a 400 by 300 content rect and an entry range of
            // 120 give min(200, 150) / 120 = 1.25, so a value 60 above entryMin lies 75 px out.
            float factor = Math.min(radarChart.q_3.contentRect.width() / 2f, radarChart.q_3.contentRect.height() / 2f) / radarChart.G.entryRange;

            // With seven entries and both end labels hidden, only indices 1 through 5 are drawn.
            int from = axis.drawFirstLabel ? 0 : 1;
            int to = axis.drawLastLabel ? axis.entryCount : (axis.entryCount - 1);

            for (int index = from; index < to; index++) {

                float r = (axis.entries[index] - axis.entryMin) * factor;

                // Point at distance r from the center along the chart's rotation angle
                double angle = radarChart.C;
                tempPoint.x = (float) (ctr.x + Math.cos(Math.toRadians(angle)) * r);
                tempPoint.y = (float) (Math.sin(Math.toRadians(angle)) * r + ctr.y);

                canvas.drawText(axis.getFormattedLabel(index), tempPoint.x + 10, tempPoint.y, labelPaint);
            }

            ObjectPointF.recycle(ctr);
            ObjectPointF.recycle(tempPoint);
        }
    }

    @Override
    public final void renderLimitLines() {
        if (this.axis.limitLines != null && this.axis.limitLines.size() > 0) {
            this.chart.v();
            throw null;
        }
    }
}
