/*
 * Builds the smart awake screen: an on/off icon, a premium marker on the title, and a choice
 * between battery and performance camera capture modes with info dialogs. enabled comes from
 * SensorPrefs only for premium users, and refreshState redraws the icon tint, settings visibility
 * and promo alpha from it. Taps from non-premium users open the purchase tutorial instead of
 * toggling. Turning off while the service is in smart or an active mode sends
 * command_cancel_current_node to MainService. Mode clicks store capture mode 0 or 3 and call
 * sendUpdateFaceDetect.
 */
package app.ui.smartawake;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.billing.BillingManager;
import app.settings.BoxFragment;
import app.settings2.SensorPrefs;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;

public class SmartAwakeFragment extends BoxFragment {
    public TextView titleView2;
    public View promoView;
    public View batteryModeView;
    public View performanceModeView;
    public View batteryInfoView;
    public View performanceInfoView;
    /**
     * Assigned near the end of createContent; the mode click listeners read it.
     */
    public SensorPrefs settings;
    public ImageView toggleIcon;
    public View settingsView;
    /**
     * Effective on state: the stored smart flag ANDed with premium status, then flipped by the
     * toggle.
     */
    public boolean enabled = false;
    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params on the layout's root element are not
        // applied.
        View contentView = inflater.inflate(R.layout.fragment_smart_awake, null);
        titleView2 = contentView.findViewById(R.id.title);

        promoView = contentView.findViewById(R.id.promo);

        batteryModeView = contentView.findViewById(R.id.battery_mode);
        performanceModeView=contentView.findViewById(R.id.performance_mode);
        batteryInfoView = contentView.findViewById(R.id.info_battery);
        performanceInfoView = contentView.findViewById(R.id.info_performance);
        settingsView = contentView.findViewById(R.id.settings);
        // Non-premium users get a marker appended to the title text.
        if (!BillingManager.instance.isPremium()) {
            String title = titleView2.getText().toString();
            title += " \ud83d\udd12";
            titleView2.setText(title);

        }
        toggleIcon = contentView.findViewById(R.id.on_off);
        enabled = SensorPrefs.getInstance(getContext()).getSmartOn();
        // ANDing with premium shows a non-premium user as off without changing the stored flag.
        enabled = enabled && BillingManager.instance.isPremium();
        // refreshState dereferences toggleIcon, settingsView and promoView, so it runs only after
        // all three are found.
        refreshState();

        toggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is stored before refreshState redraws, and the dialog appears only
                // when turning on.
                if(BillingManager.instance.isPremium()) {
                    enabled = !enabled;
                    final Context context = getContext();
                    SensorPrefs.getInstance(getContext()).setSmartOn(enabled);
                    refreshState();
                    if (enabled) {

                        new SweetAlertDialog(getContext())
                                .setTitleText(getString(R.string.mode_on_smart))
                                .setContentText(getString(R.string.mode_on_description))
                                .show();
                    } else {
                        //self turn off
                        //send command to cancel the current node
                        if (MainService.mode == MainService.Mode.SMART || MainService.isActiveMode()) {
                            Intent intent = new Intent(context, MainService.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("command_cancel_current_node");
                            // From API 26 (Android O) a service started from the background must
                            // use startForegroundService; older versions use startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(intent);
                            } else {
                                context.startService(intent);
                            }
                        }
                    }

                }
                else{
                    //go to purchase screens
                    Intent intent = new Intent(getContext(), Tutorial4PurchaseActivity.class);
                    startActivity(intent);
                }

            }
        });
        settings = SensorPrefs.getInstance(getContext());
        int selectedColor = ContextCompat.getColor(getContext(), R.color.facedetect_mode_selected);
        // capture mode 3 is the performance mode, 0 the battery mode
        if (settings.getCameraCaptureMode().intValue() != 3) {
            batteryModeView.setBackgroundColor(selectedColor);
            performanceModeView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            batteryModeView.setBackgroundColor(Color.TRANSPARENT);
            performanceModeView.setBackgroundColor(selectedColor);
        }
        batteryModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each mode click recolours both views, stores the mode, then notifies the service
                // through sendUpdateFaceDetect.
                batteryModeView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.facedetect_mode_selected));
                performanceModeView.setBackgroundColor(Color.TRANSPARENT);
                settings.setCameraCaptureMode(0);
                MainService.sendUpdateFaceDetect(getContext());
            }
        });

        performanceModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performanceModeView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.facedetect_mode_selected));
                batteryModeView.setBackgroundColor(Color.TRANSPARENT);
                settings.setCameraCaptureMode(3);
                MainService.sendUpdateFaceDetect(getContext());
            }
        });

        batteryInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog icon is capped at 50 dp converted to px, which is 150 px at 480 dpi.
                new MaterialDialog.Builder(getContext())
                        .title(R.string.facedetect_mode_battery)
                        .iconRes(R.drawable.battery_save)
                        .maxIconSize((int) dpToPx(50))
                        .content(R.string.facedetect_mode_battery_info)
                        .positiveText(R.string.close)
                        .show();

            }
        });

        performanceInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getContext())
                        .title(R.string.facedetect_mode_performance)
                        .iconRes(R.drawable.performance)
                        .maxIconSize((int) dpToPx(50))
                        .content(R.string.facedetect_mode_performance_info)
                        .positiveText(R.string.close)
                        .show();

            }
        });
        return contentView;

    }
    /**
     * Converts dp to px by densityDpi / DENSITY_DEFAULT (160), so 50 dp at 320 dpi is 100 px; it
     * needs the fragment attached, since it reads getContext().
     */
    public float dpToPx(float dp) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Must run after createContent has found toggleIcon, settingsView and promoView, because all
     * three are used here.
     */
    public final void refreshState() {
        if (enabled) {
            //clear red filter
            toggleIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
            //show settings
            settingsView.setVisibility(View.VISIBLE);
            promoView.setAlpha(1);
        } else {
            //add red filter
            toggleIcon.setColorFilter(Color.RED);
            // When off, the promo is dimmed to the alpha stored in R.dimen.disabled_alpha; when
            // on, it goes back to full opacity.
            float alpha = ResourcesCompat.getFloat(getResources(), R.dimen.disabled_alpha);
            //hide settings
            settingsView.setVisibility(View.GONE);
            promoView.setAlpha(alpha);
        }
    }


}
