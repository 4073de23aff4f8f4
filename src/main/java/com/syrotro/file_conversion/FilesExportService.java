/*
 * Bound service that lets another app convert documents over a binder interface: a PDF or Word
 * file behind a content URI becomes a plain-text file, and a string becomes a Word or PDF file.
 * For URI input, one task copies the stream into a fresh temp directory, and a second task
 * extracts the text beside that copy. For string input, a single task fills a document opened from
 * a template and saves it. Results go to the caller's callback as a Bundle with a result code and,
 * on success, a content URI on which read access is granted to one fixed package. A separate path
 * asks the app's own components for the current file's content by broadcast and relays their reply
 * through the receiver registered in onBind.
 */
package com.syrotro.file_conversion;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import app.convert.FileDataWriter;
import com.syrotro.file_conversion.FileConversion;
import com.syrotro.file_conversion.FileConversionCallback;

import office.formats.FormatTables;

import com.syrotro.file.conversion.R;
import com.syrotro.pdfium.PdfiumUtil;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.utils.FileUtil;

import emo.commonkit.CommonFiles;
import emo.doors.DoorsSheet;
import emo.fc.ConverterFactory;
import emo.fc.document.CompoundDocumentReader;
import emo.main.FileHelper;
import emo.main.FileHelper.OpenFileResult;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.EWord;
import emo.wp.control.WordProcessor;
import emo.wp.model.ParagraphTextUtil;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Service for exporting file content to third-party apps,
 * The exported content includes written file and content associated with file
 */
public class FilesExportService extends Service {
    private static final String TAG = "FilesExportService";

    /**
     * Action of the request broadcast sent by grapFileContent; it is limited to this app's
     * package, so only the app's own components receive it.
     */
    public static final String ACTION_CONTENT_REQUEST_BROADCAST =
            "com.syrotro.content.request.broadcast";

    /**
     * Bundle keys used in every reply: the result code (0 on success, negative otherwise), the
     * source path or URI string, and in reply broadcasts the absolute path of the content file.
     */
    public static final String KEY_REPLY_RESULT = "result";
    public static final String KEY_REPLY_PATH = "path";
    public static final String KEY_REPLY_CONTENT = "content";

    /**
     * Package that receives FLAG_GRANT_READ_URI_PERMISSION on each URI handed back, so it can open
     * the produced file without any further grant.
     */
    public static final String PKG_GRANT_URI_PERMISSION = "com.vivo.ai.copilot";

    /**
     * Selects the branch for a request: WP routes to the Word reader or writer, PDF to the PDF
     * text extractor or the PDF export.
     */
    private enum FileType {
        WP, PDF
    }

    /**
     * Result code sent when the permission check fails; processPermission and grapFileContent put
     * it under KEY_REPLY_RESULT.
     */
    public static final int CODE_RESULT_ERROR_PERMISSION_DENIAL = -6500;

    /**
     * Single receiver instance, so the same object can be unregistered in onUnbind after being
     * registered in onBind.
     */
    private final CurrentFileContentReceiver mCurrentFileContentReceiver
            = new CurrentFileContentReceiver();
    /**
     * Callback of the latest grapFileContent call; a newer call replaces it, and it is not cleared
     * after a reply, so every later reply broadcast also reaches this same callback.
     */
    private FileConversionCallback mCurrentFileContentCallback = null;
    /**
     * Action the app's own components broadcast to answer a content request; only the receiver
     * registered in onBind listens for it.
     */
    public static final String ACTION_CONTENT_REPLY_BROADCAST =
            "com.syrotro.content.reply.broadcast";

