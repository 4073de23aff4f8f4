package com.syrotro.pdf.datebase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The Database class is used to storing sign names and data.
 */
public class DocumentSignDB extends DBHelper {

    /**
     * Constructs @DocumentSignDB
     *
     * @param context   - The context used to open the database.
     * @param dbVersion - Database version is required for managing the database version.
     */
    public DocumentSignDB(Context context, int dbVersion) {
        super(context,
                DocumentSignDBConstants.DATABASE_NAME,
                dbVersion,
                DocumentSignDBConstants.DB_CREATE_SQL);
    }

    /**
     * No seed rows are added, so the table starts empty.
     */
    @Override
    protected void InitDB(SQLiteDatabase db) {

    }

    /**
     * No migration runs, so raising dbVersion leaves the existing table and rows as they are.
     */
    @Override
    protected void UpgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
