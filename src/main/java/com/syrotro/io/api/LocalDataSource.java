/*
 * Declares, without implementing, the local store that callers use: file records picked by path
 * (opened, starred and converted), common folders, storage locations and text reading state. After
 * those come generic queries that take a model class, plus optional condition strings or an order
 * string. Removal and update calls return an int and save calls return a boolean; what those
 * values mean is left to the implementing class.
 */
package com.syrotro.io.api;

import android.content.ContentValues;
import android.content.Context;

import com.syrotro.android.file.object.dao.OpenTxtFileInfo;
import com.syrotro.io.model.CommonFolderInfo;
import com.syrotro.io.model.FileModel;
import com.syrotro.io.model.LocationInfo;

import java.io.File;
import java.util.List;

/**
 * The app's local records: recently opened and starred files, common folders, storage locations,
 * text reading state, and plain queries of any stored model (LocalDataSourceImpl).
 */
public interface LocalDataSource {
    int clearOpenData();
    int deleteOpenData(String path);
    int deleteStarData(String path);
    int deleteConvertData(String path);
    /**
     * The update calls pair a ContentValues map of new column values with the path that picks the
     * record to change.
     */
    int updateOpenData(ContentValues values, String path);
    int updateStarData(ContentValues values, String path);
    int updateConvertData(ContentValues values, String path);
    boolean saveStarData(FileModel fileModel, String fileid);
    boolean saveOpenData(FileModel fileModel, String fileid);
    boolean saveInitWelcomeData(Context context);
    List<FileModel> getStarData();
    List<FileModel> getOpenData();
    boolean addLocalFolds(CommonFolderInfo commonFolderInfo);
    List<CommonFolderInfo> getLocalFolds();
    int getCountLocalFolds();
    int getMaxLocalFolds();
    boolean moveLocalFolder(CommonFolderInfo commonFolderInfo1, CommonFolderInfo commonFolderInfo2);
    List<LocationInfo> getLocData();
    int deleteLocData(String locationName);
    int deleteCommonFolder(CommonFolderInfo commonFolderInfo);
    void deleteCache(File cacheDir);
    /**
     * Reading state is looked up by file name here, while deleteTxtFileInfo below removes it by
     * file path.
     */
    OpenTxtFileInfo getOpenedTxtFileInfo(String fileName);
    int deleteTxtFileInfo(String filePath);
    List<OpenTxtFileInfo> getOpenedTxtFiles();
    <T> List<T> getAllData(Class<T> clazz);
    <T> List<T> getOrderData(Class<T> clazz, String order);
    /**
     * Takes a raw Class and an int id, unlike the generic queries around it, so its result type
     * does not follow the class passed in.
     */
    int deleteIdData(Class clazz, int id);
    <T> int deleteConditionData(Class<T> clazz, String... condition);
    <T> List<T> getConditionData(Class<T> clazz, String... condition);
    <T> List<T> getConditionOrderData(Class<T> clazz, String order, String... condition);
    <T> T getFirstConditionData(Class<T> clazz, String... condition);
}
