/*
 * Builds a screen that lists timed delays from DelayList through a DelayAdapter, lets the user add
 * a delay with an hours-minutes-seconds picker, and switches the feature on or off. The enabled
 * flag is read from SensorPrefs when the view is created, and each toggle writes it back under the
 * "timed_enabled" key. The flag also decides whether the add button responds. updateToggleState
 * dims the list and the add button and swaps the empty-label text, while updateEmptyView decides
 * only whether that label is shown, so it must run again after every insert.
 */
package app.settings.screen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.BoxFragment;
import app.ui.delay.DelayAdapter;
import app.settings2.DelayList;
import app.settings2.SensorPrefs;

import com.weltenix.screenon.R;
import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.TimePicker;

import org.jraf.android.prefs.EditorWrapper;

/**
 * Serves as the DelayAdapter's host, which the adapter reaches through the host field set in
 * createContent.
 */
public class TimedFragment extends BoxFragment implements DelayAdapter.DelayHost {
    public TextView emptyView;
    public RecyclerView recyclerView;
    public ImageView toggleButton;
    public ImageView addButton;
    public DelayAdapter adapter;
    /**
     * Starts as true only until createContent replaces it with the stored preference.
     */
    public Boolean enabled = true;

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timed, null);
        emptyView = rootView.findViewById(R.id.no_rules);
        recyclerView = rootView.findViewById(R.id.list);
        toggleButton = rootView.findViewById(R.id.on_off);
        addButton = rootView.findViewById(R.id.add);

        adapter = new DelayAdapter();
        // The adapter calls back into this fragment through host, so the field is set as soon as
        // the adapter is built.
        adapter.host = this;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the feature is off, taps on the dimmed add button are ignored and no
                // picker opens.
                if (!enabled) {
                    return;
                }
                new MyTimePickerDialog(getContext(), new MyTimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hours, int minutes, int seconds) {
                        // A duration of all zeros is dropped without saving anything.
                        if(hours + minutes + seconds == 0){
                            return;
                        }
                        int pos = DelayList.addDelay(hours, minutes, seconds);
                        // addDelay returns -1 when it adds nothing, and then nothing is saved or
                        // notified; otherwise pos is the index of the new row.
                        if(pos != -1) {
                            DelayList.save(getContext(), true);
                            // The rows after the new one are rebound, so their delete listeners
                            // get their shifted positions. The empty label is checked again
                            // because the list may have gone from zero rows to one.
                            adapter.notifyItemInserted(pos);
                            // With 5 delays after an insert at pos 2, rows 3 and 4 are rebound:
                            // the range starts at 3 and its count is 5 - 2 - 1 = 2.
                            adapter.notifyItemRangeChanged(pos + 1, DelayList.delays.size() - pos - 1);
                            updateEmptyView();
                        }
                    }
                }, 0, 0, 0, true).show();
            }
        });

        updateEmptyView();
        // updateEmptyView has already set the label's visibility, and the toggle-state call below
        // then sets its text to match the stored flag.
        enabled = SensorPrefs.getInstance(getContext()).getTimedEnabled();
        updateToggleState();

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enabled = !enabled;
                SensorPrefs prefs = SensorPrefs.getInstance(getContext());
                Boolean timedEnabled = enabled;
                EditorWrapper editor = prefs.edit();
                // A null flag removes the timed_enabled key, and any other value is stored as a
                // boolean under that key.
                if (timedEnabled == null) {
                    editor.remove("timed_enabled");
                } else {
                    editor.putBoolean("timed_enabled", timedEnabled);
                }
                editor.apply();
                updateToggleState();
            }
        });

        return rootView;
    }

    /**
     * When on, this applies the secondary text tint, full opacity and the no-delays text; when
     * off, it applies a red tint, the disabled_alpha dimension on the list and add button, and the
     * disabled text. It never changes the label's visibility.
     */
    public final void updateToggleState(){
        //Toggle button
        if (enabled) {
            toggleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
            recyclerView.setAlpha(1.0f);
            addButton.setAlpha(1.0f);
            emptyView.setText(R.string.pref_timed_no_delays);
        } else {
            toggleButton.setColorFilter(Color.RED);
            float disabledAlpha = ResourcesCompat.getFloat(getResources(), R.dimen.disabled_alpha);
            recyclerView.setAlpha(disabledAlpha);
            addButton.setAlpha(disabledAlpha);
            emptyView.setText(R.string.pref_featured_disabled);
        }
    }

    public final void updateEmptyView() {
        // Shown only when the adapter has no rows, so call this after any change to the list.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
