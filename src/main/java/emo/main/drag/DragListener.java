/*
 * Handles drag events for a view: it tracks the dragging and drag-out state in MainApp, classifies
 * dropped clip items and hands each one to a protected insert hook. On drop, processDrop picks a
 * flag from the first item (in-document or another process), requests permission for the dropped
 * URIs, then calls onInsert to loop over every item. On drag end it clears the temp image
 * directory written by DragHelper and resets three stored ints. The insert and process hooks do
 * nothing here; behaviour comes from overriding them. isDroped, isDraggedImage and dragType are
 * per-listener state that is reset at the start or end of each drag.
 */
package emo.main.drag;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.utils.ClipboardUtils;

import emo.main.MainApp;
import emo.main.MainTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DragListener implements View.OnDragListener {
    /**
     * Has the same value 1 as DRAG_IN_DOCUMENT.
     */
    private static final int DRAG_BETWEEN_DIFFERENT_APP = 1;
    /**
     * Flag values handed to onInsert; it turns them into isInDoc by testing whether the flag
     * equals 1.
     */
    public static final int DRAG_BETWEEN_DIFFERENT_PROCESS = 2;
    public static final int DRAG_IN_DOCUMENT = 1;
    /**
     * Set false on ACTION_DRAG_STARTED and true on ACTION_DROP.
     */
    private boolean isDroped = false;
    /**
     * Set by onInsert after a text or picture insert and cleared on every drag end.
     */
    private boolean isDraggedImage = false;
    /**
     * Type of the first dropped item as classified in processDrop, passed to processDragEnd. It
     * keeps its old value when the clip has no label.
     */
    private DragType dragType = DragType.TEXT;

    protected Activity getActivity() {
        return MainApp.getInstance().getActivity();
    }


    //判断拖动是否来自本进程
    public boolean isDragInApp(int fromWhichProcess) {
        if (fromWhichProcess == Process.myPid()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                Loger.d("DRAG_STARTED");
                isDroped = false;
                if (MainApp.getInstance() != null) {
                    MainApp.getInstance().setDragging(true);
                    // Offset between the touch point saved by DragHelper and the drag-start
                    // location, for example saved (300, 400) and event (250, 380) give (50, 20).
                    if (MainApp.getInstance().getAppType() == 0 && MainApp.getInstance().getSsDragXY() != null) {
                        MainApp.getInstance().setSsRealDragXY(new float[]{MainApp.getInstance().getSsDragXY()[0] - event.getX(), MainApp.getInstance().getSsDragXY()[1] - event.getY()});
                    }
                    if (MainApp.getInstance().getAppType() == 1 && MainApp.getInstance().getWpDragXY() != null) {
                        MainApp.getInstance().setWpRealDragXY(new float[]{MainApp.getInstance().getWpDragXY()[0] - event.getX(), MainApp.getInstance().getWpDragXY()[1] - event.getY()});
                    }
                }
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                Loger.d("DRAG_ENTERED");
                if (MainApp.getInstance() != null) {
                    MainApp.getInstance().setDragOut(false);
                }
                if (MainApp.getInstance() != null) {
                    // On entering, the saved point is replaced by the entry location; app type 2
                    // stores nothing.
                    if (MainApp.getInstance().getAppType() == 1) {
                        MainApp.getInstance().setWpDragXY(new float[]{event.getX(), event.getY()});
                    } else if (MainApp.getInstance().getAppType() == 0) {
                        MainApp.getInstance().setSsDragXY(new float[]{event.getX(), event.getY()});
                    } else if (MainApp.getInstance().getAppType() == 2) {

                    }
                }
                processEnter(v);
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                processLocation(event);
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                if (MainApp.getInstance() != null) {
                    MainApp.getInstance().setDragOut(true);
                }
                processExit(v);
                Loger.d("DRAG_EXITED");
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                if (MainApp.getInstance() != null) {
                    MainApp.getInstance().setDragging(false);
                }
                // Cleanup runs for every drag end, whether or not a drop happened, and before
                // processDragEnd sees the final dragType.
                deleteTempPath();
                // Resets the "l", "t" and "b" ints in shared preferences to 0 at the end of each
                // drag.
                SharedPreferencesUtil.getInstance(MainTool.getContext()).putIntSP("l", 0);
                SharedPreferencesUtil.getInstance(MainTool.getContext()).putIntSP("t", 0);
                SharedPreferencesUtil.getInstance(MainTool.getContext()).putIntSP("b", 0);
                Loger.d("DRAG_ENDED");
                processDragEnd(dragType);
                setDragImage(false);
                return true;
            case DragEvent.ACTION_DROP:
                Loger.d("DRAG_DROP");
                isDroped = true;
                // The result tells the framework whether the drop was accepted.
                return processDrop(v, event);
        }
        return false;
    }

    /**
     * Returns -1 when MainApp.getInstance() is null, because the call then throws and the
     * exception is swallowed.
     */
    private int getDocType() {
        int type = -1;
        try {
            type =  MainApp.getInstance().getAppType();
        } catch (Exception e) {
            //非活跃文件
        }
        return type;
    }

    /**
     * Deletes only the directory's direct children and then the directory. A child that is itself
     * a non-empty directory is left in place, and the directory delete then fails.
     */
    private void deleteTempPath() {
        String sp = SharedPreferencesUtil.getInstance(MainTool.getContext()).getSP("tempImgPath", "");
        if (!"".equals(sp)) {
            File file = new File(sp + "");
            if (file.exists()) {
                File[] list = file.listFiles();
                for (File file1 : list) {
                    file1.delete();
                }
            }
            file.delete();
        }


    }

    /**
     * Returns false when the view is read-only, when there are more than 100 items, when a text
     * item is refused, or on HTML or undefined items. A single such item ends the loop, so items
     * before it may already have been inserted.
     */
    private boolean onInsert(View v, ClipData clipData, DragEvent dragEvent, int dragType) {

        if (MainApp.getInstance() != null) {
            MainApp.getInstance().setDragging(false);
        }
        String TYPE = ReportMiniPadEventId.DragParm.DocType.WP.getType();
        if (MainApp.getInstance() != null) {
            if (MainApp.getInstance().isReadOnlyView()) {//只读不能操作 直接处理结束
                return false;
            }
            if (MainApp.getInstance().getAppType() == 1) {
                TYPE = ReportMiniPadEventId.DragParm.DocType.WP.getType();
            } else if (MainApp.getInstance().getAppType() == 0) {
                TYPE = ReportMiniPadEventId.DragParm.DocType.SS.getType();
            } else if (MainApp.getInstance().getAppType() == 2) {
                TYPE = ReportMiniPadEventId.DragParm.DocType.PG.getType();
            }
        } else {
            TYPE = ReportMiniPadEventId.DragParm.DocType.TXT.getType();
        }

        // Drops of more than 100 items are refused as a whole, with a toast.
        if (clipData.getItemCount()>100){
            ToastUtil.showShort("一次最多拖动插入100个文件，请减少文件选择数");
            return false;
        }
        //未插入内容的计数
        int unusedCount = 0;
        for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            // Every item is classified with the first MIME type of the clip description, not a
            // type of its own.
            DragType type = checkType(item, clipData.getDescription().getMimeType(0));
            if (type == DragType.TEXT) {//文本
                // Outside pure-text mode, a text item without the "\n\b\b" marker in its string
                // form ends the whole drop.
                if (MainApp.getInstance() != null && !MainApp.getInstance().isPureText() && !item.toString().contains("\n\b\b")) {
                    return false;//阻止继续处理
                }
                TrackerReport.reportInsertDrag(TYPE, ReportMiniPadEventId.DragParm.InsertContent.CHAR.getType(), "0");
                insertText(item.getText().toString(), dragEvent, dragType == 1);
                Loger.d("DRAG_DROP" + (dragType == 1));
                setDragImage(false);
            } else if (type == DragType.IMAGE) {//图片
                // TYPE holds the TXT type only when there is no MainApp instance; media is then
                // counted as unused instead of inserted.
                if (TYPE == ReportMiniPadEventId.DragParm.DocType.TXT.getType()) {
                    unusedCount++;
                } else {
                    TrackerReport.reportInsertDrag(TYPE, ReportMiniPadEventId.DragParm.InsertContent.PIC.getType(), "0");
                    // The item index and total count are passed so the hook can tell where this
                    // picture falls in a multi-image drop.
                    insertPicture(item.getUri(), i, clipData.getItemCount(), dragEvent, dragType, dragType == 1);
                    setDragImage(true);
                }
            } else if (type == DragType.VIDEO) {//视频
                if (TYPE == ReportMiniPadEventId.DragParm.DocType.TXT.getType()) {
                    unusedCount++;
                } else {
                    TrackerReport.reportInsertDrag(TYPE, ReportMiniPadEventId.DragParm.InsertContent.VIDEO.getType(), "0");
                    insertVideo(item.getUri());
                }
            } else if (type == DragType.AUDIO) {//音频
                if (TYPE == ReportMiniPadEventId.DragParm.DocType.TXT.getType()) {
                    unusedCount++;
                } else {
                    TrackerReport.reportInsertDrag(TYPE, ReportMiniPadEventId.DragParm.InsertContent.AUDIO.getType(), "0");
                    insertAudio(item.getUri());
                }
            } else if (type == DragType.HTML) {//网页
                return false;
            } else {//未确定
                unusedCount++;
            }
            // An undefined item is counted above but then aborts the drop with a toast, so only
            // media skipped in TXT mode reach the count checked below.
            if (type == DragType.UNDEFINED) {
                ToastUtil.showShort("不支持此文件类型");
                return false;
            }
        }
        if (unusedCount != 0) {
            int type=getDocType();
            // The toast shows only when no document type can be read, matching the TXT case above.
            if (type != 0 && type != 1 && type != 2) {
                ToastUtil.showShort("不支持此文件类型");
            }
        }
        // Accepted if at least one item was used: three items with one skipped image give 1 versus
        // 3, so true.
        if (unusedCount == clipData.getItemCount()) {
            return false;
        } else {
            return true;
        }


    }

    protected void setDragImage(Boolean b) {
        isDraggedImage = b;
    }

    protected boolean isDragImagge() {
        return isDraggedImage;
    }


    protected DragType checkType(ClipData.Item item, String mimetype) {
        if (!TextUtils.isEmpty(item.getText())) {
            Loger.d("drag type: TEXT");
            return DragType.TEXT;
        }
        Uri imageUri = item.getUri();
        if (imageUri == null) {
            return DragType.UNDEFINED;
        }
        // A null MIME type is accepted only for URIs under "media/external_primary/images".
        if (imageUri.toString().contains("media/external_primary/images") && mimetype == null) {
            return DragType.IMAGE;
        } else if (isImage(imageUri.toString()) || (imageUri.toString().contains("media/external_primary/") && mimetype.contains("image"))) {//图片
            return DragType.IMAGE;
        } else if (isImage(imageUri.toString()) || (imageUri.toString().contains("media/external/file/") && mimetype.contains("image"))) {//图片
            return DragType.IMAGE;
        } else if (isVideo(imageUri.toString()) || (imageUri.toString().contains("media/external/file/") && mimetype.contains("video"))) {//视频
            return DragType.VIDEO;
        } else if (isAudio(imageUri.toString()) || (imageUri.toString().contains("media/external/file/") && mimetype.contains("audio"))) {//音频
            return DragType.AUDIO;
        }
        return DragType.UNDEFINED;
    }

    private boolean isAudio(String s) {
        // Any URI that contains "audio" qualifies, which also covers every "/audio" match.
        return s.endsWith("mp3") || s.endsWith("m4a") || s.endsWith("wma") || s.endsWith("aac") || s.endsWith("wav") ||
                s.contains("/audio") || s.contains("audio");
    }

    private boolean isVideo(String s) {
        return s.endsWith("mp4") || s.endsWith("rmvb") || s.endsWith("mpeg") || s.endsWith("avi") || s.endsWith("flv") ||
                s.contains("content://media/external/video/media");

    }

    /**
     * Suffix tests run on the whole URI string and are case-sensitive, so "photo.PNG" is not an
     * image unless its path is under media/external/images/.
     */
    private boolean isImage(String imageUri) {
        if (imageUri.endsWith("emf")) {
            return false;
        } else if (imageUri.endsWith("png") || imageUri.endsWith("jpg") || imageUri.endsWith("gif") ||
                imageUri.endsWith("jpeg") || imageUri.endsWith("webp") || (imageUri.contains("media/external/images/"))) {
            return true;
        }

        return false;
    }

    /**
     * Uses available() in bytes, divided down to whole MiB: 210,000,000 bytes gives 200 and so
     * false. An open failure leaves 0, which is also false.
     */
    private boolean isMoreThan200M(Uri uri) {
        int num = 0;
        try {
            InputStream is = MainTool.getContext().getContentResolver().openInputStream(uri);
            num = is.available();
        } catch (Exception e) {
            e.printStackTrace();
        }
        num = num / (1024 * 1024);
        if (num > 200) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing here; onInsert calls it for each accepted text item, passing true when the drag
     * came from this document.
     */
    protected void insertText(String text, DragEvent dragEvent, boolean isInDoc) {
    }


    /**
     * isInDoc is the raw flag (1 or 2), and isInDoc1 is that flag compared with 1.
     */
    protected void insertPicture(Uri uri, int imgNum, int imgSize, DragEvent dragEvent, int isInDoc, boolean isInDoc1) {
    }

    protected void insertVideo(Uri uri) {
    }

    protected void insertAudio(Uri uri) {
    }

    protected void processEnter(View v) {
    }

    /**
     * Default only logs the position; ACTION_DRAG_LOCATION calls it for every move.
     */
    protected void processLocation(DragEvent event) {
        Loger.d("x: " + event.getX() + " y: " + event.getY());
    }

    protected void processExit(View v) {
    }

    protected void processDragEnd(DragType dragType) {

    }

    //  如果要插入，onInsert将返回true，否则返回false。
    protected boolean processDrop(View v, DragEvent event) {
        ClipData clipData = event.getClipData();
        Loger.d(clipData.toString(), "fuck_drop+clipData");
        Loger.d(clipData.getItemCount() + "\\", "fuck_drop+getItemCount");
        // An empty clip is rejected before any item is read.
        if (clipData.getItemCount() == 0) {
            return false;
        }
        ClipData.Item item = clipData.getItemAt(0);
        Loger.d(item.getUri() + this.toString(), "fuck_drop+uri");
        Loger.d(item.getText() + this.toString(), "fuck_drop+text");

        if (item == null) {
            return false;
        }

        int flag;
        // Without a description or label, the drop is treated as coming from another process and
        // its type is not classified here.
        if (clipData.getDescription() == null || clipData.getDescription().getLabel() == null) {
            flag = 2;
        } else {
            dragType = checkType(item, clipData.getDescription().getMimeType(0));
            if (item.getIntent() != null && isDragInApp(item.getIntent().getIntExtra("pid", 0))) {
                // Drags inside this process are accepted only for text or pictures; any other type
                // is refused outright.
                if (dragType == DragType.TEXT || dragType == DragType.IMAGE) {
                    flag = DRAG_IN_DOCUMENT;//文档内拖动
                    Loger.d("drag in app");
                } else {
                    return false;
                }

            } else {
                flag = DRAG_BETWEEN_DIFFERENT_PROCESS;//不同进程拖动
                if (MainApp.getInstance() != null) {
                    MainApp.getInstance().setDragOut(true);
                }
                Loger.d("drag in different app");
            }
        }
        try {
            // Failing to get permission for the dropped URIs refuses the drop before anything is
            // inserted.
            getPermission(event);
        } catch (Exception e) {
            return false;
        }

        return onInsert(v, clipData, event, flag);
    }

    protected void getPermission(DragEvent event) {
        // Grants this activity read access to the content URIs carried by the drag event; it needs
        // a live activity from MainApp.
        ActivityCompat.requestDragAndDropPermissions(MainApp.getInstance().getActivity(), event);
    }


    @Nullable
    protected String getPathFromUri(Context context, Uri uri) {
        if (uri != null && "content".equals(uri.getScheme())) {
            return ClipboardUtils.getPathFromUri(context, uri);
        }

        ContentResolver resolver = context.getContentResolver();
        final String[] imageProjection = {MediaStore.Images.Media.DATA};

        String fileName = null;

        try (Cursor cursor = resolver.query(uri, imageProjection, null, null, null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                fileName = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fileName != null) {
            return fileName;
        }

        ParcelFileDescriptor descriptor;
        try {
            descriptor = resolver.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        Bitmap fullBmp;
        if (descriptor != null) {
            fullBmp = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            fullBmp = null;
        }
        if (fullBmp == null) {
            return null;
        }

        // Named from the current time in "yyyy-MM-dd HH:mm:ss" form plus ".jpg", so two saves in
        // the same second get the same display name.
        String name = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis()) + ".jpg";

        Uri new_uri = addBitmapToAlbum(resolver, fullBmp, name, "image/jpeg", Bitmap.CompressFormat.JPEG);
        try (Cursor cursor = resolver.query(new_uri, imageProjection, null, null, null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                fileName = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * Inserts a MediaStore image row and writes the bitmap to it at JPEG quality 100. It returns
     * the row's URI, or null if the insert fails; a failed write is only logged.
     */
    private Uri addBitmapToAlbum(ContentResolver resolver, Bitmap bitmap, String displayName, String mimeType, Bitmap.CompressFormat format) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // From Android Q, MediaStore places the file by relative path under DCIM; before that, the
        // absolute DATA path is given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            values.put(MediaStore.Images.Media.DATA, Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DCIM + "/" + displayName);
        }

        Uri new_uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (new_uri != null) {
            OutputStream os = null;
            try {
                os = resolver.openOutputStream(new_uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (os != null) {
                bitmap.compress(format, 100, os);
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return new_uri;
    }
}
