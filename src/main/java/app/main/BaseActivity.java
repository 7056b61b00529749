package app.main;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingManager;

import com.weltenix.screenon.App;

public abstract class BaseActivity extends AppCompatActivity {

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

        // True only between onStart and onStop; onStop always clears it.
        App.initialized = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        App.initialized = false;
    }
}
