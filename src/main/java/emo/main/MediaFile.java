/*
 * Tells audio from video files by the MIME type that the platform's extension table gives for the
 * text after a file name's last dot. An unknown extension counts as neither.
 */
package emo.main;

import android.webkit.MimeTypeMap;

/**
 * Media kind of a file, by its extension.
 */
public class MediaFile {

    public static boolean isAudioFileType(String fileName) {
        String type = mimeType(fileName);
        return type != null && type.startsWith("audio/");
    }

    public static boolean isVideoFileType(String fileName) {
        String type = mimeType(fileName);
        return type != null && type.startsWith("video/");
    }

    private static String mimeType(String fileName) {
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return null;
        }
        // For "Clip.MP4" the lookup uses "mp4".
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
