/*
 * Helpers for local files and paths: size totals and human-readable size strings, name and
 * extension extraction, checks for restricted data paths, feedback-upload type checks and rename
 * result codes. Readable sizes come from converter functions chained in an RxJava Observable,
 * which is read synchronously with blockingFirst().
 */
package com.syrotro.android.file.utils;

import android.os.Build;

import com.syrotro.android.file.object.vo.FileModel;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.math.BigDecimal;

public class FileUtil {

    private static final String dot = ".";
    public static final String ANDROID_DATA_CONVERT_PATH = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata";
    public static final String ANDROID_DATA_PATH="/storage/emulated/0/Android/data";
    public static final String ANDROID_DATA_DOCUMENT_PATH="/tree/primary:Android/data/document/primary:Android/data";

    /**
     * Uses the file length of the model's display path as a decimal string; File.length() is 0 for
     * a missing path.
     */
    private static Function<FileModel, String> conventFileModelToSize = (fileModel) -> {
        File file = new File(fileModel.getDisplayPath());

        return String.valueOf(file.length());
    };

    private static Function<File, String> conventFileFolderToSize =(file)->{

        return String.valueOf(folderSize(file,0L));
    };

    /**
     * Example: "1536" is at least KB but below MB, so it gives 1536/1024 = "1.50 KB". Sizes of
     * 1024 GB and above give an empty string.
     */
    private static Function<String, String> conventSizeToFormat = (theSize) -> {
        int KB = 1024;
        int MB = 1024 * KB;
        int GB = 1024 * MB;
        BigDecimal divide = new BigDecimal(1024);
        //保留两位小数，向正无穷方向舍入
        BigDecimal theLength = new BigDecimal(theSize);
        StringBuilder sb = new StringBuilder();
        if (theLength.compareTo(new BigDecimal(KB)) < 0) {
            sb.append(theLength).append(" ").append("B");
            return sb.toString();
        } else if (theLength.compareTo(new BigDecimal(MB)) < 0) {
            // Because rounding is toward positive infinity, 1025 bytes becomes "1.01 KB" and not
            // "1.00 KB".
            sb.append(theLength.divide(divide, 2, BigDecimal.ROUND_CEILING)).append(" ").append("KB");
            return sb.toString();
        } else if (theLength.compareTo(new BigDecimal(GB)) < 0) {
            sb.append(theLength.divide(new BigDecimal(MB), 2, BigDecimal.ROUND_CEILING)).append(" ").append("MB");
            return sb.toString();
        } else if (theLength.compareTo(new BigDecimal(GB).multiply(divide)) < 0) {
            sb.append(theLength.divide(new BigDecimal(GB), 2, BigDecimal.ROUND_CEILING)).append(" ").append("GB");
            return sb.toString();
        } else {
            return "";
        }
    };

    public static float calculateFileSize(File[] files) {
        float totalSize = 0.0F;
        File[] fileArray = files;
        int count = files.length;
        for (int i = 0; i < count; ++i) {
            File file = fileArray[i];
            // Each length is converted to MiB before adding, so two files of 524288 bytes total
            // 1.0.
            totalSize += file.length() / 1048576F;
        }
        return totalSize;
    }

    public static boolean checkAndroidData(String path) {

        // Only API levels above 29 treat these prefixes as restricted data paths; earlier levels
        // always get false.
        if (Build.VERSION.SDK_INT > 29) {
            return path.startsWith(ANDROID_DATA_PATH)
                    || path.startsWith(ANDROID_DATA_DOCUMENT_PATH)
                    || path.startsWith(ANDROID_DATA_CONVERT_PATH);
        }else {
            return false;
        }

    }


    public static boolean filterFeedbackUploadFiles(File[] files) {
        boolean result = false;
        for (File file : files) {
            String fileName = file.getName();
            // Returns true as soon as any file has none of the listed extensions; the test is
            // case-sensitive, so "A.PNG" counts as not listed.
            if (fileName.endsWith(".doc")
                    || fileName.endsWith(".docx")
                    || fileName.endsWith(".xls")
                    || fileName.endsWith(".xlsx")
                    || fileName.endsWith(".ppt")
                    || fileName.endsWith(".pptx")
                    || fileName.endsWith(".jpeg")
                    || fileName.endsWith(".png")) { } else { result = true; }
        }
        return result;
    }


    public static boolean filterFeedbackUploadSingleFile(File file) {
        return filterFeedbackUploadFiles(new File[]{file});
    }

    private static long folderSize(File file ,long length) {

        // A missing path adds nothing and returns the running total unchanged.
        if (!file.exists()){
            return length;
        }
        long currentLength = length;
        if (file.isDirectory()) {

            File[] files = file.listFiles();
            // listFiles() returns null for a directory that cannot be read; such a directory adds
            // nothing.
            if (files == null) {
                return currentLength;
            } else {
                for (File f : files) {
                    // The running total is passed down and handed back, so the recursion adds up
                    // every regular file in the tree.
                    currentLength = folderSize(f, currentLength);
                }
            }
        } else {
            currentLength = currentLength + file.length();
        }

        return currentLength;

    }

    public static String getFileFolderSizeFormat(FileModel fileModel) {
        // The pipeline runs on the calling thread; blockingFirst() returns the single mapped
        // string.
        return Observable.just(fileModel)
                .map((model)->{
                    return new File(model.getDisplayPath());
                })
                .map(conventFileFolderToSize)
                .map(conventSizeToFormat)
                .blockingFirst();
    }

    public static String getFileName(String mName) {
        // Drops the last dot segment, for example "a.b.txt" gives "a.b". A name like ".bashrc"
        // gives an empty string.
        if (mName.contains(dot)) {
            String[] names = mName.split("\\.");
            int len = names.length;
            String fileTitle = "";
            for (int i = 0; i < len - 1; i++) {
                if (i == 0) {
                    fileTitle += names[i];
                } else {
                    fileTitle += dot + names[i];
                }
            }
            return fileTitle;
        } else {
            return mName;
        }
    }

    public static String getFilePathText(FileModel fileModel, String text) {

        return fileModel.getDisplayPath();
    }

    public static String getFileSizeFormat(FileModel fileModel)  {

        return Observable.just(fileModel)
                .map(conventFileModelToSize)
                .map(conventSizeToFormat)
                .blockingFirst();
    }


    public static String getFileType(FileModel fileModel) {
        if (fileModel.isFolder()){
            return "";
        }else {
            String fileName;
            // Cloud entries use their name and local ones use the display path; the text after the
            // last dot is returned.
            if(fileModel.isCloud()) {
                fileName = fileModel.getName();
            } else {
                fileName = fileModel.getDisplayPath();
            }
            String fileType;

            try {

                fileType = fileName.substring(fileName.lastIndexOf(".") + 1);

            } catch (Exception e) {
                e.printStackTrace();
                // A null name raises an exception in substring, which lands here and gives an
                // empty string.
                return "";
            }
            return fileType;
        }
    }



    public static int reNameFileTo(File oldFile, File targetFile, boolean forceName) {
        //0,successful 1.failed 2.file exists
        if (targetFile != null) {
            if (forceName) {
                // When forceName is set, a file with the target's name in the old file's directory
                // gives code 2 before any rename is tried.
                if (new File(oldFile.getParent() + "/" + targetFile.getName()).exists()) {
                    return 2;
                }
            }
        } else {
            return 1;
        }

        if (!oldFile.renameTo(targetFile)) {
            return 1;
        }
        return 0;
    }
}
