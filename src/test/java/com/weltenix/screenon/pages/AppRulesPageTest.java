/*
 * Drives the app-rule page under Robolectric. It installs fake launcher apps, opens MainActivity
 * as a paid or unpaid user, grants usage access and clicks the "automation" row through
 * PageOpener. The chooser helper opens the add dialog and returns the labels it lists, so a test
 * can check which apps can still be added once rules exist. Rule state is read back from the
 * static AppAutomation.rules list and the AUTOMATION_RULES shared preference. Every test ends with
 * AppState.reset.
 */
package com.weltenix.screenon.pages;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.*;
import android.content.pm.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.preference.PreferenceManager;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.MainActivity;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;

import app.settings.chooser.*;
import app.settings2.AppAutomation;
import app.settings2.SensorPrefs;

/** App rules through the "automation" row (usage access first) and the chooser dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesPageTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    /**
     * Registers package com.example.<lowercased label> with the given label and a ".Main" activity
     * that carries a MAIN/LAUNCHER filter, so the app answers launcher queries. The activity is
     * added before its filter so the filter has a component to attach to.
     */
    static void launcherApp(String label) {
        // For "Camera" this gives com.example.camera, the name the rule assertions below expect.
        String pkg = "com.example." + label.toLowerCase();
        ShadowPackageManager pm = shadowOf(PageOpener.app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Opens the chooser with the page's add button; the labels it lists. */
    static List<String> chooser(AppsFragment page) {
        page.getView().findViewById(R.id.fab).performClick();
        // The dialog is shown through the child fragment manager. Idling lets that transaction
        // commit before the tag lookup.
        ShadowLooper.idleMainLooper();
        AppChooserDialog chooser = (AppChooserDialog) page.getChildFragmentManager().findFragmentByTag("fragment_select_app");
        List<String> labels = new ArrayList<>();
        // A null chooser means the dialog was not shown, as for an unpaid user. That case yields
        // an empty list rather than failing.
        if (chooser != null) for (AppAdapter.AppInfo app : chooser.adapter.visibleApps) labels.add(app.label);
        return labels;
    }

    @Test
    public void appRules() {
        // The apps are installed out of alphabetical order, so the sorted order in the first
        // chooser assertion comes from the page and not from install order.
        for (String label : asList("Camera", "Alpha", "Browser")) launcherApp(label);
        // AsyncTask work runs inline on the calling thread, so the app list loads without extra
        // idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = PageOpener.main(true);
        // Usage access is granted before the row is clicked, so the click lands on the rule page
        // itself.
        PageOpener.appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, true);
        AppsFragment page = (AppsFragment) PageOpener.click(main, "automation");
        assertEquals(View.VISIBLE, page.noRulesView.getVisibility());

        // The fake apps are listed alongside "Screen On", all in alphabetical order.
        assertEquals(asList("Alpha", "Browser", "Camera", "Screen On"), chooser(page));
        AppChooserDialog chooser = (AppChooserDialog) page.getChildFragmentManager().findFragmentByTag("fragment_select_app");
        // "er" occurs in "Browser" and "Camera" but in neither "Alpha" nor "Screen On", so two
        // rows should remain.
        chooser.searchView.setQuery("er", false);
        // The filter result may be posted from another looper. Every looper is idled, then the
        // main one, so the adapter sees the filtered list.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        ShadowLooper.idleMainLooper();
        assertEquals(2, chooser.adapter.getItemCount());
        // Selecting both visible rows and pressing Add creates two rules and hides the empty view.
        for (int i = 0; i < 2; i++) chooser.appList.findViewHolderForAdapterPosition(i).itemView.performClick();
        chooser.getView().findViewById(R.id.add).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, page.noRulesView.getVisibility());
        assertEquals("[com.example.browser, com.example.camera]", AppAutomation.packageNames().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString("AUTOMATION_RULES", "").contains("com.example.camera"));
        // Apps that already have a rule are left out of the chooser.
        assertEquals(asList("Alpha", "Screen On"), chooser(page));

        View row = page.appList.findViewHolderForAdapterPosition(0).itemView;
        AppAutomation.AppRule rule = AppAutomation.rules.get(0);
        // Row 0 must show rules.get(0). Its label ties the list position to the rule object that
        // is checked below.
        assertEquals(rule.label, ((TextView) row.findViewById(R.id.label)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        ImageView mode = row.findViewById(R.id.mode);
        // A new rule starts as NORMAL with the eye icon. One tap makes it SMART with the
        // face-detect icon and raises the permission snackbar, and a second tap returns it to
        // NORMAL.
        assertEquals(R.drawable.ic_eye_black_32dp, shadowOf(mode.getDrawable()).getCreatedFromResId());
        mode.performClick();
        assertEquals(AppAutomation.AppRuleMode.SMART, rule.mode);
        assertEquals(R.drawable.facedetect_icon, shadowOf(mode.getDrawable()).getCreatedFromResId());
        assertTrue(page.permissionSnackbar.isShownOrQueued());
        mode.performClick();
        assertEquals(AppAutomation.AppRuleMode.NORMAL, rule.mode);

        // With app automation switched off, a mode tap does not change the rule, so the eye icon
        // stays.
        page.onOffButton.performClick();
        assertFalse(SensorPrefs.getInstance(main).getAppsEnabled());
        mode.performClick();
        assertEquals(R.drawable.ic_eye_black_32dp, shadowOf(mode.getDrawable()).getCreatedFromResId());
        // Delete is also ignored while the feature is off, so both rules remain.
        row.findViewById(R.id.delete).performClick();
        assertEquals(2, AppAutomation.rules.size());
        page.onOffButton.performClick();
        row.findViewById(R.id.delete).performClick();
        // The second click reaches the same stale row before relayout. The count of 1 shows it
        // does not remove a second rule.
        row.findViewById(R.id.delete).performClick(); // again before the list lays out
        assertEquals(1, AppAutomation.rules.size());
        // The first rule is the one removed, so the survivor is a different object.
        assertNotSame(rule, AppAutomation.rules.get(0));
    }

    @Test
    public void unpaidToggleOpensThePurchaseScreen() {
        // Without the test purchase the user is unpaid.
        MainActivity main = PageOpener.main(false);
        PageOpener.appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, true);
        AppsFragment page = (AppsFragment) PageOpener.click(main, "automation");
        // Switching on while unpaid opens the purchase screen, leaves the page disabled and keeps
        // the add button from showing a chooser.
        page.onOffButton.performClick();
        assertEquals(Tutorial4PurchaseActivity.class.getName(), PageOpener.next(main));
        assertFalse(page.enabled);
        assertTrue(chooser(page).isEmpty());
    }
}
