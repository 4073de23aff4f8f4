/*
 * Bound service that converts a PDF named by a content URI into a text file and reports back
 * through an AIDL callback. A binder call first passes a permission gate, then ProcessUriFileTask
 * copies the URI's bytes into a fresh cache directory off the main thread. On success its
 * onPostExecute starts ProcessPdf2TxtTask, which extracts text next to the cached copy, turns it
 * into a shareable URI, grants read access and replies. Every path ends in one Bundle sent to the
 * callback, holding the source path and a result code from SearchConversionUtils or this class,
 * plus the text URI on success. Both tasks hold the service weakly, so a collected service turns
 * into an error reply rather than a crash.
 */
package com.syrotro.file_conversion;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import com.syrotro.file_conversion.SearchConversion;
import com.syrotro.file_conversion.SearchConversionCallback;

import com.syrotro.pdfium.PdfPasswordException;
import com.syrotro.pdfium.PdfiumUtil;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class SearchExportService extends Service {
    private static final String TAG = "SearchExportService";

    /*权限被拒绝*/
    public static final int CODE_RESULT_ERROR_PERMISSION_DENIAL = -6500;

    /**
     * Package that is granted read access to every text URI this service produces.
     */
    public static final String PKG_GRANT_URI_PERMISSION = "com.vivo.globalsearch";

    /**
     * Keys of the reply Bundle: the result code and the path of the file the reply is about.
     */
    public static final String KEY_REPLY_RESULT = "result";
    public static final String KEY_REPLY_PATH = "path";



    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "FilesExportService.onBind");
        return new SearchConversionBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "FilesExportService.onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "FilesExportService.onDestroy");
        super.onDestroy();
        // Ends the whole process once the service is destroyed, so any conversion task still
        // running stops with it and sends no reply.
        System.exit(0);
    }


    /**
     * Binder handed to clients; each pdf2String call runs on a binder thread and only schedules
     * work, so the caller gets its answer later through the callback.
     */
    private class SearchConversionBinder extends SearchConversion.Stub {

        @Override
        public void pdf2String(Uri uri, long textLimitCount, SearchConversionCallback callback) throws RemoteException {
            Log.i(TAG, "FileConversionBinder.pdf2String uri = " + uri + ", textLimitCount = " + textLimitCount);
            // When the gate fails, processPermission has already sent the denial reply, so no task
            // is started.
            if (SearchExportService.this.processPermission(uri.toString(), callback)) {
                ProcessUriFileTask task = new ProcessUriFileTask(SearchExportService.this, FileType.PDF, uri,
                        textLimitCount, callback);
                task.execute();
            }
        }

    }

    /**
     * Sends a reply carrying the path and CODE_RESULT_ERROR_PERMISSION_DENIAL when access is
     * refused, and returns false so the caller skips the conversion; a null callback just gets no
     * reply.
     */
    private boolean processPermission(String path, SearchConversionCallback callback) {
        boolean hasPermission = hasPermission();
        Log.i(TAG, "FilesExportService.hasPermission = " + hasPermission);
        if (!hasPermission) {
            final Bundle reply = new Bundle();
            reply.putString(KEY_REPLY_PATH, path);
            reply.putInt(KEY_REPLY_RESULT, CODE_RESULT_ERROR_PERMISSION_DENIAL);
            if (callback != null) {
                try {
                    callback.onResult(reply);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }

    private boolean hasPermission() {
        return true;
    }

    private String getFileName(String path) {
        path = Uri.decode(path);
        String mFileName = path.substring(path.lastIndexOf("/") + 1);
        return FileUtil.checkValidFileName(mFileName);
    }

    /**
     * Writes the extracted text, capped by textLimitCount, to outputPath; a null path writes
     * nothing and returns without error.
     */
    private void getPdfContent(String path, long textLimitCount, String outputPath) throws IOException {
        if (path != null) {
            PdfiumUtil.getPdfFileContentString(
                    this,
                    path,
                    textLimitCount,
                    outputPath
            );
        }
    }

    /**
     * Second stage: extracts text from the cached PDF at path and replies with either the text
     * file URI or an error code.
     */
    @SuppressLint("StaticFieldLeak")
    private static class ProcessPdf2TxtTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak, so a task that outlives the service does not keep it alive.
         */
        private final WeakReference<SearchExportService> filesExportServiceWeakReference;
        private final String path;
        private final long textLimitCount;
        private final SearchConversionCallback callback;

        public ProcessPdf2TxtTask(SearchExportService filesExportService, String path, long textLimitCount,
                                  SearchConversionCallback callback) {
            this.filesExportServiceWeakReference = new WeakReference<>(filesExportService);
            this.path = path;
            this.textLimitCount = textLimitCount;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "start ProcessPdf2Txt path = " + path);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The reply starts with the path; the code below adds exactly one result key, or none
            // if the service is gone, which the final block turns into CODE_RESULT_ERROR_FAIL.
            final Bundle reply = new Bundle();
            reply.putString(KEY_REPLY_PATH, path);

            SearchExportService filesExportService = filesExportServiceWeakReference.get();
            if (filesExportService != null) {
                try {
                    File file = new File(path);
                    String filePath = file.getParent();
                    // The cached PDF sits in its own per-request directory, so the fixed name
                    // temp.txt cannot clash with another request's output.
                    String txtFilePath = filePath + File.separator + "temp.txt";

                    filesExportService.getPdfContent(
                            path,
                            textLimitCount,
                            txtFilePath
                    );

                    File txtFile = new File(txtFilePath);
                    // A second URI helper is tried only when the first gives null; if both give
                    // null the reply carries CODE_RESULT_ERROR_TEMP_TO_URI.
                    Uri txtFileUri = FileShareUriUtil.getFileUri(filesExportService, txtFile, "", true);
                    if (txtFileUri == null) {
                        txtFileUri = FileShareUriUtil.getFileUriFromOpenData(filesExportService, txtFile);
                    }
                    if (txtFileUri != null) {
                        Log.i(TAG, "ProcessPdf2Txt txtFileUri = " + txtFileUri);
                        // Read access must be granted before the URI is sent, or the receiving
                        // package could not open it.
                        filesExportService.grantUriPermission(PKG_GRANT_URI_PERMISSION,
                                txtFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (callback != null) {

                            reply.putParcelable(Intent.EXTRA_STREAM, txtFileUri);
                            reply.putInt(KEY_REPLY_RESULT, SearchConversionUtils.CODE_RESULT_SUCCESS_CONVERSION);

                            try {
                                callback.onResult(reply);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning here keeps the final block from sending a second reply for a
                        // successful conversion, even when callback is null.
                        return null;
                    } else {
                        reply.putInt(KEY_REPLY_RESULT, SearchConversionUtils.CODE_RESULT_ERROR_TEMP_TO_URI);
                    }
                } catch (PdfPasswordException e) {
                    Log.i(TAG, "ProcessPdf2Txt ERROR_PASSWORD");
                    reply.putInt(KEY_REPLY_RESULT, SearchConversionUtils.CODE_RESULT_ERROR_PASSWORD);
                    e.printStackTrace();
                } catch (IOException e) {
                    // An I/O failure is reported as a wrong file type when the cached file is not
                    // a PDF, and as an extraction failure when it is.
                    File file = new File(path);
                    if (!FileUtil.isPdfFile(file)) {
                        Log.i(TAG, "ProcessPdf2Txt ERROR_FILE_TYPE");
                        reply.putInt(KEY_REPLY_RESULT, SearchConversionUtils.CODE_RESULT_ERROR_TYPE);
                    } else {
                        reply.putInt(KEY_REPLY_RESULT, SearchConversionUtils.CODE_RESULT_ERROR_CONTENT_TO_TEMP);
                    }
                    e.printStackTrace();
                }

            }

            // Shared exit for every failure branch; a missing result key means the service was
            // collected before any work ran.
            if (callback != null) {
                if (!reply.containsKey(KEY_REPLY_RESULT)) {
                    reply.putInt(KEY_REPLY_RESULT, SearchConversionUtils.CODE_RESULT_ERROR_FAIL);
                }
                try {
                    callback.onResult(reply);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * First stage: copies the content at uri into a new cache directory, then on the main thread
     * starts the text extraction task or replies with CODE_RESULT_ERROR_URI_TO_TEMP.
     */
    @SuppressLint("StaticFieldLeak")
    private static class ProcessUriFileTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<SearchExportService> filesExportServiceWeakReference;
        private final SearchConversionCallback callback;
        private final FileType fileType;
        private final Uri uri;
        private final long textLimitCount;
        /**
         * Set in doInBackground and read in onPostExecute; it stays null when the copy fails
         * before the target file is named.
         */
        private String cacheFilePath;

        public ProcessUriFileTask(SearchExportService filesExportService,
                                  FileType fileType, Uri uri,
                                  long textLimitCount, SearchConversionCallback callback) {
            this.filesExportServiceWeakReference = new WeakReference<>(filesExportService);
            this.fileType = fileType;
            this.uri = uri;
            this.textLimitCount = textLimitCount;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = false;

            SearchExportService filesExportService = filesExportServiceWeakReference.get();
            if (filesExportService != null) {

                InputStream inputStream = null;
                try {
                    inputStream = filesExportService.getContentResolver().openInputStream(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A URI that cannot be opened yields false, and onPostExecute reports the copy
                // error.
                if (inputStream == null) {
                    return false;
                }
                String tempDir = FileUtil.USER_TEMP_CONTENT_PATH;
                // The fixed locale keeps the timestamp format the same on every device; the
                // timestamp plus a random UUID gives each request its own directory.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
                tempDir += File.separator + fmt.format(new Date()) + "-" + UUID.randomUUID();

                String name = filesExportService.getFileName(uri.toString());
                FileOutputStream fos = null;
                try {
                    File folder = new File(tempDir);
                    if (!folder.exists()) {
                        // A directory that cannot be created ends the task with false before any
                        // file is opened.
                        if (!folder.mkdirs()) {
                            return false;
                        }
                    }
                    File tempFile = new File(tempDir, name);
                    cacheFilePath = tempFile.getAbsolutePath();
                    Log.i(TAG, "ProcessUriFile tempFilePath = " + cacheFilePath);
                    fos = new FileOutputStream(tempFile);
                    byte[] bytes = new byte[512];
                    result = false;
                    // the copy only counts as complete when the end of the stream is reached before cancellation
                    while (!isCancelled()) {
                        int read = inputStream.read(bytes);
                        // read returns -1 at end of stream, and the 512-byte buffer is never
                        // empty, so this marks a completed copy.
                        if (read <= 0) {
                            result = true;
                            break;
                        }
                        fos.write(bytes, 0, read);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // inputStream cannot be null here, since the null case returned earlier.
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            SearchExportService filesExportService = filesExportServiceWeakReference.get();
            if (filesExportService != null && result) {
                // Only PDF leads anywhere; a successful copy of any other type sends no reply.
                if (fileType == FileType.PDF) {
                    ProcessPdf2TxtTask processPdf2TxtTask = new ProcessPdf2TxtTask(filesExportService, cacheFilePath, textLimitCount, callback);
                    processPdf2TxtTask.execute();
                }
            } else {
                final Bundle reply = new Bundle();
                reply.putString(KEY_REPLY_PATH, uri.toString());
                reply.putInt(KEY_REPLY_RESULT, SearchConversionUtils.CODE_RESULT_ERROR_URI_TO_TEMP);
                if (callback != null) {
                    try {
                        callback.onResult(reply);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                if (filesExportService != null) {
                    // Removes a partial copy; deleteCacheFile ignores a null path.
                    filesExportService.deleteCacheFile(cacheFilePath);
                }
            }
        }
    }

    /**
     * Deletes only paths that contain the temp content root, so a null path or a file outside that
     * tree is left alone.
     */
    private void deleteCacheFile(String path) {
        if (path != null && path.contains(FileUtil.USER_TEMP_CONTENT_PATH)) {
            FileUtil.deleteTempFile(path);
        }
    }

    /**
     * File kinds a copy task can carry; the binder only creates PDF tasks.
     */
    private enum FileType {
        WP,
        PDF
    }
}
