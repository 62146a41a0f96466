/*
 * Holds one purchase request as eleven text fields, read and written only through plain getters
 * and setters, so null or empty values pass through unchanged. MockView.ShowPayView lists most of
 * these fields in its mock payment dialog and then hands the whole object to TongSDK.directPay.
 * toString prints every field as name='value'.
 */
package com.pelnoria.union.android.entity;

@SuppressWarnings("unused")
public class ProductInfo {
    /**
     * Shown first in the mock payment dialog's product list.
     */
    private String orderId;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Price, coin count, quantity and rate are kept as text rather than numbers, so whatever
     * format the caller supplies is stored as is; nothing here parses, rounds or checks it.
     */
    private String price;
    private String coinNum;
    private String buyNum;
    private String currency;
    private String rate;
    /**
     * Listed last in the mock payment dialog, which stops at this field.
     */
    private String extension;
    /**
     * Not part of the text the mock payment dialog shows, though toString includes it.
     */
    private String webExtension;

    public String getBuyNum() {
        return buyNum;
    }

    public String getCoinNum() {
        return coinNum;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExtension() {
        return extension;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRate() {
        return rate;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(String coinNum) {
        this.coinNum = coinNum;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getWebExtension() {
        return webExtension;
    }

    public void setWebExtension(String webExtension) {
        this.webExtension = webExtension;
    }

    @Override
    public String toString() {
        // Each value is quoted, so an unset field prints as 'null' and an empty one as ''. This
        // lets the two cases be told apart in logs.
        return "ProductInfo{" +
                "orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", price='" + price + '\'' +
                ", coinNum='" + coinNum + '\'' +
                ", buyNum='" + buyNum + '\'' +
                ", currency='" + currency + '\'' +
                ", rate='" + rate + '\'' +
                ", extension='" + extension + '\'' +
                ", webExtension='" + webExtension + '\'' +
                '}';
    }
}
