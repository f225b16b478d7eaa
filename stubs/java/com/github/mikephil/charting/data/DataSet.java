// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served by the Maven
// repositories reachable here (JitPack only). Plain: charts hold their data and draw nothing special.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Entries of one series, searched by their x value. */
public class DataSet<T extends Entry> implements IDataSet<T> {

	public enum Rounding {
		UP, DOWN, CLOSEST
	}

	protected final List<T> entries;

	public DataSet(List<T> entries) {
		this.entries = entries == null ? new ArrayList<T>() : entries;
	}

	@Override
	public List<T> getEntriesForXValue(float xValue) {
		List<T> result = new ArrayList<>();
		for (T entry : entries)
			if (entry.getX() == xValue)
				result.add(entry);
		return result;
	}

	/** The entry whose x is nearest (UP: the nearest not below, DOWN: not above); null if none. */
	@Override
	public T getEntryForXValue(float xValue, float closestToY, Rounding rounding) {
		T best = null;
		for (T entry : entries) {
			if (rounding == Rounding.UP && entry.getX() < xValue)
				continue;
			if (rounding == Rounding.DOWN && entry.getX() > xValue)
				continue;
			if (best == null || Math.abs(entry.getX() - xValue) < Math.abs(best.getX() - xValue))
				best = entry;
		}
		return best;
	}
}
