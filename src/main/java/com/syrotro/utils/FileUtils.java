/*
 * Static helpers for local file handling: sorting FileModel or OfficeFile lists by on-disk
 * last-modified time, recursive copy and delete, move by rename, folder creation, mapping a file
 * suffix to a document category code, and building a Uri that prefers a MediaStore content uri.
 * The copy, move and delete helpers take their source locations from each FileModel's display path
 * and name. copyDirectoryData recurses by wrapping each subdirectory in a one-element FileModel
 * list and leaves single-file copies to copyFileData. The class holds no state between calls.
 */
package com.syrotro.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.syrotro.io.model.FileModel;
import com.syrotro.io.model.OfficeFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

    public static final String FILE_PROVIDER = "com.syrotro.vivo.office.FILE_PROVIDER";

    /**
     * Sorts in place and returns the same list reference. A null list, or one with fewer than two
     * entries, comes back untouched.
     */
    public static List<OfficeFile> sortData(List<OfficeFile> mDataList) {
        if (mDataList != null && mDataList.size() >= 2) {
            // The catch covers the contract check in Collections.sort, which can fire if a file's
            // modification time changes while the sort runs.
            try {
                // Orders by File.lastModified, newest first. Null entries and null paths sort
                // last. If the sort throws IllegalArgumentException, the list
                // is returned as it stood, possibly partly reordered.
                Collections.sort(mDataList, new Comparator<OfficeFile>() {
                    @Override
                    public int compare(OfficeFile oBean, OfficeFile oBean2) {
                        // Boolean.compare(false, true) is negative, so an entry that has a path
                        // sorts ahead of one without, and two missing entries compare equal.
                        boolean missing = oBean == null || oBean.getFilePath() == null;
                        boolean missing2 = oBean2 == null || oBean2.getFilePath() == null;
                        if (missing || missing2) {
                            return Boolean.compare(missing, missing2);
                        }
                        File file = new File(oBean.getFilePath());
                        File file1 = new File(oBean2.getFilePath());
                        // The arguments are swapped to get newest-first order. For example, if
                        // oBean was modified at 200 and oBean2 at 100, Long.compare(100, 200) is
                        // negative, so oBean comes first. A file that does not exist reports 0 and
                        // sinks toward the end.
                        return Long.compare(file1.lastModified(), file.lastModified());
                    }

                });
            } catch (IllegalArgumentException e) {
                // 排序异常时忽略
            }
        }
        return mDataList;
    }

    /**
     * 从最新的排序到到老的排序
     */
    public static List<FileModel> sortData(List<FileModel> srcData, final String currentPath) {
        // Uses the same ordering and null handling as the OfficeFile overload, but keys on each
        // entry's display path.
        if (srcData != null && srcData.size() >= 2) {
            try {
                Collections.sort(srcData, new Comparator<FileModel>() {
                    @Override
                    public int compare(FileModel oBean, FileModel oBean2) {
                        boolean missing = oBean == null || oBean.getDisplayPath() == null;
                        boolean missing2 = oBean2 == null || oBean2.getDisplayPath() == null;
                        if (missing || missing2) {
                            return Boolean.compare(missing, missing2);
                        }
                        File file = new File(oBean.getDisplayPath());
                        File file1 = new File(oBean2.getDisplayPath());
                        return Long.compare(file1.lastModified(), file.lastModified());
                    }

                });
            } catch (IllegalArgumentException e) {
                // 排序异常时忽略
            }
        }
        return srcData;
    }

    /**
     * For each entry whose source exists, copies a directory tree or a single file into todir. For
     * a directory, the count it adds is the number of its immediate children handled: each
     * subdirectory adds 1 after recursion whatever the recursion copied, and each file adds 1 only
     * when its copy succeeds. A top-level file adds 1 on success.
     */
    public static int copyDirectoryData(List<FileModel> pastes, File todir) {
        File fromFile;
        File toFile;
        int i = 0, subfilenum = 0;
        for (i = 0; i < pastes.size(); i++) {
            fromFile = new File(pastes.get(i).getDisplayPath());
            Log.d("FileCopy", "fromfile name:" + pastes.get(i).getName());
            if (fromFile.exists()) {
                if (fromFile.isDirectory()) {
                    //目的\源文件
                    toFile = new File(todir.getAbsolutePath() + "/" + fromFile.getName());
                    if (!toFile.exists()) {
                        toFile.mkdirs();
                    }
                    File[] oldfiles = fromFile.listFiles();
                    for (int j = 0; oldfiles != null && j < oldfiles.length; j++) {
                        if (oldfiles[j].isDirectory()) {
                            FileModel file = new FileModel();
                            List<FileModel> subPastes = new ArrayList<FileModel>();
                            file.setName(oldfiles[j].getName());
                            // File drops the trailing slash, so the recursive call still sees the
                            // subdirectory's own name. The recursion's returned count is not added
                            // here.
                            file.setDisplayPath(oldfiles[j].getPath() + "/");
                            subPastes.add(file);
                            copyDirectoryData(subPastes, toFile);
                        } else {
                            // Files inside a copied directory overwrite any target of the same
                            // name, because FileOutputStream truncates it. A failed copy skips the
                            // count.
                            if (!copyFileData(oldfiles[j].getPath(), toFile + "/" + oldfiles[j].getName())) {
                                continue;
                            }
                        }
                        subfilenum++;
                    }

                } else {
                    //目的\源文件
                    toFile = new File(todir.getAbsolutePath() + "/" + fromFile.getName());
                    // A name clash for a top-level file returns -1 at once. Copies already made
                    // for earlier entries stay in place, and their count is lost.
                    if (toFile.exists()) {
                        return -1;
                    }
                    if (copyFileData(fromFile.getAbsolutePath(), todir.getAbsolutePath() + "/" + fromFile.getName())) {
                        subfilenum++;
                    }
                }
            }
        }
        return subfilenum;
    }

    /**
     * Copies in 1 KB chunks until read stops returning a positive count. Both streams are closed
     * by try-with-resources. Any exception, such as a missing source or an unwritable target,
     * yields false and may leave a partial target file.
     */
    public static boolean copyFileData(String oldPath, String newPath) {
        try (InputStream inStream = new FileInputStream(oldPath);
             OutputStream fs = new FileOutputStream(newPath)) {
            int byteread = 0;
            byte[] buffer = new byte[1024];
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除指定的本地文件或者文件夹
     *
     * @param desFile 指定的文件或文件夹
     */
    public static boolean deleteFileData(File desFile) {
        // A path that no longer exists counts as deleted.
        if (!desFile.exists()) {
            return true;
        }

        if (desFile.isFile()) {
            return desFile.delete();
        }
        // Children are removed first because File.delete fails on a non-empty directory; the
        // result is that of the directory's own delete.
        if (desFile.isDirectory()) {
            File[] files = desFile.listFiles();
            // listFiles returns null when the directory cannot be listed. In that case the
            // directory's own delete is tried directly.
            if (files == null || files.length == 0) {
                return desFile.delete();
            }
            for (File f : files) {
                // Each child's result is discarded. A child that fails to delete leaves the
                // directory non-empty, so the final delete returns false.
                deleteFileData(f);
            }
            return desFile.delete();
        }
        // This is reached only for something that exists but is neither a regular file nor a
        // directory.
        return false;
    }

    /**
     * 删除指定的本地文件或者文件夹列表对应的文件
     *
     * @return 返回删除文件的个数
     */
    public static int deleteFileDatas(List<FileModel> fileModels) {
        // Counts top-level entries whose deletion reported success, which includes entries that
        // were already missing.
        int num = 0;
        for (FileModel bean : fileModels) {
            if (deleteFileData(new File(bean.getDisplayPath()))) {
                num++;
            }
        }
        return num;
    }

    /**
     * 根据文件后缀判断是否支持打开
     *
     * @param name 文件名 根据后缀区分是否支持打开的类型
     * @return 1 文档，2 表格，3 演示，5 pdf，6 txt，不支持时返回 -1
     */
    public static int enableFileType(String name) {
        String type;
        int doc = -1;
        if (name == null) {
            return -1;
        }
        // When there is no dot, lastIndexOf returns -1 and substring(0) keeps the whole name. So
        // "TXT" maps to 6, and "Report.DOCX" becomes "docx", which maps to 1.
        String fileSuffix = name.toLowerCase().substring(name.lastIndexOf(".") + 1);
        type = fileSuffix;
        if ("doc".equals(type) || "docx".equals(type) || "wps".equals(type) || "wpt".equals(type) || "dot".equals(type) || "dotx".equals(type)) {
            doc = 1;
        } else if ("xls".equals(type) || "xlsx".equals(type) || "xlt".equals(type) || "xltx".equals(type) || "et".equals(type)
                || "ett".equals(type)) {
            doc = 2;
        } else if ("ppt".equals(type) || "pptx".equals(type) || "pps".equals(type) || "ppsx".equals(type) || "dpt".equals(type) || "dps".equals(type)
                || "pot".equals(type) || "potx".equals(type)) {
            doc = 3;
        } else if ("pdf".equals(type)) {
            doc = 5;
        } else if ("txt".equals(type)) {
            doc = 6;
        }
        return doc;
    }

    public static Uri getFileUri(Context ctx, File file) {
        Uri fileUri;
        if (ctx == null || file == null) {
            return null;
        }

        fileUri = getFileUriWithFileScheme(file);

        // 文件已在 MediaStore 中时使用其 content uri，否则使用 file uri
        if (file.exists() && file.isFile()) {
            long fileId = getMediaFileIdInDatabase(ctx, file);

            if (fileId != -1) {
                fileUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), fileId);
            }
        }

        return fileUri;
    }

    public static Uri getFileUriWithFileScheme(File file) {
        if (file == null) {
            return null;
        }
        return Uri.fromFile(file);
    }

    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////文件操作 常用的剪贴 增加 删除 重命名//////////////////////////

    /**
     * 通过文件路径获取数据库中的id值，获取失败则返回-1
     */
    public static long getMediaFileIdInDatabase(Context ctx, final File file) {
        // -1 means not found, and is also the result on every early return or failure.
        long fileId = -1;

        if (ctx == null || file == null || !file.exists() || file.isDirectory()) {
            return fileId;
        }

        Uri filesUri = MediaStore.Files.getContentUri("external");
        ContentResolver contentResolver = ctx.getContentResolver();
        String[] mediaColumns = {MediaStore.MediaColumns._ID};

        Cursor cursor;

        try {
            // Selects rows whose DATA column equals the absolute path. Any failure of the query is
            // treated as no match.
            cursor = contentResolver.query(filesUri, mediaColumns, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file.getAbsolutePath()}, null);
        } catch (Throwable e) {
            e.printStackTrace();
            cursor = null;
        }
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (!cursor.moveToFirst()) {
                    FileUtils.class.wait(200);
                }

                // Column 0 is the only projected column, _ID. If several rows match, the first one
                // wins. The finally block closes the cursor on every path.
                fileId = cursor.getLong(0);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileId;
    }

    /**
     * 将指定的文件移动到目标目录
     *
     * @param pastes 需要移动的文件
     * @param todir  目标路径
     * @return 始终返回 false
     */
    public static boolean moveFileData(List<FileModel> pastes, File todir) {
        int i = 0;
        for (i = 0; i < pastes.size(); i++) {
            FileModel file = pastes.get(i);
            // Each move is a File.renameTo, which only succeeds within one filesystem. The result
            // codes from renameFileData, including a name clash, are not passed back to the
            // caller.
            renameFileData(new File(file.getDisplayPath()), new File(todir.getAbsolutePath() + "/" + file.getName()));
        }
        return false;
    }

    /**
     * 新建文件夹 添加到指定目录
     *
     * @param Path   指定将要添加的路径
     * @param folder 文件夹名称
     * @return true 新建成功
     */
    public static boolean newFolderData(String Path, String folder) {
        // mkdirs also creates any missing parents. An existing path of either kind, file or
        // directory, returns false.
        File fpath = new File(Path + "/" + folder);
        if (fpath.exists()) {
            return false;
        }

        boolean isSucess = fpath.mkdirs();
        if (!isSucess) {
            return false;
        }
        return true;
    }

    /**
     * 对文件进行重命名
     *
     * @param from     原文件
     * @param toUri 新文件
     * @return 0 重命名成功 1 参数错误 2 名称冲突
     */
    public static int renameFileData(File from, File toUri) {
        int isSucess = 0;
        if (toUri != null) {
            File todir = toUri;
            File file = new File(todir.getAbsolutePath());
            // An existing target of either kind returns 2 without touching from, so renameTo is
            // never asked to replace an existing entry.
            if (!file.exists()) {// 目的路径无与重命名同名的文件或目录
                if (!from.renameTo(todir)) {
                    return 1;
                }
            } else {
                isSucess = 2;
                return isSucess;
            }
        } else {
            isSucess = 1;
            return isSucess;
        }
        return isSucess;
    }

}
