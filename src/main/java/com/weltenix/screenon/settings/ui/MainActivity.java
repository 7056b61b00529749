/*
 * Hosts the settings screen, where one container holds the current page and a box above it shows
 * live sensor readings. replaceFragment swaps pages and records each page class on fragmentStack;
 * onBackPressed rebuilds the previous page from that stack. Pages that are SettingsPage instances
 * pass their sensor types through applyFragmentInfo to updateSensors, which keeps sensorListeners
 * and sensorViews in step and animates the box in or out. onCreate may send a user without premium
 * to the purchase tutorial and return early, so onDestroy must cope with members that were never
 * set.
 */
package com.weltenix.screenon.settings.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.service.quicksettings.TileService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.billing.BillingManager;
import app.main.BaseActivity;
import app.device.DeviceUtils;
import app.ui.bluetooth.BluetoothFragment;
import app.settings.chooser.AppsFragment;
import app.settings2.CoolDownDefaults;
import app.settings2.CoolDownPrefs;
import app.settings2.SensorPrefs;
import app.settings.screen.FragmentAttachListener;
import app.settings.screen.HideViewRunnable;
import app.settings.screen.LightSensorListener;
import app.settings.screen.MovementFragment;
import app.settings.screen.NavBarPaddingListener;
import app.settings.screen.OverlayPermissionClickListener;
import app.settings.screen.ProximityFragment;
import app.settings.screen.ProximitySensorListener;
import app.settings.screen.ProximityTuningFragment;
import app.settings.screen.SettingsFragment;
import app.settings.screen.SettingsPage;
import app.settings.screen.TiltAngleListener;
import app.settings.screen.TimedFragment;
import app.ui.smartawake.SmartAwakeFragment;
import app.ui.AcceptDialogClickListener;
import app.ui.DialogDismissListener;
import app.ui.DismissDialogClickListener;
import app.ui.ReviewDialogClickListener;
import app.ui.StatusIconController;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weltenix.screenon.R;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.jraf.android.prefs.EditorWrapper;

import render.animations.Fade;
import render.animations.Render;

public class MainActivity extends BaseActivity implements StatusIconController.IconView, SettingsFragment.ModeCallbacks, ProximityFragment.ProximityCallbacks {

    public ImageView tileImage;
    /**
     * One listener per Sensor type constant. A key being present is what registerSensor,
     * unregisterSensor and updateSensors test. onPause and onResume reuse the entries without
     * clearing them.
     */
    public Map<Integer, SensorEventListener> sensorListeners = new HashMap<>();
    /**
     * Holds a row only for a registered type whose view was non-null. showActiveSensorViews makes
     * exactly these children of sensorsBox visible.
     */
    public Map<Integer, View> sensorViews = new HashMap<>();
    public StatusIconController iconController;

    public SensorManager sensorManager;

    public View tiltSensorView;
    public TextView tiltReading;
    public View calibrateTiltButton;
    /**
     * The calibrate button stores the negation of this value as the tilt calibration, and the
     * reset button stores 0.
     */
    public int tiltOffset;

    public View lightSensorView;
    public TextView lightReading;

    public View proximitySensorView;
    public TextView proximityReading;

    public ViewGroup sensorsBox;
    public View mainView;
    public FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks;
    /**
     * Holds classes, not instances, with the current page on top. Going back recreates a page
     * through its public no-argument constructor, so every class pushed here needs one.
     */
    public Stack<Class> fragmentStack = new Stack<>();
    /**
     * True while an animated replace is running. Until it is cleared, replaceFragment and back
     * presses are ignored. The first exit animation to end clears it.
     */
    public boolean transitioning = false;
    public FrameLayout settingsContainer;
    public SensorPrefs prefs;

    /**
     * For a fragment that is not a SettingsPage, the title and the sensors are left as they are.
     */
    public static void applyFragmentInfo(MainActivity activity, Fragment fragment) {
        if (fragment instanceof SettingsPage) {
            SettingsPage page = (SettingsPage) fragment;
            activity.setTitle(page.getTitleRes());
            activity.updateSensors(page.getSensorTypes());
        }
    }

    @Override
    public void onTimedModeClicked() {
        replaceFragment(new TimedFragment(), true, false);
    }

    @Override
    public void onSmartModeClicked() {
        replaceFragment(new SmartAwakeFragment(), true, false);
    }

    @Override
    public void onProximityModeClicked() {
        replaceFragment(new ProximityFragment(), true, false);
    }

