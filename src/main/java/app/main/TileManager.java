/*
 * Keeps a persisted flag for whether the quick settings tile is added, mirrored in a static field.
 * The constructor loads the flag from the default shared preferences. setTileAdded saves the flag
 * and posts a TileAddedEvent on EventBus.
 */
package app.main;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

public class TileManager {

    public static TileManager instance;

    public final SharedPreferences prefs;

    public static boolean tileAdded;

    public TileManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        tileAdded = prefs.getBoolean("IS_TILE_ADDED", false);
    }

    /**
     * Passing the current value does nothing: no preference write and no event.
     */
    public synchronized void setTileAdded(boolean tileAdded) {
        if (tileAdded != TileManager.tileAdded) {
            TileManager.tileAdded = tileAdded;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("IS_TILE_ADDED", tileAdded);
            editor.apply();

            EventBus.getDefault().post(new TileAddedEvent(tileAdded));
        }
    }

    public static class TileAddedEvent {
        public TileAddedEvent(boolean isTileAdded) {

        }
    }
}
