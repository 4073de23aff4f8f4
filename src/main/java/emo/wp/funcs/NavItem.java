package emo.wp.funcs;

/**
 * An entry of the document navigation (FUtilities.getBookMarks, getHeadingPara, getDocTop): the
 * top of the document, a bookmark or a heading paragraph, with the offset it leads to, its heading
 * level (1..9, 0 for others) and the text shown for it.
 */
public class NavItem {

    public final int kind;
    public final long offset;
    public final byte level;
    public final boolean bookmark;
    public final String name;
    public final Object data;

    public NavItem(int kind, long offset, byte level, boolean bookmark, String name, Object data) {
        this.kind = kind;
        this.offset = offset;
        this.level = level;
        this.bookmark = bookmark;
        this.name = name;
        this.data = data;
    }
}
