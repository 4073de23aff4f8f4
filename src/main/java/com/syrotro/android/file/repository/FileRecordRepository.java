/*
 * Stores per-path file records in a LitePal table, where a record type separates kinds of entry:
 * the public open methods use type 0 and the star methods use type 1. Each add deletes any row
 * with the same path and type before saving, so a path keeps at most one row per type. Reads turn
 * a select code into a record type and return an empty list rather than throwing, and most writes
 * swallow their exceptions. getFocus joins the two kinds by stamping each starred record with the
 * latest open time of its path.
 */
package com.syrotro.android.file.repository;

import android.content.ContentValues;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.syrotro.android.file.object.dao.FileRecordModel;
import com.syrotro.android.file.object.dao.ThumbnailRecordModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

public class FileRecordRepository {

    /**
     * Holder idiom: the singleton is built on the first getInstance call, and the JVM's class
     * initialization runs that construction once, even under concurrent calls.
     */
    private static class InstanceHolder {
        private static final FileRecordRepository INSTANCE = new FileRecordRepository();
    }

    public static FileRecordRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Moves every open record's time later by the given number of days, with one update per path.
     * For time 7, a record at T becomes T + 604,800,000 ms. Only type-0 rows change, because
     * getRecent reads type 0.
     */
    private void addDaysOfRecentFileRecordData(int time) {
        List<FileRecordModel> recent = getRecent();
        for (FileRecordModel fileRecordModel : recent) {
            long l = fileRecordModel.getRecordTime() + TimeUnit.DAYS.toMillis(time);
            ContentValues contentValues = new ContentValues();
            contentValues.put("recordTime", l);
            updateFileRecordData(contentValues, fileRecordModel.getDisplayPath(), fileRecordModel.getRecordTypeInt());
        }

    }


    /**
     * Delete-then-save replaces any earlier row for the same path and type. A failure is dropped
     * silently, so the caller cannot tell whether the row was written.
     */
    private void addRecord(@NonNull String displayPath, int recordType) {
        FileRecordModel fileRecordModel = FileRecordModel.newRecordModel(displayPath, recordType);
        try {
            LitePal.deleteAll(FileRecordModel.class, "displayPath = ? and recordType = ?",
                    fileRecordModel.getDisplayPath(), fileRecordModel.getRecordType());
            fileRecordModel.save();
        } catch (Exception e) {

        }

    }

    /**
     * Removes only rows of the given type, so a path starred and opened keeps its other row.
     */
    private void deleteRecord(@NonNull String displayPath, int recordType) {

        try {
            LitePal.deleteAll(FileRecordModel.class, "displayPath = ? and recordType = ?",
                    displayPath, String.valueOf(recordType));
        } catch (Exception e) {

        }
        try {
            List<FileRecordModel> fileRecordModels = LitePal.where("displayPath = ? ",
                    displayPath).find(FileRecordModel.class);
            for (FileRecordModel model : fileRecordModels) {

            }
        } catch (Exception e) {

        }
    }

    private void deleteRecordByType(int recordType) {
        try {
            LitePal.deleteAll(FileRecordModel.class, "recordType = ?", String.valueOf(recordType));
        } catch (Exception e) {

        }
    }

    /**
     * Maps the select code to a record type: 2 reads type 1, 5 reads type 2, and any other code,
     * such as the 3 used by getRecent, reads type 0. A failed query gives an empty list, never
     * null.
     */
    private List<FileRecordModel> getFileList(int selectType) {
        List<FileRecordModel> fileRecordModels = null;
        int recordType = 0;
        if (selectType == 2) {
            recordType = 1;
        } else if (selectType == 5) {
            recordType = 2;
        }
        try {
            fileRecordModels = LitePal.where("recordType = ?", String.valueOf(recordType))
                    .find(FileRecordModel.class);
        } catch (Exception e) {
            fileRecordModels = new ArrayList<>();
        }
        return fileRecordModels;
    }

