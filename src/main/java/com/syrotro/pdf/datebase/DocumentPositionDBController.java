package com.syrotro.pdf.datebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * This class is used to invoke query for the Document position  data
 *
 */
public class DocumentPositionDBController {

    /**
     * Provides reference to the database object
     * which is used for performing the DB operation
     */
    private DocumentPositionDB mDBImpl;

    /**
     * Constructs {@link DocumentPositionDBController}
     * Its initialize the database implementation.
     *
     * @param context   - The context used to open the database.
     * @param dbVersion - Database version is required for managing the database version.
     */

    public DocumentPositionDBController(Context context, int dbVersion) {
        this.mDBImpl = new DocumentPositionDB(context, dbVersion);
    }

    /**
     * Insert document path and screen position into  database
     */
    public void insertPositionInfo(String path, String lastModified, String page, String pageVisual, String xDistance, String yDistance) {
        // Every value is passed as text; SQLite's column affinity stores numeric text as numbers
        // in the integer and float columns.
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("last_modified", lastModified);
        values.put("page", page);
        values.put("page_visual", pageVisual);
        values.put("x_distance", xDistance);
        values.put("y_distance", yDistance);
        // Nothing makes path unique, so inserting a path already stored adds a second row.
        mDBImpl.insert("document_position", values);
    }

    /**
     * Query the database to fetch the document path and screen position
     *
     * @return position   - Document path and position, or null if not found
     */
    public String[] queryPositionInfo(String path) {
        String[] position = null;
        // All columns come back as strings in schema order, index 0 being _id and index 1 the
        // path.
        Cursor cs = mDBImpl.query(
                "select * from document_position where path=?",
                new String[]{path}
        );
        // Only the first matching row is read; other rows for the same path are ignored.
        if (cs.moveToNext()) {
            int count = cs.getColumnCount();
            position = new String[count];
            for (int i = 0; i < count; i++) {
                position[i] = cs.getString(i);
            }
        }
        cs.close();
        return position;
    }

    /**
     * Update the document path and screen position in the database
     */
    public void updatePositionInfo(String path, String lastModified, String page, String pageVisual, String xDistance, String yDistance) {
        ContentValues values = new ContentValues();
        values.put("last_modified", lastModified);
        values.put("page", page);
        values.put("page_visual", pageVisual);
        values.put("x_distance", xDistance);
        values.put("y_distance", yDistance);
        // Changes every row with this path, or nothing if none exists; the affected row count is
        // discarded.
        mDBImpl.update("document_position", values,
                "path=?", new String[]{
                        path
                });
    }

    /**
     * Delete the document path and screen position in the database
     */
    public void deletePositionInfo(String path) {
        mDBImpl.delete("document_position",
                "path=?", new String[]{
                        path
                });
    }

}
