/*
 * Dialog that shows a spinner, starts LoadAppsTask to fill the app list and returns the user's
 * picks to a listener when Add is pressed. The listener is resolved on attach: the host context
 * first, then the parent fragment, and attaching fails otherwise. The views found in onCreateView
 * are later filled by LoadAppsTask and used by QueryListener; adapter stays null until loading
 * finishes.
 */
package app.settings.chooser;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.screenon.R;

import java.util.Set;

public class AppChooserDialog extends DialogFragment {

    public RecyclerView appList;
    public ProgressBar progressBar;
    public SearchView searchView;
    public View buttonsContainer;
    public AppAdapter adapter;
    public AppSelectionListener listener;

    public interface AppSelectionListener {
        public void onAppsSelected(Set<AppAdapter.AppInfo> selectedApps);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting activity is preferred over the parent fragment when both implement the
        // interface.
        if (context instanceof AppSelectionListener) {
            listener = (AppSelectionListener) context;
        } else if (getParentFragment() != null && getParentFragment() instanceof AppSelectionListener) {
            listener = (AppSelectionListener) getParentFragment();
        }
        else {
            // Attaching fails at once if neither host can receive the result.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // requestFeature must run before content is set; onCreateDialog runs before the
            // fragment attaches its view.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_apps, container, false);

        progressBar = view.findViewById(R.id.loading);
        appList = view.findViewById(R.id.list);
        searchView = view.findViewById(R.id.search);
        buttonsContainer = view.findViewById(R.id.buttons_container);

        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on Add while apps are still loading only closes the dialog, reporting
                // nothing.
                if (listener != null && adapter != null) {
                    // The adapter's own set is handed over, not a copy.
                    listener.onAppsSelected(adapter.selectedApps);
                }

                // The state-loss variant avoids an exception when the click arrives after the host
                // has saved its state.
                dismissAllowingStateLoss();
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // A load starts each time the view is created; the thread pool runs it alongside other
        // AsyncTasks instead of queuing it on the serial default executor.
        new LoadAppsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a late click cannot call back into a detached host.
        listener = null;
    }
}
