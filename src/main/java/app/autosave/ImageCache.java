package app.autosave;

import java.util.HashMap;
import java.util.Map;

/**
 * The images read from a binder while its sheets are loaded, by their record key; dropped when
 * the saver releases the book's sheets.
 */
public final class ImageCache {

    private static final Map<Object, Object> images = new HashMap<>();

    private ImageCache() {
    }

    /** Drops every cached image. */
    public static synchronized void reset() {
        images.clear();
    }
}
