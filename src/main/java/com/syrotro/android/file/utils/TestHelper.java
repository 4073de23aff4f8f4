/*
 * Simulates user actions on file records for testing. Each public action picks a random file or
 * record from FileRepository or FileRecordRepository, changes records directly or through
 * AidlFileSystem, and then calls DataObservable.notifyTestChanged so the owner can refresh.
 * RandomKit does the random pick and returns null for an empty list, in which case the action
 * returns without changing anything or notifying. The two deleteRandom actions also delete the
 * file itself from storage.
 */
package com.syrotro.android.file.utils;

import androidx.annotation.Nullable;

import com.syrotro.android.file.aidl.AidlFileSystem;
import com.syrotro.android.file.object.dao.AndroidFile;
import com.syrotro.android.file.object.dao.FileRecordModel;
import com.syrotro.android.file.repository.FileRecordRepository;
import com.syrotro.android.file.repository.FileRepository;
import com.syrotro.architecture.tools.Loger;

import java.io.File;
import java.util.List;
import java.util.Random;

public class TestHelper {
    private final DataObservable dataObservable;

    public TestHelper(DataObservable dataObservable) {
        this.dataObservable = dataObservable;
    }

    /**
     * Picks a uniformly random element; a null or empty list gives null. Each call builds a new
     * Random.
     */
    static class RandomKit<T> {
        @Nullable
        private T requireRandomKit(List<T> data) {
            if (data == null || data.isEmpty()) {
                return null;
            }
            return data.get(new Random().nextInt(data.size()));
        }
    }

    @Nullable
    private AndroidFile requireOfficeFile() {
        FileRepository repository = FileRepository.getInstance();
        List<AndroidFile> files = repository.getFiles(127);
        return new RandomKit<AndroidFile>().requireRandomKit(files);
    }

    /**
     * @return 随机Office文件
     */
    public static AndroidFile requireRandomOfficeFile() {
        // A static twin of requireOfficeFile that can be used without a TestHelper instance.
        FileRepository fileRepository = FileRepository.getInstance();
        List<AndroidFile> files = fileRepository.getFiles(127);
        return new RandomKit<AndroidFile>().requireRandomKit(files);
    }

    @Nullable
    private FileRecordModel requireRandomRecentFileRecord() {
        FileRecordRepository repository = FileRecordRepository.getInstance();
        List<FileRecordModel> files = repository.getRecent();
        return new RandomKit<FileRecordModel>().requireRandomKit(files);
    }

    @Nullable
    private FileRecordModel requireRandomStarFileRecord() {
        FileRecordRepository repository = FileRecordRepository.getInstance();
        List<FileRecordModel> files = repository.getFocus();
        return new RandomKit<FileRecordModel>().requireRandomKit(files);
    }

    /**
     * 模拟操作：新增一条随机最近使用文件
     */
    public void addRandomRecentFileRecord() {
        AndroidFile file = requireOfficeFile();
        if (file == null) {
            return;
        }
        // The open is recorded through AidlFileSystem, and the observer is notified right after
        // execute returns.
        AidlFileSystem.execute(fileSdk -> fileSdk.testRecordFileOpen(file.getFilePath()));
        dataObservable.notifyTestChanged();
    }

    /**
     * 模拟操作：新增一条随机星标文件
     */
    public void addRandomStarFileRecord() {
        AndroidFile file = requireOfficeFile();
        if (file == null) {
            return;
        }
        FileRecordRepository.getInstance().recordStar(file.getFilePath());
        dataObservable.notifyTestChanged();
    }

    /**
     * 模拟操作：删除一条随机最近使用
     */
    public void deleteRandomRecentFileRecord() {
        FileRecordModel record = requireRandomRecentFileRecord();
        if (record == null) {
            return;
        }
        AndroidFile file = AndroidFile.Builder.from(record);
        File realFile = new File(file.getFilePath());
        // The file on disk is removed first. Whether or not that succeeds, the record is still
        // deleted and the observer notified.
        if (realFile.exists() && realFile.delete()) {
            Loger.d("物理删除成功");
        }
        final String path = file.getFilePath();
        AidlFileSystem.execute(fileSdk -> fileSdk.deleteFileRecord(path));
        Loger.d("逻辑记录删除成功");
        dataObservable.notifyTestChanged();
    }

