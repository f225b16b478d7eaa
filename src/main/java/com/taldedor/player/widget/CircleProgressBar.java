/*
 * Draws a ring-shaped progress indicator: a faint full circle as the track and an arc in the full
 * color for the current progress. Stroke width, progress, color and the min/max range come from
 * the CircleProgressBar styleable attributes, with the field initializers as defaults. onMeasure
 * keeps the view square and sets the bounds that onDraw uses.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ir.ac.samt.bookreader.R;

public class CircleProgressBar extends View {
	public float strokeWidth = 4.0f;
	public float progress = 0.0f;
	public int minProgress = 0;
	public int maxProgress = 100;
	public final int startAngle = -90;
	public int color = Color.DKGRAY;
	public final RectF bounds = new RectF();
	public final Paint trackPaint;
	public final Paint progressPaint;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Each field reads its own attribute of R.styleable.CircleProgressBar. recycle runs even if a
		// read throws.
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
		try {
			strokeWidth = ta.getDimension(R.styleable.CircleProgressBar_cpb_strokeWidth, strokeWidth);
			progress    = ta.getFloat(R.styleable.CircleProgressBar_cpb_progress, progress);
			color       = ta.getInt(R.styleable.CircleProgressBar_cpb_color, color);
			minProgress = ta.getInt(R.styleable.CircleProgressBar_cpb_min, minProgress);
			maxProgress = ta.getInt(R.styleable.CircleProgressBar_cpb_max, maxProgress);
		}
		finally {
			ta.recycle();
		}

		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The track has the same RGB as color at 30% of its alpha, so an opaque color gives alpha
		// round(76.5)=77.
		trackPaint.setColor(Color.argb(Math.round(Color.alpha(color) * 0.3f), Color.red(color), Color.green(color), Color.blue(color)));
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(color);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawOval(bounds, trackPaint);

		// The fraction of the range is mapped to degrees. Progress 25 in 0..100 sweeps 90 degrees,
		// from startAngle -90 (the top) clockwise to the three o'clock position.
		final float sweepAngle = 360f * (progress - minProgress) / (maxProgress - minProgress);
		canvas.drawArc(bounds, startAngle, sweepAngle, false, progressPaint);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int minw = getSuggestedMinimumWidth();
		int minh = getSuggestedMinimumHeight();

		// The smaller of the two offered sizes becomes both sides, so the ring stays a circle.
		int w = Math.min(getDefaultSize(minw, widthMeasureSpec), getDefaultSize(minh, heightMeasureSpec));
		int h = w;

		setMeasuredDimension(w, h);

		// bounds
		final float top = 0;
		final float left = 0;

		// The oval is inset by half the stroke because strokes are centered on the oval. With
		// strokeWidth 4 and w=100 the oval spans 2..98, and the outer edge of the stroke lands
		// exactly on 0..100.
		bounds.set(top + strokeWidth / 2, left + strokeWidth / 2, w - strokeWidth / 2, h - strokeWidth / 2);
	}
}
