// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served by the Maven
// repositories reachable here (JitPack only). Plain: charts hold their data and draw nothing special.
package com.github.mikephil.charting.utils;

/** A point in chart values or pixels. */
public class MPPointD {

	public double x;

	public double y;

	public static MPPointD getInstance(double x, double y) {
		MPPointD point = new MPPointD();
		point.x = x;
		point.y = y;
		return point;
	}

	public static void recycleInstance(MPPointD instance) {
	}
}
