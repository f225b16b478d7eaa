/*
 * Handles replies to a BasketActivity's requests, with mode choosing the reaction, and also acts
 * as the start/stop listener that shows a loading animation while a request runs. Any mode other
 * than 1 to 4 loads the basket: it rebuilds the product rows and updates the cached count. For an
 * unpaid basket it then binds discount, address, transport and price details into the activity's
 * fields and views. A basket with state 20 or more is treated as paid instead: downloadable items
 * are recorded and opened, a message dialog shows for items with bit 0x10, and the purchase is
 * reported. Modes 1 and 2 reload the basket, 3 offers a city list and 4 calls buyClicked again.
 */
package com.taldedor.player.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.taldedor.player.data_access.structure.BasketProduct;
import com.taldedor.player.data_access.structure.ShopProduct;
import com.taldedor.player.data_access.structure.TypedError;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.ShopUtils;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;

import app.dialog.ChooseItemsDialog;
import app.dialog.MessageDialog;
import app.download.DownloadManager;
import analytics.AnalyticsTracker;
import app.net.ApiResponseListener;

import ir.ac.samt.bookreader.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BasketRequestCallback2 implements StartStopListener, ApiResponseListener {
    /**
     * Selects what requestCompleted and requestFailed do; 1 to 4 have their own cases, and every
     * other value, 0 included, takes the default basket-loading path.
     */
    public final int mode;
    /**
     * All results are written into this activity's public fields and views; the callback keeps no
     * state of its own besides mode.
     */
    public final BasketActivity activity;

    public BasketRequestCallback2(BasketActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void requestCompleted(JSONObject response) {
        // The default label comes first but still only catches modes without a case of their own;
        // every block ends in break, so no mode falls through.
        switch (mode) {
            default: {
                try {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray products = data.getJSONArray("products");
                    activity.transportMethods = data.getJSONArray("transport_methods");
                    String basketMessage = data.getString("basket_message");
                    activity.selectedTransportMethod = basketMessage;
                    // An empty product list shows only the empty layout, resets the cached count
                    // to 0 and skips state, prices, address and errors entirely.
                    if (products.length() <= 0) {
                        activity.invoiceLayout.setVisibility(View.GONE);
                        activity.buyButton.setVisibility(View.GONE);
                        activity.emptyLayout.setVisibility(View.VISIBLE);
                        UserSession.cachedCode = 0;
                        AnalyticsTracker.basket.track(1);
                    } else {
                        activity.invoiceLayout.setVisibility(View.VISIBLE);
                        activity.buyButton.setVisibility(View.VISIBLE);
                        activity.emptyLayout.setVisibility(View.GONE);
                        // Both flags are reset before the loop because each product can only set
                        // them to true; a list with no flagged item must leave them false.
                        activity.addressRequired = false;
                        // Old rows are removed first so a repeated load doesn't stack rows from
                        // earlier responses.
                        activity.itemsLayout.removeAllViews();
                        activity.products = new BasketProduct[products.length()];
                        activity.hasBasketErrors = false;
                        int counterSum = 0;
                        for (int i = 0; i < activity.products.length; i++) {
                            BasketProduct product = BasketProduct.parse(products.getJSONObject(i));
                            activity.products[i] = product;
                            counterSum += product.getQuantity();
                            // For example, format id 0x12 masks to 0x10 and requires an address,
                            // while id 0x02 masks to 0 and doesn't.
                            if ((product.getBinaryFormatId() & 0x10L) > 0L) { // Set address visible if the content is pseudo
                                activity.addressRequired = true;
                            }
                            // if any of the products has errors set the flag
                            if (product.getErrors() != null && product.getErrors().length > 0) {
                                activity.hasBasketErrors = true;
                            }
                            // item row
                            View row = activity.getLayoutInflater().inflate(R.layout.row_basket_item, null);
                            // Index 0 puts each new row on top, so rows show in reverse response
                            // order and the last product appears first.
                            activity.itemsLayout.addView(row, 0);
                            activity.bindProductView(product, row);
                        }
                        // set cached count
                        UserSession.cachedCode = counterSum;
                        AnalyticsTracker.basket.track(1);

                        // state is only read for a non-empty basket; if the key is absent the
                        // JSONException ends processing with the rows already bound.
                        int basketState = data.getInt("state");
                        if (basketState >= 20) { // payed
                            // clear basket
                            UserSession.cachedCode = 0;
                            AnalyticsTracker.basket.track(1);

                            int openCount = 0;
                            boolean pseudoCount = false;
                            BasketProduct lastOpenProduct = null;
                            BasketProduct[] activityProducts = activity.products;

                            // Items without bit 0x10 are counted and given download records, and
                            // any item with the bit only sets pseudoCount; lastOpenProduct ends as
                            // the last downloadable item in array order.
                            for (BasketProduct product : activityProducts) {
                                if ((product.getBinaryFormatId() & 0x10L) == 0L) { // Not pseudo
                                    openCount++;
                                    DownloadManager.addDownloadRecord(product);
                                    lastOpenProduct = product;
                                } else {
                                    pseudoCount = true;
                                }
                            }

                            // One downloadable item opens its detail page, more than one opens the
                            // downloads screen, and none starts nothing. The basket activity
                            // finishes only when no item has bit 0x10, so otherwise it stays open
                            // to host the message dialog.
                            if (openCount == 1) {
                                // open last single content
                                Intent topIntent = new Intent(activity, ShopContentDetailActivity.class)
                                        .putExtra("contentId", (int) lastOpenProduct.getContentId())
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(topIntent);
                                if (!pseudoCount) activity.finish();
                            } else if (openCount > 1) {
                                // open downloads
                                activity.startActivity(new Intent(activity, DownloadsActivity.class));
                                if (!pseudoCount) activity.finish();
                            }

                            // Show alert
                            if (pseudoCount) {
                                // Its negative button leads to order follow-up, its positive one
                                // closes it, and dismissal goes to an ActivityDismissListener for
                                // this activity.
                                MessageDialog md = new MessageDialog(activity,
                                        activity.getString(R.string.shop_msg_thanks_shpoing),
                                        activity.getString(R.string.shop_msg_basket_will_send)
                                );
                                md.setButtonFromResource(DialogInterface.BUTTON_NEGATIVE, R.string.shop_lbl_orders_follow_up, new OrderFollowUpDialogListener(activity, md));
                                md.setButtonFromResource(DialogInterface.BUTTON_POSITIVE, R.string.public_lbl_confirm, new OkDialogListener(md));
                                md.setOnDismissListener(new ActivityDismissListener(activity, 0));
                                md.showRegular();
                            }

                            // report the purchase
                            ShopUtils.reportCartEvents(activity, 5, null,
                                    Arrays.<ShopProduct>asList(activity.products), activity.invoiceId, activity.purchaseData);
                            // Revenue is reported after the cart event, with the whole product
                            // list, downloadable and address-bound items alike, whatever the open
                            // count was.
                            ShopUtils.reportRevenue(Arrays.<ShopProduct>asList(activity.products), BasketActivity.requestCounter, activity.originalJson, activity.signature);
                        } else {
                            activity.invoiceId = data.getLong("id");

                            // discount code
                            activity.bookCode = data.getString("discount_code");
                            // transport_cost is kept in finalPrice, which is later added to the
                            // total and shown as the shipment cost.
                            activity.finalPrice = data.getDouble("transport_cost");
                            // With no discount code the entry field is cleared, editable and
                            // paired with the apply button; with a code the field shows it
                            // read-only and only the cancel button shows.
                            if (StringUtils.isEmpty(activity.bookCode)) {
                                activity.cancelDiscountButton.setVisibility(View.GONE);
                                activity.discountButton.setVisibility(View.VISIBLE);
                                activity.discountCodeEditText.setEnabled(true);
                                activity.discountCodeEditText.setText("");
                            } else {
                                activity.cancelDiscountButton.setVisibility(View.VISIBLE);
                                activity.discountButton.setVisibility(View.GONE);
                                activity.discountCodeEditText.setText(activity.bookCode);
                                activity.discountCodeEditText.setEnabled(false);
                            }

                            // pseudo contents
                            if (activity.addressRequired) {
                                activity.addressLayout.setVisibility(View.VISIBLE);
                                activity.transportMethodsLayout.setVisibility(View.VISIBLE);
                                activity.descriptionLayout.setVisibility(View.VISIBLE);
                                activity.shipmentCostLayout.setVisibility(View.VISIBLE);

                                // Description
                                if (data.has("description") && StringUtils.isEmpty(activity.descriptionText)) {
                                    activity.descriptionText = data.getString("description");
                                }

                                // Transport methods
                                if (activity.transportMethods.length() > 0 && data.has("is_transport_method_selectable") && data.getBoolean("is_transport_method_selectable")) {
                                    activity.transportMethodMissing = true;
                                    int selectedTransportMethodId = data.has("transport_method_id") ? data.getInt("transport_method_id") : -1;
                                    BasketActivity.fillTransportMethods(activity, activity.transportMethods, selectedTransportMethodId);
                                } else {
                                    activity.transportMethodsLayout.setVisibility(View.GONE);
                                }

                                // Address
                                if (data.has("address")) { // There is an address object
                                    JSONObject address = data.getJSONObject("address");
                                    if (address.has("recipient")) {  // Address has recipient as expected
                                        activity.recipientFirstName = address.getString("recipient");
                                        // The split uses a thin space first and a plain space if
                                        // that doesn't give exactly two parts. For "ab cd ef",
                                        // recipientLastName becomes "ab" and postalCode everything
                                        // after it and one separator, "cd ef"; a single word "ab"
                                        // gives equal lengths and an empty postalCode.
                                        String[] components = activity.recipientFirstName.split("\u2009");
                                        if (components.length != 2)
                                            components = activity.recipientFirstName.split(" ");
                                        // A recipient made only of plain spaces splits into an
                                        // empty array, hence the length check.
                                        activity.recipientLastName = components.length > 0 ? components[0] : "";
                                        activity.postalCode = activity.recipientFirstName.length() > activity.recipientLastName.length() ? activity.recipientFirstName.substring(activity.recipientLastName.length() + 1) : "";
                                    }
                                    // Each key is read only if present, so absent keys keep values
                                    // from an earlier load; province_name lands in address,
                                    // city_name in provinceName, postal_code in cityName and
                                    // address in description.
                                    if (address.has("phone"))
                                        activity.phone = address.getString("phone");
                                    if (address.has("province_name"))
                                        activity.address = address.getString("province_name");
                                    if (address.has("province_id"))
                                        activity.provinceId = address.getInt("province_id");
                                    if (address.has("city_name"))
                                        activity.provinceName = address.getString("city_name");
                                    if (address.has("city_id"))
                                        activity.cityId = address.getInt("city_id");
                                    if (address.has("postal_code"))
                                        activity.cityName = address.getString("postal_code");
                                    if (address.has("address"))
                                        activity.description = address.getString("address");
                                }
                                // bind editTexts
                                activity.recipientFirstNameTextView.removeTextChangedListener(activity.loadCallback);
                                // As bound: the first-name view shows recipientLastName, the
                                // last-name view postalCode, the province view address, the city
                                // view provinceName, the postal-code view cityName and the address
                                // view description.
                                activity.recipientFirstNameTextView.setText(activity.recipientLastName);
                                activity.recipientLastNameTextView.removeTextChangedListener(activity.loadCallback);
                                activity.recipientLastNameTextView.setText(activity.postalCode);
                                activity.recipientLastNameTextView.setOnEditorActionListener(new EditorActionHandler(this, 1));
                                // The province and city views have no watcher removed here and
                                // none added below.
                                activity.provinceTextView.setText(activity.address);
                                activity.cityTextView.setText(activity.provinceName);
                                activity.postalCodeTextView.removeTextChangedListener(activity.loadCallback);
                                activity.postalCodeTextView.setText(activity.cityName);
                                activity.phoneTextView.removeTextChangedListener(activity.loadCallback);
                                activity.phoneTextView.setText(activity.phone);
                                activity.addressTextView.removeTextChangedListener(activity.loadCallback);
                                activity.addressTextView.setText(activity.description);
                                activity.descriptionTextView.removeTextChangedListener(activity.errorCallback);
                                activity.descriptionTextView.setText(activity.descriptionText);

                                // show apply button
                                activity.setApplyAddressVisible(
                                        StringUtils.isEmpty(activity.address) && StringUtils.isEmpty(activity.provinceName)
                                                && StringUtils.isEmpty(activity.description) && StringUtils.isEmpty(activity.phone)
                                                && StringUtils.isEmpty(activity.cityName)
                                );

                                PersianUtils.applyDefaultFont(activity.addressLayout);
                                PersianUtils.applyDefaultFont(activity.transportMethodsLayout);
                                PersianUtils.applyDefaultFont(activity.descriptionLayout);
                                activity.recipientFirstNameTextView.addTextChangedListener(activity.loadCallback);
                                activity.recipientLastNameTextView.addTextChangedListener(activity.loadCallback);
                                activity.phoneTextView.addTextChangedListener(activity.loadCallback);
                                activity.postalCodeTextView.addTextChangedListener(activity.loadCallback);
                                activity.addressTextView.addTextChangedListener(activity.loadCallback);
                                activity.descriptionTextView.addTextChangedListener(activity.errorCallback);
                            } else {
                                activity.addressLayout.setVisibility(View.GONE);
                                activity.transportMethodsLayout.setVisibility(View.GONE);
                                activity.descriptionLayout.setVisibility(View.GONE);
                                activity.shipmentCostLayout.setVisibility(View.GONE);
                            }

                            // invoice information
                            activity.discountAmount = data.getDouble("price");
                            if (data.has("discounted_price")) {
                                activity.shipmentCost = activity.discountAmount - data.getDouble("discounted_price");
                            } else {
                                activity.shipmentCost = 0;
                            }
                            activity.totalPrice = activity.discountAmount - activity.shipmentCost + activity.finalPrice;
                            activity.priceTextView.setText(PersianUtils.formatPrice(activity.discountAmount, true));
                            // A difference of zero or less, as when discounted_price is absent or
                            // not below price, shows the zero-price label in local digits instead
                            // of an amount.
                            activity.discountTextView.setText(activity.shipmentCost <= 0 ?
                                    PersianUtils.toLocalDigits(activity.getString(R.string.shop_lbl_zero_price)) :
                                    PersianUtils.formatPrice(activity.shipmentCost, true)
                            );
                            activity.finalPriceTextView.setText(PersianUtils.formatPrice(activity.totalPrice, true));
                            activity.shipmentCostTextView.setText(PersianUtils.formatPrice(activity.finalPrice, true));

                            // bind errors
                            activity.errors = TypedError.parseList(data.getJSONArray("errors"));
                            // hide the error notice and show the server message, if any

                            activity.basketErrorTextView.clearAnimation();
                            activity.basketErrorTextView.setVisibility(View.GONE);
                            // The message comes from the top-level response, not from data, and an
                            // empty one shows no dialog.
                            if (response.has("msg")) {
                                String msg = response.getString("msg");
                                if (!StringUtils.isEmpty(msg)) activity.showNoticeDialog(msg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            // Modes 1 and 2 ignore the response body and simply load the basket again.
            case 1: {
                activity.refreshBasket();
            }
            break;

            case 2: {
                activity.refreshBasket();
            }
            break;

            // Mode 3 lists cities. The entry whose id equals cityId is preselected, otherwise
            // the first one.
            case 3: {
                try {
                    JSONArray array = response.getJSONArray("data");
                    String[] titles = new String[array.length()];
                    int[] ids = new int[array.length()];
                    int selectedIndex = 0;
                    for (int i = 0, length = array.length(); i < length; i++) {
                        JSONObject city = array.getJSONObject(i);
                        titles[i] = city.getString("name");
                        ids[i] = city.getInt("id");
                        // With duplicate ids the last match wins; with none, index 0 stays
                        // selected.
                        if (ids[i] == activity.cityId) selectedIndex = i;
                    }
                    new ChooseItemsDialog(activity, activity.getString(R.string.player_lbl_address_cities),
                            titles, selectedIndex, new androidx.appcompat.app.ChooseItemClickListener(this, 2, ids, titles)).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case 4:
                // addressChanged is cleared before buyClicked runs, so that call sees it false.
                activity.addressChanged = false;
                activity.buyClicked(null);
                break;
        }
    }

    @Override
    public void requestFailed(int errorCode, String message) {
        switch (mode) {
            // A failed basket load shows the message and falls back to the empty-basket layout;
            // the other modes only show the message.
            default: {
                activity.showNoticeDialog(message);
                activity.invoiceLayout.setVisibility(View.GONE);
                activity.buyButton.setVisibility(View.GONE);
                activity.emptyLayout.setVisibility(View.VISIBLE);
            }
            break;

            case 1: {
                activity.showNoticeDialog(message);
            }
            break;

            case 2: {
                activity.showNoticeDialog(message);
            }
            break;

            case 3: {
                activity.showNoticeDialog(message);
            }
            break;

            case 4: {
                activity.showNoticeDialog(message);
            }
            break;
        }
    }

    @Override
    public void start() {
        // The image is made visible before its background animation starts; the background must be
        // an AnimationDrawable or the cast throws.
        activity.productLoadingImage.setVisibility(View.VISIBLE);
        ((AnimationDrawable) activity.productLoadingImage.getBackground()).start();
    }

    @Override
    public void stop() {
        // Only the image is hidden; the next start call restarts the animation.
        activity.productLoadingImage.setVisibility(View.GONE);
    }
}
