/*
 * Bottom-sheet dialog that shows a file's name, type, location, size and last-modified time. The
 * four-argument constructor inflates the layout and takes a FileModel, either the one given or one
 * converted from the File. It fills each row with a grey label and a dark value through setText,
 * and copies each row's text into its container's content description. show() then calls
 * getWindowMode to record rotation, window-mode code, navigation-bar height and activity width.
 * With those values it restyles the navigation bar and sizes and anchors the window for the
 * current mode. formatWindowParams and setSelfNavigationBarPosition both read the fields that
 * getWindowMode fills, so they reflect the latest show() call.
 */
package com.syrotro.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.DeviceInfo2;
import app.compat.AccessibilityHelper;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.android.file.object.vo.FileModel;
import com.syrotro.architecture.tools.FileUtils;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.TimeUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.view.MDNestedScrollView;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.WidgetUtil;

import emo.main.MainApp;
import emo.main.Utils;

import emo.utils.UiUtil;

import java.io.File;

public class FIleInfoBottomDialog extends Dialog {
    /**
     * The hosting activity; strings, colors, the window manager, the window-mode code and the
     * decor width all come from it.
     */
    private Activity mContext;
    private View contentView;
    private FileModel fileModel;
    /**
     * Code from UiUtil.getWindowModeCode; 0 until getWindowMode runs. Both show() and the
     * navigation-bar styling branch on it.
     */
    protected int windowMode;
    protected boolean isLandscape;
    protected int displayRotation;
    /**
     * Navigation-bar height in pixels, updated only while getNavigationBarStatus is not -1;
     * otherwise it keeps its previous value, 0 at first.
     */
    protected int virtualH = 0;
    /**
     * Width of the activity's decor view, recorded in getWindowMode and used by formatWindowParams
     * as the full width before the bar is taken off.
     */
    protected int windowWidthNoNavigationBar = 0;

    /**
     * Calls only super: mContext, contentView and fileModel stay null and no content is inflated.
     */
    public FIleInfoBottomDialog(@NonNull Context context) {
        super(context);
    }


