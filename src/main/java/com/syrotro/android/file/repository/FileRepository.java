/*
 * Keeps a local index of files, found through MediaStore queries on external storage, and answers
 * path lookups and name searches from that index. Creating the singleton registers a content
 * observer and subscribes to its event stream, so an "mtp" event starts an asynchronous refresh. A
 * refresh runs one query per selection string and keeps each row whose suffix passes
 * OfficeFileBO's filter, whose file exists and is not a cache file or a directory. It then deletes
 * the whole index, inserts the kept files and stores the refresh time in shared preferences.
 * updateRepository runs this asynchronously with optional progress and UI callbacks, and the deep
 * methods run it blocking through updateRepositorySynchronized before reading. searchHomeOnly
 * instead searches the records kept by FileRecordRepository.
 */
package com.syrotro.android.file.repository;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.android.file.AndroidFileModule;
import com.syrotro.android.file.object.bo.OfficeFileBO;
import com.syrotro.android.file.object.dao.AndroidFile;
import com.syrotro.android.file.object.dao.FileRecordModel;
import com.syrotro.android.file.repository.dao.FileDao;
import com.syrotro.android.file.repository.dao.IFileDao;
import com.syrotro.android.file.repository.observer.MediaStoreObserver;
import com.syrotro.android.file.repository.observer.YozoFileObserver;
import com.syrotro.android.file.utils.ProgressCallback;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.android.file.utils.SupportFileFormatUtil;
import com.syrotro.architecture.manager.AppLiveDataManager;
import com.syrotro.architecture.manager.FileTaskInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.RxBaseHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileRepository implements MockAble {
    private final Disposable msRefreshDisposable;
    private final ContentResolver contentResolver;
    private final YozoFileObserver fileObserver;
    private boolean sendBroadcastEnabled = true;

    private final IFileDao<AndroidFile> fileDao;

    /**
     * Each selection string is built once per instance and serves as the WHERE clause of one
     * MediaStore query.
     */
    private final String docSelectString = SupportFileFormatUtil.getDataBaseSelectString(1);
    private final String pdfSelectString = SupportFileFormatUtil.getDataBaseSelectString(8);
    private final String pptSelectString = SupportFileFormatUtil.getDataBaseSelectString(4);
    private final String excelSelectString = SupportFileFormatUtil.getDataBaseSelectString(2);
    private final String txtSelectString = SupportFileFormatUtil.getDataBaseSelectString(16);
    private final String zipSelectString = SupportFileFormatUtil.getDataBaseSelectString(36);

    /**
     * Only these four columns are fetched, and the refresh code reads DATA and _ID from them.
     */
    private final String[] projection = {MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns._ID, MediaStore
            .Files.FileColumns.DISPLAY_NAME};

    /**
     * Queries go to the external files table, while the observer watches the wider external media
     * root with descendants included.
     */
    private final Uri uri = MediaStore.Files.getContentUri("external");
    private final Uri observeUri = Uri.parse("content://media/external/");

    /**
     * Every cursor lists the most recently modified files first.
     */
    private final String sort = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";

    /**
     * Runs once, through the holder, after all field initializers, including the transformer and
     * the query list. The MediaStoreObserver stream is mapped and handled on computation threads.
     */
    private FileRepository(IFileDao<AndroidFile> fileDao) {
        this.fileDao = fileDao;
        this.contentResolver = AndroidFileModule.getContext().getContentResolver();
        contentResolver.registerContentObserver(observeUri, true, MediaStoreObserver.getInstance());
        msRefreshDisposable = MediaStoreObserver.getInstance().mediaStorePp.observeOn(Schedulers.computation()).subscribeOn(Schedulers.computation()).subscribe(s -> handleMediaStoreEvent(s));
        fileObserver = YozoFileObserver.getInstance();
        fileObserver.startWatching();
    }

    /**
     * Only Transport.MTP refreshes; "unmtp" and any other string are ignored.
     */
    private void handleMediaStoreEvent(String s) throws Exception {
        if (s.equals(Transport.MTP)) {
            updateRepository();
        }
    }

    /**
     * Turns each selection string into a cursor over the files table. subscribeOn a new thread
     * gives every query its own thread, so merged or zipped queries run concurrently. A null
     * cursor becomes an error that ends the combined stream.
     */
    private final ObservableTransformer<String, Cursor> transformerWithContentResolver =
            new ObservableTransformer<String, Cursor>() {
                @NonNull
                @Override
                public ObservableSource<Cursor> apply(Observable<String> upstream) {
                    return upstream.map(s -> {
                        Cursor query = contentResolver.query(uri, projection, s, null, sort);
                        if (query == null) {
                            throw new Exception("cursor is null");
                        } else {
                            return query;
                        }
                    }).subscribeOn(Schedulers.newThread());
                }
            };

    /**
     * Used by the blocking refresh. The index is cleared before any row is read, so it stays empty
     * until insertAll runs. Every cursor, empty or not, is closed, and the true result only lets
     * the call sit inside map.
     */
    private Boolean replaceFilesFromCursors(List<Cursor> list) throws Exception {
        fileDao.deleteAll();
        List<AndroidFile> androidFiles = new ArrayList<>();
        for (Cursor cursor : list) {
            if (cursor.getCount() == 0) {
                cursor.close();
                continue;
            }
            while (cursor.moveToNext()) {

                String path = cursor.getString(cursor.getColumnIndex(MediaStore
                        .Files.FileColumns.DATA));
                // The suffix is everything after the last dot: "/d/a.docx" gives "docx", and a
                // path with no dot gives the whole path, which the suffix filter then judges.
                final String substring = path.substring(path.lastIndexOf(".") + 1);
                cursor.getString(cursor.getColumnIndex(MediaStore
                        .Files.FileColumns._ID));
                boolean status;

                File srcFile = new File(path);
                if (OfficeFileBO.fileSuffixFilter(substring) && srcFile.exists() &&
                        !OfficeFileBO.cacheFileFilter(path) && !srcFile.isDirectory()) {
                    status = true;
                } else {
                    status = false;

                }
                if (!status) {
                    continue;
                }
                androidFiles.add(AndroidFile.Builder.fromHome(path));

            }
            cursor.close();

        }
        fileDao.insertAll(androidFiles);

        SharedPreferencesUtil.getInstance(AndroidFileModule.getContext()).putLongSP(LAST_UPDATE_TIME, System.currentTimeMillis());
        return true;
    }

    /**
     * Single quotes are doubled before the LIKE clause is built, so "it's" becomes filePath like
     * '%it''s%' and matches paths containing the text anywhere.
     */
    private List<AndroidFile> getFileBySearchFileName(@NonNull String str) {
        //模糊查询
        String bt = "filePath like '%" + str.replace("'", "''") + "%'";
        return fileDao.getFiles(bt);
    }

    private static final String LAST_UPDATE_TIME = "LastUpdateTime";
    private boolean enableZip = true;

    /**
     * The first getInstance call builds the repository over FileDao's instance, which registers
     * the observer and starts file watching.
     */
    private static class InstanceHolder {
        private static final FileRepository INSTANCE
                = new FileRepository(FileDao.getInstance());
    }

    public static FileRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Emits each cursor as soon as its query finishes, so the order of formats is not fixed. The
     * zip selection is left out while zip is disabled.
     */
    private Observable<Cursor> mergeQuery() {

        List<Observable<Cursor>> cursorObservables = new ArrayList<>();

        for (String s : mergeQueryList) {
            if (!enableZip && s.equals(zipSelectString)) {
                continue;
            }
            Loger.w(s);
            Observable<Cursor> cursor =
                    Observable.just(s).compose(transformerWithContentResolver);
            cursorObservables.add(cursor);
        }
        return Observable.merge(cursorObservables);
    }

    /**
     * Must stay declared after the selection-string fields, because instance initializers run in
     * textual order and an earlier position would fill the array with nulls.
     */
    private final String[] mergeQueryList = new String[]{docSelectString,
            pdfSelectString,
            pptSelectString,
            excelSelectString,
            txtSelectString,
            zipSelectString,};


    public void delete(String path) {
        fileDao.delete(path);
    }

    public void deleteAll() {
        fileDao.deleteAll();
    }

    /**
     * Affects only refreshes started afterwards; both query builders and the progress divisor read
     * this flag.
     */
    public void disableZip() {
        enableZip = false;
    }

    public void enableZip() {
        enableZip = true;
    }


    public AndroidFile getFile(String path) {
        return fileDao.getFile(path);

    }

    /**
     * Matches filePath exactly with single quotes doubled, so "it's.docx" becomes filePath =
     * 'it''s.docx'.
     */
    public AndroidFile getFileByPath(String path) {
        String bt = "filePath = '" + path.replace("'", "''") + "'";
        return fileDao.getFile(bt);
    }

    public List<AndroidFile> getFiles(int folderType) {
        return fileDao.getFiles(folderType);
    }

    /**
     * Refreshes the repository and then reads the files; this is a blocking method, note the thread
     *
     * @param folderType the folder type
     * @return the files deeply
     */
    public List<AndroidFile> getFilesDeeply(int folderType) {
        updateRepositorySynchronized();
        return getFiles(folderType);
    }

    /**
     * Holds the time written by the latest completed refresh or single-file insert.
     */
    public long getLastUpdateTime() {
        return SharedPreferencesUtil.getInstance(AndroidFileModule.getContext()).getLongSP(LAST_UPDATE_TIME);
    }

    public int insertFile(AndroidFile androidFile) {
        return fileDao.insertFile(androidFile);
    }

    /**
     * The time is stored only when the lookup yields a file.
     */
    public void insertFileWithUriStr(String uriStr) {
        Uri uri = Uri.parse(uriStr);
        AndroidFile file = querySingleFile(uri);
        if (file != null) {
            insertFile(file);
            SharedPreferencesUtil.getInstance(AndroidFileModule.getContext()).putLongSP(LAST_UPDATE_TIME, System.currentTimeMillis());
        }
    }

    @Override
    public void mock() {
        fileDao.mock();
    }

    /**
     * Notify media store file changed.
     *
     * @param context  the context
     * @param pathList the path list
     */
    public void notifyMediaStoreFileChanged(Context context, String[] pathList) {
        // Asks the media scanner to rescan the given paths, with no MIME types and no completion
        // callback.
        MediaScannerConnection.scanFile(context, pathList,
                null,
                null);
    }

    /**
     * The cursor is closed in finally whether reading succeeds or throws, and exceptions are
     * printed, not rethrown.
     */
    public AndroidFile querySingleFile(Uri uri) {
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore
                            .Files.FileColumns.DATA));
                    path.substring(path.lastIndexOf(".") + 1);
                    cursor.getString(cursor.getColumnIndex(MediaStore
                            .Files.FileColumns._ID));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public List<AndroidFile> search(@NonNull String content) {
        return getFileBySearchFileName(content);

    }

    /**
     * Search deeply list.
     *
     * @param content the content  A blocking method ,must not call in UI thread
     * @return the list
     */

    public List<AndroidFile> searchDeeply(@NonNull String content) {
        // Blocks until every query and the rewrite finish, so the search reads a freshly built
        // index.
        updateRepositorySynchronized();

        return getFileBySearchFileName(content);

    }


    /**
     * Takes starred records first, then open records, and keeps each one whose display path
     * contains the text, matching case. Duplicates are dropped by the built file path, so the
     * first occurrence wins.
     */
    public List<AndroidFile> searchHomeOnly(@NonNull String content) {
        List<AndroidFile> list = new ArrayList<>();
        List<String> repeat = new ArrayList<>();
        List<FileRecordModel> all = new ArrayList<>();

        all.addAll(FileRecordRepository.getInstance().getFocus());

        all.addAll(FileRecordRepository.getInstance().getRecords());
        for (FileRecordModel record : all) {
            if (record.getDisplayPath().contains(content)) {

                AndroidFile androidFile = AndroidFile.Builder.fromHome(record.getDisplayPath());
                final String filePath = androidFile.getFilePath();

                if (repeat.contains(filePath)) {
                    continue;
                }
                repeat.add(filePath);
                list.add(androidFile);

            }
        }
        return list;

    }

    public void updateRepository() {
        updateRepository(null);
    }

    public void updateRepository(@Nullable Runnable uiRun) {
        updateRepository(uiRun, null);
    }

    /**
     * The lock covers only building the streams and subscribing. Queries run on new threads and
     * results on io threads, so this returns before the refresh ends, and the database rewrite
     * happens outside the lock.
     */
    public void updateRepository(@Nullable Runnable uiRun, @Nullable ProgressCallback progressCallback) {
        synchronized (this) {
            // A one-element array so the anonymous observer can read the count: 6 with zip
            // enabled, otherwise 5.
            final int[] finalCursorListSize = {mergeQueryList.length};
            if (!enableZip) {
                finalCursorListSize[0]--;
            }
            mergeQuery().observeOn(Schedulers.io()).subscribe(new Observer<Cursor>() {
                        // cursorNow counts only non-empty cursors, since empty ones return before
                        // the increment. result gathers rows from all cursors and is written once,
                        // in onComplete.
                        private int cursorNow = 0;
                        private Disposable disposable;
                        private final List<AndroidFile> result = new ArrayList<>();

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposable = d;
                            cursorNow = 0;
                        }

                        @Override
                        public void onNext(@NonNull Cursor cursor) {

                            int count = cursor.getCount();
                            if (count == 0) {
                                cursor.close();
                                return;
                            }
                            while (cursor.moveToNext()) {
                                if (progressCallback != null) {
                                    int pos = cursor.getPosition() + 1;
                                    if (pos != 0) {
                                        // Each query owns an equal share of 100. With 6 queries
                                        // the share is 16.67, so row 50 of 100 after two non-empty
                                        // cursors gives 16.67*50/100 + 16.67*2 = 41.67.
                                        float forOne = 100f / finalCursorListSize[0];
                                        float p = (forOne * pos / count) + forOne * (cursorNow);
                                        progressCallback.onProgress(p, pos, count);
                                    }
                                }
                                final String path = cursor.getString(cursor.getColumnIndex(MediaStore
                                        .Files.FileColumns.DATA));
                                final String substring = path.substring(path.lastIndexOf(".") + 1);
                                cursor.getString(cursor.getColumnIndex(MediaStore
                                        .Files.FileColumns._ID));
                                boolean status;

                                File srcFile = new File(path);
                                if (OfficeFileBO.fileSuffixFilter(substring) && srcFile.exists() &&
                                        !OfficeFileBO.cacheFileFilter(path) && !srcFile.isDirectory()) {
                                    status = true;
                                } else {
                                    status = false;

                                }
                                if (!status) {
                                    continue;
                                }
                                result.add(AndroidFile.Builder.fromHome(path));

                            }
                            cursorNow++;
                            cursor.close();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // On error only a log line is written: the index is untouched, no time
                            // is stored and uiRun does not run.
                            Loger.e(e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            // Replacement happens only after every cursor has arrived, so the old
                            // index stays readable during the scan. Then uiRun is posted to the UI
                            // thread and a media_scan task is posted for LiveData observers.
                            fileDao.deleteAll();
                            fileDao.insertAll(result);
                            SharedPreferencesUtil.getInstance(AndroidFileModule.getContext()).putLongSP(LAST_UPDATE_TIME, System.currentTimeMillis());
                            if (sendBroadcastEnabled) {
                                sendBroadcastEnabled = false;
                            }
                            if (uiRun != null) {
                                RxBaseHelper.runUI(uiRun);
                            }
                            if (disposable != null) {
                                disposable.dispose();
                            }
                            AppLiveDataManager.getInstance().asynTaskLiveData.postValue(new FileTaskInfo(FileTaskInfo.Type.media_scan));

                        }
                    }
            );
        }
    }

    /**
     * Builds the same queries as mergeQuery but waits for each to emit its one cursor and packs
     * them into one list. delayError is on and the buffer size equals the query count.
     * CursorListPassthrough then logs the list size.
     */
    private Observable<List<Cursor>> zipQuery() {
        List<Observable<Cursor>> cursorObservables = new ArrayList<>();
        for (String s : mergeQueryList) {
            if (enableZip || !s.equals(zipSelectString)) {
                cursorObservables.add(Observable.just(s).compose(transformerWithContentResolver));
            }
        }
        Observable<Cursor>[] observable = new Observable[cursorObservables.size()];
        int i = 0;
        for (Observable<Cursor> cursorObservable : cursorObservables) {
            observable[i++] = cursorObservable;
        }
        return Observable.zipArray((Object[] observableValue) -> {
            List<Cursor> list = new ArrayList<>();
            for (Object cursorTemp : observableValue) {
                if (cursorTemp instanceof Cursor) {
                    list.add((Cursor) cursorTemp);
                }
            }
            // 处理所有Observable的返回值
            return list;
        }, true, cursorObservables.size(), observable).map(CursorListPassthrough.INSTANCE);
    }

    /**
     * Uses the same instance monitor as updateRepository's block. blockingFirst holds the calling
     * thread until replaceFilesFromCursors finishes, and an error from a query or the rewrite is
     * rethrown to the caller.
     */
    private synchronized void updateRepositorySynchronized() {
        zipQuery().map(cursorList -> replaceFilesFromCursors(cursorList)).blockingFirst();
    }
}
