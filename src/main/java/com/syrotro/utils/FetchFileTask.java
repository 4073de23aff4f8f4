/*
 * Lists one folder on an AsyncTask worker thread and reports the entries that pass a type filter
 * to a Callback, in batches of 200 names with a 200 ms pause after each batch. Only one task is
 * kept at a time. startFetch stops the previous task, stores the requested type in the static
 * fetchFileType that the static filter reads, and wraps the callback so the shared taskInstance is
 * cleared when the run ends. stopFetch detaches the callback before cancelling, so later callbacks
 * from a stopped task find no listener. onFetchBegin and onFetchEnd arrive through AsyncTask's
 * main-thread hooks, while onFileFetched is called on the worker thread.
 */
package com.syrotro.utils;

import android.os.AsyncTask;

import com.syrotro.FileManagerUtility;
import com.syrotro.GlobalParams;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class used to fetch files in asyncTask. any fetchFile calls during a
 * fetch operation will cause pre-fetch-operation cancelled. To avoid fetch task
 * weight heavy, this task will delay every 200 file.
 *
 */
public class FetchFileTask extends AsyncTask<File, Object, Void> {
    private static final int FETCH_ONE_TIME = 200; // files per batch, also the delay in ms between batches
    /**
     * Holds the current task, or null. startFetch, stopFetch and the wrapper's onFetchEnd read and
     * replace it.
     */
    private static FetchFileTask taskInstance;
    /**
     * Static, so the filter of whichever task is running reads it. startFetch sets it before
     * execute.
     */
    private static int fetchFileType;
    public static final int FILE_TYPE_ALL = 0;
    public static final int FILE_TYPE_DOC = 1;
    public static final int FILE_TYPE_XLS = 2;
    public static final int FILE_TYPE_PPT = 3;
    public static final int FILE_TYPE_PDF = 4;
    public static final int FILE_TYPE_DIR = 5;

    private Callback callback;

    // file filter to filter
    private static final FileFilter fileFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            // Names are lowercased so extensions match in any case; REPORT.DOCX passes as .docx.
            // Directories whose names do not start with a dot pass for every type, so
            // FILE_TYPE_DIR accepts only directories and FILE_TYPE_DOC accepts directories plus
            // .doc and .docx.
            String fileName = pathname.getName().toLowerCase();
            if (pathname.isDirectory() && !fileName.startsWith(".")) {
                return true;
            }
            if (isDoc() && (fileName.endsWith(".doc") || fileName.endsWith(".docx"))) {
                return true;
            }
            if (isXls() && (fileName.endsWith(".xls") || fileName.endsWith(".xlsx"))) {
                return true;
            }
            if (isPpt() && (fileName.endsWith(".ppt") || fileName.endsWith(".pptx"))) {
                return true;
            }
            if (isPdf() && fileName.endsWith(".pdf")) {
                return true;
            }

            //filter file type
            if (fetchFileType != FILE_TYPE_ALL)
                return false;

            // Reached only for FILE_TYPE_ALL. The image, TIFF and archive groups each also need
            // their GlobalParams flag, while .txt needs none.
            if (fileName.matches("^.*?\\.(bmp|emz|emf|wma|wmf|pict|dib|jpg|jpeg|gif|png)$") && GlobalParams.IS_SHOW_PIC) {
                return true;
            }
            if (fileName.matches("^.*?\\.(tif|tiff)$") && GlobalParams.IS_SUPPORT_TIFF) {
                return true;
            }
            if (fileName.matches("^.*?\\.(rar|zip)") && GlobalParams.IS_SUPPORT_RAR_ZIP) {
                return true;
            }