    /**
     * When both file and filel are given, file wins; when both are null, fileModel stays null and
     * every row shows a dash.
     */
    public FIleInfoBottomDialog(final FileModel file, File filel, @NonNull Activity context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.yozo_ui_dialog_fileinfo, null);
        setContentView(contentView);
        if (file != null) {
            Loger.d("name: " + file.getName() + " path: " + file.getDisplayPath() + " size: " + file.getSize() + " time: " + file.getTime());
            fileModel = file;
        } else if (filel != null) {
            fileModel = FileUtil.fileModelChangeFromFile(filel);
        }
        final TextView tv_title = contentView.findViewById(R.id.fileNameTvWw);
        final TextView tv_content = contentView.findViewById(R.id.fileTimeTvww);
        final TextView fileTypeTvww = contentView.findViewById(R.id.fileTypeTvww);
        final TextView fileLocTvmm = contentView.findViewById(R.id.fileLocTvmm);
        final TextView fileSizeTvww = contentView.findViewById(R.id.fileSizeTvww);
        final LinearLayout fileNameLl = contentView.findViewById(R.id.fileNameLl);
        final LinearLayout fileTimeLl = contentView.findViewById(R.id.fileTimeLl);
        final LinearLayout fileTypeLl = contentView.findViewById(R.id.fileTypeLl);
        final LinearLayout fileLocLl = contentView.findViewById(R.id.fileLocLl);
        final LinearLayout fileSizeLl = contentView.findViewById(R.id.fileSizeLl);
        contentView.findViewById(R.id.doc_info_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        AccessibilityHelper.setPassThroughDelegate(contentView.findViewById(R.id.doc_info_dialog_close));

        final String name_point = mContext.getString(R.string.yozo_ui_file_name_point);
        final String category_point = mContext.getString(R.string.yozo_ui_category_point);
        final String location_point = mContext.getString(R.string.yozo_ui_location_point);
        final String size_point = mContext.getString(R.string.yozo_ui_size_point);
        final String time_point = mContext.getString(R.string.yozo_ui_last_change_time_point);
        if (fileModel != null) {
            String name = fileModel.getName();
            String path = fileModel.getDisplayPath();
            // The name is split at its last dot. For example, "report.v2.docx" has its last dot at
            // 9, giving title "report.v2" and type "docx"; "notes." has nothing after the dot, so
            // its type shows "-".
            if (name != null && name.contains(".")) {
                int index = name.lastIndexOf(".");
                setText(tv_title, name_point + name.substring(0, index), name_point.length());
                setText(fileTypeTvww, (index < name.length() - 1 ? category_point + name.substring(index + 1) : category_point + "-"), category_point.length());
            } else {
                // With no dot in the name, the type comes from the application's current file-type
                // code. Only the six codes below map to an extension; any other code shows "-".
                int fileType = MainApp.getInstance().getFileType();
                String text;
                if (fileType == 28) {
                    text = category_point + "docx";
                } else if (fileType == 4) {
                    text = category_point + "doc";
                } else if (fileType == 5) {
                    text = category_point + "xls";
                } else if (fileType == 27) {
                    text = category_point + "xlsx";
                } else if (fileType == 6) {
                    text = category_point + "ppt";
                } else if (fileType == 29) {
                    text = category_point + "pptx";
                } else {
                    text = category_point + "-";
                }
                setText(fileTypeTvww, text, category_point.length());
                setText(tv_title, name_point + (name == null ? "" : name), name_point.length());
            }
            // The time stored in the model is passed to TimeUtil.stampToDate3 as a decimal string.
            setText(tv_content, time_point + TimeUtil.stampToDate3(String.valueOf(fileModel.getTime())), time_point.length());
            setText(fileLocTvmm, location_point + path, location_point.length());
            // Size is read from the file on disk at the display path rather than from the model;
            // File.length() returns 0 for a file that does not exist.
            setText(fileSizeTvww, size_point + FileUtils.getFileSizeFormat(new File(fileModel.getDisplayPath()).length() + ""), size_point.length());
        } else {

            // No model could be obtained: a short toast is shown and each row keeps its label with
            // "-" as the value.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.yozo_ui_no_information), Toast.LENGTH_SHORT).show();
            setText(tv_title, name_point + "-", name_point.length());
            setText(tv_content, time_point + "-", time_point.length());
            setText(fileTypeTvww, category_point + "-", category_point.length());
            setText(fileLocTvmm, location_point + "-", location_point.length());
            setText(fileSizeTvww, size_point + "-", size_point.length());
        }

        // This runs after every row is filled, so each container's description holds the full
        // "label + value" text.
        fileNameLl.setContentDescription(tv_title.getText().toString());
        fileTypeLl.setContentDescription(fileTypeTvww.getText().toString());
        fileLocLl.setContentDescription(fileLocTvmm.getText().toString());
        fileSizeLl.setContentDescription(fileSizeTvww.getText().toString());
        fileTimeLl.setContentDescription(tv_content.getText().toString() );

        // Runs before show(), while windowMode and isLandscape still hold their defaults 0 and
        // false, so this always takes the portrait mode-0 branch; show() applies it again with the
        // current mode.
        setSelfNavigationBarPosition(true);
        setContentDescriptionSetting();
    }

    private void setContentDescriptionSetting() {
        ContentDescriptionUtils.setPageTitleForDialog(this, mContext);
    }


