/*
 * Shows a notice with two buttons: one opens the DokiActivity guide and closes this screen, the
 * other just closes it.
 */
package com.weltenix.screenon.evmelix;

import android.os.Bundle;
import android.view.View;

import app.main.BaseActivity;

import com.weltenix.screenon.R;

import dev.doubledot.doki.ui.DokiActivity;

/**
 * Shown by EvmeLixLauncher when DozeCheckService did not start within 500 ms: the system is
 * holding the app back. Leads to the battery-optimization guide.
 */
public class EvmeLixActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evmelix);

		findViewById(R.id.optimize).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The guide's intent comes from DokiActivity's companion; finishing here means
				// going back from the guide does not return to this notice.
				startActivity(DokiActivity.Companion.newIntent(EvmeLixActivity.this));
				finish();
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
