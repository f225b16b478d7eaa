/*
 * Forwards a click on one row view of a RecentAdapter to that adapter's item long-click or click
 * listener, passing the row position.
 */
package app.library.ui;

import android.view.View;

public final class ItemSelectListener implements View.OnClickListener
{
	public final int action;
	public final RecentAdapter adapter;
	public final int position;

	@Override
	public void onClick(View v)
	{
		// Action 0 forwards a long click, any other value a normal click
		switch (action)
		{
			case 0:
				// The parent is passed as null, and the position is given as both position and id.
				adapter.longClickListener.onItemLongClick(null, v, position, position);
				return;
			default:
				adapter.clickListener.onItemClick(null, v, position, position);
				return;
		}
	}

	/**
	 * The third argument is the action code. 0 selects the long-click path.
	 */
	public ItemSelectListener(RecentAdapter adapter, int position, int value)
	{
		this.action = value;
		this.adapter = adapter;
		this.position = position;
	}
}
