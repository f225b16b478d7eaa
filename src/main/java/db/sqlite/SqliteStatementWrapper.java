package db.sqlite;

import android.database.sqlite.SQLiteStatement;

import database.SqlStatement;

/**
 * The same statement is passed to the superclass and also kept here for update and delete calls.
 */
public final class SqliteStatementWrapper extends SqliteProgram implements SqlStatement {
    public final SQLiteStatement statement;

    public SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    /**
     * Execute this SQL statement and return the number of rows changed.
     */

    public final int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }
}
