package app.settings.chooser;

import java.util.Comparator;

import app.settings.chooser.AppAdapter.AppInfo;

/**
 * Orders apps by label with case-sensitive String.compareTo, so "Zoo" sorts before "apple".
 */
public class LabelComparator implements Comparator<AppInfo> {
    public LabelComparator(LoadAppsTask loadAppsTask) {
    }

    /**
     * Compare objects in order of their labels
     *
     * @param a app1
     * @param b app2
     * @return less than 0, 0, greater than 0 as a's label is lt,eq,gt than b's label by lexical ordering
     */
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return a.label.compareTo(b.label);
    }
}
