// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served by the Maven
// repositories reachable here (JitPack only). Plain: charts hold their data and draw nothing special.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

/** Turns chart values into label text. */
public abstract class ValueFormatter {

	public String getFormattedValue(float value) {
		return String.valueOf(value);
	}

	public String getPieLabel(float value, PieEntry pieEntry) {
		return getFormattedValue(value);
	}
}
