/*
 * Reuses a local copy of a file that was opened through a content URI. saveFileInfo2DB stores a
 * hash key and the copy's path as ThirdPartyFileInfo rows in LitePal. getExistMatchingFile later
 * looks up that key, keeps rows whose paths still exist, sorts them newest first, and picks one by
 * comparing each copy's MD5 with the incoming MD5. MatchingType decides whether an unchanged copy
 * or an edited copy is wanted, and MatchingFileInfo returns the chosen path with that edited flag.
 * A database error, a missing match or a file that cannot be read and written all give null or
 * false instead of an exception.
 */
package com.syrotro.utils;

import android.net.Uri;
import android.util.Log;

import com.syrotro.android.file.object.dao.ThirdPartyFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

/**
 * ContentProvider 相关文件处理工具类。<br/>
 * 此工具类主要目的是将此次打开的文件与之前打开的文件相关联，如果之前打开过
 * 一样的文件，重复使用上次的文件。
 */
public class ContentProviderFileUtil {

    /**
     * 查找匹配文件的类型
     */
    public enum MatchingType {
        /**
         * 未编辑过的文件
         */
        NOTEDIT,
        /**
         * 可为编辑过的文件，也可是未编辑过的文件
         */
        ALL
    }

    /**
     * A null uri or md5, a failed query, no rows, no surviving file or a final file that is not
     * readable and writable all return null.
     */
    public static MatchingFileInfo getExistMatchingFile(
            Uri uri, String md5, MatchingType matchingType) {
        if (uri == null || md5 == null) {
            return null;
        }
        String fileId = getFileId(uri, md5);
        Log.i("OpenProcess", "getExistSameFile uri = " + Uri.decode(uri.toString())
                + ", fileId = " + fileId);
        // 判断数据库中是否有一样的 fileid。
        List<ThirdPartyFileInfo> idMatchingFiles = null;
        try {
            // Several rows can share one key, each with a different path, because saveFileInfo2DB
            // deduplicates on the key and path together.
            idMatchingFiles = LitePal.where("value = ?", fileId).find(ThirdPartyFileInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (idMatchingFiles.size() == 0) {
            // 没有
            Log.i("OpenProcess", "DB idMatchingFiles.size() == 0");
            return null;
        }

        // 查询记录对应的文件是否存在
        List<File> matchingFiles = new ArrayList<>();
        // Rows whose path no longer exists are skipped, but they stay in the database.
        for (int i = 0; i < idMatchingFiles.size(); i++) {
            ThirdPartyFileInfo idMatchingFile = idMatchingFiles.get(i);
            File file = new File(idMatchingFile.getPath());
            if (file.exists()) {
                // 目标文件存在
                Log.i("OpenProcess", "DB matching file" + i + " path = " + file.getAbsolutePath());
                matchingFiles.add(file);
            }
        }
        if (matchingFiles.size() == 0) {
            // 没有找到文件
            return null;
        }
        // 文件按修改时间从新到旧排序
        Collections.sort(matchingFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Orders the files newest first: a file modified at 2000 ms against one at 1000 ms
                // gives -1, so the 2000 ms file comes first.
                Date date1 = new Date(o1.lastModified());
                Date date2 = new Date(o2.lastModified());
                if (date1.equals(date2)) {
                    return 0;
                } else if (date1.before(date2)) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        File finalMatchingFile = null;
        boolean isEdited = false;
        // Scans newest to oldest and stops at the first hit. With incoming MD5 A and copies B then
        // A, ALL picks the B copy with isEdited true, while NOTEDIT picks the A copy with isEdited
        // false. Each candidate's contents are hashed until a match is found.
        for (int i = 0; i < matchingFiles.size(); i++) {
            File matchingFile = matchingFiles.get(i);
            String md5Matching = FileUtil.getFileMD5(matchingFile);
            boolean equals;
            if(matchingType == MatchingType.ALL) {
                equals = !md5.equals(md5Matching);
            } else {
                equals = md5.equals(md5Matching);
            }

            if (equals) {
                finalMatchingFile = matchingFile;
                isEdited = matchingType == MatchingType.ALL;
                break;
            }
        }
        // When ALL finds no copy that differs from the incoming MD5, it falls back to the newest
        // copy, with isEdited left false.
        if (finalMatchingFile == null) {
            if (matchingType == MatchingType.ALL) {
                // 默认取修改时间最新的一个
                finalMatchingFile = matchingFiles.get(0);
            } else {
                return null;
            }
        }
        // 符合条件的文件
        if (finalMatchingFile.isFile()
                && finalMatchingFile.canRead()
                && finalMatchingFile.canWrite()) {
            // Only the single chosen file is checked. If it fails the checks, the method returns
            // null without trying the other candidates.
            Log.i("OpenProcess", "DB final matching file path = "
                    + finalMatchingFile.getAbsolutePath()
                    + " is " + (isEdited ? "" : "not") + " edited !!!") ;
            return new MatchingFileInfo(finalMatchingFile.getAbsolutePath(), isEdited);
        } else {
            // 文件不存在，或不可写
            return null;
        }
    }

    /**
     * The key is the MD5 of the hashed URI string joined with md5. saveFileInfo2DB hashes its uri
     * argument plus md5 only once, so both produce the same key when that argument is already
     * getStringMD5 of the URI string.
     */
    public static String getFileId(Uri uri, String md5) {
        return FileUtil.getStringMD5(FileUtil.getStringMD5(uri.toString()) + md5);
    }

    public static boolean saveFileInfo2DB(String uri, String md5,
                                          String path) {
        String id = FileUtil.getStringMD5(uri + md5);
        List<ThirdPartyFileInfo> list = null;
        try {
            list = LitePal.where("value = ? and path = ?", id, path)
                    .find(ThirdPartyFileInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // A row matching both the key and the path counts as already saved and returns true
        // without inserting. Otherwise the result is whatever LitePal's save reports.
        if (list.size() > 0) {
            // 此条记录已经存在
            Log.i("OpenProcess", "DB insert id = " + id + ", path = " + path + ", exist !!!") ;
            return true;
        }
        ThirdPartyFileInfo thirdPartyFileInfo = new ThirdPartyFileInfo(id, path);
        return thirdPartyFileInfo.save();
    }

    /**
     * Immutable result that carries the chosen absolute path and whether that copy's MD5 differed
     * from the incoming one.
     */
    public static class MatchingFileInfo {
        /**
         * 目标文件路径
         */
        private final String filePath;
        /**
         * 目标文件是否编辑过
         */
        private final boolean isEdited;
        public MatchingFileInfo(String filePath, boolean isEdited) {
            this.filePath = filePath;
            this.isEdited = isEdited;
        }
        public String getFilePath() {
            return filePath;
        }
        public boolean isEdited() {
            return isEdited;
        }
    }
}
