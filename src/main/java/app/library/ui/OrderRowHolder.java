package app.library.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Cached views of one order row, stored in the row's tag by OrderListAdapter.
 */
public final class OrderRowHolder
{
	public TextView priceView, priceTitleView, discountView, shipmentCostView, finalPriceView;
	public TextView cityView, provinceView, addressView, postalCodeView, phoneView, recipientView;
	public View addressLayout, shipmentCostLayout, stateLayout, adminDescriptionLayout, trackingCodeLayout;
	public ViewGroup itemsLayout;
	public TextView dateView, factorNumberView, stateView, adminDescriptionView, trackingCodeView;
	public View trackingButton, copyButton;
}
