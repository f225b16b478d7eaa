// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served by the Maven
// repositories reachable here (JitPack only). Plain: charts hold their data and draw nothing special.
package com.github.mikephil.charting.data;

public class PieData {

	private final PieDataSet dataSet;

	public PieData(PieDataSet dataSet) {
		this.dataSet = dataSet;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}

	/** Sum of the slice values. */
	public float getYValueSum() {
		float sum = 0;
		for (PieEntry e : dataSet.getEntries())
			sum += e.getValue();
		return sum;
	}
}
