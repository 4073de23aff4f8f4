package emo.wp.funcs.bookmark;

/**
 * A bookmark as the bookmark list shows it (BookmarkTools.initBookmark): its name, its start and
 * end offsets at the time the list was made, and its type. The list shows hidden bookmarks (those
 * whose names start with '_') only while showHidden is set.
 */
public class BookmarkData {

    private static boolean showHidden;

    private final String name;
    private final long start;
    private final long end;
    private final int type;

    public BookmarkData(String name, long start, long end, int type) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.type = type;
    }

    public static boolean isShowHidden() {
        return showHidden;
    }

    public static void setShowHidden(boolean show) {
        showHidden = show;
    }

    public String getName() {
        return name;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getType() {
        return type;
    }
}
