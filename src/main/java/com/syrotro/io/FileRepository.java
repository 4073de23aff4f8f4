/*
 * Finds office documents through MediaStore and keeps a database table of them up to date through
 * IFileDao. One instance is built lazily; its constructor registers an observer on the external
 * media URI and starts a rescan whenever that observer emits "mtp". A rescan runs five MediaStore
 * queries, one per document kind, each on its own thread. It merges the cursors, keeps rows whose
 * file still exists, has a supported suffix and is not a cache file, and reports batches of 200 to
 * the ProgressCallback. When every query completes, it replaces the table's contents. getFiles
 * reads the table back as FileModel objects that carry the stored ids.
 */
package com.syrotro.io;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syrotro.io.callback.IFileDao;
import com.syrotro.io.callback.ProgressCallback;
import com.syrotro.io.file.FileDao;
import com.syrotro.io.file.MediaStoreObserver;
import com.syrotro.io.file.YozoFileObserver;
import com.syrotro.io.model.FileModel;
import com.syrotro.io.model.OfficeFile;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责本地文件检索并写入数据库
 */
public class FileRepository{

    public PublishSubject<Boolean> dbRefreshSubject;
    private boolean sendBroadcastEnabled = true;
    private Disposable msRefreshDisposable;
    private YozoFileObserver fileObserver;
    private ContentResolver contentResolver;
    private final LocalBroadcastManager lbm;
    private IFileDao fileDao;
    /**
     * The columns each scan query returns; onNext reads only DATA and _ID by name.
     */
    private final String[] projection = new String[] {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME};
    /**
     * The LIKE patterns also match longer extensions, e.g. '%.doc%' takes both a.doc and a.docx.
     * The NOT LIKE clause drops any path with a segment that starts with a dot, such as
     * /sdcard/.cache/a.doc.
     */
    private final String docSelc = "(_data LIKE '%.doc%' or _data LIKE '%.dot%' or _data LIKE '%.wpt%' or _data LIKE '%.wps%') and _data NOT LIKE '%/.%'";
    private final String pdfSelc = "_data LIKE '%.pdf%' and _data NOT LIKE '%/.%'";
    private final String pptSelc = "(_data LIKE '%.ppt%' or _data LIKE '%.pot%' or _data LIKE '%.dps%' or _data LIKE '%.dpt%') and _data NOT LIKE '%/.%'";
    private final String execlSelc = "(_data LIKE '%.xls%' or _data LIKE '%.xlt%' or _data LIKE '%.et%') and _data NOT LIKE '%/.%'";
    private final String selection = "_data like '%.ppt' or _data like '%.pptx' and _data NOT LIKE '%/.%' or mime_type = 'application/pdf' or mime_type = 'application/msword' or mime_type = 'application/vnd.openxmlformats-officedocument.wordprocessingml.document' or mime_type = 'application/vnd.ms-powerpoint' or mime_type = 'application/vnd.openxmlformats-officedocument.presentationml.presentation' or mime_type = 'application/vnd.openxmlformats-officedocument.spreadsheetml.sheet' or mime_type = 'application/vnd.ms-excel' or mime_type = 'text/plain'";
    private final String txtSelc = "_data LIKE '%.txt%'  and _data NOT LIKE '%/.%'";
    private final String zipSelc = "_data LIKE '%.zip%' or _data LIKE '%.rar%' or _data LIKE '%.gz%' or _data LIKE '%.7z%' or _data LIKE '%.tar%'";
    private final Uri uri = MediaStore.Files.getContentUri("external");
    private final Uri observeUri = Uri.parse("content://media/external/");
    /**
     * Newest files come first within each query's cursor; across queries, rows arrive in whatever
     * order the merged threads deliver them.
     */
    private final String sort = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";

