/*
 * Holds the database file name and the schema statements that DBHelper runs, in list order, when
 * the file is first created.
 */
package com.syrotro.pdf.datebase;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides all the constants to used for Database
 * implementation.
 *
 */
public class DocumentPositionDBConstants {

    public static final String DATABASE_NAME = "document_position.db";

    public static List<String> DB_CREATE_SQL = new ArrayList<String>();

    static {
        // The path column is not unique, so a lookup by path can match several rows.
        DB_CREATE_SQL.add("CREATE TABLE IF NOT EXISTS document_position" +
                " ( _id integer primary key autoincrement, " +
                "path varchar(256)," +
                "last_modified varchar(64)," +
                "page integer," +
                "page_visual integer," +
                "x_distance float," +
                "y_distance float);");
    }
}
