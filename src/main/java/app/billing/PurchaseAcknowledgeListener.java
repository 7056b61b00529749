/*
 * Receives the result of a purchase acknowledgement started in BillingManager.handlePurchases.
 * Neither the constructor nor the callback reads its argument, so the result does not change any
 * manager state or post an event.
 */
package app.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public class PurchaseAcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public PurchaseAcknowledgeListener(BillingManager manager) {
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
    }
}
