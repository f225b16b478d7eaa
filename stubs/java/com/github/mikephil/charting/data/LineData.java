// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served by the Maven
// repositories reachable here (JitPack only). Plain: charts hold their data and draw nothing special.
package com.github.mikephil.charting.data;

public class LineData {

	private final LineDataSet dataSet;

	public LineData(LineDataSet dataSet) {
		this.dataSet = dataSet;
	}

	public LineDataSet getDataSet() {
		return dataSet;
	}
}
