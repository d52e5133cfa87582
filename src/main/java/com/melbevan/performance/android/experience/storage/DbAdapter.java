/*
 * Shared lifecycle and write path for adapters that each own one SQLite table. A subclass passes
 * its SQL to the constructor and supplies createOpenHelper, query and bindValues. open() must run
 * first, because it sets database, openHelper and insertStatement, and the other methods use them.
 * Rows are written by binding one data object into the single compiled statement and executing it,
 * either one at a time or as a batch inside a transaction.
 */
package com.melbevan.performance.android.experience.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.melbevan.performance.android.experience.util.ProtoStreamReader;

/**
 * Base for one-table adapters. DERIVED_TYPE must be the subclass itself, because open()
 * casts this to it for chaining.
 */
public abstract class DbAdapter<DERIVED_TYPE, DATAHOLDER_TYPE> implements ProtoStreamReader.TypeMarker<DATAHOLDER_TYPE> {
    /**
     * Holds the SQL the subclass passes in, which open() compiles into insertStatement; every
     * subclass shown passes the insert query from SensorHub.buildInsertQuery.
     */
    protected final String tableName;
    protected SQLiteDatabase database;
    protected SQLiteOpenHelper openHelper;
    /**
     * One compiled statement is shared by all inserts, so binding and executing must not
     * interleave between threads.
     */
    protected SQLiteStatement insertStatement;

    DbAdapter(final String tableName) {
        this.tableName = tableName;
    }

    /**
     * getWritableDatabase runs the helper's onCreate or onUpgrade when needed, so the table exists
     * before the statement is compiled against it. Until open() runs, database is null and query,
     * insert and the transaction methods throw NullPointerException.
     */
    public DERIVED_TYPE open() {
        openHelper = createOpenHelper();
        database = openHelper.getWritableDatabase();
        insertStatement = database.compileStatement(tableName);
        return ((DERIVED_TYPE) this);
    }

    protected abstract SQLiteOpenHelper createOpenHelper();

    /**
     * The result of moveToFirst is not checked, so on an empty cursor no row is current and the
     * caller must check getCount before reading. The caller owns the cursor and closes it.
     */
    public Cursor queryFirst(long run_id) {
        final Cursor cursor = query(run_id);
        cursor.moveToFirst();
        return cursor;
    }

    public abstract Cursor query(long runId);

    /**
     * After this, insert() and replace() fail until open() runs again.
     */
    public void close() {
        openHelper.close();
        insertStatement = null;
    }

    /**
     * Opens a manual transaction. Pair it with endTransaction(), which commits only if
     * setTransactionSuccessful() ran in between and rolls back otherwise.
     */
    public void beginTransaction() {
        database.beginTransactionNonExclusive();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public boolean inTransaction() {
        return database.inTransaction();
    }

    public void insert(long run_id, DATAHOLDER_TYPE data) {
        // Runs outside any transaction unless the caller opened one, so each single insert commits
        // on its own.
        bindValues(insertStatement, run_id, data);
        insertStatement.execute();
    }

    public void replace(long run_id, DATAHOLDER_TYPE data) {
        bindExtra(insertStatement, run_id, data);
        insertStatement.execute();
    }

    // Binding hook for replace(); binds nothing unless overridden.
    protected void bindExtra(SQLiteStatement statement, long runId, DATAHOLDER_TYPE data) {
    }

    protected abstract void bindValues(final SQLiteStatement insertStatement, final long runId, final DATAHOLDER_TYPE data);

    public void insertAll(long run_id, DATAHOLDER_TYPE[] dataArray, int size) {
        // Only the first size elements are written. If any insert throws, setTransactionSuccessful
        // is skipped and endTransaction rolls the whole batch back, then the exception propagates.
        // With size 0, an empty transaction commits.
        database.beginTransactionNonExclusive();
        try {
            for (int i = 0; i < size; i++) {
                insert(run_id, dataArray[i]);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void replaceAll(long run_id, DATAHOLDER_TYPE[] dataArray, int size) {
        // Wraps replace the same way insertAll wraps insert, so the batch commits or rolls back as
        // one.
        database.beginTransactionNonExclusive();
        try {
            for (int i = 0; i < size; i++) {
                replace(run_id, dataArray[i]);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