    /**
     * A query failure reports false, the same as no match.
     */
    private boolean hasRecord(String displayPath, int recordType) {
        try {
            List<FileRecordModel> fileRecordModel = LitePal.where("displayPath = ? and recordType " +
                    "= ?", displayPath, String.valueOf(recordType)).find(FileRecordModel.class);
            return !fileRecordModel.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    private void updateFileRecordData(ContentValues contentValues, String path, int recordType) {
        try {
            LitePal.updateAll(FileRecordModel.class, contentValues, "displayPath = ? and recordType" +
                    " = ?", path, String.valueOf(recordType));
        } catch (Exception e) {

        }
    }

    public void addDayOfRecentFileRecordData() {
        addDaysOfRecentFileRecordData(1);
    }

    public void addMonthOfRecentFileRecordData() {
        addDaysOfRecentFileRecordData(30);
    }

    /**
     * Keeps one thumbnail row per path by deleting earlier rows first. It returns save's result,
     * or false if building or saving throws.
     */
    public boolean addThumbnailRecord(@NonNull String path, Bitmap bitmap) {
        try {
            ThumbnailRecordModel fileRecordModels = ThumbnailRecordModel.newRecordModel(path, bitmap);
            LitePal.deleteAll(ThumbnailRecordModel.class, "displayPath = ?",
                    fileRecordModels.getDisplayPath());
            return fileRecordModels.save();
        } catch (Exception e) {

            return false;
        }
    }

    public void addWeekOfRecentFileRecordData() {
        addDaysOfRecentFileRecordData(7);
    }

    public void deleteAllOpenRecord() {
        deleteRecordByType(0);
    }

    public void deleteAllStarRecord() {
        deleteRecordByType(1);
    }

    public void deleteOpenRecord(@NonNull String displayPath) {
        deleteRecord(displayPath, 0);
    }

    public void deleteStarRecord(@NonNull String displayPath) {
        deleteRecord(displayPath, 1);
    }

    /**
     * Reads the last open (type 0) row for the path. Any exception, including one from reading a
     * row that is not there, gives 0, which getFocus treats as no open time.
     */
    public long getFileOpenRecordTime(String displayPath) {
        try {
            FileRecordModel fileRecordModels = LitePal.where("displayPath = ? and recordType = ?",
                    displayPath, String.valueOf(0))
                    .findLast(FileRecordModel.class);
            return fileRecordModels.getRecordTime();
        } catch (Exception e) {

            return 0;
        }
    }

    public List<FileRecordModel> getFileRecordListByPath(String path) {
        List<FileRecordModel> fileRecordModels = null;
        try {
            fileRecordModels = LitePal.where("displayPath = ? ",
                    path).find(FileRecordModel.class);
        } catch (Exception e) {
            fileRecordModels = new ArrayList<>();
        }
        return fileRecordModels;
    }

    /**
     * Returns starred (type 1) records, each with its time replaced by its path's latest open time
     * when that time is not 0. Only the returned objects change; no save is called here.
     */
    public List<FileRecordModel> getFocus() {
        List<FileRecordModel> fileRecordModels = getFileList(2);
        for (FileRecordModel model : fileRecordModels) {
            long fileOpenRecordTime = getFileOpenRecordTime(model.getDisplayPath());
            if (fileOpenRecordTime != 0) {
                model.setRecordTime(fileOpenRecordTime);
            }
        }
        return fileRecordModels;
    }

    /**
     * getRecent and getRecords both read open (type 0) records through select code 3.
     */
    public List<FileRecordModel> getRecent() {
        return getFileList(3);
    }

    public List<FileRecordModel> getRecords() {
        return getFileList(3);
    }

    /**
     * Returns the last thumbnail row for the path, or null when the query throws.
     */
    public ThumbnailRecordModel getThumbnailRecord(String path) {
        try {
            return LitePal.where("displayPath = ? ",
                    path).findLast(ThumbnailRecordModel.class);
        } catch (Exception e) {

            return null;
        }
    }

    public boolean hasStarRecord(String displayPath) {
        return hasRecord(displayPath, 1);
    }

    public void recordOpen(@NonNull String displayPath) {
        addRecord(displayPath, 0);
    }

    public void recordStar(@NonNull String displayPath) {
        addRecord(displayPath, 1);
    }

    /**
     * Writes an open record with a random past time. v1 in [0, 6) picks a day range, with band
     * widths 1.5, 1.2, 1.1, 0.7 and 1.5, and a random offset of up to one day in seconds is then
     * added.
     */
    public void testRecordOpen(@NonNull String displayPath) {
        long now = System.currentTimeMillis();

        double v1 = Math.random() * 6;
        int dayAgo = 0;
        if (v1 < 1.5) {
//            当天
        } else if (v1 < 2.7) {
//            1-2天前
            dayAgo = (int) (Math.random() * 2) + 1;
        } else if (v1 < 3.8) {
//            3-6天前
            dayAgo = (int) (Math.random() * 4) + 3;
        } else if (v1 < 4.5) {
//            7-29天前
            dayAgo = (int) (Math.random() * 23) + 7;
        } else {
//            30天以上
            dayAgo = (int) (Math.random() * 1000) + 30;

        }
        // Example: dayAgo 3 and secondAgo 3600 give 259,200,000 + 3,600,000 = 262,800,000 ms.
        // dayAgo is at most 1029, so dayAgo*24*3600 stays within int before the 1000L factor
        // widens it to long.
        long secondAgo = (long) (Math.random() * 24 * 3600);
        long ago = dayAgo * 24 * 3600 * 1000L + secondAgo * 1000L;

        long time = now - ago;

        new File(displayPath).getName();
        FileRecordModel fileRecordModels = FileRecordModel.newRecordModel(displayPath,
                0, time);
        // Uses the same delete-then-save as addRecord, so the random time replaces any earlier
        // open row for the path.
        try {
            LitePal.deleteAll(FileRecordModel.class, "displayPath = ? and recordType = ?",
                    fileRecordModels.getDisplayPath(), fileRecordModels.getRecordType());
            fileRecordModels.save();
        } catch (Exception e) {

        }
    }

    /**
     * Applies the given column values to the open rows of the path; errors are swallowed.
     */
    public void updateOpenData(ContentValues contentValues, String path) {
        updateFileRecordData(contentValues, path, 0);
    }

    public void updateStarData(ContentValues contentValues, String path) {
        updateFileRecordData(contentValues, path, 1);
    }
}
