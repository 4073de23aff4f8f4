package emo.wp.funcs.spgm;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.simpletext.model.ElementUtil;

/**
 * The spelling and grammar check states of a document, as EngSpGmChecker reads and writes them.
 * <p>
 * The states of one text region (an area and range of offsets: body text, a header, a note, a
 * text box) are an int array of triples (start relative to the region start, length, level)
 * that cover the region in order: level -1 is text not checked yet, 0 checked text without an
 * error, 1 and above an error of that level. They are kept in the document's aux sheet, row 67
 * for spelling (type 1) and row 68 for grammar (type 2), in the column of the region
 * (getRegionColumn); a region without states has none in its column.
 */
public final class SpGmHelper {

    private static final int SPELLING_ROW = 67;
    private static final int GRAMMAR_ROW = 68;

    private static final long AREA_MASK = 0xF000000000000000L;
    private static final long RANGE_MASK = 0x0FFFFFFF00000000L;

    private SpGmHelper() {
    }

    /** The start offset of the region kept in column index (the inverse of getRegionColumn). */
    public static long getRegionStart(int index) {
        return ((long) (index & 15) << 60) | ((long) (index >>> 4) << 32);
    }

    /** The column of the region of offset: its area (0 to 15) plus 16 times its range index. */
    static int getRegionColumn(long offset) {
        return (int) ((offset & AREA_MASK) >>> 60) | (int) ((offset & RANGE_MASK) >>> 32) << 4;
    }

    private static int getRow(int type) {
        return type == 2 ? GRAMMAR_ROW : SPELLING_ROW;
    }

    private static int total(int[] states) {
        int sum = 0;
        for (int i = 1; i < states.length; i += 3) {
            sum += states[i];
        }
        return sum;
    }

    private static void store(Document2 doc, long pos, int type, int[] states) {
        DoorsSheet sheet = doc.getAuxSheet();
        if (sheet != null) {
            // not through ElementUtil.setObject: check states don't make the document modified
            sheet.setCellObjectForFC(getRow(type), getRegionColumn(pos), states);
        }
    }

    /**
     * The states of the region of pos, or null when it has none. States that no longer cover
     * the region (its text changed length since) count as not checked.
     */
    public static int[] getStates(Document2 doc, long pos, int type) {
        Object o = ElementUtil.getObject(doc.getAuxSheet(), getRow(type), getRegionColumn(pos));
        if (!(o instanceof int[])) {
            return null;
        }
        int[] states = (int[]) o;
        long length = doc.getLength(pos);
        if (states.length < 3 || total(states) != length) {
            return createStates(doc, pos, type);
        }
        return states;
    }

    /** Marks the whole region of pos as not checked; null for an empty region. */
    public static int[] createStates(Document2 doc, long pos, int type) {
        long length = doc.getLength(pos);
        if (length <= 0) {
            return null;
        }
        int[] states = {0, (int) length, -1};
        store(doc, pos, type, states);
        return states;
    }

    /**
     * The state triple (document start, length, level) that holds pos (the last one at the region
     * end); null when the region has no states.
     */
    public static long[] getStateRange(Document2 doc, long pos, long length, int type) {
        int[] states = getStates(doc, pos, type);
        if (states == null) {
            return null;
        }
        long regionStart = doc.getAreaStartOffset(pos);
        long rel = pos - regionStart;
        for (int i = 0; i < states.length; i += 3) {
            if (rel < states[i] + states[i + 1] || i + 3 >= states.length) {
                return new long[]{regionStart + states[i], states[i + 1], states[i + 2]};
            }
        }
        return null;
    }

    /**
     * Writes check results over the states of the region of pos: triples of (start, length,
     * level) with the start as an int of the document offset (its position in the region). With
     * merge, neighbouring runs of checked or unchecked text become one triple.
     */
    public static void setStates(Document2 doc, long pos, int[] result, int type, boolean merge) {
        if (result == null) {
            return;
        }
        int[] states = getStates(doc, pos, type);
        if (states == null) {
            states = createStates(doc, pos, type);
            if (states == null) {
                return;
            }
        }
        int base = (int) doc.getAreaStartOffset(pos);
        for (int i = 0; i + 2 < result.length; i += 3) {
            states = mark(states, result[i] - base, result[i + 1], result[i + 2], merge);
        }
        store(doc, pos, type, states);
    }

    /** Whether the region of pos has spelling or grammar states. */
    public static boolean hasStates(Document2 doc, long pos) {
        DoorsSheet sheet = doc.getAuxSheet();
        int column = getRegionColumn(pos);
        return ElementUtil.getObject(sheet, SPELLING_ROW, column) != null
                || ElementUtil.getObject(sheet, GRAMMAR_ROW, column) != null;
    }

    /**
     * The errors (level 1 and above) that meet [start, start + length), as triples of document
     * start, length and level; element is the element of the view they are painted in (the
     * caller clips to the view).
     */
    public static long[] getErrors(Document2 doc, Element2 element, long start, long length, int type) {
        int[] states = getStates(doc, start, type);
        if (states == null) {
            return null;
        }
        long regionStart = doc.getAreaStartOffset(start);
        long from = start - regionStart;
        long to = from + length;
        long[] found = new long[states.length];
        int n = 0;
        for (int i = 0; i < states.length; i += 3) {
            long s = states[i];
            long e = s + states[i + 1];
            if (states[i + 2] > 0 && s < to && e > from) {
                found[n++] = regionStart + s;
                found[n++] = states[i + 1];
                found[n++] = states[i + 2];
            }
        }
        long[] errors = new long[n];
        System.arraycopy(found, 0, errors, 0, n);
        return errors;
    }

