/*
 * Queries launcher activities off the main thread, then builds the dialog's list on the main
 * thread. Apps already present in AppAutomation are dropped, the rest are sorted by label, and the
 * adapter and layout manager are installed. Search and buttons are then shown and the spinner
 * hidden. It writes straight into the dialog's view fields, so it relies on onCreateView having
 * found them.
 */
package app.settings.chooser;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.settings.chooser.AppAdapter.AppInfo;
import app.settings2.AppAutomation;

public class LoadAppsTask extends AsyncTask<Void, Void, Object> {
    public final AppChooserDialog dialog;

    public LoadAppsTask(AppChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Object doInBackground(final Void... params) {
        // MAIN plus LAUNCHER selects activities that have a launcher entry.
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Returned as Object and cast back to List<ResolveInfo> in onPostExecute.
        return dialog.getContext().getPackageManager().queryIntentActivities(intent, 0);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void onPostExecute(Object result) {
        List<ResolveInfo> apps = (List<ResolveInfo>) result;
        List<AppInfo> allApps = new ArrayList<>();
        PackageManager pm = dialog.getContext().getPackageManager();
        // Apps that already have an automation entry are left out of the list.
        Set<String> existingApps = AppAutomation.packageNames();
        for (ResolveInfo ri : apps) {
            String app = ri.activityInfo.packageName;
            if (!existingApps.contains(app)) {
                // Label and icon loading happens here, on the main thread.
                allApps.add(new AppInfo(pm, ri));
            }
        }

        // String.compareTo is case-sensitive, so "Zebra" sorts before "apple", because uppercase
        // letters have lower code points.
        Collections.sort(allApps, new LabelComparator(LoadAppsTask.this));

        dialog.adapter = new AppAdapter(dialog.getContext(), allApps);
        dialog.appList.setAdapter(dialog.adapter);
        dialog.appList.setLayoutManager(new LinearLayoutManager(dialog.getContext()));

        dialog.searchView.setVisibility(View.VISIBLE);
        // Search becomes usable only now, since QueryListener dereferences dialog.adapter, which
        // is set just above.
        dialog.searchView.setOnQueryTextListener(new QueryListener(LoadAppsTask.this));

        dialog.progressBar.setVisibility(View.GONE);
        dialog.buttonsContainer.setVisibility(View.VISIBLE);
    }
}
