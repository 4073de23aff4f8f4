/*
 * Reads device temperatures from sysfs, with all state kept in static fields shared by every
 * caller. getTemperature returns a cached integer from the first /sys/class/thermal zone whose
 * type line matches REGEX, and it rereads that zone through update at most once per UPDATE_TIME of
 * uptime. getShellTemperature reads a comma-separated list from the tshell files on each call and
 * keeps the largest entry. Large readings are divided by 1000 in both paths, though the thresholds
 * differ slightly.
 */
package com.syrotro.thumbnail_service;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class TemperatureUtil {

    private static final String TAG = "Temperature";
    private static final String THERMAL_DIR = "/sys/class/thermal/";
    /**
     * Resolved once at class load; if no zone matches, it stays null and getTemperature returns -1
     * from then on.
     */
    private static final String TEMPERATURE_FILE_NAME = getTemperatureFileName();
    // update every 30s
    private static final int UPDATE_TIME = 30000;
    /**
     * Zero means no update has run yet, which isTimeout treats as expired.
     */
    private static long sLastUpdateTime;
    private static int sLastTemp = 0;

    private final static String SHELL_PATH = "/sys/class/tshell/tshell_shell";
    private final static String SHELL_GAME_PATH = "/sys/class/tshell/tshell_game";

    /**
     * Last good shell reading, -1 until one parses; it is returned unchanged whenever a read or
     * parse yields nothing usable.
     */
    private static double mCurShellTemp = -1;
    private static boolean mShellPathExist = true;
    /**
     * Cleared after the first failed read of the game path, so later calls go straight to
     * SHELL_PATH.
     */
    private static boolean mShellGamePathExist = true;

    public static double getShellTemperature() {
        String content;
        if (mShellGamePathExist) {
            content = readFirstLine(SHELL_GAME_PATH);
            if (content == null) {
                mShellGamePathExist = false;
                content = readFirstLine(SHELL_PATH);
            }
        } else {
            content = readFirstLine(SHELL_PATH);
        }

        // Both files are missing, unreadable or blank, so the previous value is kept.
        if (content == null) {
            mShellPathExist = false;
            return mCurShellTemp;
        }

        // Starts at 0, so only positive entries can win; for example, "45000,52000" yields 52000,
        // which is stored as 52.0.
        double temp = 0;
        try {
            String[] array = content.split(",");
            if (array == null || array.length == 0) {
                return mCurShellTemp;
            }
            for (int i = 0; i < array.length; i++) {
                Double t = Double.parseDouble(array[i]);
                if (t > temp) {
                    temp = t;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Get temp failed.", e);
        }

        // Values of 1000 or more are divided by 1000, values between 0 and 1000 are kept as they
        // are, and 0 leaves the previous value.
        if (temp >= 1000) {
            mCurShellTemp = temp / 1000;
        } else if (temp > 0) {
            mCurShellTemp = temp;
        }
        return mCurShellTemp;
    }

    /**
     * String.matches needs the whole type line to equal one of these names, not just contain one.
     */
    private static final String REGEX = "case_therm" + "|" + "board_therm" + "|" + "quiet_therm"
            + "|" + "mtktsAP" + "|" + "quiet-therm-adc" + "|" + "skin-therm"
            + "|" + "ap_ntc";


    /**
     * return the temperature
     *
     * @return the temperature(CPU or AP) > 0,return the temperature
     * < 0, return -1
     */
    public static int getTemperature() {
        if (TEMPERATURE_FILE_NAME == null) {
            return -1;
        }
        // Refreshes at most once per UPDATE_TIME; between refreshes the cached value is returned,
        // including a cached -1.
        if (isTimeout()) {
            update();
        }
        return sLastTemp;
    }

    /**
     * @return the temperature filename,type matches the REGEX,return the filename
     * else return null
     */
    private static String getTemperatureFileName() {
        // Zones are tried in listFiles order, which is unspecified, and the first one with both
        // temp and type files and a matching type wins.
        File thermalDir = new File(THERMAL_DIR);
        if (thermalDir.exists() && thermalDir.isDirectory()) {
            final File[] files = thermalDir.listFiles();
            if (files == null || files.length == 0) {
                return null;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    String path = files[i].getAbsolutePath();
                    File temperatureFile = new File(path + "/temp");
                    File typeFile = new File(path + "/type");
                    if (temperatureFile.exists() && typeFile.exists()) {
                        String str = readFileByline(typeFile.toString());
                        if ((str != null) && str.matches(REGEX)) {
                            Log.i(TAG, "temperature file name is" + temperatureFile);
                            return temperatureFile.toString();
                        }
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * @return boolean,the temperature is timeout
     */
    private static boolean isTimeout() {
        // uptimeMillis does not advance in deep sleep, so the 30 s window counts only awake time.
        return sLastUpdateTime == 0
                || SystemClock.uptimeMillis() - sLastUpdateTime >= UPDATE_TIME;

    }

    /**
     * Returns the first line untrimmed, or null when the file cannot be opened or is empty.
     */
    public static String readFileByline(String path) {
        File f = new File(path);
        Log.i(TAG, "file name is " + f);
        BufferedReader br = null;
        String result = null;
        try {
            br = new BufferedReader(new FileReader(f));
            try {
                result = br.readLine();
                br.close();
            } catch (Exception e) {
                Log.e(TAG, "readLine:", e);
            }
        } catch (Exception e) {
            Log.e(TAG, "readFileByline:", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(TAG, "readFileByline close:", e);
                }
            }
        }
        return result;
    }

    /**
     * Unlike readFileByline, this trims the line and returns null for a blank one, so callers get
     * null for a missing, unreadable or empty file.
     */
    public static String readFirstLine(String fileName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(fileName));

            String line = reader.readLine();
            if (line != null) {

                line = line.trim();
                if (line.length() != 0) {
                    return line;
                }
            }
            return null;

        } catch (Exception ex) {
            Log.e(TAG, "readFirstLine", ex);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex2) {
                    Log.e("Temperature", "readFirstLine: Error for  close BufferReader ", ex2);
                }
            }

        }
    }

    /**
     * Reads the temperature file and stores the value; stores -1 if the file
     * could not be read
     */
    public static void update() {
        int result;
        // The timestamp is set before reading, so a failed read also waits a full interval before
        // the next retry.
        sLastUpdateTime = SystemClock.uptimeMillis();
        final String str = readFileByline(TEMPERATURE_FILE_NAME);
        if (str == null) {
            sLastTemp = -1;
            return;
        }

        try {
            result = Integer.parseInt(str);
            // Strictly greater than 1000, with integer division: 38500 becomes 38, while exactly
            // 1000 stays 1000.
            if (result > 1000) {
                result = result / 1000;
            }
            sLastTemp = result;

        } catch (Exception e) {
            Log.e(TAG, "update: ", e);
        }
    }
}
