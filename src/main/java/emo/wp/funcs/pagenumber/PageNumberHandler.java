/*
 * Page-number clipboard handler that keeps only its document reference and carries no clipboard
 * data. Copy returns null, cut passes its arguments to copy, and paste and remove do nothing.
 */
package emo.wp.funcs.pagenumber;

import doc.model.api.Document2;

import emo.doors.DoorsWorkbook;
import emo.system.link.ClipItem;
import emo.wp.funcs.AbstractHandler;

import java.util.HashMap;

public class PageNumberHandler extends AbstractHandler {

    private Document2 doc;

    public PageNumberHandler(Document2 doc) {
        this.doc = doc;
    }

    @Override
    public int getFlag() {
        // The flag and the handler type both return 14.
        return 14;
    }

    @Override
    public int getHandlerType() {
        return 14;
    }

    @Override
    public void remove(long start, long end) {

    }

    public int[][] cut(Document2 doc, long start, long end, DoorsWorkbook cb, HashMap<Integer, Object> att) {
        // Cut shares copy's result, so it also returns null.
        return copy(doc, start, end, cb, att);
    }
    /**
     * 用于复制
     */

    public int[][] copy(Document2 doc, long start, long end, DoorsWorkbook cb, HashMap<Integer, Object> att) {
        return null;
    }

    public void paste(Document2 doc, long start, long end, ClipItem cb, int[][] styles, HashMap<Integer, Object> att) {

    }

    @Override
    public Document2 getDocument() {
        return doc;
    }

    @Override
    public void dispose() {
        // Clearing the field makes getDocument return null from now on.
        doc = null;
    }
}
