/*
 * Shows the manual setup instructions from its layout and closes when done is tapped; it keeps no
 * state and sets no result.
 */
package com.weltenix.screenon.widget;

import android.os.Bundle;
import android.view.View;

import app.main.BaseActivity;

import com.weltenix.screenon.R;

/**
 * Below API 26 the app cannot pin its widget; this tells the user how to add it from the launcher.
 */
public class WidgetSetupActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_setup);

		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
