package transport.persistence.functions;

import android.database.Cursor;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

import java.util.Map;

public final class LoadMapFunction implements SQLiteEventStore.Function {
    public final Map map;

    public LoadMapFunction(Map map) {
        this.map = map;
    }

    @Override
    public final Object apply(Object obj) {
        SQLiteEventStore.m(this.map, (Cursor) obj);
        return null;
    }
}
