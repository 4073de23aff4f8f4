package com.syrotro.office.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Locale;

/**
 * The device's media store, which Robolectric lacks: the files under one folder in a table of
 * MediaStore.Files' columns (_id, _data, mime_type, _display_name, date_modified), answering
 * queries with their selection and order as SQL. Rows are added by scan and addRow.
 */
public class HostMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Registers a media store under the "media" authority and returns it. The storage gets the
     * download folders of the chat apps that the app watches for new documents (YozoFileObserver):
     * Robolectric's FileObserver fails on a missing folder, where Android's only watches nothing.
     */
    public static HostMediaStore install() {
        File storage = Environment.getExternalStorageDirectory();
        for (String folder : new String[]{"Android/data/com.tencent.mobileqq/Tencent/QQfile_recv",
                "tencent/MicroMsg/Download", "tencent/TIMfile_recv", "DingTalk"}) {
            new File(storage, folder).mkdirs();
        }
        return Robolectric.buildContentProvider(HostMediaStore.class).create(MediaStore.AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, _data text, mime_type text,"
                + " _display_name text, date_modified integer)");
        return true;
    }

    /**
     * Adds every file below the folder, as the media scanner would.
     */
    public void scan(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                scan(child);
            } else {
                addRow(child);
            }
        }
    }

    /**
     * Adds one row for the path, whether or not the file exists (a stale row when it doesn't).
     */
    public void addRow(File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
        db.insert("files", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
