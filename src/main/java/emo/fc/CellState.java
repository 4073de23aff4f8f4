package emo.fc;

import doc.model.api.Document2;
import doc.model.api.PositionTracker;
import emo.doors.DoorsSheet;
import emo.simpletext.control.TextControl;

import java.util.Arrays;
import java.util.Vector;

/**
 * The positions a text reader hands out while it builds a document: fields, bookmarks, comments
 * and anchored shapes get a position id for an offset of the text being read. The reader may move
 * the offsets while it still inserts text (positions); apply gives them to the position manager of
 * the finished document under the same ids.
 */
public class CellState {

    /** The offset of each position, by id. */
    public final Vector<Long> positions = new Vector<>();
    /** Whether position id stays before text inserted exactly at it. */
    private boolean[] staysBefore = new boolean[16];
    /** The number of positions handed out. */
    public int count;

    /** The id of a position at offset with the bias; the same offset and bias give the same id. */
    public int addPosition(long offset, boolean stayBefore) {
        for (int i = 0; i < count; i++) {
            if (positions.elementAt(i).longValue() == offset && staysBefore[i] == stayBefore) {
                return i;
            }
        }
        if (count == staysBefore.length) {
            staysBefore = Arrays.copyOf(staysBefore, count * 2);
        }
        positions.addElement(Long.valueOf(offset));
        staysBefore[count] = stayBefore;
        return count++;
    }

    /**
     * Puts the positions into the position manager of the document whose sheet is given, under
     * their ids; marks the document already holds at other ids stay.
     */
    public void apply(DoorsSheet sheet) {
        if (count == 0 || sheet == null) {
            return;
        }
        Document2 doc = TextControl.getInstance().getDocument(sheet);
        if (doc == null) {
            return;
        }
        PositionTracker pm = doc.getPM();
        Object[] values = pm.getValues();
        long[] offsets = (long[]) values[0];
        boolean[] biases = (boolean[]) values[1];
        int size = Math.max((Integer) values[2], count);
        if (offsets.length < size) {
            offsets = Arrays.copyOf(offsets, size);
            biases = Arrays.copyOf(biases, size);
        }
        for (int i = 0; i < count; i++) {
            offsets[i] = positions.elementAt(i).longValue();
            biases[i] = staysBefore[i];
        }
        pm.setValues(new Object[] {offsets, biases, size});
    }

    /** Forgets every position. */
    public void clear() {
        positions.clear();
        count = 0;
    }

}
