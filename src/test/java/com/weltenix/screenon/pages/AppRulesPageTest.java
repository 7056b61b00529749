package com.weltenix.screenon.pages;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.MainActivity;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.settings.chooser.AppAdapter;
import app.settings.chooser.AppChooserDialog;
import app.settings.chooser.AppsFragment;
import app.settings2.AppAutomation;
import app.settings2.SensorPrefs;

/** Job 9: app rules through the "automation" row (usage access first) and the chooser dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesPageTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    static void launcherApp(String label) {
        String pkg = "com.example." + label.toLowerCase();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    static void usageAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    static List<String> labels(List<AppAdapter.AppInfo> apps) {
        List<String> labels = new ArrayList<>();
        for (AppAdapter.AppInfo app : apps) labels.add(app.label);
        return labels;
    }

    static AppChooserDialog chooser(AppsFragment page) {
        page.getView().findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        return (AppChooserDialog) page.getChildFragmentManager().findFragmentByTag("fragment_select_app");
    }

    @Test
    public void appRules() {
        launcherApp("Camera");
        launcherApp("Alpha");
        launcherApp("Browser");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = PageOpener.main(true);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        AppsFragment page = (AppsFragment) PageOpener.click(main, "automation");
        assertEquals(View.VISIBLE, page.noRulesView.getVisibility());

        AppChooserDialog chooser = chooser(page);
        assertEquals(asList("Alpha", "Browser", "Camera", "Screen On"), labels(chooser.adapter.visibleApps));
        chooser.searchView.setQuery("er", false);
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        ShadowLooper.idleMainLooper();
        assertEquals(asList("Browser", "Camera"), labels(chooser.adapter.visibleApps));
        for (int i = 0; i < 2; i++) chooser.appList.findViewHolderForAdapterPosition(i).itemView.performClick();
        chooser.getView().findViewById(R.id.add).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, page.noRulesView.getVisibility());
        assertEquals("[com.example.browser, com.example.camera]", AppAutomation.packageNames().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString("AUTOMATION_RULES", "").contains("com.example.camera"));
        assertEquals(asList("Alpha", "Screen On"), labels(chooser(page).adapter.visibleApps));

        View row = page.appList.findViewHolderForAdapterPosition(0).itemView;
        AppAutomation.AppRule rule = AppAutomation.rules.get(0);
        assertEquals(rule.label, ((TextView) row.findViewById(R.id.label)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        ImageView mode = row.findViewById(R.id.mode);
        assertEquals(R.drawable.ic_eye_black_32dp, shadowOf(mode.getDrawable()).getCreatedFromResId());
        mode.performClick();
        assertEquals(AppAutomation.AppRuleMode.SMART, rule.mode);
        assertEquals(R.drawable.facedetect_icon, shadowOf(mode.getDrawable()).getCreatedFromResId());
        assertTrue(page.permissionSnackbar.isShownOrQueued());
        mode.performClick();
        assertEquals(AppAutomation.AppRuleMode.NORMAL, rule.mode);

        page.onOffButton.performClick();
        assertFalse(SensorPrefs.getInstance(main).getAppsEnabled());
        row.findViewById(R.id.delete).performClick();
        assertEquals(2, AppAutomation.rules.size());
        page.onOffButton.performClick();
        row.findViewById(R.id.delete).performClick();
        assertEquals(asList(AppAutomation.rules.get(0).packageName), new ArrayList<>(AppAutomation.packageNames()));
        assertNotSame(rule, AppAutomation.rules.get(0));
    }

    @Test
    public void unpaidToggleOpensThePurchaseScreen() {
        MainActivity main = PageOpener.main(false);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        AppsFragment page = (AppsFragment) PageOpener.click(main, "automation");
        page.onOffButton.performClick();
        assertEquals(Tutorial4PurchaseActivity.class.getName(), PageOpener.next(main).getComponent().getClassName());
        assertFalse(page.enabled);
        assertNull(chooser(page));
    }
}
