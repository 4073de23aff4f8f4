/*
 * Small file helpers: lower-case hex encoding of bytes, deletion of a regular file, and a SHA-256
 * digest of a file's contents returned as hex.
 */
package com.syrotro.android.file.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileUtils {

    public static String bytesToHexString(byte[] src) {
        String stringBuilder = "";
        if (src == null || src.length <= 0) {
            return "";
        }
        for (byte b : src) {
            // Masking gives 0..255, so negative bytes do not turn into long sign-extended hex
            // strings.
            int v = b & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                // Pads single-digit values, so 0x0A becomes "0a" and each byte always takes two
                // characters.
                stringBuilder += 0;

            }
            stringBuilder += hv.toLowerCase();

        }
        return stringBuilder;
    }

    public static boolean deleteFile(String filePath){

        File file = new File(filePath);
        // Directories and missing paths are never deleted; they return false.
        if (file.exists()&&file.isFile()) {
            return file.delete();
        }
        return false;
    }

    public static String getFileBySHA256(String path){
        File file = new File(path);
        if (!file.exists()){
           return "";
        }
        int len = 0;
        byte[] buffer = new byte[1024];
        MessageDigest messageDigest;
        try {

            messageDigest = MessageDigest.getInstance("SHA-256");

            FileInputStream fis = new FileInputStream(file);
            // The file is read in 1024-byte chunks, and each chunk is fed to the digest.
            while ((len = fis.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A missing file or any error while reading gives "", which callers cannot tell apart
            // from an empty digest.
            return "";
        }
        // SHA-256 gives 32 bytes, so a successful result is 64 hex characters.
        return bytesToHexString(messageDigest.digest());
    }
}
