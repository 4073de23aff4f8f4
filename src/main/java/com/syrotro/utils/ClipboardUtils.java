/*
 * Stages clipboard content as files under a timestamp folder in StoragePaths.clipDir and converts
 * between clipboard data, dom4j documents and simple HTML. createTempPath sets the shared static
 * time once, and copyFile, getPathFromUri, toBitmapWithFile and parseDoc all write into that one
 * folder. clearClipData then trims the oldest folders. parseDoc walks a document body and fills
 * the shared static dataList with text runs, newline markers and readable URIs for copied images.
 * listToHtml turns a list of that shape back into paragraph and img markup.
 */
package com.syrotro.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.util.StoragePaths;

import emo.main.MainApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;

import orge.dom4j.Document;
import orge.dom4j.Element;

public class ClipboardUtils {

    /**
     * Output of parseDoc: String runs, "\n" markers and Uri items in document order, in the form
     * listToHtml accepts. It is cleared at the start of every parseDoc.
     */
    public static List<Object> dataList = new ArrayList<>();

    /**
     * Millisecond timestamp naming the staging subfolder. A value of -1 means unset;
     * createTempPath assigns it once and later calls reuse the same folder.
     */
    public static long time = -1;

    /**
     * Element name matched case-insensitively in paserElement to collect text runs.
     */
    public static String TAG_P = "SPAN";

    /**
     * Substring matched case-sensitively against element names to find image elements whose src
     * file is copied.
     */
    public static String TAG_IMAGE = "IMAGEDATA";

    /**
     * Running number of "p" elements seen across one whole recursive walk. parseDoc resets it to
     * zero.
     */
    public static int count = 0;

