/*
 * Stores and queries file records through LitePal, or through an in-memory list once mock() has
 * been called. The mock flag is checked at the start of every operation, so the same calls work on
 * either store. A failure in the database calls is caught and ignored, leaving a no-op or an empty
 * list. getFiles(int) treats 127 as "no type filter", and getFiles(String) in mock mode reads a
 * substring search key from a LIKE-style pattern.
 */
package com.syrotro.android.file.repository.dao;

import androidx.annotation.NonNull;

import com.syrotro.android.file.object.dao.AndroidFile;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 使用litepal实现数据持久化
 */
public class FileDao implements IFileDao<AndroidFile> {

    /**
     * The JVM initialises the holder class, and so INSTANCE, only once: on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        private static final FileDao INSTANCE = new FileDao();
    }

    public static FileDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    //区别normal || mock
    private boolean mock = false;

    //mock状态下的存储集合
    private List<AndroidFile> mockedList;

    @Override
    public void delete(String filePath) {
        if (mock) {
            // Removes every mock entry whose path equals filePath; filePath.equals is called on
            // the argument, so it must not be null.
            mockedList.removeIf(sf -> filePath.equals(sf.getFilePath()));
            return;
        }
        try {


            // Loads every row whose filePath matches and deletes each one in turn; an exception
            // stops the loop and is ignored, so later rows may remain.
            LitePal
                    .where("filePath=?", filePath)
                    .find(AndroidFile.class).forEach(sfd -> {
                sfd.delete();

            });
        }catch (Exception e){

        }

    }

    @Override
    public void deleteAll() {

        if (mock) {
            mockedList.clear();
            return;
        }
        try {

            // Clears the whole AndroidFile table; a failure is ignored.
            LitePal.deleteAll(AndroidFile.class);
        }catch (Exception e){

        }

    }

    @Override
    public AndroidFile getFile(String filePath) {

        if (mock) {
            // Mock mode has no single-record lookup, so this path always returns null.
            return null;
        }
        try {

            // The path argument is passed to where() as the whole condition; any exception, or no
            // match, gives null.
            return LitePal
                    .where(filePath)
                    .findFirst(AndroidFile.class);
        }catch (Exception e){
            return null;
        }

    }

    @Override
    public @NonNull
    List<AndroidFile> getFiles(int fileType) {
        if (mock) {
            List<AndroidFile> results = new ArrayList<>();
            for (AndroidFile sf : mockedList) {
                // A fileType of 127 matches every entry; any other value needs an exact match, so
                // for example 2 keeps only entries whose type is 2.
                if (fileType == 127 || fileType == sf.getFileType()) {
                    results.add(sf);
                }
            }
            return results;
        } else {
            List<AndroidFile> files = new ArrayList<>();
            if (fileType == 127) {
                try {
                    // If the query throws, files keeps the empty list made above, so the result is
                    // never null.
                    files = LitePal.findAll(AndroidFile.class);

                }catch (Exception e){

                }
            } else {
                try {
                    files = LitePal
                            .where("fileType=?", String.valueOf(fileType))
                            .find(AndroidFile.class);
                }catch (Exception e){

                }

            }
            return files;
        }
    }

    @Override
    public @NonNull
    List<AndroidFile> getFiles(String filePathLike) {
        if (mock) {
            List<AndroidFile> results = new ArrayList<>();
            // A pattern such as "%/Download%" gives the key "/Download": the key starts after the
            // first % and ends at the next % or at the end of the string. A pattern with no %
            // returns an empty list.
            if (filePathLike.contains("%")) {
                int start = filePathLike.indexOf("%") + 1;
                int end = filePathLike.indexOf("%", start);
                if (end < 0) {
                    end = filePathLike.length();
                }
                String key = filePathLike.substring(start, end);
                for (AndroidFile sf : mockedList) {
                    if (sf.getFilePath().contains(key)) {
                        results.add(sf);
                    }
                }
            }
            return results;
        } else {
            List<AndroidFile> files = new ArrayList<>();

            try {
                // The argument is used directly as the where-clause, so the caller supplies a full
                // LitePal condition.
                files = LitePal
                        .where(filePathLike)
                        .find(AndroidFile.class);
            }catch (Exception e){

            }

            return files;
        }
    }

    @Override
    public void insertAll(List<AndroidFile> insertFiles) {

        if (mock) {
            mockedList.addAll(insertFiles);
            return;
        }
        try {
            // Saves the whole batch in one call; an exception is ignored, so the caller gets no
            // failure signal.
            LitePal.saveAll(insertFiles);
        }catch (Exception e){

        }

    }


    @Override
    public int insertFile(AndroidFile insertFile) {
        if (mock) {
            // ArrayList.add always returns true, so mock mode always reports 1.
            return mockedList.add(insertFile) ? 1 : 0;
        }
        // Unlike the other writes, this call is not wrapped in a try, so an exception from save()
        // reaches the caller.
        return insertFile.save() ? 1 : 0;
    }


    @Override
    public void mock() {
        // Each call replaces the list, so entries added in an earlier mock session are dropped.
        mock = true;
        mockedList = new ArrayList<>();
    }
}
