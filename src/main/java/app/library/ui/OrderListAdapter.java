/*
 * Builds one list row per order: a list of the order's products, its price totals, and address,
 * state and tracking sections. getView inflates the row layout once, caches its child views in an
 * OrderRowHolder kept as the view tag, then on every bind rebuilds the product list and refills
 * all fields from the order. Bit 0x10 of each product's binary format id decides both how that
 * product's row is drawn and, if any product has it set, whether the address, shipment, state and
 * tracking sections appear. Click listeners for copying and opening tracking info are replaced on
 * each bind.
 */
package app.library.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.data_access.structure.BasketProduct;
import com.taldedor.player.data_access.structure.Order;
import com.taldedor.player.data_access.structure.ProductFormatType;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;

import ir.ac.samt.bookreader.R;

import java.util.List;

public final class OrderListAdapter extends ArrayAdapter {

    /**
     * Neither field is set by the constructor, yet getView reads both, so a caller must assign
     * them before the list is shown.
     */
    public Context context;
    public int layoutResId;

    public OrderListAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        View row = convertView;
        OrderRowHolder holder;
        Context ctx = context;

        LayoutInflater inflater = LayoutInflater.from(ctx);

        // A null convertView means a new row; otherwise the holder saved in its tag gives the
        // cached child views.
        if (row == null) {
            row = inflater.inflate(layoutResId, parent, false);
            holder = new OrderRowHolder();
            holder.priceView = row.findViewById(R.id.priceTextView);
            holder.priceTitleView = row.findViewById(R.id.txtPriceTitle);
            holder.discountView = row.findViewById(R.id.discountTextView);
            holder.shipmentCostView = row.findViewById(R.id.shipmentCostTextView);
            holder.finalPriceView = row.findViewById(R.id.finalPriceTextView);
            holder.cityView = row.findViewById(R.id.cityTextView);
            holder.provinceView = row.findViewById(R.id.provinceTextView);
            holder.addressView = row.findViewById(R.id.addressTextView);
            holder.postalCodeView = row.findViewById(R.id.postalCodeTextView);
            holder.phoneView = row.findViewById(R.id.phoneTextView);
            holder.recipientView = row.findViewById(R.id.recipientTextView);
            holder.addressLayout = row.findViewById(R.id.lytAddress);
            holder.shipmentCostLayout = row.findViewById(R.id.lytShipmentCost);
            holder.stateLayout = row.findViewById(R.id.lytState);
            holder.adminDescriptionLayout = row.findViewById(R.id.lytAdminDescription);
            holder.trackingCodeLayout = row.findViewById(R.id.lytTrackingCode);
            holder.itemsLayout = row.findViewById(R.id.lytItems);
            holder.dateView = row.findViewById(R.id.dateTextView);
            holder.factorNumberView = row.findViewById(R.id.factorNumberTextView);
            holder.stateView = row.findViewById(R.id.stateTextView);
            holder.adminDescriptionView = row.findViewById(R.id.adminDescriptionTextView);
            holder.trackingCodeView = row.findViewById(R.id.trackingCodeTextView);
            holder.trackingButton = row.findViewById(R.id.btnTracking);
            holder.copyButton = row.findViewById(R.id.btnCopy);
            row.setTag(holder);

        } else {
            holder = (OrderRowHolder) row.getTag();
        }

        // Becomes true as soon as any product has bit 0x10 set; it then controls the address,
        // shipment and state sections.
        boolean hasDigital = false;
        final Order order = (Order) getItem(index);

