/*
 * Runs a Room query and answers whether the first column of the first row is non-zero, as a
 * Boolean from call; the query object is released when this callable is finalized.
 */
package app.callbacks;

import android.database.Cursor;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class BooleanQueryCallable implements Callable {

    public final RoomDatabase database;
    public final RoomSQLiteQuery query;

    public BooleanQueryCallable(RoomDatabase database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        Cursor cursor = this.database.query(this.query);
        try {
            Boolean valueOf = Boolean.FALSE;
            // An empty result yields FALSE; for example a first column of 3 gives TRUE and 0 gives
            // FALSE.
            if (cursor.moveToFirst()) {
                valueOf = !(cursor.getInt(0) == 0) ? Boolean.TRUE : Boolean.FALSE;
            }
            return valueOf;
        } finally {
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        this.query.release();
    }
}
