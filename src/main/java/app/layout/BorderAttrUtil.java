package app.layout;

import app.commonobj.style.ArrowStyle;
import app.commonobj.style.BorderModel;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.Units;
import emo.dialog.layout.LayoutCell;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.wpshape.WPShapeUtil;

/**
 * Layout-side helpers of the border, shading and section dialogs: which body offset (and so which
 * section) an offset in a text box or a header/footer belongs to, and the borders of a text or
 * paragraph range as the border dialog shows them (the ArrowStyle sides FTTableController fills
 * for table cells: a side every item agrees on is shown with its line, a side that differs is
 * marked mixed, a side no item has stays off).
 */
public final class BorderAttrUtil {

    /** Area number of the text of text boxes (the top four bits of an offset). */
    private static final int TEXT_BOX_AREA = 5;
    /** Attributes holding the row of a run's / a paragraph's shading in the fill attributes. */
    private static final int CHAR_SHADING = 62;
    private static final int PARA_SHADING = 154;
    /** Column of the document's fill attributes that holds the shading pattern rows. */
    private static final int SHADING_COLUMN = 268435479;

    private BorderAttrUtil() {
    }

    /**
     * The body offset that an offset in a text box's text stands for: the offset of the leaf that
     * anchors the box (again for a box inside a box); other offsets are returned as they are.
     */
    /**
     * Called by the status update of the format menu when borders can be set. The border
     * buttons' state is read on demand (action values 146 and 147 of the text view), and the
     * menu's enabled states this status update sets (WPStatusManager.setWPEditEnabled) are empty
     * in this program: there is no state left for this step to keep.
     */
    public static void updateBorderState(SimpleTextView view) {
    }

    public static long changeAutoShapeOffset(SimpleTextView view, long offset) {
        Document2 doc = view.getDocument();
        ShapeObject box;
        while (ElementFactory.getAreaIndex(offset) == TEXT_BOX_AREA
                && (box = WPShapeUtil.getTextBoxByOffset(doc, offset)) != null) {
            long anchor = doc.getPosition(box.getPositionID());
            if (anchor == offset || anchor < 0) {
                break;
            }
            offset = anchor;
        }
        return offset;
    }

    /**
     * An offset of the section that rules the text at offset: a text box's text belongs to the
     * section of its anchor, a header's or footer's (another area) to the section of the page that
     * shows it; body offsets are their own.
     */
    public static long getSectionOffset(SimpleTextView view, long offset) {
        offset = changeAutoShapeOffset(view, offset);
        if (ElementFactory.getAreaIndex(offset) != 0) {
            PageView2 page = BorderUtil.getPageView(view, offset, false);
            Element2 section = page != null ? page.getElement() : null;
            if (section != null) {
                return section.getStartOffset(view.getDocument());
            }
        }
        return offset;
    }

    /** The section whose page borders rule the text at offset (the section of getSectionOffset). */
    public static Element2 getLayoutSource(SimpleTextView view, long offset) {
        return view.getDocument().getSection(getSectionOffset(view, offset));
    }

    /**
     * The page borders of a section into the four parts of cell, in the order the style manager
     * keeps the sides (above, below, left, right: so the mirrored line pairs LayoutCell knows fall
     * on top and left against bottom and right). A side without a border stays absent.
     */
    public static void readLayoutCell(LayoutCell cell, Document2 doc, Element2 section) {
        cell.reset();
        if (section == null) {
            return;
        }
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        AttributeSet2 attrs = section.getAttributes();
        short[] border = sm.getSectAboveBorder(attrs);
        if (hasLine(sm, border)) {
            cell.setFirstId(sm.getBorderLineType(border));
            cell.setFirstColor(sm.getBorderColor(border));
            cell.setFirstWeight(sm.getBorderWidth(border));
        }
        border = sm.getSectBelowBorder(attrs);
        if (hasLine(sm, border)) {
            cell.setSecondId(sm.getBorderLineType(border));
            cell.setSecondColor(sm.getBorderColor(border));
            cell.setSecondWeight(sm.getBorderWidth(border));
        }
        border = sm.getSectLeftBorder(attrs);
        if (hasLine(sm, border)) {
            cell.setThirdId(sm.getBorderLineType(border));
            cell.setThirdColor(sm.getBorderColor(border));
            cell.setThirdWeight(sm.getBorderWidth(border));
        }
        border = sm.getSectRightBorder(attrs);
        if (hasLine(sm, border)) {
            cell.setFourthId(sm.getBorderLineType(border));
            cell.setFourthColor(sm.getBorderColor(border));
            cell.setFourthWeight(sm.getBorderWidth(border));
        }
    }