            if (fileName.endsWith(".txt"))
                return true;
            return false;
        }
    };

    private static boolean isDir() {
        return fetchFileType == FILE_TYPE_ALL || fetchFileType == FILE_TYPE_DIR;
    }

    /**
     * Each type helper is true for its own type and for FILE_TYPE_ALL.
     */
    private static boolean isDoc() {
        return fetchFileType == FILE_TYPE_ALL || fetchFileType == FILE_TYPE_DOC;
    }

    private static boolean isPdf() {
        return fetchFileType == FILE_TYPE_ALL || fetchFileType == FILE_TYPE_PDF;
    }

    private static boolean isPpt() {
        return fetchFileType == FILE_TYPE_ALL || fetchFileType == FILE_TYPE_PPT;
    }

    private static boolean isXls() {
        return fetchFileType == FILE_TYPE_ALL || fetchFileType == FILE_TYPE_XLS;
    }

    /**
     * used to callback method before fetch the files
     */
    public interface Callback {
        /**
         * Receives the whole filtered list gathered so far after each batch, or null when the
         * folder cannot be listed or is empty. Called on the worker thread.
         */
        public void onFileFetched(File[] files);

        public void onFetchBegin();

        /**
         * Called from onPostExecute or onCancelled, and only if stopFetch has not removed the
         * callback first.
         */
        public void onFetchEnd();
    }

    /**
     * to start fetch task, any pre-fetch task will be cancelled
     *
     * @param folder   The folder to fetches.
     * @param callback The callback when start fetch the files
     */
    public static void startFetch(File folder, Callback callback) {
        startFetch(folder, callback, FILE_TYPE_ALL);
    }

    /**
     * to start fetch task, any pre-fetch task will be cancelled
     *
     * @param folder   The folder to fetches.
     * @param callback The callback when start fetch the files
     */
    public static synchronized void startFetch(File folder, Callback callback, int fetchFileType) {
        // Cancels any running task and detaches its callback before the new task and its type are
        // set up.
        stopFetch();
        FetchFileTask.fetchFileType = fetchFileType;
        taskInstance = new FetchFileTask();
        // The wrapper clears taskInstance when a run ends or is cancelled, then forwards to the
        // caller's callback, which may be null.
        taskInstance.setCallback(new CallbackWrap(callback) {
            @Override
            public void onFetchEnd() {
                if (taskInstance != null) {
                    taskInstance = null;
                }
                super.onFetchEnd();
            }
        });
        // AsyncTask allows execute only once per instance and expects the main thread, so each
        // fetch creates a new task.
        taskInstance.execute(folder);
    }

    /**
     * stop fetch task
     */
    public static void stopFetch() {
        // Detaching first means onCancelled finds no callback, so neither the wrapper's onFetchEnd
        // nor the caller's runs for a stopped task.
        if (taskInstance != null) {
            taskInstance.setCallback(null);
            // cancel(true) interrupts the worker, which can end the pause between batches early.
            taskInstance.cancel(true);
            taskInstance = null;
        }
    }

    /**
     * Forwards each call only when a callback was given.
     */
    private static class CallbackWrap implements Callback {
        private Callback callback;

        private CallbackWrap(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onFileFetched(File[] files) {
            if (callback != null)
                callback.onFileFetched(files);
        }

        @Override
        public void onFetchBegin() {
            if (callback != null)
                callback.onFetchBegin();
        }

        @Override
        public void onFetchEnd() {
            if (callback != null)
                callback.onFetchEnd();

        }

    }

    public FetchFileTask() {
    }


    @Override
    protected Void doInBackground(File... params) {
        File folder = params[0];
        // list() returns null when the path is not a readable directory. That case and an empty
        // folder both lead to a single onFileFetched(null).
        String[] filesName = folder.list();
        if (filesName == null || filesName.length == 0) {
            Callback callback = getCallback();
            if (callback != null) {
                callback.onFileFetched(null);
            }
        } else {
            // Sorting the names fixes which names fall in each batch. The gathered result is
            // sorted again by FileManagerUtility.sortFiles before each report.
            Arrays.sort(filesName);
            int length = filesName.length;
            List<File> validFiles = new ArrayList<File>(length);
            int fullFetchTimes = length / FETCH_ONE_TIME; // round to lower int
            // Runs fullFetchTimes + 1 passes of up to 200 names. 450 names give passes over 0-199,
            // 200-399 and 400-449. 400 names give a third pass that adds nothing and reports the
            // same list again.
            for (int i = 0; i <= fullFetchTimes; i++) {
                // Checked once per batch, so cancellation takes effect only between batches.
                if (isCancelled())
                    break;
                for (int j = 0; j < FETCH_ONE_TIME; j++) {
                    int index2fill = i * FETCH_ONE_TIME + j;
                    if (index2fill >= length)
                        break;
                    File file = new File(folder, filesName[index2fill]);
                    if (fileFilter.accept(file)) {
                        validFiles.add(file);
                    }
                }

                // Each report is a new array holding every file accepted so far, not just the
                // files from this batch.
                File[] resultFiles = new File[validFiles.size()];
                validFiles.toArray(resultFiles);
                FileManagerUtility.sortFiles(resultFiles);
                // Locks on the task, as the synchronized setCallback does, so the callback cannot
                // be swapped between the null check and the call.
                synchronized (this) {
                    Callback callback = getCallback();
                    if (callback != null) {
                        callback.onFileFetched(resultFiles);
                    }
                }

                try {
                    // The pause also follows the last batch, delaying onPostExecute by 200 ms. An
                    // interrupt from cancel(true) is caught, and the next pass's isCancelled check
                    // ends the loop.
                    Thread.sleep(FETCH_ONE_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public Callback getCallback() {
        return callback;
    }

    @Override
    protected void onCancelled(Void result) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.onFetchEnd();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.onFetchEnd();
        }
    }

    @Override
    protected void onPreExecute() {
        Callback callback = getCallback();
        if (callback != null) {
            callback.onFetchBegin();
        }
    }

    public synchronized void setCallback(Callback callback) {
        this.callback = callback;
    }

}
