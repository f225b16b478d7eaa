/*
 * A tap turns the order's tracking link into a view intent and starts it from the adapter's
 * context.
 */
package app.library.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.taldedor.player.data_access.structure.Order;

/**
 * Opens the order's tracking page in the browser, from the owning adapter's context.
 */
public final class OrderTrackingLinkListener implements View.OnClickListener
{
	public final OrderListAdapter parent;
	public final Order order;

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(order.getTrackingInfoLink()));
		// The adapter's context need not be an activity, and starting from such a context requires
		// a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		parent.context.startActivity(intent);
	}

	public OrderTrackingLinkListener(OrderListAdapter parent, Order order)
	{
		this.parent = parent;
		this.order = order;
	}
}
