/*
 * Shows how to add the quick-settings tile by playing an animated GIF and, every 500 ms, coloring
 * the text line that matches the GIF's current playback time. If the tile is already added and the
 * EXTRA_FORCE extra is absent, it moves straight to the next tutorial. In forced mode it acts as a
 * standalone page whose button just finishes. When the window regains focus after the tile was
 * added, it advances on its own.
 */
package com.weltenix.screenon.tutorial;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.main.TileManager;
import app.tutorial.TutorialActivity;

import com.weltenix.screenon.R;

import java.io.IOException;
import java.util.NavigableMap;
import java.util.TreeMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class Tutorial2TileSetupActivity extends TutorialActivity {
	public GifDrawable gifDrawable;
	/**
	 * Maps a GIF playback time in milliseconds to the id of the line highlighted from that time
	 * on.
	 */
	public NavigableMap<Integer, Integer> highlightSchedule = new TreeMap<Integer, Integer>();
	public boolean forced = false;
	public TextView[] tutorialLines = new TextView[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial2);

		// Forced mode shows this screen even when the tile already exists.
		forced = (getIntent() != null && getIntent().getBooleanExtra("EXTRA_FORCE", false));
		if (TileManager.tileAdded && !forced) {
			openNextTutorial();
		}
		else {
			highlightSchedule.put(0, R.id.tutorial_line1);
			highlightSchedule.put(2500, R.id.tutorial_line2);
			highlightSchedule.put(5000, R.id.tutorial_line3);

			tutorialLines[0] = findViewById(R.id.tutorial_line1);
			tutorialLines[1] = findViewById(R.id.tutorial_line2);
			tutorialLines[2] = findViewById(R.id.tutorial_line3);

			GifImageView gifImageView = findViewById(R.id.gif);
			try {
				gifDrawable = new GifDrawable(getResources(), R.raw.tile_setup);
				gifImageView.setImageDrawable(gifDrawable);
				// Starts the highlight polling loop; if the GIF fails to load, the exception skips
				// this call and no line is ever highlighted.
				highlightCurrentLine();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		TextView title = findViewById(R.id.title);
		if (forced) {
			title.setText(R.string.tutorial2_standalone_title);
		}

		TextView skip = findViewById(R.id.skip);
		if (forced) {
			skip.setText(R.string.done);
		}

		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (forced) {
					finish();
				}
				else {
					openNextTutorial();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("tiletrace", "t=" + TileManager.tileAdded);
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	public final void highlightCurrentLine() {
		// The loop reschedules itself only while the GIF is playing, so highlighting stops once
		// playback stops.
		if (gifDrawable != null && gifDrawable.isPlaying()) {
			int currentPosition = gifDrawable.getCurrentPosition();
			synchronized (this) {
				if (currentPosition > 0 && highlightSchedule.floorEntry(currentPosition) != null) {
					int highlightedId = highlightSchedule.floorEntry(currentPosition).getValue();
					for (int i = 0; i < tutorialLines.length; i++) {
						TextView line = tutorialLines[i];
						if (line.getId() == highlightedId) {
							line.setTextColor(ContextCompat.getColor(this, R.color.demo_selected));
						}
						else {
							line.setTextColor(ContextCompat.getColor(this, R.color.tutorial_text));
						}
					}
				}

			}

			// Repeat after a delay:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					highlightCurrentLine();
				}
			}, 500);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Coming back to this window after the tile was added, outside forced mode, advances after
		// a short delay.
		if (hasFocus && !forced && TileManager.tileAdded) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					openNextTutorial();
				}
			}, 500);
		}
	}
}
