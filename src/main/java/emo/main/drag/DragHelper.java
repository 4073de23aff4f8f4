/*
 * Starts an Android drag from inside the editor for a picture, plain text or HTML content, records
 * the drag in the tracker and remembers what is being dragged in static fields. For app type 1 or
 * 0, startDrag saves the touch point in MainApp, which DragListener later compares with the
 * drag-start location. A picture is first copied into a hidden temp directory under the app's
 * files directory. That directory's path is stored in shared preferences under "tempImgPath", so
 * DragListener can empty it when the drag ends. getDragBuilder and getDragObject expose the last
 * drag's state to other code while the drag runs.
 */
package emo.main.drag;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import app.editor.ShapeObject;

import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.base.R;

import emo.main.MainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DragHelper {
    /**
     * Builder of the most recent drag; it is assigned just before startDrag is called and stays
     * set after the drag ends.
     */
    private static DragSource.Builder dragBuilder;
    /**
     * Shape being dragged; set for picture drags and cleared for text drags, while HTML drags
     * leave the previous value in place.
     */
    private static ShapeObject iSolidObject;

    /**
     * Returns without starting a drag when a picture's path is missing, when the copy fails or
     * when the picture is EMF.
     */
    public static void startDrag(Context context, MotionEvent motionEvent, DragParams params, ShapeObject iSolidObject) {

        // Defaults that are overwritten below, except for app type 2, which keeps the PIC content
        // type, and for HTML drags.
        String TYPE = ReportMiniPadEventId.DragParm.DocType.WP.getType();
        String DRAG_CONTENT = ReportMiniPadEventId.DragParm.DRAGContent.PIC.getType();
        if (MainApp.getInstance() != null) {
            if (MainApp.getInstance().getAppType() == 1) {
                TYPE = ReportMiniPadEventId.DragParm.DocType.WP.getType();
                // The touch point is kept so that DragListener can subtract the drag-start
                // location from it on ACTION_DRAG_STARTED.
                MainApp.getInstance().setWpDragXY(new float[]{motionEvent.getX(), motionEvent.getY()});
            } else if (MainApp.getInstance().getAppType() == 0) {
                TYPE = ReportMiniPadEventId.DragParm.DocType.SS.getType();
                MainApp.getInstance().setSsDragXY(new float[]{motionEvent.getX(), motionEvent.getY()});
            } else if (MainApp.getInstance().getAppType() == 2) {
                TYPE = ReportMiniPadEventId.DragParm.DocType.PG.getType();
            }
        } else {
            // No MainApp instance means no open document, so the drag is reported as TXT.
            TYPE = ReportMiniPadEventId.DragParm.DocType.TXT.getType();
        }
        if (params.type == DragType.IMAGE) {
            DRAG_CONTENT = ReportMiniPadEventId.DragParm.DRAGContent.PIC.getType();
            setDragObject(iSolidObject);
        } else if (params.type == DragType.TEXT) {
            DRAG_CONTENT = ReportMiniPadEventId.DragParm.DRAGContent.CHAR.getType();
            // The parameter shadows the static field, so this clears the shared drag object, not
            // just the local argument.
            iSolidObject = null;
            setDragObject(iSolidObject);
        }
        TrackerReport.reportInsertDrag(TYPE, "0", DRAG_CONTENT);
        DragSource.Builder builder = new DragSource.Builder(params.root);
        builder.touch(new Point((int) motionEvent.getX(), (int) motionEvent.getY()))
                .size(params.regionSize[0], params.regionSize[1]);
        if (params.type == DragType.IMAGE) {
            builder.setDragType(DragType.IMAGE);
            try {
                // The last path segment becomes the copy's file name, for example "/a/b/c.png"
                // gives "c.png".
                String[] suffix = params.picture.getImagePath().split("/");
                String targetDir = context.getFilesDir() + "/.tempImg/";
                File imgFile = new File(targetDir);
                // Saved before the copy is made, so the directory is still cleaned up on drag end
                // even if the copy fails.
                SharedPreferencesUtil.getInstance(context).putSP("tempImgPath", targetDir);
                if (!imgFile.exists()) {
                    imgFile.mkdirs();
                }
                String s = createTempImg(params.picture.getImagePath(), targetDir, suffix[suffix.length - 1]);
                // In both branches s is replaced with a FileProvider content URI for the original
                // image path, so the copy's file URI is not the one attached to the drag.
                if ("".equals(s)) {
                    Uri u = FileProvider.getUriForFile(context, context.getPackageName() + ".FILE_PROVIDER", new File(params.picture.getImagePath()));
                    s = u + "";
                } else {
                    Uri u = FileProvider.getUriForFile(context, context.getPackageName() + ".FILE_PROVIDER", new File(params.picture.getImagePath()));
                    s = u + "";
                }
                // The URI string ends with the file name, so an EMF picture is caught by its
                // suffix here.
                if (s.endsWith("emf")) {
                    ToastUtil.showShort(R.string.yozo_ui_file_type_cannot_drag);
                    return;
                }
                builder.setData(Uri.parse(s));
                builder.setPic(params.picture);
            } catch (NullPointerException | IOException e) {
                e.printStackTrace();
                return;
            }
        } else if (params.type == DragType.TEXT) {
            // A textSize of 0, as the HTML and picture constructors of DragParams leave it, falls
            // back to 20.
            builder.setDragType(DragType.TEXT).setTextSize(params.textSize == 0 ? 20 : params.textSize).setData(params.text);
        } else if (params.type == DragType.HTML) {
            // HTML content is sent under the TEXT drag type, with the HTML string as its data.
            builder.setDragType(DragType.TEXT);
            builder.setData(params.html);
        }
        // Stored before startDrag, so listeners that call getDragBuilder during the drag see this
        // builder.
        dragBuilder = builder;
        builder.build().startDrag();
    }


    //将图片复制到临时目录，返回副本的uri字符串
    private static String createTempImg(String s, String targetDir, String toImgName) throws IOException {
        int byteread;
        String tempPath = "";
        byte[] buffer = new byte[1024];
        try (FileInputStream inputStream = new FileInputStream(new File(s));
             FileOutputStream outputStream = new FileOutputStream(new File(targetDir + toImgName))) {
            while ((byteread = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteread);
            }
            // Appending to the empty string turns the Uri into its string form.
            tempPath = tempPath + Uri.fromFile(new File(targetDir + toImgName));
            inputStream.close();
            outputStream.close();
        }
        return tempPath;
    }

    public static DragSource.Builder getDragBuilder() {
        return dragBuilder;
    }

    public static ShapeObject getDragObject() {
        return iSolidObject;
    }

    public static void setDragObject(ShapeObject iSolidObject) {
        DragHelper.iSolidObject = iSolidObject;
    }
}
