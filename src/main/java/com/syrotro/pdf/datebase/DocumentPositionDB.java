package com.syrotro.pdf.datebase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The Database class is used to storing path and screen position.
 */
public class DocumentPositionDB extends DBHelper {

    /**
     * Constructs @DocumentPositionDB
     *
     * @param context   - The context used to open the database.
     * @param dbVersion - Database version is required for managing the database version.
     */
    public DocumentPositionDB(Context context, int dbVersion) {
        super(context,
                DocumentPositionDBConstants.DATABASE_NAME,
                dbVersion,
                DocumentPositionDBConstants.DB_CREATE_SQL);
    }

    /**
     * No seed rows are added, so the table starts empty.
     */
    @Override
    protected void InitDB(SQLiteDatabase db) {
    }

    /**
     * No migration runs, so raising dbVersion leaves the existing table and rows unchanged.
     */
    @Override
    protected void UpgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
