package com.syrotro.pdf.datebase;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides all the constants to used for Database
 * implementation.
 *
 */
public class DocumentSignDBConstants {

    public static final String DATABASE_NAME = "document_sign.db";

    public static List<String> DB_CREATE_SQL = new ArrayList<String>();

    static {
        // SQLite does not enforce varchar lengths, so longer names or data are still stored; name
        // is not unique.
        DB_CREATE_SQL.add("CREATE TABLE IF NOT EXISTS document_sign" +
                " ( _id integer primary key autoincrement, " +
                "name varchar(256)," +
                "data varchar(10240));");
    }


}
