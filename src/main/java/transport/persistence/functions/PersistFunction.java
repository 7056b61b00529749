package transport.persistence.functions;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class PersistFunction implements SQLiteEventStore.Function {
    public final String value;

    public PersistFunction(String value) {
        this.value = value;
    }

    @Override
    public final Object apply(Object obj) {
        SQLiteEventStore.p(this.value, (SQLiteDatabase) obj);
        return null;
    }
}
