package com.syrotro.io.callback;

import com.syrotro.io.model.OfficeFile;

import java.util.List;

/**
 * fileType takes a FileType value. insertAll and deleteAll work on the local file cache.
 */
public interface IFileDao {
    /**
     * 数据查询
     *
     * @param fileType 文件类型
     * @return 查询到的结果
     */
    List<OfficeFile> getFiles(int fileType);

    /**
     * 插入数据操作
     *
     * @param listCache 缓存
     */
    void insertAll(List<OfficeFile> listCache);

    /**
     * delete the local files cache.
     */
    void deleteAll();
}
