/*
 * Binds a RangeBar to a preference whose stored value is a low/high JSON string. The current pair
 * lives in currentLowValue and currentHighValue: onSetInitialValue fills them from storage,
 * onBindViewHolder pushes them and the tick settings into the bar, and the bar's listener writes
 * each new pair back, asks the change listener, then persists.
 */
package com.callezo.android.rangebarpreference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.appyvet.rangebar.RangeBar;
import com.weltenix.screenon.R;

/**
 * A preference around a RangeBar from tickStart to tickEnd. Its value is the JSON string of
 * RangeBarHelper; every move of a pin hands that string to the change listener, and it is persisted
 * only when the listener accepts it.
 */
public class RangeBarPreferenceCompat extends Preference implements PersistValueListener {
    public float tickStart = 0;
    public float tickEnd = 180;
    public float tickInterval = 1;
    /**
     * Field initializers run in order, so these start at 0 and 180; changing tickStart or tickEnd
     * later does not move them.
     */
    public float currentLowValue = tickStart;
    public float currentHighValue = tickEnd;
    public RangeBar rangeBar;

    public RangeBarPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.pref_range_bar);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setClickable(false);
        rangeBar = (RangeBar) holder.findViewById(R.id.rangebar);
        // The listener is detached while the bar is reconfigured, so no callback from the setters
        // below reaches the old one; a new one is attached at the end.
        rangeBar.setOnRangeBarChangeListener(null);
        rangeBar.setTickStart(tickStart);
        rangeBar.setTickEnd(tickEnd);
        rangeBar.setTickInterval(tickInterval);
        rangeBar.setPinTextFormatter(new PreferencePinFormatterText());
        rangeBar.setRangePinsByValue(currentLowValue, currentHighValue);
        rangeBar.setEnabled(isEnabled());
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar bar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                float low = Float.parseFloat(leftPinValue);
                float high = Float.parseFloat(rightPinValue);
                // Drops callbacks that report the pair already held, such as the pins being set
                // back to their stored values, so nothing is persisted for them.
                if (low == currentLowValue && high == currentHighValue) {
                    return;
                }
                // The fields take the new pair before the change listener decides, so a rejected
                // pair stays in memory and on the bar but is not stored.
                currentLowValue = low;
                currentHighValue = high;
                String json = RangeBarHelper.toJsonString(low, high);
                if (callChangeListener(json)) {
                    persistString(json);
                }
            }
        });
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // The stored string wins over the default, and a non-String default counts as none; with
        // neither, the fields keep 0 and 180.
        String json = getPersistedString(defaultValue instanceof String ? (String) defaultValue : null);
        if (json != null) {
            currentLowValue = RangeBarHelper.getLowValueFromJsonString(json);
            currentHighValue = RangeBarHelper.getHighValueFromJsonString(json);
        }
    }

    /**
     * Only widens Preference's protected persistString to public, so code outside the preference
     * can store a value.
     */
    @Override
    public boolean persistString(String value) {
        return super.persistString(value);
    }

    /**
     * Changes only the in-memory value and asks for a rebind, which moves the pin; nothing is
     * persisted here.
     */
    public void setCurrentLowValue(float value) {
        currentLowValue = value;
        notifyChanged();
    }

    public void setCurrentHighValue(float value) {
        currentHighValue = value;
        notifyChanged();
    }
}
