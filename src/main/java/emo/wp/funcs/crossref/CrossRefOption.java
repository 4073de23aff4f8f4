package emo.wp.funcs.crossref;

/**
 * The choice of a cross-reference to insert (CrossRefHandler.mInsertCrossref): the source type
 * as named in the dialog and its kind (0 numbered item, 1 heading, 2 bookmark, 3 footnote,
 * 4 endnote, 5 caption), the part referred to (text, number, page ...), the index of the source in
 * the handler's source list, whether the reference is a hyperlink and whether it adds the
 * relative position (above/below).
 */
public class CrossRefOption {

    private final String type;
    private final int kind;
    private final int part;
    private final int index;
    private final boolean hyperlink;
    private final boolean relPos;

    public CrossRefOption(String type, int kind, int part, int index, boolean hyperlink, boolean relPos) {
        this.type = type;
        this.kind = kind;
        this.part = part;
        this.index = index;
        this.hyperlink = hyperlink;
        this.relPos = relPos;
    }

    public int getKind() {
        return kind;
    }

    public int getPart() {
        return part;
    }

    public int getIndex() {
        return index;
    }

    public boolean isHyperlink() {
        return hyperlink;
    }

    public boolean isRelPos() {
        return relPos;
    }
}
