/*
 * Lets the user pick a folder on device storage and copies the document behind the launching
 * intent's data URI into it, using the name and extension shown on screen. Once the write-storage
 * permission is held, init lists the Documents folder under the default root. Each folder tap or
 * breadcrumb tap lists that folder through loadLocalFile and rebuilds the breadcrumb trail through
 * formatFileName, and both keep currentDir in step with what is shown. loadLocalFile sorts on an
 * io thread, shows the first 100 entries, then appends pages of 100 as the list is scrolled to its
 * end. Saving asks before overwriting an existing file, copies on an io thread, then opens
 * DispatchActivity with the new path.
 */
package com.syrotro;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.syrotro.ui.device.ProgressBarStyler;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.SaveFileBinding;
import com.syrotro.utils.FileUtil;
import com.syrotro.vivo.file.door.multiprocess.VivoDialogBuilder;

import emo.main.SystemConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SaveFileActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Folders whose absolute path ends with either suffix are left out of every listing by the
     * file filter.
     */
    public static final String DATA = "Android/data";
    public static final String OBB = "Android/obb";
    SaveFileBinding binding;
    Uri uri;
    /**
     * Intent extra keys: key carries the written path to DispatchActivity, and name_key is read
     * from the launching intent as the initial file name.
     */
    public static final String key = "File_Path";
    public static final String name_key = "File_Name";
    /**
     * Base folder from FileManagerUtility.getDefaultPath. The breadcrumb trail is empty when the
     * shown path equals it, and breadcrumb taps resolve their relative paths against it.
     */
    private File root;
    private String pathNamePre;
    /**
     * Path part of the incoming URI. It is used only for the extension shown, and a null value
     * leaves the name and type fields unfilled.
     */
    String filePath;
    /**
     * Folder the file is written to. save and saveFun join it with the name and type texts, so it
     * must match the listing on screen.
     */
    String currentDir;
    private LocalFileAdapter adapter;
    String rootPath;

    /**
     * Below API 23, permissions are granted at install time, so the runtime check applies only
     * from 23 on. save does nothing when this returns false.
     */
    public boolean hasPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.yozo_ui_save_layout);

        if(SystemConfig.PHONE) {
            ProgressBarStyler.applyVigourStyle(binding.progressBar);
        }

        // init runs here only if the permission is already held. Otherwise it runs from
        // onRequestPermissionsResult once the user grants it, and finish runs there if refused.
        requestWriteExternalStoragePermission(this::init, this::finish);
    }

    private void init() {
        // Reads root and the URI before initView, because initView needs filePath to fill the name
        // and type fields.
        root = new File(FileManagerUtility.getDefaultPath(SaveFileActivity.this));
        uri = getIntent().getData();
        if (uri != null) {
            filePath = uri.getPath();
        }
        rootPath = root.getAbsolutePath();

        ImmersionBar immersionBar = ImmersionBar.o0(this);
        immersionBar.i0(binding.yozoUiFullScreenBaseDialogIdRl);
        immersionBar.g0(true);
        immersionBar.L(true);
        immersionBar.D();
        // Label for the root, drawn as the first breadcrumb.
        pathNamePre = getResources().getString(R.string.yozo_ui_inner_storage);
        initView();
        binding.setClick(new Click());
        // Creates root/Documents if missing. mkdir makes no parent folders and its result is
        // ignored, so listFiles may return null, which loadLocalFile treats as nothing to show.
        String defaultPath = root.getAbsolutePath() + File.separator + "Documents";
        File dirFile = new File(defaultPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        currentDir = defaultPath;
        File[] files = dirFile.listFiles(getFileFlieter());
        loadLocalFile(files);
        formatFileName(defaultPath);

    }

    /**
     * Fills the name field from the name_key extra or a placeholder, and the type field with the
     * extension of the URI path, then wires the root breadcrumb and list clicks. Any exception is
     * swallowed, so an early failure leaves the later listeners unset.
     */
    private void initView() {
        try {
            if (filePath != null) {
                String fullName = getIntent().getStringExtra(name_key);
                if (fullName == null) {
                    binding.yozoUiSelectSavePathFileName.setText(R.string.yozo_ui_no_name);
                } else {
                    binding.yozoUiSelectSavePathFileName.setText(fullName);
                }
                binding.yozoUiSelectSavePathFileType.setText(getFileType(filePath));
            }
            formateString(pathNamePre, binding.namePre);
            binding.namePre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Lists the root again. formatFileName then clears the trail because the path
                    // equals root, and the root label is redrawn in its highlighted form.
                    File[] files = root.listFiles(getFileFlieter());
                    loadLocalFile(files);
                    currentDir = rootPath;
                    formatFileName(root.getAbsolutePath());
                    binding.namePre.setTextColor(getResources().getColor(R.color.yozo_ui_vivo_dialog_font_color));
                    formateString(pathNamePre, binding.namePre);
                }
            });
            binding.listSelectablePath.setOnItemClickListener(this);
        } catch (Exception ignored) {

        }

    }

    /**
     * Rebuilds the trail after the root label. The path is split on '/' and leading segments are
     * dropped: 2 for paths under /sdcard/, else 4. For /storage/emulated/0/Documents/Work the
     * parts are '', storage, emulated, 0, Documents, Work, so the trail starts at Documents. Each
     * kept segment becomes a TextView tagged with its relative path. Every segment but the last is
     * tappable, and the last is drawn highlighted.
     */
    private void formatFileName(String path) {
        if (path == null) {
            return;
        }
        currentDir = path;
        String rootPath = root.getAbsolutePath();
        binding.nameLayout.removeAllViews();
        // At the root the caller has already styled the root label, so no trail is built.
        if (rootPath.equals(path)) {
            return;
        }
        binding.namePre.clearComposingText();
        // Inside a folder, the root label becomes plain black text with '>' and stays tappable as
        // the way back.
        binding.namePre.setText(pathNamePre + ">");
        binding.namePre.setTextColor(getResources().getColor(R.color.black));
        int index = 0;
        String[] names = path.split("/");
        // /sdcard/Documents splits to '', sdcard, Documents, so skipping 2 also starts at
        // Documents. Other paths assume a root three levels deep, such as /storage/emulated/0.
        if (path.startsWith("/sdcard/")) {
            index = 2;
        } else {
            index = 4;
        }
        for (int j = index; j < names.length; j++) {

            // The tag holds the segments from the first kept one through j, each followed by '/'.
            // For the Work example the second view gets /Documents/Work/.
            StringBuilder builder = new StringBuilder("/");
            for (int k = index; k <= j; k++) {
                builder.append(names[k] + "/");
            }
            TextView textView = new TextView(this);
            textView.setTag(builder);
            // Empty segments come from doubled slashes, such as in the path a breadcrumb tap
            // builds, root + '/' + '/Documents/'. They get a view with no text.
            if (!"".equals(names[j])) {
                textView.setText(names[j] + " > ");
            }

            textView.setTextColor(getResources().getColor(R.color.black));
            if (j != names.length - 1) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tag is relative, so it never equals the absolute root, and the root is
                        // prefixed. java.io.File collapses the doubled slash, but currentDir keeps
                        // the raw string, which still works when joined with a file name.
                        String path = view.getTag().toString();
                        if (!root.getAbsolutePath().equals(path)) {
                            path = root.getAbsolutePath() + "/" + path;
                        }
                        File file = new File(path);
                        File[] files = file.listFiles(getFileFlieter());
                        loadLocalFile(files);
                        currentDir = path;
                        formatFileName(path);
                    }
                });
            } else {
                // File.getName ignores a trailing slash, so the last view shows the folder name
                // followed by ' >'.
                textView.setText(Html.fromHtml("<font color='#579cf8'>" + new File(path).getName() + "</font>" + " >"));
            }
            textView.setPadding(3, 3, 3, 3);
            binding.nameLayout.addView(textView);

        }

    }

    private void formateString(String s, TextView namePre) {
        namePre.setText(Html.fromHtml("<font color='#579cf8'>" + s + "</font>" + " >"));
    }

    /**
     * Accepts folders, except Android/data and Android/obb, and files whose lower-cased name ends
     * in one of the listed office, text or archive extensions. Dot-prefixed names pass here and
     * are dropped later by LocalFileAdapter.
     */
    private FileFilter getFileFlieter() {
        return new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName().toLowerCase();
                return (name.endsWith(".doc") || name.endsWith(".docx")
                        || name.endsWith(".xls") || name.endsWith(".xlsx")
                        || name.endsWith(".ppt") || name.endsWith(".pptx")
                        || name.endsWith(".pdf")
                        || name.endsWith(".dot") || name.endsWith(".dotx") || name.endsWith(".wpt") || name.endsWith(".wps")
                        || name.endsWith(".pot") || name.endsWith(".potx") || name.endsWith(".dps") || name.endsWith(".dpt")
                        || name.endsWith(".et") || name.endsWith(".ett")
                        || name.endsWith(".xlt") || name.endsWith(".xltx")
                        || name.endsWith(".txt") || name.endsWith(".dps")
                        || name.endsWith(".rar") || name.endsWith(".zip") || name.endsWith(".tar")
                        || name.endsWith(".tar.gz") || name.endsWith(".gz") || name.endsWith(".7z")) && (!name.endsWith(".") ? true : false)
                        || (pathname.isDirectory() && !pathname.getAbsolutePath().endsWith(DATA)
                        && !pathname.getAbsolutePath().endsWith(OBB));
            }
        };
    }

    private String getFileType(String name) {
        return getFileTypeTemp(name);


    }

    /**
     * Returns the text from the last dot, dot included. For /x/report.docx it gives .docx. A null
     * name, no dot, or a dot only at index 0 gives .vivo.
     */
    private String getFileTypeTemp(String name) {
        if (name != null) {
            int index = name.lastIndexOf(".");
            if (index > 0) {

                return name.substring(index);
            }
        }
        return ".vivo";
    }

    /**
     * A null array returns before the progress bar is shown. Sorting runs on an io thread and puts
     * folders before files, then orders names with case-sensitive String.compareTo. Arrays.asList
     * is a view over the array, so the sort also reorders the caller's array.
     */
    private void loadLocalFile(final File[] files) {
        if (files == null) {
            return;
        }
        binding.progressBar.setVisibility(View.VISIBLE);
        final List<File> fileList = Arrays.asList(files);
        Observable.just(fileList).map(new Function<List<File>, List<File>>() {
            @Override
            public List<File> apply(@NonNull List<File> files) throws Exception {
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        if (o1.isDirectory() && o2.isFile())
                            return -1;
                        if (o1.isFile() && o2.isDirectory())
                            return 1;
                        return o1.getName().compareTo(o2.getName());
                    }
                });
                return fileList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<File>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<File> files) {
                        // Only a hint is shown above 500 entries, and loading goes on as usual.
                        if (files.size() > 500) {
                            Toast.makeText(SaveFileActivity.this, R.string.yozo_ui_move_file_hint, Toast.LENGTH_SHORT).show();
                        }
                        // The first page holds at most 100 entries, and more are added by the
                        // scroll listener below.
                        final ArrayList<File> files1 = new ArrayList<>();
                        if (fileList.size() > 100) {
                            for (int i = 0; i < 100; i++) {
                                files1.add(fileList.get(i));
                            }
                        } else {
                            for (int i = 0; i < fileList.size(); i++) {
                                files1.add(fileList.get(i));
                            }
                        }

                        binding.progressBar.setVisibility(View.GONE);
                        // A new adapter is built for every folder. It drops dot-prefixed names and
                        // re-sorts with FileManagerUtility.FileSortUpNameList.
                        adapter = new LocalFileAdapter(files1);
                        binding.listSelectablePath.setAdapter(adapter);
                        binding.listSelectablePath.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView absListView, int i) {
                            }

                            // Number of pages loaded so far. Page n covers indices n*100 to
                            // n*100+99 of fileList.
                            int times = 1;

                            // Appends the next page of up to 100 files once the list is scrolled to its end.
                            @Override
                            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                                try {
                                    // Once every entry is in files1, scrolling no longer appends
                                    // anything.
                                    if (files1.size() >= fileList.size()) {
                                        return;
                                    }
                                    boolean needNotifyDataSetChanged = false;
                                    if (fileList.size() > 100) {
                                        // i + i1 == i2 means the first visible position plus the
                                        // visible count has reached the total count, so the last
                                        // row is on screen. With 250 files, the first time the end
                                        // is reached indices 100 to 199 are added and times
                                        // becomes 2. The next time adds 200 to 249 and times
                                        // becomes 3.
                                        if (binding.listSelectablePath.getAdapter().getCount() < fileList.size() && i + i1 == i2) {
                                            for (int p = 0; p < 100; p++) {
                                                if (times * 100 + p < fileList.size()) {
                                                    // The contains check keeps a page from being added
                                                    // twice if the end is reached again before times
                                                    // moves on.
                                                    if (!files1.contains(fileList.get(times * 100 + p))) {
                                                        needNotifyDataSetChanged = true;
                                                        files1.add(fileList.get(times * 100 + p));
                                                    }
                                                }
                                            }
                                            ((LocalFileAdapter) absListView.getAdapter()).setDirList(files1);
                                            ((LocalFileAdapter) absListView.getAdapter()).notifyDataSetChanged();
                                        }
                                    }
                                    if (needNotifyDataSetChanged) {
                                        // times moves on only when something was added, so a page
                                        // already present does not skip ahead.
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

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Handlers bound through binding.setClick. back and cancel both just close the screen.
     */
    public class Click {
        private void confirmOverwrite(DialogInterface dialog, int i) {
            dialog.dismiss();
            saveFun();
        }

        public void back() {
            finish();
        }

        public void cancel() {
            finish();
        }

        /**
         * Target is currentDir + separator + name + type. If that file exists, a dialog asks first
         * and confirmOverwrite writes on confirm; otherwise the write starts at once.
         */
        public void save() {
            if (hasPermission()) {
                String fileName = binding.yozoUiSelectSavePathFileName.getText().toString();
                String fileType = binding.yozoUiSelectSavePathFileType.getText().toString();
                String fullName = fileName + fileType;

                String newPath = currentDir + File.separator
                        + fullName;

                File file = new File(newPath);
                if (file.exists()) {
                    VivoDialogBuilder.create(SaveFileActivity.this, 0, R.string._string_0116, R.string.yozo_ui_str_sure,
                            R.string.key_cancel, (dialog, which) -> confirmOverwrite(dialog, which),
                            (dialog, which) -> dialog.dismiss()).show();
                } else {
                    saveFun();
                }

            }
        }
    }

    /**
     * Rebuilds the target from the current field texts, then opens the source URI through the
     * ContentResolver on an io thread and emits the result of FileUtil.copyFile. A null URI or a
     * null stream emits false. An exception thrown here reaches onError, which only hides the
     * progress bar and keeps the screen open.
     */
    private void saveFun() {
        String fileName = binding.yozoUiSelectSavePathFileName.getText().toString();
        String fileType = binding.yozoUiSelectSavePathFileType.getText().toString();
        String fullName = fileName + fileType;
        String newPath = currentDir + File.separator
                + fullName;
        binding.progressBar.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                if (uri == null) {
                    emitter.onNext(false);
                    return;
                }
                InputStream inputStream = getContentResolver().openInputStream(uri);
                if (inputStream == null) {
                    emitter.onNext(false);
                    return;
                }
                boolean suc = FileUtil.copyFile(inputStream, currentDir + File.separator
                        + fullName);
                emitter.onNext(suc);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Boolean isSuc) {
                        binding.progressBar.setVisibility(View.GONE);
                        // A toast reports the outcome, then DispatchActivity is opened with
                        // newPath in the key extra and this screen closes, on success and on
                        // failure alike.
                        Toast.makeText(SaveFileActivity.this, isSuc ? R.string.yozo_ui_save_sucess : R.string.yozo_ui_save_fail, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        if (isSuc) {
                            intent.putExtra(key, newPath);
                        }
                        Intent pdfviewer = new Intent(SaveFileActivity.this, DispatchActivity.class);
                        pdfviewer.putExtra( key, newPath);
                        startActivity(pdfviewer);
                        finish();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        binding.progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * A missing entry or a plain file shows a toast and keeps the current listing. For a folder
     * whose listing is null, currentDir and the list stay unchanged. Otherwise currentDir moves to
     * the folder, the list and breadcrumb are rebuilt, and the folder is kept as the list view's
     * tag.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        File file = (File) adapterView.getItemAtPosition(i);
        if (!file.exists()) {
            Toast.makeText(this, R.string.yozo_ui_file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!file.isDirectory()) {
                Toast.makeText(this, R.string.yozo_ui_not_save_in_file, Toast.LENGTH_SHORT).show();
                return;
            } else {

                final File[] files = file.listFiles(getFileFlieter());
                if (files == null) {
                    return;
                }

                currentDir = file.getAbsolutePath();
                loadLocalFile(files);
                binding.listSelectablePath.setTag(file);
                formatFileName(file.getAbsolutePath());
            }

        }
    }

    /**
     * Caches the row views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView title;
        ImageView icon;
        TextView time;
    }

    /**
     * Holds its own list, built from the given files without dot-prefixed names and ordered by
     * FileSortUpNameList. getItem returns from this list, which onItemClick relies on.
     */
    class LocalFileAdapter extends BaseAdapter {
        private ArrayList<File> files;

        LocalFileAdapter(List<File> files) {
            this.files = new ArrayList<File>();
            addNoDotFiles(files);
            FileManagerUtility.FileSortUpNameList(this.files);
        }

        /**
         * Clears first, so setDirList replaces the contents instead of appending. For paging this
         * means the whole files1 list is filtered and sorted again on each page.
         */
        private void addNoDotFiles(List<File> files) {
            this.files.clear();
            for (File file : files) {
                if (file.getName().startsWith(".")) {
                    continue;
                }
                this.files.add(file);
            }
        }

        /**
         * Called by the scroll listener with the grown files1 list. The caller then calls
         * notifyDataSetChanged to redraw.
         */
        public void setDirList(List<File> files) {
            if (this.files != null) {
                addNoDotFiles(files);
                FileManagerUtility.FileSortUpNameList(this.files);
            }
        }

        public ArrayList<File> getFiles() {
            return files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(SaveFileActivity.this, R.layout.yozo_ui_select_save_path_list_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.yozo_ui_select_save_path_title);
                holder.icon = (ImageView) convertView.findViewById(R.id.yozo_ui_select_save_path_icon);
                holder.time = (TextView) convertView.findViewById(R.id.yozo_ui_select_save_path_title_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The first matching group wins, and the folder icon below overrides any suffix match.
            String fileName = files.get(i).getName().toLowerCase();
            // Matching ignores case, as the file filter does, and has no dot.
            if (fileName.endsWith("ppt") || fileName.endsWith("pptx") || fileName.endsWith("pot")
                    || fileName.endsWith("potx") || fileName.endsWith("dpt") || fileName.endsWith("dps")) {
                holder.icon.setImageResource(R.drawable.yozo_ui_local_file_pg1);
            } else if (fileName.endsWith("xls") || fileName.endsWith("xlsx")
                    || fileName.endsWith("xlt") || fileName.endsWith("xltx") || fileName.endsWith("ett")
                    || fileName.endsWith("et")) {
                holder.icon.setImageResource(R.drawable.yozo_ui_local_file_ss1);
            } else if (fileName.endsWith("doc") || fileName.endsWith("docx") || fileName.endsWith("dot")
                    || fileName.endsWith("dotx") || fileName.endsWith("wpt") || fileName.endsWith("wps")) {
                holder.icon.setImageResource(R.drawable.yozo_ui_local_file_wp1);
            } else if (fileName.endsWith("pdf")) {
                holder.icon.setImageResource(R.drawable.yozo_ui_local_file_pdf1);
            } else if (fileName.endsWith("txt")) {
                holder.icon.setImageResource(R.drawable.yozo_ui_local_file_txt1);
            } else if (fileName.matches("^.*?\\.(rar|zip|tar|tar.gz|gz|7z)")) {
                holder.icon.setImageResource(R.drawable.ic_home_adapter_file_zip);
            }
            if (files.get(i).isDirectory()) {
                holder.icon.setImageResource(R.drawable.yozo_ui_local_file_folder);
            }
            holder.title.setText(files.get(i).getName());
            // hh is a 12-hour clock, and a is the locale's AM/PM marker, placed before the hour.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd ahh:mm:ss");
            holder.time.setText(simpleDateFormat.format(new Date(files.get(i).lastModified())));
            holder.time.setTextColor(getResources().getColor(R.color.yozo_ui_text_tile_gray));

            return convertView;
        }
    }

    /**
     * 以下代码专为读写SD卡权限而写
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When the permission is refused, init never runs and the screen closes.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults, as when the request is interrupted, counts as a refusal here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                init();
            } else {
                finish();
            }
        }
    }

    /**
     * Sent with the permission request and matched in onRequestPermissionsResult. No other request
     * code is handled.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * 动态获取SD要存储权限
     */
    protected void requestWriteExternalStoragePermission(Runnable okRun, Runnable noRun) {
        // Below API 23, or with the permission already held, okRun runs at once and a null okRun
        // does nothing. Otherwise the system dialog is shown and its outcome arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            //判断权限有没有被拒绝
            if (permission != PackageManager.PERMISSION_GRANTED) {
                //没有开启权限 请求权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            } else {//权限开启
                //有权限，可以写入SD卡。
                if (okRun == null) {
                    return;
                }
                okRun.run();
            }
        } else {
            if (okRun == null) {
                return;
            }
            okRun.run();
        }
    }

}
