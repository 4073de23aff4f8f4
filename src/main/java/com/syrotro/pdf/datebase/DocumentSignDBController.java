package com.syrotro.pdf.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * This class is used to invoke query for the Document sign data
 *
 */
public class DocumentSignDBController {

    /**
     * Provides reference to the database object
     * which is used for performing the DB operation
     */
    private DocumentSignDB mDBImpl;

    /**
     * Constructs {@link DocumentSignDBController}
     * Its initialize the database implementation.
     *
     * @param context   - The context used to open the database.
     * @param dbVersion - Database version is required for managing the database version.
     */

    public DocumentSignDBController(Context context, int dbVersion) {
        this.mDBImpl = new DocumentSignDB(context, dbVersion);
    }

    /**
     * Insert sign name and data into  database
     */
    public void insertSignInfo(String name, String data) {
        // Nothing makes name unique, so inserting an existing name adds another row.
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("data", data);
        mDBImpl.insert("document_sign", values);
    }

    /**
     * Query the database to fetch the sign with the given name
     *
     * @return data   - Sign row, or null if not found
     */
    @SuppressWarnings("ReassignedVariable")
    public String[] querySignInfo(String name) {
        String[] gdata = null;
        // Returns _id, name and data as strings, in that order, from the first row with this name
        // only.
        Cursor cs = mDBImpl.query(
                "select * from document_sign where name=?",
                new String[]{name}
        );
        if (cs.moveToNext()) {
            int count = cs.getColumnCount();
            gdata = new String[count];
            for (int i = 0; i < count; i++) {
                gdata[i] = cs.getString(i);
            }
        }
        cs.close();
        return gdata;
    }

    /**
     * Update the sign name and data in the database
     */
    public void updateSignInfo(String name, String data) {
        ContentValues values = new ContentValues();
        // name equals the where value, so it stays the same; only data is rewritten, on every row
        // with this name.
        values.put("name", name);
        values.put("data", data);
        mDBImpl.update("document_sign", values,
                "name=?", new String[]{
                        name
                });
    }

    /**
     * Delete the sign with the given name from the database
     */
    public void deleteSignInfo(String name) {
        // Removes every row with this name; an unknown name changes nothing.
        mDBImpl.delete("document_sign",
                "name=?", new String[]{
                        name
                });
    }

}
