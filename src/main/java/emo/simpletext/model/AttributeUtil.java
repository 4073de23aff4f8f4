package emo.simpletext.model;

import app.doc.util.ShortTableSearch;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEditor;
import doc.model.api.Element2;
import emo.doors.SharedAttrLib;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPDocument;
import app.commonobj.style.TextAttribute2;

import java.util.Arrays;

/**
 * Helpers for attribute arrays. An attribute array is a flat run of (key, high, low) triples kept
 * sorted by key; the two value shorts pack into one int (ShortTableSearch.packPair). A key that
 * is not present reads as Integer.MIN_VALUE. Defaults for unset keys come from the table below,
 * per editor type.
 */
public class AttributeUtil {

    private static final short[] EMPTY = new short[0];

    /** Every tab stop takes four shorts: position (float bits, high then low), type, leader. */
    public static final int TAB_SIZE = 4;

    private AttributeUtil() {
    }

    // ---------------------------------------------------------------- array primitives

    /** Index of the triple holding key, or -1. */
    public static int findAttrIndex(short[] attrs, int key) {
        if (attrs == null) {
            return -1;
        }
        for (int i = 0; i + 2 < attrs.length; i += 3) {
            if (attrs[i] == key) {
                return i;
            }
        }
        return -1;
    }

    /** Number of (key, high, low) triples in attrs. */
    public static int getAttrCount(short[] attrs) {
        return attrs == null ? 0 : attrs.length / 3;
    }

    /** Key of the index-th triple of attrs. */
    public static int getAttrId(short[] attrs, int index) {
        return attrs[index * 3];
    }

    /** Writes value into attrs[index] (high) and attrs[index + 1] (low). */
    public static void putValue(short[] attrs, int index, int value) {
        attrs[index] = (short) (value >>> 16);
        attrs[index + 1] = (short) value;
    }

    /** Sets key to value (an int packed into two shorts) and returns the array, a new one if it grew. */
    public static short[] setAttr(short[] attrs, int key, int value) {
        if (attrs == null) {
            attrs = EMPTY;
        }
        int i = 0;
        for (; i + 2 < attrs.length; i += 3) {
            if (attrs[i] == key) {
                short[] copy = attrs.clone();
                putValue(copy, i + 1, value);
                return copy;
            }
            if (attrs[i] > key) {
                break;
            }
        }
        short[] result = new short[attrs.length + 3];
        System.arraycopy(attrs, 0, result, 0, i);
        result[i] = (short) key;
        putValue(result, i + 1, value);
        System.arraycopy(attrs, i, result, i + 3, attrs.length - i);
        return result;
    }

    /** Returns attrs without the triple of key (the same array when key is absent). */
    public static short[] removeAttr(short[] attrs, int key) {
        int i = findAttrIndex(attrs, key);
        if (i < 0) {
            return attrs;
        }
        short[] result = new short[attrs.length - 3];
        System.arraycopy(attrs, 0, result, 0, i);
        System.arraycopy(attrs, i + 3, result, i, attrs.length - i - 3);
        return result;
    }

    public static int getAttr(short[] attrs, int key) {
        int i = findAttrIndex(attrs, key);
        return i < 0 ? Integer.MIN_VALUE : ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
    }

    public static boolean hasAttr(short[] attrs, int key) {
        return findAttrIndex(attrs, key) >= 0;
    }

    /** The key is set and its value has one of the bits of mask (writing formats' callers). */
    public static boolean hasFlag(short[] attrs, int key, int mask) {
        int v = getAttr(attrs, key);
        return v != Integer.MIN_VALUE && (v & mask) != 0;
    }

    /**
     * The note kind of a run is value (2 footnote, 1 endnote): key is 16040, the word
     * STAttrStyleManager.setNoteType writes (bits 0-1 the kind, 0x10 marks it set; setNoteTextType
     * keeps bits 2-3) and getNoteType reads - the one key the writers ask.
     */
    public static boolean hasAttributeValue(AttributeSet2 set, int key, int value, Document2 doc) {
        int v = set == null ? Integer.MIN_VALUE : getAttr(set.getAttributes(doc), key);
        return v != Integer.MIN_VALUE && (v & 0x10) != 0 && (v & 3) == value;
    }

    public static boolean hasAttribute(short[] attrs, int key) { return hasAttr(attrs, key); }
    public static short[] putValue(short[] attrs, int key, short value) { return setAttr(attrs, key, value); }
    public static short[] putValue(short[] attrs, int key, byte value) { return setAttr(attrs, key, value); }

