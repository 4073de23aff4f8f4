/*
 * Builds the full-screen dialog where the user picks a name and file type before saving or
 * exporting the open document. The constructor inflates the root layout and takes the starting
 * name from the target file, or from the app's current file name when the target is a directory.
 * It then calls initView1, which looks up the views, fills the name field and sets the extension
 * label through getFileType. The extension label can open a popup that offers the old and new
 * format of the same kind, placed according to the keyboard state recorded by a keyboard observer
 * listener. confirmFileName validates a typed name and reports each problem through the Callback.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.report.ReportHelper;
import com.syrotro.KeyboardStateObserver;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.widget.CustomDialogTitle;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.InputCheckUtil;
import com.syrotro.widget.RadiusTextView;

import com.syrotro.ui.device.ProgressBarStyler;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.ss.ctrl.SheetView;

import java.io.File;

public class SelecetSavePathBaseDialog extends BaseFullScreenDialog  {
    /**
     * Full file name including its extension: the constructor splits it at dots for reporting, and
     * initView1 strips the extension to fill the name field.
     */
    private String fileName = "";
    protected Context mContext;
    protected LinearLayout verRel;

    protected View content;
    protected LinearLayout orienSaveRel;
    protected View saveBt;
    protected View cancelBtn;
    CustomDialogTitle title;
    protected ProgressBar progressBar;
    protected TextView tvFileType;
    protected LinearLayout nameLayParent;
    /**
     * 文件名
     */
    protected EditText fileSaveName;
    /**
     * 是否是导出
     */
    protected boolean isToPdf;


    protected CustomDialogTitle topRel;
    protected LinearLayout nameLay;
    protected View titleCancel;
    /**
     * The value 2 makes getFileType return ".txt" whatever the file name or app type code says.
     */
    protected int fileType;
    protected ListView listView;
    protected TextView   tvFilePre;

    protected View    cancelBt1;
    protected View back;

    protected View    line4;
    protected RadiusTextView  tvFileType1;     //下面两行，内容会根据文件类型而变化
    protected RadiusTextView  tvFileType2;
    protected PopupWindow popupWindow;         //用于显示下拉菜单布局
    protected SelecetSavePathBaseDialog.Callback callback;

    protected View    rootView;
    protected View    saveBt1;
    protected boolean keyboardShowing;         //键盘弹起状态

    /**
     * All views are built here, before the dialog is shown, so subclasses can use the fields right
     * after construction. targetFile must not be null, and context must be an Activity because
     * initView1 casts it to attach the keyboard listener.
     */
    public SelecetSavePathBaseDialog(@NonNull Context context, File targetFile, boolean isTopdf, int type, int fileType, SelecetSavePathBaseDialog.Callback callback) {
        mContext = context;
        this.isToPdf = isTopdf;
        this.fileType = fileType;

        this.callback = callback;
        rootView =  View.inflate(context, R.layout.yozo_ui_save_to_base_dialog, null);
        // A directory target has no name of its own, so the name of the app's currently open file
        // is used instead; without an app instance even a directory uses its own name.
        if (targetFile.isDirectory() && MainApp.getInstance() != null) {
            fileName = MainApp.getInstance().getFName();
        } else {
            fileName = targetFile.getName();
        }
        initView1();
        // The dot is escaped because split takes a regex, and the last piece is reported as the
        // extension, e.g. "plan.v2.docx" gives "docx"; a name without dots reports the whole name.
        String temp[] = fileName.split("\\.");
        ReportHelper.reportPresentEnd(temp[temp.length - 1]);
    }

    private void initView1() {
        listView = (ListView) rootView.findViewById(R.id.list_selectable_path);
        topRel = rootView.findViewById(R.id.yozo_ui_full_screen_base_dialog_id_rl);
        titleCancel = rootView.findViewById(R.id.dialog_title_cancel);
        saveBt = rootView.findViewById(R.id.yozo_ui_select_save_path_save_btn);
        saveBt1 = rootView.findViewById(R.id.yozo_ui_select_save_path_save_btn1);
        orienSaveRel = rootView.findViewById(R.id.yozo_ui_oriten_save_rel);
        verRel = rootView.findViewById(R.id.yozo_ui_ver_rel);
        cancelBt1 = rootView.findViewById(R.id.yozo_ui_select_save_path_cancle_btn1);
        line4  = rootView.findViewById(R.id.line4);
        cancelBtn = rootView.findViewById(R.id.yozo_ui_select_save_path_cancle_btn);
        tvFileType = rootView.findViewById(R.id.yozo_ui_select_save_path_file_type);
        nameLay = rootView.findViewById(R.id.name_layout);
        tvFilePre = rootView.findViewById(R.id.name_pre);
        nameLayParent = rootView.findViewById(R.id.name_layout_rel);

        // back and titleCancel are the same view, and title and topRel are the same title bar,
        // looked up twice under different fields.
        back = rootView.findViewById(R.id.dialog_title_cancel);
        title = rootView.findViewById(R.id.yozo_ui_full_screen_base_dialog_id_rl);
        title.setTitle(isToPdf ? mContext.getString(R.string.yozo_export_pdf_confirm_dialog_title) : mContext.getString(R.string.yozo_ui_save_as));

        progressBar = rootView.findViewById(R.id.progress_bar);

        if (SystemConfig.PHONE) {
            ProgressBarStyler.applyVigourStyle(progressBar);
        }

        Utils.setNightModeView(mContext, cancelBtn, 0);
       Utils.setNightModeView(mContext, cancelBt1, 0);

        // Inflated once here; every PopupWindow that showPopWin creates wraps this same content
        // view and its two items.
        content = View.inflate(mContext, R.layout.yozo_ui_select_file_type_pop_content, null);
        fileSaveName = rootView.findViewById(R.id.yozo_ui_select_save_path_file_name);

        tvFileType1 = (RadiusTextView) content.findViewById(R.id.file_type_item1);
        tvFileType2 = (RadiusTextView)content.findViewById(R.id.file_type_item2);

        // For example "budget.xls" gives the label ".xlsx" and the name "budget"; a name without a
        // dot is kept whole as the field text.
        String fileSaveType = getFileType(fileName);
        int dotIndex = fileName.lastIndexOf(".");
        String name = fileName;
        if (dotIndex >= 0) {
           name = name.substring(0, dotIndex);
        }
        fileSaveName.setText(name);

        // defaultFileName is static, so a value set for one dialog also overrides the derived name
        // in every later instance until it is changed.
        if (defaultFileName != null){
            fileSaveName.setText(defaultFileName);
        }

        // Exporting always targets PDF, so the label is fixed and its drop-down arrow removed so
        // it can't be used to switch type.
        if (isToPdf) {
            tvFileType.setText(".pdf");
            tvFileType.setClickable(false);
            tvFileType.setEnabled(false);
            tvFileType.setCompoundDrawables(null, null, null, null);
            //如果是多张表生成pdf，文件名使用当前工作表名
            if (MainApp.getInstance() != null && MainApp.getInstance().getAppType() == 0) {
                // App type 0 is handled as a spreadsheet here, since the active pane is cast to
                // SheetView to read the sheet name and count.
                SheetView sv = (SheetView) MainApp.getInstance().getActivePane();
                String shetName = sv.getActiveSheet().getName();
                int sheetCount = sv.getModel().getSheetCount();
                // Only when the export mode is nonzero and the workbook has more than one sheet
                // does the active sheet's name replace the file name. Otherwise the name without
                // its extension is kept. A set defaultFileName still takes precedence over both.
                if (MainApp.getInstance().getSStoPdfType() != 0 && sheetCount != 1)
                    name = shetName;
                if (defaultFileName == null)
                    fileSaveName.setText(name);
            }
        } else {
            tvFileType.setText(fileSaveType);
            // PDF and text have no second format to pick, so the label stops being clickable and
            // loses its arrow; every other type stays clickable.
            if (fileSaveType != null && (fileSaveType.endsWith("pdf") || fileSaveType.endsWith("txt"))) {
                tvFileType.setClickable(false);
                tvFileType.setCompoundDrawables(null, null, null, null);
            } else {
                tvFileType.setClickable(true);
            }
        }

        // keyboardShowing decides where showPopWin places the popup, and an open popup is closed
        // when the keyboard hides so it isn't left floating where the keyboard was.
        KeyboardStateObserver.getKeyboardStateObserver((Activity) mContext).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        keyboardShowing = true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        keyboardShowing = false;
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });

        topRel.setBackgroundColor(mContext.getResources().getColor(R.color.yozo_ui_other_fullscreen_title_color));
        switch (fileSaveType) {
            case ".doc":
            case ".docx":
                break;

            case ".xls":
            case ".xlsx":
                break;

            case ".ppt":
            case ".pptx":
                break;

            case ".pdf":
                break;

            case ".txt":
                break;
        }
        setContentDescriptionSetting();
    }


        /**
         * The only channel used by confirmFileName to report an invalid name, so it must be set
         * before validation runs on bad input.
         */
        public interface Callback {
        void showToast(String s);
    }

    public interface SaveClickCallback {
        /**
         * @param fileName 去掉后缀的文件名
         * @param filePath 文件路径
         * @param saveToPdf 是否保存为pdf
         */
        void onSaveClicked(String fileName, String filePath, boolean saveToPdf);

        void onCancelClicked();
    }

    /**
     * Starts from the label text, but whenever an app instance exists the open file's path
     * replaces it, so the colour follows the open document rather than the chosen type. For
     * example "/docs/plan.pptx" gives the presentation colour; a path matching none of the
     * suffixes keeps the word-processing default.
     */
    protected int getAppTypeColor() {

        int color = R.color.yozo_ui_wp_style_color;
        String path = tvFileType.getText().toString().trim();
        if (MainApp.getInstance() != null) {
            path = MainApp.getInstance().getOpenFile().getAbsolutePath();
        }
        if (path.endsWith("ppt") || path.endsWith("pptx")) {
            color = R.color.yozo_ui_pg_style_color;
        } else if (path.endsWith("xls") || path.endsWith("xlsx")) {
            color = R.color.yozo_ui_ss_style_color;
        } else if (path.endsWith("doc") || path.endsWith("docx")) {
            color = R.color.yozo_ui_wp_style_color;
        }
        return color;
    }


    /**
     * Marks tv1 as the current choice with the check drawable and clears tv2. Bounds must be set
     * first because setCompoundDrawables draws with the drawable's own bounds, which would
     * otherwise be empty.
     */
    private void setFileTypeColor(RadiusTextView tv1, RadiusTextView tv2) {
        Drawable drawable1 = getResources().getDrawable(R.drawable.yozo_ui_filetype_selected);
        drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight()); //设置边界
        tv1.setCompoundDrawables(null, null, drawable1, null);//设置文字右边的drawable
        tv2.setCompoundDrawables(null, null, null, null);//清除文字右边的drawable
    }

    /**
     * Works in three stages, each able to override the last: the name's suffix, then the app's
     * type code, then fileType. Older and foreign formats map to the newer format of the same
     * kind, e.g. "notes.doc" and "notes.wps" both give ".docx", while an unrecognised name gives
     * "" rather than null.
     */
    protected String getFileType(String f) {
        String fileSaveType = ".pdf";
        if (f.endsWith(".doc")) {
            fileSaveType = ".docx";
        } else if (f.endsWith(".docx")) {
            fileSaveType = ".docx";
        } else if (f.endsWith(".xls")) {
            fileSaveType = ".xlsx";
        } else if (f.endsWith(".xlsx")) {
            fileSaveType = ".xlsx";
        } else if (f.endsWith(".ppt")) {
            fileSaveType = ".pptx";
        } else if (f.endsWith(".pptx")) {
            fileSaveType = ".pptx";
        } else if (f.endsWith(".pdf")) {
            fileSaveType = ".pdf";
        } else if (f.endsWith("dps") || f.endsWith("dpt")) {
            fileSaveType = ".pptx";
        } else if (f.endsWith("et") || f.endsWith("ett")) {
            fileSaveType = ".xlsx";
        } else if (f.endsWith("wps") || f.endsWith("wpt")) {
            fileSaveType = ".docx";
        } else if (f.endsWith("txt")) {
            fileSaveType = ".txt";
        } else if (f.endsWith("pdf")) {
            fileSaveType = ".pdf";
        } else {
            fileSaveType = "";
        }
        // Some type codes replace the suffix result with the default of their document kind,
        // grouped here into the word, presentation and spreadsheet formats.
        if (MainApp.getInstance() != null) {
            int msFileType = MainApp.getInstance().getMsFileType();
            switch (msFileType) {
                case 7: // an .rtf or .csv, saved only through save as, is offered its kind's default
                case 4:
                    fileSaveType = ".docx";
                    break;
                case 28:
                    fileSaveType = ".docx";
                    break;
                case 6:
                    fileSaveType = ".pptx";
                    break;
                case 29:
                    fileSaveType = ".pptx";
                    break;
                case 12:
                case 5:
                    fileSaveType = ".xlsx";
                    break;
                case 27:
                    fileSaveType = ".xlsx";
                    break;
            }
        }
        // Applied last so a text save wins over both the suffix and the app type code.
        if (fileType == 2) {
            fileSaveType = ".txt";
        }
        return fileSaveType;
    }


    @Override
    protected View[] getMatchCutoutModeViews() {
        // The title bar, name row and path list are handed to the base class for cutout
        // adjustment; the fourth slot is left null.
        return new View[]{topRel, nameLayParent, listView, null};
    }

    @Override
    protected View getBackBtnView() {
        // Looked up inside the title bar, so it resolves to the same view as back and titleCancel.
        return topRel.findViewById(R.id.dialog_title_cancel);
    }

    @Override
    protected View getTitleView() {
        return topRel;
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        return super.show(transaction, tag);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view inflated in the constructor instead of inflating a new one, so every
        // field set in initView1 refers to the views actually shown.
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here rather than in initView1, which runs in the constructor and only uses mContext,
        // while this uses the dialog's own getResources.
        rootView.findViewById(R.id.yozo_ui_select_path_file_type).setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
    }

    public void setCallback(SelecetSavePathBaseDialog.Callback requester) {
        this.callback = requester;
    }

    /**
     * Shared by all instances; when non-null, initView1 uses it as the name field text in place of
     * the derived name.
     */
    protected static String defaultFileName;

    

    protected String getSaveName() {
        return fileSaveName.getText().toString().trim();
    }

    protected String getTargetSaveName() {
        // Name and extension are each trimmed before joining, e.g. " plan " and ".docx" give
        // "plan.docx".
        return fileSaveName.getText().toString().trim() + tvFileType.getText().toString().trim();
    }

    /**
     * Repeated fast clicks are ignored. The current label picks the pair of formats, marks the
     * current one and puts it first for accessibility; for example ".xlsx" shows ".xls" and
     * ".xlsx" with the second checked. PDF and text labels return without a popup.
     */
    protected void showPopWin() {
        if (Utils.isFastClick())
            return;
        String currentFileType = tvFileType.getText().toString();
        FileTypePriority fileTypePriority;
        switch (currentFileType) {
            case ".doc":
                tvFileType1.setText(".doc");
                setFileTypeColor(tvFileType1, tvFileType2);
                tvFileType2.setText(".docx");
                fileTypePriority = FileTypePriority.FirstHigherThanSecond;
                setContentDescriptionSetiing(fileTypePriority);
                break;
            case ".docx":
                tvFileType1.setText(".doc");
                tvFileType2.setText(".docx");
                setFileTypeColor(tvFileType2, tvFileType1);
                fileTypePriority = FileTypePriority.SecondHigherThanFirst;
                setContentDescriptionSetiing(fileTypePriority);
                break;

            case ".xls":
                tvFileType1.setText(".xls");
                tvFileType2.setText(".xlsx");

                setFileTypeColor(tvFileType1, tvFileType2);
                fileTypePriority = FileTypePriority.FirstHigherThanSecond;
                setContentDescriptionSetiing(fileTypePriority);
                break;
            case ".xlsx":
                tvFileType1.setText(".xls");
                tvFileType2.setText(".xlsx");
                setFileTypeColor(tvFileType2, tvFileType1);
                fileTypePriority = FileTypePriority.SecondHigherThanFirst;
                setContentDescriptionSetiing(fileTypePriority);
                break;

            case ".ppt":
                tvFileType1.setText(".ppt");

                tvFileType2.setText(".pptx");
                setFileTypeColor(tvFileType1, tvFileType2);
                fileTypePriority = FileTypePriority.FirstHigherThanSecond;
                setContentDescriptionSetiing(fileTypePriority);
                break;
            case ".pptx":
                tvFileType2.setText(".pptx");
                tvFileType1.setText(".ppt");
                setFileTypeColor(tvFileType2, tvFileType1);
                fileTypePriority = FileTypePriority.SecondHigherThanFirst;
                setContentDescriptionSetiing(fileTypePriority);
                break;
            case ".pdf":
                return;
            case ".txt":
                return;
        }
        //reset the pop window
        popupWindow = new PopupWindow(content, Utils.dip2px(activity, 148), Utils.dip2px(activity, 130), true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        //获取tvFileType布局的位置坐标数组对象
        int[] location = new int[2];

        if (tvFileType != null) {
            // INPUT_METHOD_NOT_NEEDED lets the popup open without asking for the keyboard, so the
            // keyboard state read just below stays as it is.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

            // With the keyboard up the popup sits above the label, centred on it. For example a
            // label at (600, 1200), 120 px wide, with a 400 by 350 px popup gives x = 600 + 60 -
            // 200 = 460 and y = 1200 - 350 - 100 = 750.
            if (keyboardShowing) {
                tvFileType.getLocationOnScreen(location);

                //键盘弹起时，popwin显示在目标view上方，并与目标view水平居中对齐
                popupWindow.showAtLocation(tvFileType, Gravity.NO_GRAVITY, location[0] + tvFileType.getWidth() / 2 - popupWindow.getWidth() / 2, location[1] - popupWindow.getHeight() - 100);
            } else {
                // Without the keyboard it is anchored to the label but shifted left by the label
                // width plus 50 px and up by the popup and label heights plus 50 px, so it opens
                // above and to the left of the label.
                popupWindow.showAsDropDown(tvFileType, -tvFileType.getWidth() - 50, -popupWindow.getHeight() - tvFileType.getHeight() - 50);
            }
        }
    }

    /**
     * Tells which of the two popup items is the current choice, which setContentDescriptionSetiing
     * turns into accessibility reading order.
     */
    public enum FileTypePriority {
        FirstHigherThanSecond, SecondHigherThanFirst,
    }
    /**
     * Both items are first reset with -1, which equals View.NO_ID and clears any order left from
     * an earlier call; then the current format is set to be read before the other one.
     */
    private void setContentDescriptionSetiing(FileTypePriority fileTypePriority) {
        tvFileType1.setAccessibilityTraversalBefore(-1);
        tvFileType2.setAccessibilityTraversalBefore(-1);
        switch (fileTypePriority) {
            case FirstHigherThanSecond:
                tvFileType1.setAccessibilityTraversalBefore(R.id.file_type_item2);
                break;
            case SecondHigherThanFirst:
                tvFileType2.setAccessibilityTraversalBefore(R.id.file_type_item1);
                break;
            default:
                break;
        }
    }

    private void setContentDescriptionSetting() {
        // The label gets a description as a drop-down box plus a custom hint for its click action,
        // so screen readers announce it as a control for changing the file type.
        tvFileType.setContentDescription(mContext.getString(R.string.yozo_ui_content_description_file_type_drop_down_box));
        ContentDescriptionUtils.setCustomizedClickTip(tvFileType, mContext.getString(R.string.yozo_ui_content_description_file_type_change));

    }

    @Override
    public void dismiss() {
        // The keyboard is hidden first, using the name field's window token, while the field is
        // still attached; after super.dismiss the window would be gone.
        if (fileSaveName != null && fileSaveName instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fileSaveName.getWindowToken(), 0);
        }
        super.dismiss();
    }

    /**
     * Checks run in order and stop at the first failure, which shows one toast and returns false.
     * A name of exactly 100 characters passes the length check, while 101 only reports "too long"
     * even if it also holds illegal characters. null and "" both get the empty-name message.
     */
    protected boolean confirmFileName(String filenmae) {
        boolean isValidName = true;

        if (filenmae != null && filenmae.length() > 100) {
            callback.showToast(getString(R.string.yozo_ui_filenmae_tolong));
            isValidName = false;
        } else if (filenmae == null || filenmae.length() <= 0) {
            callback.showToast(getString(R.string.yozo_ui_filenmae_not_null));
            isValidName = false;
        } else if (InputCheckUtil.isSpecialChar(filenmae) || InputCheckUtil.containEmojiChar(filenmae)
                || InputCheckUtil.containCR(filenmae)) {
            callback.showToast(getString(R.string.yozo_ui_filenmae_illeagal));
            isValidName = false;
        }

        return isValidName;
    }
}
