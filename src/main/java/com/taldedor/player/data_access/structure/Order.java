/*
 * Parses an invoice JSON object into an order with an optional shipping address, status texts,
 * money totals and its products. parse fills each field through the setters. It computes the
 * discount and the final price instead of reading them. Products are parsed one by one with
 * BasketProduct.parse into an array sized from the JSON array.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * data structure for order object
 *
 */
public class Order {

    /**
     * Read from the JSON "id" key.
     */
    private long invoiceId;
    private String discountCode;
    private int state;
    /**
     * True only when parse found an "address" object; otherwise the address fields keep their
     * defaults (null or 0).
     */
    private boolean hasAddress;
    private String stateTitle;
    private String adminDescription;
    private String trackingCode;
    private String trackingInfoLink;
    private String factorNumber;
    private String createDate;
    private String paymentDate;
    /**
     * price comes from the JSON, while discount and finalPrice are derived from it in parse.
     */
    private double price;
    private double shipmentCost;
    private double discount;
    private double finalPrice;
    private String address;
    private String postalCode;
    private String provinceName;
    private String cityName;
    private int provinceId;
    private int cityId;
    private String recipient;
    private String phone;
    private BasketProduct[] products;

    public static Order parse(JSONObject j) throws JSONException {
        Order order = new Order();
        order.setInvoiceId(j.getLong("id"));
        // "discount_code" is required: getString throws JSONException when it is absent.
        order.setDiscountCode(j.getString("discount_code"));
        // Once an address object is present, all eight of its keys are required.
        if (j.has("address")) {
            order.setHasAddress(true);
            JSONObject address = j.getJSONObject("address");
            order.setProvinceName(address.getString("province_name"));
            order.setCityName(address.getString("city_name"));
            order.setProvinceId(address.getInt("province_id"));
            order.setCityId(address.getInt("city_id"));
            order.setRecipient(address.getString("recipient"));
            order.setPhone(address.getString("phone"));
            order.setPostalCode(address.getString("postal_code"));
            order.setAddress(address.getString("address"));
        } else {
            order.setHasAddress(false);
        }
        // "state" is required; the optional fields below stay null when their keys are missing.
        order.setState(j.getInt("state"));
        if (j.has("state_title")) {
            order.setStateTitle(j.getString("state_title"));
        }
        if (j.has("admin_description")) {
            order.setAdminDescription(j.getString("admin_description"));
        }
        if (j.has("tracking_code")) {
            order.setTrackingCode(j.getString("tracking_code"));
        }
        if (j.has("tracking_info_link")) {
            order.setTrackingInfoLink(j.getString("tracking_info_link"));
        }
        if (j.has("factor_number")) {
            order.setFactorNumber(j.getString("factor_number"));
        }
        if (j.has("create_date")) {
            order.setCreateDate(j.getString("create_date"));
        }
        if (j.has("payment_date")) {
            order.setPaymentDate(j.getString("payment_date"));
        }
        // "price" and "transport_cost" are required.
        order.setPrice(j.getDouble("price"));
        // Reset to 0 so that an order without discounted_price carries no discount. Example: price
        // 100000, discounted_price 80000 and transport_cost 15000 give discount 20000 and final
        // price 100000 - 20000 + 15000 = 95000.
        order.setDiscount(0);
        if(j.has("discounted_price")) {
            order.setDiscount(order.getPrice() - j.getDouble("discounted_price"));
        }
        order.setShipmentCost(j.getDouble("transport_cost"));
        // Must run after price, discount and shipment cost are set, because it reads all three
        // through the getters.
        order.setFinalPrice(order.getPrice() - order.getDiscount() + order.getShipmentCost());

        // "products" is required; an empty JSON array gives a zero-length array.
        JSONArray products = j.getJSONArray("products");
        order.setProducts(new BasketProduct[products.length()]);
        // The loop is bounded by the array just created, so each JSON index fills the same array
        // slot.
        for (int i = 0; i < order.getProducts().length; i++) {
            BasketProduct basketProduct = BasketProduct.parse(products.getJSONObject(i));
            order.getProducts()[i] = basketProduct;
        }
        return order;
    }

    public String getAddress() {
        return address;
    }

    public String getAdminDescription() {
        return adminDescription;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public double getDiscount() {
        return discount;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public String getFactorNumber() {
        return factorNumber;
    }

    public double getFinalPrice() {
        return finalPrice;
    }

    public long getInvoiceId() {
        return invoiceId;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Returns the field itself, so writes into the array change the order; parse fills the array
     * this way.
     */
    public BasketProduct[] getProducts() {
        return products;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getRecipient() {
        return recipient;
    }

    public double getShipmentCost() {
        return shipmentCost;
    }

    public int getState() {
        return state;
    }

    public String getStateTitle() {
        return stateTitle;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public String getTrackingInfoLink() {
        return trackingInfoLink;
    }

    public boolean isHasAddress() {
        return hasAddress;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAdminDescription(String adminDescription) {
        this.adminDescription = adminDescription;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * finalPrice is not recomputed here; after changing price, discount or shipment cost, call
     * setFinalPrice again.
     */
    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public void setFactorNumber(String factorNumber) {
        this.factorNumber = factorNumber;
    }

    public void setFinalPrice(double finalPrice) {
        this.finalPrice = finalPrice;
    }

    public void setHasAddress(boolean hasAddress) {
        this.hasAddress = hasAddress;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProducts(BasketProduct[] products) {
        this.products = products;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setShipmentCost(double shipmentCost) {
        this.shipmentCost = shipmentCost;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateTitle(String stateTitle) {
        this.stateTitle = stateTitle;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public void setTrackingInfoLink(String trackingInfoLink) {
        this.trackingInfoLink = trackingInfoLink;
    }
}