    /** Sets key only when it is present; otherwise the array comes back unchanged. */
    public static short[] replaceAttr(short[] attrs, int key, int value) {
        return hasAttr(attrs, key) ? setAttr(attrs, key, value) : attrs;
    }

    /** Clears the value of key in place (it then reads as Integer.MIN_VALUE); the triple stays. */
    public static void clearAttribute(short[] attrs, int key) {
        int i = findAttrIndex(attrs, key);
        if (i >= 0) {
            putValue(attrs, i + 1, Integer.MIN_VALUE);
        }
    }

    public static int indexOf(int[] values, int value) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static short[] copyAttrs(short[] attrs) {
        return attrs == null ? null : attrs.clone();
    }

    /**
     * A copy of an element's attribute array (DialogAction merges the leaf's over the paragraph's
     * copy without changing either element); empty for null.
     */
    public static short[] getAttrArray(short[] attrs) {
        return attrs == null ? EMPTY : attrs.clone();
    }

    /**
     * Merges two arrays; a key in over replaces the same key in base. The result stays sorted.
     */
    public static short[] mergeAttributes(short[] base, short[] over) {
        if (over == null || over.length == 0) {
            return base == null ? EMPTY : base;
        }
        short[] result = base == null ? EMPTY : base;
        for (int i = 0; i + 2 < over.length; i += 3) {
            result = setAttr(result, over[i], ShortTableSearch.packPair(over[i + 1], over[i + 2]));
        }
        return result;
    }

    /**
     * What a format change resets: each key the old attributes (a revision's stored formatting)
     * have and the current ones lack, valued as the base (style) attributes give it, else the
     * document's default (getDocDefault) - so that the current formatting written with these
     * states the full result of the change (the UOF writers' format-change revisions).
     */
    public static short[] compareAttributes(short[] current, short[] old, short[] base, Document2 doc) {
        short[] result = EMPTY;
        if (old == null) {
            return result;
        }
        for (int i = 0; i + 2 < old.length; i += 3) {
            int key = old[i];
            if (!hasAttr(current, key)) {
                result = setAttr(result, key, hasAttr(base, key) ? getAttr(base, key) : getDocDefault(key, -1, doc));
            }
        }
        return result;
    }

    /** The full formatting after a format change: the current attributes with what it resets (compareAttributes). */
    public static short[] mergeAttributes(short[] current, short[] old, short[] base, Document2 doc) {
        return mergeAttributes(current, compareAttributes(current, old, base, doc));
    }

    public static boolean attrsMatch(short[] a, short[] b) {
        return Arrays.equals(normalize(a), normalize(b));
    }

    private static short[] normalize(short[] a) {
        return a == null ? EMPTY : mergeAttributes(EMPTY, a);
    }

    /** Keys whose values differ between the two arrays (present in one only, or with other values). */
    public static int[] diffAttrs(short[] newAttrs, short[] oldAttrs) {
        int[] keys = new int[((newAttrs == null ? 0 : newAttrs.length) + (oldAttrs == null ? 0 : oldAttrs.length)) / 3];
        int n = 0;
        if (newAttrs != null) {
            for (int i = 0; i + 2 < newAttrs.length; i += 3) {
                if (getAttr(oldAttrs, newAttrs[i]) != ShortTableSearch.packPair(newAttrs[i + 1], newAttrs[i + 2])) {
                    keys[n++] = newAttrs[i];
                }
            }
        }
        if (oldAttrs != null) {
            for (int i = 0; i + 2 < oldAttrs.length; i += 3) {
                if (!hasAttr(newAttrs, oldAttrs[i])) {
                    keys[n++] = oldAttrs[i];
                }
            }
        }
        return Arrays.copyOf(keys, n);
    }

    /**
     * Like diffAttrs, but a key the paragraph attributes (when given) already carry with the new
     * value is not counted as changed.
     */
    public static int[] compareAttrs(short[] oldAttrs, short[] newAttrs, short[] paraAttrs, Document2 doc) {
        int[] keys = diffAttrs(newAttrs, oldAttrs);
        if (paraAttrs == null) {
            return keys;
        }
        int n = 0;
        int[] result = new int[keys.length];
        for (int key : keys) {
            if (!hasAttr(paraAttrs, key) || getAttr(paraAttrs, key) != getAttr(newAttrs, key)) {
                result[n++] = key;
            }
        }
        return Arrays.copyOf(result, n);
    }

