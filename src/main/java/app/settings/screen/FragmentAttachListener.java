/*
 * Lifecycle callback that, once registered with a fragment manager, hands every fragment attached
 * there to MainActivity.applyFragmentInfo together with the activity given to its constructor.
 */
package app.settings.screen;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weltenix.screenon.settings.ui.MainActivity;

public class FragmentAttachListener extends FragmentManager.FragmentLifecycleCallbacks {
    public final MainActivity activity;

    public FragmentAttachListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        super.onFragmentAttached(fm, f, context);
        MainActivity.applyFragmentInfo(activity, f);
    }
}
