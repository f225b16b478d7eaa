// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served by the Maven
// repositories reachable here (JitPack only). Plain: charts hold their data and draw nothing special.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data sets of a chart. */
public class ChartData<T extends IDataSet> {

	protected final List<T> dataSets;

	public ChartData(List<T> dataSets) {
		this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public T getDataSetByIndex(int index) {
		return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
	}
}
