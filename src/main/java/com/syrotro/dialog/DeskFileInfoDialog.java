/*
 * Shows a centered dialog with a file's name, type, size, time and location, bound through data
 * binding. onCreateView reads a FileModel, an app type and a new-file flag from the arguments,
 * converts them into a FileInfo, and binds it together with a Click handler that dismisses.
 * onViewCreated captures the window, and onStart and onConfigurationChanged size, style and
 * recenter it. Missing values appear as "-".
 */
package com.syrotro.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.syrotro.android.file.object.vo.FileModel;
import com.syrotro.android.file.utils.FileUtil;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.TimeUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.FileInfoBinding;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VivoPhoneToolsUtil;

import com.syrotro.ui.device.TouchFeedback;
import emo.main.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

public class DeskFileInfoDialog extends DialogFragment {
    /**
     * Prefix that the displayed location replaces with the inner-storage label.
     */
    public static final String ROOT_PATH = "/storage/emulated/0";
    /**
     * Argument keys read in onCreateView.
     */
    public static final String FILE_MODEL = "fileModel";
    public static final String APP_TYPE = "appType";
    public static final String new_key="isNewFile";

    private Window window = null;
    FileInfoBinding mBinding;

    /**
     * Read from the arguments before convertFileModel runs; it switches the output to placeholder
     * values for a document that has not been saved yet.
     */
    private boolean isNewFile;

    private boolean currentNightMode = false;

    /**
     * Builds the display values. Any exception is printed, and the partly filled FileInfo is still
     * returned.
     */
    private FileInfo convertFileModel(FileModel fileModel, String appType) {
        FileInfo info = new FileInfo();

        try{
            info.setSize(FileUtil.getFileSizeFormat(fileModel));

            String fileName = fileModel.getName();
            int lastDotInd = fileName.lastIndexOf(".");
            String type = appType;
            // Splits on the last dot only when it is neither the first nor the last character.
            // report.docx gives name report and type docx, while .hidden or draft. keep the whole
            // name and fall back to appType.
            if (lastDotInd > 0 && lastDotInd < fileName.length() - 1) {
                type = fileName.substring(lastDotInd + 1);
                fileName = fileName.substring(0, lastDotInd);
            }
            info.setName(fileName);

            info.setType(type);

            String displayPath = fileModel.getDisplayPath();
            // Example: /storage/emulated/0/Docs/a.docx becomes the storage label followed by
            // /Docs/a.docx. String.replace swaps every occurrence, not only the leading one.
            if (displayPath.startsWith(ROOT_PATH)) {
                displayPath = displayPath.replace(ROOT_PATH, getResources().getString(R.string.yozo_ui_inner_storage));
            }

            info.setTime(TimeUtil.stampToDate3(fileModel.getTime()));
            info.setLocation(displayPath);

            // For a new file, the name, time, size and location are overridden: the time becomes
            // today's date, and the name comes from the path or the blank-document label.
            if (isNewFile) {
                info.setLocation("-");
                String path = fileModel.getDisplayPath();
                String name = path != null && !path.isEmpty() ? getName(path) : getString(R.string.yozo_ui_new_blank);
                info.setName(name);
                info.setTime(TimeUtil.getCurrentDate("yyyy-MM-dd"));
                setNewFileSize(info, appType);
            }else {
                String path = fileModel.getDisplayPath();
                // A path that no longer exists on disk keeps only its derived name, and the other
                // fields show "-". A null path skips this check.
                if (path != null && !(new File(path)).exists()) {
                    info.setTime("-");
                    info.setSize("-");
                    info.setName(getName(path));
                    info.setLocation("-");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Returns the text between the last slash and the last dot, so /a/b/plan.xlsx gives plan. When
     * no dot follows a slash, the whole path is returned.
     */
    private String getName(String path) {
        int lastDotInd = path.lastIndexOf(".");
        int lastSlantInd = path.lastIndexOf("/");
        String name = path;
        if (lastDotInd > 0 && lastSlantInd > 0 && lastSlantInd < lastDotInd) {
            name = name.substring(lastSlantInd + 1, lastDotInd);
        }
        return name;
    }

    /**
     * Fixed size labels for each new blank document type; any other type shows 0.
     */
    private void setNewFileSize(FileInfo info, String appType) {
        String size;
        switch (appType) {
            case "docx":
                size = "15.00KB";
                break;
            case "xlsx":
                size = "17.5KB";
                break;
            case "pptx":
                size = "35.5KB";
                break;
            case "txt":
                size = "0KB";
                break;
            default:
                size = "0";
        }
        info.setSize(size);
    }

    /**
     * Pads the decor view's bottom by the status bar height, disables the decor view and centers
     * the window. window must already have been set by onViewCreated.
     */
    protected void initLayout() {
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setPadding(0, 0, 0, StatusBarUtil.getStatusBarHeight(Objects.requireNonNull(getContext())));
            decorView.setEnabled(false);
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only when night mode has flipped are the background drawable reset and the stored mode
        // updated; initLayout runs either way.
        boolean nightMode = Utils.isNightMode(getActivity());
        if(currentNightMode!=nightMode){
            mBinding.getRoot().setBackground(getActivity().getDrawable(R.drawable.vivo_launcher_ui_light_dialog_bg));
            currentNightMode=nightMode;
        }

        initLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.moreDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_desk_dialog_file_info, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable fileModel = arguments.getSerializable(FILE_MODEL);
            String appType = arguments.getString(APP_TYPE, "");
            isNewFile = arguments.getBoolean(new_key, false);
            // A null model binds "-" for every field. A Serializable of any other type binds
            // nothing.
            if (fileModel != null) {
                if (fileModel instanceof FileModel) {
                    FileInfo info = convertFileModel((FileModel) fileModel, appType);
                    mBinding.setInfo(info);
                }
            } else {
                FileInfo info = new FileInfo("-", "-", "-", "-", "-");
                mBinding.setInfo(info);
            }
        }
        mBinding.setClick(new Click());
        currentNightMode = Utils.isNightMode(getActivity());

        TouchFeedback.attachAlphaFeedback(getContext(),mBinding.yozoUiKnown);
        VivoPhoneToolsUtil.setFontWeight(mBinding.yozoUiKnown,65);

        return mBinding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The transparent background lets the layout's own drawable show. The window is 286dp wide
        // and wraps its height.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(DensityUtil.dp2px(286), ViewGroup.LayoutParams.WRAP_CONTENT);

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.yozo_ui_vivo_dialog_center);
            }
        }

        initLayout();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        // Stored for initLayout, which runs from onStart and from onConfigurationChanged.
        window = dialog.getWindow();
    }

    /**
     * Bound into the layout as the click variable; onClick closes the dialog.
     */
    public class Click {
        public void onClick() {
            dismiss();
        }
    }

    /**
     * Plain holder that the binding reads through the getters; each field is a display string. The
     * five-argument constructor takes name, type, size, time and location in that order.
     */
    public static class FileInfo implements Serializable {
        String name;
        String type;
        String size;
        String time;
        String location;

        public FileInfo() {
        }

        public FileInfo(String name, String type, String size, String time, String location) {
            this.name = name;
            this.type = type;
            this.size = size;
            this.time = time;
            this.location = location;
        }

        public String getLocation() {
            return location;
        }

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }

        public String getTime() {
            return time;
        }

        public String getType() {
            return type;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
