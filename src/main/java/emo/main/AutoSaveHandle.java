/*
 * Manages automatic saving for one open document and keeps a shared index of where autosaves live.
 * Each instance runs an ETimer that asks its AutoSaveCallback to save. It also computes and caches
 * the save target: a numbered copy in the manuscript directory for new files, or a hash-named file
 * in the autosave directory for existing ones. Static helpers read and write an XML index in
 * app-private storage that maps each original path to its autosave path and last saving time. Each
 * static update reads the whole list, edits it, and writes it all back; entries older than seven
 * days are pruned along the way.
 */
package emo.main;

import android.content.Context;
import android.util.Xml;

import app.util.StoragePaths;

import com.android.java.awt.event.ActionEvent;
import com.android.java.awt.event.ActionListener;
import com.syrotro.architecture.tools.Loger;

import emo.commonkit.number.NumberUtil;
import emo.ebeans.ETimer;
import emo.commonkit.CommonFiles;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AutoSaveHandle {
    public static final String ACTION_AUTO_SAVE = "com.syrotro.file.auto_save";
    private static final String TAG = "AutoSaveHandle";
    /**
     * Index file name, resolved by openFileInput/openFileOutput against the context's private
     * files directory rather than any shared storage path.
     */
    private static String AUTOSAVE_FILE = "AutoSavePath.xml";
    private static String AUTOSAVE_INFOS_TAG = "AutoSaveInfos";
    private static String AUTOSAVE_INFO_TAG = "AutoSaveInfo";
    private static String AUTOSAVE_FILEPATH_TAG = "FilePath";
    private static String AUTOSAVE_AUTOSAVEPATH_TAG = "AutoSavePath";
    private static String AUTOSAVE_AUTOSAVINGTIME_TAG = "AutoSavingTime";
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, seven days; the product fits in an int before it
     * is widened to long.
     */
    private static long AUTOSAVE_DEADLINE = 7 * 24 * 60 * 60 * 1000;
    private Context mContext;
    private ETimer saveFileTime;
    /**
     * Only stores its arguments; no timer exists and no path is computed until reStart and
     * getAutoSavePath are called.
     */
    public AutoSaveHandle(Context context, String filePath, AutoSaveCallback callback) {
        mContext = context;
        mFilePath = filePath;
        mCallback = callback;
    }
    private String mFilePath;
    /**
     * Cached result of getAutoSavePath; cleared by resetSavePath and overwritten by
     * setAutoSavePath.
     */
    private String mAutoSavePath;
    /**
     * Set by reStart and reStartNow, and read by getAutoSavePath to choose between the manuscript
     * and autosave branches.
     */
    private boolean mIsNewFile;
    private AutoSaveHandle.AutoSaveCallback mCallback;
    /**
     * Copies bytes from oldPath to newPath, creating the target's parent directories first; any
     * exception, such as a missing source file, yields false instead of propagating.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(oldPath);
            File file = new File(newPath);
            // 得到输出文件所在的目录路径
            String newPathDir = file.getParent();
            File dir = new File(newPathDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            outStream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
            // Closing here and again in finally is harmless, since closing an already closed file
            // stream does nothing.
            inStream.close();
            outStream.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(inStream);
            closeQuietly(outStream);
        }
    }

    /**
     * Swallows IOException so that cleanup in a finally block cannot replace the method's real
     * result or exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Removes only the first entry whose filePath matches and rewrites the index; when the index
     * is missing or holds no match, nothing is written.
     */
    private static void deleteAutoSavePath(Context mContext, String filePath) {
        ArrayList<AutoSaveHandle.AutoSaveInfo> mAutoSaveInfos = AutoSaveHandle.getAutoSavePaths(mContext);
        if (mAutoSaveInfos == null) {
            return;
        }
        for (int i = 0; i < mAutoSaveInfos.size(); i++) {
            if (mAutoSaveInfos.get(i).filePath.equals(filePath)) {
                mAutoSaveInfos.remove(i);
                AutoSaveHandle.saveAutoSavePaths(mContext, mAutoSaveInfos);
                return;
            }
        }
    }

    /**
     * Makes a single pass that drops expired entries, deleting their autosave files, and drops
     * entries for filePath. The expiry test runs first, so an expired entry for filePath also
     * loses its file, while a fresh one keeps its file on disk and only loses its index row. The
     * index is rewritten only if something was removed.
     */
    public static void deleteExitedAutoSaveFile(Context mContext, String filePath) {
        ArrayList<AutoSaveHandle.AutoSaveInfo> mAutoSaveInfos = AutoSaveHandle.getAutoSavePaths(mContext);
        boolean isChange = false;
        int count = 0;
        if (mAutoSaveInfos != null) {
            count = mAutoSaveInfos.size();
        }
        for (int i = 0; i < count; i++) {
            try {
                if (System.currentTimeMillis() - mAutoSaveInfos.get(i).getAutoSavingTime() > AUTOSAVE_DEADLINE) {
                    String savePath = mAutoSaveInfos.get(i).getAutoSavePath();
                    // remove(i--) plus count-- makes the loop re-examine the slot that the next
                    // element slid into. Example: with [A, B, C] and A expired, i becomes -1, the
                    // loop increments it to 0, B is checked, and count is 2.
                    mAutoSaveInfos.remove(i--);
                    count--;
                    // The length check skips empty and one-character paths, so only a real file is
                    // deleted.
                    if (savePath != null && savePath.length() > 1 && new File(savePath).exists()) {
                        new File(savePath).delete();
                    }
                    isChange = true;
                }else if(mAutoSaveInfos.get(i).getFilePath().equals(filePath)){
                    mAutoSaveInfos.remove(i--);
                    count--;
                    isChange = true;
                }
            } catch (Exception ex) {
                // Any exception stops the scan; entries already removed are still written back
                // because isChange is kept.
                break;
            }
        }
        if (isChange) {
            saveAutoSavePaths(mContext, mAutoSaveInfos);
        }
    }

    /**
     * Linear search that returns the autosave path of the first matching entry, or null when there
     * is no index or no match.
     */
    public static String getAutoSavePathByFilePath(Context context, String filePath) {
        ArrayList<AutoSaveHandle.AutoSaveInfo> mAutoSaveInfos = AutoSaveHandle.getAutoSavePaths(context);
        int count = mAutoSaveInfos == null ? 0 : mAutoSaveInfos.size();
        String savePath = null;
        for (int index = 0; index < count; index++) {
            if (mAutoSaveInfos.get(index).getFilePath().equals(filePath)) {
                savePath = mAutoSaveInfos.get(index).getAutoSavePath();
                break;
            }
        }
        return savePath;
    }

    /**
     * Scans the temporary autosave directory for names shaped like "name+millis". If a name's
     * timestamp equals mFileTime, it returns the manuscript-directory file "name" when that file
     * exists. Example: "doc.docx+123456" with mFileTime 123456 yields manuscriptDir/doc.docx.
     */
    public static String getAutoSavePathByOpenFileTime(Context mContext, long mFileTime) {
        long devTime = -1;
        File mAutoSavePath = new File(StoragePaths.tmpAutosaveDir + File.separatorChar);
        if (!mAutoSavePath.exists() || !mAutoSavePath.isDirectory()) {
            return null;
        }
        File[] autoSaveFiles = mAutoSavePath.listFiles();
        if (autoSaveFiles == null || autoSaveFiles.length <= 0) {
            return null;
        }
        for (int i = 0; i < autoSaveFiles.length; i++) {
            int index = autoSaveFiles[i].getName().lastIndexOf("+");
            // 取得上次保存时间
            devTime = -1;
            // index > 0 needs at least one character before '+'; names without '+' or starting
            // with it keep devTime -1 and are deleted below.
            if (index > 0) {
                try {
                    devTime = Long.parseLong(autoSaveFiles[i].getName().substring(index + 1));
                } catch (NumberFormatException e) {
                }
            }
            // A parsed time of zero or below counts as missing, the same as an unparsable suffix.
            if (devTime > 0) {
                // 找到对应的文件
                if (mFileTime == devTime) {
                    File file = new File(StoragePaths.manuscriptDir + File.separatorChar + autoSaveFiles[i].getName().substring(0, index));
                    if (file.exists()) {
                        return file.getPath();
                    }
                    // A timestamp match whose manuscript file is gone returns null at once, so the
                    // remaining files are neither checked nor cleaned.
                    return null;
                }
            }
            // 一星期的不用的缓存就删除
            if (devTime < 0 || (System.currentTimeMillis() - devTime > AUTOSAVE_DEADLINE)) {
                if (autoSaveFiles[i].exists()) {
                    autoSaveFiles[i].delete();
                }

            }
        }
        return null;
    }

    /**
     * Pull-parses the index and returns null when the file is missing or has no AutoSaveInfos
     * root. If parsing fails partway, the exception is swallowed and the entries collected so far
     * are returned.
     */
    public static ArrayList<AutoSaveHandle.AutoSaveInfo> getAutoSavePaths(Context context) {
        ArrayList<AutoSaveHandle.AutoSaveInfo> mAutoSaveInfos = null;
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        FileInputStream in = null;
        try {
            in = context.openFileInput(AUTOSAVE_FILE);
            parser.setInput(in, "utf-8");
            int eventType = parser.getEventType();
            AutoSaveHandle.AutoSaveInfo mAutoSaveInfo = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:break;
                    case XmlPullParser.START_TAG:
                            if (parser.getName().equals(AUTOSAVE_INFOS_TAG)) {
                                mAutoSaveInfos = new ArrayList<AutoSaveHandle.AutoSaveInfo>();
                            } else if (parser.getName().equals(AUTOSAVE_INFO_TAG)) {
                                // Defaults the saving time to the moment of reading, so an entry
                                // without an AutoSavingTime element looks freshly saved to the
                                // expiry checks.
                                mAutoSaveInfo = new AutoSaveHandle.AutoSaveInfo("","",System.currentTimeMillis());
                            } else if (parser.getName().equals(AUTOSAVE_FILEPATH_TAG)) {
                                if (mAutoSaveInfo != null) {
                                    mAutoSaveInfo.setFilePath(parser.nextText());
                                }
                            } else if (parser.getName().equals(AUTOSAVE_AUTOSAVEPATH_TAG)) {
                                if (mAutoSaveInfo != null) {
                                    mAutoSaveInfo.setAutoSavePath(parser.nextText());
                                }
                            } else if (parser.getName().equals(AUTOSAVE_AUTOSAVINGTIME_TAG)) {
                                if (mAutoSaveInfo != null) {
                                    // nextText reads the element's text; non-numeric text throws
                                    // NumberFormatException, which ends parsing through the catch
                                    // below.
                                    mAutoSaveInfo.setAutoSavingTime(Long.parseLong(parser.nextText()));
                                }
                            }
                        break;
                    case XmlPullParser.END_TAG: {
                        if (parser.getName().equals(AUTOSAVE_INFO_TAG)) {
                            // Entries with an empty file path or autosave path are dropped rather
                            // than added to the result.
                            if(mAutoSaveInfo.getFilePath()!=null
                                    &&mAutoSaveInfo.getFilePath().length()>0
                                    &&mAutoSaveInfo.getAutoSavePath()!=null
                                    &&mAutoSaveInfo.getAutoSavePath().length()>0){
                                mAutoSaveInfos.add(mAutoSaveInfo);
                            }
                            mAutoSaveInfo = null;
                        }
                    }
                }
                eventType = parser.next();

            }
            in.close();
        } catch (Exception e) {
        } finally {
            closeQuietly(in);
        }
        return mAutoSaveInfos;
    }

    // 保存原文件和自动保存的文件的路径
    public static void saveAutoSavePath(Context context, String filePath, String autoSavePath, long autoSavingTime) {
        ArrayList<AutoSaveHandle.AutoSaveInfo> mAutoSaveInfos = AutoSaveHandle.getAutoSavePaths(context);
        if (mAutoSaveInfos == null) {
            mAutoSaveInfos = new ArrayList<AutoSaveHandle.AutoSaveInfo>();
        }

        for (int i = 0; i < mAutoSaveInfos.size(); i++) {
            if (mAutoSaveInfos.get(i).filePath.equals(filePath)) {
                mAutoSaveInfos.remove(i);
                break;
            }
        }
        mAutoSaveInfos.add(new AutoSaveHandle.AutoSaveInfo(filePath, autoSavePath,autoSavingTime));

        AutoSaveHandle.saveAutoSavePaths(context, mAutoSaveInfos);
    }

    /**
     * Overwrites the whole index in MODE_PRIVATE, writing entries in list order with the time as
     * decimal text. I/O errors are only printed and are not reported to the caller.
     */
    public static void saveAutoSavePaths(Context context, ArrayList<AutoSaveHandle.AutoSaveInfo> mAutoSaveInfos) {
        XmlSerializer serializer = Xml.newSerializer();
        try {
            Loger.i("save");
            FileOutputStream out = context.openFileOutput(AUTOSAVE_FILE, Context.MODE_PRIVATE);
            serializer.setOutput(out, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, AUTOSAVE_INFOS_TAG);
            for (int i = 0; i < mAutoSaveInfos.size(); i++) {
                serializer.startTag(null, AUTOSAVE_INFO_TAG);
                serializer.startTag(null, AUTOSAVE_FILEPATH_TAG);
                serializer.text(mAutoSaveInfos.get(i).getFilePath());
                serializer.endTag(null, AUTOSAVE_FILEPATH_TAG);
                serializer.startTag(null, AUTOSAVE_AUTOSAVEPATH_TAG);
                serializer.text(mAutoSaveInfos.get(i).getAutoSavePath());
                serializer.endTag(null, AUTOSAVE_AUTOSAVEPATH_TAG);

                serializer.startTag(null, AUTOSAVE_AUTOSAVINGTIME_TAG);
                serializer.text(String.valueOf(mAutoSaveInfos.get(i).getAutoSavingTime()));
                serializer.endTag(null, AUTOSAVE_AUTOSAVINGTIME_TAG);
                serializer.endTag(null, AUTOSAVE_INFO_TAG);
            }
            serializer.endTag(null, AUTOSAVE_INFOS_TAG);
            serializer.endDocument();
            out.close();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Lazily computes and caches the save target. Example for a new file: "/x/Doc.docx" with
     * "Doc(1).docx" and "Doc(3).docx" already in the manuscript directory gives
     * manuscriptDir/Doc(4).docx. For an existing file, the target is the autosave directory plus
     * the path's hashCode plus the extension; the hash can be negative, as in "-123.docx".
     */
    public String getAutoSavePath() {
        if (mAutoSavePath != null) {
            return mAutoSavePath;
        }
        // 如果是autosave文件夹的文件，返回文件本身
        if (mFilePath != null && mFilePath.contains(StoragePaths.relativeManuscriptPath)) {
            return mAutoSavePath = mFilePath;
        }
        // 获取扩展名
        String extName = "";
        // extName keeps the dot. lastIndexOf > 0 leaves names whose only dot is at position 0
        // without an extension.
        if (mFilePath != null && mFilePath.lastIndexOf(".") > 0) {
            extName = mFilePath.substring(mFilePath.lastIndexOf("."));
        }
        // 新建文件保存到Manuscript/文件(数字).后缀名的文件
        if (mIsNewFile) {
            // 获取文件名
            String fileName = mFilePath;
            if (mFilePath != null && mFilePath.lastIndexOf(File.separatorChar) > 0) {
                fileName = mFilePath.substring(mFilePath.lastIndexOf(File.separatorChar) + 1);
            }
            if (fileName != null && fileName.lastIndexOf(".") > 0) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
            // 获取文件夹Manuscript
            File filePath = new File(StoragePaths.manuscriptDir + File.separatorChar);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            // 获取数字
            int index = 1;
            if (filePath.isDirectory()) {
                File[] files = filePath.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        String curFileName = files[i].getName();
                        int pos = curFileName.lastIndexOf(fileName + "(");
                        int start = pos + (fileName + "(").length();
                        int end = curFileName.lastIndexOf(")" + extName);
                        if (pos >= 0 && end > 0 && end > start) {
                            String tmpIndex = curFileName.substring(start, end);
                            int tmp = NumberUtil.parseInt(tmpIndex, index);
                            if (tmp >= index) {
                                index = tmp + 1;
                            }
                        }
                    }
                }
            }
            // 创建自动保存路径
            mAutoSavePath = StoragePaths.manuscriptDir + File.separatorChar + fileName + "(" + String.valueOf(index) + ")" + extName;
            CommonFiles.prepareDirectory(StoragePaths.manuscriptDir + File.separatorChar);
        } else {
            // 已经存在文件保存到autosave文件夹
            mAutoSavePath = StoragePaths.autosaveDir + File.separatorChar + mFilePath.hashCode() + extName;
            CommonFiles.prepareDirectory(StoragePaths.autosaveDir + File.separatorChar);
        }
        return mAutoSavePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * If a save is pending, restart pushes it back a full interval; otherwise a new timer is
     * created: 60 s on phones, 300 s elsewhere. The listener saves once and then stops its timer,
     * so each reStart schedules one save.
     */
    public void reStart(boolean isNewFile) {
        mIsNewFile = isNewFile;
        if (saveFileTime != null && saveFileTime.isRunning()) {
            saveFileTime.restart();
        } else {
            int time = SystemConfig.PHONE ? 60 : 300;
            saveFileTime = new ETimer(time * 1000, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (mCallback != null) {
                        mCallback.saveFile();
                    }
                    saveFileTime.stop();
                }
            });
            saveFileTime.start();
        }
    }

    /**
     * 立即开始自动保存，用于退出保存。未修改退出的不需要自动保存
     */
    public void reStartNow(boolean isNewFile, boolean isSkip) {
        mIsNewFile = isNewFile;
        if (saveFileTime != null && saveFileTime.isRunning()) {
            if(!isSkip){
                saveFileTime.stop();
                if (mCallback != null) {
                    mCallback.saveFile();
                }
            }

        }
    }

    /**
     * Postpones a pending save and does nothing when no timer is running.
     */
    public void reset() {
        if (saveFileTime != null && saveFileTime.isRunning()) {
            saveFileTime.restart();
        }
    }

    /**
     * Deletes the current autosave file and notifies the callback. It removes the index entry only
     * for files outside the manuscript area, then clears the cache so the next getAutoSavePath
     * recomputes. deleteAutoSavePath must run with the old mFilePath, which is why the new path is
     * assigned last.
     */
    public void resetSavePath(String filePath) {
        if (mAutoSavePath != null) {
            File autosave = new File(mAutoSavePath);
            if (autosave.exists()) {
                autosave.delete();
                if (mCallback != null) {
                    mCallback.deleteAutoSaveFile(mAutoSavePath);
                }
                //如果自动保存的文件不在autosave，清理自动保存路径文件
                if (!mAutoSavePath.contains(StoragePaths.relativeManuscriptPath)) {
                    deleteAutoSavePath(mContext, mFilePath);
                }
            }
            mAutoSavePath = null;
        }
        if (filePath != null) {
            mFilePath = filePath;
        }
    }

    /**
     * Unlike reset, calls restart whenever a timer exists, even one that has stopped.
     */
    public void restart() {
        if (saveFileTime != null) {
            saveFileTime.restart();
        }
    }

    public void setAutoSavePath(String autoSavePath) {
        mAutoSavePath = autoSavePath;
    }

    /**
     * Deletes the autosave file and its index entry while keeping mFilePath, then stops the timer.
     */
    public void stop() {
        resetSavePath(null);
        if (saveFileTime != null) {
            saveFileTime.stop();
        }
    }

    /**
     * One index row. Its setters let the parser fill fields one tag at a time.
     */
    public static class AutoSaveInfo {
        // 文件路径
        private String filePath;
        // 自动保存文件路径
        private String autoSavePath;
        //上次保存时间
        private long autoSavingTime;

        public AutoSaveInfo(String filePath, String autoSavePath,long autoSavingTime) {
            this.filePath = filePath;
            this.autoSavePath = autoSavePath;
            this.autoSavingTime = autoSavingTime;
        }

        public String getAutoSavePath() {
            return autoSavePath;
        }

        public long getAutoSavingTime() {
            return autoSavingTime;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setAutoSavePath(String autoSavePath) {
            this.autoSavePath = autoSavePath;
        }

        public void setAutoSavingTime(long autoSavingTime) {
            this.autoSavingTime = autoSavingTime;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
    /**
     * saveFile is invoked by the timer and by reStartNow; deleteAutoSaveFile is called after
     * resetSavePath removes the autosave file from disk.
     */
    public interface AutoSaveCallback {
        void saveFile();

        void deleteAutoSaveFile(String filePath);
    }
}