    /**
     * Sets [start, start + length) to level. With fit, states that no longer cover their region
     * after an edit at start are first stretched or cut there (by the change in length), so the
     * states around the edit are kept.
     */
    public static void updateRange(Document2 doc, long start, long length, int level, int type, boolean fit) {
        Object o = ElementUtil.getObject(doc.getAuxSheet(), getRow(type), getRegionColumn(start));
        if (!(o instanceof int[])) {
            return;
        }
        int[] states = (int[]) o;
        long regionStart = doc.getAreaStartOffset(start);
        int rel = (int) (start - regionStart);
        int delta = (int) (doc.getLength(start) - total(states));
        if (delta != 0) {
            if (!fit) {
                createStates(doc, start, type);
                return;
            }
            states = states.clone();
            for (int i = 0; i < states.length && delta != 0; i += 3) {
                if (delta > 0 && (rel <= states[i] + states[i + 1] || i + 3 >= states.length)) {
                    states[i + 1] += delta;
                    delta = 0;
                } else if (delta < 0 && rel < states[i] + states[i + 1]) {
                    int cut = Math.min(-delta, states[i + 1] - Math.max(0, rel - states[i]));
                    states[i + 1] -= cut;
                    delta += cut;
                }
            }
            states = renumber(states);
            if (delta != 0 || states.length == 0) {
                createStates(doc, start, type);
                return;
            }
        }
        store(doc, start, type, mark(states, rel, (int) length, level, true));
    }

    /**
     * Sets every error of the check type whose text is word (of the given length) to level, in
     * all regions of the document.
     */
    public static void resetErrors(Document2 doc, String word, long length, int type, int level) {
        DoorsSheet sheet = doc.getAuxSheet();
        int row = getRow(type);
        int count = ElementUtil.getColumnCount(sheet, row);
        for (int column = 0; column < count; column++) {
            Object o = ElementUtil.getObject(sheet, row, column);
            if (!(o instanceof int[])) {
                continue;
            }
            int[] states = ((int[]) o).clone();
            long regionStart = doc.getAreaStartOffset(getRegionStart(column));
            boolean changed = false;
            for (int i = 0; i + 2 < states.length; i += 3) {
                if (states[i + 2] > 0 && states[i + 1] == length
                        && word.equals(doc.getTextString(regionStart + states[i], states[i + 1]))) {
                    states[i + 2] = level;
                    changed = true;
                }
            }
            if (changed) {
                sheet.setCellObjectForFC(row, column, states);
            }
        }
    }

    /** Drops the check states of every region: the whole document counts as not checked. */
    public static void reset(Document2 doc) {
        DoorsSheet sheet = doc.getAuxSheet();
        if (sheet == null) {
            return;
        }
        for (int row = SPELLING_ROW; row <= GRAMMAR_ROW; row++) {
            for (int column = ElementUtil.getColumnCount(sheet, row) - 1; column >= 0; column--) {
                if (ElementUtil.getObject(sheet, row, column) != null) {
                    sheet.setCellObjectForFC(row, column, null);
                }
            }
        }
    }

    /** Marks the text of the region of pos from pos on as not checked. */
    public static void refresh(Document2 doc, long pos, int type) {
        long end = doc.getAreaStartOffset(pos) + doc.getLength(pos);
        updateRange(doc, pos, end - pos, -1, type, true);
    }

    /** Drops empty triples and sets the starts from the lengths. */
    private static int[] renumber(int[] states) {
        int[] out = new int[states.length];
        int n = 0;
        int at = 0;
        for (int i = 0; i < states.length; i += 3) {
            if (states[i + 1] > 0) {
                out[n] = at;
                out[n + 1] = states[i + 1];
                out[n + 2] = states[i + 2];
                at += states[i + 1];
                n += 3;
            }
        }
        int[] result = new int[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    /** The states with [start, start + length) (clipped to them) set to level. */
    static int[] mark(int[] states, int start, int length, int level, boolean merge) {
        int end = Math.min(start + length, total(states));
        start = Math.max(0, start);
        if (end <= start) {
            return states;
        }
        int[] out = new int[states.length + 6];
        int n = 0;
        boolean placed = false;
        for (int i = 0; i < states.length; i += 3) {
            int s = states[i];
            int e = s + states[i + 1];
            if (e <= start || s >= end) {
                if (s >= end && !placed) {
                    n = append(out, n, start, end - start, level, merge);
                    placed = true;
                }
                n = append(out, n, s, e - s, states[i + 2], merge);
                continue;
            }
            if (s < start) {
                n = append(out, n, s, start - s, states[i + 2], merge);
            }
            if (!placed) {
                n = append(out, n, start, end - start, level, merge);
                placed = true;
            }
            if (e > end) {
                n = append(out, n, end, e - end, states[i + 2], merge);
            }
        }
        if (!placed) {
            n = append(out, n, start, end - start, level, merge);
        }
        int[] result = new int[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    private static int append(int[] out, int n, int start, int length, int level, boolean merge) {
        if (length <= 0) {
            return n;
        }
        if (merge && n >= 3 && level <= 0 && out[n - 1] == level && out[n - 3] + out[n - 2] == start) {
            out[n - 2] += length;
            return n;
        }
        out[n] = start;
        out[n + 1] = length;
        out[n + 2] = level;
        return n + 3;
    }
}
