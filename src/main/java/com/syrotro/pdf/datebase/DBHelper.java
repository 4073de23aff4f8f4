/*
 * Base class for SQLite stores. A subclass passes a file name, a version and a list of create
 * statements, and in return gets query, insert, update, delete and transaction calls. Every one of
 * these calls works through a single static connection. That connection is shared by all instances
 * and subclasses, and the first instance constructed opens it. onCreate runs the create list in
 * one transaction and then calls InitDB, while onUpgrade hands off to UpgradeDB.
 */
package com.syrotro.pdf.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * This class is used as base class for all DB implementation
 *
 */
public abstract class DBHelper extends SQLiteOpenHelper {

    private List<String> databaseCreate;

    private static SQLiteDatabase db;


    protected DBHelper(Context context, String DBName, int dbVersion, List<String> databaseCreate) {
        super(context, DBName, null, dbVersion);
        this.databaseCreate = databaseCreate;
        // Only the first instance opens the connection; getWritableDatabase runs onCreate for a
        // new file, or onUpgrade when the version is higher.
        if (db == null) {
            db = this.getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (this.databaseCreate != null && db != null) {
            db.beginTransaction();
            try {
                for (String sql : this.databaseCreate) {
                    db.execSQL(sql);
                }
                db.setTransactionSuccessful();
            } catch (SQLException exce) {
                exce.printStackTrace();
                // The finally block ends the transaction without marking it successful, so every
                // statement in the list is rolled back before the exception propagates.
                throw exce;
            } finally {
                db.endTransaction();
            }

        } else {
            // Reached when the create list is null; the message carries the subclass name.
            throw new IllegalArgumentException(getClass().getSimpleName() + "\tonCreate()");
        }
        // Runs after the create transaction has committed, outside it.
        this.InitDB(db);

    }

    protected abstract void InitDB(SQLiteDatabase db);


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        UpgradeDB(db, oldVersion, newVersion);
    }

    protected abstract void UpgradeDB(SQLiteDatabase db, int oldVersion, int newVersion);


    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table, columns, selection, selectionArgs, null, null, sortOrder, null);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long insert(String table, ContentValues values) {
        return db.insert(table, null, values);
    }


    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    /**
     * Returns false until some instance has opened the shared connection.
     */
    public boolean isOpen() {
        if (null == db) {
            return false;
        }
        return db.isOpen();
    }

    /**
     * Call this first, then setTransactionSuccessful after the work, then endTransaction in a
     * finally block; without the middle call the work is rolled back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public Cursor query(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void execute(final String sql) throws SQLException {
        db.execSQL(sql);
    }

    public void execute(final String sql, Object[] filters) throws SQLException {
        db.execSQL(sql, filters);
    }

}
