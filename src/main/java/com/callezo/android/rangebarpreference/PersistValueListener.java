/*
 * Declares a single callback that takes a value as a string and returns a boolean.
 */
package com.callezo.android.rangebarpreference;

public interface PersistValueListener {
    boolean persistString(String value);
}
