package com.syrotro.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The path of the document opened last, kept in latest.data of the app's files folder, where the
 * file door (FileDoorWrapper) reads it back to reopen that document.
 */
public class Utils {

    private Utils() {
    }

    /** Replaces the recorded path; a path that cannot be written is only logged. */
    public static void writeLatestFilePath(Context context, String path) {
        File file = new File(context.getFilesDir(), "latest.data");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(path.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The recorded path; "" when none is recorded or it cannot be read. */
    public static String readLatestFilePath(Context context) {
        File file = new File(context.getFilesDir(), "latest.data");
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = fis.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