    /**
     * Returns two lowercase hex digits per byte, so {0x0A, (byte) 0xFF} gives "0aff". Null or
     * empty input yields null rather than an empty string.
     */
    public static String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {

            // Masking maps negative bytes into 0..255, so (byte) 0xFF becomes 255 instead of -1.
            int v = bytes[i] & 0xFF;

            String hv = Integer.toHexString(v);

            // Pads single-digit values, so 0x0A becomes "0a" and every byte stays two characters
            // wide.
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * 剪贴板中是否有内容
     */
    public static boolean hasContent(Context context) {
        return false;
    }

    /**
     * 剪切板是否带图片
     */
    public static boolean checkImgInClipContent(Context context) {

        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData == null) {
            return false;
        }
        boolean hasHtml = clipboard.getPrimaryClipDescription().hasMimeType(
                ClipDescription.MIMETYPE_TEXT_HTML);
        if (hasHtml) {
            String html = clipData.getItemAt(0).getHtmlText();
            if (html != null && html.contains("content://")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 剪切板是否带文字
     */
    public static boolean checkTextInClipContent(Context context) {

        // True when the first item has non-empty text. A clip whose text is a lone newline is
        // treated as having no text.
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData != null && clipData.getItemAt(0).getText() != null && clipData.getItemAt(0).getText().length() > 0) {
            if (clipData.getItemAt(0).getText().equals("\n")) {
                return false;
            }
            return true;
        }

        return false;
    }


    /**
     * 缓存目录超过9个时删除最早的一个
     */
    public static void clearClipData() {
        try {
            // Runs after each copyFile. When clipDir holds more than nine entries, the names are
            // parsed as long timestamps and sorted ascending, and the smallest one is deleted
            // recursively. Only one folder goes per call: with folders 1000..1009, folder 1000 is
            // removed. A name that is not a number makes parseLong throw, and the catch then
            // leaves everything in place.
            File file = new File(StoragePaths.clipDir + File.separator);
            String[] fromList = file.list();
            if (fromList != null && fromList.length > 9) {
                // Arrays.asList gives a fixed-size view over fromList, which Collections.sort can
                // reorder in place.
                List<String> objects = Arrays.asList(fromList);
                Collections.sort(objects, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        // Returns the sign of the long difference rather than the difference
                        // itself, because narrowing a long to int could flip or lose the sign.
                        long time1 = Long.parseLong(o1) - Long.parseLong(o2);
                        if (time1 > 0) {
                            return 1;
                        } else if (time1 < 0) {
                            return -1;
                        } else {
                            return 0;
                        }

                    }
                });
                String s1 = objects.get(0);
                File file1 = new File(StoragePaths.clipDir + File.separator + s1);
                if (file1.exists()) {
                    FileUtils.deleteDirectory(file1);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the file into the staging folder under its own name. It returns the destination path
     * even if the copy failed, since the IOException is only printed. A later file with the same
     * name in the same folder overwrites the earlier copy.
     */
    public static String copyFile(String orgFilePath) {
        File orgFile = new File(orgFilePath);
        // Sets time and creates the folder before the destination path is built from it.
        createTempPath();
        String mimePath = StoragePaths.clipDir + File.separator + time + File.separator + orgFile.getName();
        File mimeFileTo = new File(mimePath);
        try {
            mimeFileTo.createNewFile();
            FileUtils.copyFile(new File(orgFilePath), mimeFileTo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Pruning after each copy removes one old folder once more than nine exist.
        clearClipData();
        return mimeFileTo.getPath();
    }

    public static void createTempPath() {
        // Only the first call picks the timestamp; every later call reuses it while the class
        // stays loaded, so all staged files share one folder.
        if (time < 0) {
            time = System.currentTimeMillis();
        }

        //创建时间戳文件夹
        File timeFile = new File(StoragePaths.clipDir + File.separator + time);
        // mkdirs runs on every call, so the folder is recreated if it was deleted in the meantime.
        timeFile.mkdirs();
    }

    @Nullable
    public static String getPathFromUri(Context context, Uri uri) {
        // Resolves a clip URI to a local path in one of three ways. First it tries the MediaStore
        // DATA column. Paths under a fixed remote-clipboard segment get a staged copy. Otherwise
        // the stream is decoded as a bitmap and saved as PNG in the staging folder. The result is
        // null when none of these works.
        createTempPath();
        ContentResolver cr = context.getContentResolver();
        String path = null;
        try {
            // An empty cursor or a missing DATA column makes getString throw. The catch leaves
            // path null, so the stream fallback below runs.
            try (Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null)) {
                if (cursor != null) {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path = cursor.getString(idx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path != null) {
            if (path.contains(".vivoclipboard/remote/")) {
                File orgFile = new File(path);
                // The current millisecond prefixes the file name, so repeated pastes of the same
                // source get distinct copies.
                String mimePath = StoragePaths.clipDir + File.separator + time + File.separator + System.currentTimeMillis() + orgFile.getName();
                File mimeFileTo = new File(mimePath);
                try {
                    mimeFileTo.createNewFile();
                    FileUtils.copyFile(new File(path), mimeFileTo);
                    if (mimeFileTo.exists()) {
                        return mimeFileTo.getAbsolutePath();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // If the copy failed, the original path is returned unchanged.
            return path;
        } else {
            Bitmap bitmap;
            ParcelFileDescriptor pfd;
            try {
                // Opens the raw stream for reading; a missing file or a denied permission ends
                // with null.
                pfd = cr.openFileDescriptor(uri, "r");
            } catch (FileNotFoundException | SecurityException e) {
                e.printStackTrace();
                return null;
            }
            if (pfd != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                try {
                    // The descriptor is closed right after decoding; the decoded Bitmap does not
                    // need it afterwards.
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                bitmap = null;
            }
            if (bitmap != null) {
                // Saved as PNG under a millisecond-based name. The path of the returned file URI
                // is the absolute staging path.
                Uri resultUri = toBitmapWithFile(cr, bitmap, String.valueOf(System.currentTimeMillis()) + ".png", "image/png", Bitmap.CompressFormat.PNG);
                return resultUri.getPath();
            }

        }
        return null;
    }

    public static void parseDoc(Document document) {

        // Resets count and dataList and ensures the staging folder before the walk, so afterwards
        // dataList holds only this document's items.
        count = 0;
        createTempPath();
        dataList.clear();
        Element root = document.getBody();
        paserElement(root);
    }

    /**
     * Depth-first walk over child elements. Each even-numbered "p" (2nd, 4th, …) adds a "\n"
     * marker. A SPAN adds its full string value only when its parent is not a SPAN. An image
     * element copies the local file named by src into the staging folder and adds a shareable URI.
     * Children are visited after their parent's own handling, so a SPAN's text comes before any
     * images nested inside it.
     */
    protected static void paserElement(Element root) {
        for (Iterator iterator = root.elementIterator(); iterator.hasNext(); ) {
            Element element = (Element) iterator.next();
            if (element.getName().equals("p")) {
                count++;
            }
            if (element.getName().equals("p") && count % 2 == 0 && count > 0) {
                dataList.add("\n");
            }

            // getStringValue already includes all descendant text, which is why nested SPANs are
            // not added again.
            if (element.getName().equalsIgnoreCase(TAG_P) && !element.getParent().getName().equalsIgnoreCase(TAG_P) && element.getStringValue().length() > 0) {
                dataList.add(element.getStringValue());
            }
            if (element.getName().contains(TAG_IMAGE)) {
                String srcValue = element.attribute("src").getValue();
                if (srcValue != null && srcValue.length() > 0) {
                    try {
                        URL icon = new URL(srcValue);
                        String iconPath = icon.getPath();
                        File orgFile = new File(iconPath);
                        // Files inside the app's own data directories are neither copied nor
                        // shared; files under clipDir are allowed.
                        if (orgFile.exists() && !isInsideAppDataDir(orgFile)) {
                            File mimePathFile = new File(StoragePaths.clipDir + File.separator + time + File.separator + orgFile.getName());
                            mimePathFile.createNewFile();
                            FileUtils.copyFile(new File(iconPath), mimePathFile);
                            if (mimePathFile.exists()) {
                                Uri wechatPicUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // From API 24 the copy is exposed through a FileProvider
                                    // content URI; older versions use a plain file URI.
                                    wechatPicUri = FileProvider.getUriForFile(MainApp.getInstance().getContext(), "com.syrotro.vivo.office.FILE_PROVIDER", mimePathFile);
                                } else {
                                    wechatPicUri = Uri.fromFile(mimePathFile);
                                }
                                if (wechatPicUri != null) {
                                    // Read access is granted before the URI enters dataList, so
                                    // receiving packages can open it.
                                    processUriPermission(wechatPicUri);
                                    dataList.add(wechatPicUri);
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Recurses only into elements that have children.
            if (element.elementIterator().hasNext()) {
                paserElement(element);
            }


        }
    }

    /**
     * Uses canonical paths, so symlinks and ".." segments are resolved before the prefix tests.
     * The trailing separator keeps a sibling such as /data/app2 from matching /data/app. Anything
     * under clipDir counts as outside even if clipDir lies within the data directory, and a null
     * context also counts as outside.
     */
    private static boolean isInsideAppDataDir(File file) throws IOException {
        Context context = MainApp.getInstance().getContext();
        if (context == null) {
            return false;
        }
        String path = file.getCanonicalPath();
        String clipPath = new File(StoragePaths.clipDir + File.separator).getCanonicalPath();
        if (path.startsWith(clipPath + File.separator)) {
            return false;
        }
        List<String> dirs = new ArrayList<>();
        dirs.add(context.getApplicationInfo().dataDir);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // deviceProtectedDataDir exists only from API 24.
            dirs.add(context.getApplicationInfo().deviceProtectedDataDir);
        }
        for (String dir : dirs) {
            if (dir != null && path.startsWith(new File(dir).getCanonicalPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 传递分享uri的权限
     */
    public static void processUriPermission(Uri uri) {
        // Grants persistable read access on the URI to a fixed set of package names, including
        // this app's own. Nothing happens when the context or the URI is null.
        Context context = MainApp.getInstance().getContext();
        if (context != null && uri != null) {
            context.grantUriPermission("com.android.notes",
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);//笔记
            context.grantUriPermission("com.vivo.browser",
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);//浏览器
            context.grantUriPermission("com.android.mms",
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);//短信
            context.grantUriPermission("com.sie.mp",
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            context.grantUriPermission("com.vivo.smartshot",
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);//滚动截屏
            context.grantUriPermission("com.vivo.gallery",
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);//图库
            context.grantUriPermission("com.vivo.email",
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);//电子邮件
            context.grantUriPermission("com.android.filemanager",
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            context.grantUriPermission(context.getPackageName(),
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            context.grantUriPermission("com.tencent.mm",
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            context.grantUriPermission("com.tencent.mobileqq",
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            context.grantUriPermission("com.vivo.widget.ui",
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
    }

    public static void stringToHtmlFile(String path, String string) throws IOException {
        // Writes with FileWriter's default charset, replacing any existing file; parent folders
        // are created first.
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {
            output.write(string);
        }
    }

    public static String listToHtml(List<Object> dataList) {
        // Merges consecutive strings into one <p> and emits each Uri as an <img> tag, flushing
        // pending text first. For example, ["a", "\n", "b", uri, "c"] yields <p>a\nb</p><img
        // src="…" ><p>c</p>. Items of any other type are skipped.
        StringBuffer html = new StringBuffer();
        StringBuffer text = new StringBuffer();

        for (int i = 0; i < dataList.size(); i++) {
            Object s = dataList.get(i);

            if (s instanceof String) {
                text.append((String) s);
            } else if (s instanceof Uri) {
                if (text.length() > 0) {
                    html.append(String.format("<p>%s</p>", text.toString()));
                    text = new StringBuffer();
                }
                html.append(String.format("<img src=\"%s\" >", ((Uri) s).toString()));
            }
        }

        if (text.toString().length() > 0) {
            html.append(String.format("<p>%s</p>", text.toString()));
        }
        return html.toString();
    }

    public static Uri toBitmapWithFile(ContentResolver cr, Bitmap bitmap, String name, String mimeType, Bitmap.CompressFormat format) {
        // Creates the file in the staging folder, writes the compressed bitmap through the
        // resolver's output stream on a file URI, and returns that URI. If the stream cannot be
        // opened, the URI of the empty file is still returned. Only a createNewFile failure
        // returns null.
        createTempPath();
        File mimePathFile = new File(StoragePaths.clipDir + File.separator + time + File.separator + name);
        try {
            mimePathFile.createNewFile();
            Uri uri = null;
            uri = Uri.fromFile(mimePathFile);
            if (uri != null) {
                OutputStream outputStream = null;
                try {
                    outputStream = cr.openOutputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (outputStream != null) {
                    // Quality 100; PNG is lossless and ignores this value.
                    bitmap.compress(format, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return uri;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5(String string) {
        // Hashes the string's default-charset bytes and returns 32 lowercase hex characters, or ""
        // if MD5 is unavailable.
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : hash) {
            int i = b;
            // Adding 256 to a negative byte gives the same 0..255 value that byteToHexString gets
            // by masking.
            if (i < 0) i += 256;
            if (i < 16) builder.append("0");
            builder.append(Integer.toHexString(i));
        }
        return builder.toString();
    }


}
