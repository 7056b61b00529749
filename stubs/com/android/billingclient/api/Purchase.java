// Stand-in for the Play Billing library's Purchase: one owned in-app product. On this device no
// store hands out purchases; the only source is BillingClient.addTestPurchase (tests only).
// A Purchase is an unchanging snapshot: acknowledging it changes the held copy, not this object.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String sku;
    private final int purchaseState;
    private final boolean acknowledged;
    private final String purchaseToken;
    private final String orderId;

    Purchase(String sku, int purchaseState, boolean acknowledged, String purchaseToken, String orderId) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    Purchase withAcknowledged() {
        return new Purchase(sku, purchaseState, true, purchaseToken, orderId);
    }

    public String getSku() {
        return sku;
    }

    /** One of {@link PurchaseState}. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", state=" + purchaseState + ", acknowledged=" + acknowledged
                + ", orderId=" + orderId + "}";
    }

    /** The states a purchase can be in. */
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    /** What BillingClient.queryPurchases answers: a result and the purchases held. */
    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        /** The purchases held; empty (not null) when there are none. */
        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
