// Stand-in for the Play Billing library's BillingClient, the app's connection to the Play Store's
// billing service. There is no store on this device, so this client answers UNPAID:
//  - startConnection answers onBillingSetupFinished with BILLING_UNAVAILABLE (posted on the main
//    looper);
//  - querySkuDetailsAsync answers BILLING_UNAVAILABLE with no details (posted on the main looper);
//  - launchBillingFlow answers BILLING_UNAVAILABLE at once;
//  - queryPurchases answers OK with the purchases held, which are none at first;
//  - acknowledgePurchase marks a held purchase acknowledged and answers OK (posted on the main
//    looper), or ERROR for a token it does not hold.
// The only way a purchase gets held is a test's own call to addTestPurchase; nothing in the app or
// the stand-ins calls it. Held purchases are shared by all clients in the process, like one store
// account.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class BillingClient {
    private static final String TAG = "BillingClient";
    private static final String NO_STORE = "No billing store on this device";

    /** Product types. */
    public static final class SkuType {
        /** One-time in-app products. */
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    /** Response codes of {@link BillingResult#getResponseCode()}. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;

        private BillingResponseCode() {
        }
    }

    // Purchases held by the (absent) store account, shared by every client. Guarded by LOCK.
    private static final Object LOCK = new Object();
    private static final List<Purchase> heldPurchases = new ArrayList<>();
    private static final List<WeakReference<BillingClient>> builtClients = new ArrayList<>();
    private static int nextOrderNumber = 1;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        /**
         * The context is checked but not kept; the library's client uses it to bind to the Play
         * billing service.
         */
        private Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            BillingClient client = new BillingClient(listener);
            synchronized (LOCK) {
                builtClients.add(new WeakReference<>(client));
            }
            return client;
        }
    }

    /** Answers BILLING_UNAVAILABLE through {@code listener.onBillingSetupFinished}, on the main looper. */
    public void startConnection(final BillingClientStateListener listener) {
        // Unlike the library's client, which binds to the Play billing service and reports OK once
        // connected, this one never connects, so onBillingServiceDisconnected is never called.
        Log.i(TAG, "startConnection: " + NO_STORE);
        final BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, NO_STORE);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result);
            }
        });
    }

    /** Answers OK with a snapshot of the purchases held of the given type (none unless a test added some). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Any type other than INAPP answers OK with no purchases, where the library lists the
        // owned purchases of that type from the Play Store's cache.
        List<Purchase> purchases = SkuType.INAPP.equals(skuType)
                ? snapshotHeldPurchases()
                : new ArrayList<Purchase>();
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    /** Answers BILLING_UNAVAILABLE and an empty list, on the main looper: no store lists products here. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        // The list of SKUs only goes into the log and the type is ignored; the library asks the
        // Play Store for the listings of these products.
        Log.i(TAG, "querySkuDetailsAsync " + params.getSkusList() + ": " + NO_STORE);
        final BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                NO_STORE + ": no product details");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, new ArrayList<SkuDetails>());
            }
        });
    }

    /** Answers BILLING_UNAVAILABLE: no purchase flow can be shown without a store. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity and params are ignored; the library opens the Play purchase screen over the
        // given activity instead.
        Log.i(TAG, "launchBillingFlow: " + NO_STORE);
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, NO_STORE + ": cannot purchase");
    }

    /**
     * Marks the held purchase with the given token acknowledged and answers OK, on the main
     * looper; answers ERROR when no held purchase has that token.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener listener) {
        String token = params.getPurchaseToken();
        boolean found = false;
        synchronized (LOCK) {
            for (int i = 0; i < heldPurchases.size(); i++) {
                Purchase purchase = heldPurchases.get(i);
                if (purchase.getPurchaseToken().equals(token)) {
                    heldPurchases.set(i, purchase.withAcknowledged());
                    found = true;
                    break;
                }
            }
        }
        final BillingResult result = found
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ERROR, "No purchase held with this token");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    /**
     * TEST ONLY. Stands in for a purchase made in the store: adds a PURCHASED, unacknowledged
     * purchase of {@code sku}, with a fresh purchase token and order id, to the purchases held,
     * then tells every built client's PurchasesUpdatedListener (OK, all purchases held). The
     * listeners are called on the main thread: at once when called there, else posted to the main
     * looper. Nothing in the app or the stand-ins calls this.
     */
    public static void addTestPurchase(String sku) {
        if (sku == null) {
            throw new IllegalArgumentException("sku must not be null");
        }
        final List<BillingClient> clients = new ArrayList<>();
        synchronized (LOCK) {
            String token = "test-token-" + UUID.randomUUID();
            String orderId = String.format("GPA.TEST-%04d", nextOrderNumber++);
            heldPurchases.add(new Purchase(sku, Purchase.PurchaseState.PURCHASED, false, token, orderId));
            for (Iterator<WeakReference<BillingClient>> it = builtClients.iterator(); it.hasNext(); ) {
                BillingClient client = it.next().get();
                if (client == null) {
                    it.remove();
                } else {
                    clients.add(client);
                }
            }
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (BillingClient client : clients) {
                    client.purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.OK, ""), snapshotHeldPurchases());
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }

    /**
     * TEST ONLY. Forgets every purchase held (added by {@link #addTestPurchase}) and the clients
     * built so far, so a later purchase tells only clients built after this; tells no listener.
     */
    public static void resetTestPurchases() {
        synchronized (LOCK) {
            heldPurchases.clear();
            builtClients.clear();
            nextOrderNumber = 1;
        }
    }

    private static List<Purchase> snapshotHeldPurchases() {
        synchronized (LOCK) {
            return new ArrayList<>(heldPurchases);
        }
    }
}
