package app.layout;

import emo.simpletext.model.ESegment;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.simpletext.view.AttrFilter;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.BulletView;
import emo.simpletext.view.RowView;
import emo.simpletext.view.ViewSpan;
import emo.interfaces.pg.TextAnimationPainter;
import emo.commonkit.CacheBlock;
import emo.commonkit.Cacheable;
import emo.commonkit.font.FontUtil;
import com.android.java.awt.PaintSource;
import layout.view.LayoutView;
import layout.view.TextLayoutView;
import doc.model.api.Document2;
import doc.model.api.Element2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class LineLayoutView extends BaseView implements Cacheable, RowView, TextAnimationPainter {
    protected boolean enabled;
    protected float ascent;
    protected float ascent2;
    protected float availableSpan;
    protected FontConstants borderGroup;
    protected BulletView bulletView;
    private byte alignment;
    private CacheBlock memBlock;
    private int indexInBlock;
    private float contentWidth;
    private PaintSource[] decorations;
    private float bottomMargin;
    private float indentStart;
    private float extraSpace;
    private ArrayList<Integer> breakPoints;
    private boolean breakable;
    private float minBaseline;
    private LineMetrics firstChild;
    private AttrFilter adjustInfo;
    private int lastIndex;
    private float charSpacing[];
    private Vector<Integer> adjustWidthOffsets;
    private boolean hasSolidObject;
    private boolean collapsed;
    private boolean hasSelection;
    private boolean laidOut;
    private Hashtable<Integer, Integer> indexMap;

    protected byte alignMode;
    protected int baseOffset;
    protected int segmentLength;
    protected boolean hasExtra;
    protected boolean adjustWidthEnabled;
    protected boolean dirtyFlag;
    protected boolean expanded;
    protected boolean fixedWidth;

    protected LineLayoutView(Element2 element) {
        this.enabled = true;
        // Start at the largest float so that any real baseline compares lower.
        this.minBaseline = Float.MAX_VALUE;

        this.breakPoints = new ArrayList();
        this.setLayoutContext(element);
    }

    /**
     * Spreads span across the adjustable characters of this line along axis and returns the part
     * that could not be placed. Children are then laid end to end from zero, and the placed part
     * is added to the shift for that axis.
     */
    private float justifyLine(Document2 doc, float span, AttrFilter filter, byte axis, ViewSpan viewSpan) {
        long startOffset = this.getStartOffset(doc);
        long endOffset = this.getEndOffset(doc);
        ESegment text = this.getDisplayText(doc, startOffset, endOffset - startOffset);
        byte[] levels = FontUtil.getJustifyLevels(text.toCharArray());
        float remaining;
        if (levels != null) {
            int length = levels.length;
            int[] entries = new int[length];
            remaining = span;
            int adjusted = 0;

            // Spread the span over the adjustable characters, highest level first.
            for (int level = 3; level >= 0; --level) {
                for (int index = length - 1; index >= 0; --index) {
                    // Each level byte holds the priority in bits 2 and up and the adjust type in
                    // the low two bits. Characters with type 0 are never stretched.
                    if (levels[index] >> 2 == level && (levels[index] & 3) != 0) {
                        LayoutView child = this.getChildView(index + startOffset);
                        if (child != null) {
                            float amount = ((TextLayoutView) child).adjustSpan(axis, remaining);
                            // A zero, negative or NaN amount ends every pass. Setting level to -1
                            // means neither the restart check nor the outer loop runs again.
                            if (!(amount > 0.0F)) {
                                level = -1;
                                break;
                            }

                            // Entry: character index, adjust type in bits 16-17, pass count in the top byte.
                            if (entries[index] == 0) {
                                entries[index] = index;
                                ++adjusted;
                                entries[index] |= (levels[index] & 3) << 16;
                            }

                            // 16777216 is 1 << 24, so this counts passes in the top byte. For
                            // example, index 5 with type 2 stretched in three passes gives
                            // 0x03020005.
                            entries[index] += 16777216;
                            remaining -= amount;
                        }
                    }
                }

                // If something stretched and space is still left after level 0, the passes restart
                // at level 3, since 4 is decremented first. The loop ends only when adjustSpan
                // yields nothing or all of the span is used.
                if (adjusted > 0 && level == 0 && remaining > 0.0F) {
                    level = 4;
                }
            }

            if (adjusted > 0) {
                int count = 0;
                // Entries are indexed by character, so the packed array stays in ascending
                // character order. An adjusted entry is never zero because its type bits are set,
                // even for index 0.
                int[] packed = new int[adjusted];

                for (int index = 0; index < length; ++index) {
                    if (entries[index] != 0) {
                        packed[count] = entries[index];
                        ++count;
                    }
                }

                filter.adjustIndexes = packed;
            }
        } else {
            remaining = span;
        }

        // This test reads the filter, so indexes left from an earlier call also cause the children
        // to be repositioned.
        if (filter.adjustIndexes != null) {
            float position = 0.0F;
            LayoutView child = this.getChildView();
            if (axis == 0) {
                while (child != null) {
                    child.setX(position);
                    position += child.getLayoutSpan(axis);
                    child = child.getNextView();
                }

                // The shift grows by the amount consumed. With span 10 and remaining 2, it grows
                // by 8.
                this.horizontalShift += span - remaining;
            } else {
                while (child != null) {
                    child.setY(position);
                    position += child.getLayoutSpan(axis);
                    child = child.getNextView();
                }

                this.verticalShift += span - remaining;
            }
        }

        return remaining;
    }

    /**
     * Returns the text for the range, with each type 15 bookmark that lies wholly inside it and
     * has show text replaced by that text. Without such bookmarks, it returns the plain document
     * text.
     */
    private ESegment getDisplayText(Document2 doc, long offset, long length) {
        BookmarkHandler handler = (BookmarkHandler) doc.getHandler(0);
        long end = offset + length;
        Bookmark[] bookmarks = handler.getBookmarks(offset, end);
        if (bookmarks != null) {
            STAttrStyleManager styleManager = doc.getAttributeStyleManager();
            ArrayList shown = new ArrayList();

            int index;
            for (index = 0; index < bookmarks.length; ++index) {
                if (bookmarks[index].getType() == 15) {
                    long markStart = bookmarks[index].getStart(doc);
                    long markEnd = bookmarks[index].getEnd(doc);
                    if (offset <= markStart && markEnd <= end) {
                        Element2 leaf = doc.getLeaf(markStart);
                        if (RevisionState.resolveShowText(styleManager.getLeafShowDfTextFlag(leaf),
                                styleManager.getLeafShowDfText(leaf)) != null) {
                            shown.add(bookmarks[index]);
                        }
                    }
                }
            }

            index = shown.size();
            if (index > 0) {
                ArrayList pieces = new ArrayList();
                int total = 0;
                long position = offset;

                // Shown bookmarks are taken in array order. The text before each one is copied,
                // then its show text, and copying resumes at its end.
                for (int i = 0; i < index; ++i) {
                    Bookmark bookmark = (Bookmark) shown.get(i);
                    long markStart = bookmark.getStart(doc);
                    long markEnd = bookmark.getEnd(doc);
                    Element2 leaf = doc.getLeaf(markStart);
                    String leafText = styleManager.getLeafShowDfText(leaf);
                    String shownText = RevisionState.resolveShowText(1, leafText);
                    if (position < markStart) {
                        ESegment segment = doc.getText(position, markStart - position);
                        char[] chars = segment.getChars();
                        pieces.add(chars);
                        total += chars.length;
                    }

                    char[] shownChars = shownText.toCharArray();
                    pieces.add(shownChars);
                    total += shownChars.length;
                    position = markEnd;
                }

                if (position < end) {
                    ESegment segment = doc.getText(position, end - position);
                    char[] chars = segment.getChars();
                    pieces.add(chars);
                    total += chars.length;
                }

                char[] result = new char[total];
                int copied = 0;

                for (int i = 0; i < pieces.size(); ++i) {
                    char[] piece = (char[]) pieces.get(i);
                    System.arraycopy(piece, 0, result, copied, piece.length);
                    copied += piece.length;
                }

                // The result keeps the start offset, but its length is the combined length of the
                // pieces and may differ from length.
                return ESegment.getSegment().reinit(result, offset, 0, total);
            }
        }

        return doc.getText(offset, length);
    }

    private void applyIndent(TextLayoutView textView, ViewSpan viewSpan, short orientation, boolean horizontal) {
        float offset = 0.0F;
        if (textView != null && horizontal) {
            LayoutView frame = this.getParent();
            // Finds the nearest ancestor of type 3. If that ancestor's parent is type 29, frame
            // becomes null and no indent is set.
            while (frame != null) {
                int type = frame.getType();
                frame = frame.getParent();
                if (type == 3) {
                    if (frame.getType() != 29) {
                        for (frame = this.getParent(); frame != null; frame = frame.getParent()) {
                            if (frame.getType() == 3) {
                                break;
                            }
                        }
                    } else {
                        frame = null;
                    }
                    break;
                }
            }

            if (frame != null) {
                float indent = this.leftIndent;
                if (frame.getType() == 2) {
                    indent += frame.getX();
                    frame = frame.getParent();
                }

                // The frame width is reduced by 8 before mirroring.
                float width = frame.getWidth() - 8.0F;
                // Any direction other than 1 measures from the far edge. For example, width 100
                // with indent 10 and shift 5 gives 92 - 10 - 5 = 77.
                if (viewSpan.direction != 1) {
                    indent = width - indent - this.horizontalShift;
                }

                // A result of zero or less leaves the offset at 0, but it is still set on the
                // view.
                if (indent > 0.0F) {
                    offset = indent;
                }

                textView.setIndentOffset(offset);
            }
        }

        if (textView != null && !horizontal) {
            LayoutView frame = null;
            LayoutView ancestor = this.getParent();

            while (true) {
                if (ancestor == null) {
                    frame = null;
                    break;
                }

                int type = ancestor.getType();
                ancestor = ancestor.getParent();
                if (type == 3) {
                    // A type-29 parent leaves frame null, so no vertical indent is applied.
                    if (ancestor.getType() != 29) {
                        for (frame = this.getParent(); frame != null && frame.getType() != 3; frame = frame.getParent()) {
                        }
                    }
                    break;
                }
            }

            if (frame != null) {
                // The offset is kept as is when the direction matches the orientation, else mirrored.
                boolean keep = viewSpan.direction == (orientation == 1 ? 1 : 0);
                offset = this.topIndent;
                float height;
                if (frame.getType() == 2) {
                    offset += frame.getY();
                    height = frame.getParent().getHeight();
                } else {
                    height = frame.getHeight();
                }

                height -= 8.0F;
                if (!keep) {
                    offset = height - offset - this.verticalShift;
                }

                // This also turns NaN into 0.
                if (!(offset > 0.0F)) {
                    offset = 0.0F;
                }

                textView.setIndentOffset(offset);
            }
        }

    }

}
