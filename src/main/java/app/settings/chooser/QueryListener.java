/*
 * Passes each change of the search text to the adapter's filter and scrolls the list back to the
 * top; submits are left to SearchView's default handling.
 */
package app.settings.chooser;

import androidx.appcompat.widget.SearchView;

public class QueryListener implements SearchView.OnQueryTextListener {
    public final LoadAppsTask task;

    public QueryListener(LoadAppsTask loadAppsTask) {
        this.task = loadAppsTask;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filtering finishes asynchronously, so the scroll runs before the new results arrive.
        task.dialog.adapter.getFilter().filter(s);
        task.dialog.appList.scrollToPosition(0);
        return true;
    }
}
