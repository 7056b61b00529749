package app.main;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingManager;

import com.weltenix.screenon.App;

public abstract class BaseActivity extends AppCompatActivity {
    /** Activities between onStart and onStop; the next one starts before the last one stops. */
    public static int started = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Together with onResume, a first launch queries purchases twice, once here and once on
        // resume.
        BillingManager.instance.queryPurchases();
    }

    @Override
    public void onResume() {
        super.onResume();

        BillingManager.instance.queryPurchases();
    }

    @Override
    public void onStart() {
        super.onStart();

        // True while any activity is between onStart and onStop.
        App.initialized = ++started > 0;
    }

    @Override
    public void onStop() {
        super.onStop();

        App.initialized = --started > 0;
    }
}