    /** A border array that draws a line (line type -2 is none, as Side reads it). */
    private static boolean hasLine(STAttrStyleManager sm, short[] border) {
        return border != null && border.length > 0 && sm.getBorderLineType(border) != -2;
    }

    /**
     * The character borders of the text from start to end (one box around each run): all four
     * sides compared over the leaves of the range.
     */
    public static void fillMixedBorderAlt(Document2 doc, long start, long end, ArrowStyle style) {
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        Side box = new Side();
        long offset = start;
        do {
            Element2 leaf = doc.getLeaf(offset);
            if (leaf == null) {
                break;
            }
            box.add(sm, sm.getCharBorder(leaf.getAttributes()));
            offset = Math.max(offset + 1, leaf.getEndOffset(doc));
        } while (offset < end);
        applySides(style, box, box, box, box, null);
    }

    /**
     * The paragraph borders of the paragraphs from start to end: top from the first paragraph,
     * bottom from the last, left, right and the border between paragraphs compared over all.
     */
    public static void fillArrowStyle(Document2 doc, long start, long end, ArrowStyle style) {
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        Side top = new Side();
        Side left = new Side();
        Side bottom = new Side();
        Side right = new Side();
        Side inner = new Side();
        Element2 para = doc.getParagraph(start);
        Element2 last = para;
        while (para != null) {
            AttributeSet2 attrs = para.getAttributes();
            if (last == para) {
                top.add(sm, sm.getParaAboveBorder(attrs));
            }
            left.add(sm, sm.getParaLeftBorder(attrs));
            right.add(sm, sm.getParaRightBorder(attrs));
            inner.add(sm, sm.getParaCentreBorder(attrs));
            last = para;
            long next = para.getEndOffset(doc);
            if (next >= end || next <= para.getStartOffset(doc)) {
                break;
            }
            para = doc.getParagraph(next);
        }
        if (last != null) {
            bottom.add(sm, sm.getParaBelowBorder(last.getAttributes()));
        }
        applySides(style, top, left, bottom, right, inner);
    }

    /**
     * What the border and shading settings of the text from start to end apply to: 0 its
     * characters (part of one paragraph), 1 its paragraphs (as FTTableController decides).
     */
    private static int rangeKind(Document2 doc, long start, long end) {
        Element2 paragraph = doc.getParagraph(start);
        return paragraph == doc.getParagraph(end)
                && (paragraph.getStartOffset(doc) != start || paragraph.getEndOffset(doc) != end) ? 0 : 1;
    }

    /** The borders of the text from start to end: of its characters within one paragraph, else of its paragraphs. */
    public static void readBorderStyle(ArrowStyle style, Document2 doc, long start, long end) {
        int kind = rangeKind(doc, start, end);
        style.setKind(kind);
        if (kind == 0) {
            fillMixedBorderAlt(doc, start, end, style);
        } else {
            fillArrowStyle(doc, start, end, style);
        }
    }

    /** The shading of the text from start to end (its characters or its paragraphs, as readBorderStyle). */
    public static void readBorderModel(BorderModel model, Document2 doc, long start, long end) {
        model.setValue(rangeKind(doc, start, end));
        fillBorderModel(model, doc, start, end);
    }

