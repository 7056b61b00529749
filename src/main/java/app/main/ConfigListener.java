/*
 * Applies fetched remote config to billing. When the fetch task succeeds, a non-empty "productId"
 * value replaces the billing manager's SKU. If billing is already AVAILABLE, product details are
 * queried again at once so the new SKU takes effect.
 */
package app.main;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.billing.BillingManager;

import com.weltenix.screenon.App;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ConfigListener implements OnCompleteListener<Boolean> {

    public final FirebaseRemoteConfig config;

    public ConfigListener(App app, final FirebaseRemoteConfig config) {
        this.config = config;
    }

    @Override
    public void onComplete(@NonNull Task<Boolean> task) {
        if (task.isSuccessful()) {
            String newSku = config.getString("productId");
            // A missing or empty value keeps the SKU the manager already has.
            if (!TextUtils.isEmpty(newSku)) {
                BillingManager manager = BillingManager.instance;
                manager.sku = newSku;
                if (manager.state == BillingManager.LoadState.AVAILABLE) {
                    manager.querySkuDetails(null, false);
                }
            }
        }
    }
}
