package listeners;

import com.taldedor.player.activity.fragment.ShopProductItem;

import app.dialog.MoreDialog;
import app.library.ui.PositionCallback;

/**
 * Choices of a product's options dialog. Kind 5 offers [sample, buy]: the sample is read online
 * and buy puts the product in the basket. Any choice closes the dialog.
 */
public final class ItemActionListener implements PositionCallback {
	public final ShopProductItem item;
	public final MoreDialog dialog;
	public final int kind;

	public ItemActionListener(ShopProductItem item, MoreDialog dialog, int kind) {
		this.item = item;
		this.dialog = dialog;
		this.kind = kind;
	}

	@Override
	public void onPositionSelected(int position) {
		if (position == 0) {
			item.startDownload();
			dialog.dismiss();
		} else if (position == 1) {
			item.product.buy(item.detailActivity, new androidx.appcompat.view.menu.ApiStateListener(item, 27));
			dialog.dismiss();
		}
	}
}