    @Override
    public void onMovementModeClicked() {
        // The movement page needs an accelerometer. On a device without one, a warning dialog is
        // shown and no page is pushed.
        if (DeviceUtils.hasSensor(this, Sensor.TYPE_ACCELEROMETER)) {
            replaceFragment(new MovementFragment(), true, false);
        } else {
            SweetAlertDialog alertDialog = new SweetAlertDialog(this);
            alertDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
            alertDialog.setTitleText(getString(R.string.error_title));
            alertDialog.setContentText(getString(R.string.no_sensor_accelerometer));
            alertDialog.show();
        }
    }

    @Override
    public void onAutomationClicked() {
        replaceFragment(new AppsFragment(), true, false);
    }

    @Override
    public void onBluetoothClicked() {
        replaceFragment(new BluetoothFragment(), true, false);
    }

    @Override
    public void onAdvancedRequested() {
        replaceFragment(new ProximityTuningFragment(), true, false);
    }

    /**
     * new Handler() binds to the calling thread's Looper, and onCreate calls this on the main
     * thread. delay and duration are in milliseconds.
     */
    public final void playAnimationDelayed(final AnimatorSet animatorSet, final int duration, int delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Render render = new Render(MainActivity.this);
                render.setAnimation(animatorSet);
                render.setDuration(duration);
                render.start();
            }
        }, delay);
    }

    /**
     * Measures the box at the main view's exact width with unbounded height, then adds its
     * vertical margins. For example, a measured height of 120 with margins of 8 and 8 returns 136.
     * The box's layout params must be LinearLayout params.
     */
    public final int measureSensorsBoxHeight() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                mainView.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED);
        sensorsBox.measure(widthSpec, heightSpec);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sensorsBox.getLayoutParams();
        return lp.topMargin + lp.bottomMargin + sensorsBox.getMeasuredHeight();
    }

    /**
     * Animates settingsContainer from its measured height to that height plus amount. A negative
     * amount makes room for the sensors box: 1000 with -136 goes from 1000 to 864.
     */
    public final void animateSensorsBoxHeight(int amount, @Nullable final Runnable endCallback) {
        ValueAnimator animator =
                ValueAnimator.ofInt(settingsContainer.getMeasuredHeight(),
                        settingsContainer.getMeasuredHeight() + amount);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (Integer) valueAnimator.getAnimatedValue();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                        settingsContainer.getLayoutParams();
                lp.height = height;
                // Weight 0 keeps the explicit height in force while the animation runs.
                lp.weight = 0;
                settingsContainer.setLayoutParams(lp);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                        settingsContainer.getLayoutParams();
                // At the end the container fills the remaining space again through MATCH_PARENT
                // and weight 1. This means the last animated height is not kept.
                lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                lp.weight = 1;
                settingsContainer.setLayoutParams(lp);
                if (endCallback != null)
                    endCallback.run();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(getResources().getInteger(R.integer.transition_duration));
        animator.start();
    }

    /**
     * Every current fragment is removed, with a slide-out on its view when animate is set, and the
     * new page is added into R.id.settings. The method is synchronized and also checks
     * transitioning, so overlapping calls are ignored.
     */
    public final synchronized void replaceFragment(final Fragment fragment, boolean animate, boolean fromRight) {
        if (transitioning) {
            return;
        }
        transitioning = true;
        // The class is pushed before the transaction commits. For that reason onBackPressed pops
        // twice: once for the current page and once for the one it rebuilds.
        fragmentStack.add(fragment.getClass());
        final FragmentManager fragmentManager = getSupportFragmentManager();
        for (final Fragment existing : fragmentManager.getFragments()) {
            if (animate) {
                // fromRight is true only on back navigation, so the old page slides out left to
                // right. Forward navigation slides it right to left.
                AnimatorSet out = (AnimatorSet) AnimatorInflater.loadAnimator(MainActivity.this,
                        fromRight ? R.animator.slide_out_left_to_right : R.animator.slide_out_right_to_left);
                out.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The removal waits until the slide ends, so the old view stays visible
                        // while it moves out.
                        transitioning = false;
                        try {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.remove(existing);
                            // commitAllowingStateLoss lets the removal go through after
                            // onSaveInstanceState instead of throwing IllegalStateException.
                            transaction.commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                out.setTarget(existing.getView());
                out.start();
            } else {
                try {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(existing);
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The custom animations are given in the order enter, exit, popEnter and popExit. Each
        // direction mirrors the other.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animate) {
            if (fromRight) {
                transaction.setCustomAnimations(R.animator.slide_in_left_to_right, R.animator.slide_out_left_to_right, R.animator.slide_in_right_to_left, R.animator.slide_out_right_to_left);
            } else {
                transaction.setCustomAnimations(R.animator.slide_in_right_to_left, R.animator.slide_out_right_to_left, R.animator.slide_in_left_to_right, R.animator.slide_out_left_to_right);
            }
        }
        transaction.add(R.id.settings, fragment);
        transaction.commitAllowingStateLoss();
        // With no animation, nothing would clear the flag later, so it is cleared here.
        if (!animate)
            transitioning = false;
    }

    /**
     * Registers a listener for each requested type that is known here and ignores any other type.
     * It then unregisters every type that was not requested, and finally shows or hides the box.
     * Duplicate types do no harm because registerSensor skips types already present. For example,
     * a request for [LIGHT] while PROXIMITY is registered unregisters proximity, registers light
     * and leaves the box visible with one row.
     */
    public final synchronized void updateSensors(int[] sensorTypes) {
        Set<Integer> shownSensors = new HashSet<>();
        for (int sensor : sensorTypes) {
            shownSensors.add(sensor);
            switch (sensor) {
                case Sensor.TYPE_PROXIMITY:
                    // A new listener is built on every call, but registerSensor discards it if the
                    // type is already registered.
                    ProximitySensorListener proximityListener = new ProximitySensorListener(this);
                    registerSensor(Sensor.TYPE_PROXIMITY, proximitySensorView, proximityListener);
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    TiltAngleListener tiltListener = new TiltAngleListener(this);
                    registerSensor(Sensor.TYPE_ACCELEROMETER, tiltSensorView, tiltListener);
                    break;
                case Sensor.TYPE_LIGHT:
                    LightSensorListener lightListener = new LightSensorListener(this);
                    registerSensor(Sensor.TYPE_LIGHT, lightSensorView, lightListener);
                    break;
            }
        }
        // The keys are copied to an array first, because unregisterSensor removes entries from the
        // map while the loop runs.
        for (int sensor : sensorListeners.keySet().toArray(new Integer[0])) {
            if (!shownSensors.contains(sensor)) {
                unregisterSensor(sensor);
            }
        }
        boolean hasSensors = sensorViews.size() > 0;
        boolean sensorsShowing = sensorsBox.getVisibility() != View.GONE;
        if (hasSensors) {
            // The rows are set before measuring, so the height counts only the visible sensor
            // rows. A box already showing changes its rows in place.
            showActiveSensorViews();
            if (!sensorsShowing) {
                // When the box is shown, the container shrinks by the box's full height before the
                // box becomes visible.
                animateSensorsBoxHeight(-measureSensorsBoxHeight(), null);
                sensorsBox.setVisibility(View.VISIBLE);
            }
        } else if (sensorsShowing) {
            // When no sensors remain, the container grows back by the box height. The box is not
            // set to GONE in this method; only the runnable passed as the end callback deals with
            // it.
            animateSensorsBoxHeight(measureSensorsBoxHeight(), new HideViewRunnable(this));
        }
    }

    /**
     * Only the first registration of a type counts. Later calls with the same type are ignored,
     * even if they pass a different listener or view.
     */
    public final void registerSensor(int type, View sensorView, SensorEventListener listener) {
        synchronized (this) {
            if (!sensorListeners.containsKey(type)) {
                if (sensorView != null)
                    sensorViews.put(type, sensorView);
                sensorListeners.put(type, listener);
                sensorManager.registerListener(listener, sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * Does nothing for a type that is not registered.
     */
    public final void unregisterSensor(int type) {
        synchronized (this) {
            if (sensorListeners.containsKey(type)) {
                View view = sensorViews.get(type);
                if (view != null) {
                    sensorViews.remove(type);
                }
                sensorManager.unregisterListener(sensorListeners.get(type));
                sensorListeners.remove(type);
            }
        }
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // More than one entry means there is a previous page. For example, the stack [Settings,
        // Proximity, ProximityTuning] pops down to [Settings], and replaceFragment then pushes
        // Proximity back.
        if (fragmentStack.size() > 1) {
            handled = true;
            // A press while a page still slides is dropped, as replaceFragment would drop the page.
            if (transitioning) return;
            try {
                fragmentStack.pop();
                Class clazz = fragmentStack.pop();
                Constructor ctor = clazz.getConstructor();
                Object object = ctor.newInstance();
                replaceFragment((Fragment) object, true, true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (handled) {
            return;
        }
        findViewById(R.id.logo).setVisibility(View.INVISIBLE);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Immersive mode and prefs are set up before super.onCreate runs.
        DeviceUtils.enableImmersiveMode(this);
        prefs = SensorPrefs.getInstance(this);
        super.onCreate(savedInstanceState);

        getWindow().setContentView(R.layout.activity_main);
        tileImage = findViewById(R.id.tile);
        settingsContainer = findViewById(R.id.settings);

        tiltSensorView = findViewById(R.id.tilt_sensor);
        tiltReading = findViewById(R.id.tilt_reading);
        calibrateTiltButton = findViewById(R.id.calibrate_tilt);

        TextView movementReading = findViewById(R.id.movement_reading);
        View calibrateMovementButton = findViewById(R.id.calibrate_movement);

        lightSensorView = findViewById(R.id.light_sensor);
        lightReading = findViewById(R.id.light_reading);

        proximitySensorView = findViewById(R.id.proximity_sensor);
        proximityReading = findViewById(R.id.proximity_reading);

        sensorsBox = findViewById(R.id.sensors_box);
        mainView = findViewById(R.id.mainView);

        sensorsBox.getBackground().setAlpha(getResources().getInteger(R.integer.box_alpha));

        // True when the activity was opened through the quick settings tile's preferences action.
        boolean startFromQs = getIntent() != null &&
                getIntent().getAction() != null &&
                getIntent()
                        .getAction()
                        .equals(TileService.ACTION_QS_TILE_PREFERENCES);

        // Without premium, a premium check or a quick settings launch goes through the purchase tutorial first
        if ((getIntent() == null || getIntent().getBooleanExtra("check_premium", false) || startFromQs) && !BillingManager.instance.isPremium()) {
            Intent tutorialIntent = new Intent(this, Tutorial4PurchaseActivity.class);
            // The next intent clears the task so MainActivity starts fresh. It carries no tile
            // action and sets check_premium to false, so the relaunch does not send the user to
            // the tutorial again.
            Intent nextIntent = new Intent(this, MainActivity.class);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            nextIntent.putExtra("check_premium", false);
            tutorialIntent.putExtra("next_intent", nextIntent);
            startActivity(tutorialIntent);
            // The return skips all the setup below, which leaves iconController, sensorManager and
            // fragmentCallbacks unset.
            finishAffinity();
            return;
        }

        // The callbacks are registered recursively before the first page is added, so the attach
        // of that first page is observed too.
        fragmentCallbacks = new FragmentAttachListener(this);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
        // The root page is added without animation. It becomes the bottom entry of fragmentStack.
        replaceFragment(new SettingsFragment(), false, false);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        if (!isFinishing() && !isDestroyed()) {
            CoolDownPrefs coolDownPrefs = CoolDownPrefs.getInstance(this);
            // When the key was never written, the default comes from CoolDownDefaults.defaultNeverAsk,
            // not from false.
            boolean neverAsk = !coolDownPrefs.contains("neverAsk")
                    ? CoolDownDefaults.defaultNeverAsk
                    : coolDownPrefs.getBoolean("neverAsk", false);
            if (!neverAsk) {
                long time = new Date().getTime();
                long cooldownStart = coolDownPrefs.getCoolDownStartTime();
                // Two days is 172,800,000 ms. The dialog appears only once that much time has
                // passed since the stored cooldown start.
                if (time - cooldownStart >= 1000L * 60L * 60L * 24L * 2L) {  // 2 days
                    CoolDownPrefs timesPrefs = CoolDownPrefs.getInstance(this);
                    // The counter is increased and saved before the dialog appears. On the first
                    // showing it stores CoolDownDefaults.defaultCount + 1.
                    int timesShowed = (!timesPrefs.contains("timesShowed")
                            ? CoolDownDefaults.defaultCount
                            : timesPrefs.getInt("timesShowed", 0)) + 1;
                    EditorWrapper editor = timesPrefs.edit();
                    editor.putInt("timesShowed", timesShowed);
                    editor.apply();

                    FirebaseAnalytics.getInstance(this).logEvent("Rating_Dialog_Shown", null);

                    SweetAlertDialog alertDialog = new SweetAlertDialog(this);
                    alertDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    alertDialog.setTitleText(getString(R.string.rating_dialog_title));
                    alertDialog.setContentText(getString(R.string.rating_dialog_text, getString(R.string.app_name)));
                    alertDialog.setConfirmButton(R.string.rating_dialog_rate, new ReviewDialogClickListener(timesPrefs, this));
                    alertDialog.setNeutralButton(R.string.rating_dialog_later, new DismissDialogClickListener());
                    alertDialog.show();
                    // The never button is added only when timesShowed is 2 or more. show() is
                    // called again afterwards so the dialog appears with the button added.
                    if (timesShowed > 1) {
                        alertDialog.setCancelButton(R.string.rating_dialog_never, new AcceptDialogClickListener(timesPrefs));
                    }
                    // The dismiss listener receives the same preferences that the counter was
                    // written to.
                    alertDialog.setOnDismissListener(new DialogDismissListener(timesPrefs, null));
                    alertDialog.show();
                }
            }
        }

        // The dialog offers three choices: reset stores a calibration of 0, cancel dismisses, and
        // calibrate stores the current tilt reading negated.
        calibrateTiltButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SweetAlertDialog alertDialog = new SweetAlertDialog(MainActivity.this);
                alertDialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                alertDialog.setTitleText(R.string.dialog_calibrate_tilt_title);
                alertDialog.setContentText(getString(R.string.dialog_calibrate_tilt_desc));
                alertDialog.setCancelButton(R.string.reset, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        SensorPrefs.getInstance(MainActivity.this).setTiltCalibration(0);
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                alertDialog.setNeutralButton(R.string.cancel, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                alertDialog.setConfirmButton(R.string.calibrate, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        SensorPrefs.getInstance(MainActivity.this).setTiltCalibration(-tiltOffset);
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                alertDialog.show();
            }
        });

        // This activity serves as the controller's icon view. updateIcon then sets the tile image
        // right away.
        iconController = new StatusIconController(this);
        iconController.iconView = this;
        iconController.updateIcon();

        tileImage.setOnClickListener(new OverlayPermissionClickListener(this));

        // A launch from the splash screen fades in the settings and the tile over 700 ms after 500
        // ms, and leaves the logo as it is. Any other launch uses 500 ms after 300 ms and fades
        // the logo in as well.
        if (getIntent() != null && getIntent().getBooleanExtra("extra_splash", false)) {
            settingsContainer.setAlpha(0);
            playAnimationDelayed(Fade.In(findViewById(R.id.settings)), 700, 500);
            tileImage.setAlpha(0f);
            playAnimationDelayed(Fade.In(tileImage), 700, 500);
        } else {
            settingsContainer.setAlpha(0);
            playAnimationDelayed(Fade.In(findViewById(R.id.settings)), 500, 300);
            tileImage.setAlpha(0f);
            playAnimationDelayed(Fade.In(tileImage), 500, 300);
            View logo = findViewById(R.id.logo);
            logo.setAlpha(0);
            playAnimationDelayed(Fade.In(logo), 500, 300);
        }

        // Runs NavBarPaddingListener on every global layout pass of the root view.
        getWindow().getDecorView().getRootView().getViewTreeObserver().
                addOnGlobalLayoutListener(new NavBarPaddingListener(this));
    }

    @Override
    public void onDestroy() {
        // Passing an empty type list unregisters every sensor listener. It may also animate the
        // box out.
        updateSensors(new int[0]);
        StatusIconController helper = iconController;
        // Not created when onCreate left early for the purchase tutorial
        if (helper != null) {
            // The TIMED countdown redraws this screen every second, so it ends with the screen.
            if (helper.refreshTimer != null) helper.refreshTimer.cancel();
            Context context = helper.context;
            if (context != null) {
                BroadcastReceiver receiver = helper.modeReceiver;
                if (receiver != null) {
                    try {
                        context.unregisterReceiver(receiver);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }
        // fragmentCallbacks is null when onCreate returned early for the tutorial.
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Listeners leave the SensorManager, but the maps keep them so onResume can register the
        // same listeners again at UI rate.
        super.onPause();
        for (SensorEventListener listener : sensorListeners.values()) {
            sensorManager.unregisterListener(listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (int sensorType : sensorListeners.keySet()) {
            SensorEventListener listener = sensorListeners.get(sensorType);
            sensorManager.registerListener(listener, sensorManager.getDefaultSensor(sensorType), SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Each child is first hidden and then shown only if it is a registered sensor row. Any other
     * child of the box ends up GONE.
     */
    public final void showActiveSensorViews() {
        for (int i = 0; i < sensorsBox.getChildCount(); i++) {
            View child = sensorsBox.getChildAt(i);
            child.setVisibility(View.GONE);
            for (View sensorView : sensorViews.values()) {
                if (child == sensorView) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
