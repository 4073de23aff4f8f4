/*
 * Builds the reply Bundle for a thumbnail request and defines its result codes: negative codes
 * mean failure, and 0 or 1 mean success by conversion or from cache. The bundle always carries a
 * result code and a path. A Uri is added only when one is given, and in that case read and write
 * access to it is first granted to the package in PKG_GRANT_URI_PERMISSION.
 */
package com.syrotro.thumbnail_service;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class OfficeThumbnailUtils {
    /**
     * Keys under which generateReplyBundle stores its three values.
     */
    public static final String KEY_REPLY_RESULT = "result";
    public static final String KEY_REPLY_PATH = "path";
    public static final String KEY_REPLY_URI = "uri";

    public static final String PKG_GRANT_URI_PERMISSION = "com.android.filemanager";

    /**
     * generate replyBundle
     */
    public static Bundle generateReplyBundle(ContextWrapper context, int result, String path, Uri uri) {
        Bundle replyBundle = new Bundle();
        replyBundle.putInt(KEY_REPLY_RESULT, result);
        replyBundle.putString(KEY_REPLY_PATH, path);
        // With a null uri, the bundle holds only result and path, and no permission is granted.
        if (uri != null) {
            // grant read/write
            context.grantUriPermission(PKG_GRANT_URI_PERMISSION, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            replyBundle.putParcelable(KEY_REPLY_URI, uri);
        }
        return replyBundle;
    }

    /**
     * Values for KEY_REPLY_RESULT; every failure code is below zero.
     */
    public static final int CODE_RESULT_ERROR_FAIL = -1;
    public static final int CODE_RESULT_ERROR_PASSWORD = -2;
    public static final int CODE_RESULT_ERROR_TYPE = -3;
    public static final int CODE_RESULT_ERROR_FILE_NOT_FOUND = -4;
    public static final int CODE_RESULT_ERROR_SAVE_IMAGE = -5;
    public static final int CODE_RESULT_ERROR_TIMEOUT = -10;
    public static final int CODE_RESULT_ERROR_PERMISSION_DENIAL = -20;

    public static final int CODE_RESULT_SUCCESS_CONVERSION = 0;
    public static final int CODE_RESULT_SUCCESS_CACHE = 1;

}
