/*
 * Keeps the app's local records in a LitePal SQLite store: recently opened files, starred files,
 * convert history, common-folder order, location entries and opened text-file info. Opened and
 * starred files share the FileModel table and are told apart by a dataType value. Each save method
 * first deletes any row with the same display path, so every path keeps one row per kind.
 * getOpenData reads the star rows to mark which recent files are starred. Folder renumbering and
 * cache cleanup run on background threads and return before they finish.
 */
package com.syrotro.io.repository.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.syrotro.architecture.tools.Loger;
import com.syrotro.io.IOModule;
import com.syrotro.io.api.LocalDataSource;
import com.syrotro.io.file.BaseFileConfig;
import com.syrotro.io.model.CommonFolderInfo;
import com.syrotro.io.model.FileModel;
import com.syrotro.io.model.LocationInfo;
import com.syrotro.android.file.object.dao.OpenTxtFileInfo;
import com.syrotro.io.model.convent.ConvertFileHistoryModel;
import com.syrotro.android.file.repository.FileDataSourceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class LocalDataSourceImpl implements LocalDataSource {

    /**
     * dataType value for recently opened rows; it is passed as a string because LitePal binds
     * condition arguments as strings.
     */
    private final int openData = 0;
    /**
     * dataType value for starred rows in the same FileModel table.
     */
    private final int starData = 1;
    /**
     * Volatile so a background renumbering thread's reset to false is seen by the calling thread,
     * which drops any call made while a reset is running.
     */
    private volatile boolean resettingCommonFolderInfo = false;

    public LocalDataSourceImpl() {
    }

    public static LocalDataSourceImpl getInstance() {
        // The holder class is loaded on the first call, so the shared instance is built lazily and
        // only once.
        return InstanceHolder.getInstance8();
    }

    private static class InstanceHolder {
        private final static LocalDataSourceImpl INSTANCE = new LocalDataSourceImpl();

        static LocalDataSourceImpl getInstance8() {
            return INSTANCE;
        }
    }

    @Override
    public int clearOpenData() {
        // Removes every recently opened row and returns how many were deleted; starred rows, with
        // dataType 1, stay.
        String sql = "dataType = ? ";
        return LitePal.deleteAll(FileModel.class, sql, "" + openData);
    }

    @Override
    public int deleteOpenData(String path) {

        String sql = "displaypath = ? and dataType = ?";
        return LitePal.deleteAll(FileModel.class, sql, path, "" + openData);
    }

    @Override
    public int deleteStarData(String path) {

        String sql = "displaypath = ? and dataType = ?";
        return LitePal.deleteAll(FileModel.class, sql, path, "" + starData);
    }

    @Override
    public int deleteConvertData(String path) {

        String sql = "displaypath = ? and dataType = ?";
        return LitePal.deleteAll(ConvertFileHistoryModel.class, sql, path, "" + openData);
    }

    @Override
    public int updateOpenData(ContentValues values, String path) {
        String sql = "displaypath = ? and dataType = ?";
        return LitePal.updateAll(FileModel.class, values, sql, path, "" + openData);
    }

    @Override
    public int updateStarData(ContentValues values, String path) {
        String sql = "displaypath = ? and dataType = ?";
        return LitePal.updateAll(FileModel.class, values, sql, path, "" + starData);
    }

    @Override
    public int updateConvertData(ContentValues values, String path) {
        String sql = "displaypath = ? and dataType = ?";
        return LitePal.updateAll(ConvertFileHistoryModel.class, values, sql, path, "" + openData);
    }

    @Override
    public boolean saveStarData(FileModel fileModel, String fileid) {
        String appType;
        // The lowercased name is matched by suffix, e.g. "Report.DOCX" becomes "report.docx" and
        // maps to "1", "a.xlsx" to "0", "notes.pdf" to "3" and "a.png" to "-1".
        String extension = fileModel.getName().toLowerCase();
        if (extension.endsWith("xls") || extension.endsWith("xlsx") ||
                extension.endsWith("doc") || extension.endsWith("docx") ||
                extension.endsWith("ppt") || extension.endsWith("pptx") ||
                extension.endsWith("pps") || extension.endsWith("ppsx") ||
                extension.endsWith(".pdf")) {

            if (extension.endsWith("xls") || extension.endsWith("xlsx") ||
                    extension.endsWith("txt")) {
                //表格
                appType = "0";
            } else if (extension.endsWith("doc") || extension.endsWith("docx") ||
                    extension.endsWith("rtf")) {
                //文字
                appType = "1";
            } else if (extension.endsWith("ppt") || extension.endsWith("pptx") ||
                    extension.endsWith("pps") || extension.endsWith("ppsx")) {
                //演示
                appType = "2";
            } else {
                //pdf
                appType = "3";
            }
        } else {
            //不支持
            appType = "-1";
        }
        // Deleting first keeps one star row per path, so starring a file twice does not duplicate
        // it.
        Log.d("sampledev", "表象删除：" + deleteStarData(fileModel.getDisplayPath()));
        FileModel fileModel1 = new FileModel();
        // The time is the file's last-modified time on disk, which File gives as 0 when the path
        // does not exist.
        fileModel1.setTime(new File(fileModel.getDisplayPath()).lastModified() + "");
        fileModel1.setDisplayPath(fileModel.getDisplayPath());
        fileModel1.setName(fileModel.getName());
        fileModel1.setCloud(false);
        fileModel1.setIsstar(true);
        fileModel1.setSize(fileModel.getSize());
        fileModel1.setFileId(fileid);
        fileModel1.setAppType(appType);
        fileModel1.setDataType(starData);
        // A new row is inserted, so the result is false if LitePal fails to store it.
        return fileModel1.save();
    }

    @Override
    public boolean saveOpenData(FileModel fileModel, String fileid) {
        String appType;
        String extension = fileModel.getName().toLowerCase();
        if (extension.endsWith("xls") || extension.endsWith("xlsx") ||
                extension.endsWith("doc") || extension.endsWith("docx") ||
                extension.endsWith("ppt") || extension.endsWith("pptx") ||
                extension.endsWith("pps") || extension.endsWith("ppsx") ||
                extension.endsWith(".pdf")) {

            if (extension.endsWith("xls") || extension.endsWith("xlsx") ||
                    extension.endsWith("txt")) {
                //表格
                appType = "0";
            } else if (extension.endsWith("doc") || extension.endsWith("docx") ||
                    extension.endsWith("rtf")) {
                //文字
                appType = "1";
            } else if (extension.endsWith("ppt") || extension.endsWith("pptx") ||
                    extension.endsWith("pps") || extension.endsWith("ppsx")) {
                //演示
                appType = "2";
            } else {
                //pdf
                appType = "3";
            }
        } else {
            //不支持
            appType = "-1";
        }
        // Replaces any earlier open record for this path, so reopening a file moves it instead of
        // adding a second entry.
        deleteOpenData(fileModel.getDisplayPath());
        FileModel fileModel1 = new FileModel();
        // The current time is stored, and getOpenData sorts on it, so the file just opened comes
        // first.
        fileModel1.setTime("" + System.currentTimeMillis());
        fileModel1.setDisplayPath(fileModel.getDisplayPath());
        fileModel1.setName(fileModel.getName());
        fileModel1.setCloud(false);
        fileModel1.setFileId(fileid);
        fileModel1.setAppType(appType);
        fileModel1.setDataType(openData);
        return fileModel1.save();
    }

    @Override
    public boolean saveInitWelcomeData(Context context) {
        try {
            // Clears any stale welcome-document entries under the public Documents folder before
            // new ones are recorded.
            String yozoCloud = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "sampleCloud").getAbsolutePath();
            deleteOpenData(yozoCloud + "/欢迎使用示例套件.docx");
            deleteOpenData(yozoCloud + "/欢迎使用示例套件.pdf");
            deleteOpenData(yozoCloud + "/欢迎使用示例套件.pptx");
            // Only the first three asset names are used; if the folder lists fewer, the index
            // throws, the catch returns false, and entries saved before that remain.
            String[] initWelcomeData = context.getAssets().list(BaseFileConfig.MOULD_ASSETS_PATH);
            for (int i = 0; i < 3; i++) {
                FileModel fileModel = new FileModel();
                fileModel.setName(initWelcomeData[i]);
                fileModel.setDisplayPath(BaseFileConfig.CLOUD_DOWN_PATH + File.separator + initWelcomeData[i]);
                // File.length gives 0 if the file has not yet been copied to CLOUD_DOWN_PATH.
                fileModel.setSize("" + new File(fileModel.getDisplayPath()).length());
                saveOpenData(fileModel, "");
                // Asks the media store to rescan each path so the file becomes visible to other
                // apps.
                FileDataSourceImpl.getInstance().refreshMediaStoreScanner(context, fileModel.getDisplayPath());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public List<FileModel> getStarData() {
        return LitePal.where("dataType = ?", starData + "").find(FileModel.class);
    }

    @Override
    public List<FileModel> getOpenData() {
        List<FileModel> fileModelslist = new ArrayList<>();
        // Starred rows are loaded once here and used below to set each recent file's star flag.
        List<FileModel> fileModels = getStarData();
        // At most the 30 newest open rows are read; rows dropped by the filters below are not
        // replaced, so the list can hold fewer than 30.
        String sql = "select * from FileModel where dataType = ? order by time desc limit 30";
        Cursor cursor = LitePal.findBySQL(sql, "" + openData);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FileModel fileModel = new FileModel();
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String apptype = cursor.getString(cursor.getColumnIndex("apptype"));
                String iscloud = cursor.getString(cursor.getColumnIndex("iscloud"));
                String size = cursor.getString(cursor.getColumnIndex("size"));
                String displayPath = cursor.getString(cursor.getColumnIndex("displaypath"));

                fileModel.setName(name);
                fileModel.setTime(time);
                fileModel.setSize(size);
                fileModel.setAppType(apptype);
                fileModel.setDisplayPath(displayPath);
                // Skips records whose file is gone, cache files, and files under the template
                // download path.
                if (new File(fileModel.getDisplayPath()).exists() && !IOModule.isCacheFile(displayPath) && !displayPath.contains(BaseFileConfig.MOULD_DOWN_PATH)) {
                    // The cloud flag is true only when the column text is exactly "true".
                    if (Boolean.TRUE.toString().equals(iscloud)) {
                        fileModel.setCloud(true);
                    } else {
                        fileModel.setCloud(false);
                    }
                    // A recent file is marked starred when any star row has the same display path.
                    for (int i = 0; i < fileModels.size(); i++) {
                        if (fileModels.get(i).getDisplayPath().equals(fileModel.getDisplayPath())) {
                            fileModel.setIsstar(true);
                            break;
                        }
                        fileModel.setIsstar(false);
                    }
                    fileModelslist.add(fileModel);
                }

            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not it held rows.
        if (cursor != null) {
            cursor.close();
        }
        return fileModelslist;
    }

    @Override
    public boolean addLocalFolds(CommonFolderInfo commonFolderInfo) {
        return commonFolderInfo.save();
    }

    @Override
    public List<CommonFolderInfo> getLocalFolds() {
        // Folders come back in folderId order, the order set by moveLocalFolder and
        // resetCommonFolderInfo.
        return LitePal.order("folderId").find(CommonFolderInfo.class);
    }

    @Override
    public int getCountLocalFolds() {
        return LitePal.count(CommonFolderInfo.class);
    }

    @Override
    public int getMaxLocalFolds() {
        // Returns the largest folderId in use, which a caller can add to when appending a folder.
        return LitePal.max(CommonFolderInfo.class, "folderId", Integer.class);
    }

    @Override
    public boolean moveLocalFolder(CommonFolderInfo commonFolderInfo1, CommonFolderInfo commonFolderInfo2) {
        // Swaps the two folderIds, e.g. 2 and 5 become 5 and 2, so the two folders trade places in
        // getLocalFolds.
        int folderId = commonFolderInfo1.getFolderId();
        commonFolderInfo1.setFolderId(commonFolderInfo2.getFolderId());
        commonFolderInfo2.setFolderId(folderId);
        // With && the second save runs only if the first succeeds.
        return commonFolderInfo1.save() && commonFolderInfo2.save();
    }

    public void resetCommonFolderInfo(List<CommonFolderInfo> commonFolderInfos) {
        // An empty list returns at once, leaving the stored folders as they are.
        if (commonFolderInfos.isEmpty()) {
            return;
        }
        // A call made while a reset is running is dropped, not queued.
        if (resettingCommonFolderInfo) {
            return;
        }
        resettingCommonFolderInfo = true;
        // Work runs off the calling thread; the method returns before the rows are rewritten.
        new Thread(() -> {
            for (CommonFolderInfo commonFolderInfo : commonFolderInfos) {
                LocalDataSourceImpl.getInstance().deleteCommonFolder(commonFolderInfo);
            }
            // Renumbers folders 0, 1, 2 and so on in list order, so a list of three gets ids 0 to
            // 2 whatever ids they had before.
            int folderId = 0;
            for (CommonFolderInfo commonFolderInfo : commonFolderInfos) {
                commonFolderInfo.setFolderId(folderId++);
                LocalDataSourceImpl.getInstance().addLocalFolds(commonFolderInfo);
            }
            // Cleared only at the end, so later calls are accepted again only after all rows have
            // been re-added.
            resettingCommonFolderInfo = false;
        }).start();
    }

    @Override
    public List<LocationInfo> getLocData() {
        return LitePal.where("account = ? ", "").find(LocationInfo.class);
    }

    @Override
    public int deleteLocData(String locationName) {
        String sql = "locationName = ? ";
        // Deletes every location row with this name and returns the count.
        return LitePal.deleteAll(LocationInfo.class, sql, locationName);
    }

    @Override
    public int deleteCommonFolder(CommonFolderInfo commonFolderInfo) {
        return commonFolderInfo.delete();
    }

    @Override
    public void deleteCache(File cacheDir) {
        // Deletion runs on a new thread, so the caller does not wait on file I/O.
        new Thread(() -> {
            try {
                if (cacheDir.exists()) {
                    // Only direct entries of the folder are checked; subfolders are not walked.
                    File[] froms = cacheDir.listFiles();
                    for (File from : froms) {
                        // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, one week, which fits in an
                        // int; anything modified earlier than that is deleted.
                        if (System.currentTimeMillis() - from.lastModified() > 7 * 24 * 60 * 60 * 1000) {
                            Loger.i("缓存" + from.getName() + "删除" + from.delete());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public OpenTxtFileInfo getOpenedTxtFileInfo(String fileName) {
        List<OpenTxtFileInfo> list = LitePal.where("fileName = ?", fileName).find(OpenTxtFileInfo.class);
        // Returns the first matching row, or null when no row has this name.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public int deleteTxtFileInfo(String filePath) {
        String sql = "fileName = ?";
        // The given path is matched against the fileName column, the same key getOpenedTxtFileInfo
        // looks up.
        return LitePal.deleteAll(OpenTxtFileInfo.class, sql, filePath);
    }

    @Override
    public List<OpenTxtFileInfo> getOpenedTxtFiles() {
        return LitePal.findAll(OpenTxtFileInfo.class);
    }



    @Override
    public <T> List<T> getAllData(Class<T> clazz) {
        return LitePal.findAll(clazz);
    }

    @Override
    public <T> List<T> getOrderData(Class<T> clazz, String order) {
        return LitePal.order(order).find(clazz);
    }


    @Override
    public int deleteIdData(Class clazz, int id) {
        // Deletes the row of this model class whose id matches and returns the count.
        return LitePal.delete(clazz, id);
    }

    @Override
    public <T> int deleteConditionData(Class<T> clazz, String... condition) {
        // In LitePal's form the first string is the where clause and the rest fill its
        // placeholders.
        return LitePal.deleteAll(clazz, condition);
    }

    @Override
    public <T> List<T> getConditionData(Class<T> clazz,  String... condition) {
        return LitePal.where(condition).find(clazz);
    }

    @Override
    public <T> List<T> getConditionOrderData(Class<T> clazz, String order, String... condition) {
        // Filters with the condition strings, then sorts by the given order clause.
        return LitePal.where(condition).order(order).find(clazz);
    }

    @Override
    public <T> T getFirstConditionData(Class<T> clazz, String... condition) {
        // Returns only the first match for the condition.
        return LitePal.where(condition).findFirst(clazz);
    }
}
