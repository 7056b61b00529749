/*
 * Timer task that redraws the quick settings tile's icon as text showing the remaining time while
 * MainService has a timer end.
 */
package app.main;

import android.service.quicksettings.Tile;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.MainTileService;

import java.util.TimerTask;

public class TileUpdateTask extends TimerTask {

    public final MainTileService service;

    public TileUpdateTask(MainTileService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // With no timer end set, the tile is left as it is.
        if (MainService.timerEnd != null) {
            Tile tile = service.getQsTile();

            tile.setIcon(service.createTextIcon(MainTileService.remainingTimeTextOf(service)));
            tile.updateTile();
        }
    }
}