    /**
     * Turns a selection string into a MediaStore cursor on a fresh thread; a null cursor becomes
     * an error, which ends the whole merged scan.
     */
    private ObservableTransformer<String, Cursor> transformerWithContentResolver = new ObservableTransformer<String, Cursor>() {
        @Override
        public ObservableSource<Cursor> apply(Observable<String> upstream) {
            return upstream.map(s -> {
                        Cursor cursor = contentResolver.query(uri, projection, s, null, sort);
                        if (cursor == null) {
                            throw new Exception("cursor is null");
                        }
                        return cursor;
                    }
            ).subscribeOn(Schedulers.newThread());
        }
    };

    /**
     * Needs IOModule.configApplication to have run first, because both the content resolver and
     * the broadcast manager come from IOModule.getContext(). The second argument of
     * registerContentObserver, true, also reports changes under every path below observeUri.
     */
    private FileRepository(IFileDao dao){
        fileDao = dao;
        contentResolver = IOModule.getContext().getContentResolver();
        contentResolver.registerContentObserver(observeUri, true, MediaStoreObserver.getInstance());
        msRefreshDisposable = MediaStoreObserver.getInstance().mediaStorePp.
                observeOn(Schedulers.computation()).
                subscribeOn(Schedulers.computation()).
                subscribe(s -> {
                    // Only the "mtp" message from the media store observer starts a rescan, with
                    // no callback; other strings are ignored.
                    if (s.equals("mtp")) {
                        Log.d("localfile", "MediaStoreObserver update");
                        updateRepository(null);
                    }
                });
        fileObserver = YozoFileObserver.getInstance();
        fileObserver.startWatching();
        lbm = LocalBroadcastManager.getInstance(IOModule.getContext());
    }

    /**
     * Loads the stored records for one type and wraps each path in a FileModel that carries the
     * record's id. If any step throws, the list built so far is returned instead of the exception.
     */
    public List<FileModel> getFiles(int fileType) {
        List<File> files = new ArrayList<>();
        List<FileModel> fileModels = new ArrayList<>();
        try {
            List<OfficeFile> docs = fileDao.getFiles(fileType);
            for (OfficeFile d : docs) {
                files.add(new File(d.getFilePath()));
            }
            for (File file : files) {
                FileModel file2 = FileModel.from(file, false);
                // files and docs are filled in the same order, so the index of a File in files
                // picks the record it came from.
                file2.setId(docs.get(files.indexOf(file)).getId());
                fileModels.add(file2);
            }
        }catch (Exception e){

        }
        return fileModels;
    }

    public void updateRepository(ProgressCallback callback) {
        Log.d("localfile", "---updateRepository----");
        updateRepository(null, callback);
    }

    public List<FileModel> getFiles(List<OfficeFile> docs) {
        List<File> files = new ArrayList<>();
        for (OfficeFile d : docs) {
            files.add(new File(d.getFilePath()));
        }
        List<FileModel> fileModels = new ArrayList<>();
        for (File file : files) {
            FileModel file2 = FileModel.from(file, false);
            file2.setId(docs.get(files.indexOf(file)).getId());
            fileModels.add(file2);
        }
        return fileModels;
    }

