// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served by the Maven
// repositories reachable here (JitPack only). Plain: charts hold their data and draw nothing special.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class RadarChart extends Chart<Object> {

	public RadarChart(Context context) {
		super(context);
	}

	public RadarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
