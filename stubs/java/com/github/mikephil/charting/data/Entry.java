// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served by the Maven
// repositories reachable here (JitPack only). Plain: charts hold their data and draw nothing special.
package com.github.mikephil.charting.data;

/** A point of a chart. */
public class Entry {

	private final float x;

	private final float y;

	public Entry(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
