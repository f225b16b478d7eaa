/*
 * Copies an order's tracking code to the system clipboard when clicked and confirms the copy with
 * a short toast. It gets the clipboard service from the owning OrderListAdapter's context.
 */
package app.library.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.Order;

import ir.ac.samt.bookreader.R;

public final class OrderTrackingCopyClickListener implements View.OnClickListener
{
	public final OrderListAdapter parent;
	public final Order order;

	@Override
	public void onClick(View v)
	{
		String trackingCode = order.getTrackingCode();
		ClipboardManager clipboard = (ClipboardManager) parent.context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The tracking code is used as both the clip label and the copied text.
		ClipData clip = ClipData.newPlainText(trackingCode, trackingCode);
		clipboard.setPrimaryClip(clip);
		// The toast is shown after the clip is set, so it appears only once the copy call has
		// returned.
		PlayerApp.showShortToast(R.string.copy_to_clipboard);
	}

	public OrderTrackingCopyClickListener(OrderListAdapter parent, Order order)
	{
		this.parent = parent;
		this.order = order;
	}
}