    /**
     * The shading of the runs (model value 0) or paragraphs (1) from start to end into model when
     * they all have the same; the model stays without shading when they differ or have none.
     */
    public static void fillBorderModel(BorderModel model, Document2 doc, long start, long end) {
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        boolean paragraphs = model.getValue() == 1;
        int shading = Integer.MIN_VALUE;
        boolean first = true;
        long offset = start;
        do {
            Element2 item = paragraphs ? doc.getParagraph(offset) : doc.getLeaf(offset);
            if (item == null) {
                break;
            }
            int index = sm.getAttribute(item.getAttributes(), paragraphs ? PARA_SHADING : CHAR_SHADING);
            if (first) {
                shading = index;
                first = false;
            } else if (index != shading) {
                return;
            }
            offset = Math.max(offset + 1, item.getEndOffset(doc));
        } while (offset < end);
        setShading(model, shading);
    }

    /** The character shading a style's attributes set; resolved is not needed to read it. */
    public static void readCharBorderModel(BorderModel model, Document2 doc, AttributeSet2 styleAttrs,
            boolean resolved) {
        model.setValue(0);
        setShading(model, doc.getAttributeStyleManager().getAttribute(styleAttrs, CHAR_SHADING));
    }

    /** The paragraph shading a style's attributes set; resolved is not needed to read it. */
    public static void readParaBorderModel(BorderModel model, Document2 doc, AttributeSet2 styleAttrs,
            boolean resolved) {
        model.setValue(1);
        setShading(model, doc.getAttributeStyleManager().getAttribute(styleAttrs, PARA_SHADING));
    }

    /**
     * Sets the model's shading on the text of a selection array (count, then start/end pairs from
     * index 2): on its runs (model value 0) or its paragraphs (1); a model without shading clears
     * it. Returns the attributes that were set.
     */
    public static ESimpleAttributeSet applyBorderModel(BorderModel model, SimpleTextView view, long[] ranges) {
        Document2 doc = view.getDocument();
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        short[] shading = model.isEnabled() && model.getPaint() >= 0
                ? ElementUtil.getAttrLib(doc).attrs(SHADING_COLUMN, model.getPaint()) : null;
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        if (model.getValue() == 1) {
            sm.setParaShading(attrs, shading);
            view.getActionManager().setParagraphAttributes(view, ranges, attrs);
        } else {
            sm.setCharShading(attrs, shading);
            view.getActionManager().setLeafAttributes(view, ranges, attrs, false);
        }
        return attrs;
    }

    /**
     * Sets the border of the style on the text of a selection array (count, then start/end pairs
     * from index 2), the write side of readBorderStyle: kind 0 on its runs, otherwise on its
     * paragraphs (the four sides of the box). The line is the style's top slot (line type, colour,
     * width) when that side is on; a side that is off clears the border; a side that differs between
     * the items (locked) leaves the text as it is and gives null. Returns the attributes that were set.
     */
    public static ESimpleAttributeSet applyBorderStyle(ArrowStyle style, SimpleTextView view, long[] ranges) {
        if (!style.isTopHeadOn() && style.isLocked()) {
            return null;
        }
        Document2 doc = view.getDocument();
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        short[] border = style.isTopHeadOn() && style.getFirstIndex() >= 0
                ? sm.createBorderAttribute(style.getMidColor(), style.getFirstIndex(), style.getMidWidth()) : null;
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        if (style.getKind() == 0) {
            sm.setCharBorder(attrs, border);
            view.getActionManager().setLeafAttributes(view, ranges, attrs, false);
        } else {
            sm.setParaAboveBorder(attrs, border);
            sm.setParaLeftBorder(attrs, border);
            sm.setParaBelowBorder(attrs, border);
            sm.setParaRightBorder(attrs, border);
            view.getActionManager().setParagraphAttributes(view, ranges, attrs);
        }
        return attrs;
    }