        // A recycled row still holds the previous order's product rows, so they are cleared before
        // this order's rows are added.
        holder.itemsLayout.removeAllViews();
        for (int i = 0; i < order.getProducts().length; i++) {
            BasketProduct product = order.getProducts()[i];
            if ((product.getBinaryFormatId() & 0x10L) > 0) {
                hasDigital = true;
            }
            // Each product row is freshly inflated, so flags such as the strike-through never need
            // resetting.
            View rowView = inflater.inflate(R.layout.row_basket_item, null);
            // Adding at index 0 puts each new row on top, so products [A, B, C] appear as C, B, A.
            holder.itemsLayout.addView(rowView, 0);
            rowView.findViewById(R.id.removeAllIconTextView).setVisibility(View.INVISIBLE);
            rowView.findViewById(R.id.sepratorLine).setVisibility(View.GONE);
            ((TextView) rowView.findViewById(R.id.txtTitle)).setText(product.getName());
            ((TextView) rowView.findViewById(R.id.txtCount)).setText(String.valueOf(product.getQuantity()));
            TextView txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);
            txtPrice.setText(PersianUtils.formatPrice(product.getPrice(), false));
            TextView txtDiscount = (TextView) rowView.findViewById(R.id.txtDiscount);
            // When the final price is lower, the original price is struck through and the final
            // price is shown beside it; otherwise only the price shows.
            if (product.getFinalPrice() < product.getPrice()) {
                txtPrice.setPaintFlags(txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txtDiscount.setVisibility(View.VISIBLE);
                txtDiscount.setText(PersianUtils.formatPrice(product.getFinalPrice(), false));
            } else {
                txtDiscount.setVisibility(View.GONE);
            }
            // Only products with a positive content id open anything on click.
            if (product.getContentId() > 0) {
                rowView.setOnClickListener(new BasketProductClickListener(this, product));
            }
            TextView txtType = (TextView) rowView.findViewById(R.id.txtType);
            // Products without bit 0x10 show a format name and hide the count; products with it
            // show the count but hide the type label and the add and remove icons.
            if ((product.getBinaryFormatId() & 0x10L) == 0) {
                rowView.findViewById(R.id.lytCount).setVisibility(View.GONE);
                txtType.setVisibility(View.VISIBLE);
                txtType.setText(ProductFormatType.getFormatName(product.getFormatId()));
            } else {
                txtType.setVisibility(View.GONE);
                rowView.findViewById(R.id.addIconTextView).setVisibility(View.GONE);
                rowView.findViewById(R.id.removeIconTextView).setVisibility(View.GONE);
            }

            PersianUtils.applyDefaultFont(rowView);
        }

        if (hasDigital) {
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.shipmentCostLayout.setVisibility(View.VISIBLE);
            // Without an address the fields are emptied, since a recycled row may still show
            // another order's address.
            if (order.isHasAddress()) {
                holder.provinceView.setText(order.getProvinceName());
                holder.cityView.setText(order.getCityName());
                holder.recipientView.setText(order.getRecipient());
                holder.phoneView.setText(order.getPhone());
                holder.postalCodeView.setText(order.getPostalCode());
                holder.addressView.setText(order.getAddress());
            } else {
                holder.provinceView.setText("");
                holder.cityView.setText("");
                holder.recipientView.setText("");
                holder.phoneView.setText("");
                holder.postalCodeView.setText("");
                holder.addressView.setText("");
            }
        } else {
            holder.addressLayout.setVisibility(View.GONE);
            holder.shipmentCostLayout.setVisibility(View.GONE);
        }
        holder.priceView.setText(PersianUtils.formatPrice(order.getPrice(), true));
        // A discount of zero or less shows the zero-price text rather than a formatted amount.
        holder.discountView.setText(order.getDiscount() <= 0 ? PersianUtils.getZeroPriceText() : PersianUtils.formatPrice(order.getDiscount(), true));
        holder.finalPriceView.setText(PersianUtils.formatPrice(order.getFinalPrice(), true));
        holder.shipmentCostView.setText(PersianUtils.formatPrice(order.getShipmentCost(), true));
        // The price label gets the currency from the app settings appended in parentheses.
        holder.priceTitleView.setText(ctx.getString(R.string.shop_lbl_price) + " (" + AppSettings.getInstance().getCurrency() + ")");

        holder.dateView.setText(PersianUtils.formatDateString(order.getPaymentDate()));
        holder.factorNumberView.setText(order.getFactorNumber());
        // Tracking code and admin description rows are shown only when their text is non-empty,
        // and only in this branch.
        if (hasDigital) {
            holder.stateLayout.setVisibility(View.VISIBLE);
            holder.stateView.setText(order.getStateTitle());
            if (!StringUtils.isEmpty(order.getTrackingCode())) {
                holder.trackingCodeLayout.setVisibility(View.VISIBLE);
                holder.trackingCodeView.setText(order.getTrackingCode());
            } else {
                holder.trackingCodeLayout.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(order.getAdminDescription())) {
                holder.adminDescriptionLayout.setVisibility(View.VISIBLE);
                holder.adminDescriptionView.setText(order.getAdminDescription());
            } else {
                holder.adminDescriptionLayout.setVisibility(View.GONE);
            }
        } else {
            holder.stateLayout.setVisibility(View.GONE);
        }

        // Listeners are set on each bind because a recycled row must act on its current order, not
        // the one it showed before.
        holder.copyButton.setOnClickListener(new OrderTrackingCopyListener(this, order));

        // The tracking button is hidden when the order has no tracking link.
        if (StringUtils.isEmpty(order.getTrackingInfoLink())) {
            holder.trackingButton.setVisibility(View.GONE);
        } else {
            holder.trackingButton.setVisibility(View.VISIBLE);
            holder.trackingButton.setOnClickListener(new OrderTrackingLinkListener(this, order));
        }
        holder.trackingCodeView.setOnClickListener(new OrderTrackingCopyClickListener(this, order));

        PersianUtils.applyDefaultFont(row);

        return row;
    }
}
