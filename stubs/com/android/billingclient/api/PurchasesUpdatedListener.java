// Stand-in for the Play Billing library's PurchasesUpdatedListener: told when the purchases held
// change (here only through BillingClient.addTestPurchase, a test hook).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
