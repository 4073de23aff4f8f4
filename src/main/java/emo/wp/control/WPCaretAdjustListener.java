/*
 * Repaints the auto-adjust-width area near the caret when the caret moves in its own text view.
 * caretUpdate clears the host's auto-adjust cache and asks findAdjustWidthRange for the area at or
 * between the old and new offsets. It keeps that area in cachedOffsets and repaints the line-sized
 * rectangle computeCaretRect returns for its first offset. A pending anchor offset is repainted
 * the same way and then reset to -1. Instances come only from create, since the constructor also
 * registers the listener on the view.
 */
package emo.wp.control;

import com.android.java.awt.Rectangle;

import layout.view.FloatRectangle;
import doc.model.api.Document2;
import app.layout.BorderUtil;
import app.layout.LineLayoutView;
import app.layout.PageView2;
import emo.simpletext.control.CaretOffsetTracker;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.WordRange;
import emo.wp.funcs.adjustWidth.AWHandler;

/**
 * 光标移动时重绘自动调整宽度的区域。
 */
public class WPCaretAdjustListener extends CaretOffsetTracker {

    private WPCaretAdjustListener(SimpleTextView ownerView) {
        this.editor = ownerView;
        ownerView.addCaretListener(this);
    }

    private long[] findAdjustWidthRange(Document2 doc, long newOffset, long oldOffset) {
        if (doc == null) {
            return null;
        }
        AWHandler handler = (AWHandler) doc.getHandler(21);
        long[] range;
        long start, end;
        // Moving left searches from the new offset to the old one with right set to true. Moving
        // right searches from one before the old offset to the new one with right set to false, so
        // old 5 and new 8 search from 4 to 8.
        if (oldOffset != newOffset) {
            range = handler.getAdjustWidthArea(doc, newOffset);

            boolean right;
            if (oldOffset > newOffset) {
                right = true;
                start = newOffset;
                end = oldOffset;
            } else {
                right = false;
                start = oldOffset - 1;
                end = newOffset;
            }

            // A search runs only when no area holds the new offset or the caret moved right, and
            // only if the search start lies inside the old offset's area. Moving right keeps the
            // area at the new offset unless the search finds one. Moving left takes the search
            // result, even when it is null.
            if ((range == null || newOffset > oldOffset) && start >= doc.getAreaStartOffset(oldOffset)) {
                long[] found = handler.findAdjustWidhtArea(start, end, right);
                if (found != null || newOffset <= oldOffset) {
                    range = found;
                }
            }
        } else {
            range = handler.getAdjustWidthArea(doc, oldOffset);
        }
        return range;
    }

    private Rectangle computeCaretRect(Document2 doc, long position) {
        if (doc == null) {
            return null;
        }
        FloatRectangle rect = new FloatRectangle();
        Rectangle rectangle = new Rectangle();
        if (doc.getRoot(position) != null && doc.getRange(position) != null) {

            boolean isTableCell = false;
            // Only word-type documents can take the branch that locates the line from the caret's
            // geometry; it is chosen when the area start offset equals either of the two
            // constants.
            if (TextControl.isWordType(doc.getContentType())) {
                long offset = doc.getAreaStartOffset(position);
                isTableCell = offset == 1152921504606846976L || offset == 2305843009213693952L;
            }

            EditDispatcher.prepareArea(editor, position, false);
            PageView2 page = BorderUtil.getPageView(editor, position);
            float f = editor.getZoom();
            LineLayoutView line;
            if (isTableCell) {
                // The page lookup divides the caret point by the zoom, while the line and
                // page-rectangle lookups receive the zoom itself.
                com.android.java.awt.geom.Point2D.Float result = editor.getCaret().getGeometry();
                line = BorderUtil.findLineView(editor, position, result.x, result.y, false, f);
                rectangle = BorderUtil.getPageRect(result.x, result.y, rectangle, editor, f);
                page = BorderUtil.getPageAt(editor, result.x / f, result.y / f);
            } else {
                line = BorderUtil.getLineView(editor, position, false);
            }

            if (line == null) {
                return null;
            }

            rect = BorderUtil.computeBounds(line, isTableCell, rect, page);
            rectangle.x = (int) (rect.x * f);
            rectangle.y = (int) (rect.y * f);
            // Position scales by the real zoom, but size uses a zoom of at least 1, rounds and
            // adds a pixel: width 10 at zoom 0.5 gives (int)(10.5) + 1 = 11, and at zoom 2 gives
            // 21.
            f = f < 1 ? 1 : f;
            rectangle.width = (int) (rect.width * f + 0.5) + 1;
            rectangle.height = (int) (rect.height * f + 0.5) + 1;

            return rectangle;
        } else {
            return null;
        }
    }

    public static WPCaretAdjustListener create(SimpleTextView textView) {
        return new WPCaretAdjustListener(textView);
    }

    @Override
    public void caretUpdate(WordRange range) {
        if (range.getTarget() == editor) {
            SimpleTextView host = TextControl.getEditHost(editor);
            if (host != null) {
                host.getAWManager().clearCache(); // 重置自动调整
            }
            long oldOffset = range.getStart();
            long newOffset = range.getEnd();
            Document2 doc = editor.getDocument();
            long[] range1;
            if (oldOffset >= 0 && newOffset >= 0) {
                // Both offsets must resolve to a root and a range, or nothing is repainted and
                // cachedOffsets keeps its previous value.
                if (doc.getRoot(oldOffset) == null || doc.getRange(oldOffset) == null || doc.getRoot(newOffset) == null || doc.getRange(newOffset) == null) {
                    return;
                }
                range1 = this.findAdjustWidthRange(doc, newOffset, oldOffset);
                this.cachedOffsets = range1;
                if (cachedOffsets != null) {
                    Rectangle rect = computeCaretRect(doc, cachedOffsets[0]);
                    if (rect != null) {
                        editor.repaint2(rect);
                    }
                }

                if (this.anchor != -1) {
                    Rectangle rect = computeCaretRect(doc, this.anchor);
                    if (rect != null) {
                        this.editor.repaint2(rect);
                    }
                    anchor = -1;
                }
            }
        }
    }
}
