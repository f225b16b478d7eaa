/*
 * Holds the shared data of a shop listing: price and discount ranges, rating, visit count,
 * publisher name and avatar, and a JSON list of display attributes. Subclasses fill these by
 * calling parse first and then setting their own id, name and cover link, and they supply the
 * cover image and its path. Optional JSON keys that are absent leave their fields at the Java
 * defaults (0, 0.0 or null). The price and display methods turn these fields into text through app
 * string resources, PersianUtils and StringUtils.
 */
package com.taldedor.player.data_access.structure;

import android.graphics.Bitmap;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShopItem {

    public static final String TAG = "TALDEDOR_SHOP_ITEM";

    private String coverLink;
    private int id;
    private String name;
    private String display;

    private double minPrice;
    private double maxPrice;

    private int productFormats;
    private int state;
    private long visitCount;

    private long rateCount;
    private float rateAvg;

    private String adminAvatarUrl;
    private String adminName;

    private int typeId;

    private double minDiscountedPrice;
    private double maxDiscountedPrice;
    private int minDiscountPercent;
    private int maxDiscountPercent;
    /**
     * Starts as an empty string and is replaced only when the JSON has a currency key.
     */
    private String currency = "";

    /**
     * Multiplies before dividing, so integer division truncates the discount: price 999 at 15
     * percent gives 999 - 14985/100 = 999 - 149 = 850.
     */
    private int calculateDiscount(int price, int discountPercent) {
        return price - discountPercent * price / 100;
    }

    public String getAdminAvatarUrl() {
        return adminAvatarUrl;
    }

    public String getAdminName() {
        return adminName;
    }

    public abstract Bitmap getImageCover();

    public abstract String getImagePath();

    public String getCoverLink() {
        return coverLink;
    }

    /**
     * Expects display to hold a JSON array whose elements each re-parse as objects with title and
     * name keys; a missing key throws JSONException. Every entry adds a newline followed by
     * "title: name", and the leading newline is then cut off. Each entry adds at least three
     * characters, so any non-empty result is trimmed, while an empty array returns "". For two
     * entries with titles A and B and names x and y the result is "A: x\nB: y".
     */
    public String getDisplay() throws JSONException {
        JSONArray array = new JSONArray(display);

        StringBuilder result = new StringBuilder();
        for (int i=0; i<array.length(); i++) {
            JSONObject jObj = new JSONObject(array.getString(i));

            result.append("\n");
            result.append(jObj.getString("title"));
            result.append(": ");
            result.append(jObj.getString("name"));
        }

        String displayText = result.toString();
        if (displayText.length() > 2)
            displayText = displayText.substring(1);

        return displayText;
    }

    public String getDisplayJsonItems() {
        return display;
    }

    public int getId() {
        return id;
    }

    public int getMaxDiscountPercent() {
        return maxDiscountPercent;
    }

    public double getMaxDiscountedPrice() {
        return maxDiscountedPrice;
    }

    public int getMinDiscountPercent() {
        return minDiscountPercent;
    }

    public double getMinDiscountedPrice() {
        return minDiscountedPrice;
    }

    public String getName() {
        return name;
    }

    /**
     * With equal min and max prices, the result is one formatted price, optionally after the
     * label. Otherwise the range template's min_price and max_price placeholders are filled in,
     * and the label prefix is dropped even when withCurrency is true. Only the last figure is
     * formatted with the flag set to true.
     */
    public String getPrice(boolean withCurrency) {
        String price = withCurrency ? PlayerApp.context.getString(R.string.shop_lbl_paid_price) + " : " : "";
        if (minPrice == maxPrice)
            return price + PersianUtils.formatPrice(minPrice, true);
        else
            return StringUtils.replacePlaceholders(PlayerApp.context.getString(R.string.shop_lbl_price_min_max), new String[]{"min_price", "max_price"}, new String[]{PersianUtils.formatPrice(minPrice, false), PersianUtils.formatPrice(maxPrice, true)});
    }

    /**
     * The single-or-range choice compares the undiscounted prices, not the discounted ones. When
     * the discounted-price keys were absent, those fields stay at 0, so 0 is what gets formatted.
     */
    public String getPriceWithDiscount() {
        String price = " ";
        if (minPrice == maxPrice)
            return price + PersianUtils.formatPrice(getMinDiscountedPrice(), true);
        else
            return StringUtils.replacePlaceholders(PlayerApp.context.getString(R.string.shop_lbl_price) + " " + PlayerApp.context.getString(R.string.shop_lbl_price_min_max), new String[]{"min_price", "max_price"}, new String[]{PersianUtils.formatPrice(getMinDiscountedPrice(), false), PersianUtils.formatPrice(getMaxDiscountedPrice(), true)});
    }

    public int getProductFormats() {
        return productFormats;
    }

    public float getRateAvg() {
        return rateAvg;
    }

    public long getRateCount() {
        return rateCount;
    }

    public int getState() {
        return state;
    }

    public int getTypeId() {
        return typeId;
    }

    public long getVisitCount() {
        return visitCount;
    }

    /**
     * The percents default to 0 when their keys are absent, which reads as no discount.
     */
    public boolean hasDiscount() {
        return minDiscountPercent > 0 || maxDiscountPercent > 0;
    }

    /**
     * Tests bit value 2 of the argument, not of the stored field: 3 gives true and 5 gives false.
     */
    public boolean isAudioBook(int productFormats) {
        return (productFormats & 2L) == 2L;
    }

    public boolean isContentGroupItem() {
        return this instanceof ShopContentGroupItem;
    }

    public boolean isContentItem() {
        return this instanceof ShopContentItem;
    }

    /**
     * Only the lower bound is checked, so a range from 0 to 500 counts as free.
     */
    public boolean isFree() {
        return minPrice == 0;
    }

    /**
     * type_id, display, min_price and max_price are required and throw JSONException when missing;
     * every other key is read only if present.
     */
    public void parse(JSONObject object) throws JSONException {
        setTypeId(object.getInt("type_id"));

        if (object.has("currency")) {
            currency = object.getString("currency");
        }

        setDisplay(object.getString("display"));

        setMinPrice(object.getDouble("min_price"));
        setMaxPrice(object.getDouble("max_price"));

        if (object.has("min_discounted_price"))
            setMinDiscountedPrice(object.getDouble("min_discounted_price"));

        if (object.has("max_discounted_price"))
            setMaxDiscountedPrice(object.getDouble("max_discounted_price"));

        if (object.has("discount_min_percent"))
            setMinDiscountPercent(object.getInt("discount_min_percent"));

        if (object.has("discount_max_percent"))
            setMaxDiscountPercent(object.getInt("discount_max_percent"));

        if (object.has("product_formats"))
            setProductFormats(object.getInt("product_formats"));

        if (object.has("product_states"))
            setState(object.getInt("product_states"));

        if (object.has("visit_count"))
            setVisitCount(object.getLong("visit_count"));

        // A rate object that is present must hold both count and avg, or parsing throws.
        if (object.has("rate")) {
            JSONObject rate = object.getJSONObject("rate");
            setRateCount(rate.getLong("count"));
            setRateAvg((float) rate.getDouble("avg"));
        }

        if (object.has("admin_name")) {
            setAdminName(object.getString("admin_name"));
        }

        if (object.has("admin_logo_url")) {
            setAdminAvatarUrl(object.getString("admin_logo_url"));
        }
    }

    public void setAdminAvatarUrl(String adminAvatarUrl) {
        this.adminAvatarUrl = adminAvatarUrl;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setCoverLink(String coverLink) {
        this.coverLink = coverLink;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaxDiscountPercent(int discount) {
        maxDiscountPercent = discount;
    }

    public void setMaxDiscountedPrice(double maxDiscountedPrice) {
        this.maxDiscountedPrice = maxDiscountedPrice;
    }

    public void setMaxPrice(double price) {
        maxPrice = price;
    }

    public void setMinDiscountPercent(int discount) {
        minDiscountPercent = discount;
    }

    public void setMinDiscountedPrice(double minDiscountedPrice) {
        this.minDiscountedPrice = minDiscountedPrice;
    }

    public void setMinPrice(double price) {
        minPrice = price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductFormats(int productFormats) {
        this.productFormats = productFormats;
    }

    public void setRateAvg(float rateAvg) {
        this.rateAvg = rateAvg;
    }

    public void setRateCount(long rateCount) {
        this.rateCount = rateCount;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setVisitCount(long visitCount) {
        this.visitCount = visitCount;
    }
}
