package emo.ofd.funcs.undo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The marks of each page, in the order they were put there.
 */
public class PathMarkHandler {

    private final Map<Integer, List<MarkItem>> pages = new HashMap<Integer, List<MarkItem>>();

    /** Puts mark on the page at index, or after the page's last mark when index is -1. */
    public void addMark(MarkItem mark, int pageIndex, int index) {
        List<MarkItem> marks = pages.get(pageIndex);
        if (marks == null) {
            marks = new ArrayList<MarkItem>();
            pages.put(pageIndex, marks);
        }
        if (index < 0 || index > marks.size()) {
            marks.add(mark);
        } else {
            marks.add(index, mark);
        }
    }

    /** Takes the mark at index off the page and gives it back; null when there is none. */
    public MarkItem removeMark(int pageIndex, int index) {
        List<MarkItem> marks = pages.get(pageIndex);
        if (marks == null || index < 0 || index >= marks.size()) {
            return null;
        }
        return marks.remove(index);
    }
}
