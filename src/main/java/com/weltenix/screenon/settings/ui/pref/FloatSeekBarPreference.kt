/*
 * Lets the user pick a float between a styled minimum and maximum in fixed steps, using an integer
 * seek bar whose progress counts steps from the minimum. Bounds, step and display format are read
 * once at construction. The stored value is restored when the preference attaches and mapped to a
 * progress position on each bind. While dragging, only the label changes and listeners hear each
 * step; the value is kept and persisted when the touch ends.
 */
package com.weltenix.screenon.settings.ui.pref

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.weltenix.screenon.R

class FloatSeekBarPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.seekBarPreferenceStyle,
    defStyleRes: Int = 0,
) : Preference(context, attrs, defStyleAttr, defStyleRes), SeekBar.OnSeekBarChangeListener {
    val minValue: Float
    val maxValue: Float
    val stepSize: Float
    val valueFormat: String

    var defaultValue = 0f
    // Public field: ProximityTuningFragment sets it directly before persisting it.
    @JvmField var value = 0f
    /**
     * Set on each bind to the views of the row most recently bound.
     */
    var seekBar: SeekBar? = null
    var valueText: TextView? = null

    init {
        widgetLayoutResource = R.layout.pref_float_seekbar

        context.obtainStyledAttributes(attrs, R.styleable.FloatSeekBarPreference, defStyleAttr, defStyleRes).run {
            minValue = getFloat(R.styleable.FloatSeekBarPreference_fsbMin, 0f)
            maxValue = getFloat(R.styleable.FloatSeekBarPreference_fsbMax, 1f)
            stepSize = getFloat(R.styleable.FloatSeekBarPreference_fsbStep, 0.1f)
            valueFormat = getString(R.styleable.FloatSeekBarPreference_fsbFormat) ?: "%3.1f"
            recycle()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Taps on the row itself do nothing, so the seek bar is the only input.
        holder.itemView.isClickable = false

        seekBar = holder.findViewById(R.id.seekbar) as SeekBar
        valueText = holder.findViewById(R.id.seekbar_value) as TextView
        seekBar!!.setOnSeekBarChangeListener(this)
        // Progress counts steps, not the float itself: min 0, max 2, step 0.5 gives a max of 4.
        seekBar!!.max = ((maxValue - minValue) / stepSize).toInt()
        // The step count is truncated: value 1.3 with the bounds above gives 2.6, so progress 2,
        // shown as 1.0.
        seekBar!!.progress = ((value - minValue) / stepSize).toInt()
        seekBar!!.isEnabled = isEnabled
        valueText!!.text = String.format(valueFormat, value)
    }

    override fun onGetDefaultValue(ta: TypedArray, index: Int): Any {
        // Kept so that onSetInitialValue can fall back to the declared default when none is passed
        // in.
        defaultValue = ta.getFloat(index, 0f)
        return defaultValue
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // Restore the persisted value, falling back to the given or declared default
        value = getPersistedFloat(if (defaultValue is Float) defaultValue else this.defaultValue)
    }

    // Public, so the fragment that owns this preference can store and redraw a value it computed.
    public override fun persistFloat(value: Float): Boolean = super.persistFloat(value)

    /**
     * Public so code outside can make the row rebind and show a value it set.
     */
    public override fun notifyChanged() = super.notifyChanged()

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set in code, as onBindViewHolder does, reaches here with fromUser false and is
        // ignored.
        if (!fromUser) {
            return
        }

        // Update the currently selected value
        val newValue = minValue + progress * stepSize
        valueText!!.text = String.format(valueFormat, newValue)

        // Notify listeners
        if (onPreferenceChangeListener != null) {
            onPreferenceChangeListener.onPreferenceChange(this, newValue)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Keep and persist the new value, so a rebound row shows it
        val newValue = minValue + seekBar.progress * stepSize
        value = newValue
        persistFloat(newValue)
    }
}
