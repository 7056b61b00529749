/*
 * Offers battery-optimization help. The optimize button opens the library's DokiActivity and
 * records that the tip was shown. The skip button, relabeled as next after returning from that
 * screen, moves on: to the next tutorial in the tutorial flow, otherwise to the passed
 * next_intent, or it finishes when there is none.
 */
package com.weltenix.screenon.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.settings2.SensorPrefs;
import app.tutorial.TutorialActivity;

import com.weltenix.screenon.R;

import dev.doubledot.doki.ui.DokiActivity;

public class Tutorial5OptimizationActivity extends TutorialActivity {
	public Intent nextIntent;
	public Button optimizeButton;
	public TextView skipButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_optimization);

		optimizeButton = findViewById(R.id.optimize);
		skipButton = findViewById(R.id.skip);

		if (getIntent() != null && getIntent().hasExtra("next_intent")) {
			nextIntent = getIntent().getParcelableExtra("next_intent");
		}

		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				advanceOrFinish();
			}
		});

		optimizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent dokiIntent = DokiActivity.Companion.newIntent(Tutorial5OptimizationActivity.this);
				startActivityForResult(dokiIntent, 1232);
				// Marked as shown as soon as the screen is launched, whatever its result.
				SensorPrefs.getInstance(Tutorial5OptimizationActivity.this).setOptimizationTipShown(true);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// 1232 is the request code of the DokiActivity launch above; any result code relabels the
		// button.
		if (requestCode == 1232) {
			skipButton.setText(R.string.next);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void advanceOrFinish() {
		if (isTutorial) {
			openNextTutorial();
		}
		else {
			if (nextIntent == null) {
				finish();
			}
			else {
				startActivity(nextIntent);
				overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
			}
		}
	}
}
