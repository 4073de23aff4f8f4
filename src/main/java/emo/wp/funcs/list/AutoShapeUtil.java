package emo.wp.funcs.list;

import java.util.List;

import app.solid.ListLevel;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor.ShapeObject;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementCursor;
import emo.doors.DoorsSheet;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;

/**
 * List helpers of the bullet and numbering code: list definitions live in row 52 of the auxiliary
 * sheet (column = list index), their levels in rows 53..61 (row 53 + level), fields in row 64.
 */
public final class AutoShapeUtil {

    /** Row of the list definitions in the auxiliary sheet. */
    private static final int LIST_ROW = 52;
    /** Row of the first list level; level n is in row LEVEL_ROW + n. */
    private static final int LEVEL_ROW = 53;
    /** Row of the fields. */
    private static final int FIELD_ROW = 64;

    /**
     * Guards the renumbering of a document's lists (BNUtility.adjustList): cleared while an
     * adjustment runs, so that the paragraph changes it makes do not start another one.
     */
    private static boolean adjustEnabled = true;

    private AutoShapeUtil() {
    }

    /** The document has a list definition at listIndex. */
    public static boolean isValidList(Document2 doc, int listIndex) {
        return listIndex >= 0 && doc != null
                && ElementUtil.getObject(doc.getAuxSheet(), LIST_ROW, listIndex) != null;
    }

    /** The list definition at listIndex has the given level (0..8). */
    public static boolean isValidListLevel(Document2 doc, int listIndex, int level) {
        return level >= 0 && level < 9 && isValidList(doc, listIndex)
                && ElementUtil.getObject(doc.getAuxSheet(), LEVEL_ROW + level, listIndex) != null;
    }

    /** Adds the list index to the list unless it is there already. */
    public static void addUnique(List<Integer> list, int listIndex) {
        Integer value = Integer.valueOf(listIndex);
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    /** The auxiliary sheet holds at least one list definition. */
    public static boolean containsList(DoorsSheet auxSheet) {
        return auxSheet != null && ElementUtil.getColumnCount(auxSheet, LIST_ROW) >= 1;
    }

    /** The auxiliary sheet holds at least one field. */
    public static boolean containsField(DoorsSheet auxSheet) {
        return auxSheet != null && ElementUtil.getColumnCount(auxSheet, FIELD_ROW) >= 1;
    }

    /** Gives the level's number text the font of its level (the bullet font) as a character attribute. */
    public static void fillLevelFont(STAttrStyleManager manager, ListLevel level) {
        String fontName = level.getFontName();
        if (fontName == null || fontName.length() == 0) {
            return;
        }
        short[] attrs = level.getFontAttrs();
        ESimpleAttributeSet set = new ESimpleAttributeSet(attrs == null ? new short[0] : attrs.clone());
        manager.setLatinName(set, fontName);
        manager.setAsiaName(set, fontName);
        level.setFontAttrs(set.getAttributes(null));
    }

    /** The first shape anchored in [start, end) of the document, or null. */
    public static ShapeObject findAutoShape(Document2 doc, long start, long end) {
        ElementCursor cursor = doc.getLeafPath(start);
        ElementCursor last = cursor;
        try {
            while (cursor != null && cursor.getStartOffset3() < end) {
                Element2 leaf = cursor.getCurrent();
                if (leaf != null && leaf.getType(doc) != 0) {
                    ShapeObject shape = TextControl.getShapeAt(doc, Math.max(start, cursor.getStartOffset3()));
                    if (shape != null) {
                        return shape;
                    }
                }
                if (cursor.getEndOffset() >= end) {
                    break;
                }
                cursor = cursor.next();
                if (cursor != null) {
                    last = cursor;
                }
            }
        } finally {
            ElementCursor.recycle(last);
        }
        return null;
    }

    public static boolean isAdjustEnabled() {
        return adjustEnabled;
    }

    public static void setAdjustEnabled(boolean enabled) {
        adjustEnabled = enabled;
    }

    /**
     * How a document's list numbers are adjusted: 0 not at all (it has no list), 2 its body and
     * the texts of its shapes.
     */
    public static int getAdjustType(Document2 doc, boolean wordDocument) {
        return doc != null && containsList(doc.getAuxSheet()) ? 2 : 0;
    }

    /** Lays the document out again after the numbers of the list at listIndex changed. */
    public static void refreshList(Document2 doc, int listIndex) {
        if (isValidList(doc, listIndex)) {
            doc.styleChanged(0L, doc.getAreaEndOffset(0L));
        }
    }
}