    /** The triples of modified whose values differ from original (keys filtered by compareAttrs). */
    public static short[] diffAttributes(short[] original, short[] modified, short[] keyAttrs, Document2 doc) {
        int[] keys = compareAttrs(original, modified, keyAttrs, doc);
        short[] result = EMPTY;
        for (int key : keys) {
            result = setAttr(result, key, getAttr(modified, key));
        }
        return result;
    }

    /** The document is a text document (a word content type), not the text of a cell, shape or slide. */
    public static boolean isWordDocument(Document2 doc) {
        return doc != null && emo.simpletext.control.TextControl.isWordType(doc.getContentType());
    }

    /** The paragraph is special (a table paragraph, -311 set and not 0). */
    public static boolean isParagraphSpecial(short[] attrs) {
        int v = getAttr(attrs, -311);
        return v != Integer.MIN_VALUE && v != 0;
    }

    /**
     * Keys whose values are relative amounts (spacing, indents): 1 adds, 0 replaces.
     */
    public static int getRelativeType(int key) {
        switch (key) {
            case -293:
            case -292:
                return 1;
            default:
                return 0;
        }
    }

    public static int mergeRelativeValue(int oldValue, int value, int relativeType) {
        if (relativeType == 1 && oldValue != Integer.MIN_VALUE && value != Integer.MIN_VALUE) {
            return oldValue + value;
        }
        return value;
    }

    /** 1 for keys compared as colours, 2 for sizes in thousandths, 0 for plain values. */
    public static int getAttrType(short key) {
        switch (key) {
            case -303:
            case -299:
            case -287:
                return 1;
            case -304:
            case -302:
                return 2;
            default:
                return 0;
        }
    }

    /** Compares two stored values of the given type; 0 when they are the same. */
    public static int compareAttr(int a, int b, int type) {
        if (type == 1) {
            return (a & 0xFFFFFF) == (b & 0xFFFFFF) ? 0 : (a < b ? -1 : 1);
        }
        return Integer.compare(a, b);
    }

    // ---------------------------------------------------------------- attribute sets

    public static short[] attrs(ESimpleAttributeSet set) {
        short[] a = set == null ? null : set.getAttributes(null);
        return a == null ? EMPTY : a;
    }

    public static void setAttr(ESimpleAttributeSet set, int key, int value) {
        set.setAttributes(setAttr(attrs(set), key, value));
    }

    public static boolean hasAttribute(ESimpleAttributeSet set, int key) {
        return set != null && hasAttr(attrs(set), key);
    }

    public static boolean hasAttribute(AttributeSet2 set, int key, Document2 doc) {
        return set != null && hasAttr(set.getAttributes(doc), key);
    }

    public static boolean isAttributeSet(AttributeSet2 set, int key, Document2 doc) { return hasAttribute(set, key, doc); }
    public static boolean isAttributeSet(ESimpleAttributeSet set, int key, Document2 doc) { return hasAttribute(set, key); }

    /** The key is set with a value other than 0. */
    public static boolean isFlagSet(AttributeSet2 set, int key, Document2 doc) {
        int v = set == null ? Integer.MIN_VALUE : getAttr(set.getAttributes(doc), key);
        return v != Integer.MIN_VALUE && v != 0;
    }

    public static int getAttrValue(ESimpleAttributeSet set, int key, WPDocument doc) {
        return getAttr(attrs(set), key);
    }

    /** Copies every attribute of from into to (from wins on the same key). */
    public static void addAttributes(ESimpleAttributeSet to, ESimpleAttributeSet from) {
        to.setAttributes(mergeAttributes(attrs(to), attrs(from)));
    }

    public static void mergeAttributes(ESimpleAttributeSet to, AttributeSet2 from, DocumentEditor doc) {
        if (from != null) {
            to.setAttributes(mergeAttributes(attrs(to), from.getAttributes(doc instanceof Document2 ? (Document2) doc : null)));
        }
    }

    public static boolean isSameAttrs(ESimpleAttributeSet a, ESimpleAttributeSet b) {
        if (a == null || b == null) {
            return a == b;
        }
        return attrsMatch(attrs(a), attrs(b));
    }

    public static ESimpleAttributeSet toAttributeSet(short[] attrs) {
        return new ESimpleAttributeSet(attrs == null ? EMPTY : attrs.clone());
    }

