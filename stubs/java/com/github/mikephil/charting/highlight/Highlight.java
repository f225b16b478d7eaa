// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served by the Maven
// repositories reachable here (JitPack only). Plain: charts hold their data and draw nothing special.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;

/** A highlighted value: its x and y, where it is drawn, its data set and axis. */
public class Highlight {

	private final float x;

	private final float y;

	private final float xPx;

	private final float yPx;

	private final int dataSetIndex;

	private final YAxis.AxisDependency axis;

	public Highlight(float x, float y, float xPx, float yPx, int dataSetIndex, YAxis.AxisDependency axis) {
		this.x = x;
		this.y = y;
		this.xPx = xPx;
		this.yPx = yPx;
		this.dataSetIndex = dataSetIndex;
		this.axis = axis;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getXPx() {
		return xPx;
	}

	public float getYPx() {
		return yPx;
	}

	public int getDataSetIndex() {
		return dataSetIndex;
	}

	public YAxis.AxisDependency getAxis() {
		return axis;
	}
}
