/*
 * Helpers for local and cloud files: splitting names and extensions, renaming, deleting, SHA-256
 * hashing into lowercase hex, building multipart upload bodies and turning sizes into readable
 * text. Size text comes from small RxJava pipelines: a FileModel or File is mapped to a decimal
 * byte count, and conventSizeToFormat turns that count into B/KB/MB/GB text. blockingFirst runs
 * each pipeline on the calling thread. Folder sizes are found by walking the tree recursively.
 */
package com.syrotro.io.tools;

import com.syrotro.architecture.tools.Loger;
import com.syrotro.io.model.FileModel;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileUtil {

    private static final String dot = ".";

    /**
     * Drops only the last dot-separated segment and rejoins the rest with dots, so
     * "report.final.doc" gives "report.final". Names with no dot come back unchanged.
     */
    public static String getFileName(String str) {
        if (str.contains(dot)) {
            String[] textArray = str.split("\\.");
            int count = textArray.length;
            String textResult = "";
            for (int i = 0; i < count - 1; i++) {
                textResult = i == 0 ? textResult + textArray[i] : textResult + dot + textArray[i];
            }
            return textResult;
        }
        return str;
    }

    /**
     * Cloud models take the extension from their name and local ones from their display path;
     * folders get "". With no dot, lastIndexOf gives -1 and substring(0) returns the whole string,
     * and any exception is turned into "".
     */
    public static String getFileType(FileModel fileModel) {
        if (fileModel.isFolder()) {
            return "";
        }
        String fileType = fileModel.isCloud() ? fileModel.getName() : fileModel.getDisplayPath();
        try {
            fileType = fileType.substring(fileType.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return fileType;
    }

    /**
     * 返回0 为成功，1为异常，2为文件已存在
     * @param file 原文件
     * @param fileNew new File("a.doc") 注意new File("/a.doc") 会放于根目录
     */
    public static int reNameFileTo(File file, File fileNew, boolean checkRenameFileExists) {
        if (fileNew == null) {
            return 1;
        }
        // The existence check looks in the source file's parent directory using only the new name,
        // while renameTo moves to fileNew's own path, which may be elsewhere.
        if (checkRenameFileExists) {
            String newFilePath = file.getParent() + "/" + fileNew.getName();
            if (new File(newFilePath).exists()) {
                return 2;
            }
        }
        if (!file.renameTo(fileNew)) {
            return 1;
        }
        return 0;
    }

    public static String bytesToHexString(byte[] src) {
        String value = "";
        if (src == null || src.length <= 0) {
            return value;
        }

        for (byte item : src) {
            // Masking with 0xff maps negative bytes to 0..255, and a single hex digit is
            // zero-padded, so 0x0A becomes "0a" and every byte adds exactly two characters.
            int v = item & 0xff;
            String tempHex = Integer.toHexString(v);
            if (tempHex.length() == 1) {
                tempHex = "0" + tempHex;
            }
            value += tempHex.toLowerCase();
        }

        return value;
    }

    public static String getFileBySHA256(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        // The file is read in 1 KB chunks so it is never held in memory whole; a missing file or
        // any read or digest error yields "", otherwise 64 hex characters.
        byte[] buffer = new byte[1024];
        int n;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            try (FileInputStream in = new FileInputStream(file)) {
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }

            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        byte[] bytes = digest.digest();
        return bytesToHexString(bytes);
    }

    /**
     * Wraps the recursive walk with a zero start, turning the total into the decimal string
     * conventSizeToFormat parses.
     */
    private static Function<File, String> conventFileFolderToSize = file -> String.valueOf(folderSize(file,0));

    public static String getFileFolderSizeFormat(FileModel fileModel) {
        return Observable.just(fileModel)
                .map(fileModel1 -> new File(fileModel1.getDisplayPath()))
                .map(conventFileFolderToSize)
                .map(conventSizeToFormat)
                .blockingFirst();
    }

    /**
     * The running total is passed down and returned by each call, so nested folders add onto one
     * sum. Missing paths and directories whose listing returns null add nothing, and a plain file
     * adds just its own length.
     */
    private static long folderSize(File file, long filesize) {
        if (!file.exists()) return filesize;
        if (!file.isDirectory()) return filesize + file.length();
        File[] fileList = file.listFiles();
        if (fileList == null) return filesize;
        for (File files : fileList) {
            // 如果下面还有文件
            if (files.isDirectory()) {
                filesize = folderSize(files, filesize);
            } else {
                filesize += files.length();
            }
        }
        Loger.d("size "+filesize);
        return filesize;
    }



    private static Function<FileModel, String> conventFileModelToSize = fileModel -> {
        String text = "";
        if (fileModel.isCloud()) {
            text = fileModel.getSize();
        } else {
            // For a local file the size comes from File.length, which is 0 for a path that does
            // not exist.
            File file = new File(fileModel.getDisplayPath());
            text = String.valueOf(file.length());
        }
        return text;
    };

    /**
     * The input must be a plain decimal number string for the BigDecimal parse. Results are
     * rounded up to two decimals, for example 1025 bytes gives 1025/1024 = 1.0009..., shown as
     * "1.01 KB". Sizes of a terabyte or more match no branch and give "".
     */
    private static Function<String,String> conventSizeToFormat = sizeStr -> {
        String str = "";
        final int K = 1024;
        final int M = K * K;
        final int G = M * K;
        BigDecimal size = new BigDecimal(sizeStr);
        BigDecimal kb = new BigDecimal(K);
        BigDecimal mb = new BigDecimal(M);
        BigDecimal gb = new BigDecimal(G);
        // A terabyte, 2^40, does not fit in an int, so it is built by BigDecimal multiplication
        // rather than as another int constant.
        BigDecimal tb = gb.multiply(kb);
        if (size.compareTo(kb) < 0) {
            str = size+" B";
        } else if (size.compareTo(mb) < 0) {
            str = size.divide(kb, 2, BigDecimal.ROUND_CEILING)+" KB";
        } else if (size.compareTo(gb) < 0) {
            str = size.divide(mb, 2, BigDecimal.ROUND_CEILING)+" MB";
        } else if (size.compareTo(tb) < 0){
            str = size.divide(gb, 2, BigDecimal.ROUND_CEILING)+" GB";
        }
        return str;
    };

    public static String getFileSizeFormat(FileModel fileModel) {
        return Observable.just(fileModel)
                .map(conventFileModelToSize)
                .map(conventSizeToFormat)
                .blockingFirst();
    }

    /**
     * 根据路径或名称 获取当前展示路径文本
     */
    public static String getFilePathText(FileModel fileModel, String pathNodeFile) {
        // Cloud paths are joined from the given prefix, the cloud display path and the name with
        // no separator added, so the prefix and cloud path must carry their own slashes.
        return fileModel.isCloud() ? (pathNodeFile + fileModel.getCloudDisplayPath() + fileModel.getName()) : (fileModel.getDisplayPath());
    }

    /**
     * 多文件时，显示大小
     */
    public static float calculateFileSize(File[] fileArrays) {
        float size = 0;
        for (File file : fileArrays) {
            // Each length is turned into megabytes before summing, so 524288 bytes adds 0.5.
            size += file.length() / (1024f * 1024);
        }
        return size;
    }


    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Only regular files are deleted; directories, missing paths and failed deletes all return
        // false.
        if (file.exists() && file.isFile() && file.delete()) {
            return true;
        }
        return false;
    }

    public static boolean filterFeedbackUploadFiles(File[] uploadFile) {
        boolean valid = false;
        for (File file : uploadFile) {
            String name = file.getName();
            Loger.d(name);
            // The result becomes true once any name ends with none of the listed extensions, so a
            // single file outside the list makes the whole array give true, and an empty array
            // gives false.
            if (!name.endsWith(".doc") && !name.endsWith(".docx") && !name.endsWith(".xls") && !name.endsWith(".xlsx") &&
                    !name.endsWith(".ppt") && !name.endsWith(".pptx") && !name.endsWith(".jpeg") && !name.endsWith(".png")) {
                valid = true;
            }
        }
        return valid;
    }

    public static boolean filterFeedbackUploadSingleFile(File uploadFile) {
        return filterFeedbackUploadFiles(new File[]{uploadFile});
    }

    public static RequestBody filesToMultipartBodyParts(List<File> files) throws UnsupportedEncodingException {
        MultipartBody.Builder partsBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File item : files) {
            // Names are URL-encoded as UTF-8 before they become the part's filename, so non-ASCII
            // names survive the header and spaces turn into '+'. Every file goes under the same
            // "files" field.
            String name = URLEncoder.encode(item.getName(),"utf-8");
            partsBuilder.addFormDataPart("files", name,RequestBody.create(MediaType.parse("multipart/form-data"),item));
        }
        return partsBuilder.build();
    }
}
