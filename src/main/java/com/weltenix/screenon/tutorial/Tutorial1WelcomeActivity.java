/*
 * Shows the welcome layout and, when next is tapped, moves on through
 * TutorialActivity.openNextTutorial; it has no other logic.
 */
package com.weltenix.screenon.tutorial;

import android.os.Bundle;
import android.view.View;

import app.tutorial.TutorialActivity;

import com.weltenix.screenon.R;

/**
 * First tutorial step, opened by SplashActivity until the tutorial is finished.
 */
public class Tutorial1WelcomeActivity extends TutorialActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial1);

		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// TutorialActivity chooses the following step, not this screen.
				openNextTutorial();
			}
		});
	}
}