    /** A shading row (negative: none) into the model with its two colours, as TableSelectionHelper builds one. */
    private static void setShading(BorderModel model, int index) {
        if (index >= 0) {
            model.setPaint(index);
            model.setEnabled(true);
            model.setStartColor(model.getPrimaryColor());
            model.setEndColor(model.getSecondaryColor());
        }
    }

    /** The character border a style's attributes set (all four sides); resolved is not needed to read them. */
    public static void readCharBorder(STAttrStyleManager sm, AttributeSet2 styleAttrs, ArrowStyle style,
            boolean resolved) {
        Side box = new Side();
        box.add(sm, sm.getCharBorder(styleAttrs));
        applySides(style, box, box, box, box, null);
    }

    /** The paragraph borders a style's attributes set; resolved is not needed to read them. */
    public static void readParaBorder(STAttrStyleManager sm, AttributeSet2 styleAttrs, ArrowStyle style,
            boolean resolved) {
        Side top = new Side();
        Side left = new Side();
        Side bottom = new Side();
        Side right = new Side();
        Side inner = new Side();
        top.add(sm, sm.getParaAboveBorder(styleAttrs));
        left.add(sm, sm.getParaLeftBorder(styleAttrs));
        bottom.add(sm, sm.getParaBelowBorder(styleAttrs));
        right.add(sm, sm.getParaRightBorder(styleAttrs));
        inner.add(sm, sm.getParaCentreBorder(styleAttrs));
        applySides(style, top, left, bottom, right, inner);
    }

    /** The sides into the style, in the slots FTTableController fills for cells. */
    private static void applySides(ArrowStyle style, Side top, Side left, Side bottom, Side right, Side inner) {
        if (!top.none) {
            if (top.same) {
                style.setTopHeadOn(true);
                style.setFirstIndexRaw(top.index());
                style.setMidColor(top.color);
                style.setMidWidth(top.width);
            } else {
                style.setLocked(true);
            }
        }
        if (!left.none) {
            if (left.same) {
                style.setStartHeadOn(true);
                style.setThirdIndex(left.index());
                style.setEndColor(left.color);
                style.setEndWidth(left.width);
            } else {
                style.setStartHeadMixed(true);
            }
        }
        if (!bottom.none) {
            if (bottom.same) {
                style.setFillStart(true);
                style.setThirdHeadIndex(bottom.index());
                style.setFourthColor(bottom.color);
                style.setFourthWidth(bottom.width);
            } else {
                style.setFillEnd(true);
            }
        }
        if (!right.none) {
            if (right.same) {
                style.setEndHeadFilled(true);
                style.setFifthIndexRaw(right.index());
                style.setFifthColor(right.color);
                style.setFifthWidth(right.width);
            } else {
                style.setStartLocked(true);
            }
        }
        if (inner != null && !inner.none) {
            if (inner.same) {
                style.setInnerRowSame(true);
                style.setInnerRowIndex(inner.index());
                style.setInnerRowColor(inner.color);
                style.setInnerRowWidth(inner.width);
            } else {
                style.setInnerRowMixed(true);
            }
        }
    }

    /** One side's border over the items of a range: line type (-2 none), colour, width. */
    private static final class Side {
        int type = -2;
        Color color;
        float width;
        boolean none = true;
        boolean same = true;
        private boolean first = true;

        void add(STAttrStyleManager sm, short[] border) {
            int t = border == null ? -2 : sm.getBorderLineType(border);
            Color c = border == null ? null : sm.getBorderColor(border);
            float w = border == null ? 0.0F : sm.getBorderWidth(border);
            if (first) {
                type = t;
                color = c;
                width = w;
                first = false;
            } else if (same) {
                same = type == -2 && t == -2 || type == t && Units.isSameColor(color, c) && width == w;
            }
            none &= t == -2;
        }

        /** The line type as the dialog shows it (-1 none). */
        int index() {
            return type == -2 ? -1 : type;
        }
    }
}
