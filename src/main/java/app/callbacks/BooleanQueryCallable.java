package app.callbacks;

import android.database.Cursor;

import java.util.concurrent.Callable;

import sqlite.PooledQuery;

public final class BooleanQueryCallable implements Callable {

    public final QueryDatabase database;
    public final PooledQuery query;

    public BooleanQueryCallable(QueryDatabase database, PooledQuery query) {
        this.database = database;
        this.query = query;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Returns true only if the first column of the first row is non-zero, and false for an
        // empty result. The cursor is closed either way.
        Cursor cursor = this.database.db.m(this.query);
        try {
            Boolean valueOf = Boolean.FALSE;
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
        // The pooled query is released only on finalization, not after call.
        this.query.release();
    }
}
