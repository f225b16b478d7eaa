// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served by the Maven
// repositories reachable here (JitPack only). Plain: charts hold their data and draw nothing special.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointD;

public class BarLineChartBase<T> extends Chart<T> {

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Where the value is drawn; the stand-in draws values at their own coordinates. */
	public MPPointD getPixelForValues(float x, float y, YAxis.AxisDependency axis) {
		return MPPointD.getInstance(x, y);
	}

	/** The value drawn at a touch point; the stand-in draws values at their own coordinates. */
	public MPPointD getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis) {
		return MPPointD.getInstance(x, y);
	}
}
