/*
 * A RangeBar pin text formatter that shows each pin's value unchanged.
 */
package com.callezo.android.rangebarpreference;

import com.appyvet.rangebar.RangeBar;

public class PreferencePinFormatterText implements RangeBar.PinTextFormatter {

    public PreferencePinFormatterText() {}

    @Override
    public String getText(String value) {
        // The value string is returned as it is.
        return value;
    }
}
