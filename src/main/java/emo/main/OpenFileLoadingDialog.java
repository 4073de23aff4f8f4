/*
 * Shows a plain Dialog while a file opens, with a file-type icon, a title naming the file, an
 * optional logo and a progress bar, using a phone or a non-phone layout depending on
 * SystemConfig.PHONE. The constructor that takes a name and path calls initView. initView picks
 * the icon from the lowercased name's suffix and falls back to the path when the name gives no
 * type. show then sizes the window through onDialogOrientationChanged: it sits at the bottom at
 * full width, with a height taken from window info or screen metrics, and a cutout mode set for
 * the orientation. A rotation watcher created in each constructor keeps the cutout mode current
 * until dismiss disables it. Dismissal notifies the callback, and a back press also clears the
 * app's open-dialog flag and reports a cancel.
 */
package emo.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.office.base.R;
import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.ProgressBarStyler;
import com.syrotro.ui.device.WindowInsetListener;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.UiUtil;

import java.io.File;

/**
 * As a WindowInsetListener it can be told of orientation changes; show also calls
 * onDialogOrientationChanged directly.
 */
public class OpenFileLoadingDialog extends Dialog implements WindowInsetListener {


    private CallBack callBack;
    private ImageView fileTypeIcon;
    private TextView title;
    private ImageView cancel;
    private ImageView iv_logo;
    private String fileName;
    /**
     * Used for resources and casts. onDialogOrientationChanged casts it to Activity without a
     * check, so show needs an Activity context.
     */
    private Context context;
    private String filePath;
    /**
     * Created in each constructor; dismiss disables it and sets the field to null, so it is
     * disabled at most once.
     */
    private OrientationEventListener orientationEventListener;

    /**
     * This constructor sets no file name, so no icon or title text is applied, the cancel button
     * keeps its layout visibility, and getFileName returns "".
     */
    public OpenFileLoadingDialog(@NonNull Context context) {
        super(context, R.style.not_full_screen_base_dialog_style);
        this.context = context;
        if (SystemConfig.PHONE){
            setContentView(R.layout.yozo_phone_ui_layout_open_file_loading);
            // The progress bar is styled only for the phone layout.
            ProgressBarStyler.applyVigourStyle((ProgressBar) findViewById(R.id.yozo_id_progress_bar_in_print));
        }else {
            setContentView(R.layout.yozo_ui_layout_open_file_loading);
        }
        fileTypeIcon = findViewById(R.id.yozo_ui_file_icon);
        title = findViewById(R.id.yozo_id_title);
        if (SystemConfig.PHONE) {
            VivoPhoneToolsUtil.setFontWeight(title, 60);
        }
        cancel = findViewById(R.id.yozo_id_cancel);
        iv_logo = findViewById(R.id.yozo_id_iv_logo);

        listenOrientationChange();
    }

    public OpenFileLoadingDialog(@NonNull Context context, String fileName, String filePath) {
        super(context, R.style.not_full_screen_base_dialog_style);
        // Only this constructor sets the window animation.
        getWindow().setWindowAnimations(R.style.vivo_open_file_loading_dialog);
        if (SystemConfig.PHONE){
            setContentView(R.layout.yozo_phone_ui_layout_open_file_loading);
            ProgressBarStyler.applyVigourStyle((ProgressBar) findViewById(R.id.yozo_id_progress_bar_in_print));
        }else {
            setContentView(R.layout.yozo_ui_layout_open_file_loading);
        }
        this.fileName = fileName;
        this.filePath = filePath;
        this.context = context;
        initView();
        listenOrientationChange();
    }

