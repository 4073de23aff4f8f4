/*
 * Serves three read-only yes/no flags from SystemConfig through a content provider. Each
 * recognized query URI returns a one-row, one-column cursor holding 1 or 0. When it is created, it
 * sets up the device type from the window manager and, if DeviceInfo.isPhone() is true, runs the
 * dynamic component setup. Type lookups and all writes do nothing.
 */
package com.syrotro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.utils.VivoUtils;

import emo.main.SystemConfig;

public class AppFrameStateProvider extends ContentProvider {
    /**
     * MATCHER registers its three paths under this authority, and a URI with any other authority
     * gets no match.
     */
    private static final String AUTHORITY = "com.syrotro.office.AppFrameStateProvider";

    /**
     * Cursor column names; both new-file URIs use KEY_NEW_FILE_STATE, so callers read column
     * state_new whichever of the two they ask for.
     */
    private static final String KEY_NEW_FILE_STATE = "state_new";
    private static final String KEY_THUMBNAIL_STATE = "state_thumbnail";

    /**
     * Match codes returned by MATCHER; none equals NO_MATCH (-1), so an unrecognized URI skips all
     * three branches.
     */
    private static final int NEW_FILE_STATE = 1;
    private static final int NEW_FILE_NORMAL_STATE = 2;
    private static final int THUMBNAIL_STATE = 3;


    /**
     * With NO_MATCH as the root code, the bare authority and any unregistered path both match to
     * -1.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "support_new", NEW_FILE_STATE);
        MATCHER.addURI(AUTHORITY, "support_new_normal", NEW_FILE_NORMAL_STATE);
        MATCHER.addURI(AUTHORITY, "support_thumbnail", THUMBNAIL_STATE);
    }

    @Override
    public boolean onCreate() {
        // Content providers are created before Application.onCreate, so DeviceInfo is set up here
        // before the application's own startup code runs.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DeviceInfo.initDeviceType(windowManager);
        if(DeviceInfo.isPhone()) {
            VivoUtils.dynamicSetComponent(getContext());
        }
        // Returning true tells the system the provider loaded successfully.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        // Each branch builds a new MatrixCursor with exactly one row and writes the flag as int 1
        // or 0.
        if (MATCHER.match(uri) == NEW_FILE_STATE) {
            int state = SystemConfig.SUPPORT_NEW_FILE ? 1 : 0;
            final String[] keys = {KEY_NEW_FILE_STATE};
            MatrixCursor cursor = new MatrixCursor(keys);
            cursor.addRow(new Object[]{state});
            return cursor;
        }

        // Same shape as above, but it reads SUPPORT_NEW_FILE_NORMAL, and its column is still named
        // state_new.
        if (MATCHER.match(uri) == NEW_FILE_NORMAL_STATE) {
            int state = SystemConfig.SUPPORT_NEW_FILE_NORMAL ? 1 : 0;
            final String[] keys = {KEY_NEW_FILE_STATE};
            MatrixCursor cursor = new MatrixCursor(keys);
            cursor.addRow(new Object[]{state});
            return cursor;
        }

        // Example: for path support_thumbnail with SUPPORT_THUMBNAIL_NORMAL true, the cursor has
        // one row whose state_thumbnail value is 1.
        if (MATCHER.match(uri) == THUMBNAIL_STATE) {
            int state = SystemConfig.SUPPORT_THUMBNAIL_NORMAL ? 1 : 0;
            final String[] keys = {KEY_THUMBNAIL_STATE};
            MatrixCursor cursor = new MatrixCursor(keys);
            cursor.addRow(new Object[]{state});
            return cursor;
        }


        // A URI that matched none of the codes throws here instead of returning null.
        throw new IllegalArgumentException("Unknown Uri:" + uri.toString());
    }


    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // The provider is read-only: insert returns null, and delete and update report 0 affected
        // rows.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }


    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
