/*
 * Checks both launcher starts through SplashActivity. On the first run it forwards at once to the
 * welcome tutorial and finishes. Once tutorialFinished is stored, it waits and then opens
 * MainActivity marked with extra_splash.
 */
package com.weltenix.screenon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.weltenix.screenon.settings.ui.MainActivity;
import com.weltenix.screenon.tutorial.Tutorial1WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


import app.billing.BillingManager;
import app.settings2.DelayList;
import app.settings2.SensorPrefs;

/** The launcher start, first run and after the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    @Test
    public void firstRunOpensTheWelcomeTutorialUnpaid() {
        // Application startup has already created BillingManager before any activity is built. No
        // test purchase is left after the previous reset, so it reports not premium.
        assertTrue(BillingManager.instance != null && !BillingManager.instance.isPremium());
        assertEquals(2, DelayList.delays.size());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The intent is read right after setup with no idling, so the tutorial is started during
        // the splash's own lifecycle.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Tutorial1WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void finishedTutorialShowsTheSplashThenMainActivity() {
        SensorPrefs.getInstance(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorialFinished", true).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has been started at setup, and four seconds of looper time are enough for the
        // delayed start. The splash's delay is therefore above zero and at most four seconds.
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_splash", false));
    }
}