    /**
     * Maps a lowercase name to 0 spreadsheet, 1 presentation, 2 document, 3 text, 4 PDF, or -1 for
     * unknown. Suffixes are matched without a dot, and the first matching branch wins. That order
     * matters: "a.xls" also ends with "s", which belongs to branch 3, but it returns 0. Likewise
     * "plan.docx" returns 2 and "main.c" returns 3.
     */
    private int getFileType ( String fileName ) {
        if (fileName.endsWith("xls") || fileName.endsWith("xlsx") || fileName.endsWith("et")
                || fileName.endsWith("ett") ||
                fileName.endsWith("xlt") || fileName.endsWith("xltx") ||
                fileName.endsWith("csv") || fileName.endsWith("xlsm")) {
            return 0;
        } else if (fileName.endsWith("ppt") || fileName.endsWith("pptx") || fileName.endsWith("dps")
                || fileName.endsWith("dpt") || fileName.endsWith("pot") ||
                fileName.endsWith("potx") || fileName.endsWith("pps") || fileName.endsWith("ppsx")
                ||
                (fileName.endsWith("pptm") || fileName.endsWith("potm")) || fileName.endsWith("ppsm") ) {
            return 1;
        } else if (fileName.endsWith("doc") || fileName.endsWith("docx") || fileName.endsWith("wpt")
                || fileName.endsWith("wps") || fileName.endsWith("dot") ||
                fileName.endsWith("dotx") || fileName.endsWith("docm") || fileName.endsWith("dotm")
                || fileName.endsWith("rtf")) {
            return 2;
        } else if (fileName.endsWith("txt") || fileName.endsWith("log") || fileName.endsWith("lrc")
                || fileName.endsWith("c") || fileName.endsWith("cpp") ||
                fileName.endsWith("h") || fileName.endsWith("asm") || fileName.endsWith("s") ||
                fileName.endsWith("java") || fileName.endsWith("asp") || fileName.endsWith("bat") ||
                fileName.endsWith("bas") || fileName.endsWith("prg") || fileName.endsWith("cmd")) {
            return 3;
        } else if (fileName.endsWith("pdf")) {
            return 4;
        } else {
            return -1;
        }
    }

