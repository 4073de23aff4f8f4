/*
 * Appends entries to a single log file under the documents path, type 0 in StoragePaths, which
 * creates that directory if needed. Each entry gets a timestamp and the configured version. Before
 * each write, a file over 102400 bytes is deleted, which caps the log's size. writeException
 * writes a stack trace and writeLog writes a given text. Every failure is swallowed, so logging
 * never throws to the caller.
 */
package app.util;

import emo.main.SystemConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorLogger {



    public static void logException(String str , Throwable e) {
       writeException(e);
    }

    public static void writeException(Throwable e){
        String path =StoragePaths.getPathByType(0)+ "/yozolog";
        File logFile =new File(path);
        try {
            if(logFile.exists() && logFile.length() > 102400 ){
                logFile.delete();
            }
            // Opens in append mode; the file is created when it is missing or was just deleted.
            FileOutputStream oos = new FileOutputStream(logFile,true);
            PrintStream ps =new PrintStream(oos);
            // The quoted parts of the pattern are literal text, so the header is a line break,
            // "Exception:", then the date and time.
            ps.print(new SimpleDateFormat("'\r\n Exception:'yyyy.MM.dd HH:mm:ss'\r\n'").format(new Date()));
            ps.print(" \r\n version ;"+ SystemConfig.getVersion()+"\r\n");
            e.printStackTrace(ps);
            ps.close();
        } catch (Throwable exception) {
        }

    }

    public static void writeLog(String str){
        String path =StoragePaths.getPathByType(0)+ "/yozolog";
        File logFile =new File(path);
        try {
            if(logFile.exists() && logFile.length() > 102400 ){
                logFile.delete();
            }
            FileOutputStream oos = new FileOutputStream(logFile,true);
            PrintStream ps =new PrintStream(oos);
            ps.print(new SimpleDateFormat("'\r\n Exception:'yyyy.MM.dd HH:mm:ss'\r\n'").format(new Date()));
            ps.print(" \r\n version ;"+ SystemConfig.getVersion()+"\r\n");
            ps.print(str);
            ps.close();
        } catch (Throwable exception) {
        }

    }
}
