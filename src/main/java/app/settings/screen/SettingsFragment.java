/*
 * Root settings screen, built from root_preferences. All listeners are attached in onCreateView.
 * Mode entries forward clicks to the hosting activity through ModeCallbacks, first gating the
 * smart and automation modes on camera or usage-stats permission, with the result coming back
 * through onActivityResult. Most toggles write to SensorPrefs and then ping MainService so the
 * running automation picks up the change. The fragment subscribes to BillingManager events between
 * onStart and onStop, to react to purchases and errors and refresh its locks.
 */
package app.settings.screen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.permissions.PermissionRequestActivity;
import com.weltenix.screenon.permissions.SystemPermissionActivity;
import com.weltenix.screenon.permissions.UsagePermissionActivity;
import com.weltenix.screenon.settings.ui.pref.CustomPreference;
import com.weltenix.screenon.tutorial.HelpModesActivity;
import com.weltenix.screenon.tutorial.Tutorial2TileSetupActivity;
import com.weltenix.screenon.tutorial.Tutorial5OptimizationActivity;
import com.weltenix.screenon.widget.MyWidgetProvider;
import com.weltenix.screenon.widget.WidgetConfigActivity;
import com.weltenix.screenon.widget.WidgetSetupActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dev.doubledot.doki.ui.DokiActivity;

import java.util.Arrays;

import org.jraf.android.prefs.EditorWrapper;
import org.jraf.android.prefs.SharedPreferencesWrapper;

import app.billing.BillingManager.Event;
import app.billing.BillingManager.Listener;
import app.billing.BillingManager;
import app.device.DeviceUtils;
import app.settings.LockedPreferenceFragment;
import app.settings2.PrefDefaults;
import app.settings2.SensorPrefs;

public class SettingsFragment extends LockedPreferenceFragment implements Listener {
  /**
   * Set from the host context in onAttach and cleared in onDetach, so every use checks for null
   * first.
   */
  public ModeCallbacks listener;
  /**
   * Kept as a field because its title style is changed again from its click listener.
   */
  public CustomPreference optimizationPreference;

  /**
   * callbacks that handle the mode selection
   */
  public interface ModeCallbacks {
    void onTimedModeClicked();

    void onSmartModeClicked();

    void onProximityModeClicked();

    void onMovementModeClicked();

    void onAutomationClicked();

    void onBluetoothClicked();
  }

  /**
   * Shown only after wake-on-call has just been switched on.
   */
  public static void showWakeOnCallTip(SettingsFragment fragment) {
    SweetAlertDialog alertDialog = new SweetAlertDialog(fragment.getContext());
    alertDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
    alertDialog.setTitleText(fragment.getString(R.string.attention));
    alertDialog.setContentText(fragment.getString(R.string.wake_on_call_tip));
    alertDialog.show();
  }
  
  @Override public int getTitleRes() {
    return R.string.title_activity_settings;
  }

  @Override public int[] getSensorTypes() {
    return new int[0];
  }

