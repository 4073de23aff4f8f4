package emo.wp.funcs.find;

import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ElementFactory;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.PasteLinkHandler;

/**
 * Helpers of find and replace: the edit area of an offset (0 main text, 1 headers, 2 footers,
 * 3 footnotes, 4 endnotes, 5 text boxes, 6 comments), the bounds of all headers or footers, the
 * view searched in and its comments.
 */
public final class FindUtility {

    private FindUtility() {
    }

    /** The edit area of offset (the area in its top bits; a text box of a comment is 6). */
    public static int getEditArea(Document2 doc, long offset) {
        int area = ElementFactory.getAreaIndex(offset);
        if (area == 5 && CommentHandler.isInCommentShape(doc, offset) != null) {
            return 6;
        }
        return area;
    }

    /** Where a search of the view starts: its selection start. */
    public static long getStartOffset(SimpleTextView view) {
        return view.getSelectionStart();
    }

    /** The text at offset is part of a pasted link (handler 1). */
    public static boolean isPastelinkSource(Document2 doc, long offset) {
        Object handler = doc.getHandler(1);
        return handler instanceof PasteLinkHandler && ((PasteLinkHandler) handler).isInsideLink(offset);
    }

    /** The start of the first header (header) or footer, or -1 when there is none. */
    public static long getHeaderOrFooterStartOff(WPDocument doc, boolean header) {
        int n = header ? doc.getHeaderCount() : doc.getFooterCount();
        if (n == 0) {
            return -1L;
        }
        Element2 first = header ? doc.getHeaderElement(0) : doc.getFooterElement(0);
        return first.getStartOffset(doc);
    }

    /** The end of the last header (header) or footer, or -1 when there is none. */
    public static long getHeaderOrFooterEndOff(WPDocument doc, boolean header) {
        int n = header ? doc.getHeaderCount() : doc.getFooterCount();
        if (n == 0) {
            return -1L;
        }
        Element2 last = header ? doc.getHeaderElement(n - 1) : doc.getFooterElement(n - 1);
        return last.getEndOffset(doc);
    }

    /** The first count stops of tabs hold a stop of this alignment, leader and position. */
    public static boolean containsTab(int align, int leader, float position, short[] tabs, int count) {
        for (int i = 0; i < count; i++) {
            if (AttributeUtil.getTabPosition(tabs, i) == position && AttributeUtil.getTabType(tabs, i) == align
                    && AttributeUtil.getTabLeader(tabs, i) == leader) {
                return true;
            }
        }
        return false;
    }

    /** The text view being edited. */
    public static SimpleTextView getActiveWord() {
        return TextControl.getActiveView();
    }

    /** The comments of the view's document, in document order, or null. */
    public static ShapeObject[] getComments(SimpleTextView view) {
        Object handler = view.getDocument().getHandler(3);
        return handler instanceof CommentHandler ? ((CommentHandler) handler).getWordComments() : null;
    }
}
