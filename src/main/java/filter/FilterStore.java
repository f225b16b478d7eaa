package filter;

import com.taldedor.player.data_access.structure.FilterData;

import java.util.ArrayList;

/**
 * Holds the advanced-search filters of the shop list that is open, so they are fetched once and
 * keep their chosen values while the filter dialog is opened again.
 */
public final class FilterStore
{
	private static FilterStore instance;

	/** null until the filters are fetched. */
	public ArrayList<FilterData> filters;

	public static synchronized FilterStore getInstance()
	{
		if (instance == null)
		{
			instance = new FilterStore();
		}
		return instance;
	}

	/** Drops the filters, so the next list starts unfiltered and fetches them again. */
	public void clear()
	{
		filters = null;
	}

	/** Leaving the list drops its filters. */
	public void reset()
	{
		clear();
	}
}