  /**
   * Called by BillingManager while the fragment is started. It handles only ERROR and PURCHASED,
   * but refreshLocks runs for every event type.
   */
  @Override public void onEvent(Event event) {
    if (event.type == Event.EventType.ERROR) {
      SweetAlertDialog alertDialog = new SweetAlertDialog(getContext());
      alertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
      // An empty message falls back to the generic purchase error text. The debug message always
      // goes to Crashlytics, even when the user sees the billing message.
      if (TextUtils.isEmpty(event.message)) {
        alertDialog.setTitleText(getString(R.string.oops));
        alertDialog.setContentText(getString(R.string.error_purchase_message));
      }
      else {
        alertDialog.setTitleText(getString(R.string.error_title));
        alertDialog.setContentText(event.message);
      }
      alertDialog.show();
      FirebaseCrashlytics.getInstance().recordException(new Exception(event.debugMessage));
    }
    if (event.type == Event.EventType.PURCHASED) {
      // A purchase event is acted on only if BillingManager now reports premium. Then the upgrade
      // entry is hidden, and closing the thank-you dialog opens the optimization tutorial.
      if (BillingManager.instance.isPremium()) {
        Dialog dialog = new SweetAlertDialog(getContext())
            .setTitleText(getString(R.string.purchased_message_title))
            .setContentText(getString(R.string.purchased_message_desc));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override public void onDismiss(DialogInterface dialogInterface) {
            Intent intent = new Intent(getContext(), Tutorial5OptimizationActivity.class);
            startActivity(intent);
          }
        });
        dialog.show();
        findPreference("upgrade").setVisible(false);
      }
    }
    refreshLocks();
  }

  @Override public void refreshLocks() {
    super.refreshLocks();
  }

  /**
   * Below Android M there is no battery optimization API, so the method returns true. A missing
   * PowerManager also counts as ignored, so neither case leaves the optimization title bold.
   */
  public final boolean isBatteryOptimizationIgnored() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
      if(powerManager != null) {
        return powerManager.isIgnoringBatteryOptimizations(getContext().getPackageName());
      }
      else {
        return true;
      }
    } else {
      return true;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code set by the smart preference when it asks for the camera permission.
    if (requestCode == 4323) {
      if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        if (listener != null)
          listener.onSmartModeClicked();
      }
    }
    // Request code set by the automation preference when it sends the user to grant usage access.
    if (requestCode == 3211) {
      if (DeviceUtils.hasUsageStatsPermission(getContext())) {
        if (listener != null)
          listener.onAutomationClicked();
      }
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    // The host context must implement ModeCallbacks; any other host makes this cast throw
    // ClassCastException.
    listener = (ModeCallbacks) context;
    super.onAttach(context);
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.root_preferences, rootKey);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The preference tree already exists from onCreatePreferences during onCreate, so
    // findPreference works after the super call.
    View superView = super.onCreateView(inflater, container, savedInstanceState);
    final Context context = getContext();
    final boolean premium = BillingManager.instance.isPremium();
    // Premium users never see the upgrade entry. For the others, a click starts the purchase flow,
    // whose outcome comes back through onEvent.
    if (premium) {
      findPreference("upgrade").setVisible(false);
    }
    else {
      final Preference upgradePreference = findPreference("upgrade");
      upgradePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          BillingManager.instance.launchPurchase(getActivity());
          return true;
        }
      });
    }
    SeekBarPreference timeoutPreference = findPreference("timeout");
    try {
      // The system timeout is stored in milliseconds and shown in seconds, rounded: 30000 gives 30
      // and 30500 gives 31. If the setting cannot be read, the catch below hides the preference.
      timeoutPreference.setValue(Math.round(Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT) / 1000f));
      timeoutPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          if (DeviceUtils.canWriteSettings(getContext())) {
            // Seconds back to milliseconds: 5 becomes 5000. Values under 10 seconds are still
            // written, but a warning follows.
            int timeout = ((Integer) newValue) * 1000;
            Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
            if (timeout < 10000) {
              SweetAlertDialog alertDialog = new SweetAlertDialog(getContext());
              alertDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
              alertDialog.setTitleText(getString(R.string.attention));
              alertDialog.setContentText(getString(R.string.min_timeout_warning));
              alertDialog.show();
            }
            return true;
          } else {
            // Without permission to write system settings, the change is refused so the bar keeps
            // its old value, and the permission screen opens instead.
            Intent intent = new Intent(getContext(), SystemPermissionActivity.class);
            startActivityForResult(intent, 3422);
            return false;
          }
        }
      });
    }
    catch (Exception ex) {
      timeoutPreference.setVisible(false);
    }
    optimizationPreference = findPreference("optimization");
    SharedPreferencesWrapper prefs = SensorPrefs.getInstance(getContext());
    // An absent key falls back to the default in PrefDefaults; a stored key is read as is.
    boolean isTipShown = !prefs.contains("optimizationTipShown") ? PrefDefaults.OPTIMIZATION_TIP_SHOWN
        : prefs.getBoolean("optimizationTipShown", false);
    // bold title until the tip was seen and battery optimization is off
    int titleStyle = (isTipShown && isBatteryOptimizationIgnored()) ? Typeface.NORMAL : Typeface.BOLD;
    // The bold field records the same choice as the style. titleView can be null before the row is
    // bound, so the typeface is applied only when it exists.
    optimizationPreference.bold = titleStyle != Typeface.NORMAL;
    TextView titleView = optimizationPreference.titleView;
    if (titleView != null) {
      titleView.setTypeface(null, titleStyle);
    }
    optimizationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        Intent i = DokiActivity.Companion.newIntent(getContext());
        startActivity(i);

        // Once the tip counts as seen, only the battery optimization state decides the style. That
        // state is read right after startActivity returns, before the user acts on the opened
        // screen.
        SensorPrefs.getInstance(getContext()).setOptimizationTipShown(Boolean.TRUE);
        int style = (optimizationPreference.bold = !isBatteryOptimizationIgnored()) ? Typeface.BOLD : Typeface.NORMAL;
        TextView optimizationTitle = optimizationPreference.titleView;
        if (optimizationTitle != null) {
          optimizationTitle.setTypeface(null, style);
        }

        // Returning false leaves any further click handling to the framework.
        return false;
      }
    });
    Preference tilePreference = findPreference("tile");
    tilePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Quick Settings tiles exist from Android N; older versions only get a warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          Intent i = new Intent(getContext(), Tutorial2TileSetupActivity.class);
          i.putExtra("EXTRA_FORCE", true);
          startActivity(i);
        }
        else {
          SweetAlertDialog dialog = new SweetAlertDialog(getContext());
          dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
          dialog.setTitleText(getString(R.string.no_tile_support));
          dialog.show();
        }
        return false;
      }
    });
    Preference modesPreference = findPreference("modes");
    modesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(getContext(), HelpModesActivity.class);
        startActivity(i);
        return true;
      }
    });

    Preference widgetPreference = findPreference("widget");
    widgetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // From Android O the widget is pinned directly to the launcher. The PendingIntent opens
        // WidgetConfigActivity once pinning succeeds. If the launcher does not support pinning,
        // nothing happens; older versions open a setup guide instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          AppWidgetManager appWidgetManager = getContext().getSystemService(AppWidgetManager.class);
          ComponentName myProvider = new ComponentName(getContext(), MyWidgetProvider.class);
          if (appWidgetManager.isRequestPinAppWidgetSupported()) {
            // the widget config screen opens once the widget is pinned
            Intent pinnedWidgetCallbackIntent = new Intent(getContext(), WidgetConfigActivity.class);

            PendingIntent successCallback = PendingIntent.getActivity(getContext(), 1233,
                    pinnedWidgetCallbackIntent, 0);

            appWidgetManager.requestPinAppWidget(myProvider, null, successCallback);
          }
        }
        else {
          Intent intent = new Intent(getContext(), WidgetSetupActivity.class);
          startActivity(intent);
        }
        return false;
      }
    });

    Preference iconPreference = findPreference("show_icon");
    iconPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value is copied into SensorPrefs; then MainService is asked to refresh its
        // notification so the icon change shows at once.
        SensorPrefs sensorPrefs = SensorPrefs.getInstance(getContext());
        Boolean showIcon = (Boolean) newValue;
        EditorWrapper editor = sensorPrefs.edit();
        if (showIcon == null) {
          editor.remove("show_icon");
        } else {
          editor.putBoolean("show_icon", showIcon);
        }
        editor.apply();
        MainService.sendUpdateNotification(getContext());
        return true;
      }
    });
    Preference disabledPreference = findPreference("mode_disabled");
    disabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The disabled flag is stored, and automation is restarted so it takes effect immediately.
        SensorPrefs.getInstance(getContext()).setModeDisabled((Boolean) newValue);
        MainService.sendAutomationStart(getContext());
        return true;
      }
    });
    Preference automationPreference = findPreference("automation");
    automationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Usage access is needed before the automation screen opens. Otherwise the permission
        // screen is started with code 3211, and onActivityResult resumes the flow. The slide
        // transition is applied in both cases.
        if (DeviceUtils.hasUsageStatsPermission(getContext())) {
          if (listener != null)
            listener.onAutomationClicked();
        }
        else {
          Intent i = new Intent(getContext(), UsagePermissionActivity.class);
          startActivityForResult(i, 3211);
        }
        getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        return true;
      }
    });
    Preference bluetoothPreference = findPreference("bluetooth");
    bluetoothPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        if (listener != null)
          listener.onBluetoothClicked();
        return true;
      }
    });
    Preference proximityPreference = findPreference("proximity");
    proximityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        if (listener != null)
          listener.onProximityModeClicked();
        return true;
      }
    });
    Preference movementPreference = findPreference("movement");
    movementPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        if (listener != null)
          listener.onMovementModeClicked();
        return true;
      }
    });
    Preference timedPreference = findPreference("timed");
    timedPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        if (listener != null)
          listener.onTimedModeClicked();
        return true;
      }
    });
    Preference smartPreference = findPreference("smart");
    smartPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Without camera permission, the request screen is started with code 4323, and
        // onActivityResult opens smart mode once the permission is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
          if (listener != null)
            listener.onSmartModeClicked();
        }
        else {
          PermissionRequestActivity.startForResult(SettingsFragment.this, new String[]{Manifest.permission.CAMERA}, getString(R.string.camera_permission_text), 4323);
        }
        return true;
      }
    });
    Preference awakeOnCallPreference = findPreference("awakeOnCall");
    awakeOnCallPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Turning on without READ_PHONE_STATE is rejected and permission is requested. The user
        // has to toggle the switch again after granting it. Turning off is always allowed.
        if (!(Boolean) newValue || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
          Boolean awakeOnCall = (Boolean) newValue;
          SensorPrefs.getInstance(getContext()).setAwakeOnCall(awakeOnCall);
          MainService.sendAutomationStart(getContext());
          // The tip appears only when enabling; turning the option off stays silent.
          if (awakeOnCall) {
            SettingsFragment.showWakeOnCallTip(SettingsFragment.this);
          }
          return true;
        }
        else {
          PermissionRequestActivity.start(getContext(), new String[]{Manifest.permission.READ_PHONE_STATE},
              getString(R.string.phone_state_permission_message), null);
          return false;
        }
      }
    });
    Preference awakeOnHeadsetPreference = findPreference("awakeOnHeadset");
    awakeOnHeadsetPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        SensorPrefs.getInstance(getContext()).setAwakeOnHeadset((Boolean) newValue);
        MainService.sendAutomationStart(getContext());
        return true;
      }
    });
    ListPreference themePreference = findPreference("theme");
    themePreference.setSummary(themePreference.getEntry());
    themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        String theme = (String) newValue;
        // Theme entry values are the night-mode constants as strings, applied to the whole app at
        // once.
        AppCompatDelegate.setDefaultNightMode(Integer.parseInt(theme));
        String[] localList = getResources().getStringArray(R.array.themes);
        String[] globalList = getResources().getStringArray(R.array.themes_values);
        // themes and themes_values must list the same themes in the same order. A value missing
        // from themes_values gives index -1, and the summary lookup then throws.
        int index = Arrays.asList(globalList).indexOf(newValue);
        themePreference.setSummary(localList[index]);
        return true;
      }
    });
    ListPreference usbPreference = findPreference("usb");
    usbPreference.setSummary(usbPreference.getEntry());
    usbPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Without premium the change is accepted, but neither SensorPrefs nor the service is
        // updated.
        if (!BillingManager.instance.isPremium()) {
          return true;
        }
        // The context captured at the start of onCreateView is used here, not a fresh getContext()
        // call.
        SensorPrefs.getInstance(context).setUsbAutomation(Integer.parseInt((String) newValue));
        MainService.sendAutomationStart(context);
        String[] localList = getResources().getStringArray(R.array.usb_option);
        String[] globalList = getResources().getStringArray(R.array.usb_option_values);
        int index = Arrays.asList(globalList).indexOf(newValue);
        usbPreference.setSummary(localList[index]);
        return true;
      }
    });

    Preference batteryPreference = findPreference("battery");
    batteryPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value is stored, automation is restarted, and an explicit battery check command
        // is sent to MainService. From Android O, a service started from the background must be
        // started with startForegroundService.
        SensorPrefs.getInstance(context).setBattery((Integer) newValue);
        MainService.sendAutomationStart(context);
        Intent intent = new Intent(context, MainService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("command_check_battery");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          context.startForegroundService(intent);
        else
          context.startService(intent);
        return true;
      }
    });

    Preference devPreference = findPreference("dev");
    devPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {

        // Opens the link in whatever app handles ACTION_VIEW; returning false keeps default click
        // handling.
        Uri uri = Uri.parse("http://www.developer.example");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));

        return false;
      }
    });
	  Preference suppPreference = findPreference("support");
    suppPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {

        Uri uri = Uri.parse("https://forum.xda-developers.com/t/4176157");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));

        return false;
      }
    });
    String version = null;
    try {
      // The installed version name becomes the summary. If the package lookup fails, the error is
      // only logged and the summary stays as defined in the XML.
      version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
      Preference versionPreference = findPreference("version");
      versionPreference.setSummary(version);
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }


    Preference ratingPreference = findPreference("rating");
    ratingPreference.setSummary(getString(R.string.rating_dialog_text, getString(R.string.app_name)));
    ratingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        final Activity activity = getActivity();
        // The review flow is requested asynchronously. The activity is captured at click time and
        // handed, with the manager and the finished task, to DeviceUtils.requestReview.
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> DeviceUtils.requestReview(manager, activity, task));
        return false;
      }
    });

    return superView;
  }

  @Override
  public void onDetach() {
    listener = null;
    super.onDetach();
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration here is paired with removal in onStop, so billing events reach the fragment
    // only while it is started.
    BillingManager.instance.listeners.add(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    BillingManager.instance.listeners.remove(this);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The transparent divider with zero height removes the lines between rows.
    setDivider(new ColorDrawable(Color.TRANSPARENT));
    setDividerHeight(0);
  }

  @Override
  public void setDivider(Drawable divider) {
    // The argument is ignored and a transparent divider is always set, so no caller, including the
    // superclass, can restore visible dividers.
    super.setDivider(new ColorDrawable(Color.TRANSPARENT));
  }

  @Override
  public void setDividerHeight(int height) {
    // The height is always forced to 0, whatever value a caller passes.
    super.setDividerHeight(0);
  }
}
