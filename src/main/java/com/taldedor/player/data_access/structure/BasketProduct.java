/*
 * Represents one line of a shopping basket, built from server JSON by parse and layered on
 * ShopProduct, whose setters hold the shared product fields. It adds the discounted price, count,
 * content and binary format ids, the stored cover link and any typed errors. The cover getter
 * converts the stored link through ShopUtils.toWebpUrl unless told not to.
 */
package com.taldedor.player.data_access.structure;

import com.taldedor.player.utils.ShopUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BasketProduct extends ShopProduct {
    public static final String TAG = "TALDEDOR_BASKET_PRODUCT";

    private String coverLink;
    private double finalPrice;
    private int quantity;
    private long contentId;
    private int binaryFormatId;
    private TypedError[] errors;

    /**
     * Every key except errors is required, and a missing one throws JSONException. cover_link is
     * itself an object whose inner cover_link key is read. errors defaults to an empty array, so
     * getErrors returns non-null after parse.
     */
    public static BasketProduct parse(JSONObject json) throws JSONException {
        BasketProduct product = new BasketProduct();
        product.setProductId(json.getLong("product_id"));
        product.setName(json.getString("name"));
        product.setPrice(json.getDouble("price"));
        // finalPrice comes from discounted_price and quantity from count; both are returned by the
        // overriding getters.
        product.setFinalPrice(json.getDouble("discounted_price"));
        product.setCoverLink(ShopUtils.getStringOrNull(json.getJSONObject("cover_link"), "cover_link"));
        product.setContentId(json.getLong("content_id"));
        product.setFormatId(json.getInt("format_id"));
        product.setBinaryFormatId(json.getInt("binary_format_id"));
        product.setDownloadLink(json.getString("download_link"));
        product.setQuantity(json.getInt("count"));
        product.setFileSize(json.getInt("file_size"));
        product.setAttributes(json.getString("product_attributes"));
        if(json.has("errors"))
            product.setErrors(TypedError.parseList(json.getJSONArray("errors")));
        else
            product.setErrors(new TypedError[0]);
        return product;
    }

    /**
     * Basket lines always report as salable, whatever the base class decides.
     */
    @Override
    public boolean isSalable() {
        return true;
    }

    public int getBinaryFormatId() {
        return binaryFormatId;
    }

    public void setBinaryFormatId(int binaryFormatId) {
        this.binaryFormatId = binaryFormatId;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getCoverLink() {
        return getCoverLink(true);
    }

    public void setCoverLink(String coverLink) {
        this.coverLink = coverLink;
    }

    public TypedError[] getErrors() {
        return errors;
    }

    public void setErrors(TypedError[] errors) {
        this.errors = errors;
    }

    @Override
    public double getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(double finalPrice) {
        this.finalPrice = finalPrice;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Pass false to get the link as stored; the no-argument getter passes true.
     */
    public String getCoverLink(boolean setUrlWithRes) {
        if(setUrlWithRes)
            return ShopUtils.toWebpUrl(coverLink);
        else
            return coverLink;
    }
}
