// Stand-in for Play Billing's Purchase (outside code): a() is the product id, b() the state.
package com.android.billingclient.api;

public final class Purchase {
    public final String productType;
    public final String productId;
    public final int purchaseState;

    public Purchase(String productType, String productId, int purchaseState) {
        this.productType = productType;
        this.productId = productId;
        this.purchaseState = purchaseState;
    }

    public String a() {
        return productId;
    }

    public int b() {
        return purchaseState;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