    /**
     * length is the label's length; the label gets the grey span and the value after it the dark
     * span. The first span ends at length, so it covers the whole label. An out-of-range index is
     * swallowed and the view keeps its previous text.
     */
    private void setText(TextView textView, String description, int length) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(description);
        try {
            // For example, a six-character label followed by "12 KB" gets grey over 0 to 6 and
            // dark over 6 to 11.
            spannableString.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.yozo_ui_b3b3b3)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.text_color_333333)), length, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Only modes 1 to 3 with a navigation bar status other than -1 can narrow the window. At
     * ROTATION_90 with isNotAtEdge true, or at ROTATION_270 with it false, the width becomes the
     * decor width minus the bar height, anchored to the left or the right. For example, 2000 minus
     * 120 gives 1880 pixels. Every other case only anchors the window to the bottom, leaving the
     * width the caller set.
     */
    protected void formatWindowParams(WindowManager.LayoutParams lp) {
        switch (windowMode) {
            case 1:
            case 2:
            case 3:
                if (WidgetUtil.getNavigationBarStatus(mContext) != -1) {
                    if (displayRotation == Surface.ROTATION_90 && UiUtil.isNotAtEdge(mContext, virtualH)) {
                        lp.width = windowWidthNoNavigationBar - virtualH;
                        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    } else if (displayRotation == Surface.ROTATION_270 && !UiUtil.isNotAtEdge(mContext, virtualH)) {
                        lp.width = windowWidthNoNavigationBar - virtualH;
                        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    } else {
                        lp.gravity = Gravity.BOTTOM;
                    }
                } else {
                    lp.gravity = Gravity.BOTTOM;
                }
                break;
            default:
                lp.gravity = Gravity.BOTTOM;
                break;
        }
    }


    /**
     * Fills state rather than returning it. It must run before setSelfNavigationBarPosition and
     * formatWindowParams in show() because both read these fields.
     */
    protected void getWindowMode() {
        displayRotation = mContext.getWindowManager().getDefaultDisplay().getRotation();
        // Only the two quarter-turn rotations count as landscape; ROTATION_0 and ROTATION_180
        // count as portrait.
        isLandscape = displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270;
        windowMode = UiUtil.getWindowModeCode(mContext);
        if (WidgetUtil.getNavigationBarStatus(mContext) != -1) {
            virtualH = WidgetUtil.getNavigationBarHeight(getContext());
        }
        windowWidthNoNavigationBar = mContext.getWindow().getDecorView().getWidth();
    }

    /**
     * With isSetAgain true, the navigation bar color follows the mode. Modes 1 to 3 use the grey
     * dialog color. Mode 0 uses black in landscape and the bottom-navigation color in portrait.
     * Modes 4 to 6 use the toolbar background color. With isSetAgain false, modes 1 to 3 get grey
     * and every other mode gets black.
     */
    public void setSelfNavigationBarPosition(boolean isSetAgain) {
        ImmersionBar immersionBar;
        boolean isNormal = false;
        if (isSetAgain) {
            switch (windowMode) {
                case 1:
                case 2:
                case 3:
                    // Each branch builds a fresh ImmersionBar bound to the activity and this
                    // dialog and passes N a color resource; the branches differ only in that color
                    // and in whether l0 is called first.
                    immersionBar = ImmersionBar.with(mContext, this);
                    immersionBar.l0();
                    immersionBar.N(R.color._grey_dialog_backgroud);
                    immersionBar.D();
                    return;
                case 0:
                    if (isLandscape) {
                        immersionBar = ImmersionBar.with(mContext, this);
                        immersionBar.l0();
                        immersionBar.N(R.color._black_dialog_backgroud);
                        immersionBar.D();
                    } else {
                        immersionBar = ImmersionBar.with(mContext, this);
                        immersionBar.N(R.color.yozo_ui_bottom_navigation_bar_color);
                        immersionBar.D();
                    }
                    return;
                case 4:
                case 5:
                case 6:
                    immersionBar = ImmersionBar.with(mContext, this);
                    immersionBar.N(R.color.yozo_ui_bottom_toolbar_bg_color);
                    immersionBar.D();
                    return;
                case -1:
                default:
                    // -1 and any code not listed, such as 7, fall through to the black styling
                    // after the switch.
                    isNormal = true;
            }
        } else {
            if (windowMode != 1 && windowMode != 2 && windowMode != 3) {
                isNormal = true;
            }
        }
        if (isNormal) {
            immersionBar = ImmersionBar.with(mContext, this);
            immersionBar.l0();
            immersionBar.N(R.color._black_dialog_backgroud);
            immersionBar.D();
        } else {
            immersionBar = ImmersionBar.with(mContext, this);
            immersionBar.l0();
            immersionBar.N(R.color._grey_dialog_backgroud);
            immersionBar.D();
        }
    }


    @Override
    public void show() {
        // super.show() comes first so the window exists and its attributes can be read and changed
        // below.
        super.show();
        if (getWindow() != null) {
            getWindowMode();
            setSelfNavigationBarPosition(true);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            if (layoutParams != null) {
                // These defaults, bottom and full width, remain for any mode that changes nothing
                // below, including -1.
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                switch (windowMode) {
                    case 0:
                        MDNestedScrollView scrollView = contentView.findViewById(R.id.doc_info_scrollview);
                        // On a folded device the window is 452 by 360 dp, plus the navigation-bar
                        // height, with 22 dp of side padding on the scroll view. In other
                        // landscape cases it is 452 by 288 dp with a 2 dp scroll bar. In portrait
                        // it is full width and 360 dp plus the bar height.
                        if (DeviceInfo2.isFolded(getContext())) {
                            layoutParams.width = Utils.dip2px(mContext, 452);
                            layoutParams.height = Utils.dip2px(mContext, 360);
                            layoutParams.height += virtualH;
                            int padding = Utils.dip2px(mContext, 22);
                            scrollView.setPadding(padding, 0, padding, 0);
                        } else if (isLandscape) {
                            layoutParams.width = Utils.dip2px(mContext, 452);
                            layoutParams.height = Utils.dip2px(mContext, 288);
                            scrollView.setVerticalScrollBarEnabled(true);
                            scrollView.setNestedScrollingEnabled(true);
                            scrollView.setScrollBarSize(Utils.dip2px(mContext, 2));
                        } else {
                            layoutParams.height = Utils.dip2px(mContext, 360);
                            layoutParams.height += virtualH;
                        }
                        break;
                    // Modes 1 and 2 produce the same result despite the different call order,
                    // because formatWindowParams sets only width and gravity, never height.
                    case 1:
                        if (DeviceInfo2.isFolded(getContext())) {
                            layoutParams.height = Utils.dip2px(mContext, 360);
                            layoutParams.height += virtualH;
                        } else {
                            formatWindowParams(layoutParams);
                            layoutParams.height = Utils.dip2px(mContext, 330);
                        }
                        break;
                    case 2:
                        if (DeviceInfo2.isFolded(getContext())) {
                            layoutParams.height = Utils.dip2px(mContext, 360);
                            layoutParams.height += virtualH;
                        } else {
                            layoutParams.height = Utils.dip2px(mContext, 330);
                            formatWindowParams(layoutParams);
                        }
                        break;
                    case 3:
                        // Mode 3 uses a fixed 360 by 330 dp window and skips formatWindowParams,
                        // so it stays at bottom gravity.
                        layoutParams.width = Utils.dip2px(mContext, 360);
                        layoutParams.height = Utils.dip2px(mContext, 330);
                        break;
                    case 4:
                        // Mode 4 lets the content decide the height while keeping full width.
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        break;
                    case 5:
                    case 6:
                    case 7:
                        layoutParams.height = Utils.dip2px(mContext, 360);
                        break;
                    case -1:
                    default:
                        break;
                }
                // Zeroing the decor padding and the horizontal margin keeps the computed width
                // from being reduced by theme insets.
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                layoutParams.horizontalMargin = 0;
                // The cutout-mode field exists from API 28, hence the version check; on folded
                // devices the window avoids the cutout area.
                if (Build.VERSION.SDK_INT >= 28 && DeviceInfo2.isFolded(mContext)) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                }
                getWindow().setAttributes(layoutParams);
                // A transparent decor background leaves only the inflated layout's own background
                // visible around the content.
                getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                getWindow().setWindowAnimations(R.style.yozo_ui_BottomDialog_Animation);
            }
        }
    }
}
