/*
 * Lets the user browse local folders inside a save dialog, then passes the chosen folder and file
 * name to a SaveClickCallback. The constructor picks a start folder and initLocalView lists it.
 * Each later move, whether a list tap, a breadcrumb tap or a prefix tap, goes through
 * loadLocalFile, which sorts the listing on the io scheduler and fills LocalFileAdapter in pages
 * of 100. currentDir is the shared state for the open folder: formatFileName rebuilds the
 * breadcrumb from it, and onClick appends the target name to it when saving. configSaveRel
 * switches between the landscape and portrait button bars when the view is created and whenever
 * the configuration changes.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.ui.device.NightModeHelper;
import app.compat.AccessibilityHelper;

import app.util.AwManager;

import com.syrotro.FileManagerUtility;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.VivoUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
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

/**
 * Acts as its own item listener, where taps open folders, and as its own click listener for the
 * save, cancel and file type views.
 */
public class SaveToLoalDialog extends SelecetSavePathBaseDialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Prefix label shown before the breadcrumb; formatString turns it blue while the root folder
     * is open.
     */
    private final String pathNamePre;
    /**
     * Field initializers run after the superclass constructor returns, so this reads mContext only
     * after the base dialog's constructor has finished.
     */
    private final File root = new File(FileManagerUtility.getDefaultPath(mContext));
    /**
     * Receives the save path or the cancel. It is separate from the base dialog's callback, which
     * this class reaches through super.callback for toasts.
     */
    private final SaveClickCallback callback;
    /**
     * Read only in initLocalView, to decide whether to open root/Documents instead of the given
     * folder.
     */
    private final Intent intent;
    /**
     * Listing of root taken once in initLocalView; the prefix click shows this same array again
     * instead of listing root anew.
     */
    private File[] rootFiles;
    private LocalFileAdapter adapter;
    /**
     * Folder now on screen. Saving builds currentDir + "/" + target name. Breadcrumb clicks store
     * their joined string as is, without normalising it.
     */
    private String currentDir;
    /**
     * Start point: root when dirGravity is 1 or 2, otherwise the dir argument. If that argument is
     * a file, initLocalView opens its parent instead.
     */
    private final File defaultFile;
    /**
     * Subscription of the latest listing. onSubscribe disposes the previous one, so a slower,
     * older load cannot overwrite the list of a newer one.
     */
    private Disposable loadDisposable;

    public SaveToLoalDialog(@NonNull Context context, File dir, SaveClickCallback callback, boolean orientation, int loadType, int dirGravity, Intent intent, Callback callback1) {
        super(context, dir, orientation, loadType, dirGravity, callback1);
        this.callback = callback;
        this.intent = intent;
        pathNamePre = mContext.getResources().getString(R.string.yozo_ui_path_pre);
        if (dirGravity == 1 || dirGravity == 2) {
            defaultFile = root;
        } else {
            defaultFile = dir;
        }
        // initLocalView reads defaultFile and pathNamePre, so it has to run after both are
        // assigned.
        initLocalView();

        topRel.useDarkMode(true);
        setStatusBarLight(true);

    }

    /**
     * Landscape shows orienSaveRel, hides verRel and gives the list a 79dp bottom margin. Portrait
     * does the reverse, with a 160dp margin and a taller file type area. The divider stays 5dp
     * high in both.
     */
    private void configSaveRel(Configuration newConfig) {

        View type = rootView.findViewById(R.id.yozo_ui_select_path_file_type);
        View line = rootView.findViewById(R.id.line5);
        ViewGroup.MarginLayoutParams listViewParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        ViewGroup.MarginLayoutParams nameMargin = (ViewGroup.MarginLayoutParams) rootView.findViewById(R.id.r1).getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orienSaveRel.setVisibility(View.VISIBLE);
            verRel.setVisibility(View.GONE);
            line.getLayoutParams().height = DensityUtil.dp2px(5);
            nameMargin.topMargin = DpPxUtils.dip2px(mContext, 21);
            listViewParams.bottomMargin = DpPxUtils.dip2px(mContext, 79);
            type.getLayoutParams().height = DpPxUtils.dip2px(mContext, 139);
        } else {
            nameMargin.topMargin = DpPxUtils.dip2px(mContext, 12);
            orienSaveRel.setVisibility(View.GONE);
            line.getLayoutParams().height = DensityUtil.dp2px(5);
            verRel.setVisibility(View.VISIBLE);
            listViewParams.bottomMargin = DensityUtil.dp2px(160);
            type.getLayoutParams().height = DensityUtil.dp2px(220);
        }
    }


    /**
     * Rebuilds the breadcrumb row in nameLay for an absolute path. The root path itself gets no
     * crumbs, only the prefix colour. Each other segment after the first few becomes a TextView,
     * and every crumb except the last is clickable and followed by an arrow.
     */
    private void formatFileName(String file) {
        if (file == null) {
            return;
        }
        // The early return below leaves nameLay empty because removeAllViews runs before the root
        // check.
        String rootPath = root.getAbsolutePath();
        nameLay.removeAllViews();
        if (rootPath.equals(file)) {
            tvFilePre.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_vivo_dialog_font_color));
            return;
        }
        tvFilePre.clearComposingText();
        tvFilePre.setText(pathNamePre);
        tvFilePre.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_save_pathtext_color));
        // Crumbs start at index 4 of the split. For example, "/a/b/c/Docs/Work" splits into "", a,
        // b, c, Docs, Work, giving crumbs Docs and Work. A "/sdcard/" path starts at 2, so
        // "/sdcard/Docs/Work" gives the same two crumbs. String.split drops trailing empty
        // entries, so a trailing slash adds no crumb.
        String[] tmps = file.split("/");
        int start = 4;
        if (file.startsWith("/sdcard/")) {
            start = 2;
        }
        StringBuilder path = new StringBuilder(mContext.getResources().getString(R.string.yozo_ui_content_description_save_path));
        for (int i = start; i < tmps.length; i++) {
            // Each crumb's tag holds the path relative to the start index, such as "/Docs/" for
            // the first crumb and "/Docs/Work/" for the second.
            StringBuilder pathTemp = new StringBuilder("/");
            for (int j = start; j <= i; j++) {
                pathTemp.append(tmps[j]).append("/");
            }
            TextView tv = new TextView(mContext);
            tv.setTag(pathTemp);
            // Empty segments, which come from doubled slashes, get no view. The TextView made
            // above is simply dropped.
            if ("".equals(tmps[i])) {
                continue;
            }
            tv.setText(tmps[i]);
            tv.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_save_pathtext_color));
            if (i != tmps.length - 1) {
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = v.getTag().toString();
                        // A relative tag is joined onto root. This can leave a double slash, such
                        // as root + "//Docs/". File normalises that when listing, but currentDir
                        // keeps the raw string.
                        if (!root.getAbsolutePath().equals(tag)) {
                            tag = root.getAbsolutePath() + "/" + tag;
                        }
                        File file = new File(tag);
                        // listFiles returns null when the path is not a readable folder;
                        // loadLocalFile then returns without changing the list.
                        File[] files = file.listFiles(getFileFilter());
                        loadLocalFile(files);
                        currentDir = tag;
                        formatFileName(tag);
                        listView.setTag(file);
                    }
                });
            } else {
                // The last crumb is the open folder itself. It shows the name from File.getName in
                // blue and has no click handler.
                tv.setText(Html.fromHtml("<font color='#579cf8'>" + new File(file).getName() + "</font>"));
            }

            AccessibilityHelper.addCustomAction(tv, mContext.getResources().getString(R.string.yozo_ui_content_description_goto));
            tv.setPadding(3, 3, 3, 3);
            tv.setTextSize(12);
            nameLay.addView(tv);

            // The accessibility description gathers every crumb, each followed by "-", after the
            // save-path label.
            path.append(tv.getText().toString() + "-");
            if (i != tmps.length - 1) {
                ImageView point = new ImageView(mContext);
                point.setImageResource(R.drawable.ic_file_triangle);
                nameLay.addView(point);
                point.getLayoutParams().width = DpPxUtils.dip2px(mContext, 6);
                point.getLayoutParams().height = DpPxUtils.dip2px(mContext, 8);
                ((LinearLayout.LayoutParams) point.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
                ((LinearLayout.LayoutParams) point.getLayoutParams()).leftMargin = DpPxUtils.dip2px(mContext, 7);
                ((LinearLayout.LayoutParams) point.getLayoutParams()).rightMargin = DpPxUtils.dip2px(mContext, 7);
            }
        }
        rootView.findViewById(R.id.name_layout_rel).setContentDescription(path.toString());
    }

    private void formatString(String path, TextView tv) {
        tv.setText(Html.fromHtml("<font color='#579cf8'>" + path + "</font>"));
    }

    /**
     * Accepts directories and files whose lowercased name ends in one of the listed document, text
     * or archive extensions. Every other file is left out of the listing.
     */
    private FileFilter getFileFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String path = pathname.getName().toLowerCase();
                if (path.endsWith(".doc") || path.endsWith(".docx") || path.endsWith(".xls") || path.endsWith(".xlsx") || path.endsWith(".ppt")
                        || path.endsWith(".pptx") || path.endsWith(".pdf") || path.endsWith(".dot") || path.endsWith(".dotx") || path.endsWith(".wpt")
                        || path.endsWith(".wps") || path.endsWith(".pot") || path.endsWith(".potx") || path.endsWith(".dps") || path.endsWith(".dpt")
                        || path.endsWith(".et") || path.endsWith(".ett") || path.endsWith(".xlt") || path.endsWith(".xltx") || path.endsWith(".txt")
                        || path.endsWith(".dps") || path.endsWith(".rar") || path.endsWith(".zip") || path.endsWith(".tar") || path.endsWith(".tar.gz") || path.endsWith(".gz") || path.endsWith(".7z")) {
                    return !path.endsWith(".");
                }
                return pathname.isDirectory();
            }
        };
    }

    /**
     * Picks the first folder to show, sets up the prefix label and its click, loads the listing
     * and registers all click listeners. The constructor calls it once.
     */
    private void initLocalView() {
        File file;
        if (defaultFile.getAbsolutePath().equals(root.getAbsolutePath())) {
            file = root;
            currentDir = file.getAbsolutePath();
        } else if (defaultFile.isDirectory()) {
            currentDir = defaultFile.getAbsolutePath();
            file = new File(this.currentDir);
        } else {
            // defaultFile is a plain file here, so its parent folder is opened. If there is no
            // parent, currentDir stays unset.
            file = defaultFile.getParentFile();
            if (file != null) {
                currentDir = file.getAbsolutePath();
            }
        }
        // For the intents VivoUtils recognises, the start folder is forced to root/Documents,
        // whatever dir was passed.
        if (VivoUtils.isXSpaceFile(intent) || VivoUtils.isSafeBox(intent)) {
            currentDir = root.getAbsolutePath() + "/Documents";
            file = new File(currentDir);
        }
        rootFiles = root.listFiles(getFileFilter());
        // The prefix is coloured blue only when the dialog opens on root; otherwise it keeps its
        // default colour.
        if (currentDir.equals(root.getAbsolutePath())) {
            file = root;
            currentDir = file.getAbsolutePath();
            formatString(pathNamePre, tvFilePre);
        } else {
            tvFilePre.setText(pathNamePre);
        }
        tvFilePre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to root: it shows the cached root listing, clears the crumbs and
                // resets currentDir and the list tag.
                loadLocalFile(rootFiles);
                nameLay.removeAllViews();
                formatString(pathNamePre, tvFilePre);
                listView.setTag(root);
                currentDir = root.getAbsolutePath();
            }
        });

        if (null != file) {
            File[] files = file.listFiles(getFileFilter());
            loadLocalFile(files);
        }
        // The tag is set to defaultFile even when a parent or root/Documents was opened;
        // navigation later replaces it with the folder shown.
        listView.setTag(defaultFile);
        formatFileName(currentDir);
        listView.setOnItemClickListener(this);
        back.setOnClickListener(this);
        this.saveBt.setOnClickListener(this);
        this.tvFileType1.setOnClickListener(this);
        this.tvFileType2.setOnClickListener(this);
        this.tvFileType.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        titleCancel.setOnClickListener(this);
        cancelBt1.setOnClickListener(this);
        saveBt1.setOnClickListener(this);
    }

    /**
     * Sorts a folder listing and then shows it. A null array, which is what listFiles gives on
     * failure, is ignored and the progress bar stays hidden.
     */
    private void loadLocalFile(final File[] files) {
        if (files == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Arrays.asList is backed by the array, so sorting the list also reorders the caller's
        // array, including the cached rootFiles.
        final List<File> fileList = Arrays.asList(files);
        // Sorting runs on the io scheduler and the list is applied on the main thread. The
        // progress bar shown here is hidden in onNext or onError.
        Observable.just(fileList).map(new Function<List<File>, List<File>>() {
            @Override
            public List<File> apply(@NonNull List<File> list) throws Exception {
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Folders come before files, and each group is sorted by name with
                        // String.compareTo, which is case-sensitive.
                        if (o1.isDirectory() && o2.isFile()) {
                            return -1;
                        } else if (o1.isFile() && o2.isDirectory()) {
                            return 1;
                        } else {
                            return o1.getName().compareTo(o2.getName());
                        }
                    }
                });
                return fileList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<File>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Dropping the older subscription here stops its onNext from arriving
                        // after this newer load has started.
                        if (loadDisposable != null) {
                            loadDisposable.dispose();
                        }
                        loadDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<File> list) {
                        // More than 500 entries only adds a toast; the list is still shown in
                        // full, page by page.
                        if (list.size() > 500) {
                            SaveToLoalDialog.super.callback.showToast(getResources().getString(R.string.yozo_ui_move_file_hint));
                        }
                        // the list is filled in pages of 100 entries while scrolling
                        final ArrayList files = new ArrayList();
                        if (fileList.size() > 100) {
                            for (int i = 0; i < 100; i++) {
                                files.add(fileList.get(i));
                            }
                        } else {
                            files.addAll(fileList);
                        }
                        progressBar.setVisibility(View.GONE);
                        adapter = new LocalFileAdapter(files);
                        listView.setAdapter(adapter);
                        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            // Counts the pages already loaded. Page n covers source indexes n*100
                            // to n*100+99.
                            int times = 1;

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                boolean update = false;
                                try {
                                    // files holds raw entries, before the adapter filters them.
                                    // Once it holds every sorted entry, nothing is left to load.
                                    if (files.size() >= fileList.size()) {
                                        return;
                                    }
                                    if (fileList.size() > 100 && listView.getAdapter().getCount() < fileList.size()) {
                                        // Loading happens only when the last row is visible, that
                                        // is, when first plus visible equals total.
                                        if (visibleItemCount + firstVisibleItem == totalItemCount) {
                                            for (int i = 0; i < 100; i++) {
                                                // For example, with 250 entries the first bottom
                                                // scroll adds indexes 100 to 199 and sets times to
                                                // 2. The next one adds 200 to 249 and sets times to
                                                // 3, and after that the size check above returns
                                                // early.
                                                if (times * 100 + i < fileList.size() && !files.contains(fileList.get(times * 100 + i))) {
                                                    files.add(fileList.get(times * 100 + i));
                                                    update = true;
                                                }
                                            }
                                            ((LocalFileAdapter) view.getAdapter()).setDirList(files);
                                            ((LocalFileAdapter) view.getAdapter()).notifyDataSetChanged();
                                        }
                                    }
                                    // times grows only when something new was added, so a repeated
                                    // bottom scroll cannot skip a page.
                                    if (update) {
                                        times++;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * With a notch, the breadcrumb gets 30dp side margins and the list a 10dp left margin. Without
     * one, these are 20dp and 0.
     */
    @Override
    protected void changeContentUIParams(boolean hasHNotch) {
        if (hasHNotch) {
            int margin = DpPxUtils.dip2px(mContext, 30f);
            ViewGroup.MarginLayoutParams nameParentParams = (ViewGroup.MarginLayoutParams) nameLayParent.getLayoutParams();
            nameParentParams.leftMargin = margin;
            nameParentParams.rightMargin = margin;
            nameLayParent.setLayoutParams(nameParentParams);

            margin = DpPxUtils.dip2px(mContext, 10f);
            ViewGroup.MarginLayoutParams listParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            listParams.leftMargin = margin;
            listView.setLayoutParams(listParams);
        } else {
            int margin = DpPxUtils.dip2px(mContext, 20f);
            ViewGroup.MarginLayoutParams nameParentParams = (ViewGroup.MarginLayoutParams) nameLayParent.getLayoutParams();
            nameParentParams.leftMargin = margin;
            nameParentParams.rightMargin = margin;
            nameLayParent.setLayoutParams(nameParentParams);

            margin = DpPxUtils.dip2px(mContext, 0f);
            ViewGroup.MarginLayoutParams listParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            listParams.leftMargin = margin;
            listView.setLayoutParams(listParams);
        }


    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // There are two save buttons, one for each orientation's button bar, and both follow this
        // path.
        if (viewId == R.id.yozo_ui_select_save_path_save_btn || viewId == R.id.yozo_ui_select_save_path_save_btn1) {
            String saveName = getSaveName();
            // The name typed in is checked here, but the saved path uses getTargetSaveName.
            if (!confirmFileName(saveName)) {
                return;
            }
            // The dialog closes before any overwrite prompt, so cancelling that prompt does not
            // reopen it.
            dismiss();
            String filePath = currentDir + "/" + getTargetSaveName();
            File targetFile = new File(filePath);
            if (targetFile.exists()) {
                // mContext must be an Activity for this cast. If the Activity is finishing, an
                // existing target gets no prompt and no save.
                if (!((Activity) mContext).isFinishing()) {
                    AwManager.showErrorWithListener(mContext, "w20116", new AwManager.OnChooseListener() {
                        @Override
                        public void onChoose(int actionId) {
                            // Only action -1 goes ahead with the save; any other choice just
                            // leaves the dialog closed.
                            if (-1 == actionId) {
                                defaultFileName = null;
                                callback.onSaveClicked(currentDir + "/" + getTargetSaveName(), getTargetSaveName(), isToPdf);
                            }
                        }
                    });
                }
            } else {
                defaultFileName = null;
                callback.onSaveClicked(currentDir + "/" + getTargetSaveName(), getTargetSaveName(), isToPdf);
            }
        } else if (viewId == R.id.file_type_item1 || viewId == R.id.file_type_item2) {
            // The two popup entries copy their text into the file type field and then close the
            // popup.
            TextView tvItem = (TextView) v;
            tvFileType.setText(tvItem.getText().toString());
            popupWindow.dismiss();
        } else if (viewId == R.id.yozo_ui_select_save_path_file_type) {
            showPopWin();
        } else if (viewId == R.id.yozo_ui_select_save_path_cancle_btn
                || viewId == R.id.dialog_title_cancel
                || viewId == R.id.yozo_ui_select_save_path_cancle_btn1) {
            defaultFileName = null;
            if (this.callback != null) {
                this.callback.onCancelClicked();
            }
            this.dismiss();
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configSaveRel(newConfig);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        // The back-key listener is attached only if a dialog already exists when the view is
        // created.
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                    // The listener sees every back key event, both press and release, and reacts
                    // only to the release. It returns false so the dialog still handles back as usual
                    // after onCancelClicked.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (SaveToLoalDialog.this.callback != null) {
                            SaveToLoalDialog.this.callback.onCancelClicked();
                        }
                    }
                    return false;
                }
            });
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on a missing entry or on a file only show a toast; only folders are opened.
        File file = (File) parent.getItemAtPosition(position);
        if (!file.exists()) {
            super.callback.showToast(getResources().getString(R.string.yozo_ui_file_not_exist));
            return;
        }

        if (!file.isDirectory()) {
            super.callback.showToast(getResources().getString(R.string.yozo_ui_not_save_in_file));
            return;
        }
        File[] files = file.listFiles(getFileFilter());
        // If the folder cannot be listed, currentDir and the breadcrumb stay as they were.
        if (files == null) return;
        currentDir = file.getAbsolutePath();
        loadLocalFile(files);
        listView.setTag(file);
        formatFileName(file.getAbsolutePath());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the current orientation's layout once, since onConfigurationChanged covers only
        // later changes.
        Configuration mConfiguration = getResources().getConfiguration();
        configSaveRel(mConfiguration);
    }

    /**
     * 文件适配器
     */
    class LocalFileAdapter extends BaseAdapter {

        /**
         * Rows shown by the list, already cleared of hidden and cache entries; addNoDotFiles
         * refills it.
         */
        private final ArrayList<File> files = new ArrayList<>();

        LocalFileAdapter(List<File> files) {
            addNoDotFiles(files);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        /**
         * Returns the adapter's own list, not a copy.
         */
        public ArrayList<File> getFiles() {
            return files;
        }

        @Override
        public Object getItem(int i) {
            return files.get(i);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.yozo_ui_select_save_path_list_item, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.yozo_ui_select_save_path_title);
                holder.icon = convertView.findViewById(R.id.yozo_ui_select_save_path_icon);
                holder.time = convertView.findViewById(R.id.yozo_ui_select_save_path_title_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Icons are chosen by name ending, and the endings are compared without the dot. A
            // name that matches none of them gets no new icon here.
            String path = files.get(position).getName().toLowerCase();
            if (path.endsWith("ppt") || path.endsWith("pptx") || path.endsWith("pot") || path.endsWith("potx") || path.endsWith("dpt") || path.endsWith("dps")) {
                holder.icon.setImageResource(R.drawable.yozo_ui_file_type_pg);
            } else if (path.endsWith("xls") || path.endsWith("xlsx") || path.endsWith("xlt") || path.endsWith("xltx") || path.endsWith("ett") || path.endsWith("et")) {
                holder.icon.setImageResource(R.drawable.yozo_ui_file_type_ss);
            } else if (path.endsWith("doc") || path.endsWith("docx") || path.endsWith("dot") || path.endsWith("dotx") || path.endsWith("wpt") || path.endsWith("wps")) {
                holder.icon.setImageResource(R.drawable.yozo_ui_file_type_wp);
            } else if (path.endsWith("pdf")) {
                holder.icon.setImageResource(R.drawable.yozo_ui_file_type_pdf);
            } else if (path.endsWith("txt")) {
                holder.icon.setImageResource(R.drawable.yozo_ui_file_type_txt);
            } else if (path.matches("^.*?\\.(rar|zip|tar|tar.gz|gz|7z)")) {
                holder.icon.setImageResource(R.drawable.ic_home_adapter_file_zip);
            }
            // Folders always get the folder icon at full opacity. Files are shown at half opacity
            // because they cannot be saved into.
            if (files.get(position).isDirectory()) {
                holder.icon.setImageResource(R.drawable.yozo_ui_filetype_folder);
                convertView.setAlpha(1.0f);
            } else {
                convertView.setAlpha(0.5f);
            }
            NightModeHelper.setViewNightMode(mContext, holder.icon, 0);
            holder.title.setText(files.get(position).getName());
            // "a" is the AM/PM marker and "hh" is the 12-hour clock, so 15:04:05 is shown as the
            // PM marker followed by 03:04:05, in the default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd ahh:mm:ss");
            holder.time.setText(formatter.format(new Date(files.get(position).lastModified())));
            return convertView;
        }

        /**
         * Replaces the contents with the given list. It skips names that start with "." and any
         * path that contains the cloud cache or module cache path.
         */
        private void addNoDotFiles(List<File> newFiles) {
            files.clear();
            for (File file : newFiles) {
                if (file.getName().startsWith(".")) {
                    continue;
                }
                if (!file.getAbsolutePath().contains(BaseFileConfig.getCloudCachePath()) && !file.getAbsolutePath().contains(BaseFileConfig.getModuleCachePath())) {
                    files.add(file);
                }
            }
        }

        public void setDirList(List<File> dirList) {
            addNoDotFiles(dirList);
        }
    }

    /**
     * Holds the views of one row so that getView can reuse them without calling findViewById
     * again.
     */
    class ViewHolder {
        TextView title, time;
        ImageView icon;
    }
}
