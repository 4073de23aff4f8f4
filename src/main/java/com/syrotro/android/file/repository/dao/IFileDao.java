/*
 * Contract for a mockable store of file records, generic over the record type, with lookups by
 * path, by type code and by path pattern.
 */
package com.syrotro.android.file.repository.dao;

import androidx.annotation.NonNull;

import com.syrotro.android.file.repository.MockAble;

import java.util.List;

public interface IFileDao<File> extends MockAble {

    void delete(String filePath);

    void deleteAll();

    File getFile(String filePath);

    @NonNull List<File> getFiles(int fileType);

    @NonNull List<File> getFiles(String filePathLike);

    void insertAll(List<File> insertFiles);

    int insertFile(File insertFile);


}
