package com.taldedor.player.utils;

import java.util.ArrayList;

/**
 * Item selection listener.
 */
public interface SelectionListener {
	/**
	 * Called when some items' selection changed.
	 * @param changedItems items with changed selection state
	 * @param selected new selection state
	 */
	void onSelectionChanged(ArrayList changedItems, boolean selected);

	/**
	 * Called when some items removed from selection list.
	 * @param removedItems list of items to be removed
	 */
	void onItemsRemoved(ArrayList removedItems);
}
