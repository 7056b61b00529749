/*
 * Extends Preference only to set the title's typeface on each bind; every bind reads bold afresh,
 * so a change to it shows once the preference is bound again.
 */
package com.weltenix.screenon.settings.ui.pref;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * A Preference whose title is drawn bold while bold is set. titleView is the bound title, or null
 * before the first bind.
 */
public class CustomPreference extends Preference {
	public boolean bold = false;
	public TextView titleView;

	public CustomPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		titleView = (TextView) holder.findViewById(android.R.id.title);
		// Passing null as the base typeface makes the platform use its default family in the
		// chosen style.
		titleView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
	}
}
