/*
 * Final tips screen: its confirm button stores tutorialFinished as true in SensorPrefs, closes the
 * activities in the task and restarts at SplashActivity with check_premium set to false.
 */
package com.weltenix.screenon.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.settings2.SensorPrefs;
import app.tutorial.TutorialActivity;

import com.weltenix.screenon.R;
import com.weltenix.screenon.SplashActivity;

import org.jraf.android.prefs.EditorWrapper;

public class Tutorial6TipsActivity extends TutorialActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial6);

		findViewById(R.id.conf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SensorPrefs prefs = SensorPrefs.getInstance(Tutorial6TipsActivity.this);
				Boolean tutorialFinished = Boolean.TRUE;
				EditorWrapper editor = prefs.edit();
				if (tutorialFinished == null) {
					editor.remove("tutorialFinished");
				}
				else {
					editor.putBoolean("tutorialFinished", true);
				}
				editor.apply();
				// finishAffinity ends this activity and those below it in the task, so the splash
				// starts without the tutorial screens behind it.
				finishAffinity();
				Intent intent = new Intent(Tutorial6TipsActivity.this, SplashActivity.class);
				intent.putExtra("check_premium", false);
				startActivity(intent);
			}
		});
	}
}
