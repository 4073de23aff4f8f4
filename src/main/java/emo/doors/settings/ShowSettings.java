package emo.doors.settings;

/**
 * Slide show options of the application.
 */
public final class ShowSettings {

    /** After the last slide the show stays open on its end screen instead of closing. */
    private static boolean stayAtEnd = true;

    private ShowSettings() {
    }

    public static boolean stayAtEnd() {
        return stayAtEnd;
    }
}
