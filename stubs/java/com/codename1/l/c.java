// Stand-in for Codename One's Receipt (com.codename1.payment.Receipt): a holder.
package com.codename1.l;

import java.util.Date;

public class c {

    private String internalId;
    private String orderData;
    private Date purchaseDate;
    private String transactionId;
    private int quantity;
    private String sku;
    private String storeCode;
    /**
     * The expiry and cancellation dates are stored here but have no getters in this stub, unlike
     * Codename One's Receipt, which returns both.
     */
    private Date cancellationDate;
    private Date expiryDate;
    private String objectId;

    public void e(String internalId) {
        this.internalId = internalId;
    }

    public void c(String orderData) {
        this.orderData = orderData;
    }

    public void c(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void b(String transactionId) {
        this.transactionId = transactionId;
    }

    public void a(int quantity) {
        this.quantity = quantity;
    }

    public void a(String sku) {
        this.sku = sku;
    }

    public void d(String storeCode) {
        this.storeCode = storeCode;
    }

    public void b(Date cancellationDate) {
        this.cancellationDate = cancellationDate;
    }

    public void a(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    /** Purchase date. */
    public Date h() {
        return purchaseDate;
    }

    /** Transaction id. */
    public String j() {
        return transactionId;
    }

    /** Internal id. */
    public String m() {
        return internalId;
    }

    /** Object id. */
    public String d() {
        return objectId;
    }

    /** Order data. */
    public String k() {
        return orderData;
    }

    /** Quantity. */
    public int i() {
        return quantity;
    }

    /** Sku. */
    public String a() {
        return sku;
    }

    /** Store code. */
    public String l() {
        return storeCode;
    }
}