    /**
     * Initialises the application runtime before any conversion can use the document engine, then
     * starts listening for content replies and hands out a fresh binder.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "FilesExportService.onBind");
        YozoApplication.getInstance().init(getBaseContext(), null);

        IntentFilter intentFilter = new IntentFilter(ACTION_CONTENT_REPLY_BROADCAST);
        // From API 33 the registration takes an export flag; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out of the receiver, and older releases use the flagless
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mCurrentFileContentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mCurrentFileContentReceiver, intentFilter);
        }
        return new FileConversionBinder();
    }

    /**
     * Undoes onBind in reverse order: the receiver is unregistered and the application runtime
     * disposed, so a later bind must register and initialise again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "FilesExportService.onUnbind");
        unregisterReceiver(mCurrentFileContentReceiver);
        YozoApplication.getInstance().dispose();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "FilesExportService.onDestroy");
        super.onDestroy();
        System.exit(0);
    }

    /**
     * A started (not bound) service also needs the runtime, so it is initialised here as well.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        YozoApplication.getInstance().init(getBaseContext(), null);
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean hasPermission() {
        return true;
    }

    /**
     * Turns a reply broadcast into a callback result; nothing happens when no grapFileContent call
     * has stored a callback.
     */
    private class CurrentFileContentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != mCurrentFileContentCallback) {
                // A missing result extra counts as -6000, the same generic failure code the
                // conversion tasks use.
                int contentPath = intent.getIntExtra(KEY_REPLY_RESULT, -6000);
                Uri contentFileUri = null;
                // Only a zero result with a content path is worth turning into a URI; every other
                // case falls through and forwards the received code unchanged.
                if (contentPath == 0
                        && intent.hasExtra(KEY_REPLY_CONTENT)) {
                    String filePath = intent.getStringExtra(KEY_REPLY_CONTENT);
                    if (filePath != null) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            // The first helper call builds a share URI for the file; if it yields
                            // null, the second helper is tried before giving up.
                            contentFileUri = FileShareUriUtil.getFileUri(FilesExportService.this, file, "", true);
                            if (contentFileUri == null) {
                                contentFileUri = FileShareUriUtil.getFileUriFromOpenData(FilesExportService.this, file);
                            }
                            if (contentFileUri != null) {
                                Log.i(TAG, "CurrentFileContentReceiver txtFileUri = " + contentFileUri);
                                // Read access is granted before the callback runs, so the
                                // receiving package can open the URI as soon as it sees the
                                // result.
                                FilesExportService.this.grantUriPermission(
                                        PKG_GRANT_URI_PERMISSION, contentFileUri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Bundle grapFileResult = new Bundle();
                                grapFileResult.putParcelable(Intent.EXTRA_STREAM, contentFileUri);
                                grapFileResult.putInt(KEY_REPLY_RESULT, 0);
                                try {
                                    mCurrentFileContentCallback.onResult(grapFileResult);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                // Returning here keeps the fallback reply below from sending a
                                // second result for the same broadcast.
                                return;
                            }
                        }
                    }
                }
                // Fallback reply carrying the received code and no stream, used when the code is
                // non-zero or the file or its URI is unavailable.
                Bundle grapFileResult = new Bundle();
                grapFileResult.putInt(KEY_REPLY_RESULT, contentPath);
                try {
                    mCurrentFileContentCallback.onResult(grapFileResult);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binder returned from onBind; its methods run on binder threads and hand the actual work to
     * AsyncTasks or to a broadcast, returning before the result is ready.
     */
    private class FileConversionBinder extends FileConversion.Stub {

        /**
         * Does not read a file itself: it stores the callback and broadcasts a request with the
         * text limit, and the answer arrives later through CurrentFileContentReceiver.
         */
        @Override
        public void grapFileContent(long limitLen, FileConversionCallback callback)
                throws RemoteException {
            Log.i(TAG, "FileConversionBinder.grapFileContent textLimitCount = " + limitLen);
            boolean hasPermission = hasPermission();
            if (!hasPermission) {
                Bundle grapFileResult = new Bundle();
                grapFileResult.putInt(KEY_REPLY_RESULT, CODE_RESULT_ERROR_PERMISSION_DENIAL);
                if (null != callback) {
                    try {
                        callback.onResult(grapFileResult);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            // Stored before the broadcast is sent, so a reply that arrives quickly already finds
            // the callback.
            mCurrentFileContentCallback = callback;
            Intent intent = new Intent(ACTION_CONTENT_REQUEST_BROADCAST);
            intent.putExtra("textLimitCount", limitLen);
            // Restricting the intent to this package keeps the request inside the app.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        /**
         * Copies the URI content to a temp file, and then ProcessPdf2TxtTask extracts up to
         * limitLen of text into a text file.
         */
        @Override
        public void pdf2String(Uri uri, long limitLen, FileConversionCallback back)
                throws RemoteException {
            Log.i(TAG, "FileConversionBinder.pdf2String uri = " + uri + ", textLimitCount = " + limitLen);
            // On refusal, processPermission has already replied with the denial code, so no task
            // is started.
            if (processPermission(uri.toString(), back)) {
                new ProcessUriFileTask(FilesExportService.this,
                        FileType.PDF, uri, limitLen, back).execute();
            }
        }

        /**
         * Writes the string into a new PDF inside a temp directory and replies with a URI to it.
         */
        @Override
        public void string2pdf(String s, FileConversionCallback back)
                throws RemoteException {
            Log.i(TAG, "FileConversionBinder.string2pdf");
            new GenerateFileUriTask(FilesExportService.this,
                    FileType.PDF, s, back).execute();
        }

        /**
         * Writes the string into a new Word document inside a temp directory and replies with a
         * URI to it.
         */
        @Override
        public void string2word(String s, FileConversionCallback back)
                throws RemoteException {
            Log.i(TAG, "FileConversionBinder.string2word");
            new GenerateFileUriTask(FilesExportService.this,
                    FileType.WP, s, back).execute();
        }

        /**
         * Same copy step as pdf2String, followed by ProcessWord2TxtTask instead.
         */
        @Override
        public void word2String(Uri uri, long limitLen, FileConversionCallback back) throws RemoteException {
            Log.i(TAG, "FileConversionBinder.word2String uri = " + uri + ", textLimitCount = " + limitLen);
            if (processPermission(uri.toString(), back)) {
                new ProcessUriFileTask(FilesExportService.this,
                        FileType.WP, uri, limitLen, back).execute();
            }
        }

    }


    private String getFileName(String path) {
        // Decoding comes before the split, so an encoded slash (%2F) also counts as a path
        // separator.
        path = Uri.decode(path);
        String fileName = path.substring(path.lastIndexOf("/") + 1);

        // The last segment is passed through FileUtil's name check before it is used as a file
        // name on disk.
        return FileUtil.checkValidFileName(fileName);
    }

    /**
     * First stage of both URI conversions: copies the stream behind the URI into a private temp
     * file, then starts the PDF or Word text task on that copy.
     */
    private static class ProcessUriFileTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Weak reference, so a queued or running task does not keep the service alive; if the
         * service is gone, the task reports failure instead.
         */
        private final WeakReference<FilesExportService> filesExportServiceWeakReference;

        private final FileType fileType;
        private final Uri uri;
        private final long textLimitCount;
        private final FileConversionCallback callback;

        /**
         * Set in doInBackground once the target path is known and read in onPostExecute; it stays
         * null if the task failed before that point, which deleteCacheFile tolerates.
         */
        private String cacheFilePath;

        public ProcessUriFileTask(FilesExportService filesExportService,
                                  FileType fileType, Uri uri, long textLimitCount,
                                  FileConversionCallback callback) {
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

        /**
         * Returns true only when the whole stream was copied without cancellation; an open or
         * write failure returns false, which onPostExecute reports as -6100.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean success = false;
            FilesExportService filesExportService = filesExportServiceWeakReference.get();
            if (filesExportService != null) {
                InputStream inputStream = null;
                try {
                    inputStream = filesExportService.getContentResolver().openInputStream(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The content resolver may throw or return null; both end here with false.
                if (inputStream == null) {
                    return success;
                }
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
                // One directory per request, named by timestamp plus a random UUID, so two
                // requests in the same second never share a copy or the temp.txt later written
                // beside it.
                String saveTempPath = FileUtil.USER_TEMP_CONTENT_PATH
                        + File.separator + simpleDateFormat.format(new Date()) + "-" + UUID.randomUUID();
                // The copy keeps the URI's last path segment as its name.
                String fileName = filesExportService.getFileName(uri.toString());

                FileOutputStream fileOutputStream = null;
                try {
                    File tempFileDirectory = new File(saveTempPath);
                    // mkdirs runs only when the directory is missing; returning false here goes
                    // through finally, so both streams are still closed.
                    if (!tempFileDirectory.exists() && !tempFileDirectory.mkdirs()) {
                        return success;
                    }
                    File tempWordFile = new File(saveTempPath, fileName);
                    // Recorded before the copy, so a partial file can still be deleted on failure.
                    cacheFilePath = tempWordFile.getAbsolutePath();
                    Log.i(TAG, "ProcessUriFile tempFilePath = " + cacheFilePath);

                    fileOutputStream = new FileOutputStream(tempWordFile);
                    // Copies in 512-byte chunks and checks for cancellation before each read; a
                    // read of -1 or 0 ends the loop as success.
                    byte[] tmpByte = new byte[512];
                    do {
                        if (isCancelled()) {
                            success = false;
                            break;
                        }
                        int bufLen = inputStream.read(tmpByte);
                        if (bufLen <= 0) {
                            success = true;
                            break;
                        }
                        fileOutputStream.write(tmpByte, 0, bufLen);
                    } while (true);
                    // Closed here on the normal path and again in finally; closing an already
                    // closed stream is harmless.
                    fileOutputStream.close();
                    inputStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return success;
        }

        /**
         * Runs on the main thread, where the next AsyncTask has to be started from.
         */
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            FilesExportService filesExportService = filesExportServiceWeakReference.get();

            // Success needs both a live service and a complete copy; the copy then feeds the
            // matching text task, which is responsible for replying.
            if (filesExportService != null && isSuccess) {
                if (fileType == FileType.PDF) {
                    new ProcessPdf2TxtTask(filesExportService, cacheFilePath,
                            textLimitCount, callback).execute();
                } else {
                    new ProcessWord2TxtTask(filesExportService, cacheFilePath,
                            textLimitCount, callback).execute();
                }
            } else {
                // Failure reply: code -6100 with the original URI string as path, followed by
                // removal of any partial copy.
                Bundle taskResult = new Bundle();
                taskResult.putString(KEY_REPLY_PATH, uri.toString());
                taskResult.putInt(KEY_REPLY_RESULT, -6100);
                if (null != callback) {
                    try {
                        callback.onResult(taskResult);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                if (filesExportService != null) {
                    filesExportService.deleteCacheFile(cacheFilePath);
                }
            }
        }
    }

    /**
     * Shared gate for the URI conversions; when it refuses, it replies to the callback itself with
     * the denial code and the path, so callers only need to stop.
     */
    private boolean processPermission(String path, FileConversionCallback back) {
        boolean hasPermission = hasPermission();
        Log.i(TAG, "FilesExportService.hasPermission = " + hasPermission);
        if (!hasPermission) {
            Bundle taskResult = new Bundle();
            taskResult.putString(KEY_REPLY_PATH, path);
            taskResult.putInt(KEY_REPLY_RESULT, CODE_RESULT_ERROR_PERMISSION_DENIAL);
            if (null != back) {
                try {
                    back.onResult(taskResult);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Second stage of pdf2String: writes the PDF text, cut to the limit, into temp.txt next to the
     * copied PDF and replies with a granted URI to it.
     */
    private static class ProcessPdf2TxtTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<FilesExportService> filesExportServiceWeakReference;

        private final String path;
        private final long textLimitCount;
        private final FileConversionCallback callback;

        public ProcessPdf2TxtTask(FilesExportService filesExportService, String filePath,
                                  long textLimitCount, FileConversionCallback callback) {
            this.filesExportServiceWeakReference = new WeakReference<>(filesExportService);
            this.path = filePath;
            this.textLimitCount = textLimitCount;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "start ProcessPdf2Txt path = " + path);
        }

        /**
         * The callback is invoked from the worker thread. Outcomes: 0 with a stream URI, -6102
         * when no URI could be built, -6101 on IOException, and -6000 when the service is gone.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            Bundle taskResult = new Bundle();
            taskResult.putString(KEY_REPLY_PATH, path);
            FilesExportService filesExportService = filesExportServiceWeakReference.get();

            if (null != filesExportService) {
                // get file content String from target file.
                try {
                    // temp.txt lives in the per-request directory, so it cannot collide with
                    // another request's output.
                    String txtFilePath = new File(path).getParent() + File.separator + "temp.txt";
                    filesExportService.getPdfContent(path, textLimitCount, txtFilePath);
                    File textFile = new File(txtFilePath);
                    // Same two-step URI lookup as the other tasks: the first helper, then the
                    // second one if that returns null.
                    Uri txtFileUri = FileShareUriUtil.getFileUri(filesExportService, textFile, "", true);
                    if (txtFileUri == null) {
                        txtFileUri = FileShareUriUtil.getFileUriFromOpenData(filesExportService, textFile);
                    }
                    if (txtFileUri != null) {
                        Log.i(TAG, "ProcessPdf2Txt txtFileUri = " + txtFileUri);
                        filesExportService.grantUriPermission(
                                PKG_GRANT_URI_PERMISSION, txtFileUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (null != callback) {
                            taskResult.putParcelable(Intent.EXTRA_STREAM, txtFileUri);
                            taskResult.putInt(KEY_REPLY_RESULT, 0);
                            try {
                                callback.onResult(taskResult);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning here skips the shared reply below; a null callback means the
                        // granted URI is simply not reported.
                        return null;
                    }
                    // The text file was written but no URI could be built for it.
                    taskResult.putInt(KEY_REPLY_RESULT, -6102);
                } catch (IOException ex) {
                    taskResult.putInt(KEY_REPLY_RESULT, -6101);
                    ex.printStackTrace();
                }
            }
            // Common failure exit; -6000 is filled in only when no more specific code was set,
            // which happens only when the service reference has been cleared.
            if (null != callback) {
                if (!taskResult.containsKey(KEY_REPLY_RESULT)) {
                    taskResult.putInt(KEY_REPLY_RESULT, -6000);
                }
                try {
                    callback.onResult(taskResult);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Creates a Word or PDF file from a string inside a fresh temp directory and replies with a
     * granted URI, or with an error code after deleting the file.
     */
    private static class GenerateFileUriTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<FilesExportService> filesExportServiceWeakReference;

        private final FileType fileType;
        private final String content;
        private final FileConversionCallback callback;

        /**
         * Computed in onPreExecute on the calling thread and used by both later stages, so the
         * build step and the URI step refer to the same file.
         */
        private String tempFilePath;

        public GenerateFileUriTask(FilesExportService filesExportService,
                                   FileType fileType, String s, FileConversionCallback callback) {
            this.filesExportServiceWeakReference = new WeakReference<>(filesExportService);
            this.fileType = fileType;
            this.content = s;
            this.callback = callback;
        }

        /**
         * The directory is created up front; a mkdirs failure is only logged, and the save in
         * doInBackground is left to fail on its own.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
            String tempFileDirectory = FileUtil.USER_TEMP_CONTENT_PATH
                    + File.separator + simpleDateFormat.format(new Date()) + "-" + UUID.randomUUID();
            if (!new File(tempFileDirectory).exists()
                    && !new File(tempFileDirectory).mkdirs()) {
                Log.i(TAG, "GenerateFileUri tempFileDirectory = " + tempFileDirectory + ", mkdirs failed");
            }

            // Fixed file names inside the unique directory: temp.docx for WP, temp.pdf for PDF.
            tempFilePath = tempFileDirectory + File.separator +
                    (fileType == FileType.WP ? "temp.docx" : "temp.pdf");
            Log.i(TAG, "GenerateFileUri tempFilePath = " + tempFilePath);
        }

        /**
         * Returns false without building anything when the service has been released.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            FilesExportService filesExportService = filesExportServiceWeakReference.get();
            return filesExportService != null && (
                    fileType == FileType.WP ? filesExportService.createFileForVivo(tempFilePath, content)
                            : filesExportService.saveToPDF(tempFilePath, content)
            );
        }

        /**
         * Runs on the main thread. Reply codes: 0 with a stream URI, -6102 when the file was saved
         * but no URI was found, -6000 when the save failed or the service is gone.
         */
        @Override
        protected void onPostExecute(Boolean savedTask) {
            super.onPostExecute(savedTask);
            FilesExportService filesExportService = filesExportServiceWeakReference.get();

            Bundle taskResult = new Bundle();
            if (savedTask && filesExportService != null) {
                File savedFile = new File(tempFilePath);
                Uri savedFileUri = FileShareUriUtil.getFileUri(filesExportService, savedFile, "", true);
                if (savedFileUri == null) {
                    savedFileUri = FileShareUriUtil.getFileUriFromOpenData(filesExportService, savedFile);
                }
                if (savedFileUri != null) {
                    Log.i(TAG, "GenerateFileUri fileUri = " + savedFileUri);
                    filesExportService.grantUriPermission(
                            PKG_GRANT_URI_PERMISSION, savedFileUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    taskResult.putParcelable(Intent.EXTRA_STREAM, savedFileUri);
                    taskResult.putInt(KEY_REPLY_RESULT, 0);
                    if (null != this.callback) {
                        try {
                            this.callback.onResult(taskResult);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                // Without this code set, the check below would report the generic -6000 instead.
                taskResult.putInt(KEY_REPLY_RESULT, -6102);
            }
            if (!taskResult.containsKey(KEY_REPLY_RESULT)) {
                taskResult.putInt(KEY_REPLY_RESULT, -6000);
            }
            if (null != this.callback) {
                try {
                    this.callback.onResult(taskResult);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Only failures reach this point, so a file whose URI was handed out is never removed
            // here.
            if (filesExportService != null) {
                filesExportService.deleteCacheFile(tempFilePath);
            }
        }

    }

    /**
     * Builds a Word document from plain text: opens a new document from the second entry of the WP
     * template resource array, inserts the text, and writes it to path through the writer chosen
     * by ConverterFactory. Null input returns false, and the opened binder is disposed in finally
     * on every path.
     */
    private boolean createFileForVivo(String path, String content) {
        if (null == path || null == content) {
            return false;
        }
        OpenFileResult openFileResult = null;
        try {
            // Index 1 of this resource array names the template used as the starting document.
            String fileName = getBaseContext().getResources().getStringArray(R.array.yozo_ui_default_template_wp)[1];
            String newFilePath = FileHelper.getTempFilePath(getBaseContext(), null, fileName);
            if (newFilePath != null) {
                openFileResult = FileHelper.openTempFile(new File(newFilePath), true);
            }

            // No temp path or a failed open leaves nothing to write into, so the method returns
            // false.
            if (openFileResult == null) {
                return false;
            }

            DoorsSheet doorsSheet = openFileResult.binder
                    .getDoorsSheet(FormatTables.rangeTable[1][0]);
            // rangeTable[1][0] picks the sheet holding the document body, which the text manager
            // then returns as a WPDocument to edit.
            WPDocument document = (WPDocument) TextControl.getManager().getDocument(doorsSheet, -1);

            insertTxt(document, content);

            // Writer handler for the target path; saveFile opens it, writes, flushes and disposes
            // it.
            FileDataWriter writer = ConverterFactory.createHandler(1, path);
            Log.d(TAG, "---------fcWriter: " + writer.toString());

            boolean isSaved = saveFile(writer, path, document);
            Log.d(TAG, "---------create: WP " + path + ", isSaved = " + isSaved);
            return isSaved;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (openFileResult != null) {
                openFileResult.binder.dispose();
            }
        }
        return false;
    }

    /**
     * Deletes only paths that contain the service's temp root, so a null path or any file outside
     * that area is left untouched.
     */
    private void deleteCacheFile(String cacheFilePath) {
        if (cacheFilePath != null) {
            if (cacheFilePath.contains(FileUtil.USER_TEMP_CONTENT_PATH)) {
                FileUtil.deleteTempFile(cacheFilePath);
            }
        }
    }

    /**
     * Opens a copied file as a word-processing document. A null return (compound file whose
     * document type is not 4) becomes -6000 in ProcessWord2TxtTask, while a non-zero result field
     * is forwarded to the caller as is.
     */
    private OpenFileResult readWPFile(File sourceFile) {
        OpenFileResult view = null;
        try {
            int fileType = CommonFiles.getFileType(sourceFile);
            // Type 28 is opened directly, type 1 goes through the compound document reader, and
            // any other type yields result -6002.
            if (fileType == 28) {
                view = FileHelper.openFileDirectly(sourceFile, null, 28, true, null);
            } else if (fileType == 1) {
                // The reader loads the file and detects its format; detectType returning -999
                // becomes result -6001.
                CompoundDocumentReader reader = new CompoundDocumentReader();
                reader.load(sourceFile, false);
                int error = reader.detectType();
                if (error == -999) {
                    view = new OpenFileResult();
                    view.result = -6001;
                } else {
                    // Only document type 4 is opened, using the reader's own file; other types
                    // leave view null.
                    int type = reader.getDocumentType();
                    if (type == 4) {
                        view = FileHelper.openFileDirectly(reader.file, reader, 4, true, null);
                    }
                }
            } else {
                view = new OpenFileResult();
                view.result = -6002;
            }
        } catch (Exception e) {
            // Any exception becomes result -6003; the engine's own exception type is only logged.
            view = new OpenFileResult();

            int errorCode = FileHelper.getExceptionType(e);
            view.result = -6003;
            Log.d(TAG, "---------readWPFile exception, code = " + errorCode);
        }

        return view;
    }

    /**
     * Returns the PDF text, cut to textLimitCount, as a string; a null path returns null.
     */
    private String getPdfContent(String filePath, long textLimitCount) throws IOException {

        if (null == filePath) {
            return null;
        }

        try {
            return PdfiumUtil.getPdfFileContentString(this, filePath, textLimitCount);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Writes the PDF text, cut to textLimitCount, into the file at path rather than returning it;
     * a null source path writes nothing, so no text file is produced.
     */
    private void getPdfContent(String filePath, long textLimitCount, String path) throws IOException {

        if (null == filePath) {
            return;
        }

        try {
            PdfiumUtil.getPdfFileContentString(this, filePath, textLimitCount, path);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Second stage of word2String: opens the copied document, writes its plain text (cut to the
     * limit) into temp.txt beside it, and replies with a granted URI.
     */
    private static class ProcessWord2TxtTask extends AsyncTask<Void, Void, Void> {
        private final long textLimitCount;
        private final String path;
        private final WeakReference<FilesExportService> filesExportServiceWeakReference;
        private final FileConversionCallback callback;

        public ProcessWord2TxtTask(FilesExportService filesExportService, String filePath,
                                   long textLimitCount, FileConversionCallback callback) {
            this.filesExportServiceWeakReference = new WeakReference<>(filesExportService);
            this.path = filePath;
            this.textLimitCount = textLimitCount;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "start ProcessWord2Txt path = " + path);
        }

        /**
         * The callback is invoked from the worker thread. Reply codes: readWPFile's non-zero
         * result, 0 with a stream URI, -6102 without a URI, -6101 on any exception, and -6000 when
         * the file could not be opened.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            Bundle taskResult = new Bundle();
            taskResult.putString(KEY_REPLY_PATH, path);
            FilesExportService filesExportService = filesExportServiceWeakReference.get();

            if (null != filesExportService) {
                // Read word file, get OpenFileResult
                OpenFileResult openFileResult = filesExportService.readWPFile(new File(path));
                if (openFileResult != null) {
                    // A non-zero result from readWPFile means no binder is usable, so only the
                    // code is returned and no dispose is needed.
                    if (openFileResult.result != 0) {
                        taskResult.putInt(KEY_REPLY_RESULT, openFileResult.result);
                    } else {
                        // get file content String from target file.
                        FileWriter fr = null;
                        try {
                            String txtFilePath = new File(path).getParent() + File.separator + "temp.txt";
                            fr = new FileWriter(new File(txtFilePath));
                            DoorsSheet doorsSheets = openFileResult.binder.getDoorsSheet(
                                    FormatTables.rangeTable[1][0]);
                            WPDocument doc = (WPDocument) TextControl.getManager().getDocument(doorsSheets, -1);
                            // Text runs from the start offset of area 0 to that area's end offset;
                            // getPlainText stops at textLimitCount.
                            long begin = doc.getAreaStartOffset(0);
                            long end = doc.getAreaEndOffset(begin);
                            String content = ParagraphTextUtil.getPlainText(doc, begin, end, textLimitCount);
                            fr.append(content);
                            fr.flush();
                            // Closed before the URI step so the file is complete when it is
                            // shared; finally closes it again without harm.
                            fr.close();
                            File textFile = new File(txtFilePath);
                            Uri txtFileUri = FileShareUriUtil.getFileUri(filesExportService, textFile, "", true);
                            if (txtFileUri == null) {
                                txtFileUri = FileShareUriUtil.getFileUriFromOpenData(filesExportService, textFile);
                            }
                            if (txtFileUri != null) {
                                Log.i(TAG, "ProcessWord2Txt txtFileUri = " + txtFileUri);
                                filesExportService.grantUriPermission(
                                        PKG_GRANT_URI_PERMISSION, txtFileUri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                if (null != callback) {
                                    taskResult.putParcelable(Intent.EXTRA_STREAM, txtFileUri);
                                    taskResult.putInt(KEY_REPLY_RESULT, 0);
                                    try {
                                        callback.onResult(taskResult);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return null;
                            }
                            // The text file was written but no URI could be built for it.
                            taskResult.putInt(KEY_REPLY_RESULT, -6102);
                        } catch (Exception ex) {
                            taskResult.putInt(KEY_REPLY_RESULT, -6101);
                            ex.printStackTrace();
                        } finally {
                            if (fr != null) {
                                try {
                                    fr.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs on every path after a successful open, including the early
                            // return above, so the document engine's resources are always
                            // released.
                            openFileResult.binder.dispose();
                        }
                    }
                }
            }

            // Common exit for every case that has not already replied; -6000 covers a null open
            // result or a cleared service.
            if (null != callback) {
                if (!taskResult.containsKey(KEY_REPLY_RESULT)) {
                    taskResult.putInt(KEY_REPLY_RESULT, -6000);
                }
                try {
                    callback.onResult(taskResult);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Returns writeTo's result; a null writer or an exception during the write gives false, and
     * the writer is disposed whenever it was opened.
     */
    private boolean saveFile(FileDataWriter writer, String localPath, WPDocument wpDoc) {
        boolean isSaved = false;
        if (writer != null) {
            writer.open();
            try {
                boolean written = writer.writeTo(wpDoc, new File(localPath), localPath);
                // Flushed before the result is taken, so a flush exception turns the result into
                // false.
                writer.flush();
                isSaved = written;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                writer.dispose();
            }

        }
        return isSaved;
    }

    /**
     * Appends txt plus a trailing newline before the document's final position. For example, with
     * an area end offset of 1 the insert goes at index 0, and "ab" inserts the three characters
     * "ab\n".
     */
    private void insertTxt(WPDocument wpDoc, String txt) {
        // Taken before the newline is added, because afterwards the text is never empty.
        boolean insertEmptyContent = txt == null || txt.length() == 0;
        long index = 0;
        // The insert point is one before the end offset, ahead of the document's final character;
        // an empty area (end 0) inserts at 0.
        long end = wpDoc.getAreaEndOffset(0);
        if (end > 0) {
            index = end - 1;
        }

        txt = txt + '\n';
        char[] dst = new char[txt.length()];
        txt.getChars(0, txt.length(), dst, 0);
        TextUtils2.insertText(wpDoc, index, dst, null);
        // With empty input only "\n" was inserted, so the paragraph starting just after the insert
        // point gets alignment type 0.
        if (insertEmptyContent) {
            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            wpDoc.getAttributeStyleManager().setParaAlignType(attr, 0);
            wpDoc.setParagraphAttributes(index + 1, 1, attr);
        }
    }

    /**
     * Builds a PDF from plain text: fills a new document from the same template as the Word path,
     * lays it out in a WordProcessor, and exports the editor view to path. Null input returns
     * false, and the binder is disposed in finally on every path.
     */
    private boolean saveToPDF(String path, String content) {
        if (null == path || null == content) {
            return false;
        }
        OpenFileResult openFileResult = null;
        try {
            boolean result = false;
            String fileName = getBaseContext().getResources().getStringArray(R.array.yozo_ui_default_template_wp)[1];
            String newFilePath = FileHelper.getTempFilePath(getBaseContext(), null, fileName);
            if (newFilePath != null) {
                openFileResult = FileHelper.openTempFile(new File(newFilePath), true);
            }

            if (openFileResult == null) {
                return false;
            }
            // Static flag set before layout and export, read elsewhere through SystemConfig, so it
            // is shared by everything in the process.
            SystemConfig.IS_TXT2PDF = true;

            DoorsSheet doorsSheet = openFileResult.binder
                    .getDoorsSheet(FormatTables.rangeTable[1][0]);
            WPDocument document = (WPDocument) TextControl.getManager().getDocument(doorsSheet, -1);
            insertTxt(document, content);
            // A processor and its view are needed because the export works from the laid-out
            // editor, not from the document model alone.
            WordProcessor processor = new WordProcessor(getBaseContext(), document);

            Log.d(TAG, "createFile: doLayout start");

            EWord editor = (EWord) processor.getView();
            // Gives the editor a size so layout can run before the page export.
            processor.resizeEditor(100, 100);

            Log.d(TAG, "createFile: doLayout finish");
            File f = new File(path);
            FileHelper.saveWordToPdf(editor, f, null, null, false);
            Log.d(TAG, "createFile: PDF size: " + f.length() + ", " + f.getAbsolutePath());
            // Success only means no exception was thrown; the size of the written file is logged
            // but not checked.
            result = true;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (openFileResult != null) {
                openFileResult.binder.dispose();
            }
        }
        return false;
    }
}
