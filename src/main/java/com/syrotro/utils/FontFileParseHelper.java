/*
 * Builds a cache of font metadata through FontFileParseKit, and parses font files only when the
 * set of fonts appears to have changed. The constructor collects font paths from internal storage,
 * copied assets, the app fonts directory and the system fonts folder. It compares their count and
 * total size with values kept in shared preferences, then either loads the saved caches or
 * prepares two worker threads. start() sends every name to the write thread, which passes it to
 * the parse thread. A finish message follows the same chain to the main thread, which retries
 * failures once, saves the caches and calls back.
 */
package com.syrotro.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.util.ErrorLogger;
import app.util.StoragePaths;

import emo.commonkit.font.FontFileParseKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于解析字体文件
 */
@SuppressWarnings("unused")
public class FontFileParseHelper {

    private Context context;
    /**
     * Notified on the main thread when parsing ends, or directly from start() on the caller's
     * thread when the saved caches were loaded.
     */
    private Callback callback;

    /**
     * Cache files in the app's internal files directory; the constructor reuses them only if all
     * three exist and are non-empty.
     */
    private final String familyCachePath;
    private final String codepage1CachePath;
    private final String userFontNamesPath;

    /**
     * Folder under the internal files directory that receives fonts copied out of raw resources,
     * each stored as its name plus .ttf.
     */
    private File fontFolder;
    /**
     * 5 KiB copy buffer; it is allocated only when parsing is needed, used only on the write
     * thread, and dropped at teardown.
     */
    private byte[] writeBuffer;

    /**
     * Message codes shared by the three handlers; MESSAGE_FINISHED is passed from the write thread
     * to the parse thread and then to the main thread.
     */
    private static final int MESSAGE_WRITE_FILE = 12345;
    private static final int MESSAGE_PARSE_FILE = 12346;
    private static final int MESSAGE_FINISHED = 12347;
    private static final int MESSAGE_START = 12348;


    /**
     * Each HandlerThread runs a single looper, so writes run strictly in the order their messages
     * are sent, and so do parses.
     */
    private HandlerThread writeFileThread;
    private HandlerThread parseFileThread;


    private Handler writeFileHandler;
    private Handler parseFileHandler;
    private Handler mainHandler;

    /**
     * Shared preferences file and keys that hold the font count and total byte length recorded at
     * the last parse.
     */
    private static final String spFontParse = "FontParseInfo";
    private static final String keyFontParseSize = "size";
    private static final String keyFontLength = "length";

    /**
     * Stops a second start() call from queuing the fonts again.
     */
    private boolean started = false;
    /**
     * Allows exactly one retry pass over fonts that failed to write or parse.
     */
    private boolean retryed = false;
    /**
     * Names still waiting for a successful parse. The constructor fills it before any worker
     * thread exists; after that, the parse and main threads share it under its own lock.
     */
    private final List<String> toParseFileList = new LinkedList<>();


    /**
     * Cleared in the constructor when the saved caches match and load without error; in that case
     * no threads or handlers are created, and start() only calls back.
     */
    private boolean needParse = true;