    /**
     * The leaf attribute array of a text attribute record (the set values only: bold, italic,
     * size, colour, underline, strike, font), registered in the library; gives its index.
     */
    public static int getAttrID(TextAttribute2 attr, SharedAttrLib lib) {
        short[] a = EMPTY;
        if (attr.isBoldSetFlag()) {
            a = setAttr(a, -306, attr.isBold() ? 1 : 0);
        }
        if (attr.isItalicSet()) {
            a = setAttr(a, -305, attr.isItalic() ? 1 : 0);
        }
        if (attr.getFontSize() > 0) {
            a = setAttr(a, -304, attr.getFontSize() * 1000);
        }
        if (attr.isColorSet() && !attr.isColorNull() && attr.getFillColor() != null) {
            a = setAttr(a, -303, attr.getFillColor().getRGB());
        }
        if (attr.isUnderlineSet()) {
            a = setAttr(a, -301, attr.isUnderlined() ? 1 : 0);
        }
        if (attr.isStrikeSet()) {
            a = setAttr(a, -298, 1);
        }
        if (attr.isFontIdSet()) {
            a = setAttr(a, 106, attr.getFontId());
        }
        return lib.addAttrs(a, 268435470);
    }

    public static int getAttrId(TextAttribute2 attr, SharedAttrLib lib) { return getAttrID(attr, lib); }

    /**
     * Makes a text attribute record's edited values count before getAttrID stores it: a font
     * colour set by setColor/setFontColor becomes its colour, a positive size is marked set.
     */
    public static void prepareForStore(TextAttribute2 attr) {
        if (attr.getFontColor() != null) {
            attr.setFillColor(attr.getFontColor());
            attr.setColorSet(true);
        }
        if (attr.getFontSize() > 0) {
            attr.setFontSizeSet(true);
        }
    }

    /**
     * Reads the text attribute record index of lib (268435470, as getAttrID writes it) into attr:
     * bold, italic, size, colour (as fill and font colour), underline, strike and font, each with its
     * set flag (cleared when the record leaves it out). A null attr gets a new one. Returns attr.
     */
    public static TextAttribute2 getTextAttribute(int index, SharedAttrLib lib, TextAttribute2 attr) {
        if (attr == null) {
            attr = new TextAttribute2();
        }
        short[] a = index < 0 || lib == null ? null : lib.getAttrs(268435470, index);
        if (a == null) {
            a = EMPTY;
        }
        attr.setBoldSet(hasAttr(a, -306));
        attr.setBold(hasAttr(a, -306) && getAttr(a, -306) != 0);
        attr.setItalicSet(hasAttr(a, -305));
        attr.setItalic(hasAttr(a, -305) && getAttr(a, -305) != 0);
        attr.setFontSize(hasAttr(a, -304) ? getAttr(a, -304) / 1000 : -1);
        attr.setColorSet(hasAttr(a, -303));
        com.android.java.awt.Color color = hasAttr(a, -303) ? new com.android.java.awt.Color(getAttr(a, -303)) : null;
        attr.setFillColor(color);
        attr.setFontColor(color);
        attr.setUnderlineSet(hasAttr(a, -301));
        attr.setUnderline(hasAttr(a, -301) && getAttr(a, -301) != 0);
        attr.setStrikeSet(hasAttr(a, -298));
        attr.setStrike(hasAttr(a, -298));
        attr.setFontIdSet(hasAttr(a, 106));
        attr.setFontId(hasAttr(a, 106) ? getAttr(a, 106) : -1);
        return attr;
    }

    // ---------------------------------------------------------------- tab sets

    public static int getTabCount(short[] tabs) {
        return tabs == null ? 0 : tabs.length / TAB_SIZE;
    }

    public static float getTabPosition(short[] tabs, int i) {
        return Float.intBitsToFloat(ShortTableSearch.packPair(tabs[i * TAB_SIZE], tabs[i * TAB_SIZE + 1]));
    }

    public static int getTabType(short[] tabs, int i) {
        return tabs[i * TAB_SIZE + 2];
    }

    public static int getTabLeader(short[] tabs, int i) {
        return tabs[i * TAB_SIZE + 3];
    }

    /** Distance from the previous tab stop (or from 0 for the first one). */
    public static float tabDistance(short[] tabs, int i) {
        return i == 0 ? getTabPosition(tabs, 0) : getTabPosition(tabs, i) - getTabPosition(tabs, i - 1);
    }

