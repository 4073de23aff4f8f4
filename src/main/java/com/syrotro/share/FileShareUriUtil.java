/*
 * Chooses a URI through which another app can reach a local file: a FileProvider content URI under
 * one fixed authority, a content URI for the file's row in the external MediaStore Files table, or
 * a plain file URI. getFileUri picks among them by API level, image suffix, whether the path lies
 * under FileSystemShare.androidCachePath and the target package. On some paths it tests a
 * candidate with getRealFilePath and isContainType before falling back to another source.
 * getFileUriFromOpenData serves the open-with flow with FileProvider first, and the MediaStore
 * lookup finds a row by its _data path, scanning or inserting it when absent.
 */
package com.syrotro.share;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.syrotro.architecture.DeviceInfo;

import java.io.File;

public class FileShareUriUtil {

    /**
     * 进行文件分享，获得文件Uri的方式：
     * <p>
     * 图片：8.0及以上根据 preferMediaStore 使用 MediaStore 或 FileProvider，否则使用 file uri；
     * <p>
     * 10.0及以上手机：android_cache 下的文件使用 FileProvider，其余文件优先使用 MediaStore（邮件除外），
     * 获取失败时使用 FileProvider；
     * <p>
     * 8.0、9.0手机：android_cache 下的文件使用 FileProvider，其余文件根据目标包名与设备类型
     * 在 FileProvider 与 MediaStore 之间兼容，结果为空时使用 file uri；
     * <p>
     * 8.0以下手机：使用 file uri
     *
     * @param preferMediaStore 图片在 8.0 及以上是否使用 MediaStore 的 content uri（否则使用 FileProvider 的 content uri）
     * @param context
     * @param file
     * @param packageName
     * @return
     */
    public static Uri getFileUri(Context context, File file, String packageName,boolean preferMediaStore){
        Uri result = null;
        int sdkVersion = Build.VERSION.SDK_INT;
        // Any exception is printed and swallowed, and the method then returns whatever result
        // held, which may be null.
        try {
            if (isPhoto(file)) {
                if (sdkVersion >= Build.VERSION_CODES.O) {
                    // Images return straight from here, so on API 26 and up a null from either
                    // source is returned as is and never replaced by a file URI.
                    result = preferMediaStore ?getUriFromMediaStore(context, file) : getUriFromFileProvider(context, file);
                } else {
                    result = Uri.fromFile(file);
                }
                return result;
            } else {
                // API 29 and later.
                if (sdkVersion > Build.VERSION_CODES.P) { //10.0及以上手机
                    if (file.getAbsolutePath().startsWith(FileSystemShare.androidCachePath)) {
                        result = getUriFromFileProvider(context, file);
                    } else {
                        // For a target of com.android.email MediaStore is skipped; otherwise
                        // FileProvider is used only when the MediaStore lookup yields null.
                        // packageName must be non-null here, or equals throws and null is
                        // returned.
                        result = packageName.equals("com.android.email")? null : getUriFromMediaStore(context, file);
                        if (result == null)
                            result = getUriFromFileProvider(context, file);
                    }
                    return result;
                } else if (sdkVersion >= Build.VERSION_CODES.O) {//8.0、9.0手机
                    if (file.getAbsolutePath().startsWith(FileSystemShare.androidCachePath)) {
                        result = getUriFromFileProvider(context, file);
                    } else if (packageName.equals("com.tencent.mm")
                            || packageName.equals("com.tencent.mobileqq")
                            || packageName.equals("com.alibaba.android.rimet")
                            || packageName.equals("com.baidu.netdisk")
                    ) {
                        // Only for the four listed targets: device type 2 tries MediaStore first,
                        // and any other type uses FileProvider.
                        if (DeviceInfo.getCurrentDeviceType() == 2
                        ) {//手机端
                            result = getUriFromMediaStore(context, file);
                            // 如果 media 的返回结果不可用的话此时微信例外走 fileProvider
                            if (packageName.equals("com.tencent.mm")) {
                                // For the first listed target the MediaStore result is replaced by
                                // FileProvider when it is null, when the path it maps to does not
                                // exist, or when the file URI's text fails the isContainType
                                // suffix test.
                                if (result == null || !(new File(getRealFilePath(context,result)).exists()) || !isContainType(Uri.fromFile(file))) {
                                    result =  getUriFromFileProvider(context, file);
                                }
                            }
                        } else {
                            result = getUriFromFileProvider(context, file);
                        }
                    } else {
                        // Other targets try FileProvider first and switch to MediaStore under the
                        // same three tests.
                        result = getUriFromFileProvider(context, file);
                        // fileprovider 的结果不可用时改用 mediastore
                        if (result == null || !(new File(getRealFilePath(context,result)).exists()) || !isContainType(result)) {
                            result = getUriFromMediaStore(context, file);
                        }
                    }
                }
            }
            // Reached only for non-images below API 29: below API 26 no branch assigned a result,
            // so those always get a file URI, and on 26 to 28 a null from both sources falls back
            // to one.
            if (result == null) {
                result = Uri.fromFile(file);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

       return result;
    }

    /**
     * 文档属性文件打开获得 uri
     * <p>
     * 7.0及以上手机优先使用 FileProvider，获取失败或低版本时使用 file uri
     *
     * @param context
     * @param file
     * @return
     */
    public static Uri getFileUriFromOpenData(Context context, File file){
        Uri result;
        int sdkVersion = Build.VERSION.SDK_INT;
            // API 24 and later try FileProvider; a null there, or an older device, yields a file
            // URI.
            if (sdkVersion >= Build.VERSION_CODES.N) { //7.0及以上手机
                result = getUriFromFileProvider(context, file);
                if (result != null)
                    return result;
            }
            result = Uri.fromFile(file);
         return result;
    }

    /**
     * Maps a URI back to a filesystem path: no scheme or a file scheme returns the URI path
     * directly, a content scheme reads the _data column of the first row, and any other scheme, a
     * null or empty cursor, or a missing column gives null.
     */
    public static String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                // The cursor is closed whether or not a row was read.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 通过 FileProvider 获取文件的 content uri，失败时返回 null
     *
     * @param context
     * @param file
     * @return
     */
    public static Uri getUriFromFileProvider(Context context, File file) {
        Uri uri = null;
        try {
            // The authority must match a FileProvider the app declares, and the file must lie
            // inside one of its configured paths; otherwise getUriForFile throws and null is
            // returned.
            uri = FileProvider.getUriForFile(context, "com.syrotro.vivo.office.FILE_PROVIDER", file);
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * 通过 MediaStore 获取文件的 content uri，查询不到时先扫描或插入记录再查询
     *
     * @param context
     * @param file
     * @return
     */
    public static Uri getUriFromMediaStore(Context context, File file) {
        // Looks the file up by _data in the external Files table. If absent, it starts a scan and
        // queries again; if still nothing, it inserts a row and queries once more to read the new id.
        Uri fileUri = null;

        try {
            // Holds the _ID column name; it serves as the projection, while the selection is the
            // _data clause.
            String selection = MediaStore.Files.FileColumns._ID;
            String absolutePath = file.getAbsolutePath();
            fileUri = null;
            String[] mProjection = {selection};
            Uri mArgUri = MediaStore.Files.getContentUri("external");
            Cursor mCursor = context.getContentResolver().query(mArgUri, mProjection, "_data = ?", new String[]{absolutePath}, null);

            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    if (mCursor.moveToFirst()) {
                        int index = mCursor.getColumnIndex(selection);
                        // The id is read as an int and widened to long before it is appended to
                        // the Files URI.
                        long id = mCursor.getInt(index);

                        fileUri = MediaStore.Files.getContentUri("external", id);
                    }
                } else {
                    // Paths ending in png, checked case-sensitively and without a dot, are not
                    // scanned and are found only if already indexed.
                    if (!absolutePath.endsWith("png")) {
                        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                                null,
                                null);
                    }
                    // The first cursor is closed before the variable is reused for the second
                    // query.
                    mCursor.close();
                    mCursor = context.getContentResolver().query(mArgUri, mProjection, "_data = ?", new String[]{absolutePath}, null);
                    if (mCursor.moveToFirst()) {
                        int index = mCursor.getColumnIndex(selection);
                        long id = mCursor.getInt(index);
                        fileUri = MediaStore.Files.getContentUri("external", id);
                    }
                }
                mCursor.close();
            }
            if (fileUri == null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DATA, absolutePath);
                // The same png rule skips the insert, so an unindexed png path ends with null.
                if (!absolutePath.endsWith("png")) {
                    fileUri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                    // The URI returned by insert serves only as a success test; the id is read
                    // back by queryMediaStoreUri, and a failed insert leaves null.
                    fileUri = fileUri == null ? null : queryMediaStoreUri(context, mArgUri, mProjection, absolutePath);
                }
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        return fileUri;
    }

    /**
     * Runs the same _data lookup once and builds the Files URI from the first row's id, or returns
     * null when no cursor or no row comes back.
     */
    private static Uri queryMediaStoreUri(Context context, Uri argUri, String[] projection, String path) {
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(argUri, projection, "_data = ?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                uri = MediaStore.Files.getContentUri("external", cursor.getInt(cursor.getColumnIndex(projection[0])));
            }
            cursor.close();
        }
        return uri;
    }




    /**
     * media生成的  conntenturi 是可用的且支持的，不等于空
     *
     * @param result
     * @return
     */
    private static boolean isContainType(Uri result) {
        // Tests the end of the whole URI string. Image suffixes include the dot and are
        // case-sensitive; document suffixes are bare letters, so a URI ending in report.docx
        // passes by docx.
        String endString = result.toString();
        return endString.endsWith(".png")
                || endString.endsWith(".PNG")
                || endString.endsWith(".JPG")
                || endString.endsWith(".jpg")
                || endString.endsWith(".jpeg")
                || endString.endsWith("doc")
                || endString.endsWith("docx")
                || endString.endsWith("pdf")
                || endString.endsWith("ppt")
                || endString.endsWith("pptx")
                || endString.endsWith("xls")
                || endString.endsWith("xlsx")
                || endString.endsWith("txt")
                || endString.endsWith("xlt")
                || endString.endsWith("xltx")
                || endString.endsWith("dot")
                || endString.endsWith("dotx")
                || endString.endsWith("pot")
                || endString.endsWith("potx")
                || endString.endsWith("wps")
                || endString.endsWith("wpt")
                || endString.endsWith("et")
                || endString.endsWith("ett")
                || endString.endsWith("dps")
                || endString.endsWith("dpt");
    }


    /**
     * Case-sensitive name test: photo.png and photo.JPG count as images, photo.Png and photo.JPEG
     * do not, and a non-image goes down getFileUri's document branches.
     */
    public static boolean isPhoto(File file) {
        return file.getName().endsWith(".png")
                || file.getName().endsWith(".PNG")
                || file.getName().endsWith(".JPG")
                || file.getName().endsWith(".jpg")
                || file.getName().endsWith(".jpeg");
    }

}
