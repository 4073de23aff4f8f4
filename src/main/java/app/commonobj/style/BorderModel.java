package app.commonobj.style;

import com.android.java.awt.Color;

import doc.model.api.Document2;
import emo.commonkit.FillPaintKit;
import emo.simpletext.model.ElementUtil;

/**
 * State of the text border and shading dialog for one selection, beside the ArrowStyle that holds
 * the border lines: the border kind, which parts of a table the selection covers (and so which
 * preview parts the dialog offers), what the settings apply to (value: 0 text, 1 paragraph, 2 cell,
 * 3 table), the cells' shading fill code (mode, -1 where the cells differ) and their text direction
 * (0 all one way, 2 all the other, 1 mixed), and the shading itself: a pattern row in the document's
 * fill attributes (paint), with the colours of the shaded border.
 */
public class BorderModel {

    /** Column of the document's fill attributes that holds the shading pattern rows. */
    private static final int SHADING_COLUMN = 268435479;

    private final Document2 doc;

    private int kind;
    private boolean singleCell;
    private boolean inside;
    private boolean spanned;
    private boolean topEdge;
    private boolean leftEdge;
    private boolean bottomEdge;
    private boolean rightEdge;
    private boolean cornerAll;
    private boolean grid;
    private boolean allSides;
    private boolean spanFull;
    private boolean flagOther;
    private int value;
    private int mode;
    private byte direction;

    private int paint = -1;
    private boolean enabled;
    private Color startColor;
    private Color endColor;

    public BorderModel(Document2 doc) {
        this.doc = doc;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setSingleCell(boolean singleCell) {
        this.singleCell = singleCell;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    public void setSpanned(boolean spanned) {
        this.spanned = spanned;
    }

    public void setTopEdge(boolean topEdge) {
        this.topEdge = topEdge;
    }

    public void setLeftEdge(boolean leftEdge) {
        this.leftEdge = leftEdge;
    }

    public void setBottomEdge(boolean bottomEdge) {
        this.bottomEdge = bottomEdge;
    }

    public void setRightEdge(boolean rightEdge) {
        this.rightEdge = rightEdge;
    }

    public void setCornerAll(boolean cornerAll) {
        this.cornerAll = cornerAll;
    }

    public void setGrid(boolean grid) {
        this.grid = grid;
    }

    public void setAllSides(boolean allSides) {
        this.allSides = allSides;
    }

    /** The whole table is selected but its cells' shading differs. */
    public void setSpanFull(boolean spanFull) {
        this.spanFull = spanFull;
    }

    /** Part of a table is selected and its cells' shading differs. */
    public void setFlagOther(boolean flagOther) {
        this.flagOther = flagOther;
    }

    /** What the settings apply to: 0 text, 1 paragraph, 2 cell, 3 table. */
    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The selected cells' shading fill code, -1 where they differ. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    /** The shading: a pattern row in the document's fill attributes. */
    public void setPaint(int paint) {
        this.paint = paint;
    }

    public int getPaint() {
        return paint;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setStartColor(Color startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(Color endColor) {
        this.endColor = endColor;
    }

    /** The shading pattern's foreground colour, null when no shading is set. */
    public Color getPrimaryColor() {
        return paint < 0 ? null : FillPaintKit.getPatternForeColor(ElementUtil.getAttrLib(doc), SHADING_COLUMN, paint);
    }

    /** The shading pattern's background colour, null when no shading is set. */
    public Color getSecondaryColor() {
        return paint < 0 ? null : FillPaintKit.getPatternBackColor(ElementUtil.getAttrLib(doc), SHADING_COLUMN, paint);
    }
}
