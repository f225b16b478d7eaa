/*
 * Opens the shop detail screen for one basket product when its row is tapped, using the owning
 * OrderListAdapter's context to build and start the intent.
 */
package app.library.ui;

import android.content.Intent;
import android.view.View;

import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.data_access.structure.BasketProduct;

public final class BasketProductClickListener implements View.OnClickListener
{
	public final OrderListAdapter parent;
	public final BasketProduct product;

	@Override
	public void onClick(View v)
	{
		OrderListAdapter ctx = parent;
		Intent intent = new Intent(ctx.context, ShopContentDetailActivity.class);
		// The product id is cast to int, so the detail screen receives an int extra under the
		// "contentId" key.
		intent.putExtra("contentId", (int) product.getContentId());
		ctx.context.startActivity(intent);
	}

	public BasketProductClickListener(OrderListAdapter parent, BasketProduct product)
	{
		this.parent = parent;
		this.product = product;
	}
}
