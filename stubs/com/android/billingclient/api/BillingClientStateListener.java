// Stand-in for the Play Billing library's BillingClientStateListener: told how
// BillingClient.startConnection went.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
