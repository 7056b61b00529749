/*
 * A preference category whose header row carries a switch: each bind shows the public checked
 * field, and each user toggle is offered to an optional ToggleValidator, which can veto it so that
 * the switch flips back.
 */
package com.weltenix.screenon.settings.ui.pref;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.weltenix.screenon.R;

public class SwitchPreferenceCategory extends PreferenceCategory {
	public boolean checked;
	public ToggleValidator validator;

	public SwitchPreferenceCategory(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set the layout resource that contains a SwitchCompat widget with the id '@+id/switchWidget'
		setLayoutResource(R.layout.switch_prefrance_cattegory);
	}

	@Override
	public void onBindViewHolder(final PreferenceViewHolder holder) {
		final SwitchCompat switchWidget = (SwitchCompat) holder.findViewById(R.id.switchWidget);

		// Detach the listener first so that restoring the stored state on a recycled row neither
		// runs the validator nor changes checked.
		switchWidget.setOnCheckedChangeListener(null);
		switchWidget.setChecked(checked);

		switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A null validator accepts every toggle.
				if (validator == null || validator.validate(isChecked)) {
					checked = isChecked;
				}
				else {
					// Rejected: revert the switch without re-triggering this listener
					switchWidget.setOnCheckedChangeListener(null);
					switchWidget.setChecked(!isChecked);
					switchWidget.setOnCheckedChangeListener(this);
				}
			}
		});
		super.onBindViewHolder(holder);
	}

	/**
	 * Returns true to accept the requested state, or false to have the switch reverted.
	 */
	public interface ToggleValidator {
		boolean validate(boolean checked);
	}
}