    /**
     * Both updateRepository overloads end up in updateRepositor1y; uiRun, if given, runs after the
     * table has been rewritten.
     */
    public void updateRepository(Runnable uiRun, ProgressCallback callback) {
        updateRepositor1y(uiRun, callback);
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the constructor's observer
     * registration and its IOModule context lookup happen at that point and never again.
     */
    private static class InstanceHolder {
        private static final FileRepository INSTANCE = new FileRepository(FileDao.getInstance());
        static FileRepository getInstance2() { return INSTANCE; }
    }

    public static FileRepository getInstance() {
        return FileRepository.InstanceHolder.getInstance2();
    }

    /**
     * The doc, pdf, ppt, spreadsheet and txt queries run at the same time. merge emits each cursor
     * as soon as it is ready and completes only after all five have completed.
     */
    private Observable<Cursor> mergeQuery() {
        List<Observable<Cursor>> list = new ArrayList<>();
        list.add(Observable.just(docSelc)
                .compose(transformerWithContentResolver));
        list.add(Observable.just(pdfSelc)
                .compose(transformerWithContentResolver));
        list.add(Observable.just(pptSelc)
                .compose(transformerWithContentResolver));
        list.add(Observable.just(execlSelc)
                .compose(transformerWithContentResolver));
        list.add(Observable.just(txtSelc)
                .compose(transformerWithContentResolver));

        return Observable.merge(list);
    }

    /**
     * Asks the system media scanner to rescan the given paths, which lets MediaStore and the
     * observer registered in the constructor see changed files.
     */
    public void notifyMediaStoreFileChanged(Context context, String[] paths) {
        MediaScannerConnection.scanFile(context, paths, null, null);
    }


    public OfficeFile querySingleFile(Uri uri) {
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    String filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    // The extension is the text after the last dot, e.g. /x/a.b.pdf gives pdf; a
                    // path with no dot yields the whole path.
                    String perfix = filepath.substring(filepath.lastIndexOf(".") + 1);
                    String fileID = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    Log.d("localfile", "querySingleFile id: " + fileID + ", path: " + filepath + ", type: " + perfix);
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

    public void updateRepositor1y(Runnable uiRun, ProgressCallback callback) {
        // The lock covers only building and subscribing to the merged stream; the queries and the
        // observer callbacks then run on scheduler threads.
        synchronized (this) {
            mergeQuery().
                    observeOn(Schedulers.io()).
                    subscribe(new Observer<Cursor>() {
                        private Disposable disposable;

                        // result gathers every accepted file for the final table rewrite, while
                        // udpateFile holds only the current batch for callback.update and is
                        // emptied after each report.
                        private List<OfficeFile> result = new ArrayList<>();
                        private List<OfficeFile> udpateFile = new ArrayList<>();

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(Cursor cursor) {

                            // Progress is computed per cursor, so it starts again for each of the
                            // five queries. For example, with 50 rows, position 10 reports 20
                            // percent; the first row reports nothing.
                            int num = cursor.getCount();
                            if(num == 0){
                                cursor.close();
                                return;
                            }
                            while (cursor.moveToNext()) {
                                if (callback != null) {
                                    int pos = cursor.getPosition();
                                    if (pos != 0 && pos != num)
                                        callback.onProgress((int) (pos * 100 / (float) num), pos, num);
                                }
                                String filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                                String perfix = filepath.substring(filepath.lastIndexOf(".") + 1);
                                String fileID = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                                File file = new File(filepath);
                                // Rows whose file no longer exists, or that point to a directory,
                                // are skipped, so stale MediaStore entries never reach the table.
                                if (file != null && file.exists() && !file.isDirectory()) {
                                    if (OfficeFile.fileSuffixFilter(perfix)) {
                                        if (!OfficeFile.cacheFileFilter(filepath)) {
                                            int type = OfficeFile.fileExtensionToFileType(perfix);
                                            // Separate OfficeFile objects go into the two lists,
                                            // so clearing the batch list leaves result untouched.
                                            result.add(new OfficeFile(filepath, type, Integer.valueOf(fileID)));
                                            udpateFile.add(new OfficeFile(filepath, type, Integer.valueOf(fileID)));
                                        }
                                    }
                                }
                                // 每累计 200 个文件通知一次
                                if (udpateFile.size() > 0 && udpateFile.size() % 200 == 0) {
                                    // With no callback the batch is never cleared. Files accepted
                                    // after the last full batch of 200 are not sent through
                                    // update; they reach the table only through result.
                                    if (callback != null) {
                                        callback.update(udpateFile);
                                        udpateFile.clear();
                                    }
                                }
                            }
                            cursor.close();
                        }

                        @Override
                        public void onError(Throwable e) {
                            System.out.println(e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            // The table is cleared and then refilled with the full result of this
                            // scan, so records for files that disappeared since the last scan are
                            // removed.
                            fileDao.deleteAll();
                            fileDao.insertAll(result);
                            if (sendBroadcastEnabled){
                                sendBroadcastEnabled = false;
                            }
                            if (uiRun != null)
                                uiRun.run();
                            if (disposable != null)
                                disposable.dispose();
                            if(callback != null)
                                callback.onSuccess();

                        }
                    });
        }
    }


}