    /**
     * Ensures a raw resource with this name exists as name.ttf in fontFolder. An existing file is
     * left untouched, a missing one is copied from the raw resource through writeBuffer, and
     * nothing is written if no raw resource matches. The target File is returned either way; an
     * I/O error propagates to the write handler, which then never sends the name on for parsing.
     */
    @SuppressWarnings({"TryFinallyCanBeTryWithResources"})
    private File writeFile(String name) throws IOException {
        File file = getFontFile(name);
        if (!file.exists()) {
            Resources resources = context.getResources();
            // getIdentifier returns 0 when no raw resource has this name, which skips the copy.
            final int resId = resources.getIdentifier(name, "raw", context.getPackageName());
            if (resId != 0) {
                InputStream in = resources.openRawResource(resId);
                // The nested finally blocks close the output stream and then the input stream in
                // every case, including a failed read or write.
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int byteCount;
                        while ((byteCount = in.read(writeBuffer)) != -1) {
                            out.write(writeBuffer, 0, byteCount);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        }

        return file;
    }

    /**
     * Loads one font into FontFileParseKit. Any exception is printed and turned into false, so the
     * name stays in toParseFileList for the retry pass.
     */
    private boolean parseFile(String name) {
        boolean r = false;
        try {
            FontFileParseKit.loadFontFile(name, false);
            r = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * 把assets里面的文件写入临时目录中
     */
    private String copyAsset(InputStream assetsInputStream, String fileName)
            throws IOException {

        // Every asset goes to a Fonts folder on external storage and overwrites any file of the
        // same name; a null result means the folder could not be created or is not writable.
        String externalStorageDirectory = Environment.getExternalStorageDirectory()
                .getPath() + "/Fonts/";

        if (!createDirectory(externalStorageDirectory)) {
            return null;
        }

        //新生成的文件

        File assertFile = new File(externalStorageDirectory + fileName);
        //写入
        FileOutputStream fos = new FileOutputStream(assertFile);
        try {
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = assetsInputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
        } finally {
            fos.close();
        }
        return assertFile.getAbsolutePath();
    }

    /**
     * True only when the folder exists, or was just created, and is writable.
     */
    private boolean createDirectory(String pathname) {
        File file = new File(pathname);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return false;
            }
        }
        if (!file.canWrite()) {
            return false;
        }
        return true;
    }

    /**
     * Copies every file listed under the given assets folder out to external storage and returns
     * the absolute paths of the copies. A failed listing gives an empty list; a file that fails to
     * copy is logged and skipped, and the rest continue.
     */
    private List<String> getAssetsFont(String fontFolder) {
        AssetManager am = context.getAssets();
        List<String> pathList = new ArrayList<>();
        String[] fontNames = null;
        try {
            fontNames = am.list(fontFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fontNames != null) {
            InputStream inputStream = null;
            for (String fontName : fontNames) {
                try {
                    inputStream = am.open(fontFolder + File.separator + fontName);
                    String assertFile = copyAsset(inputStream, fontName);
                    if (assertFile != null) {
                        pathList.add(assertFile);
                    }

                } catch (IOException e) {
                    ErrorLogger.writeException(e);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                            // Clearing the reference means that if a later iteration's open fails,
                            // its finally does not close this stream a second time.
                            inputStream = null;
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
        }
        return pathList;
    }


    /**
     * Runs on the write thread. Each file message ensures the file, then queues the same name on
     * the parse thread; a failed write stops the name here. Because this thread handles messages
     * in order, the finish message reaches the parse queue only after every parse message sent
     * before it.
     */
    private Handler.Callback writeFileCallback = new Handler.Callback() {
        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean handleMessage(Message msg) {
            boolean r = false;
            switch (msg.what) {
                case MESSAGE_WRITE_FILE:
                    r = true;
                    final String name = (String) msg.obj;
                    try {
                        writeFile(name);
                        parseFileHandler.obtainMessage(MESSAGE_PARSE_FILE, name).sendToTarget();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_FINISHED:
                    r = true;
                    parseFileHandler.sendEmptyMessage(MESSAGE_FINISHED);

                    break;
            }
            return r;
        }
    };

    /**
     * Runs on the parse thread. A successful parse removes the name from toParseFileList, so the
     * list ends up holding only failures. The finish message arrives after all earlier parse
     * messages and is forwarded to the main thread.
     */
    private Handler.Callback parseFileCallback = new Handler.Callback() {
        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean handleMessage(Message msg) {
            boolean r = false;
            switch (msg.what) {
                case MESSAGE_PARSE_FILE:
                    r = true;
                    String name = (String) msg.obj;
                    boolean parseSuccess = parseFile(name);
                    if (parseSuccess) {
                        synchronized (toParseFileList) {
                            toParseFileList.remove(name);
                        }
                    }
                    break;
                case MESSAGE_FINISHED:
                    r = true;
                    mainHandler.sendEmptyMessage(MESSAGE_FINISHED);
                    break;
            }
            return r;
        }
    };

    /**
     * Runs on the main thread. On the first finish, if names remain, each is queued on the write
     * thread again, followed by a new finish message, and the handler returns. On the second
     * finish, or when nothing failed, the threads stop and the caches are saved even if some fonts
     * still failed; then the callback runs.
     */
    private Handler.Callback mainCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean r = false;
            switch (msg.what) {
                case MESSAGE_FINISHED:
                    r = true;
                    if (!retryed) {
                        retryed = true;
                        boolean reParse;
                        synchronized (toParseFileList) {
                            reParse = !toParseFileList.isEmpty();
                        }
                        if (reParse) {
                            synchronized (toParseFileList) {
                                for (String name : toParseFileList) {
                                    writeFileHandler.obtainMessage(MESSAGE_WRITE_FILE, name).sendToTarget();
                                }
                            }
                            writeFileHandler.sendEmptyMessage(MESSAGE_FINISHED);
                            break;
                        }
                    }
                     {
                        // Teardown releases both worker threads and the copy buffer;
                        // HandlerThread.quit discards any message still queued.
                        writeFileHandler = null;
                        parseFileHandler = null;
                        if (writeFileThread != null) {
                            writeFileThread.quit();
                            writeFileThread = null;
                        }
                        if (parseFileThread != null) {
                            parseFileThread.quit();
                            parseFileThread = null;
                        }
                        writeBuffer = null;}

                        Log.i("Parse Fonts","write fonts data start");

                        // Writes the three cache files that a later constructor reads back when
                        // the font count and length still match.
                        FontFileParseKit.savePathProperties(familyCachePath);
                        FontFileParseKit.saveWeightProperties(codepage1CachePath);
                        FontFileParseKit.saveFamilyList(userFontNamesPath);


                        Log.i("Parse Fonts","write fonts data end");


                    if (callback != null) {
                        callback.onFinished();
                    }
                    break;
            }
            return r;
        }
    };


    /**
     * All collection and cache checking happens here on the calling thread, including copying the
     * asset fonts to external storage.
     */
    public FontFileParseHelper(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        String filePath = context.getFilesDir().getAbsolutePath();
        familyCachePath = filePath + "/familyCache";
        codepage1CachePath = filePath + "/codepage1Cache";
        userFontNamesPath = filePath + "/userFontNames";

        // system/fonts用于存放从raw资源写出的字体
        fontFolder= new File(context.getFilesDir().getAbsolutePath(), "/system/fonts");
        if (!fontFolder.exists()) {
            fontFolder.mkdirs();
        }
        toParseFileList.clear();

        // 待解析的本地字体列表
        FontsInfo fontInfo1 = getFontFileNamesPath(context.getFilesDir().getAbsolutePath() + "/system/fonts");
        // Internal font paths come first, then the asset copies, the app fonts directory and the
        // system folder; duplicates across these sources are kept.
        toParseFileList.addAll(fontInfo1.nameList);


        // 待解析的assets字体列表
        toParseFileList.addAll(getAssetsFont("ft"));
        // 解析字体目录下的字体文件
        FontsInfo fontInfo2 = getFontFileNamesPath(StoragePaths.fontsDir);
        toParseFileList.addAll(fontInfo2.nameList);

        // 待解析的系统字体
        FontsInfo fontInfo3 = getFontFileNamesPath("/system/fonts");
        toParseFileList.addAll(fontInfo3.nameList);

        // Asset copies count toward the list size but not toward this byte total, because
        // getAssetsFont returns only paths.
        long allLength = fontInfo1.allFontSize + fontInfo2.allFontSize + fontInfo3.allFontSize;
        Log.i("Parse Fonts","font size = " + toParseFileList.size() + ", all length = " + allLength);

        SharePrefsHelper helper = new SharePrefsHelper(context, spFontParse);
        int oldSize = helper.getInt(keyFontParseSize, 0);
        long oldLength = helper.getLong(keyFontLength, 0L);
        // Reuse is considered only when a signature was saved before, since a stored size of 0
        // always forces a parse, and when both count and length match. For example, adding one
        // more font changes the count, so parsing runs again.
        if ((oldSize > 0)
                && (oldSize == toParseFileList.size())
                && (allLength == oldLength)) {
            boolean b;
            File pathFile;
            pathFile = new File(familyCachePath);
            // Each cache must exist and be non-empty; the checks stop at the first one that fails.
            b = pathFile.exists() && (pathFile.length() > 0);
            if (b) {
                pathFile = new File(codepage1CachePath);
                b = pathFile.exists() && (pathFile.length() > 0);
                if (b) {
                    pathFile = new File(userFontNamesPath);
                    b = pathFile.exists() && (pathFile.length() > 0);
                }
            }

            if (b) {
                needParse = false;
            }
        }
        if (!needParse) {
            // 读取字体配置文件
            Log.i("Parse Fonts","read fonts data start");
            try {
                FontFileParseKit.loadFamilyList(userFontNamesPath);
                FontFileParseKit.loadFontPaths(familyCachePath);
                FontFileParseKit.loadWeightProperties(codepage1CachePath);
            } catch (Exception e) {
                // Any error while loading a cache falls back to a full parse.
                needParse = true;
                e.printStackTrace();
            }
            Log.i("Parse Fonts","read fonts data end");
            if (!needParse) {
                return;
            }
        }
        // Old caches are removed so they are reused only after this parse saves them again.
        new File(familyCachePath).delete();
        new File(codepage1CachePath).delete();
        new File(userFontNamesPath).delete();
        // The new count and length are recorded now. A later run still reparses unless the three
        // cache files, which were just deleted, have been written again.
        helper.setInt(keyFontParseSize, toParseFileList.size());
        helper.setLong(keyFontLength, allLength);
        writeBuffer = new byte[5 * 1024];

        writeFileThread = new HandlerThread("write_font_file");
        writeFileThread.start();

        parseFileThread = new HandlerThread("parse_font_file");
        parseFileThread.start();


        // Each thread is started before getLooper is called, because getLooper on an unstarted
        // thread returns null.
        writeFileHandler = new Handler(writeFileThread.getLooper(), writeFileCallback);
        parseFileHandler = new Handler(parseFileThread.getLooper(), parseFileCallback);
        // This handler uses the main looper, so mainCallback and the callback run on the UI
        // thread.
        mainHandler = new Handler(Looper.getMainLooper(), mainCallback);
    }

    /**
     * Must follow the constructor, which creates the handlers when parsing is needed. Every call
     * that needs parsing clears the kit's loaded families, but only the first call queues the
     * fonts.
     */
    public void start() {
        if (!needParse) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        FontFileParseKit.loadedFamilies.clear();

        if (!started) {
            started = true;

            synchronized (toParseFileList) {
                Log.i("Parse Fonts", "font_name_list.size = " + toParseFileList.size());
                if (!toParseFileList.isEmpty()) {
                    for (String name : toParseFileList) {
                        writeFileHandler.obtainMessage(MESSAGE_WRITE_FILE, name).sendToTarget();
                    }
                }
            }

            // Sent last so it travels behind every file message through the write and parse
            // queues.
            writeFileHandler.sendEmptyMessage(MESSAGE_FINISHED);
        }
    }

    private File getFontFile(String name) {
        return new File(fontFolder,name+".ttf");
    }

    public interface Callback {

        void onFinished();
    }

    /**
     * Result of scanning one folder: the absolute paths of its regular files plus their summed
     * byte length.
     */
    class FontsInfo {
        long allFontSize = 0;
        ArrayList<String> nameList = new ArrayList<String>();

        public FontsInfo() {

        }
    }


    /**
     * Scans only the top level of the folder and skips subfolders; a missing or unreadable folder
     * gives an empty result. Two files of 100 and 250 bytes give two paths and an allFontSize of
     * 350.
     */
    public FontsInfo getFontFileNamesPath(String path){
        FontsInfo fontsInfo = new FontsInfo();
        File fileAll=new File(path);
        File[] files=fileAll.listFiles();

        if(files!=null){
            for(int i=0;i<files.length;i++){
                File file=files[i];
                if (file.isFile()) {
                    String name = file.getAbsolutePath();

                    if (fontsInfo.nameList.add(name)) {
                        fontsInfo.allFontSize += file.length();
                    }
                }
            }
        }

        return fontsInfo;
    }


}
