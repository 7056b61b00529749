/*
 * Shows a brief splash, or sends the user to the tutorial when the "tutorialFinished" preference
 * is false. When the key is absent, PrefDefaults.defaultAltModeDisabled is used instead. The
 * splash plays a staggered set of animations and, 4000 ms in, opens MainActivity with a
 * shared-element transition on the logo. Leaving the splash before then finishes it, and the
 * pending launch is removed.
 */
package com.weltenix.screenon;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import app.device.DeviceUtils;
import app.settings2.PrefDefaults;
import app.settings2.SensorPrefs;

import com.weltenix.screenon.settings.ui.MainActivity;
import com.weltenix.screenon.tutorial.Tutorial1WelcomeActivity;

import render.animations.Fade;
import render.animations.Render;
import render.animations.Slide;
import render.animations.Zoom;

public class SplashActivity extends AppCompatActivity {

    /**
     * handler and finishRunnable stay null on the tutorial path, so the cleanup in finish and
     * onDestroy checks handler first.
     */
    public Handler handler;
    public Runnable finishRunnable;
    public SensorPrefs prefs;
    /**
     * Set just before MainActivity starts, so onPause can tell that pause apart from the user
     * leaving.
     */
    public boolean transitionStarted = false;
    @Override
    public void finish() {

        if(handler != null){
            // Removes the pending MainActivity launch so it cannot fire after the splash is
            // closed.
            handler.removeCallbacks(finishRunnable);
        }

        super.finish();
    }

    /**
     * Each animation is posted on its own new Handler rather than the field handler, so finish and
     * onDestroy do not remove these.
     */
    public final void startDelayedAnimation(final AnimatorSet animation, final int duration, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Render render = new Render(SplashActivity.this);
                render.setAnimation(animation);
                render.setDuration(duration);
                render.start();
            }
        }, delay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        prefs = SensorPrefs.getInstance(this);
        boolean tutorialFinished;
        if (prefs.contains("tutorialFinished")) {
            tutorialFinished = prefs.getBoolean("tutorialFinished", false);
        } else {
            tutorialFinished = PrefDefaults.defaultAltModeDisabled;
        }
        // The tutorial path still calls super.onCreate before returning, as an Activity requires,
        // but never sets a layout.
        if(!tutorialFinished){
            startActivity(new Intent(this, Tutorial1WelcomeActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            super.onCreate(savedInstanceState);
            return;
        }

        DeviceUtils.enableImmersiveMode(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler = new Handler();
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                transitionStarted = true;
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("extra_splash", true);
                // The transition name "logo" must match the one on the receiving view in
                // MainActivity for the logo to move across.
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(SplashActivity.this, findViewById(R.id.logo),"logo").toBundle());
            }
        };

        // Timeline: icon in from 0 to 700 ms, logo from 700 to 1400, slogan and company from 1500
        // to 2300, fade-outs from 3500 to 4200, and MainActivity launched at 4000.
        View slogan = findViewById(R.id.slogan);

        // zoom in the icon first
        startDelayedAnimation(Zoom.In(findViewById(R.id.icon)), 700, 0);
        // then slide in the logo and the slogan
        startDelayedAnimation(Slide.InDown(findViewById(R.id.logo)), 700, 700);
        startDelayedAnimation(Slide.InDown(slogan), 800, 1500);
        // fade in the company name together with the slogan
        startDelayedAnimation(Fade.In(findViewById(R.id.company)), 800, 1500);

        // now hide the icon, the company name and the slogan
        startDelayedAnimation(Zoom.Out(findViewById(R.id.icon)), 700, 3500);
        startDelayedAnimation(Fade.Out(findViewById(R.id.company)), 700, 3500);
        startDelayedAnimation(Fade.Out(slogan), 700, 3500);

        handler.postDelayed(finishRunnable, 4000);
    }

    @Override
    public void onDestroy() {

        if(handler != null){
            handler.removeCallbacks(finishRunnable);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause before the transition, such as pressing Home, ends the splash, so it is never
        // resumed halfway through.
        if(!transitionStarted){
            finish();
        }

    }
}
