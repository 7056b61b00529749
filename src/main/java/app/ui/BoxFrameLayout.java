/*
 * A FrameLayout subclass that adds no behavior and offers only the single-argument Context
 * constructor.
 */
package app.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The outer frame of a settings box; BoxFragment and LockedPreferenceFragment put the box inside.
 */
public class BoxFrameLayout extends FrameLayout {
    public BoxFrameLayout(Context context) {
        super(context);
    }
}
