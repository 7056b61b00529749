/*
 * Handles two broadcast actions. One sends the device's Settings.Secure ANDROID_ID back under the
 * key "id" through a ResultReceiver carried in the intent. The other asks BillingManager to sync
 * premium state, but only when an Unlocker instance with a listener exists.
 */
package com.weltenix.unlockerintegrator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;

import app.billing.BillingListenerStub;
import app.billing.BillingManager;
import app.unlock.Unlocker;

public class UnlockerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("tracelog", "UnlockerReceiver res");

        // A switch on a String throws if getAction() returns null, and any other action falls
        // through with no effect.
        switch (intent.getAction()) {
            case "com.weltenix.unlocker.GET_ID":
                ResultReceiver resultReceiver = (ResultReceiver) intent.getParcelableExtra("result");
                Bundle bundle = new Bundle();
                // This stays empty if the settings lookup throws, so the reply always carries an
                // "id" entry.
                String deviceId = "";
                try {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {}
                bundle.putString("id", deviceId);
                // This sends result code 0, and it throws if the intent lacked a "result" extra.
                resultReceiver.send(0, bundle);
                break;
            case "com.weltenix.unlocker.APP_UNLOCKED":
                if (Unlocker.instance != null) {
                    Unlocker.UnlockListener listener = Unlocker.instance.listener;
                    if (listener != null) {
                        BillingListenerStub billingListener = (BillingListenerStub) listener;
                        // This uses the static BillingManager.instance without a null check.
                        BillingManager.instance.syncPremium();
                    }
                }
                break;
        }
    }
}