    /**
     * 模拟操作：删除一条随机星标文件
     */
    public void deleteRandomStarFileRecord() {
        FileRecordModel record = requireRandomStarFileRecord();
        if (record == null) {
            return;
        }
        // Builds an AndroidFile from the record only to get its path for the deletes below.
        AndroidFile file = AndroidFile.Builder.from(record);
        File realFile = new File(file.getFilePath());
        if (realFile.exists()) {
            if (realFile.delete()) {
                Loger.d("物理删除成功");
            }
        }
        // Removes the path from the file repository and from both the open and star records.
        FileRepository.getInstance()
                .delete(file.getFilePath());
        FileRecordRepository.getInstance()
                .deleteOpenRecord(file.getFilePath());
        FileRecordRepository.getInstance()
                .deleteStarRecord(file.getFilePath());
        Loger.d("逻辑记录删除成功");
        dataObservable.notifyTestChanged();
    }

    /**
     * 模拟操作：删除所有最近使用记录
     */
    public void removeAllFileOpenRecord() {
        // The random file is never used; it only gates the action. If getFiles(127) returns no
        // file, no record is deleted.
        AndroidFile file = requireOfficeFile();
        if (file == null) {
            return;
        }
        FileRecordRepository.getInstance()
                .deleteAllOpenRecord();
        dataObservable.notifyTestChanged();
    }

    /**
     * 模拟操作：删除所有文件记录
     */
    public void removeAllFileRecord() {
        // Uses the same gate as removeAllFileOpenRecord, and clears open records before star
        // records.
        AndroidFile file = requireOfficeFile();
        if (file == null) {
            return;
        }
        FileRecordRepository.getInstance()
                .deleteAllOpenRecord();
        FileRecordRepository.getInstance()
                .deleteAllStarRecord();
        dataObservable.notifyTestChanged();
    }

    /**
     * 模拟操作：删除所有星标文件
     */
    public void removeAllFileStarRecord() {
        AndroidFile file = requireOfficeFile();
        if (file == null) {
            return;
        }
        FileRecordRepository.getInstance()
                .deleteAllStarRecord();
        dataObservable.notifyTestChanged();
    }

    /**
     * 模拟操作：删除一条随机最近使用记录
     */
    public void removeRandomRecentFileRecord() {
        FileRecordModel record = requireRandomRecentFileRecord();
        if (record == null) {
            return;
        }
        // Unlike deleteRandomRecentFileRecord, this removes only the record, keyed by
        // getDisplayPath, and leaves the file on disk.
        FileRecordRepository.getInstance()
                .deleteOpenRecord(record.getDisplayPath());
        dataObservable.notifyTestChanged();
    }

    /**
     * 模拟操作：删除一条随机星标记录
     */
    public void removeRandomStarFileRecord() {
        FileRecordModel record = requireRandomStarFileRecord();
        if (record == null) {
            return;
        }
        // Removes only the star record, keyed by display path; the file and its open record stay.
        FileRecordRepository.getInstance()
                .deleteStarRecord(record.getDisplayPath());
        dataObservable.notifyTestChanged();
    }

    /**
     * May return null when getFiles(127) returns no files.
     */
    public AndroidFile requireOneOfficeFile() {
        return requireOfficeFile();
    }

    public File requireOneRecentFile() {
        FileRecordModel model = requireRandomRecentFileRecord();
        // Returns null when there are no recent records, because the lookup returns null then.
        if (model == null) {
            return null;
        }
        // The File is built from the display path and is not checked for existence.
        return new File(model.getDisplayPath());
    }

    /**
     * Implemented by the owner of this helper and called at the end of every action that gets past
     * its null check.
     */
    public interface DataObservable {
        void notifyTestChanged();
    }
}
