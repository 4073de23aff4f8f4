/*
 * Shows a save-as dialog in which the user picks a folder, a file name and an extension, then
 * passes the full target path to an ExportCallBack. onCreateView reads the arguments, chooses a
 * starting folder, and pre-fills the name and extension. It then lists that folder's filtered
 * entries, directories first, in pages of 100, and builds a clickable breadcrumb bar. All
 * navigation, the inline new-folder row and saving share the mutable currentDir. Any folder name
 * still pending in the new-folder row is committed before the folder changes, before saving and
 * before closing. Saving validates the name and asks before overwriting an existing file.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import app.util.StoragePaths;

import com.syrotro.FileManagerUtility;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.RxBaseHelper;
import com.syrotro.architecture.tools.ScreenUtils;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.DeskSaveBinding;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.InputCheckUtil;
import com.syrotro.utils.VivoUtils;

import emo.main.Utils;
import emo.utils.UiUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * pad 保存到本地点击另存为弹出的路径选择弹窗
 */
public class PadSelectSavePathDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Argument keys read in onCreateView. If the arguments bundle exists but lacks appType_key,
     * getInt returns 0, so appType becomes 0 rather than keeping -1.
     */
    public static final String File_Path_Key = "File_Path";
    public static final String ToPdf_key = "isToPdf";
    public static final String appType_key = "appType";
    public static final String DEFAULTNAME_KEY = "defaultName";
    public static final String new_key = "isNewFile";
    /**
     * The file filter hides directories whose absolute path ends with DATA or OBB. A default path
     * that contains DATA makes the dialog start in root/Documents instead.
     */
    public static final String DATA = "Android/data";
    public static final String OBB = "Android/obb";
    /**
     * Text of the first breadcrumb label, loaded from resources in onCreateView; formatFileName
     * appends ">" to it once the user leaves the root.
     */
    String pathNamePre;

    boolean isToPdf;
    String defaultPath;
    String defaultFileName;
    /**
     * Name of the file at defaultPath; setFileName uses it only to pre-fill the name box without
     * its extension.
     */
    String fileName;

    boolean isNewFile;

    DeskSaveBinding binding;

    /**
     * The input filter accepts insertions only at offsets below this value, and confirmFileName
     * rejects names longer than it, so a name of exactly 51 characters passes.
     */
    public static final int MAX_LENGTH = 51;
    /**
     * Storage root from FileManagerUtility; the breadcrumb is built relative to it and the first
     * label jumps back to it.
     */
    File root;

    /**
     * Absolute path of the folder on screen. New folders and the saved file are placed here. Item
     * clicks, breadcrumb clicks and the first label change it.
     */
    private String currentDir;
    LocalFileAdapter adapter;
    private ExportCallBack callBack;
    private CancelCallBack cancelCallBack;

    /**
     * Thresholds for formatSize. GB is 1,073,741,824, which still fits in an int before widening
     * to long.
     */
    private static final long MB = 1024 * 1024;
    private static final long KB = 1024;
    private static final long GB = 1024 * 1024 * 1024;
    /**
     * Night mode as seen when the view was created; onConfigurationChanged compares against it so
     * backgrounds are reset only when the mode actually flips.
     */
    private boolean currentNightMode = false;

    private int themeColor;
    /**
     * With no arguments it stays -1, which matches no case in setFileType, so the type box stays
     * empty unless isToPdf is set.
     */
    int appType = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for STYLE_NO_TITLE and the
        // custom theme to take effect.
        setStyle(STYLE_NO_TITLE, R.style.moreDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned root view to its
        // own window.
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_desk_select_save_pathd_layout, container, false);
        if (getArguments() != null) {
            defaultPath = getArguments().getString(File_Path_Key);
            isToPdf = getArguments().getBoolean(ToPdf_key, false);
            appType = getArguments().getInt(appType_key);
            isNewFile = getArguments().getBoolean(new_key, false);
            defaultFileName = getArguments().getString(DEFAULTNAME_KEY);
        }

        // Title text: isNewFile is checked second, so when both flags are set the save-path title
        // replaces the export-PDF title.
        if (isToPdf) {
            binding.yozoUiSaveText.setText(R.string.yozo_ui_export_pdf);
        }
        if (isNewFile){
            binding.yozoUiSaveText.setText(R.string.yozo_ui_save_path);
        }

        root = new File(FileManagerUtility.getDefaultPath(getContext()));


        // Without a path the dialog starts at the root. fileName stays null, so the name box is
        // left empty unless isNewFile supplies a name.
        if (defaultPath == null) {
            currentDir = root.getAbsolutePath();
            defaultPath = root.getAbsolutePath();
        } else {
            File file = new File(defaultPath);
            fileName = file.getName();
            // Restricted paths, and every new file, start in root/Documents. mkdir creates only
            // that last folder if it is missing.
            if (isNoPermisionPath(defaultPath)) {
                currentDir = root.getAbsolutePath() + File.separator + "Documents";
                File file1 = new File(currentDir);
                if (!file1.exists()) {
                    file1.mkdir();
                }
            } else {
                // Otherwise the dialog opens in the folder that holds the document.
                currentDir = file.getParentFile().getAbsolutePath();

            }
        }

        // If either intent check on the launching activity passes, it overrides every choice above
        // and the dialog starts in root + "/Documents".
        if (VivoUtils.isXSpaceFile(getActivity().getIntent()) || VivoUtils.isSafeBox(getActivity().getIntent())) {
            currentDir = root.getAbsolutePath() + "/Documents";
        }

        // setFileName needs fileName and defaultFileName from above, and setFileType needs appType
        // and isToPdf, so both run after the arguments are read.
        setFileName();

        setFileType();
        //设置第一个文件夹目录 --pathbar
        pathNamePre = getResources().getString(R.string.yozo_ui_vivo_file_storage);
        binding.namePre.setText(pathNamePre);
        // 直接点击第一个目录
        binding.namePre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the first label while already at the root does nothing. Otherwise any
                // pending folder name is committed into the old currentDir before the root listing
                // is loaded and currentDir is moved.
                if (root.getAbsolutePath().equals(currentDir)) {
                    return;
                }
                creatFolderDirChanged();//新建文件夹---初始页面点击第一个拟目录也需要发新建文件夹
                loadLocalFile(root.listFiles(getFileFlieter()));
                currentDir = root.getAbsolutePath();
                formatFileName(currentDir);
            }
        });
        // Initial listing. If listFiles returns null, as it does for a path that cannot be listed,
        // loadLocalFile returns early and the list stays empty.
        loadLocalFile(new File(currentDir).listFiles(getFileFlieter()));
        formatFileName(currentDir);

        binding.fileList.setOnItemClickListener(this);
        binding.setClick(new Click());

        // Losing focus in the new-folder field while its row is showing hides the row. A non-blank
        // name is then created through createFolder, which also reloads the list.
        binding.pickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && binding.fileAddLayout.getVisibility() == View.VISIBLE) { //失去焦点
                    binding.fileAddLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(binding.pickName.getText().toString().trim())) {
                        createFolder();
                    }
                }
            }
        });
        // The same character and length filter is applied to both the folder-name and the
        // file-name fields.
        setFilter();

        currentNightMode = Utils.isNightMode(getActivity());

        return binding.getRoot();
    }

    /**
     * Chooses the colour resource by app type: type 0 gets the spreadsheet colour and every other
     * value gets the document colour.
     */
    private void setAppColor() {
        themeColor = R.color.yozo_ui_wp_style_color;
        if (appType == 0) {
            themeColor = R.color.yozo_ui_ss_style_color;
        }
    }

    /**
     * Example: "report.docx" pre-fills "report". A name with no dot, or one that starts with its
     * only dot such as ".x", leaves the box unchanged because lastPoint must be above 0.
     */
    private void setFileName() {
        if (!TextUtils.isEmpty(fileName)) {
            int lastPoint = fileName.lastIndexOf(".");
            if (lastPoint > 0) {
                String fileNamePrefix = fileName.substring(0, lastPoint);
                binding.yozoUiSaveFileName.setText(fileNamePrefix);
            }
        }
        // For a new file this replaces anything set above: the supplied default name without its
        // last suffix, or the generic blank-document string.
        if (isNewFile) {
            if (defaultFileName != null) {
                binding.yozoUiSaveFileName.setText(getFileNameNoSuffix(defaultFileName));
            } else {
                binding.yozoUiSaveFileName.setText(getResources().getString(R.string.yozo_ui_new_blank));
            }
        }
    }

    /**
     * Maps appType to an extension: 0 .xlsx, 1 .docx, 2 .pptx, 40 .txt, 41 .pdf. isToPdf forces
     * .pdf whatever the type.
     */
    private void setFileType() {
        String type = "";
        switch (appType) {
            case 0:
                type = ".xlsx";
                break;
            case 1:
                type = ".docx";
                break;
            case 2:
                type = ".pptx";
                break;
            case 40:
                type = ".txt";
                break;
            case 41:
                type = ".pdf";
                break;
        }
        if (isToPdf) {
            type = ".pdf";
        }
        // For .txt and .pdf the compound drawables on the type box are cleared.
        // showFileTypePopWindow opens no picker for these types either.
        if (".txt".equals(type) || ".pdf".equals(type)) {
            binding.yozoUiSaveFileType.setCompoundDrawables(null, null, null, null);
        }
        binding.yozoUiSaveFileType.setText(type);
        binding.yozoUiNewFolder.setTextColor(getResources().getColor(R.color.yozo_ui_vivo_dialog_font_color));
        binding.yozoUiSelectPathSave.setTextColor(getResources().getColor(R.color.yozo_ui_vivo_dialog_font_color));
        binding.yozoUiSelectPathCancel.setTextColor(getResources().getColor(R.color.yozo_ui_vivo_dialog_font_color));
    }

    /*
     *设置文档名称和新建文件夹过滤规则，特殊字符不能输入
     */
    private void setFilter() {

        // Runs on every edit with source as the inserted text. Any special character or emoji
        // rejects the whole insertion with a toast.
        InputFilter interceptFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                if(InputCheckUtil.isSpecialChar(source.toString())||InputCheckUtil.containEmojiChar(source.toString())){
                    ToastUtil.showShort(R.string.vivo_file_save_error_hint);
                    return "";
                }
                // dstart is the insertion offset, not the resulting length. With 51 characters
                // already typed, a keystroke at the end (dstart 51) is rejected. A long paste at
                // offset 0 passes here and is caught later by confirmFileName.
                if (dstart < MAX_LENGTH) {
                    return source;
                }
                ToastUtil.showShort(R.string.yozo_ui_warning_over);
                return "";

            }
        };
        InputFilter[] filters = {interceptFilter};
        binding.pickName.setFilters(filters);
        binding.yozoUiSaveFileName.setFilters(filters);
    }

    /**
     * Backgrounds are reloaded only when night mode flips, but the dialog size is recalculated on
     * every configuration change.
     */
    @Override
    public void onConfigurationChanged(@androidx.annotation.NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean nightMode = Utils.isNightMode(getActivity());
        if (currentNightMode != nightMode) {
            resetViewBackground();
            currentNightMode = nightMode;
        }
        configDlgWH(newConfig);
    }

    /**
     * If fillWindowInfo succeeds, the base size is a third by a quarter of the longer screen side;
     * a 2560x1600 screen gives 853x640 px. When the new configuration's width or height in px
     * reaches that side, the fixed 478x348 dp size is used. In FREE_FORM mode the width fills the
     * parent at 348 dp height. Any exception is printed and leaves the current size in place.
     */
    private void configDlgWH(Configuration newConfig) {
        try {
            UiUtil.WindowInfo wi = new UiUtil.WindowInfo();
            int sw = ScreenUtils.getScreenWidth();
            int sh = ScreenUtils.getScreenHeight();
            UiUtil.WindowingMode windowingMode = UiUtil.parseWindowingMode(newConfig.toString());
            int max1 = Math.max(sw, sh);
            if (UiUtil.fillWindowInfo(getActivity(), wi)) {
                getDialog().getWindow().setLayout(max1 / 3, max1 / 4);
                int dpNewW = DensityUtil.dp2px(newConfig.screenWidthDp);
                int dpNewH = DensityUtil.dp2px(newConfig.screenHeightDp);
                if (dpNewH >= max1 || dpNewW >= max1) {
                    getDialog().getWindow().setLayout(DensityUtil.dp2px(478f), DensityUtil.dp2px(348f));
                }
                if (windowingMode != UiUtil.WindowingMode.FREE_FORM) {
                    return;
                }
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(348f));
            } else {
                getDialog().getWindow().setLayout(DensityUtil.dp2px(478f), DensityUtil.dp2px(348f));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drawables and colours are fetched again so the resource variants for the new night mode
     * apply to the root, divider lines and scrollbar.
     */
    private void resetViewBackground() {
        binding.getRoot().setBackground(getActivity().getDrawable(R.drawable.yozo_ui_save_dialog_bg));
        binding.line3.setBackgroundColor(getActivity().getResources().getColor(R.color.yozo_ui_save_line_color));
        binding.line4.setBackgroundColor(getActivity().getResources().getColor(R.color.yozo_ui_save_line_color));
        binding.yozoUiLineName.setBackgroundColor(getActivity().getResources().getColor(R.color.yozo_ui_save_line_color));
        binding.yozoUiLineType.setBackgroundColor(getActivity().getResources().getColor(R.color.yozo_ui_save_line_color));
        // setVerticalScrollbarThumbDrawable exists only from API 29, hence the version check.
        if (Build.VERSION.SDK_INT >= 29) {
            binding.fileList.setVerticalScrollbarThumbDrawable(getActivity().getDrawable(R.color.yozo_ui_save_path_scrollbar_thumb_color));
        }
    }


    /**
     * An instance is handed to the binding through setClick; most of its handlers begin with the
     * Utils.isFastClick guard, which drops rapid repeated taps.
     */
    public class Click {
        public void save() {
            //新建文件夹
            if (Utils.isFastClick()) {
                return;
            }
            // A pending folder name is created without reloading the list, since the dialog is
            // about to close or stay on the same folder.
            creatFolderDirChanged();
            String fileName = binding.yozoUiSaveFileName.getText().toString().trim();
            String fileType = binding.yozoUiSaveFileType.getText().toString().trim();
            // An invalid name shows a toast from confirmFileName and leaves the dialog open.
            if (confirmFileName(fileName)) {
                // Example: currentDir "/storage/emulated/0/Documents", name "report" and type
                // ".docx" give "/storage/emulated/0/Documents/report.docx".
                String dir = currentDir + File.separator + fileName + fileType;
                File file = new File(dir);
                // If the target already exists, this dialog closes and an overwrite prompt opens,
                // titled for export or save-as. The prompt passes the same path to saveToLocal
                // only when the user chooses to cover. If the activity is finishing, no prompt is
                // shown and the method still returns.
                if (file.exists()) {
                    // has exists
                    FileCoverConfirmTipsPadDialog coverConfirmTipsPadDialog = new FileCoverConfirmTipsPadDialog(getActivity(), new FileCoverConfirmTipsPadDialog.Callback() {
                        @Override
                        public void cover() {
                            closeSoftInput(binding.yozoUiSaveFileName);
                            if (callBack != null) {
                                callBack.saveToLocal(dir);
                            }
                        }
                    });
                    Bundle bundle = new Bundle();
                    String title = isToPdf ? getResources().getString(R.string.yozo_export_pdf_confirm_dialog_title) : getResources().getString(R.string.yozo_ui_save_as);
                    bundle.putString("title", title);
                    coverConfirmTipsPadDialog.setArguments(bundle);
                    if (!getActivity().isFinishing()) {
                        dismiss();
                        coverConfirmTipsPadDialog.show(getActivity().getSupportFragmentManager(), "");
                    }
                    return;
                }
                // With no clash, the dialog closes, the keyboard is hidden and the path goes to
                // the callback. When no callback is set, nothing is saved.
                dismiss();
                closeSoftInput(binding.yozoUiSaveFileName);
                //保存到本地
                if (callBack != null) {
                    callBack.saveToLocal(dir);
                }
            }

        }

        /**
         * dismiss does not go through onCancel, so this button never notifies the CancelCallBack;
         * only a system cancel does.
         */
        public void cancel() {
            //放弃保存
            if (Utils.isFastClick()) {
                return;
            }
            creatFolderDirChanged();
            closeSoftInput(binding.yozoUiSaveFileName);
            dismiss();
        }

        public void newFolder() {
            //新建文件夹
            if (Utils.isFastClick()) {
                return;
            }
            // Passing true makes any name already typed get created with a list reload before the
            // row is cleared for a new entry.
            creatFolderDirChanged(true);

            binding.fileAddLayout.setVisibility(View.VISIBLE);
            binding.pickName.setText("");
            binding.pickName.requestFocus();
            showSoftInputWindow(binding.pickName);

        }

        /**
         * Both keyboards are hidden and any pending folder is committed before the picker opens.
         * For pdf or txt the method returns without a picker. App types other than 0, 1 and 2 get
         * an empty list.
         */
        public void showFileTypePopWindow() {
            if (Utils.isFastClick()) {
                return;
            }
            if (binding.fileAddLayout.getVisibility() == View.VISIBLE) {
                closeSoftInput(binding.pickName);
                binding.pickName.clearFocus();
            }
            if (binding.yozoUiFileNameTypeRel.getVisibility() == View.VISIBLE) {
                closeSoftInput(binding.yozoUiSaveFileName);
                binding.yozoUiSaveFileName.clearFocus();
            }

            creatFolderDirChanged(true);
            ArrayList<String> list = new ArrayList<>();
            String curType = binding.yozoUiSaveFileType.getText().toString();
            if(curType.endsWith("pdf") || curType.endsWith("txt")){
                return;
            }
            switch (appType) {
                case 1:
                    list.add(".doc");
                    list.add(".docx");
                    break;
                case 0:
                    list.add(".xls");
                    list.add(".xlsx");
                    break;
                case 2:
                    list.add(".ppt");
                    list.add(".pptx");
                    break;
            }

            FileTypePopupWindow popupWindow = new FileTypePopupWindow(getContext()) {
                @Override
                protected void selectType(String filetype) {
                    // The chosen extension is written into the type box, which save reads when it
                    // builds the target path.
                    binding.yozoUiSaveFileType.setText(filetype);
                }
            };
            popupWindow.showPopupWindow(list, binding.yozoUiSaveFileType, true);

        }

        /**
         * Validates the typed name, creates the folder in currentDir and reloads the listing.
         */
        public void confirmNewFolder() {
            createFolder();
        }

        /**
         * Hides the row and keyboard without creating anything; the typed text stays until
         * newFolder clears it.
         */
        public void cancelNewFolder() {
            binding.fileAddLayout.setVisibility(View.GONE);
            closeSoftInput(binding.pickName);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent window background leaves only the root view's own drawable visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window exists by onStart, so the size for the current configuration is applied here;
        // later changes go through onConfigurationChanged.
        configDlgWH(getResources().getConfiguration());
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.yozo_ui_vivo_dialog_center);
        }
    }


    /**
     * A null array, which listFiles returns on failure, leaves the current list untouched. The
     * sort runs on an io thread: directories come before files, and within each group names use
     * case-sensitive String order, so "Zeta" comes before "alpha". Results arrive on the main
     * thread.
     */
    private void loadLocalFile(File[] files) {
        if (files==null){
            return;
        }
        List<File> fileList = Arrays.asList(files);
        Observable.just(fileList)
                .map(new Function<List<File>, List<File>>() {
                    @Override
                    public List<File> apply(@NonNull List<File> files) throws Exception {
                        Collections.sort(fileList, new Comparator<File>() {
                            @Override
                            public int compare(File file, File file2) {
                                if ((file.isDirectory()) && (file2.isFile())) {
                                    return -1;
                                }
                                if ((file.isFile()) && (file2.isDirectory())) {
                                    return 1;
                                }
                                return file.getName().compareTo(file2.getName());
                            }
                        });
                        return fileList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<File>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<File> files) {
                        // More than 500 entries only shows a hint; the entries are still listed in
                        // pages.
                        if (files.size() > 500) {
                            Toast.makeText(getContext(), R.string.yozo_ui_move_file_hint, Toast.LENGTH_SHORT).show();
                        }
                        ArrayList<File> files1 = new ArrayList<>();
                        int beginnum=0;
                        // The first page holds min(100, entry count) entries.
                        if(fileList.size()>100){
                            beginnum=100;
                        }else{
                            beginnum=fileList.size();
                        }
                        for (int i = 0; i < beginnum; i++) {
                            files1.add(fileList.get(i));
                        }
                        // Each load replaces the adapter. The adapter drops dot-names and cache
                        // paths, so its count can be lower than files1.size().
                        adapter = new LocalFileAdapter(files1);
                        binding.fileList.setAdapter(adapter);
                        binding.fileList.setOnScrollListener(new AbsListView.OnScrollListener() {
                            // NUM is the page size, and times counts how many pages have been
                            // appended so far, starting from the first page.
                            final int NUM = 100;
                            int times = 1;

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                try {
                                    // Once files1 holds every entry, scrolling does nothing more.
                                    if (files1.size() >= fileList.size()) {
                                        return;
                                    }
                                    //滑动到底部时再加载下一批文件
                                    boolean flag=false;

                                    if(fileList.size()>100) {
                                        if(binding.fileList.getAdapter().getCount()<fileList.size()){
                                            // When the last row is visible, indexes times*100 to
                                            // times*100+99 are appended, bounded by the entry
                                            // count and skipping any already present. With 250
                                            // entries, the first bottom scroll adds 100–199,
                                            // making times 2, and the next adds 200–249.
                                            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                                                for (int i = 0; i < NUM; i++){
                                                    if((times * NUM + i) < fileList.size()){
                                                        if(!files1.contains(fileList.get(times * NUM + i))){
                                                            files1.add(fileList.get(times * NUM + i));
                                                            flag=true;
                                                        }
                                                    }
                                                }
                                                 // The adapter's filtered content is rebuilt from the
                                                 // grown files1, then redrawn.
                                                 LocalFileAdapter adapter2 = ((LocalFileAdapter) view.getAdapter());
                                                 adapter2.setDirList(files1);
                                          adapter2.notifyDataSetChanged();
                                            }
                                        }

                                    }
                                    // times advances only when something was added, so a bottom
                                    // scroll with nothing new does not skip a page.
                                    if(flag){
                                        times = times + 1;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * Only existing directories open. Files, shown at half opacity, are ignored. A pending folder
     * name is committed into the old currentDir before switching. A directory that cannot be
     * listed leaves the dialog where it is.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = (File) parent.getItemAtPosition(position);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
         creatFolderDirChanged();
        File[] files = file.listFiles(getFileFlieter());
        if (files == null) {
            return;
        }
        currentDir = file.getAbsolutePath();
        loadLocalFile(files);
        formatFileName(file.getAbsolutePath());
    }

    /**
     * Rebuilds the breadcrumb. At the root, the segment row is simply emptied.
     */
    private void formatFileName(String name) {
        if (name == null) return;
        String root = this.root.getAbsolutePath();
        binding.nameLayout.removeAllViews();

        if (root.equals(name)) {

            return;
        }
        binding.namePre.clearComposingText();
        binding.namePre.setText(pathNamePre + ">");
        binding.namePre.setTextColor(getResources().getColor(R.color.black));
        // The path is split on "/" and segments before index 2 (paths under /sdcard/) or 4 (all
        // others) are treated as the root. Example: "/storage/emulated/0/Documents/Work" splits
        // into ["", "storage", "emulated", "0", "Documents", "Work"], so the labels are
        // "Documents>" and "Work>", tagged "Documents/" and "Documents/Work/".
        String[] names = name.split("/");

        int index = 0;//2表示在/sdcard目录下，其他为4
        if (name.startsWith("/sdcard/")) {
            index = 2;
        } else {
            index = 4;
        }
        int start = index;

        for (int i = start; i < names.length; i++) {
            StringBuilder buffer = new StringBuilder();
            for (int k = start; k <= i; k++) {
                buffer.append(names[k] + "/");
            }
            TextView textView = new TextView(getContext());
            textView.setTag(buffer);
            // Empty segments, such as those from a double slash, still add a label but with no
            // text.
            if (!"".equals(names[i])) {
                textView.setText(names[i] + ">");
            }
            textView.setTextColor(getContext().getResources().getColor(R.color.black));
            // Every label except the last is clickable. Its tag is turned back into an absolute
            // path by prefixing the root and a slash, and a pending folder is committed before the
            // new folder is listed.
            if (i != names.length - 1) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String currentDir = ((StringBuilder) v.getTag()).toString();
                        if (!PadSelectSavePathDialog.this.root.getAbsolutePath().equals(currentDir)) {
                            currentDir = PadSelectSavePathDialog.this.root.getAbsolutePath() + "/" + currentDir;
                        }

                        if (currentDir.equals(PadSelectSavePathDialog.this.currentDir)) {
                            return;
                        }
                        //新建文件夹
                        creatFolderDirChanged();
                        File[] files = new File(currentDir).listFiles(getFileFlieter());
                         loadLocalFile(files);
                        PadSelectSavePathDialog.this.currentDir = currentDir;
                        formatFileName(currentDir);
                    }
                });
            } else {
                // The last segment is the current folder; it is shown in blue through an HTML font
                // tag and takes no clicks.
                textView.setText(Html.fromHtml("<font color='#579cf8'>"
                        + new File(name).getName()
                        + "</font>" + ">"));

            }
            textView.setPadding(3, 3, 3, 3);
            binding.nameLayout.addView(textView);
        }
    }


    /**
     * Names are matched case-insensitively against office, pdf, txt and archive extensions; any
     * entry so named passes, even a directory. Other entries pass only if they are directories
     * whose path does not end with Android/data or Android/obb. Dot-names and cache folders are
     * removed later by the adapter.
     */
    private FileFilter getFileFlieter() {
        return new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String lowerCase = pathname.getName().toLowerCase();
                if (lowerCase.endsWith(".doc") || lowerCase.endsWith(".docx") || lowerCase.endsWith(".xls") ||
                        lowerCase.endsWith(".xlsx") || lowerCase.endsWith(".ppt") || lowerCase.endsWith(".pptx") ||
                        lowerCase.endsWith(".pdf") || lowerCase.endsWith(".dot") || lowerCase.endsWith(".dotx") ||
                        lowerCase.endsWith(".wpt") || lowerCase.endsWith(".wps") || lowerCase.endsWith(".pot") ||
                        lowerCase.endsWith(".potx") || lowerCase.endsWith(".dps") || lowerCase.endsWith(".dpt") ||
                        lowerCase.endsWith(".et") || lowerCase.endsWith(".ett") || lowerCase.endsWith(".xlt") ||
                        lowerCase.endsWith(".xltx") || lowerCase.endsWith(".txt") || lowerCase.endsWith(".dps") ||
                        lowerCase.endsWith(".rar") || lowerCase.endsWith(".zip") || lowerCase.endsWith(".tar") ||
                        lowerCase.endsWith(".tar.gz") || lowerCase.endsWith(".gz") || lowerCase.endsWith(".7z")
                ) {
                    return !lowerCase.endsWith(".");
                } else {
                    return (pathname.isDirectory() &&
                            !pathname.getAbsolutePath().endsWith(DATA)
                            && !pathname.getAbsolutePath().endsWith(OBB));
                }
            }
        };
    }

    /**
     * Holds a filtered copy of the entries it is given. Both the constructor and setDirList clear
     * it and refill it, skipping names that start with "." and paths containing the cloud or
     * module cache folder.
     */
    class LocalFileAdapter extends BaseAdapter {
        private ArrayList<File> files = new ArrayList<>();

        LocalFileAdapter(List<File> files1) {
            addNoDotFiles(files1);
        }


        private void addNoDotFiles(List<File> fileList) {
            files.clear();
            for (File file : fileList) {
                if (file.getName().startsWith(".")) {
                    continue;
                  }

                if(file.getAbsolutePath().contains(BaseFileConfig.getCloudCachePath())
                ||file.getAbsolutePath().contains(BaseFileConfig.getModuleCachePath())) {
                    continue;
                }

                files.add(file);
            }
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        /**
         * Ids are not used; onItemClick reads the File through getItemAtPosition.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows reuse their views through ViewHolder tags. The icon is picked by name suffix, and
         * directories then override it with the folder icon at full opacity. Files are drawn at
         * half opacity because clicking them does nothing.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.yozo_ui_select_save_pad_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = convertView.findViewById(R.id.yozo_ui_select_save_path_title);
                viewHolder.icon = convertView.findViewById(R.id.yozo_ui_select_save_path_icon);
                viewHolder.time = convertView.findViewById(R.id.yozo_ui_select_save_path_title_time);
                viewHolder.size = convertView.findViewById(R.id.yozo_ui_select_save_path_size);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String name = files.get(position).getName().toLowerCase();
            // Suffixes are checked without the dot and in order, so "plan.et" gets the spreadsheet
            // icon and "x.wps" the document icon.
            if (name.endsWith("ppt") || name.endsWith("pptx") || name.endsWith("pot") || name.endsWith("potx")
                    || name.endsWith("dpt") || name.endsWith("dps")) {
                viewHolder.icon.setImageResource(R.drawable.yozo_ui_local_file_pg1);
            } else if (name.endsWith("xls") || name.endsWith("xlsx") || name.endsWith("xlt") || name.endsWith("xltx")
                    || name.endsWith("ett") || name.endsWith("et")) {
                viewHolder.icon.setImageResource(R.drawable.yozo_ui_local_file_ss1);
            } else if (name.endsWith("doc") || name.endsWith("docx") || name.endsWith("dot") || name.endsWith("dotx")
                    || name.endsWith("wpt") || name.endsWith("wps")) {
                viewHolder.icon.setImageResource(R.drawable.yozo_ui_local_file_wp1);
            } else if (name.endsWith("pdf")) {
                viewHolder.icon.setImageResource(R.drawable.yozo_ui_local_file_pdf1);
            } else if (name.endsWith("txt")) {
                viewHolder.icon.setImageResource(R.drawable.yozo_ui_local_file_txt1);
            } else if (name.matches("^.*?\\.(rar|zip|tar|tar.gz|gz|7z)")) {
                viewHolder.icon.setImageResource(R.drawable.ic_home_adapter_file_zip);
            }

            if (files.get(position).isDirectory()) {
                viewHolder.icon.setImageResource(R.drawable.yozo_ui_local_file_folder);
                convertView.setAlpha(1);
            } else {
                convertView.setAlpha((float) 0.5);
            }
            viewHolder.title.setText(files.get(position).getName());
            File file = files.get(position);
            // The row's size view is tagged with its File. A directory size that arrives after the
            // row has been reused for another file fails the identity check and is dropped.
            viewHolder.size.setTag(file);
            // "a" is the am/pm marker and "hh" the 12-hour hour, formatted in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd ahh:mm:ss");
            viewHolder.time.setText(sdf.format(new Date(files.get(position).lastModified())));

            if (file.isDirectory()) {
                final ViewHolder holder = viewHolder;
                // A directory's size is the recursive sum of the lengths of every file below it.
                // Folders that cannot be listed count as 0. The loading text shows until the
                // result arrives.
                RxBaseHelper.bindOnUI(Observable.just(file).map(new Function<File, Long>() {
                    @Override
                    public Long apply(@androidx.annotation.NonNull File file) {
                        return getLen(file);
                    }

                    private long getLen(File file) {
                        if (!file.isDirectory()) {
                            return file.length();
                        }
                        long len = 0;
                        File[] files = file.listFiles();
                        if (files == null) {
                            return len;
                        }
                        for (File f : files) {
                            len = len + getLen(f);
                        }
                        return len;
                    }
                }),new Observer<Long>() {
                    @Override
                    public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                        holder.size.setText(R.string.yozo_ui_in_load);
                        holder.size.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(@androidx.annotation.NonNull Long aLong) {
                        if (holder.size.getTag() != file) {
                            return;
                        }
                        holder.size.setText(formatSize(aLong));
                        holder.size.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(@androidx.annotation.NonNull Throwable e) {
                        if (holder.size.getTag() != file) {
                            return;
                        }
                        // On failure the size field shows the exception message instead of a size.
                        holder.size.setText(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        holder.size.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                // A plain file's size is read directly from its length.
                viewHolder.size.setText(formatSize(file.length()));
            }

            return convertView;
        }

        public ArrayList<File> getFiles() {
            return files;
        }

        /**
         * Replaces the content with a filtered copy of the given list; the caller has to call
         * notifyDataSetChanged afterwards.
         */
        public void setDirList(List<File> fileList) {
            if (files != null) {
                addNoDotFiles(fileList);
            }

        }
    }

    class ViewHolder {
        TextView title;
        TextView size;
        TextView time;
        ImageView icon;

    }

    /**
     * Must be set before the user saves, or save only closes the dialog without passing on the
     * path.
     */
    public void setCallBack(ExportCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Called only from onCancel, never from the cancel button.
     */
    public void setCancelCallBack(CancelCallBack cancelCallBack) {
        this.cancelCallBack = cancelCallBack;
    }


    /**
     * Checks run in order: null or empty gives the not-null toast, more than 51 characters gives
     * the too-long toast, special characters or emoji give the error hint. Callers trim first, so
     * a name of only spaces counts as empty.
     */
    protected boolean confirmFileName(String fileName) {
        int strLength = 0;
        if (fileName == null) {
            //文件名不能为空
            ToastUtil.showShort(R.string.yozo_ui_filenmae_not_null);
            return false;
        } else {
            strLength = fileName.length();
        }
        if (strLength > MAX_LENGTH) {
            ToastUtil.showShort(R.string.yozo_ui_warning_over);
            return false;
        } else if (strLength <= 0) {
            ToastUtil.showShort(R.string.yozo_ui_filenmae_not_null);
            return false;
        } else if (InputCheckUtil.isSpecialChar(fileName) || InputCheckUtil.containEmojiChar(fileName)) {
            ToastUtil.showShort(R.string.vivo_file_save_error_hint);
            return false;
        }
        return true;
    }

    /**
     * Integer division truncates: 1536 gives "1 KB", 1,572,864 gives "1 MB" and 1023 gives "1023
     * B".
     */
    private String formatSize(long size) {
        if (size >= GB) return (size / GB) + " GB";
        if (size >= MB) return (size / MB) + " MB";
        if (size >= KB) return (size / KB) + " KB";
        return size + " B";
    }

    private void cancelFun() {
        if (cancelCallBack != null) {
            cancelCallBack.cancel();
        }
    }

    /**
     * The cancel callback runs before the framework's own cancel handling.
     */
    @Override
    public void onCancel(@androidx.annotation.NonNull DialogInterface dialog) {
        cancelFun();
        super.onCancel(dialog);
    }

    /**
     * 新建文件夹或者切换目录，当前条目是正在编辑状态，则收起键盘，
     * 并新建当前文件夹，就是那一个新建文件夹后重新加载文件，
     * 收起键盘并隐藏新建文件夹布局
     */
    private void creatFolderDirChanged() {
        creatFolderDirChanged(false);
    }

    /**
     * Acts only while the new-folder row is visible. A non-blank name is created, with a list
     * reload when fromClick is true and without one otherwise, since those callers then load
     * another folder or close. The row is hidden in every case, even if validation failed.
     */
    private void creatFolderDirChanged(boolean fromClick) {

        if (binding.fileAddLayout.getVisibility() == View.VISIBLE) {

            if (!TextUtils.isEmpty(binding.pickName.getText().toString().trim())) {
                //未点击新建文件夹--不需要加载本地文件
                if (fromClick) {
                    createFolder();
                } else {
                    createFolderNoLoad ();
                }
            }
            binding.fileAddLayout.setVisibility(View.GONE);

        }
    }

    /**
     * mkdir creates a single level. After a creation attempt the listing of the new folder's
     * parent, which is currentDir, is reloaded. When the name exists, only a toast appears and the
     * row stays open.
     */
    private void createFolder() {
        String fileName = binding.pickName.getText().toString().trim();
        if (confirmFileName(fileName)) {
            String path = currentDir + File.separator + fileName;
            File file = new File(path);
            if (file.exists()) {
                // folder exists
                ToastUtil.showShort(R.string.yozo_ui_folder_exists_pls_rename);
            } else {
                boolean mkdir = file.mkdir();
                ToastUtil.showShort(mkdir ? R.string.yozo_ui_new_folder_success : R.string.yozo_ui_new_folder_fail);
                File file2 = file.getParentFile();
                loadLocalFile(file2.listFiles(getFileFlieter()));
                binding.fileAddLayout.setVisibility(View.GONE);
                closeSoftInput(binding.pickName);
            }
        }
    }

    /**
     * Same as createFolder but leaves the list unreloaded, for callers that are about to replace
     * it or close.
     */
    private void createFolderNoLoad () {
        String fileName = binding.pickName.getText().toString().trim();
        if (confirmFileName(fileName)) {
            String path = currentDir + File.separator + fileName;
            File file = new File(path);
            if (file.exists()) {
                // folder exists
                ToastUtil.showShort(R.string.yozo_ui_folder_exists_pls_rename);
            } else {
                boolean mkdir = file.mkdir();
                ToastUtil.showShort(mkdir ? R.string.yozo_ui_new_folder_success : R.string.yozo_ui_new_folder_fail);
                binding.fileAddLayout.setVisibility(View.GONE);
                closeSoftInput(binding.pickName);
            }
        }
    }

    /**
     * True when the path contains the app-data, temp-content or manuscript path, and for any new
     * file whatever its path. A null path gives false.
     */
    private boolean isNoPermisionPath(String path) {
        if (path == null) {
            return false;
        }
        return path.contains(DATA) || path.contains(FileUtil.USER_TEMP_CONTENT_PATH) || path.contains(StoragePaths.relativeManuscriptPath) || isNewFile;
    }

    /**
     * Receives the absolute target path, including the chosen extension.
     */
    public interface ExportCallBack {
        void saveToLocal(String path);
    }

    public interface CancelCallBack {
        void cancel();
    }

    /**
     * Strips from the last dot: "a.b.docx" gives "a.b", ".docx" gives "", and a name with no dot
     * comes back unchanged. For null input, the NullPointerException is caught and null is
     * returned.
     */
    protected String getFileNameNoSuffix(String fileName) {
        String name = fileName;
        try {
            int lastPoint = fileName.lastIndexOf(".");
            if (lastPoint >= 0) {
                name = fileName.substring(0, lastPoint);
            }
        } catch (Exception e) {
        }
        return name;
    }

    private void closeSoftInput(View editText) {
        Context context = editText.getContext();
        InputMethodManager imm = (InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Hides the keyboard for the window that holds the given view.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    /**
     * Focus is taken at once, but the keyboard request runs 300 ms later on the Timer's background
     * thread. The timer then cancels itself so its thread ends.
     */
    public void showSoftInputWindow(final View view) {
        view.requestFocus();

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(view, 0);
                }
                timer.cancel();
            }
        }, 300);
    }
}