    // ---------------------------------------------------------------- defaults

    /**
     * Default value of an attribute key for an editor (content) type, in stored units: sizes in
     * thousandths of a point, lengths in hundredths of a point, factors in hundredths. Slide text
     * (the presentation types, BNUtility.isInPG: 8 the outline, 14 the slides' shapes) is 18 pt at
     * its first level, as PptSlideImporter's text style rows; keys without an entry default to 0.
     */
    public static int getDefaultValue(int key, int editorType) {
        switch (key) {
            case -304: // font size
            case -302: // complex script font size
            case -144: // original font size
            case -276: // united chars font size
                return editorType == 7 || BNUtility.isInPG(editorType) ? 18000 : 10500;
            case -303: // font colour: automatic black
                return 0xFF000000;
            case -299: // underline colour
            case -287: // highlight colour: none
                return Integer.MIN_VALUE + 1;
            case -290: // character zoom (factor 1.00)
            case -275:
                return 100;
            case -321: // line spacing value (1.00 times)
                return 100;
            case -406: // default tab distance, two characters
                return 2100;
            case -30: // paper width (A4)
                return 59530;
            case -29: // paper height (A4)
                return 84190;
            case -47: // top margin
            case -46: // bottom margin
                return 7200;
            case -45: // left margin
            case -44: // right margin
                return 9000;
            case -41: // header distance
                return 4255;
            case -40: // footer distance
                return 4960;
            case -357: // one column, same widths
                return (1 << 2) | 1;
            case -328: // paragraph outline level: body text (0, no heading level); a slide's first level
                return BNUtility.isInPG(editorType) ? 1 : 0;
            case -10: // no list
            case -54:
            case -307: // no style
            case 129: // page view zoom: no stored setting (getPageViewZoom then builds one at 100)
            case 106: // font names (indexes into the font name table): none, the getters use the theme's fonts
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 32732: // a run's autoshape index: none (getAutoshape reports a negative default as -2)
            case 32726: // a run's mouse-over action, click action and hyperlink (columns of aux rows 29/30): none
            case 32727:
            case 32728:
            case -518: // text fill type: none of its own (FillPaintKit.getTextFillType reads unset as -1)
            case -478: // input underline type: none (0 marks text the input method is composing: TextRunView underlines it)
                return -1;
            case -7: // font colour scheme: none (PgTextUtils.getColorSchemeIndex takes the slide's scheme then)
            case -311: // paragraph special type: none (0 is a table's paragraph, STAttrStyleManager.setParaSpecialType)
                return Integer.MIN_VALUE;
            case -13:
            case -65:
            case -461:
                return 0;
            default:
                return 0;
        }
    }

    public static int getDefaultValue(int key, int editorType, Document2 doc) { return getDefaultValue(key, editorType); }
    public static int getDefaultAttr(int key, int editorType, Document2 doc) { return getDefaultValue(key, editorType); }
    public static int getDefaultAttrValue(int key, int editorType, Document2 doc) { return getDefaultValue(key, editorType); }
    public static int getDefaultAttribute(int key, int editorType, Document2 doc) { return getDefaultValue(key, editorType); }
    /**
     * Drops the style manager's cached style, the style counterpart of resetAttrMemory: the next
     * getStyle reads the style again from the document's aux sheet (callers reset both after the
     * text has been moved to another sheet or before content is pasted into it).
     */
    public static void resetStyles(Document2 doc) {
        STAttrStyleManager manager = doc != null ? doc.getAttributeStyleManager() : null;
        if (manager != null) {
            manager.currentStyle = null;
            manager.currentStyleIndex = -1;
        }
    }

    public static int q(int key, int editorType, Document2 doc) { return getDefaultValue(key, editorType); }

    /**
     * The document's own value of a document-level key (from its document attributes), else the
     * default. A negative editor type means the document's content type.
     */
    public static int getDocDefault(int key, int editorType, Document2 doc) {
        if (doc != null) {
            int v = doc instanceof AttributeSet2 ? getAttr(((AttributeSet2) doc).getAttributes(doc), key) : Integer.MIN_VALUE;
            if (v != Integer.MIN_VALUE) {
                return v;
            }
            if (editorType < 0) {
                editorType = doc.getContentType();
            }
        }
        return getDefaultValue(key, editorType);
    }

}
