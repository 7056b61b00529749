/*
 * Drives the first-run tutorial under Robolectric by building each step's activity from the intent
 * the previous screen started, so every step receives exactly the extras its predecessor put on
 * it. The helper next takes that intent and checks which class it targets. Each test then clicks
 * the step's buttons, runs the main looper wherever a step acts after a delay, and asserts on
 * stored preferences, toasts and extras. tearDown calls AppState.reset after every test, because
 * the second test sets the tile, overlay and purchase state before it builds anything.
 */
package com.weltenix.screenon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.weltenix.screenon.App;
import com.weltenix.screenon.AppState;
import com.weltenix.screenon.MainTileService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.SplashActivity;
import com.weltenix.screenon.settings.ui.MainActivity;
import com.weltenix.screenon.tutorial.Tutorial1WelcomeActivity;
import com.weltenix.screenon.tutorial.Tutorial2TileSetupActivity;
import com.weltenix.screenon.tutorial.Tutorial3PermissionActivity;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;
import com.weltenix.screenon.tutorial.Tutorial5OptimizationActivity;
import com.weltenix.screenon.tutorial.Tutorial6TipsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.billing.BillingManager;
import app.billing.StringIds;
import app.main.TileManager;
import app.settings2.SensorPrefs;
import app.tutorial.TutorialSteps;
import dev.doubledot.doki.ui.DokiActivity;

/** The tutorial a first run walks, from the splash back to the splash. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    /**
     * Takes the most recent activity start that the given screen made and fails unless it targets
     * expected. getNextStartedActivity removes the intent from the queue, so a second call for the
     * same start gets null and the getComponent call throws.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstRunWalksEveryStepBackToTheSplash() {
        // setup runs create, start and resume, and the splash has already started the welcome step
        // by then, because next reads that start without any looper time.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Tutorial1WelcomeActivity welcome = Robolectric.buildActivity(Tutorial1WelcomeActivity.class,
                next(splash, Tutorial1WelcomeActivity.class)).setup().get();
        welcome.findViewById(R.id.next).performClick();

        ActivityController<Tutorial2TileSetupActivity> tileStep = Robolectric.buildActivity(
                Tutorial2TileSetupActivity.class, next(welcome, Tutorial2TileSetupActivity.class)).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        int selected = ContextCompat.getColor(welcome, R.color.demo_selected);
        int plain = ContextCompat.getColor(welcome, R.color.tutorial_text);
        assertEquals(plain, ((TextView) tileStep.get().findViewById(R.id.tutorial_line1)).getCurrentTextColor());
        assertEquals(selected, ((TextView) tileStep.get().findViewById(R.id.tutorial_line2)).getCurrentTextColor());
        // the user adds the tile from the quick settings and comes back
        Robolectric.buildService(MainTileService.class).create().get().onTileAdded();
        // Focus goes false and then true, as when the user leaves for quick settings and comes
        // back. The step reacts to the regained focus, and 500 ms of looper time let it start the
        // permission step.
        tileStep.windowFocusChanged(false).windowFocusChanged(true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        ActivityController<Tutorial3PermissionActivity> overlayStep = Robolectric.buildActivity(
                Tutorial3PermissionActivity.class, next(tileStep.get(), Tutorial3PermissionActivity.class)).setup();
        overlayStep.get().findViewById(R.id.grant).performClick();
        // Clicking grant starts the overlay settings screen. The permission is switched on in
        // ShadowSettings before that result comes back, so the step's result handling finds
        // overlays allowed and moves on to the purchase step.
        Intent settings = shadowOf(overlayStep.get()).getNextStartedActivity();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(overlayStep.get()).receiveResult(settings, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent purchaseIntent = next(overlayStep.get(), Tutorial4PurchaseActivity.class);
        // The permission activity is only paused and stopped, not destroyed, as happens when the
        // purchase screen covers it.
        overlayStep.pause().stop();
        assertTrue(App.initialized); // the earlier steps are still started

        Tutorial4PurchaseActivity purchase = Robolectric.buildActivity(Tutorial4PurchaseActivity.class,
                purchaseIntent).setup().get();
        // With no purchase set up, tapping pay must show only the no-Google-Play error toast and
        // start no activity. Skip is what moves the tutorial on.
        purchase.findViewById(R.id.pay).performClick();
        assertEquals(purchase.getString(StringIds.error_no_google_play), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(purchase).getNextStartedActivity() == null);
        purchase.findViewById(R.id.skip).performClick();

        Tutorial5OptimizationActivity optimization = Robolectric.buildActivity(Tutorial5OptimizationActivity.class,
                next(purchase, Tutorial5OptimizationActivity.class)).setup().get();
        // Optimize opens DokiActivity, and its result comes back as RESULT_CANCELED. The step
        // still records optimizationTipShown and relabels skip to next, so the outcome of that
        // screen does not hold the tutorial back.
        optimization.findViewById(R.id.optimize).performClick();
        shadowOf(optimization).receiveResult(next(optimization, DokiActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(SensorPrefs.getInstance(optimization).getBoolean("optimizationTipShown", false));
        assertEquals(optimization.getString(R.string.next), ((TextView) optimization.findViewById(R.id.skip)).getText().toString());
        optimization.findViewById(R.id.skip).performClick();

        Intent tipsIntent = next(optimization, Tutorial6TipsActivity.class);
        // Five screens come before tips (welcome, tile, permission, purchase, optimization), so
        // the tips intent carries 5 passed steps.
        assertEquals(5, tipsIntent.getIntExtra(TutorialSteps.EXTRA_PASSED_STEPS, 0));
        Tutorial6TipsActivity tips = Robolectric.buildActivity(Tutorial6TipsActivity.class, tipsIntent).setup().get();
        // conf ends the tutorial: it stores tutorialFinished and starts the splash again.
        tips.findViewById(R.id.conf).performClick();
        assertTrue(SensorPrefs.getInstance(tips).getBoolean("tutorialFinished", false));

        // Unlike the first splash, this one starts nothing until looper time passes. After four
        // seconds it must open MainActivity instead of the welcome step, because the tutorial is
        // now marked finished.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, next(tips, SplashActivity.class)).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        next(again, MainActivity.class);
    }

    @Test
    public void hiddenStepsAreSkippedAndCounted() {
        // Marking the tile as added, overlays as allowed and premium as bought hides the tile,
        // permission and purchase steps. The looper is run after the test purchase is added and
        // again after queryPurchases, so the purchase is known before the welcome screen is built.
        TileManager.instance.setTileAdded(true);
        ShadowSettings.setCanDrawOverlays(true);
        BillingClient.addTestPurchase("premium");
        ShadowLooper.idleMainLooper();
        BillingManager.instance.queryPurchases();
        ShadowLooper.idleMainLooper();

        Tutorial1WelcomeActivity welcome = Robolectric.buildActivity(Tutorial1WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.next).performClick();

        // With three of the six steps hidden, welcome jumps straight to optimization. The total is
        // 3 (welcome, optimization, tips), and passed is 1 because only welcome has been shown.
        Intent intent = next(welcome, Tutorial5OptimizationActivity.class);
        assertEquals(3, intent.getIntExtra(TutorialSteps.EXTRA_TOTAL_STEPS, 0));
        assertEquals(1, intent.getIntExtra(TutorialSteps.EXTRA_PASSED_STEPS, 0));
        assertTrue(intent.getBooleanExtra(TutorialSteps.EXTRA_IS_TUTORIAL, false));
    }
}
