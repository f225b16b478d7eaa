/*
 * Models a store product read from server JSON and decides, from price, discount, format and the
 * user's activation counts, whether it can be bought, downloaded, read or skimmed. parse fills the
 * catalogue fields, and parseOwnData then adds the per-user activation, rating and skim data to
 * the same object. isBuy, isAvailableDownload, isSkimAllowed and isReadable build on each other
 * and on getFinalPrice. buy adds the product to the server basket through ShopApi and opens the
 * basket screen; on failure it shows an ErrorDialog whose buttons use DialogButtonListener and
 * ButtonClickListener.
 */
package com.taldedor.player.data_access.structure;

import android.app.Activity;
import android.content.Intent;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.BasketActivity;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.utils.LabelItem;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.ShopUtils;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;

import app.dialog.ErrorDialog;
import app.net.ApiResponseListener;
import app.net.ShopApi;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopProduct extends Product {
    public static final String TAG = "TALDEDOR_SHOP_PRODUCT";
    /**
     * Holds a percentage, not a fraction, because getFinalPrice divides it by 100.
     */
    private double discount;
    private String downloadLink;
    private int fileSize;
    private String message;
    private float myRate;
    private double price;
    private int productFormats;
    private float rateAverage;
    private int rateCount;
    private float rateMax;
    private String size;
    /**
     * Kept out of Java serialization. setTags parses it from text, and getTags turns it into
     * LabelItems on each call.
     */
    private transient JSONArray tags;
    private int totalActivation;
    private int usedActivation;
    private boolean activated = false;
    private boolean salable = false;
    /**
     * Set by parseOwnData when the activation text is exactly {}. isBuy then looks only at the
     * final price.
     */
    private boolean isNotLogin = false;
    private String currency = "";
    private boolean skimAllowed = false;

    /**
     * The keys id, format_id, name, price, download_link and size are required, and a missing one
     * throws JSONException. The other keys are read only when present, so a missing optional field
     * keeps its default of 0, false or null. Once rate is present, it must hold count, avg and
     * max.
     */
    public static ShopProduct parse(JSONObject jSONObject) throws JSONException {
        ShopProduct shopProduct = new ShopProduct();
        shopProduct.setProductId(jSONObject.getLong("id"));
        shopProduct.setFormatId(jSONObject.getInt("format_id"));
        shopProduct.setName(jSONObject.getString("name"));
        shopProduct.setPrice(jSONObject.getDouble("price"));
        if (jSONObject.has("rate")) {
            JSONObject jSONObject2 = jSONObject.getJSONObject("rate");
            shopProduct.setRateCount(jSONObject2.getInt("count"));
            shopProduct.setRateAverage((float) jSONObject2.getDouble("avg"));
            shopProduct.setRateMax((float) jSONObject2.getDouble("max"));
        }
        if (jSONObject.has("people")) {
            shopProduct.setPeople(jSONObject.getString("people"));
        }
        if (jSONObject.has("discount_percent")) {
            shopProduct.setDiscount(jSONObject.getDouble("discount_percent"));
        }
        if (jSONObject.has("product_formats")) {
            shopProduct.setProductFormats(jSONObject.getInt("product_formats"));
        }
        if (jSONObject.has("state")) {
            shopProduct.setState(jSONObject.getInt("state"));
        }
        if (jSONObject.has("admin_id")) {
            shopProduct.setAdminId(jSONObject.getInt("admin_id"));
        }
        if (jSONObject.has("admin_name")) {
            shopProduct.setAdminName(jSONObject.getString("admin_name"));
        }
        if (jSONObject.has("is_salable")) {
            shopProduct.setSalable(jSONObject.getBoolean("is_salable"));
        }
        if (jSONObject.has("attributes")) {
            shopProduct.setAttributes(jSONObject.getString("attributes"));
        }
        // tags is read as text and reparsed into an array by setTags.
        if (jSONObject.has("tags")) {
            shopProduct.setTags(jSONObject.getString("tags"));
        }
        shopProduct.setDownloadLink(jSONObject.getString("download_link"));
        shopProduct.setSize(jSONObject.getString("size"));
        if (jSONObject.has("file_size")) {
            shopProduct.setFileSize(jSONObject.getInt("file_size"));
        }
        return shopProduct;
    }

    /**
     * Each element needs an object with id and name keys. An element that fails is skipped without
     * being reported, and a null array yields an empty list.
     */
    private static ArrayList<LabelItem> tagParser(JSONArray jSONArray) {
        ArrayList<LabelItem> arrayList = new ArrayList<>();
        if (jSONArray != null) {
            for (int i = 0; i < jSONArray.length(); i++) {
                try {
                    LabelItem labelItem = new LabelItem();
                    labelItem.code = jSONArray.getJSONObject(i).getString("id");
                    labelItem.displayName = jSONArray.getJSONObject(i).getString("name");
                    arrayList.add(labelItem);
                } catch (JSONException e) {
                    e.getMessage();
                }
            }
        }
        return arrayList;
    }

    /**
     * When the user is logged out, this only opens LoginActivity with a description and a button
     * label, and returns without touching the basket. Otherwise it takes the referrer from the
     * current activity's intent, sends it with the basket request and, if present, copies it with
     * the product id onto the BasketActivity intent.
     */
    public void buy(Activity activity, StartStopListener startStopListener) {
        if (UserSession.isLoggedOut()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("description", activity.getString(R.string.player_msg_login_description));
            intent.putExtra("submitText", activity.getString(R.string.player_lbl_login_button));
            activity.startActivity(intent);
            return;
        }
        Intent intent2 = activity.getIntent();
        final String stringExtra = intent2.getStringExtra("referrer");
        final Intent intent3 = new Intent(activity, BasketActivity.class);
        if (stringExtra != null) {
            intent3.putExtra("referrer", stringExtra);
            intent3.putExtra("productId", getProductId());
        }
        ShopApi.addProductToBasket(startStopListener, 0L, getProductId(), stringExtra, new ApiResponseListener() {
            @Override
            public void requestCompleted(JSONObject jSONObject) {
                // Removing before posting leaves a single pending UserSession.lock run,
                // rescheduled to one second after the latest successful add.
                PlayerApp.mainHandler.removeCallbacks(UserSession.lock);
                PlayerApp.mainHandler.postDelayed(UserSession.lock, 1000L);
                try {
                    if (jSONObject.has("msg")) {
                        // A non-empty msg is shown as a toast, but the basket opens and the cart
                        // event is reported either way.
                        if (jSONObject.getString("msg").length() > 0) {
                            PlayerApp.showToast(1, jSONObject.getString("msg"));
                        }
                    }
                    activity.startActivity(intent3);
                    ShopUtils.reportCartEvents(activity, 2, null, Collections.singletonList(ShopProduct.this), 0L, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailed(int i, String str) {
                // 452: offer cancelling the discount code or opening the basket
                if (i == 452) {
                    // The cancel-discount button calls applyDiscount with an empty code and, on
                    // success, reruns buy from the start, including the login check; on failure it
                    // only shows a toast. The dialog is dismissed at once, without waiting for
                    // that request.
                    final ErrorDialog dialog = new ErrorDialog(activity, PersianUtils.reshapeText(str));
                    dialog.setButton(-1, R.string.shop_lbl_cancel_discount_code, view -> {
                        ShopApi.applyDiscount(startStopListener, 0L, "", new ApiResponseListener() {
                            @Override
                            public void requestCompleted(JSONObject response) {
                                ShopProduct.this.buy(activity, startStopListener);
                            }

                            @Override
                            public void requestFailed(int code, String msg) {
                                PlayerApp.showToast(0, msg);
                            }
                        });
                        dialog.dismiss();
                    });
                    // The negative button opens the basket and then dismisses the dialog
                    // (DialogButtonListener kind 0).
                    dialog.setButton(-2, R.string.shop_lbl_shopping_basket, new DialogButtonListener(activity, intent3, dialog));
                    dialog.show();
                    return;
                }
                // For any other failure code, confirm only dismisses (ButtonClickListener kind 1),
                // and the positive button dismisses and then opens the basket
                // (DialogButtonListener kind 1).
                ErrorDialog dialog = new ErrorDialog(activity, PersianUtils.reshapeText(str));
                dialog.setButton(-2, R.string.public_lbl_confirm, new ButtonClickListener(dialog, 1));
                dialog.setButton(-1, R.string.shop_lbl_shopping_basket, new DialogButtonListener(dialog, activity, intent3));
                dialog.show();
            }
        });
    }

    public double getDiscount() {
        return this.discount;
    }

    public String getDownloadLink() {
        return this.downloadLink;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    /**
     * Example: price 50000 with discount 20 gives 50000 * (1 - 0.2) = 40000. A discount of 100
     * gives 0, which the predicates below treat as free.
     */
    public double getFinalPrice() {
        return this.price * (1.0d - (this.discount / 100.0d));
    }

    public String getFinalPriceString() {
        return PersianUtils.formatPrice(getFinalPrice(), true);
    }

    public String getMessage() {
        return this.message;
    }

    public float getMyRate() {
        return this.myRate;
    }

    public double getPrice() {
        return this.price;
    }

    public String getPriceString() {
        return PersianUtils.formatPrice(this.price, true);
    }

    public int getProductFormats() {
        return this.productFormats;
    }

    public float getRateAverage() {
        return this.rateAverage;
    }

    public int getRateCount() {
        return this.rateCount;
    }

    public float getRateMax() {
        return this.rateMax;
    }

    public String getSize() {
        return this.size;
    }

    /**
     * Reparses on every call, so each call returns a new list, which is empty when no tags were
     * set.
     */
    public ArrayList<LabelItem> getTags() {
        return tagParser(this.tags);
    }

    public int getTotalActivation() {
        return this.totalActivation;
    }

    public int getUsedActivation() {
        return this.usedActivation;
    }

    public boolean hasDiscount() {
        return this.discount > 0.0d;
    }

    public boolean isActivated() {
        return this.activated;
    }

    // bit 2 of the format flags marks an audio book
    public boolean isAudioBook(int i) {
        // Uses only the argument, not this product's fields: 3 has the masked bit and returns
        // true, while 4 returns false.
        return (i & 2L) == 2L;
    }

    /**
     * Printed-text formats never qualify. Any other item qualifies when it is free, activated or
     * has activations left: total 3 with used 2 qualifies, while total 2 with used 2 does not
     * unless it is free or activated.
     */
    public boolean isAvailableDownload() {
        return getFormatId() != ProductFormatType.TEXT_PRINTED.getId() && (getFinalPrice() == 0.0d || this.activated || this.totalActivation > this.usedActivation);
    }

    /**
     * Unsalable items are never buyable, and salable printed items always are. For other formats,
     * when isNotLogin is set any non-free item is buyable. Otherwise an item is buyable only when
     * it is not free, not activated and both activation counts are zero, so any activation history
     * hides the buy option.
     */
    public boolean isBuy() {
        if (!isSalable()) {
            return false;
        }
        if (getFormatId() == ProductFormatType.TEXT_PRINTED.getId()) {
            return true;
        }
        return this.isNotLogin ? getFinalPrice() != 0.0d : (this.activated || getFinalPrice() == 0.0d || this.totalActivation != 0 || this.usedActivation != 0) ? false : true;
    }

    /**
     * True for a paid, non-activated item with at least one activation, all of them used, as with
     * total 2 and used 2. A total of 0 never counts.
     */
    public boolean isDuplicated() {
        if (this.activated || getFinalPrice() == 0.0d) {
            return false;
        }
        int i = this.totalActivation;
        return i <= this.usedActivation && i >= 1;
    }

    /**
     * Printed text is never readable. Other items are readable when isAvailableDownload holds, or
     * when both isBuy and isSkimAllowed hold.
     */
    public boolean isReadable() {
        return getFormatId() != ProductFormatType.TEXT_PRINTED.getId() && ((!isBuy() || !isSkimAllowed()) && !isAvailableDownload() ? false : true);
    }

    public boolean isSalable() {
        return this.salable;
    }

    /**
     * Applies only to non-printed items that cannot be downloaded. A logged-out session may always
     * skim; a logged-in one only when parseOwnData set skimAllowed.
     */
    public boolean isSkimAllowed() {
        return getFormatId() != ProductFormatType.TEXT_PRINTED.getId() && !isAvailableDownload() && (UserSession.isLoggedOut() || this.skimAllowed);
    }

    /**
     * Only adds user fields, so it is meant to run on an object that parse has already filled.
     * activation is read as text and reparsed. Text of exactly {} sets isNotLogin and skips the
     * activation counts, currency, message and my_rate. A total or used given as empty or null
     * text counts as 0.
     */
    public void parseOwnData(JSONObject jSONObject) throws JSONException {
        boolean z = false;
        if (jSONObject.getString("activation").equals("{}")) {
            this.isNotLogin = true;
        } else {
            JSONObject jSONObject2 = new JSONObject(jSONObject.getString("activation"));
            if (jSONObject2.getString("total").equals("null") || jSONObject2.getString("total").equals("")) {
                setTotalActivation(0);
            } else {
                setTotalActivation(jSONObject2.getInt("total"));
            }
            if (jSONObject2.getString("used").equals("null") || jSONObject2.getString("used").equals("")) {
                setUsedActivation(0);
            } else {
                setUsedActivation(jSONObject2.getInt("used"));
            }
            // activated stays false when the key is absent.
            if (jSONObject2.has("activated") && jSONObject2.getBoolean("activated")) {
                z = true;
            }
            setActivated(z);
            // currency is required whenever activation data is present.
            this.currency = jSONObject.getString("currency");
            if (jSONObject.has("message")) {
                this.message = jSONObject.getString("message");
            }
            if (jSONObject.has("my_rate")) {
                this.myRate = (float) jSONObject.getDouble("my_rate");
            }
        }
        // Any activation, or a missing skim key, turns skimming off. With skim present and no
        // activations, allow sets the value; if allow is absent, the earlier value stays.
        if (getTotalActivation() > 0 || !jSONObject.has("skim")) {
            this.skimAllowed = false;
            return;
        }
        JSONObject jSONObject3 = jSONObject.getJSONObject("skim");
        if (jSONObject3.has("allow")) {
            this.skimAllowed = jSONObject3.getBoolean("allow");
        }
    }

    public void setActivated(boolean z) {
        this.activated = z;
    }

    public void setDiscount(double d) {
        this.discount = d;
    }

    public void setDownloadLink(String str) {
        this.downloadLink = str;
    }

    public void setFileSize(int i) {
        this.fileSize = i;
    }

    public void setMyRate(float f) {
        this.myRate = f;
    }

    public void setPrice(double d) {
        this.price = d;
    }

    public void setProductFormats(int i) {
        this.productFormats = i;
    }

    public void setRateAverage(float f) {
        this.rateAverage = f;
    }

    public void setRateCount(int i) {
        this.rateCount = i;
    }

    public void setRateMax(float f) {
        this.rateMax = f;
    }

    public void setSalable(boolean z) {
        this.salable = z;
    }

    public void setSize(String str) {
        this.size = str;
    }

    /**
     * Empty text, or text that is not a valid JSON array, leaves any earlier tags unchanged.
     */
    public void setTags(String str) {
        try {
            if (!StringUtils.isEmpty(str)) {
                this.tags = new JSONArray(str);
            }
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
        }
    }

    public void setTotalActivation(int i) {
        this.totalActivation = i;
    }

    public void setUsedActivation(int i) {
        this.usedActivation = i;
    }

    /**
     * Each product entry counts as a quantity of one.
     */
    public int getQuantity() {
        return 1;
    }
}
