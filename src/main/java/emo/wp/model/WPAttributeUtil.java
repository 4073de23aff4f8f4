package emo.wp.model;

import doc.model.api.Document2;
import emo.resource.object.wpconstants.WpmodelObj;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;

/**
 * Attribute helpers of the word processor: tab sets (AttributeUtil.TAB_SIZE shorts a stop, kept
 * sorted by position), clearing sets, the Normal style's defaults and the text that describes a
 * list of changed attribute keys (a tracked format change).
 */
public final class WPAttributeUtil {

    /** Keys the Normal style carries explicitly: size, complex size, colour, line spacing, default tab. */
    private static final int[] NORMAL_KEYS = {-304, -302, -303, -321, -406};

    private WPAttributeUtil() {
    }

    // ---------------------------------------------------------------- tab sets

    /** A tab set of one stop. */
    public static short[] createTab(float position, int type, int leader) {
        short[] tab = new short[AttributeUtil.TAB_SIZE];
        int bits = Float.floatToIntBits(position);
        tab[0] = (short) (bits >>> 16);
        tab[1] = (short) bits;
        tab[2] = (short) type;
        tab[3] = (short) leader;
        return tab;
    }

    /**
     * The tab set with a stop added at its place by position; a stop already at that position is
     * replaced. tabs may be null; the result is a new array.
     */
    public static short[] addTab(short[] tabs, float position, int type, int leader) {
        int count = AttributeUtil.getTabCount(tabs);
        int size = AttributeUtil.TAB_SIZE;
        int at = 0;
        while (at < count && AttributeUtil.getTabPosition(tabs, at) < position) {
            at++;
        }
        short[] tab = createTab(position, type, leader);
        if (at < count && AttributeUtil.getTabPosition(tabs, at) == position) {
            short[] result = tabs.clone();
            System.arraycopy(tab, 0, result, at * size, size);
            return result;
        }
        short[] result = new short[(count + 1) * size];
        if (tabs != null) {
            System.arraycopy(tabs, 0, result, 0, at * size);
            System.arraycopy(tabs, at * size, result, (at + 1) * size, (count - at) * size);
        }
        System.arraycopy(tab, 0, result, at * size, size);
        return result;
    }

    /** The tab set without its stop of the given index (the same array when the index is out of range). */
    public static short[] removeTab(short[] tabs, int index) {
        int count = AttributeUtil.getTabCount(tabs);
        if (index < 0 || index >= count) {
            return tabs;
        }
        int size = AttributeUtil.TAB_SIZE;
        short[] result = new short[(count - 1) * size];
        System.arraycopy(tabs, 0, result, 0, index * size);
        System.arraycopy(tabs, (index + 1) * size, result, index * size, (count - index - 1) * size);
        return result;
    }

    /** The stops of both sets in one set (a stop of added wins at the same position); either may be null. */
    public static short[] mergeTabs(short[] tabs, short[] added) {
        short[] result = tabs;
        for (int i = 0, n = AttributeUtil.getTabCount(added); i < n; i++) {
            result = addTab(result, AttributeUtil.getTabPosition(added, i), AttributeUtil.getTabType(added, i),
                    AttributeUtil.getTabLeader(added, i));
        }
        return result;
    }

    /** One tab set made of the given sets. */
    public static short[] buildTabset(short[]... sets) {
        short[] result = new short[0];
        for (short[] set : sets) {
            result = mergeTabs(result, set);
        }
        return result;
    }

    // ---------------------------------------------------------------- attribute sets

    /** Writes value into the index-th attribute triple of attrs (in place). */
    public static void setAttrValue(short[] attrs, int index, int value) {
        AttributeUtil.putValue(attrs, index * 3 + 1, value);
    }

    /** Empties the set so that it can be filled again. */
    public static void resetAttributeSet(ESimpleAttributeSet attrs) {
        attrs.setAttributes(new short[0]);
    }

    /**
     * Sets the left, right and special indents to 0 (no special indent), so that a set written over a paragraph replaces all of its indents.
     */
    public static void clearIndents(ESimpleAttributeSet attrs) {
        AttributeUtil.setAttr(attrs, -327, 0);
        AttributeUtil.setAttr(attrs, -326, 0);
        AttributeUtil.setAttr(attrs, -325, 0);
    }

    /** Writes the document defaults of the Normal style's keys into attrs. */
    public static void applyNormalStyle(ESimpleAttributeSet attrs) {
        for (int key : NORMAL_KEYS) {
            AttributeUtil.setAttr(attrs, key, AttributeUtil.getDefaultValue(key, 0));
        }
    }

    /**
     * Makes sure the document has its Normal style (style 0), made from the defaults, and lists it
     * among the document's valid styles (sys sheet 19/4, read by the .doc/.rtf/.htm writers).
     */
    public static void initDocument(Document2 doc) {
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        if (manager == null || manager.getStyleByID(0) != null) {
            return;
        }
        ESimpleAttributeSet normal = new ESimpleAttributeSet();
        applyNormalStyle(normal);
        manager.addStyleValid(manager.addStyle(normal.getAttributes(null), WpmodelObj.ALL_STYLES_NAMES_ENG[0], 1, 0));
    }

    // ---------------------------------------------------------------- descriptions

    /**
     * The names of the changed attribute keys, separated by commas (the text of a tracked format
     * change). limit is the most names given (-1: all).
     */
    public static String toDescription(int[] keys, int limit, Document2 doc) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        if (keys != null) {
            for (int key : keys) {
                String name = getAttrName(key);
                if (name == null || (", " + sb + ", ").indexOf(", " + name + ", ") >= 0) {
                    continue;
                }
                if (limit >= 0 && n >= limit) {
                    break;
                }
                if (n++ > 0) {
                    sb.append(", ");
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }

    /**
     * The description of a style shown in the style dialog: the names of the attributes its own
     * array sets, as toDescription gives them. The style type (0/2 paragraph, 1/3 character)
     * needs no filter: a style's array holds only what that style sets.
     */
    public static String getStyleFlags(short[] styleAttrs, byte type, Document2 doc) {
        return toDescription(AttributeUtil.diffAttrs(styleAttrs, null), -1, doc);
    }

    /** The name of an attribute key as a format change shows it, or null for keys not shown. */
    private static String getAttrName(int key) {
        switch (key) {
            case -306:
            case -284:
                return "Bold";
            case -305:
            case -283:
                return "Italic";
            case -301:
            case -299:
                return "Underline";
            case -304:
            case -302:
                return "Font size";
            case 106:
            case 107:
            case 108:
                return "Font";
            case -303:
                return "Font color";
            case -287:
                return "Highlight";
            case -298:
                return "Strikethrough";
            case -329:
                return "Alignment";
            case -327:
            case -326:
            case -325:
                return "Indent";
            case -321:
            case -322:
                return "Line spacing";
            case -324:
            case -323:
                return "Spacing";
            case 145:
                return "Tabs";
            case -307:
                return "Style";
            default:
                return null;
        }
    }
}
