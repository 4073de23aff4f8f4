/*
 * Two RxJava mapping functions for file lists. One turns office-file records into File objects,
 * dropping cache files and paths that no longer exist. The other wraps Files into FileModels and
 * marks each one as starred when its path is in the local star data. These functions can be
 * chained in that order.
 */
package com.syrotro.io.tools;

import com.syrotro.io.IOModule;
import com.syrotro.io.model.FileModel;
import com.syrotro.io.model.OfficeFile;
import com.syrotro.io.repository.source.LocalDataSourceImpl;

import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FunctionUtils {
    public static Function<List<File>, List<FileModel>> FunctionConventFiles = files -> {
        List<FileModel> fileModels = new ArrayList<>();
        // The star list is loaded once per call and reduced to display paths. A file counts as
        // starred only when File.getPath equals one of those strings exactly.
        List<FileModel> stars = LocalDataSourceImpl.getInstance().getStarData();
        List<String> paths = new ArrayList<>();
        for (FileModel fileModel : stars) {
            paths.add(fileModel.getDisplayPath());
        }

        for (File file : files) {
            FileModel fileModel = FileModel.from(file,paths.contains(file.getPath()));
            fileModels.add(fileModel);
        }
        return fileModels;
    };

    public static Function<List<OfficeFile>, List<File>> FunctionConventOfficeFiles = officeFiles -> {
        List<File> files = new ArrayList<>();
        for (OfficeFile file : officeFiles) {
            String filePath = file.getFilePath();
            if (isFilter(filePath)) {
                continue;
            }
            files.add(new File(filePath));
        }
        return files;
    };

    /**
     * A path is dropped when IOModule reports it as a cache file or when nothing exists at it.
     */
    private static boolean isFilter(String path) {
        boolean filter = false;
        File file = new File(path);
        if (IOModule.isCacheFile(path)) {
            filter = true;
        } else if (!file.exists()) {
            filter = true;
        }
        return filter;
    }
}