    private void initView () {
        fileTypeIcon = findViewById(R.id.yozo_ui_file_icon);
        title = findViewById(R.id.yozo_id_title);
        if (SystemConfig.PHONE) {
            VivoPhoneToolsUtil.setFontWeight(title, 60);
        }
        cancel = findViewById(R.id.yozo_id_cancel);
        // In this path cancelling by button is never offered; the cancel button stays hidden.
        cancel.setVisibility(View.GONE);
        iv_logo = findViewById(R.id.yozo_id_iv_logo);
        if (fileName != null) {
            // Lowercasing first makes the suffix checks case-insensitive, so "Report.PDF" gives
            // type 4.
            String lowerCaseName = fileName.toLowerCase();
            // The logo choice made from the name can be overwritten below when the path fallback
            // runs.
            showYozoLogo(lowerCaseName);
            int type = getFileType( lowerCaseName );
            if (type == 0) {
                if (fileTypeIcon != null) {
                    fileTypeIcon.setImageResource(R.drawable.ic_base_file_list_ss);
                }
            } else if (type == 1) {
                if (fileTypeIcon != null) {
                    fileTypeIcon.setImageResource(R.drawable.ic_base_file_list_ppt);
                }
            } else if (type == 2) {
                if (fileTypeIcon != null) {
                    fileTypeIcon.setImageResource(R.drawable.ic_base_file_list_word);
                }
            } else if (type == 3) {
                if (fileTypeIcon != null) {
                    fileTypeIcon.setImageResource(R.drawable.ic_base_file_list_txt);
                }
            } else if (type == 4) {
                if (fileTypeIcon != null) {
                    fileTypeIcon.setImageResource(R.drawable.ic_base_file_list_pdf);
                }
            } else {

                // Unknown type from the name: fall back to the file path
                if (filePath != null) {
                    // If the path matches no type either, the icon keeps the image from the
                    // layout.
                    String lowerCaseName1 = filePath.toLowerCase();
                    showYozoLogo(lowerCaseName1);
                    int type1 = getFileType( lowerCaseName1 );
                    if (fileTypeIcon != null) {
                        if (type1 == 0) {
                            fileTypeIcon.setImageResource(R.drawable.ic_base_file_list_ss);
                        } else if (type1 == 1) {
                            fileTypeIcon.setImageResource(R.drawable.ic_base_file_list_ppt);
                        } else if (type1 == 2) {
                            fileTypeIcon.setImageResource(R.drawable.ic_base_file_list_word);
                        } else if (type1 == 3) {
                            fileTypeIcon.setImageResource(R.drawable.ic_base_file_list_txt);
                        } else if (type1 == 4) {
                            fileTypeIcon.setImageResource(R.drawable.ic_base_file_list_pdf);
                        }
                    }
                }


            }

            // File is used only to take the last path segment; for example, a name of
            // "docs/Notes.txt" gives the open-file string followed by "Notes.txt", in its original
            // case.
            File file = new File(fileName);
            title.setText(context.getResources().getString(R.string.a0000_openfile) + file.getName());
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike a back press, this click only clears the app's flag; it neither dismisses
                // the dialog nor calls the callback.
                if (MainApp.getInstance() != null) {
                    MainApp.getInstance().setOpenDialogFlag(OpenFileLoadingDialog.this,false);
                }

            }
        });
    }


    private boolean isInPicturemode() {
        try {
            // The windowing mode is parsed from the Configuration's text form, and any exception
            // during parsing is treated as not free-form.
            UiUtil.WindowingMode windowingMode = UiUtil.parseWindowingMode(context.getResources().getConfiguration().toString());
            return UiUtil.WindowingMode.FREE_FORM.equals(windowingMode);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 监听屏幕旋转
     */
    private void listenOrientationChange() {
        // On rotation only the cutout mode is recomputed; the window size is not.
        orientationEventListener = new UiUtil.RotationWatcher(context) {
            @Override
            protected void onDisplayRotationChanged() {
                Window window = OpenFileLoadingDialog.this.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                setupDisplayCutoutMode(wlp);
                window.setAttributes(wlp);
            }
        };
        orientationEventListener.enable();
    }


    private void resetActivityWindowBackground () {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                // Paints the host activity's decor view opaque white; a non-Activity context is
                // left alone.
                activity.getWindow().getDecorView().setBackgroundColor(0xFFFFFFFF);
            }
        }
    }

    private void setupDisplayCutoutMode ( WindowManager.LayoutParams wlp ) {
        // Below Android P the attributes are left unchanged. Folded devices delegate to
        // DeviceInfo2 with portrait and multi-window flags; other devices use short-edges in
        // portrait and never in landscape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int orientation = context.getResources().getConfiguration().orientation;
            if (DeviceInfo2.isFolded(getContext())) {
                wlp.layoutInDisplayCutoutMode =
                        DeviceInfo2.getCutoutRank(orientation == Configuration.ORIENTATION_PORTRAIT, context instanceof Activity ? UiUtil.isInMultiWindow((Activity) context) : false, true);
            } else {
                wlp.layoutInDisplayCutoutMode =
                        orientation == Configuration.ORIENTATION_PORTRAIT ?
                                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
        }
    }

    private void showYozoLogo ( String fileName ) {
        // On the mini pad the logo is always hidden, whatever the suffix.
        if (SystemConfig.MINI_PAD) {
            iv_logo.setVisibility(View.GONE);
            return;
        }
        // The logo is hidden for exactly these seven suffixes and shown for every other name,
        // including typed ones such as "csv" or "rtf".
        if (fileName.endsWith("xls") || fileName.endsWith("xlsx") || fileName.endsWith("ppt") ||
                fileName.endsWith("pptx") || fileName.endsWith("doc") || fileName.endsWith("docx")
                || fileName.endsWith("pdf")) {
            iv_logo.setVisibility(View.GONE);
        } else {
            iv_logo.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityStatusBarInsetChanged( boolean visible)  {

    }

    @Override
    public void onDialogOrientationChanged() {
        View progressLayout = findViewById(R.id.yozo_id_progress_layout);
        if ( progressLayout != null) {
            // The offset is reset first, so the window-info branch leaves the progress unshifted
            // even if an earlier call had moved it.
            progressLayout.setTranslationY(0.0F);
        }
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        setupDisplayCutoutMode(wlp);
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        boolean isInPictureMode = isInPicturemode();
        // When window info is available: position 4 outside free-form gives full height; otherwise
        // the frame height is used, and in free-form it is recomputed from screenHeightDp in
        // pixels minus the status bar. If that recomputation throws, the frame-based height stays.
        if ( UiUtil.fillWindowInfo((Activity) context, windowInfo) ) {
            if (windowInfo.position == 4 && ! isInPictureMode) {
                wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                wlp.height = windowInfo.frame.height();
                if (wlp.height == 0) {
                    // 防止存在框架给出height为0的情况
                    wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                if (isInPictureMode) {
                    try {
                        int screenHeightDp = context.getResources().getConfiguration().screenHeightDp;
                        wlp.height = Utils.dip2px(context, screenHeightDp) - AndroidScreenUtil.getStatusBarHeight(context);
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            // Fallback without window info: portrait uses the bottom height and counts a status
            // bar. Landscape counts one on non-phone devices always, and on phones only when the
            // activity is not full screen. The landscape height is the first value from
            // getScreenHeightWidth, minus the status bar when one is counted.
            boolean hasStatusBar = false;
            int orientation = context.getResources().getConfiguration().orientation;
            if ( orientation == Configuration.ORIENTATION_PORTRAIT) {
                wlp.height = AndroidScreenUtil.getBottomHight(context);
                hasStatusBar = true;
            } else {
                if (SystemConfig.PHONE) {
                    if ((context instanceof Activity) && !UiUtil.isFullScreen((Activity) context)) {
                        hasStatusBar = true;
                    }
                } else {
                    hasStatusBar = true;
                }
                wlp.height = AndroidScreenUtil.getScreenHeightWidth(context)[0];
                if (hasStatusBar) {
                    wlp.height -= AndroidScreenUtil.getStatusBarHeight(context);
                }
            }

            if (hasStatusBar && progressLayout != null) {
                // Lifts the progress by half the status bar, for example -40px for an 80px status
                // bar.
                float translateY = -(AndroidScreenUtil.getStatusBarHeight(context) / 2f);
                progressLayout.setTranslationY(translateY);
            }
        }
        getWindow().setAttributes(wlp);
        // The dialog background is set to the same opaque white that show applies to the activity.
        getWindow().getDecorView().setBackgroundColor(0xFFFFFFFF);
    }

    public String getFileName () {
        if (fileName == null) {
            return "";
        }
        return fileName;
    }

    public ImageView getFileTypeIcon () {
        return fileTypeIcon;
    }

    public TextView getTitle () {
        return title;
    }

    public void setCallBack ( CallBack callBack ) {
        this.callBack = callBack;
    }

    /** The file is open: cancelling no longer applies, so the cancel button goes away. */
    public void setOpenEnd() {
        if (cancel != null) {
            cancel.setVisibility(View.GONE);
        }
        // Also makes the back key and outside taps no longer cancel the dialog.
        setCancelable(false);
    }

    /** Stops the progress animation before the dialog goes away. */
    public void setOpenProgressStop() {
        View progress = findViewById(R.id.yozo_id_progress_bar_in_print);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss () {
        if (callBack != null) {
            // The callback hears of dismissal before the watcher is stopped and the window
            // removed; cancel also routes through here.
            callBack.onLoadingDialogDismiss();
        }
        if ( orientationEventListener != null){
            orientationEventListener.disable();
            orientationEventListener = null;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Sizing runs after super.show so the attributes apply to the window that is now showing.
        onDialogOrientationChanged();
        resetActivityWindowBackground();
    }

    @Override
    public void onBackPressed () {
        // The superclass cancels, and so dismisses, only while the dialog is cancelable, so
        // onLoadingDialogDismiss then comes before onFileLoadCancel; the lines below run either
        // way.
        super.onBackPressed();
        if (MainApp.getInstance() != null) {
            MainApp.getInstance().setOpenDialogFlag(OpenFileLoadingDialog.this, false);
        }
        if (callBack != null) {
            callBack.onFileLoadCancel(this);
        }
    }

    public interface CallBack {
        void onLoadingDialogDismiss();

        void onFileLoadCancel ( Dialog dialog );
    }
}
