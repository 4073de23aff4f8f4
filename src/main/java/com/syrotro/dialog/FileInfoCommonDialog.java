/*
 * Builds a serializable, data-bindable record of a file's name, extension, display path, formatted
 * size and formatted time, and shows it in a bottom-anchored dialog. Callers produce the record
 * with getFileInfo and pass it in the fragment arguments under FILEINFO. onCreateView inflates the
 * binding, and initView reads the record back, binds it and wires the back button to dismiss.
 * onStart and onConfigurationChanged apply the same full-width, bottom-gravity window sizing with
 * a 300dp height, so the sheet keeps its shape after rotation.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.syrotro.android.file.object.vo.FileModel;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.FileUtils;
import com.syrotro.architecture.tools.TimeUtil;
import com.syrotro.office.home.ui.BR;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.CommonFileInfoBinding;

import java.io.File;
import java.io.Serializable;

public class FileInfoCommonDialog extends DialogFragment {

    /**
     * Arguments key under which initView expects a serialized FileInfo; a missing or null entry
     * leaves the inflated layout unbound and the back button unwired.
     */
    public static final String FILEINFO = "fileInfo";
    FileInfo fileInfo;
    CommonFileInfoBinding binding;


    public static class FileInfo extends BaseObservable implements Serializable {
        static final long serialVersionUID = -1L;

        public String getAppType() {
            return appType;
        }

        public String getFileId() {
            return fileId;
        }

        public String getLastModifieTime() {
            return lastModifieTime;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        @Bindable
        String path;
        String size;
        String lastModifieTime;
        public String name;
        String appType;
        String fileId;

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public void setLastModifieTime(String lastModifieTime) {
            this.lastModifieTime = lastModifieTime;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPath(String path) {
            this.path = path;
            // Fires the BR.path change so a bound layout refreshes the location text.
            notifyPropertyChanged(BR.path);
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getSize() {
            return size;
        }


    }

    /**
     * Splits name at its last dot, so "report.final.docx" becomes name "report.final" and appType
     * ".docx" (dot kept), replacing the appType argument; without a dot the argument is kept. Any
     * exception, including one from a null name, makes the method return null instead of throwing.
     */
    public static FileInfo getFileInfo(FileModel fileModel, boolean isRecent, String appType, String name, Context context) {
        try{
            FileInfo fileInfo = new FileInfo();
            int index = name.lastIndexOf(".");
            if (index != -1) {
                String baseName = name.substring(0, index);
                appType = name.substring(index);
                name = baseName;
            }
            fileInfo.setAppType(appType);
            fileInfo.setName(name);
            // Recent entries get an empty path; with isRecent false and no model, path stays
            // unset.
            if (isRecent) {
                fileInfo.setPath("");
            } else if (fileModel != null) {
                fileInfo.setPath(fileModel.getDisplayPath());

            }
            String lastMedifiTime = "";
            if (fileModel != null) {
                String filePath = fileModel.getDisplayPath();
                long size = fileModel.getSize();
                File file = null;
                // When a display path exists, the on-disk length replaces the model's stored size;
                // File.length() gives 0 for a missing file, so a stale path shows 0 rather than
                // the model's value.
                if (filePath != null) {
                    file = new File(filePath);
                    size = file.length();
                }
                // The byte count is passed as its decimal string, e.g. 2048 becomes "2048" before
                // formatting.
                fileInfo.setSize(FileUtils.getFileSizeFormat("" + size));
                lastMedifiTime = TimeUtil.stampToDate3(fileModel.getTime());
            } else {
                fileInfo.setSize("0");
                lastMedifiTime = TimeUtil.stampToDate3(System.currentTimeMillis() + "");
            }
            fileInfo.setLastModifieTime(lastMedifiTime);
            return fileInfo;
        }catch (Exception e){
            return null;
        }

    }


    private void loadFileName(String str) {
    }


    private void initView() {
        // Requires arguments to have been set on the fragment before its view is created.
        fileInfo = (FileInfo) getArguments().getSerializable(FILEINFO);
        if (fileInfo == null) {
            return;
        }
        binding.setInfo(fileInfo);
        loadFileName(fileInfo.getFileId());
        binding.imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Lets a long location scroll inside its text view instead of being cut off.
        binding.tvFileloc.setMovementMethod(ScrollingMovementMethod.getInstance());


    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Reapplies the onStart sizing after a configuration change so the sheet follows the new
        // display width.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = this.getActivity().getResources().getDisplayMetrics().widthPixels;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setWindowAnimations(R.style.yozo_ui_BottomDialog_Animation);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(300));
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.bottom_fragment_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must exist before initView runs, since initView writes the record and
        // listener into it.
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_common_file_info, container, false);
        initView();
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = this.getActivity().getResources().getDisplayMetrics().widthPixels;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;

        getDialog().getWindow().setWindowAnimations(R.style.yozo_ui_BottomDialog_Animation);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(300));
    }

}
