package emo.frame.shape;

import java.util.HashMap;

/**
 * Picture bytes held in memory by picture path while a document is converted without a screen
 * (MainControl.forEIOConvert): the writers take a picture's bytes from here, before its file on
 * disk (the HTML/VML writer compresses them into the .emz it writes).
 */
public final class PictureDataCache {

    /** The compressed picture bytes by picture path. */
    public static final HashMap<String, byte[]> data = new HashMap<String, byte[]>();

    private PictureDataCache() {
    }
}
