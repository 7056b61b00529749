/*
 * Handles the outcome of a billing connection attempt on behalf of a BillingManager. A good setup
 * marks the manager AVAILABLE and starts its SKU details query, passing onReady along to run once
 * details for the manager's sku arrive. A failed setup or a disconnect marks the manager ERROR,
 * and posts an ERROR event only when notifyOnError is set. The constructor passes false, and
 * launchPurchase passes true.
 */
package app.billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public class BillingSetupListener implements BillingClientStateListener {
    public final BillingManager manager;
    /**
     * May be null; querySkuDetails checks for null before running it.
     */
    public final Runnable onReady;
    public final boolean notifyOnError;

    public BillingSetupListener(
            BillingManager manager,
            @Nullable Runnable onReady,
            boolean notifyOnError
    ) {
        this.manager = manager;
        this.onReady = onReady;
        this.notifyOnError = notifyOnError;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // This does not reconnect. A new connection is made only when launchPurchase finds no
        // cached details.
        this.manager.state = BillingManager.LoadState.ERROR;
        if (this.notifyOnError) {
            BillingManager.Event event = new BillingManager.Event(BillingManager.Event.EventType.ERROR);
            event.message = "onBillingServiceDisconnected";
            BillingManager.postEvent(this.manager, event);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (
                billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
        ) {
            // Any non-OK setup code stops here, so no details query runs and onReady never fires.
            this.manager.state = BillingManager.LoadState.ERROR;
            if (this.notifyOnError) {
                BillingManager.Event event = new BillingManager.Event(BillingManager.Event.EventType.ERROR);
                event.message = "onBillingServiceDisconnected";
                event.debugMessage = billingResult.getDebugMessage();
                BillingManager.postEvent(this.manager, event);
            }
            return;
        }

        this.manager.state = BillingManager.LoadState.AVAILABLE;
        this.manager.querySkuDetails(this.onReady, this.notifyOnError);
    }
}
