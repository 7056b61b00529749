// Stand-in for the Doki library's DokiActivity, which shows the dontkillmyapp.com guide on keeping
// an app alive under the maker's battery optimizations. That site can't be reached here, so this
// activity shows a short general guidance text and a button that opens the system's
// battery-optimization settings (Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS). Its views
// are built in code; it uses no app resources. Like any activity it must be declared in the app's
// manifest, under an AppCompat theme.
package dev.doubledot.doki.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class DokiActivity extends AppCompatActivity {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** An intent that opens this guide. */
        public Intent newIntent(Context context) {
            return new Intent(context, DokiActivity.class);
        }
    }

    static final String TITLE = "Keep the app working in the background";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(TITLE);

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);
        int gap = (int) (16 * density);

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(TITLE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
        column.addView(title);

        TextView guidance = new TextView(this);
        guidance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        guidance.setText(guidanceText());
        LinearLayout.LayoutParams guidanceParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        guidanceParams.topMargin = gap;
        column.addView(guidance, guidanceParams);

        Button openSettings = new Button(this);
        openSettings.setText("Open battery optimization settings");
        openSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBatteryOptimizationSettings();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = gap * 2;
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        column.addView(openSettings, buttonParams);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }

    private static String guidanceText() {
        String maker = Build.MANUFACTURER == null || Build.MANUFACTURER.isEmpty()
                ? "your phone's maker" : Build.MANUFACTURER;
        return "Android's battery optimization, and the extra power saving many makers add (including "
                + maker + "), can stop this app while it runs in the background, so it no longer "
                + "reacts to your phone's sensors.\n\n"
                + "To keep it working:\n"
                + "1. Tap the button below to open the battery optimization settings.\n"
                + "2. Show all apps, pick this app and choose \"Don't optimize\" (or \"Unrestricted\").\n"
                + "3. If your phone has its own power manager or app launch settings, allow this app "
                + "to run in the background there too.";
    }

    private void openBatteryOptimizationSettings() {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(this, "Battery settings are not available on this device", Toast.LENGTH_LONG).show();
            }
        }
    }
}
