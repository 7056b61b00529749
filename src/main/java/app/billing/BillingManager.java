/*
 * Tracks whether the app's premium in-app product is owned, and drives Google Play Billing to load
 * its price and run its purchase. The constructor reads two device-bound flags from
 * SecurePreferences and then connects: BillingSetupListener leads to querySkuDetails, which leads
 * to queryPurchases, which leads to handlePurchases and setPremium. Later purchases reach
 * handlePurchases through purchasesListener. syncPremium refreshes a second flag from Unlocker.
 * isPremium is true when either flag is set. Every change is sent as an Event that postEvent
 * queues on the handler, and StateNotifier hands it to each registered Listener.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.securepreferences.SecurePreferences;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.unlock.Unlocker;

public class BillingManager {
    /**
     * Built once in the constructor with purchasesListener attached. launchPurchase can start a
     * new connection on this same client.
     */
    public final BillingClient billingClient;

    /**
     * The single product ID that purchases and SKU details are matched against; any other ID in
     * skus is ignored.
     */
    public String sku;
    /**
     * Every ID sent in the SKU details query. Only the one equal to sku is kept from the reply.
     */
    public final String[] skus;

    /**
     * Purchase-derived flag. It is loaded from the "premium" preference and changed only through
     * setPremium, so that changes are saved and announced.
     */
    public boolean premium = false;

    public final Context context;

    /**
     * Starts as LOADING. BillingSetupListener sets it to AVAILABLE or ERROR, and querySkuDetails
     * sets ERROR when the configured sku is missing from the reply.
     */
    public LoadState state = LoadState.LOADING;
    public SkuDetails skuDetails;

    /**
     * Formatted price string exactly as Play returns it. priceAmount and currency hold the parsed
     * numeric form.
     */
    public String price;


    /**
     * Receives results of purchase flows the user starts, with showError true, so cancellations
     * and failures surface as CANCELED or ERROR events.
     */
    public PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            handlePurchases(billingResult, purchases, true);
        }
    };

    /**
     * Price in whole currency units, computed from the micros value in the SKU JSON. It stays null
     * until a details reply parses.
     */
    public BigDecimal priceAmount;
    public Currency currency;

    public enum LoadState {
        LOADING,
        AVAILABLE,
        ERROR,
    }

    /**
     * Unit passed to listeners. Only ERROR events fill message, and only some of them fill
     * debugMessage.
     */
    public static class Event {
        public enum EventType {
            PRICE_CHANGED,
            PREMIUM_CHANGED,
            ERROR,
            PURCHASED,
            CANCELED
        }

        public final EventType type;
        public String message;
        public String debugMessage;

        public Event(final EventType type) {
            this.type = type;
        }
    }

    public interface Listener {
        void onEvent(Event event);
    }

    /**
     * Blocks re-entry on the same thread, because a synchronized method can still be re-entered by
     * the thread that holds the lock.
     */
    public boolean querying = false;

    /**
     * Synchronously reads owned in-app purchases and feeds them to handlePurchases with showError
     * false, so a background check never raises CANCELED or ERROR events.
     */
    synchronized public void queryPurchases() {
        if (querying) {
            return;
        }

        querying = true;
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        handlePurchases(result.getBillingResult(), result.getPurchasesList(), false);
        querying = false;
    }

    // Key bound to this device's Android ID
    public final String deviceKey() {
        // Stays empty if the lookup throws, so the key then falls back to the bare prefix.
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception ignored) {}
        // Premium flags are saved as this device-specific string, not as a boolean. A stored value
        // only counts as premium when it equals the key computed on the current device.
        return "gil" + androidId;
    }

    public static BillingManager instance;

    /**
     * Returns false when the store package is absent (NameNotFoundException) or when its label
     * reads exactly "Market". Any other non-null label, such as "Google Play Store", returns true.
     */
    public static boolean isPlayStoreInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            String name = "com.android.vending";
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(name, PackageManager.GET_ACTIVITIES).applicationInfo;
            String appName = (String) applicationInfo.loadLabel(packageManager);
            return appName != null && !appName.equals("Market");
        } catch (PackageManager.NameNotFoundException ignored) {}
        return false;
    }


    // listeners
    public Set<Listener> listeners;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager. That
     * thread must have a Looper, and every listener callback runs on it.
     */
    public final Handler handler = new Handler();
    /**
     * Set while an Unlocker download is in flight. Only the two runnables in syncPremium clear it,
     * so repeat calls do nothing until downloadData runs one of them.
     */
    public boolean refreshing = false;

    /**
     * Unlock-derived flag. It is kept separate from premium so that either source alone is enough
     * for isPremium.
     */
    public boolean storedPremium;

    public final BillingEvent cache;

    /**
     * Asks Unlocker to download its data, then saves and applies its unlocked state. The
     * refreshing flag limits this to one request at a time.
     */
    synchronized public void syncPremium() {
        if (refreshing) {
            return;
        }

        refreshing = true;
        Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                // Read only after the download succeeds, so a failed download leaves both the
                // stored flag and storedPremium unchanged.
                boolean unlocked = Unlocker.instance.unlocked;
                SecurePreferences.Editor editor = new SecurePreferences(context).edit();
                editor.putString("unlocked", unlocked ? deviceKey() : "");
                editor.apply();

                // The old value is taken before storedPremium changes, so the event fires only
                // when the combined result flips. For example, if premium is true, isPremium stays
                // true whatever unlocked is, and no event is sent.
                boolean oldPremium = isPremium();
                storedPremium = unlocked;
                if (isPremium() != oldPremium) {
                    postEvent(BillingManager.this, new Event(Event.EventType.PREMIUM_CHANGED));
                }

                refreshing = false;
            }
        };

        Runnable failRunnable = new Runnable() {
            @Override
            public void run() {
                refreshing = false;
            }
        };

        Unlocker.instance.downloadData(successRunnable, failRunnable);
    }

    /**
     * Queues the event rather than calling listeners directly, so callbacks always run on the
     * handler's thread and after the current call returns.
     */
    public static void postEvent(BillingManager manager, Event event) {
        manager.handler.post(new StateNotifier(manager, event));
    }

    /**
     * Reads stored flags before building the client, so isPremium answers at once from disk while
     * Play is queried in the background. The HashSet ignores a listener added twice.
     */
    public BillingManager(
            final Application context, final String[] skus, String sku,
            BillingManager.Listener listener
    ) {
        this.context = context;
        this.skus = skus;
        this.sku = sku;

        // init listeners
        this.listeners = new HashSet<>();
        if (listener != null)
            this.listeners.add(listener);

        // load stored data
        this.cache = null;

        // Any failure reading SecurePreferences is swallowed, which leaves both flags at false.
        try {
            SecurePreferences prefs = new SecurePreferences(this.context);
            String key = deviceKey();
            String storedKey = prefs.getString("premium", "");

            if (TextUtils.isEmpty(key)) {
                storedPremium = false;
                premium = storedPremium;
            } else {
                // unlocked will be a string
                storedPremium = prefs.getString("unlocked", "").equals(key);
                // A matching unlock key also sets premium, so premium starts true whenever
                // storedPremium does.
                premium = storedPremium || (!TextUtils.isEmpty(storedKey) && storedKey.equals(key));
            }
        } catch (Exception ignored) {}

        // setup billing
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();

        final Runnable queryPurchasesRunnable = new Runnable() {
            @Override
            public void run() {
                queryPurchases();
            }
        };

        // skuDetails has not been assigned yet at this point, so construction takes the connection
        // path. On a good setup the details query runs, and queryPurchases follows only once
        // details for sku are found. notifyOnError is false, so startup failures only set state.
        if (skuDetails != null) {
            queryPurchasesRunnable.run();
        } else {
            BillingClientStateListener setupListener = new BillingSetupListener(this, queryPurchasesRunnable, false);

            billingClient.startConnection(setupListener);
        }
    }

    /**
     * Applies query or update results to the purchase whose SKU equals sku. Each matching purchase
     * is handled under the manager's lock.
     */
    @SuppressLint({ "ApplySharedPref"})
    public final void handlePurchases(
            @NonNull BillingResult billingResult,
            @Nullable List<Purchase> purchases,
            boolean showError
    ) {
        // A null list with OK does nothing. An OK reply with no matching purchase also leaves
        // premium as it is, because nothing here sets it to false.
        if (
                billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null
        ) {
            for (Purchase purchase: purchases) {
                synchronized (this) {
                    // Purchases for other product IDs are skipped entirely: they are not
                    // acknowledged, stored or allowed to change premium.
                    if (!purchase.getSku().equals(sku)) {
                        continue;
                    }

                    // Only completed, unacknowledged purchases are acknowledged. A pending one is
                    // skipped here and will set premium to false below.
                    if (
                            purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                    && !purchase.isAcknowledged()
                    ) {
                        final AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(
                                acknowledgeParams,
                                new PurchaseAcknowledgeListener(this)
                        );
                    }

                    // if matching SKU, set premium based on purchase status and store data
                    setPremium(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);

                    // The order ID is written to the plain default preferences, not
                    // SecurePreferences, and only when Play supplies one.
                    if (!TextUtils.isEmpty(purchase.getOrderId())) {
                        String orderId = purchase.getOrderId();

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        editor.putString("orderId", orderId);
                        editor.apply();
                    }
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancellations are reported only for user-driven flows. Background queries pass false
            // and stay silent.
            if (showError) {
                Event event = new Event(Event.EventType.CANCELED);
                handler.post(new StateNotifier(this, event));
            }
        } else if (showError) {
            // Any response code other than OK or USER_CANCELED ends up here, with the code and
            // debug text placed into message.
            Event event = new Event(Event.EventType.ERROR);
            event.message = "onPurchasesUpdated error " +
                    billingResult.getResponseCode() + ": " +
                    billingResult.getDebugMessage();
            event.debugMessage = billingResult.getDebugMessage();
            handler.post(new StateNotifier(this, event));
        }
    }

    /**
     * Saves and announces a change to the purchase flag.
     */
    @SuppressLint("ApplySharedPref")
    public final void setPremium(boolean premium) {
        // Returning early on an unchanged value keeps repeated queries from writing again or
        // posting duplicate events.
        if (premium == this.premium) {
            return;
        }

        this.premium = premium;

        SecurePreferences.Editor editor = new SecurePreferences(this.context).edit();
        // An empty string clears ownership, because only a value equal to deviceKey() is treated
        // as premium on load.
        editor.putString("premium", this.premium ? deviceKey() : "");
        editor.apply();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        // The flag defaults to true, so the first switch to premium on an install posts PURCHASED
        // and then clears it. commit writes synchronously before the event is queued. Later
        // switches, in either direction, post PREMIUM_CHANGED. For example: false to true gives
        // PURCHASED, true to false gives PREMIUM_CHANGED, and false to true again gives
        // PREMIUM_CHANGED.
        if (this.premium && sharedPreferences.getBoolean("is_first_purchase", true)) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putBoolean("is_first_purchase", false);
            sharedPreferencesEditor.commit();

            postEvent(this, new Event(Event.EventType.PURCHASED));
        } else {
            postEvent(this, new Event(Event.EventType.PREMIUM_CHANGED));
        }
    }

    /**
     * Fetches details for every ID in skus, keeps the entry for sku, and runs onSuccess only after
     * that entry is found. sendError decides whether a miss also posts an ERROR event.
     */
    public final void querySkuDetails(final Runnable onSuccess, final boolean sendError) {
        List<String> skuList = new ArrayList<>();
        for (String sku: skus) {
            skuList.add(sku);
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            @NonNull final BillingResult billingResult,
                            @Nullable List<SkuDetails> skuDetailsList
                    ) {
                        boolean success = false;
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (SkuDetails skuDetails: skuDetailsList) {
                                // Stops at the first entry for sku. Details for the other IDs are
                                // not stored.
                                if (skuDetails.getSku().equals(sku)) {
                                    BillingManager.this.skuDetails = skuDetails;

                                    if (price != skuDetails.getPrice()) {
                                        price = skuDetails.getPrice();

                                        // set price and currency
                                        try {
                                            JSONObject jsonObject = new JSONObject(skuDetails.getOriginalJson());
                                            long amount = jsonObject.getLong("price_amount_micros");
                                            // Converts micros to units. For example, 1990000
                                            // divided by 1000000 gives 1.99. If the JSON fails to
                                            // parse, priceAmount and currency keep their old
                                            // values, while price is already updated and
                                            // PRICE_CHANGED still fires.
                                            priceAmount = new BigDecimal(amount / 1000000D);
                                            currency = Currency.getInstance(jsonObject.getString("price_currency_code"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        postEvent(BillingManager.this, new Event(Event.EventType.PRICE_CHANGED));
                                    }

                                    // run onSuccess
                                    if (onSuccess != null) {
                                        onSuccess.run();
                                    }
                                    success = true;
                                    break;
                                }
                            }
                        }

                        // Reached on a non-OK code or when the reply has no entry for sku. In both
                        // cases onSuccess is never run.
                        if (!success) {
                            state = LoadState.ERROR;
                            if (sendError) {
                                Event event = new Event(Event.EventType.ERROR);
                                event.message = "onSkuDetailsResponse " +
                                        billingResult.getResponseCode() + ": " +
                                        billingResult.getDebugMessage();
                                postEvent(BillingManager.this, event);
                            }
                        }
                    }
                });
    }

    /**
     * True if either the Unlocker-backed flag or the purchase-backed flag is set.
     */
    public boolean isPremium() {
        return this.storedPremium || this.premium;
    }

    /**
     * Opens the Play purchase screen for sku. The outcome arrives later through purchasesListener,
     * not as a return value.
     */
    public void launchPurchase(final Activity activity) {
        // Without the store, a short toast is shown and no connection is attempted.
        if (!BillingManager.isPlayStoreInstalled(activity)) {
            Toast.makeText(activity, StringIds.error_no_google_play, Toast.LENGTH_SHORT).show();
            return;
        }

        final Runnable buyRunnable = new Runnable() {
            @Override
            public void run() {
                final BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                // Needs skuDetails to be non-null, which is why the reconnect path runs this only
                // after querySkuDetails has found sku.
                final BillingResult result = billingClient.launchBillingFlow(activity, purchaseParams);
                final int responseCode = result.getResponseCode();
            }
        };

        // With cached details the flow starts at once. Otherwise the client reconnects with
        // notifyOnError true, so a failed setup or a missing sku reaches listeners as an ERROR
        // event instead of doing nothing.
        if (skuDetails != null) {
            buyRunnable.run();
        } else {
            billingClient.startConnection(
                    new BillingSetupListener(this, buyRunnable, true)
            );
        }
    }
}
