package app.layout;

import emo.simpletext.model.ESegment;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.simpletext.view.AdjustInfo;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.RowView;
import emo.simpletext.view.ViewSpan;
import emo.interfaces.pg.TextAnimationPainter;
import emo.commonkit.MemBlock;
import emo.commonkit.Poolable;
import emo.commonkit.font.FontUtil;
import com.android.java.awt.Paint;
import layout.view.LayoutView;
import layout.view.TextLayoutView;
import doc.model.api.Document2;
import doc.model.api.Element2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import emo.simpletext.view.DocAttrs;
import emo.wp.control.RenderOptions;
import emo.simpletext.view.LayoutState;
import com.android.java.awt.Font;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonpg.PgTextUtils;
import emo.wp.model.WPStyleManager;
import emo.simpletext.view.ContainerView;
import emo.simpletext.model.ElementFactory;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.commonkit.Units;
import emo.commonkit.font.EIOFontMetrics;
import emo.commonkit.font.FontFileParseKit;
import emo.simpletext.control.TextControl;
import emo.simpletext.view.CharAttrs;
import emo.commonkit.UndoHelper;
import android.graphics.Canvas;
import com.android.java.awt.Rectangle;
import emo.commonkit.Border;
import emo.commonkit.border.ParagraphBorder;
import emo.commonkit.font.GraphicsContext;
import emo.commonpg.PGRenderUtils;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.view.DocAttrs;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.contentmanager.CMUtility;
import emo.wp.funcs.find.FindAllHighlighter;
import layout.view.ErrorPainter;
import layout.view.LayoutRoot;
import app.ui.ShadingPainter;
import com.android.java.awt.geom.AffineTransform;
import emo.commonkit.border.CellBorder;
import emo.graphics.objects.SolidObject;
import emo.simpletext.model.ElementUtil;
import layout.view.FloatRectangle;
import layout.view.ScaleProvider;
import emo.simpletext.model.AttrFilter;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.view.SpacingTable;
import emo.commonkit.border.BoxBorder;

/**
 * 代表一行连续的文本块.<br>
 * 文本按行显示的时候, 必须对文本进行分行处理, 每一行的连续文字块就是LineLayoutView对象.<br>
 */
/**
 * A line of laid-out text. It maps document offsets to screen positions, steps the caret between
 * its children, lays out the borders of its bordered children, and paints attached shapes from the
 * document's auxiliary sheet.
 */
/**
 * Row view that positions a line's text inside the space its line-spacing rule allots, and builds
 * the shading rectangles painted behind its shaded children.
 */
/**
 * Lays out one row of child views vertically according to the span's vertical alignment. It
 * computes the baseline distance ascent2, contentHeight, each child's Y, and the insets shared with
 * the paragraph break view.
 */
/**
 * A row view that measures its text children, picks a shared baseline by alignment and decides
 * which children wrap.
 */
/**
 * A line container that lays out its children along one axis. The paragraph layout type decides
 * whether children hang from their start, middle, alignment point or end.
 */
/**
 * A text row that lays out its children, spreads extra space across its left and right insets by
 * shape type, and places its text run either above or below its own y.
 */
public class LineLayoutView extends BaseView implements Poolable, RowView, TextAnimationPainter {
    protected boolean enabled;
    protected float ascent;
    protected float ascent2;
    protected float availableSpan;
    protected OffsetValueTable borderGroup;
    /** The line's list number or bullet (a TextRunView), painted before the text. */
    protected TextRunView bulletView;
    private byte alignment;
    private MemBlock memBlock;
    private int indexInBlock;
    private float contentWidth;
    /** Height of the line's content: its largest extent above the baseline plus below it. */
    private float contentHeight;
    /** Space the justification of the line consumed, on each axis (read when an indent is mirrored). */
    private float horizontalShift;
    /** Justification widths are not applied to the runs of this line. */
    private boolean suppressAdjust;
    private float verticalShift;
    private Paint[] decorations;
    private float bottomMargin;
    private float indentStart;
    private float extraSpace;
    private ArrayList<Integer> breakPoints;
    private boolean breakable;
    private float minBaseline;
    private LayoutView firstChild;
    private AdjustInfo adjustInfo;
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
    /** Shift of the runs that the alignment of the line asks for, applied by applyAlignment. */
    private float alignOffset;
    /** Width of all runs of the line, and the layout span they take with their spacing. */
    private float totalWidth;
    private float totalLayoutSpan;
    /** Full extent of the line across its reference line (leading plus trailing). */
    private float info;
    /** Indent of the line's first run (after the bullet). */
    private float indent;
    /** Set while a layout of the line is suspended. */
    private boolean suspended;
    /** Space between the line and its border on each side; negative when the text reaches over it. */
    private float topSpace;
    private float bottomSpace;
    private float leftSpace;
    private float rightSpace;
    /** Width kept free for the comment balloons beside the line. */
    private float commentSpace;
    /** The element the line is laid out in (the text it belongs to). */
    private Element2 layoutContext;
    /** The span of the line's widest and highest run. */
    private float spanWidth;

    protected LineLayoutView(Element2 element) {
        super(element);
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
    private float justifyLine(Document2 doc, float span, AdjustInfo filter, byte axis, ViewSpan viewSpan) {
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
                            float amount = ((TextLayoutView) child).adjustForAlign(axis, remaining);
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

                filter.entries = packed;
            }
        } else {
            remaining = span;
        }

        // This test reads the filter, so indexes left from an earlier call also cause the children
        // to be repositioned.
        if (filter.entries != null) {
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
                float indent = this.leftInset;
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

                textView.setLineSpacing(offset);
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
                offset = this.topInset;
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

                textView.setLineSpacing(offset);
            }
        }

    }

    /**
     * The first pass sums contentWidth and finds the largest extent above and below the alignment
     * line. The second pass sets each child's Y against those extremes. The paragraph break view
     * is then reconciled with the row through insets. The order matters: child Y values and the
     * break's insets depend on the final maxima from the first pass.
     */
    private void layoutChildren(DocAttrs paraAttrs, LayoutState layoutState, ViewSpan viewInfo, TextRunView paraBreak, short paraIndex) {
        Document2 document = getDocument();
        TextLayoutView child = (TextLayoutView) getChildView();
        contentWidth = 0.0F;
        // These are reset because layout can run again on the same row. minBaseline changes only
        // in the text-metrics branch of modes 2 and 4.
        minBaseline = Float.MAX_VALUE;
        boolean firstLineOfPara = getPreView() == null || getPreView().getType() != 41;
        // With grid type 0, every child measures by its line height. With grid type 1, only
        // children whose tab align has bit 0x10 set do.
        boolean increaseInset = paraAttrs.gridType == 0;
        boolean canAdjustBaseline = paraAttrs.gridType == 1;
        float multiLineBaselineOffset;
        float maxLineSpacing;
        float linebreakHeight;
        switch (viewInfo.verticalAlign) {
            // 按基线对齐
            case 3: {
                boolean hasMultiLine = false;
                float maxAscent = 0.0F;
                float maxDescent = 0.0F;
                maxLineSpacing = 0.0F;
                multiLineBaselineOffset = 0.0F;
                linebreakHeight = 0.0F;
                while (child != null) {
                    // Children for which hasLineBreak() is false only add width, and possibly
                    // linebreakHeight. They are left out of the vertical extents but are still
                    // positioned in the second pass.
                    if (!child.hasLineBreak()) {
                        // 如果连体缩进，则不计入行内容宽度中
                        if (child.getAlign() != 2 || child.getType() == 0 && !((TextRunView4) child).isJoinedIndent()) {
                            contentWidth += child.getLayoutSpan((byte) 0);
                        }
                        // When several align-1 children are followed by an align-4 child, the last
                        // pair wins. This value is used only when maxLineSpacing stays 0.
                        if (child.getAlign() == 1 && child.getNextView() != null
                                && ((TextLayoutView) child.getNextView()).getAlign() == 4) {
                            linebreakHeight = child.getTextAscent(document) + child.getSpaceWidth(true) + child.getSpaceWidth(false);
                        }
                        child = (TextLayoutView) child.getNextView();
                        continue;
                    }

                    if (child.getType() == 0) {
                        ((TextRunView4) child).prepareMetrics(document);
                    }
                    float localAscent;
                    if (increaseInset || (canAdjustBaseline && (child.getTabAlign() & 0x10) != 0)) {
                        // 本行应该参考文字的行信息
                        localAscent = child.getLineHeight(document);
                    } else {
                        localAscent = child.getTextAscent(document);
                    }

                    contentWidth += child.getLayoutSpan((byte) 0);

                    float offset = child.getAdjustPosition();
                    float offsetTop = child.getSpaceWidth(true);
                    float offsetBottom = child.getSpaceWidth(false);

                    // Type 22 children still shape ascent and descent but never the spacing passed
                    // on to adjustLineSpacing.
                    if (child.getType() != 22) {
                        maxLineSpacing = Math.max(maxLineSpacing, localAscent + offsetTop + offsetBottom);
                    }

                    // A positive adjust position raises the child, adding to the space above and
                    // removing it from below. For example, ascent 10, top 2, bottom 1 and offset 3
                    // give ascent 15 and descent -2. maxDescent starts at 0, so it never goes
                    // negative.
                    float topSpace = offsetTop + offset;
                    float descent = offsetBottom - offset;
                    if (descent > maxDescent) {
                        maxDescent = descent;
                    }
                    float ascent = localAscent + topSpace;
                    if (ascent > maxAscent) {
                        maxAscent = ascent;
                    }

                    // hasMultiLine follows the last child with gridLevel > 0, not any such child.
                    // An ascent of 18 gives an offset of 5.
                    int gridLevel = child.getTextModel().gridLevel;
                    if (gridLevel > 0) {
                        hasMultiLine = gridLevel > 1;
                        multiLineBaselineOffset = Math.max(localAscent / 3.6F, multiLineBaselineOffset);
                    }

                    child = (TextLayoutView) child.getNextView();
                    if (firstLineOfPara) {
                        firstLineOfPara = false;
                    }
                }

                this.ascent2 = maxAscent;
                this.contentHeight = maxDescent + maxAscent;

                child = (TextLayoutView) getChildView();
                while (child != null) {
                    // This reduces to maxAscent minus the child's text ascent and adjust position,
                    // which puts every baseline on one line. For example, maxAscent 15, textAscent
                    // 10 and adjust 3 give Y 2.
                    float pos = this.contentHeight;
                    if (hasMultiLine) {
                        pos += multiLineBaselineOffset;
                    }
                    child.setY(pos - maxDescent - child.getTextAscent(document) - child.getAdjustPosition());
                    // dirtyFlag is sticky. Once any child lands above the row top, later children
                    // cannot clear it.
                    if (!dirtyFlag) {
                        dirtyFlag = child.getY() < 0.0F;
                    }
                    child = (TextLayoutView) child.getNextView();
                }

                // The taller of the row and the break decides the extent. The shorter one gets the
                // difference as an inset, so both end at the same bottom.
                if (paraBreak != null) {
                    float offset = paraBreak.getAdjustPosition();
                    float heightTop = paraBreak.getSpaceWidth(true);
                    float heightBottom = paraBreak.getSpaceWidth(false);

                    if (offset > 0.0F) {
                        heightTop += offset;
                    } else if (offset < 0.0F) {
                        heightBottom -= offset;
                    }

                    if (heightBottom > maxDescent) {
                        setBottomInset(heightBottom - maxDescent);
                    } else if (heightBottom < maxDescent) {
                        paraBreak.setBottomInset(maxDescent - heightBottom);
                    }

                    float paraBreakTop = paraBreak.getHeight() + heightTop;
                    if (paraBreakTop > maxAscent) {
                        // When the break reaches higher than the row, the row moves down and the
                        // top inset records the gap. maxAscent is raised so effectTop below uses
                        // the new top.
                        setY(getY() + paraBreakTop - maxAscent);
                        setTopInset(paraBreakTop - maxAscent);
                        maxAscent = paraBreakTop;
                    } else if (!(paraBreakTop < maxAscent)) {
                        maxAscent = paraBreakTop;
                    }

                    // This places the break's top so that its baseline meets the row's baseline.
                    float effectTop = maxAscent - paraBreak.getHeight() - paraBreak.getAdjustPosition();
                    if (hasMultiLine) {
                        effectTop += multiLineBaselineOffset;
                    }
                    paraBreak.setY(paraBreak.getY() + effectTop);
                    paraBreak.setTopInset(effectTop);
                }
                break;
            }

            case 2:
            case 4: {
                float maxAscent = 0.0F;
                float maxDescent = 0.0F;
                multiLineBaselineOffset = 0.0F;
                maxLineSpacing = 0.0F;
                linebreakHeight = 0.0F;
                boolean hasMultiLine = false;
                while (child != null) {
                    if (!child.hasLineBreak()) {
                        if (child.getAlign() == 2 && (child.getType() != 0 || ((TextRunView4) child).isJoinedIndent())) {
                            float len = child.getLayoutSpan((byte) 0);
                            if (len == 190.0F) {
                                contentWidth += len;
                            }
                        } else {
                            contentWidth += child.getLayoutSpan((byte) 0);
                        }

                        if (child.getAlign() == 1 && child.getNextView() != null
                                && ((TextLayoutView) child.getNextView()).getAlign() == 4) {
                            linebreakHeight = child.getTextAscent(document) + child.getSpaceWidth(true) + child.getSpaceWidth(false);
                        }
                        child = (TextLayoutView) child.getNextView();
                        continue;
                    }

                    if (child.getType() == 0) {
                        ((TextRunView4) child).prepareMetrics(document);
                    }

                    float localAscent;
                    float localDescent;
                    float lineHeight;
                    // Only text segments use getLineMetrics. Elements 0 and 1 are taken as ascent
                    // and descent, and element 2 feeds minBaseline, which keeps the smallest value
                    // over the row.
                    if (child.getType() == 0 && (increaseInset || (canAdjustBaseline && (child.getTabAlign() & 0x10) != 0))) {
                        TextRunView4 textRun = (TextRunView4) child;
                        float[] metrics = textRun.getLineMetrics();
                        minBaseline = Math.min(metrics[2], minBaseline);
                        localAscent = metrics[0];
                        localDescent = metrics[1];

                        // For example, a descent of 5 becomes 1.8 for align-1 or middle-aligned
                        // runs.
                        if (child.getAlign() == 1 || textRun.isMiddleAligned()) {
                            localDescent *= 0.36F;
                        }

                        // An align-2 child contributes no descent unless the child before it has
                        // align 1.
                        if (child.getAlign() == 2 && child.getPreView() != null
                                && ((TextLayoutView) child.getPreView()).getAlign() != 1) {
                            localDescent = 0.0F;
                        }
                        lineHeight = localAscent + localDescent;
                    } else {
                        lineHeight = child.getTextAscent(document);
                        float extraDescent;
                        if (increaseInset || (canAdjustBaseline && (child.getTabAlign() & 0x10) != 0)) {
                            // 本行应该参考文字的行信息
                            extraDescent = child.getDescent();
                        } else {
                            extraDescent = 0.0F;
                        }
                        // For non-text children, the ascent share is the getAlignment(1) fraction
                        // of the height plus 40% of any extra descent. For example, lineHeight 20,
                        // alignment 0.8 and extraDescent 5 give an ascent of 18 and a descent of
                        // 7.
                        localAscent = child.getAlignment(1) * lineHeight + 0.4F * extraDescent;
                        localDescent = lineHeight + extraDescent - localAscent;
                        // When extra descent applies, the full line height replaces the ascent for
                        // spacing and for the multi-line offset.
                        if (extraDescent != 0.0F) {
                            lineHeight = child.getLineHeight(document);
                        }
                    }
                    contentWidth += child.getLayoutSpan((byte) 0);

                    float offset = child.getAdjustPosition();
                    float offsetTop = child.getSpaceWidth(true);
                    float offsetBottom = child.getSpaceWidth(false);

                    if (child.getType() != 22) {
                        maxLineSpacing = Math.max(maxLineSpacing, lineHeight + offsetTop + offsetBottom);
                    }

                    float shiftedDescent = localDescent - offset;
                    float ascent = localAscent + offset + offsetTop;
                    if (ascent > maxAscent) {
                        maxAscent = ascent;
                    }
                    float descent = shiftedDescent + offsetBottom;
                    if (descent > maxDescent) {
                        maxDescent = descent;
                    }

                    int gridLevel = child.getTextModel().gridLevel;
                    if (gridLevel > 0) {
                        hasMultiLine = gridLevel > 1;
                        multiLineBaselineOffset = Math.max(lineHeight / 3.6F, multiLineBaselineOffset);
                    }

                    child = (TextLayoutView) child.getNextView();
                    if (firstLineOfPara) {
                        firstLineOfPara = false;
                    }
                }

                this.ascent2 = maxAscent;
                this.contentHeight = maxAscent + maxDescent;

                child = (TextLayoutView) getChildView();
                while (child != null) {
                    // Each child's alignment point, its text ascent times getAlignment(1), sits at
                    // maxAscent.
                    float effectPos = child.getTextAscent(document) * child.getAlignment(1);
                    if (hasMultiLine) {
                        child.setY(multiLineBaselineOffset + maxAscent - effectPos - child.getAdjustPosition());
                    } else {
                        child.setY(maxAscent - effectPos - child.getAdjustPosition());
                    }
                    if (!dirtyFlag) {
                        dirtyFlag = child.getY() < 0.0F;
                    }
                    child = (TextLayoutView) child.getNextView();
                }

                if (paraBreak != null) {
                    float paraBreakVOffset = paraBreak.getAdjustPosition();
                    float heightTop = paraBreak.getSpaceWidth(true);
                    float heightBottom = paraBreak.getSpaceWidth(false);

                    float paraBreakHeight = paraBreak.getHeight();
                    float paraBreakAscent = paraBreak.getHeight() - paraBreak.getDescent();
                    float paraBreakDescent = paraBreakHeight - paraBreakAscent;

                    if (paraBreakVOffset > 0.0F) {
                        paraBreakAscent += paraBreakVOffset;
                    } else if (paraBreakVOffset < 0.0F) {
                        paraBreakDescent -= paraBreakVOffset;
                    }

                    float topSpace = heightTop + paraBreakAscent;
                    // When the break reaches higher, only the row is moved down. Otherwise only
                    // the break is moved.
                    if (topSpace > maxAscent) {
                        float offset = topSpace - maxAscent;
                        setTopInset(offset);
                        setY(getY() + offset);
                    } else {
                        // A negative vertical offset is subtracted, which moves the break further
                        // down.
                        float effectTop = maxAscent - paraBreakAscent - (!(paraBreakVOffset < 0.0F) ? 0.0F : paraBreakVOffset);
                        if (hasMultiLine) {
                            effectTop += multiLineBaselineOffset;
                        }
                        paraBreak.setTopInset(effectTop);
                        paraBreak.setY(paraBreak.getY() + effectTop);
                    }

                    // The same rule applies at the bottom: whichever side is shorter is padded by
                    // the difference.
                    float bottomSpace = paraBreakDescent + heightBottom;
                    if (bottomSpace > maxDescent) {
                        setBottomInset(bottomSpace - maxDescent);
                    } else {
                        paraBreak.setBottomInset(maxDescent - paraBreakDescent - heightBottom);
                    }
                }
                break;
            }

            // 居中对齐
            case 1: {
                float maxBelow = 0.0F;
                maxLineSpacing = 0.0F;
                multiLineBaselineOffset = 0.0F;
                linebreakHeight = 0.0F;
                boolean hasMultiLine = false;
                float maxAbove = 0.0F;
                while (child != null) {
                    if (!child.hasLineBreak()) {
                        // 如果连体缩进，则不计入行内容宽度中
                        if (child.getAlign() != 2 || child.getType() == 0 && !((TextRunView4) child).isJoinedIndent()) {
                            contentWidth += child.getLayoutSpan((byte) 0);
                        }
                        if (child.getAlign() == 1 && child.getNextView() != null
                                && ((TextLayoutView) child.getNextView()).getAlign() == 4) {
                            linebreakHeight = child.getTextAscent(document) + child.getSpaceWidth(true) + child.getSpaceWidth(false);
                        }
                        child = (TextLayoutView) child.getNextView();
                        continue;
                    }

                    if (child.getType() == 0) {
                        ((TextRunView4) child).prepareMetrics(document);
                    }
                    float localAscent;
                    if (increaseInset || (canAdjustBaseline && (child.getTabAlign() & 0x10) != 0)) {
                        // 本行应该参考文字的行信息
                        localAscent = child.getLineHeight(document);
                    } else {
                        localAscent = child.getTextAscent(document);
                    }

                    contentWidth += child.getLayoutSpan((byte) 0);

                    float offset = child.getAdjustPosition();
                    float offsetTop = child.getSpaceWidth(true);
                    float offsetBottom = child.getSpaceWidth(false);

                    if (child.getType() != 22) {
                        maxLineSpacing = Math.max(maxLineSpacing, localAscent + offsetTop + offsetBottom);
                    }

                    // Centered children split their ascent evenly about the center line. For
                    // example, ascent 12, top 2, offset 1 and bottom 0 give 9 above and 5 below.
                    float half = localAscent / 2.0F;
                    float above = half + offsetTop + offset;
                    float below = half + offsetBottom - offset;
                    if (above > maxAbove) {
                        maxAbove = above;
                    }
                    if (below > maxBelow) {
                        maxBelow = below;
                    }

                    int gridLevel = child.getTextModel().gridLevel;
                    if (gridLevel > 0) {
                        hasMultiLine = gridLevel > 1;
                        multiLineBaselineOffset = Math.max(localAscent / 3.6F, multiLineBaselineOffset);
                    }

                    child = (TextLayoutView) child.getNextView();
                    if (firstLineOfPara) {
                        firstLineOfPara = false;
                    }
                }

                this.ascent2 = maxAbove;
                this.contentHeight = maxAbove + maxBelow;

                child = (TextLayoutView) getChildView();
                while (child != null) {
                    // Each child's center, half its text ascent, is placed at maxAbove.
                    child.setY((hasMultiLine
                            ? multiLineBaselineOffset + maxAbove - child.getTextAscent(document) / 2.0F
                            : maxAbove - child.getTextAscent(document) / 2.0F)
                            - child.getAdjustPosition());
                    if (!dirtyFlag) {
                        dirtyFlag = child.getY() < 0.0F;
                    }
                    child = (TextLayoutView) child.getNextView();
                }

                if (paraBreak != null) {
                    float paraBreakVOffset = paraBreak.getAdjustPosition();
                    float heightTop = paraBreak.getSpaceWidth(true);
                    float heightBottom = paraBreak.getSpaceWidth(false);
                    // Here this holds half the break height, to match the centered split of the
                    // children.
                    float paraBreakHeight = paraBreak.getHeight() / 2.0F;

                    heightTop = heightTop + paraBreakHeight;
                    heightBottom = heightBottom + paraBreakHeight;

                    if (paraBreakVOffset > 0.0F) {
                        heightTop += paraBreakVOffset;
                    } else if (paraBreakVOffset < 0.0F) {
                        heightBottom -= paraBreakVOffset;
                    }

                    if (heightTop > maxAbove) {
                        setTopInset(getTopInset() + heightTop - maxAbove);
                        setY(getY() + heightTop - maxAbove);
                        maxAbove = heightTop;
                    }

                    float effectTop = maxAbove - (paraBreakVOffset + paraBreakHeight);
                    if (hasMultiLine) {
                        effectTop += multiLineBaselineOffset;
                    }

                    paraBreak.setTopInset(effectTop);
                    paraBreak.setY(paraBreak.getY() + effectTop);

                    if (heightBottom > maxBelow) {
                        setBottomInset(heightBottom - maxBelow);
                    } else if (heightBottom < maxBelow) {
                        paraBreak.setBottomInset(maxBelow - heightBottom);
                    }
                }
                break;
            }

            // 顶端对齐
            case 0: {
                float maxBelow = 0.0F;
                multiLineBaselineOffset = 0.0F;
                boolean hasMultiLine = false;
                maxLineSpacing = 0.0F;
                linebreakHeight = 0.0F;
                float maxAbove = 0.0F;
                while (child != null) {
                    if (!child.hasLineBreak()) {
                        // 如果连体缩进，则不计入行内容宽度中
                        if (child.getAlign() != 2 || child.getType() == 0 && !((TextRunView4) child).isJoinedIndent()) {
                            contentWidth += child.getLayoutSpan((byte) 0);
                        }
                        if (child.getAlign() == 1 && child.getNextView() != null
                                && ((TextLayoutView) child.getNextView()).getAlign() == 4) {
                            linebreakHeight = child.getTextAscent(document) + child.getSpaceWidth(true) + child.getSpaceWidth(false);
                        }
                        child = (TextLayoutView) child.getNextView();
                        continue;
                    }

                    if (child.getType() == 0) {
                        ((TextRunView4) child).prepareMetrics(document);
                    }
                    float localAscent;
                    if (increaseInset || (canAdjustBaseline && (child.getTabAlign() & 0x10) != 0)) {
                        // 本行应该参考文字的行信息
                        localAscent = child.getLineHeight(document);
                    } else {
                        localAscent = child.getTextAscent(document);
                    }

                    contentWidth += child.getLayoutSpan((byte) 0);

                    float offset = child.getAdjustPosition();
                    float offsetTop = child.getSpaceWidth(true);
                    float offsetBottom = child.getSpaceWidth(false);

                    if (child.getType() != 22) {
                        maxLineSpacing = Math.max(maxLineSpacing, localAscent + offsetTop + offsetBottom);
                    }

                    // In top alignment only spacing and offset lie above the line. The whole
                    // ascent counts as below it.
                    float above = offsetTop + offset;
                    if (above > maxAbove) {
                        maxAbove = above;
                    }
                    float below = localAscent + (offsetBottom - offset);
                    if (below > maxBelow) {
                        maxBelow = below;
                    }

                    int gridLevel = child.getTextModel().gridLevel;
                    if (gridLevel > 0) {
                        hasMultiLine = gridLevel > 1;
                        multiLineBaselineOffset = Math.max(below / 3.6F, multiLineBaselineOffset);
                    }

                    child = (TextLayoutView) child.getNextView();
                    if (firstLineOfPara) {
                        firstLineOfPara = false;
                    }
                }

                this.ascent2 = maxAbove;
                this.contentHeight = maxBelow + maxAbove;

                // Every child's top is put at the same line, so no cast or text ascent is needed.
                for (LayoutView view = getChildView(); view != null; view = view.getNextView()) {
                    view.setY(hasMultiLine
                            ? multiLineBaselineOffset + maxAbove - view.getAdjustPosition()
                            : maxAbove - view.getAdjustPosition());
                    if (!dirtyFlag) {
                        dirtyFlag = view.getY() < 0.0F;
                    }
                }

                if (paraBreak != null) {
                    float paraBreakHeight = paraBreak.getHeight();
                    float paraBreakVOffset = paraBreak.getAdjustPosition();
                    float heightTop = paraBreak.getSpaceWidth(true);
                    float heightBottom = paraBreak.getSpaceWidth(false);
                    if (paraBreakVOffset > 0.0F) {
                        heightTop += paraBreakVOffset;
                    } else if (paraBreakVOffset < 0.0F) {
                        heightBottom -= paraBreakVOffset;
                    }
                    // If the break needs more room above, the row moves down and the break's
                    // usable height shrinks by the same amount.
                    if (heightTop > maxAbove) {
                        setTopInset(getTopInset() + heightTop - maxAbove);
                        setY(getY() + heightTop - maxAbove);
                        paraBreakHeight -= heightTop - maxAbove;
                    }
                    if (maxAbove > heightTop) {
                        heightBottom += maxAbove - heightTop;
                    }
                    if (hasMultiLine) {
                        heightBottom += multiLineBaselineOffset;
                    }
                    paraBreak.setTopInset(paraBreak.getTopInset() + heightBottom);
                    paraBreak.setY(paraBreak.getY() + heightBottom);
                    float paraBreakBottom = paraBreakHeight + heightBottom;
                    // The row and the break are padded to a common bottom, the larger of the two.
                    float max = Math.max(paraBreakBottom, this.contentHeight);
                    paraBreak.setBottomInset(max - paraBreakBottom);
                    setBottomInset(max - this.contentHeight);
                }
                break;
            }

            // Other alignment modes do no vertical layout. totalHeight keeps its earlier value,
            // and adjustLineSpacing still runs with zeros.
            default:
                multiLineBaselineOffset = 0.0F;
                maxLineSpacing = 0.0F;
                linebreakHeight = 0.0F;
                break;
        }

        // A zero maxLineSpacing falls back to linebreakHeight. The multi-line offset is zero
        // unless some child had gridLevel > 0.
        adjustLineSpacing(layoutState, viewInfo, paraBreak, maxLineSpacing == 0.0F ? linebreakHeight : maxLineSpacing, this.contentHeight, multiLineBaselineOffset);
    }

    /**
     * Spreads the extra height `shift` around the row according to the vertical alignment: mode 3
     * puts it all on top, mode 0 all on the bottom, mode 1 splits it in half, and modes 2 and 4
     * split it in proportion to ascent2 / lineHeight. For example, with ascent2 8, lineHeight 20,
     * shift 10 and no minBaseline, the top gets 4 and the bottom gets 6. The paragraph break view
     * receives the same shift so it stays aligned with the row.
     */
    private void applyShift(ViewSpan viewInfo, LayoutView paraBreak, float lineHeight, float shift) {
        switch (viewInfo.verticalAlign) {
            case 2:
            case 4: {
                float offset;
                if (minBaseline == Float.MAX_VALUE) {
                    // lineHeight must be non-zero. Float division by zero yields infinity or NaN
                    // here rather than throwing.
                    offset = ascent2 * shift / lineHeight;
                } else {
                    if (shift < 0.0F) {
                        minBaseline = -minBaseline;
                    }
                    offset = (shift - minBaseline) * ascent2 / lineHeight + 0.4F * minBaseline;
                    if (shift > 0.0F) {
                        offset += lineHeight * 0.1F;
                    }
                }
                this.setY(this.getY() + offset);
                this.setTopInset(this.getTopInset() + offset);
                this.setBottomInset(this.getBottomInset() + shift - offset);
                if (paraBreak != null) {
                    paraBreak.setY(paraBreak.getY() + offset);
                    paraBreak.setTopInset(paraBreak.getTopInset() + offset);
                    paraBreak.setBottomInset(paraBreak.getBottomInset() + shift - offset);
                }
                break;
            }
            case 1: {
                shift = shift / 2.0F;
                this.setY(this.getY() + shift);
                this.setTopInset(this.getTopInset() + shift);
                this.setBottomInset(this.getBottomInset() + shift);
                if (paraBreak != null) {
                    paraBreak.setY(paraBreak.getY() + shift);
                    paraBreak.setTopInset(paraBreak.getTopInset() + shift);
                    paraBreak.setBottomInset(paraBreak.getBottomInset() + shift);
                }
                break;
            }
            case 3:
                this.setTopInset(this.getTopInset() + shift);
                this.setY(this.getY() + shift);
                if (paraBreak != null) {
                    paraBreak.setTopInset(paraBreak.getTopInset() + shift);
                    paraBreak.setY(paraBreak.getY() + shift);
                }
                break;
            case 0:
                this.setBottomInset(this.getBottomInset() + shift);
                if (paraBreak != null) {
                    paraBreak.setBottomInset(paraBreak.getBottomInset() + shift);
                }
                break;
            default:
                break;
        }
    }

    /**
     * adjustWidthOffsets is a flat list of start/end pairs, so its size must be even. Ranges are
     * half-open: the pair {4, 9} matches 4 through 8 but not 9. A null list matches nothing.
     */
    private boolean isInRange(int code) {
        if (adjustWidthOffsets == null) return false;
        int size = adjustWidthOffsets.size();
        for (int i = 0; i < size; i += 2) {
            int start = adjustWidthOffsets.get(i);
            int end = adjustWidthOffsets.get(i + 1);
            if ((code >= start) && (code < end)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of adjustInfo.codes. A null info object or a null code array returns false.
     */
    /** The view is a text run of an adjust-width group (its adjust-width flag is set). */
    private boolean containsCode(LayoutView view) {
        return view instanceof TextLayoutView && ((TextLayoutView) view).getAWFlag() != 0;
    }

    private boolean containsCode(int code) {
        if (adjustInfo != null && adjustInfo.codes != null) {
            int codes[] = adjustInfo.codes;
            int count = codes.length;
            for (int i = 0; i < count; i++) {
                if (adjustInfo.codes[i] == code) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 0 is never inline, and types 19, 22 and 13 always are. Type 15 is inline unless its
     * text type is 2. A null view is not inline.
     */
    private boolean isInlineView(LayoutView child) {
        if (child == null) {
            return false;
        }
        int type = child.getType();
        if (type == 0) return false;
        if (type == 19
                || type == 22
                || type == 13) {
            return true;
        } else if (type == 15) {
            return ((TextRunView5) child).getTextType() != 2;
        }

        return false;
    }

    /**
     * Returns false only when the parent is type 40 and another view follows this one. Under any
     * other parent it always returns true.
     */
    private boolean isLastInLine() {
        return !(getParent().getType() == 40 && getNextView() != null);
    }

	/**
	 * Lays out one row: special cases go to layoutChildren; otherwise it derives content height
	 * and baseline from the children, places each child vertically by the span's alignment, then
	 * applies line spacing.
	 */
	private void computeLineHeight(DocAttrs paraAttrs, LayoutState layoutState, ViewSpan viewInfo, TextRunView paraBreak, short paraIndex) {
		// Stays 1 only while every child seen so far is superscript (scriptType 1).
		byte allSuperscript = 1;
		// 1 when the row has a parent whose type is not 3.
		int nestedInParent = (this.getParent() != null && this.getParent().getType() != 3) ? 1 : 0;
		boolean hasPositionOffset = false, hasEffect = false, hasSpecialView = false, hasBorder = false;
		LayoutView layoutView = getChildView();
		// 检查是否存在需要单独计算行高的情况：字符位置偏移、特殊效果、13/19 类型的子视图、边框，或者全部为上标
		while (layoutView != null) {
			TextLayoutView textLayoutView = (TextLayoutView) layoutView;
			if (textLayoutView.getTextModel().positionOffset != 0.0D) {
				hasPositionOffset = true;
				break;
			}
			if (textLayoutView.getTextModel().effectType > 0) {
				hasEffect = true;
				break;
			}
			if (layoutView.getType() == 13 || layoutView.getType() == 19) {
				hasSpecialView = true;
				break;
			}
			if (layoutView.getBorder() != null) {
				hasBorder = true;
				break;
			}
			if (allSuperscript != 0 && textLayoutView.getTextModel().scriptType != 1)
				allSuperscript = 0;
			layoutView = layoutView.getNextView();
		}
		float maxExtent = 0.0F;
		float maxHeight = 0.0F;
		float maxAscent = 0.0F;
		// Any of these cases hands the whole row to layoutChildren and returns, so totalWidth,
		// contentHeight and child positions below are not touched. An empty row also takes this
		// path because the all-superscript flag starts at 1.
		if (hasSpecialView || hasBorder || hasPositionOffset || hasEffect || allSuperscript != 0 || nestedInParent != 0) { // 只要有其中之一的情况 都需要进行特殊处理
			layoutChildren(paraAttrs, layoutState, viewInfo, paraBreak, paraIndex);
			return;
		}
		totalWidth = 0.0F;
		byte spanAlignment = viewInfo.alignment;
		// Content type 8 always uses alignment 2, whatever the span asks for.
		if (getDocument().getContentType() == 8)
			spanAlignment = 2;
		layoutView = getChildView();
		boolean isFirstChild = true;
		while (layoutView != null) {
			TextLayoutView textLayoutView = (TextLayoutView) layoutView;
			totalWidth += layoutView.getWidth();
			float childExtent, childHeight;
			float skipChild = 0.0F;
			if (textLayoutView.getType() == 0) {
				// A blank child is left out of the height only when it is the last child after the
				// first, or when width adjusting is on and it is a first child with followers. A
				// lone blank child is still measured, and skipped children still count toward
				// totalWidth.
				if (((!isFirstChild && textLayoutView.getNextView() == null) || (isFirstChild && this.adjustWidthEnabled && textLayoutView.getNextView() != null))
						&& ((TextRunView4) textLayoutView).isBlankText()) {
					skipChild = 1;
				}
			}
			if (skipChild == 0) {
				EIOCmpstFontMetrics font = textLayoutView.getFontMetrics();
				Font textFont = font.getFont();

				// 这里顺便计算每行的主要高度
				childHeight = textLayoutView.getHeight();
				childExtent = textLayoutView.getHeight() + textLayoutView.getSpaceWidth(true) + textLayoutView.getSpaceWidth(false);
				if (layoutView.getType() != 13) {
					childExtent = PgTextUtils.mapToStandardFontSize(textFont.getSize2D()) + textLayoutView.getSpaceWidth(true) + textLayoutView.getSpaceWidth(false);
				}

				// 对齐位置偏移量
				float childAscent = childHeight * layoutView.getAlignment(1);

				// 这里单独处理上标和下标
				if (textLayoutView.getTextModel().scriptType == 1) {
					childExtent -= font.normalMetrics.getScript()[3] * textLayoutView.getFontMetrics().getHeight(textLayoutView.getTextModel());
				} else if (textLayoutView.getTextModel().scriptType == 2) {
					childExtent -= font.normalMetrics.getScript()[1] * textLayoutView.getFontMetrics().getHeight(textLayoutView.getTextModel());
				}
				// maxAscent tracks the largest ascent, maxExtent the largest content extent and maxHeight
				// the tallest child height.
				if (childAscent > maxAscent)
					maxAscent = childAscent;
				if (childExtent > maxExtent)
					maxExtent = childExtent;
				if (maxHeight < childHeight)
					maxHeight = childHeight;
			}
			if (isFirstChild)
				isFirstChild = false;
			layoutView = layoutView.getNextView();
		}

		// The largest font-size-based extent becomes the content height; it stays 0 when every
		// child was skipped as blank.
		this.contentHeight = maxExtent;
		if (getDocument().getContentType() == 8) {
			int paraLevel = ((WPStyleManager) getDocument().getAttributeStyleManager())
					.getParaLevel(getParent().getElement().getAttributes());
			// Top-level paragraphs of content type 8 never get a content height below 82.
			if (this.contentHeight < 82.0F && paraLevel == 0)
				this.contentHeight = 82.0F;
		}

		float f5, f6, f7;
		switch (spanAlignment) {
		case 0:
			layoutView = getChildView();
			// ascent2 is the largest child ascent pushed down by how far the content height
			// exceeds the tallest child.
			this.ascent2 = maxAscent + (maxExtent - maxHeight);
			while (layoutView != null) {
				f6 = 0.0F - layoutView.getAdjustPosition();
				layoutView.setLocation(layoutView.getX(), f6);
				layoutView = layoutView.getNextView();
			}
			if (paraBreak != null) {
				paraBreak.getHeight();
				f6 = 0.0F - paraBreak.getAdjustPosition();
				// Here the run view's y is set outright rather than added to.
				paraBreak.setY(f6);
			}
			break;
		case 1:
			layoutView = getChildView();
			this.ascent2 = maxAscent + (maxExtent - maxHeight);
			while (layoutView != null) {
				f6 = (this.contentHeight - layoutView.getHeight()) / 2.0F;
				float adjustPosition = layoutView.getAdjustPosition();
				layoutView.setLocation(layoutView.getX(), f6 - adjustPosition);
				layoutView = layoutView.getNextView();
			}
			if (paraBreak != null) {
				// Unlike the child loop, the run view's offset includes topInset and is added to
				// its current y.
				f6 = (this.contentHeight - paraBreak.getHeight()) / 2.0F + this.topInset;
				f7 = f6 - paraBreak.getAdjustPosition();
				paraBreak.setY(paraBreak.getY() + f7);
			}
			break;
		case 3:
			layoutView = getChildView();
			f6 = this.contentHeight;
			this.ascent2 = maxAscent + (maxExtent - maxHeight);
			while (layoutView != null) {
				f5 = f6 - layoutView.getHeight();
				f7 = layoutView.getAdjustPosition();
				layoutView.setLocation(layoutView.getX(), f5 - f7);
				layoutView = layoutView.getNextView();
			}
			if (paraBreak != null) {
				paraBreak.getHeight();
				f5 = this.ascent2 + this.topInset - paraBreak.getBaseline();
				f7 = f5 - paraBreak.getAdjustPosition();
				paraBreak.setY(paraBreak.getY() + f7);
			}
			break;
		case 2:
		case 4:
			layoutView = getChildView();
			// Alignment 2 and 4 put the shared baseline five eighths of the way into the spare
			// height, below the largest ascent. Example: contentHeight 30, tallest child 20 and
			// largest ascent 16 give 10 * 5 / 8 + 16 = 22.25.
			f6 = this.ascent2 = (this.contentHeight - maxHeight) * 5.0F / 8.0F + maxAscent;
			while (layoutView != null) {
				f5 = layoutView.getHeight() * layoutView.getAlignment(1);
				f7 = layoutView.getAdjustPosition();
				layoutView.setLocation(layoutView.getX(), f6 - f5 - f7);
				layoutView = layoutView.getNextView();
			}
			if (paraBreak != null) {
				paraBreak.getHeight();
				f5 = this.ascent2 + this.topInset - paraBreak.getBaseline();
				f7 = f5 - paraBreak.getAdjustPosition();
				paraBreak.setY(paraBreak.getY() + f7);
			}
			break;
		default:
			break;
		}

		adjustLineSpacing(layoutState, viewInfo, paraBreak, this.contentHeight, this.contentHeight, 0.0F);
	}

	private void adjustBorders(DocAttrs docAttrs, ViewSpan viewSpan) {
		adjustChildBorders(this, docAttrs, viewSpan);
	}

	private void updateBulletPosition() { // 更新符号视图
		if (this.bulletView != null)
			this.bulletView.setLocation(this.bulletView.getX(), this.topInset + getChildView().getY());
	}

	/**
	 * Sets each child's wrapped flag from the mix of align values 0 to 4 found on the row.
	 */
	private void updateWrapFlags(LayoutState layoutState, ViewSpan viewSpan) {
		int hasAlign1 = 0, hasAlign2 = 0, hasAlign3 = 0, hasAlign4 = 0;
		byte align = 0;

		if (!(getChildView() instanceof TextLayoutView))
			return;
		TextLayoutView textLayoutView = ((TextLayoutView) getChildView());
		while (textLayoutView != null) {
			align = textLayoutView.getAlign();
			// Only the first child is type-checked; every following sibling is cast to
			// TextLayoutView directly.
			textLayoutView = (TextLayoutView) textLayoutView.getNextView();
			// Any child with align 0 decides the whole row: only children with align 0 or 4 wrap,
			// and the presence flags below are never used.
			if (align == 0) {
				TextLayoutView child = (TextLayoutView) getChildView();
				while (child != null) {
					byte childAlign = child.getAlign();
					child.setWrapped((childAlign == 0 || childAlign == 4) ? true : false);
					child = (TextLayoutView) child.getNextView();
				}
				return;
			}
			if (align == 1) {
				hasAlign1 = 1;
				continue;
			}
			if (align == 2) {
				hasAlign2 = 1;
				continue;
			}
			if (align == 3) {
				hasAlign3 = 1;
				continue;
			}
			if (align == 4)
				hasAlign4 = 1;
		}
		// With only one kind of alignment on the row, every child wraps. If every align falls
		// outside 0 to 4, no branch matches and the wrap flags keep their old values.
		if (hasAlign1 != 0 && hasAlign2 == 0 && hasAlign3 == 0 && hasAlign4 == 0) {
			TextLayoutView child = (TextLayoutView) getChildView();
			while (child != null) {
				child.setWrapped(true);
				child = (TextLayoutView) child.getNextView();
			}
		} else if (hasAlign1 == 0 && hasAlign2 != 0 && hasAlign3 == 0 && hasAlign4 == 0) {
			TextLayoutView child = (TextLayoutView) getChildView();
			while (child != null) {
				child.setWrapped(true);
				child = (TextLayoutView) child.getNextView();
			}
		} else if (hasAlign1 == 0 && hasAlign2 == 0 && hasAlign3 != 0 && hasAlign4 == 0) {
			TextLayoutView child = (TextLayoutView) getChildView();
			while (child != null) {
				child.setWrapped(true);
				child = (TextLayoutView) child.getNextView();
			}
		} else if (hasAlign1 == 0 && hasAlign2 == 0 && hasAlign3 == 0 && hasAlign4 != 0) {
			TextLayoutView child = (TextLayoutView) getChildView();
			while (child != null) {
				child.setWrapped(true);
				child = (TextLayoutView) child.getNextView();
			}
		} else if (hasAlign1 != 0 && hasAlign2 != 0 && hasAlign3 == 0 && hasAlign4 == 0) {
			TextLayoutView child = (TextLayoutView) getChildView();
			while (child != null) {
				child.setWrapped((child.getAlign() == 2) ? true : false);
				child = (TextLayoutView) child.getNextView();
			}
		} else if (hasAlign1 != 0 && hasAlign2 == 0 && hasAlign3 != 0 && hasAlign4 == 0) {
			TextLayoutView child = (TextLayoutView) getChildView();
			while (child != null) {
				child.setWrapped((child.getAlign() == 1) ? true : false);
				child = (TextLayoutView) child.getNextView();
			}
		} else if (hasAlign1 != 0 && hasAlign2 == 0 && hasAlign3 == 0 && hasAlign4 != 0) {
			// previous 为上一个视图
			TextLayoutView child = (TextLayoutView) getChildView(),
					previous = null;
			byte childAlign = 0, previousAlign = 0;
			while (child != null) {
				childAlign = child.getAlign();
				child.setWrapped((childAlign == 4) ? true : false);
				// Besides align 4 children, the child directly before an align 4 child wraps when
				// it has align 1.
				if (previous != null && childAlign == 4 && previousAlign == 1)
					previous.setWrapped(true);
				previous = child;
				child = (TextLayoutView) child.getNextView();
				previousAlign = childAlign;
			}
		} else if (hasAlign1 == 0 && hasAlign2 != 0 && hasAlign3 != 0 && hasAlign4 == 0) {
			TextLayoutView child = (TextLayoutView) getChildView();
			while (child != null) {
				child.setWrapped((child.getAlign() == 2) ? true : false);
				child = (TextLayoutView) child.getNextView();
			}
		} else if (hasAlign1 == 0 && hasAlign2 != 0 && hasAlign3 == 0 && hasAlign4 != 0) {
			TextLayoutView child = (TextLayoutView) getChildView();
			while (child != null) {
				// && binds before ||, so align 4 always wraps, while align 2 children wrap only on
				// the first line and only when wrapMode is not 3.
				child.setWrapped(child.getAlign() == 4 || viewSpan.wrapMode != 3 && layoutState.lineIndex == 0);
				child = (TextLayoutView) child.getNextView();
			}
		} else if (hasAlign1 == 0 && hasAlign2 == 0 && hasAlign3 != 0 && hasAlign4 != 0) {
			TextLayoutView child = (TextLayoutView) getChildView(),
					previous = null;
			byte childAlign = 0, previousAlign = 0;
			while (child != null) {
				childAlign = child.getAlign();
				child.setWrapped((childAlign == 4) ? true : false);
				if (previous != null && childAlign == 4 && previousAlign == 3)
					previous.setWrapped(true);
				previous = child;
				child = (TextLayoutView) child.getNextView();
				previousAlign = childAlign;
			}
		} else if (hasAlign1 != 0 && hasAlign2 != 0 && hasAlign3 != 0 && hasAlign4 == 0) {
			TextLayoutView child = (TextLayoutView) getChildView();
			while (child != null) {
				child.setWrapped((child.getAlign() == 2) ? true : false);
				child = (TextLayoutView) child.getNextView();
			}
		} else if (hasAlign1 != 0 && hasAlign2 != 0 && hasAlign3 == 0 && hasAlign4 != 0) {
			TextLayoutView child = (TextLayoutView) getChildView(),
					previous = null;
			byte childAlign = 0, previousAlign = 0;
			boolean wrappedBefore = false;
			while (child != null) {
				childAlign = child.getAlign();
				child.setWrapped((childAlign == 4) ? true : false);
				if (previous != null && childAlign == 4 && previousAlign == 1 && viewSpan.wrapMode != 3 && layoutState.lineIndex == 0) {
					previous.setWrapped(true);
					wrappedBefore = true;
				}
				previous = child;
				child = (TextLayoutView) child.getNextView();
				previousAlign = childAlign;
			}
			// When no align 1 child sat right before an align 4 child, the last child wraps
			// instead if it has align 2. Both rules apply only on the first line with wrapMode
			// other than 3.
			if (!wrappedBefore && previous != null && previousAlign == 2 && viewSpan.wrapMode != 3 && layoutState.lineIndex == 0)
				previous.setWrapped(true);
		} else if (hasAlign1 != 0 && hasAlign2 == 0 && hasAlign3 != 0 && hasAlign4 != 0) {
			TextLayoutView child = (TextLayoutView) getChildView(),
					previous = null;
			byte childAlign = 0, previousAlign = 0;
			while (child != null) {
				childAlign = child.getAlign();
				child.setWrapped((childAlign == 4) ? true : false);
				if (previous != null && childAlign == 4 && (previousAlign == 3 || previousAlign == 1))
					previous.setWrapped(true);
				previous = child;
				child = (TextLayoutView) child.getNextView();
				previousAlign = childAlign;
			}
		} else if (hasAlign1 == 0 && hasAlign2 != 0 && hasAlign3 != 0 && hasAlign4 != 0) {
			TextLayoutView child = (TextLayoutView) getChildView(),
					previous = null;
			byte childAlign = 0, previousAlign = 0;
			boolean wrappedBefore = false;
			while (child != null) {
				childAlign = child.getAlign();
				child.setWrapped((childAlign == 4) ? true : false);
				if (previous != null && childAlign == 4 && previousAlign == 3 && viewSpan.wrapMode != 3 && layoutState.lineIndex == 0) {
					previous.setWrapped(true);
					wrappedBefore = true;
				}
				previous = child;
				child = (TextLayoutView) child.getNextView();
				previousAlign = childAlign;
			}
			if (!wrappedBefore && previous != null && previousAlign == 2 && viewSpan.wrapMode != 3 && layoutState.lineIndex == 0)
				previous.setWrapped(true);
		} else if (hasAlign1 != 0 && hasAlign2 != 0 && hasAlign3 != 0 && hasAlign4 != 0) {
			TextLayoutView child = (TextLayoutView) getChildView(),
					previous = null;
			byte childAlign = 0, previousAlign = 0;
			boolean wrappedBefore = false;
			while (child != null) {
				childAlign = child.getAlign();
				child.setWrapped((childAlign == 4) ? true : false);
				if (previous != null && childAlign == 4 && (previousAlign == 3 || previousAlign == 1) && viewSpan.wrapMode != 3 && layoutState.lineIndex == 0) {
					previous.setWrapped(true);
					wrappedBefore = true;
				}
				previous = child;
				child = (TextLayoutView) child.getNextView();
				previousAlign = childAlign;
			}
			if (!wrappedBefore && previous != null && previousAlign == 2 && viewSpan.wrapMode != 3 && layoutState.lineIndex == 0)
				previous.setWrapped(true);
		}
	}
    /**
     * Set during layout when any child is given a negative X.
     */
    protected boolean dirty;
    private float extraSpan;
    protected byte type;
    /**
     * Reset to Float.MAX_VALUE on each layout. Only layout types 2 and 4 lower it, so it stays at
     * MAX_VALUE when no piece there used extended metrics.
     */
    private float minInlineExtent = Float.MAX_VALUE;

    /**
     * Works in two passes. The first pass scans children and sets leading (the largest extent
     * before the reference line) and trailing (the largest extent after it). The second pass sets
     * every child's X, including children skipped while measuring. lastInline is then reconciled
     * through insets on both views. With align 0, X counts from the leading side; any other align
     * mirrors X against the total extent info.
     */
    private void layoutChildren2(DocAttrs metrics, LayoutState state, ViewSpan par,
                                 TextRunView4 lastInline, short align) {
        Document2 root = getDocument();
        TextLayoutView childView = (TextLayoutView) getChildView();
        // Both accumulators are reset so repeated layout calls do not add onto the previous
        // result.
        totalLayoutSpan = 0.0F;
        minBaseline = Float.MAX_VALUE;
        boolean first = getPreView() == null || getPreView().getType() != 41;
        int ascentType = metrics.gridType;
        boolean isFirst = ascentType == 0;
        boolean isApply = ascentType == 1;
        int parityLayoutType = par.verticalAlign;
        byte pageType = state.pageType;
        // On page types 1 and 5, layout type 4 is measured and placed as type 1 rather than
        // sharing the case-2 path.
        if ((pageType == 1 || pageType == 5) && parityLayoutType == 4) {
            parityLayoutType = 1;
        }
        float endx;
        float tabSpan;
        switch (parityLayoutType) {
            case 0: {
                boolean hasTab = false;
                endx = 0.0F;
                tabSpan = 0.0F;
                float leading = 0.0F;
                float trailing = 0.0F;
                while (childView != null) {
                    // A child without a line break (hasLineBreak) is left out of leading, trailing, endx and
                    // tabSpan. It still contributes span unless it has align 2 and is either
                    // not type 0 or an anchored piece. Type-0 children must be TextRunView4 instances
                    // or the cast fails.
                    if (!childView.hasLineBreak()) {
                        if (childView.getAlign() != 2
                                || childView.getType() == 0 && !((TextRunView4) childView).isAnchored()) {
                            totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                        }
                        childView = (TextLayoutView) childView.getNextView();
                        continue;
                    }
                    if (childView.getType() == 0) {
                        ((TextRunView4) childView).prepareMetrics(root);
                    }
                    float width;
                    // The extended width is used when ascentType is 0, or when it is 1 and the
                    // child's tab align has bit 0x10. Every other case uses the content width.
                    if (!isFirst && (!isApply || (childView.getTabAlign() & 0x10) == 0)) {
                        width = childView.getTextAscent(root);
                    } else {
                        width = childView.getLineHeight(root);
                    }
                    totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                    float adjustPositon = childView.getAdjustPosition();
                    float w1 = childView.getSpaceWidth(true);
                    float w2 = childView.getSpaceWidth(false);
                    // Type-22 children still count toward leading and trailing but never widen
                    // endx.
                    if (childView.getType() != 22) {
                        endx = Math.max(endx, width + w1 + w2);
                    }
                    float x1 = w1 + adjustPositon;
                    if (x1 > leading) {
                        leading = x1;
                    }
                    // Example: width 10, outer spaces 2 and 3, adjust 1 give x1 = 3 and x2 = 12. A
                    // line holding only that child has info = 15.
                    float x2 = width + (w2 - adjustPositon);
                    if (x2 > trailing) {
                        trailing = x2;
                    }
                    int tabCount = childView.getTextModel().gridLevel;
                    // hasTab is overwritten by each child with a grid level, so it reflects only the
                    // last such child. It is true only when that level is above 1.
                    // tabSpan keeps the maximum over all such children, e.g. x2 = 36 gives 10.
                    if (tabCount > 0) {
                        hasTab = tabCount > 1;
                        // This case divides the trailing extent x2 by 3.6F. The other cases divide
                        // the measured width.
                        tabSpan = Math.max(x2 / 3.6F, tabSpan);
                    }
                    childView = (TextLayoutView) childView.getNextView();
                    first = false;
                }
                // ascent2 keeps the leading extent so callers can find the reference line. info is
                // the full extent across it.
                ascent2 = leading;
                info = trailing + leading;
                childView = (TextLayoutView) getChildView();
                if (align == 0) {
                    while (childView != null) {
                        childView.setX(hasTab ? tabSpan + leading - childView.getAdjustPosition()
                                : leading - childView.getAdjustPosition());
                        // dirty is only ever OR-ed here, never cleared. A single negative X keeps
                        // it true for the rest of the call.
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (TextLayoutView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float width = lastInline.getWidth();
                        float lastAdjust = lastInline.getAdjustPosition();
                        float w1 = lastInline.getSpaceWidth(true);
                        float w2 = lastInline.getSpaceWidth(false);
                        // A positive adjust widens the leading side and a negative one widens the
                        // trailing side. A zero adjust changes neither.
                        if (lastAdjust > 0.0F) {
                            w1 += lastAdjust;
                        } else if (lastAdjust < 0.0F) {
                            w2 -= lastAdjust;
                        }
                        // When lastInline needs more leading room than the line, this view is
                        // shifted by the difference and lastInline's width is reduced by it.
                        // Otherwise the gap is added to lastInline's trailing space.
                        if (w1 > leading) {
                            setLeftInset(getLeftInset() + w1 - leading);
                            setX(getX() + w1 - leading);
                            width -= w1 - leading;
                        }
                        if (leading > w1) {
                            w2 += leading - w1;
                        }
                        if (hasTab) {
                            w2 += tabSpan;
                        }
                        lastInline.setLeftInset(lastInline.getLeftInset() + w2);
                        lastInline.setX(lastInline.getX() + w2);
                        float realEnd = width + w2;
                        // Only the shorter of the two ends is padded, so at most one of the two
                        // right insets is nonzero.
                        float max = Math.max(realEnd, info);
                        lastInline.setRightInset(max - realEnd);
                        setRightInset(max - info);
                    }
                } else {
                    while (childView != null) {
                        // This mirrors the align-0 X against info, using the content width even
                        // when the extended width was measured.
                        childView.setX(info
                                - (hasTab ? tabSpan + leading - childView.getAdjustPosition()
                                : leading - childView.getAdjustPosition())
                                - childView.getTextAscent(root));
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (TextLayoutView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float width = lastInline.getWidth();
                        float lastAdjust = lastInline.getAdjustPosition();
                        float w1 = lastInline.getSpaceWidth(true);
                        float w2 = lastInline.getSpaceWidth(false);
                        if (lastAdjust > 0.0F) {
                            w1 += lastAdjust;
                        } else if (lastAdjust < 0.0F) {
                            w2 -= lastAdjust;
                        }
                        // In the mirrored layout the extra leading room goes into this view's
                        // right inset, and X is not moved.
                        if (w1 > leading) {
                            setRightInset(getRightInset() + w1 - leading);
                            width -= w1 - leading;
                        }
                        if (leading > w1) {
                            w2 += leading - w1;
                        }
                        lastInline.setRightInset(lastInline.getRightInset() + w2);
                        float realEnd = width + w2;
                        float max = Math.max(realEnd, info);
                        float offset = max - realEnd;
                        if (hasTab) {
                            offset -= tabSpan;
                        }
                        lastInline.setLeftInset(offset);
                        lastInline.setX(lastInline.getX() + offset);
                        setLeftInset(max - info);
                        setX(getX() + max - info);
                    }
                }
                break;
            }
            case 1: {
                float leading = 0.0F;
                float trailing = 0.0F;
                endx = 0.0F;
                tabSpan = 0.0F;
                boolean hasTab = false;
                while (childView != null) {
                    if (!childView.hasLineBreak()) {
                        if (childView.getAlign() != 2
                                || childView.getType() == 0 && !((TextRunView4) childView).isAnchored()) {
                            totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                        }
                        childView = (TextLayoutView) childView.getNextView();
                        continue;
                    }
                    if (childView.getType() == 0) {
                        ((TextRunView4) childView).prepareMetrics(root);
                    }
                    float width;
                    if (!isFirst && (!isApply || (childView.getTabAlign() & 0x10) == 0)) {
                        width = childView.getTextAscent(root);
                    } else {
                        width = childView.getLineHeight(root);
                    }
                    totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                    float adjustPositon = childView.getAdjustPosition();
                    float w1 = childView.getSpaceWidth(true);
                    float w2 = childView.getSpaceWidth(false);
                    if (childView.getType() != 22) {
                        endx = Math.max(endx, width + w1 + w2);
                    }
                    // Each child is measured about its midpoint, so leading and trailing each hold
                    // half the width plus that side's outer space.
                    float half = width / 2.0F;
                    float x1 = w1 + half + adjustPositon;
                    float x2 = half + w2 - adjustPositon;
                    if (x1 > leading) {
                        leading = x1;
                    }
                    if (x2 > trailing) {
                        trailing = x2;
                    }
                    int tabCount = childView.getTextModel().gridLevel;
                    if (tabCount > 0) {
                        hasTab = tabCount > 1;
                        tabSpan = Math.max(width / 3.6F, tabSpan);
                    }
                    childView = (TextLayoutView) childView.getNextView();
                    first = false;
                }
                ascent2 = leading;
                info = leading + trailing;
                childView = (TextLayoutView) getChildView();
                if (align == 0) {
                    while (childView != null) {
                        childView.setX((hasTab ? tabSpan + leading - childView.getTextAscent(root) / 2.0F
                                : leading - childView.getTextAscent(root) / 2.0F) - childView.getAdjustPosition());
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (TextLayoutView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float lastAdjust = lastInline.getAdjustPosition();
                        float w1 = lastInline.getSpaceWidth(true);
                        float w2 = lastInline.getSpaceWidth(false);
                        float w = lastInline.getWidth() / 2.0F;
                        float x1 = w1 + w;
                        float x2 = w2 + w;
                        if (lastAdjust > 0.0F) {
                            x1 += lastAdjust;
                        } else if (lastAdjust < 0.0F) {
                            x2 -= lastAdjust;
                        }
                        if (x1 > leading) {
                            setLeftInset(getLeftInset() + x1 - leading);
                            setX(getX() + x1 - leading);
                            // leading is raised before the offset is computed, so lastInline lines
                            // up with the enlarged leading side.
                            leading = x1;
                        }
                        float offset = leading - (lastAdjust + w);
                        if (hasTab) {
                            offset += tabSpan;
                        }
                        lastInline.setLeftInset(offset);
                        lastInline.setX(lastInline.getX() + offset);
                        if (x2 > trailing) {
                            setRightInset(x2 - trailing);
                        } else if (x2 < trailing) {
                            lastInline.setRightInset(trailing - x2);
                        }
                    }
                } else {
                    while (childView != null) {
                        float centerX;
                        if (hasTab) {
                            centerX = tabSpan + leading + childView.getTextAscent(root) / 2.0F;
                        } else {
                            centerX = childView.getTextAscent(root) / 2.0F + leading;
                        }
                        childView.setX(info - (centerX - childView.getAdjustPosition()));
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (TextLayoutView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float lastAdjust = lastInline.getAdjustPosition();
                        float w1 = lastInline.getSpaceWidth(true);
                        float w2 = lastInline.getSpaceWidth(false);
                        float w = lastInline.getWidth() / 2.0F;
                        float x1 = w1 + w;
                        float x2 = w + w2;
                        if (lastAdjust > 0.0F) {
                            x1 += lastAdjust;
                        } else if (lastAdjust < 0.0F) {
                            x2 -= lastAdjust;
                        }
                        if (x1 > leading) {
                            setRightInset(x1 - leading);
                        } else if (x1 < leading) {
                            lastInline.setRightInset(leading - x1);
                        }
                        // A negative adjust has already been added into x2, so only a positive one
                        // carries into the offset. A NaN adjust also fails the test and becomes 0.
                        if (!(lastAdjust > 0.0F)) {
                            lastAdjust = 0.0F;
                        }
                        if (x2 > trailing) {
                            setLeftInset(x2 - trailing);
                            setX(getX() + x2 - trailing);
                        } else if (x2 < trailing) {
                            lastAdjust += trailing - x2;
                        }
                        float offset = lastAdjust + w2;
                        if (hasTab) {
                            offset -= tabSpan;
                        }
                        lastInline.setX(lastInline.getX() + offset);
                        lastInline.setLeftInset(offset);
                    }
                }
                break;
            }
            case 2:
            case 4: {
                float leading = 0.0F;
                float trailing = 0.0F;
                tabSpan = 0.0F;
                endx = 0.0F;
                boolean hasTab = false;
                while (childView != null) {
                    if (!childView.hasLineBreak()) {
                        if (childView.getAlign() == 2
                                && (childView.getType() != 0 || ((TextRunView4) childView).isAnchored())) {
                            float layoutSpan = childView.getLayoutSpan((byte) 1);
                            // An align-2 child without a line break adds to the span only
                            // when its layout span is exactly 190.0F; any other value adds
                            // nothing. Every other child without a line break adds its full span.
                            if (layoutSpan == 190.0F) {
                                totalLayoutSpan += 190.0F;
                            }
                        } else {
                            totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                        }
                        childView = (TextLayoutView) childView.getNextView();
                        continue;
                    }
                    if (childView.getType() == 0) {
                        ((TextRunView4) childView).prepareMetrics(root);
                    }
                    float heightEx;
                    float descentEx;
                    float width;
                    // Only a type-0 piece measured with extended metrics takes this branch. Its
                    // metrics array is read at indices 0, 1 and 2, so it must hold at least three
                    // values.
                    if (childView.getType() == 0
                            && (isFirst || isApply && (childView.getTabAlign() & 0x10) != 0)) {
                        TextRunView4 piece = (TextRunView4) childView;
                        float[] inlineMetrics = piece.getInlineMetrics();
                        minBaseline = Math.min(inlineMetrics[2], minBaseline);
                        heightEx = inlineMetrics[0];
                        descentEx = inlineMetrics[1];
                        if (childView.getAlign() == 1 || piece.isTextInline()) {
                            descentEx *= 0.36F;
                        }
                        if (childView.getAlign() == 2 && childView.getPreView() != null
                                && ((TextLayoutView) childView.getPreView()).getAlign() != 1) {
                            // This check runs after the 0.36F scaling, so a preceding sibling
                            // whose position type is not 1 zeroes the descent even for text-inline
                            // pieces. The first child (no preceding view) is never zeroed here.
                            descentEx = 0.0F;
                        }
                        width = heightEx + descentEx;
                    } else {
                        width = childView.getTextAscent(root);
                        float extraLeading;
                        if (!isFirst && (!isApply || (childView.getTabAlign() & 0x10) == 0)) {
                            extraLeading = 0.0F;
                        } else {
                            extraLeading = childView.getDescent();
                        }
                        // heightEx plus descentEx always equals width plus extraLeading. For
                        // example, width 20, extraLeading 10 and alignment 0.5 give heightEx 4 +
                        // 10 = 14 and descentEx 30 - 14 = 16.
                        heightEx = 0.4F * extraLeading + childView.getAlignment(1) * width;
                        descentEx = width + extraLeading - heightEx;
                        if (extraLeading != 0.0F) {
                            // The extended width only feeds endx and tabSpan below. The leading
                            // and trailing split was already taken from the content width.
                            width = childView.getLineHeight(root);
                        }
                    }
                    totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                    float adjustPositon = childView.getAdjustPosition();
                    float w1 = childView.getSpaceWidth(true);
                    float w2 = childView.getSpaceWidth(false);
                    if (childView.getType() != 22) {
                        endx = Math.max(endx, width + w1 + w2);
                    }
                    float below = descentEx - adjustPositon;
                    float x1 = heightEx + adjustPositon + w1;
                    if (x1 > leading) {
                        leading = x1;
                    }
                    float x2 = below + w2;
                    if (x2 > trailing) {
                        trailing = x2;
                    }
                    int tabCount = childView.getTextModel().gridLevel;
                    if (tabCount > 0) {
                        hasTab = tabCount > 1;
                        tabSpan = Math.max(width / 3.6F, tabSpan);
                    }
                    childView = (TextLayoutView) childView.getNextView();
                    first = false;
                }
                ascent2 = leading;
                info = leading + trailing;
                childView = (TextLayoutView) getChildView();
                if (align == 0) {
                    while (childView != null) {
                        // The child's alignment fraction of its content width is placed on the
                        // leading line. For example, width 20 at 0.5 sits 10 before it.
                        float aligned = childView.getTextAscent(root) * childView.getAlignment(1);
                        if (hasTab) {
                            childView.setX(tabSpan + leading - aligned - childView.getAdjustPosition());
                        } else {
                            childView.setX(leading - aligned - childView.getAdjustPosition());
                        }
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (TextLayoutView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float lastAdjust = lastInline.getAdjustPosition();
                        float w1 = lastInline.getSpaceWidth(true);
                        float w2 = lastInline.getSpaceWidth(false);
                        float iWidth = lastInline.getWidth();
                        float leadWidth = lastInline.getAscent();
                        // lastInline is split at its leading width. A positive adjust grows the
                        // part before the line, and a negative one grows the part after it.
                        float realWidth = iWidth - leadWidth;
                        if (lastAdjust > 0.0F) {
                            leadWidth += lastAdjust;
                        } else if (lastAdjust < 0.0F) {
                            realWidth -= lastAdjust;
                        }
                        float x1 = w1 + leadWidth;
                        // Either this view shifts to make room, or lastInline is offset to the
                        // shared line. The tab span is applied only in the second branch.
                        if (x1 > leading) {
                            float offset = x1 - leading;
                            setLeftInset(offset);
                            setX(getX() + offset);
                        } else {
                            // Subtracting a negative adjust moves lastInline further along by that
                            // amount.
                            float offset = leading - leadWidth - (lastAdjust < 0.0F ? lastAdjust : 0.0F);
                            if (hasTab) {
                                offset += tabSpan;
                            }
                            lastInline.setLeftInset(offset);
                            lastInline.setX(lastInline.getX() + offset);
                        }
                        float x2 = realWidth + w2;
                        if (x2 > trailing) {
                            setRightInset(x2 - trailing);
                        } else {
                            lastInline.setRightInset(trailing - realWidth - w2);
                        }
                    }
                } else {
                    while (childView != null) {
                        float aligned = childView.getTextAscent(root) * childView.getAlignment(1);
                        float right = info;
                        childView.setX(hasTab
                                ? right - (tabSpan + leading - aligned - childView.getAdjustPosition()
                                + childView.getTextAscent(root))
                                : right - (leading - aligned - childView.getAdjustPosition()
                                + childView.getTextAscent(root)));
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (TextLayoutView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float lastAdjust = lastInline.getAdjustPosition();
                        float w1 = lastInline.getSpaceWidth(true);
                        float w2 = lastInline.getSpaceWidth(false);
                        float iWidth = lastInline.getWidth();
                        float leadWidth = lastInline.getAscent();
                        float realWidth = iWidth - leadWidth;
                        if (lastAdjust > 0.0F) {
                            leadWidth += lastAdjust;
                        } else if (lastAdjust < 0.0F) {
                            realWidth -= lastAdjust;
                        }
                        float x1 = w1 + leadWidth;
                        if (x1 > leading) {
                            setRightInset(x1 - leading);
                        } else {
                            lastInline.setRightInset(leading - leadWidth - lastAdjust);
                        }
                        float x2 = realWidth + w2;
                        if (x2 > trailing) {
                            float offset = x2 - trailing;
                            setLeftInset(offset);
                            setX(getX() + offset);
                            // trailing is raised before the inset is computed, so lastInline ends
                            // flush with the enlarged trailing side.
                            trailing = x2;
                        }
                        float inset = trailing - realWidth - w2 + (lastAdjust > 0.0F ? lastAdjust : 0.0F);
                        if (hasTab) {
                            inset -= tabSpan;
                        }
                        lastInline.setLeftInset(inset);
                        lastInline.setX(lastInline.getX() + inset);
                    }
                }
                break;
            }
            case 3: {
                boolean hasTab = false;
                float leading = 0.0F;
                float trailing = 0.0F;
                endx = 0.0F;
                tabSpan = 0.0F;
                while (childView != null) {
                    if (!childView.hasLineBreak()) {
                        if (childView.getAlign() != 2
                                || childView.getType() == 0 && !((TextRunView4) childView).isAnchored()) {
                            totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                        }
                        childView = (TextLayoutView) childView.getNextView();
                        continue;
                    }
                    if (childView.getType() == 0) {
                        ((TextRunView4) childView).prepareMetrics(root);
                    }
                    float width;
                    if (!isFirst && (!isApply || (childView.getTabAlign() & 0x10) == 0)) {
                        width = childView.getTextAscent(root);
                    } else {
                        width = childView.getLineHeight(root);
                    }
                    totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                    float adjustPositon = childView.getAdjustPosition();
                    float w1 = childView.getSpaceWidth(true);
                    float w2 = childView.getSpaceWidth(false);
                    if (childView.getType() != 22) {
                        endx = Math.max(endx, width + w1 + w2);
                    }
                    // Here leading holds the full child extent (width plus outer space plus
                    // adjust), so children end on the reference line rather than start on it.
                    float x1 = w1 + adjustPositon;
                    float x2 = w2 - adjustPositon;
                    if (x2 > trailing) {
                        trailing = x2;
                    }
                    float extent = width + x1;
                    if (extent > leading) {
                        leading = extent;
                    }
                    int tabCount = childView.getTextModel().gridLevel;
                    if (tabCount > 0) {
                        hasTab = tabCount > 1;
                        tabSpan = Math.max(width / 3.6F, tabSpan);
                    }
                    childView = (TextLayoutView) childView.getNextView();
                    first = false;
                }
                ascent2 = leading;
                info = trailing + leading;
                childView = (TextLayoutView) getChildView();
                if (align == 0) {
                    while (childView != null) {
                        float adj = info;
                        if (hasTab) {
                            adj -= tabSpan;
                        }
                        // info minus trailing equals leading, so each child's far edge lands on
                        // leading. The tab span here is subtracted rather than added.
                        childView.setX(adj - trailing - childView.getTextAscent(root)
                                - childView.getAdjustPosition());
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (TextLayoutView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float lastAdjust = lastInline.getAdjustPosition();
                        float w1 = lastInline.getSpaceWidth(true);
                        float w2 = lastInline.getSpaceWidth(false);
                        if (lastAdjust > 0.0F) {
                            w1 += lastAdjust;
                        } else if (lastAdjust < 0.0F) {
                            w2 -= lastAdjust;
                        }
                        if (w2 > trailing) {
                            setRightInset(w2 - trailing);
                        } else if (w2 < trailing) {
                            lastInline.setRightInset(trailing - w2);
                        }
                        float realEnd = lastInline.getWidth() + w1;
                        if (realEnd > leading) {
                            setX(getX() + realEnd - leading);
                            setLeftInset(realEnd - leading);
                            leading = realEnd;
                        } else if (!(realEnd < leading)) {
                            leading = realEnd;
                        }
                        float offset = leading - lastInline.getWidth() - lastInline.getAdjustPosition();
                        if (hasTab) {
                            offset -= tabSpan;
                        }
                        lastInline.setX(lastInline.getX() + offset);
                        lastInline.setLeftInset(offset);
                    }
                } else {
                    while (childView != null) {
                        // The mirrored X starts right after the trailing extent and is shifted by
                        // the tab span when present.
                        childView.setX(hasTab ? tabSpan + trailing + childView.getAdjustPosition()
                                : childView.getAdjustPosition() + trailing);
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (TextLayoutView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float lastAdjust = lastInline.getAdjustPosition();
                        float w1 = lastInline.getSpaceWidth(true);
                        float w2 = lastInline.getSpaceWidth(false);
                        if (lastAdjust > 0.0F) {
                            w1 += lastAdjust;
                        } else if (lastAdjust < 0.0F) {
                            w2 -= lastAdjust;
                        }
                        if (w2 > trailing) {
                            setLeftInset(w2 - trailing);
                            setX(getX() + w2 - trailing);
                            trailing = w2;
                        } else if (!(w2 < trailing)) {
                            trailing = w2;
                        }
                        float realEnd = lastInline.getWidth() + w1;
                        if (realEnd > leading) {
                            setRightInset(realEnd - leading);
                        } else if (realEnd < leading) {
                            lastInline.setRightInset(leading - realEnd);
                        }
                        float offset = trailing + lastInline.getAdjustPosition();
                        if (hasTab) {
                            offset += tabSpan;
                        }
                        lastInline.setX(lastInline.getX() + offset);
                        lastInline.setLeftInset(offset);
                    }
                }
                break;
            }
            default: {
                // unknown layout type: nothing is positioned here
                endx = 0.0F;
                tabSpan = 0.0F;
                break;
            }
        }
        // Runs for every layout type. endx is the widest single child including its outer spaces,
        // leaving out type 22, or 0 when nothing was measured.
        adjustLayout(state, par, lastInline, align, endx, info,
                tabSpan);
    }
    protected float accAnimYCenter;

    /**
     * 按形状类型和方向调整本行及文本段的左右间距.
     */
    private void adjustInsets(ViewSpan vs, LayoutView runView, float action, float s, short direction) {
        switch (vs.shapeType) {
            case 0:
                if (direction == 0) {// 增加右间距.
                    setRightInset(getRightInset() + s);
                    if (runView != null) {
                        runView.setRightInset(runView.getRightInset() + s);
                    }
                } else {
                    // x moves with the left inset so the content shifts right instead of the row
                    // growing leftward.
                    setX(getX() + s);
                    setLeftInset(getLeftInset() + s);
                    if (runView != null) {
                        runView.setX(runView.getX() + s);
                        runView.setLeftInset(runView.getLeftInset() + s);
                    }
                }
                break;
            case 1: // 左右各加一半
                // Even split, e.g. s = 10 gives 5 on each side.
                s /= 2;
                setX(getX() + s);
                setLeftInset(getLeftInset() + s);
                setRightInset(getRightInset() + s);
                if (runView != null) {
                    runView.setX(runView.getX() + s);
                    runView.setLeftInset(runView.getLeftInset() + s);
                    runView.setRightInset(runView.getRightInset() + s);
                }
                break;
            case 3:
                if (direction == 0) {// 增加左间距
                    setX(getX() + s);
                    setLeftInset(getLeftInset() + s);
                    if (runView != null) {
                        runView.setX(runView.getX() + s);
                        runView.setLeftInset(runView.getLeftInset() + s);
                    }
                } else {// 增加右间距.
                    setRightInset(getRightInset() + s);
                    if (runView != null) {
                        runView.setRightInset(runView.getRightInset() + s);
                    }
                }
                break;
            case 2:
            case 4: {
                // 按比例把间距分到左右两侧
                float shift;
                if (minBaseline == Float.MAX_VALUE) {
                    // action is a float divisor, so zero gives an infinite or NaN shift rather
                    // than an exception.
                    shift = ascent2 * s / action;
                } else {
                    if (s < 0) {
                        minBaseline = -minBaseline;
                    }
                    // The sign of minBaseline is made to follow s before the weighted split; a
                    // positive s adds another tenth of action.
                    shift = (s - minBaseline) * ascent2 / action + 0.4F * minBaseline;
                    if (s > 0) {
                        shift += action * 0.1F;
                    }
                }
                // Left gets shift and right gets s - shift, so the two insets always grow by
                // exactly s in total.
                if (direction == 0) {
                    setX(getX() + shift);
                    setLeftInset(getLeftInset() + shift);
                    setRightInset(getRightInset() + s - shift);
                    if (runView != null) {
                        runView.setX(runView.getX() + shift);
                        runView.setLeftInset(runView.getLeftInset() + shift);
                        runView.setRightInset(runView.getRightInset() + s - shift);
                    }
                } else {
                    setX(getX() + s - shift);
                    setLeftInset(getLeftInset() + s - shift);
                    setRightInset(getRightInset() + shift);
                    if (runView != null) {
                        runView.setX(runView.getX() + s - shift);
                        runView.setLeftInset(runView.getLeftInset() + s - shift);
                        runView.setRightInset(runView.getRightInset() + shift);
                    }
                }
                break;
            }
        }
    }

    /**
     * @param runView 可能为null.
     */
    protected void layoutVertically(DocAttrs docAttrs, LayoutState state, ViewSpan vSpan,
                                    LayoutView runView, float width, short align) {
        // Saved before justifyLine so the final top inset is how much width changed during this
        // call.
        float oldWidth = this.width;
        TextLayoutView txt = justifyLine(docAttrs, state, vSpan, width);
        if (txt != null) {
            // 向上查找类型为 3 的祖先视图, 其上层为类型 29 时不处理
            LayoutView p = getParent();
            while (p != null) {
                int pType = p.getType();
                if (pType == 3) {
                    p = p.getParent();
                    if (p.getType() == 29) {
                        p = null;
                    } else {
                        // The walk restarts and ends on the same nearest type-3 ancestor.
                        p = getParent();
                        while (p != null) {
                            if (p.getType() == 3) {
                                break;
                            }
                            p = p.getParent();
                        }
                    }
                    break;
                }
                p = p.getParent();
            }
            if (p != null) {
                LayoutView root = p;
                boolean floor = align == 1 ? vSpan.alignment == 1 : vSpan.alignment == 0;
                float w = this.width;
                if (root.getType() == 2) {
                    w += root.getY();
                    root = root.getParent();
                }

                float limit = root.getHeight() - 8;
                if (!floor) {
                    // Space left below the line, e.g. root height 108 gives limit 100; width 30
                    // and a content span of 5 give 65.
                    w = limit - w - totalLayoutSpan;
                }
                // Negative remaining space is clamped to 0.
                txt.setLineSpacing(w > 0 ? w : 0);
            }
        }

        if (runView != null) {
            byte attr = vSpan.alignment;
            float offset;
            if (align == 1 ? attr != 0 : attr == 0) {
                offset = totalLayoutSpan + runView.getTopInset();
            } else {
                // A negative span puts the run above this row's y.
                offset = -runView.getLayoutSpan((byte) 1);
            }
            runView.setY(offset + getY());
        }
        if (align == 0) {
            LayoutView v = getChildView();
            float y = getHeight();
            float ys = 0;
            // Children stack upward from the bottom, e.g. height 50 with spans 20 and 10 gives y
            // 30 and 20 plus each top inset.
            while (v != null) {
                ys += v.getLayoutSpan((byte) 1);
                v.setY(y - ys + v.getTopInset());
                v = v.getNextView();
            }
        }

        setTopInset(this.width - oldWidth);
    }

    public void release() {
        // Only a disabled view is recycled; enabled is then reset so a pooled instance starts
        // usable.
        if (!enabled) {
            PageViewFactory.pool.release(this);
            enabled = true;
        }
    }

    public AdjustInfo getWrapInfo() {
        return adjustInfo;
    }

    public float getBaseline() {
        return ascent2;
    }

    protected TextLayoutView justifyLine(DocAttrs attrs, LayoutState ls, ViewSpan cs, float x2) {
        Document2 doc = getDocument();
        long startOffset = getStartOffset(doc);
        STAttrStyleManager mgr = (WPStyleManager) doc.getAttributeStyleManager();
        long kindFlag = ElementFactory.getAreaType(startOffset);
        boolean isCustom = cs.snapToGrid && ls.gridType == 3
                && kindFlag != ElementFactory.HEADER
                && kindFlag != ElementFactory.FOOTER;
        boolean firstInBlock = cs.direction == 1;
        if (isCustom) {
            cs.alignment = firstInBlock ? (byte) 2 : (byte) 0;
        }
        boolean isRTL = direction == 2;
        alignment = cs.alignment;
        float bulletWidth = bulletView != null ? bulletView.getWidth() : 0.0f;
        float startX = bulletWidth + width;
        boolean forward = firstInBlock && adjustWidthEnabled;
        LayoutView scan = forward ? getChildView() : getLastChild();
        long endOffset = segmentLength + startOffset;
        ESegment seg = getDisplayText(doc, startOffset, endOffset - startOffset);
        float spaceTotal = 0.0f;
        TextLayoutView lastView = null;
        int segEnd = -1;
        // Measure the blanks and breaks at the end of the line, walking backwards.
        if (!cs.preserveSpaces && !cs.preserveEnd) {
            int trailingCount = 0;
            boolean allSpace = true;
            char pending = ' ';
            while (scan != null) {
                TextLayoutView currentView = (TextLayoutView) scan;
                if (currentView.isLastLine() != firstInBlock || isInlineView(scan)) {
                    segEnd = -1;
                    break;
                }
                long viewStart = scan.getStartOffset(doc);
                long viewEnd = scan.getEndOffset(doc);
                int segIndex = (int) (seg.offset + viewStart - startOffset);
                segEnd = (int) (viewEnd - viewStart + segIndex - 1L);
                float leafSpan;
                float leafEmSpan;
                float leafEnSpan;
                float leafIdeoSpan;
                if (scan.getType() == 0) {
                    TextRunView4 leaf = (TextRunView4) scan;
                    byte fitFlags = leaf.getFitFlags();
                    if ((byte) (fitFlags >> 4) == 0 && (byte) (fitFlags & 0xf) == 0
                            && (scan.getDirection() == 3 || scan.getDirection() == 2)) {
                        leafSpan = leaf.getFixedSpaceWidth(doc);
                        leafEmSpan = 0.0f;
                        leafEnSpan = 0.0f;
                        leafIdeoSpan = 0.0f;
                    } else {
                        leafSpan = leaf.getSpaceWidth3(collapsed);
                        if ((ls.spacingMode > 0 || ls.gridType == 3 && leaf.getTextModel().gridSnap)
                                && (kindFlag != ElementFactory.HEADER && kindFlag != ElementFactory.FOOTER)) {
                            leafSpan += ls.charPitch;
                        }
                        leafIdeoSpan = leaf.getFontMetrics().charWidth_Asian('\u3000', leaf.getTextModel(), true, 0);
                        if (ls.gridType == 2 && leaf.getTextModel().gridSnap
                                && kindFlag != ElementFactory.HEADER && kindFlag != ElementFactory.FOOTER) {
                            leafIdeoSpan += ls.charPitch - attrs.gridBase;
                        }
                        leafEnSpan = leaf.getFontMetrics().charWidth_Asian('\u2002', leaf.getTextModel(), true, 0);
                        leafEmSpan = leaf.getFontMetrics().charWidth_Asian('\u2003', leaf.getTextModel(), true, 0);
                    }
                } else {
                    leafEmSpan = 0.0f;
                    leafEnSpan = 0.0f;
                    leafSpan = 0.0f;
                    leafIdeoSpan = 0.0f;
                }
                char ch;
                while (true) {
                    if (segEnd < segIndex) {
                        ch = pending;
                        break;
                    }
                    ch = seg.getChar(segEnd);
                    if (ch == ' ') {
                        trailingCount++;
                        if (trailingCount == 1 && scan.getType() == 0) {
                            int offset = baseOffset + segEnd - seg.offset;
                            TextRunView4 leaf = (TextRunView4) scan;
                            spaceTotal += leaf.getSpaceWidth3(
                                    isPunctuationPair('\0', '\0', offset, leaf.getFontMetrics().normalMetrics.family));
                            if ((ls.spacingMode > 0 || ls.gridType == 3 && leaf.getTextModel().gridSnap)
                                    && kindFlag != ElementFactory.HEADER
                                    && kindFlag != ElementFactory.FOOTER) {
                                spaceTotal += ls.charPitch;
                            }
                        } else {
                            spaceTotal += leafSpan;
                        }
                    } else if (ch == '\u2002') {
                        trailingCount++;
                        spaceTotal += leafEnSpan;
                    } else if (ch == '\u2003') {
                        trailingCount++;
                        spaceTotal += leafEmSpan;
                    } else if (ch == '\u3000') {
                        trailingCount++;
                        spaceTotal += leafIdeoSpan;
                    } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                        if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                            allSpace = false;
                            break;
                        }
                        trailingCount++;
                        if (attrs.markBreaks || ch != '\u000f' || pending != '\n' && pending != '\r') {
                            lastView = currentView;
                        }
                    } else {
                        trailingCount++;
                        currentView.setLineSpacing(8.0f);
                    }
                    segEnd--;
                    pending = ch;
                }
                if (!allSpace) {
                    break;
                }
                scan = forward ? scan.getNextView() : scan.getPreView();
                pending = ch;
            }
        }
        float trailingSpan = spaceTotal + 0.0f;
        bottomMargin = trailingSpan;
        if (isRTL) {
            if (!firstInBlock && cs.alignment == 0) {
                return lastView;
            }
            if (firstInBlock && cs.alignment == 2) {
                setY(x2 - width);
                return lastView;
            }
        } else if (!firstInBlock) {
            float limit = ls.availableSpan;
            setY(x2 > limit ? limit - width : x2 - width);
            if (cs.alignment == 0) {
                return lastView;
            }
        } else {
            setY(getTopInset());
            if (cs.alignment == 2) {
                return lastView;
            }
        }

        float freeSpace;
        placement:
        {
            if (isRTL) {
                byte align = alignment;
                if (align == 0) {
                    alignOffset = -trailingSpan;
                    adjustInfo = null;
                    ESegment.releaseSegment(seg);
                    return lastView;
                }
                freeSpace = x2 - startX + spaceTotal + 0.0f;
                if (freeSpace <= 0.0f) {
                    return lastView;
                }
                if (align == 2) {
                    alignOffset += freeSpace;
                    adjustInfo = null;
                    ESegment.releaseSegment(seg);
                    return lastView;
                }
                if (align == 1) {
                    if (!firstInBlock) {
                        alignOffset += freeSpace / 2.0f;
                    } else {
                        alignOffset = freeSpace / 2.0f - trailingSpan;
                    }
                    adjustInfo = null;
                    ESegment.releaseSegment(seg);
                    return lastView;
                }
                if (firstInBlock) {
                    alignOffset = -trailingSpan;
                }
                if (align == 3) {
                    // A line that ends its paragraph is not stretched.
                    char last = seg.last();
                    if (last != '\n' && last != '\r') {
                        boolean breaksEnd = attrs.breaksEndParagraph;
                        if (!breaksEnd || last != '\u000b' && last != '\u000f' && last != '\f') {
                            if (breaksEnd || last != '\f') {
                                break placement;
                            }
                            int count = seg.count;
                            if (count > 2) {
                                char c = seg.getChar(seg.offset + count - 2);
                                if (c != '\n' && c != '\r') {
                                    break placement;
                                }
                            }
                        }
                    }
                    if (findViewAtOffset(doc, endOffset, true) != null) {
                        if (firstInBlock) {
                            alignOffset = x2 - width;
                        }
                        adjustInfo = null;
                        ESegment.releaseSegment(seg);
                        return lastView;
                    }
                }
            } else {
                byte align = alignment;
                if (align == 2) {
                    alignOffset = -trailingSpan;
                    adjustInfo = null;
                    ESegment.releaseSegment(seg);
                    return lastView;
                }
                freeSpace = x2 - startX + spaceTotal + 0.0f;
                if (freeSpace <= 0.0f) {
                    return lastView;
                }
                if (align == 0) {
                    alignOffset += freeSpace;
                    adjustInfo = null;
                    ESegment.releaseSegment(seg);
                    return lastView;
                }
                if (align == 1) {
                    if (firstInBlock) {
                        alignOffset += freeSpace / 2.0f;
                    } else {
                        alignOffset = freeSpace / 2.0f - trailingSpan;
                    }
                    adjustInfo = null;
                    ESegment.releaseSegment(seg);
                    return lastView;
                }
                if (!firstInBlock) {
                    alignOffset = -trailingSpan;
                }
                if (align == 3) {
                    // A line that ends its paragraph is not stretched.
                    char last = seg.last();
                    if (last != '\n' && last != '\r') {
                        boolean breaksEnd = attrs.breaksEndParagraph;
                        if (!breaksEnd || last != '\u000b' && last != '\u000f' && last != '\f') {
                            if (breaksEnd || last != '\f') {
                                break placement;
                            }
                            int count = seg.count;
                            if (count > 2) {
                                char c = seg.getChar(seg.offset + count - 2);
                                if (c != '\n' && c != '\r') {
                                    break placement;
                                }
                            }
                        }
                    }
                    if (findViewAtOffset(doc, endOffset, true) != null) {
                        if (!firstInBlock) {
                            alignOffset = x2 - width;
                        }
                        adjustInfo = null;
                        ESegment.releaseSegment(seg);
                        return lastView;
                    }
                }
            }
        }
        if (freeSpace < 3.0f) {
            adjustInfo = null;
            ESegment.releaseSegment(seg);
            return lastView;
        }
        AdjustInfo info = adjustInfo;
        if (info == null) {
            adjustInfo = new AdjustInfo();
        } else {
            info.gap = 0.0f;
            info.ranges = null;
            info.positions = null;
        }
        if (adjustWidthEnabled) {
            if (attrs.adjustWidth) {
                freeSpace = justifyLine(doc, freeSpace, adjustInfo, (byte) 1, cs);
            }
            if (freeSpace < 3.0f) {
                ESegment.releaseSegment(seg);
                return lastView;
            }
        }
        boolean isSpaceAlign = alignment == 3;
        Vector<Integer> v = adjustWidthEnabled ? new Vector<>() : null;
        AWHandler awHandler = null;
        int spaceCount = 0;
        boolean interrupted = false;
        boolean firstHit = true;
        long firstEndHit = 0L;
        long lastHit = 0L;
        // Collect the positions that take a share of the free space.
        while (scan != null && !interrupted) {
            long viewStart = scan.getStartOffset(doc);
            long viewEnd = scan.getEndOffset(doc);
            int segIndex = (int) (seg.offset + viewStart - startOffset);
            TextLayoutView currentView = (TextLayoutView) scan;
            boolean multiLine = currentView.isMultiLine();
            if (mgr.getTextAdjustWidth(scan.getElement()) > 0) {
                if (awHandler == null) {
                    awHandler = (AWHandler) doc.getHandler(21);
                }
                long awStart = awHandler.getAWLeafStart(scan);
                if (adjustWidthOffsets == null) {
                    adjustWidthOffsets = new Vector<>();
                }
                int awIndex = (int) (awStart - startOffset);
                adjustWidthOffsets.add(Integer.valueOf(awIndex));
                adjustWidthOffsets.add(Integer.valueOf((int) (awHandler.getAWLeafEnd(scan) - startOffset)));
                if (!firstHit) {
                    spaceCount++;
                    if (adjustWidthEnabled) {
                        if (forward && scan.getNextView() == null) {
                            spaceCount--;
                        } else {
                            v.add(new Integer(awIndex));
                        }
                    } else {
                        lastHit = awStart;
                    }
                } else {
                    if (forward) {
                        spaceCount++;
                        v.add(new Integer(awIndex));
                    }
                    firstEndHit = awStart - 1L;
                    firstHit = false;
                }
                if (forward) {
                    scan = AWHandler.getNextAWLeafView(scan);
                } else {
                    scan = awHandler.getPreAWLeafView(scan);
                }
            } else if (!isInlineView(scan)) {
                if (!firstHit || segEnd == -1) {
                    segEnd = (int) (viewEnd - viewStart + segIndex - 1L);
                    if (!firstHit && forward && !currentView.isLastLine() && scan.getNextView() == null) {
                        segEnd--;
                    }
                }
                if (firstHit) {
                    if (!forward || currentView.isLastLine()) {
                        if (seg.getChar(segEnd) == '\t') {
                            break;
                        }
                        if (isLastInLine()) {
                            segEnd--;
                        }
                    }
                    firstEndHit = viewStart + segEnd - segIndex;
                    firstHit = false;
                }
                boolean isLatinText = isInlineView(scan.getNextView())
                        || mgr.getTextAdjustWidth(doc.getLeaf(viewEnd)) > 0;
                for (; segEnd >= segIndex; segEnd--) {
                    char ch = seg.getChar(segEnd);
                    if (ch == '\t') {
                        interrupted = true;
                        break;
                    }
                    if (isSpaceAlign && (isLatinText || FontUtil.isSpaceLike(ch)
                            || FontUtil.isJustifyBreak(ch, multiLine))
                            || !isSpaceAlign && !FontUtil.isNoStretch(ch)) {
                        spaceCount++;
                        if (adjustWidthEnabled) {
                            v.add(new Integer((int) (viewStart + segEnd - segIndex - startOffset)));
                        } else {
                            lastHit = viewStart + segEnd - segIndex;
                        }
                        if (isLatinText) {
                            isLatinText = false;
                        }
                    }
                }
                if (forward) {
                    scan = scan.getNextView();
                } else {
                    scan = scan.getPreView();
                }
            } else {
                if (!firstHit) {
                    spaceCount++;
                    if (adjustWidthEnabled) {
                        if (forward && scan.getNextView() == null) {
                            spaceCount--;
                        } else {
                            v.add(new Integer((int) (viewStart - startOffset)));
                        }
                    } else {
                        lastHit = viewStart;
                    }
                } else {
                    if (forward) {
                        spaceCount++;
                        v.add(new Integer((int) (viewStart - startOffset)));
                    }
                    firstEndHit = viewStart - 1L;
                    firstHit = false;
                }
                if (forward) {
                    scan = scan.getNextView();
                } else {
                    scan = scan.getPreView();
                }
            }
        }
        if (spaceCount <= 0) {
            if (isSpaceAlign) {
                if (firstInBlock && isRTL || !firstInBlock && !isRTL) {
                    alignOffset += freeSpace;
                }
            } else {
                alignOffset += freeSpace / 2.0f;
            }
            if (adjustInfo.ranges == null) {
                adjustInfo = null;
            }
        } else {
            if (adjustWidthEnabled) {
                int size = v.size();
                adjustInfo.positions = new int[size];
                for (int i = 0; i < size; i++) {
                    adjustInfo.positions[i] = v.get(i);
                }
                v.clear();
            } else {
                AdjustInfo rangeInfo = adjustInfo;
                int[] range = new int[2];
                rangeInfo.positions = range;
                range[0] = (int) (lastHit - startOffset);
                range[1] = (int) (firstEndHit - startOffset);
            }
            adjustInfo.gap = freeSpace / spaceCount;
            LayoutView child = getChildView();
            if (isSpaceAlign) {
                boolean gotLastOffset = false;
                float accumulated = 0.0f;
                while (child != null) {
                    if (gotLastOffset) {
                        child.setY(child.getTopInset() + accumulated);
                        accumulated += child.getLayoutSpan((byte) 1);
                        child = child.getNextView();
                        continue;
                    }
                    long viewStart = child.getStartOffset(doc);
                    long viewEnd = child.getEndOffset(doc);
                    int segIndex = (int) (seg.offset + viewStart - startOffset);
                    boolean multiLine = ((TextLayoutView) child).isMultiLine();
                    long lineStart = viewStart - startOffset;
                    long viewLength = viewEnd - viewStart;
                    long segBase = segIndex;
                    int segLimit = (int) (viewLength + segBase);
                    long extraCount = 0L;
                    while (segIndex < segLimit) {
                        Element2 element = child.getElement();
                        if (mgr.getTextAdjustWidth(element) > 0) {
                            if (awHandler == null) {
                                awHandler = (AWHandler) doc.getHandler(21);
                            }
                            if (!awHandler.isLastViewInAWLeaf(child)) {
                                break;
                            }
                            int linePos = (int) (segIndex + lineStart - segBase);
                            if (adjustWidthEnabled ? containsCode(linePos)
                                    : linePos >= adjustInfo.positions[0] && linePos <= adjustInfo.positions[1]) {
                                extraCount++;
                            }
                            break;
                        }
                        if (isInlineView(child)) {
                            int linePos = (int) (segIndex + lineStart - segBase);
                            if (adjustWidthEnabled ? containsCode(linePos)
                                    : linePos >= adjustInfo.positions[0] && linePos <= adjustInfo.positions[1]) {
                                extraCount++;
                            }
                            break;
                        }
                        char ch = seg.getChar(segIndex);
                        int linePos = (int) (segIndex + lineStart - segBase);
                        segIndex++;
                        boolean atAdjustEdge = segIndex >= segLimit
                                && (isInlineView(child.getNextView())
                                || mgr.getTextAdjustWidth(doc.getLeaf(viewEnd)) > 0);
                        if (atAdjustEdge || FontUtil.isSpaceLike(ch) || FontUtil.isJustifyBreak(ch, multiLine)) {
                            if (adjustWidthEnabled ? containsCode(linePos)
                                    : linePos >= adjustInfo.positions[0] && linePos <= adjustInfo.positions[1]) {
                                extraCount++;
                            }
                        }
                    }
                    child.setY(accumulated + child.getTopInset());
                    float viewExtra = extraCount * adjustInfo.gap;
                    if (!isRTL && child.getType() == 22) {
                        child.setTopInset(viewExtra);
                    } else {
                        child.setHeight(child.getHeight() + viewExtra);
                    }
                    accumulated += child.getLayoutSpan((byte) 1);
                    if (!adjustWidthEnabled && lineStart + viewLength > adjustInfo.positions[1]) {
                        gotLastOffset = true;
                    }
                    child = child.getNextView();
                }
            } else {
                boolean gotLastOffset = false;
                float accumulated = 0.0f;
                while (child != null) {
                    ((TextLayoutView) child).isLastLine();
                    if (gotLastOffset) {
                        child.setY(child.getTopInset() + accumulated);
                        accumulated += child.getLayoutSpan((byte) 1);
                        child = child.getNextView();
                        continue;
                    }
                    long viewStart = child.getStartOffset(doc);
                    long viewEnd = child.getEndOffset(doc);
                    int segIndex = (int) (seg.offset + viewStart - startOffset);
                    child.setY(child.getTopInset() + accumulated);
                    long extraCount;
                    if (adjustWidthEnabled) {
                        long segBase = segIndex;
                        int segLimit = (int) (viewEnd - viewStart + segBase);
                        extraCount = 0L;
                        for (; segIndex < segLimit; segIndex++) {
                            seg.getChar(segIndex);
                            if (containsCode((int) (segIndex + viewStart - segBase - startOffset))) {
                                extraCount++;
                                if (isInlineView(child)
                                        || mgr.getTextAdjustWidth(child.getElement()) > 0) {
                                    break;
                                }
                            }
                        }
                    } else {
                        long lineStart = viewStart - startOffset;
                        viewEnd -= startOffset;
                        int[] range = adjustInfo.positions;
                        if (viewEnd > range[0] && lineStart <= range[1]) {
                            if (mgr.getTextAdjustWidth(child.getElement()) > 0) {
                                if (awHandler == null) {
                                    awHandler = (AWHandler) doc.getHandler(21);
                                }
                                extraCount = awHandler.isLastViewInAWLeaf(child) ? 1L : 0L;
                            } else if (!isInlineView(child)) {
                                extraCount = Math.min(adjustInfo.positions[1] + 1, viewEnd)
                                        - Math.max(adjustInfo.positions[0], lineStart);
                            } else {
                                extraCount = 1L;
                            }
                        } else {
                            extraCount = 0L;
                        }
                    }
                    float viewExtra = extraCount * adjustInfo.gap;
                    child.setHeight(child.getHeight() + viewExtra);
                    accumulated += child.getLayoutSpan((byte) 1);
                    if (!adjustWidthEnabled && viewEnd >= adjustInfo.positions[1] + 1) {
                        gotLastOffset = true;
                    }
                    child = child.getNextView();
                }
            }
            width += freeSpace;
        }
        ESegment.releaseSegment(seg);
        return lastView;
    }
    protected boolean noJustify;

    public LayoutView findViewAt(long offset, boolean isForward) {
        Document2 doc = getDocument();
        long areaEndOffset = doc.getAreaEndOffset(offset);
        LayoutView view = null;
        boolean isContains = true;
        boolean b = false;
        long elemEnd = -1;
        long start = -1;

        while (isContains) {
            for (view = getChildView(); view != null;) {
                long startOffset = view.getStartOffset(doc);
                long endOffset = view.getEndOffset(doc);

                if ((startOffset < offset && offset < endOffset)
                        || startOffset == offset && !isForward
                        || offset == endOffset && (isForward || b)) {
                    isContains = false;
                    break;
                }

                view = view.getNextView();
            }

            if (view == null) {
                if (b) {
                    if (elemEnd == -1) {
                        elemEnd = getEndOffset(doc);
                        start = getStartOffset(doc);

                        if (offset < start || offset > elemEnd || offset > areaEndOffset) {
                            return view;
                        }
                        if ((offset == areaEndOffset && !isForward) || (offset == start && isForward) || (offset == elemEnd && !isForward)) {
                            return view;
                        }

                        if (offset == elemEnd && isForward) {
                            offset--;
                        }

                        if (isForward) {
                            offset = doc.getLeafStartOffset(offset);
                        } else {
                            offset = doc.getLeafEndOffset(offset);
                        }
                    } else {
                        if (offset < start || offset > elemEnd || offset > areaEndOffset) {
                            return view;
                        }
                        if ((offset == areaEndOffset && !isForward) || (offset == start && isForward) || (offset == elemEnd && !isForward)) {
                            return view;
                        }

                        if (isForward) {
                            offset--;
                            offset = doc.getLeafStartOffset(offset);
                        } else {
                            offset = doc.getLeafEndOffset(offset);
                        }
                    }
                } else {
                    b = true;
                }
            }
        }

        return view;
    }

    public LayoutView findViewAtOffset(Document2 doc, long offset, boolean isForward) {
        LayoutView view = getChildView();
        for (; view != null; view = view.getNextView()) {
            long start = view.getStartOffset(doc);
            long end = view.getEndOffset(doc);

            if ((start < offset && offset < end) || (start == offset && !isForward) || (offset == end && isForward)) {
                break;
            }
        }
        return view;
    }

    @Override
    public float getJustifyOffset(long pos, float offset, DocAttrs attrs, ViewSpan span, Document2 doc) {
        // a parent of type 41 takes no justify offset
        if (getParent().getType() == 41) {
            return 0;
        }
        if (!dirty) {
            if (borderGroup == null) {
                return 0;
            }
            return borderGroup.getValueAt(pos);
        } else if (attrs == null || span == null || noJustify) {
            float result = 0;
            if (span != null && span.offsetMap != null) {
                result = span.offsetMap.getOffset(pos);
            }
            return result;
        } else {
            if (!attrs.charGrid && !attrs.lineGrid && !span.charAdjusted && !span.spaceAdjusted && !span.wordAdjusted) {
                return 0;
            }
            return offset - CellWriter.measureOffset((int) pos, offset, this, attrs, null, span, doc);
        }
    }

    public float getMinSpacing() {
        return bottomMargin;
    }

    public float getSpaceWidth(ViewSpan span) {
        Document2 doc = getDocument();
        long startOffset = getStartOffset(doc);
        long endOffset = startOffset + segmentLength;
        ESegment segment = getDisplayText(doc, startOffset, endOffset - startOffset);

        LayoutView child;
        boolean isLastLine = span.direction == 1;
        boolean useAdjust = isLastLine && adjustWidthEnabled;
        boolean remove = !useAdjust;

        if (remove) {
            child = getLastChild();
        } else {
            child = getChildView();
        }

        float hyphenWidth, enSpaceWidth, emSpaceWidth, ideographSpaceWidth;
        int count = 0;
        float width = 0;

        boolean b = true;
        while (child != null) {
            TextLayoutView textLayoutView = (TextLayoutView) child;
            if (textLayoutView.isLastLine() != isLastLine || isInlineView(child)) {
                break;
            }

            long childStart = child.getStartOffset(doc);
            long childEnd = childStart + textLayoutView.getStartIndex();
            int start = (int) (childStart + segment.offset - startOffset);
            int count1 = (int) (start + (childEnd - childStart) - 1);

            if (child.getType() == 0) {
                TextRunView4 trv = (TextRunView4) child;
                hyphenWidth = trv.getSpaceWidth(collapsed);
                ideographSpaceWidth = trv.getFontMetrics().charWidth_Asian('\u3000', trv.getTextModel(), true, 0);
                enSpaceWidth = trv.getFontMetrics().charWidth_Asian('\u2002', trv.getTextModel(), true, 0);
                emSpaceWidth = trv.getFontMetrics().charWidth_Asian('\u2003', trv.getTextModel(), true, 0);
            } else {
                ideographSpaceWidth = 0;
                enSpaceWidth = 0;
                hyphenWidth = 0;
                emSpaceWidth = 0;
            }

            for (int i = count1; i >= start; i--) {
                char ch = segment.getChar(i);
                switch (ch) {
                    case ' ':
                        if (++count == 1 && child.getType() == 0) {
                            int index = i - segment.offset + baseOffset;
                            TextRunView4 textRunView4 = (TextRunView4) child;
                            boolean isHalfpunctuation = isPunctuationPair((char) 0, (char) 0, index, textRunView4.getFontMetrics().normalMetrics.family);
                            width += textRunView4.getSpaceWidth(isHalfpunctuation);
                        } else {
                            width += hyphenWidth;
                        }
                        break;
                    case '\u2002':
                        count++;
                        width += enSpaceWidth;
                        break;
                    case '\u2003':
                        count++;
                        width += emSpaceWidth;
                        break;
                    case '\u3000':
                        count++;
                        width += ideographSpaceWidth;
                        break;
                    case '\u000b':
                    case '\n':
                    case '\r':
                        count++;
                        textLayoutView.setLineSpacing(8);
                        break;
                    case '\f':
                    case '\u000e':
                    case '\u000f':
                        count++;
                        break;
                    default:
                        b = false;
                }

                if (!b) {
                    break;
                }
            }

            if (!b) {
                break;
            }
            if (remove) {
                child = child.getPreView();
            } else {
                child = child.getNextView();
            }
        }
        return width;
    }

    @Override
    public int findCharPosition(int offset) {
        if (adjustInfo != null && !dirty && adjustInfo.entries != null) {
            offset -= baseOffset;
            int w = adjustInfo.entries.length;
            for (int i = 0; i < w; i++) {
                if (offset == (adjustInfo.entries[i] & 0xFFFF)) {
                    return adjustInfo.entries[i];
                }
            }
        }
        return 0;
    }

    public ArrayList<Integer> getBreakPoints() {
        return breakPoints;
    }

    @Override
    public boolean isPunctuationPair(char lastEndChar, char curStartChar, int index, String fontName) {
        boolean is = false;
        if (collapsed && !FontUtil.isSymbolFont(fontName)) {
            if (lastEndChar == 0) {
                int i = index - baseOffset - 1;
                if (i >= 0) {
                    Document2 doc = getDocument();
                    lastEndChar = doc.getChar(getStartOffset(doc) + i);
                }
            }
            if (curStartChar == 0) {
                Document2 doc = getDocument();
                long elemEnd = getElemEnd(doc);
                long elemStart = getElemStart(doc);
                if (index + elemStart < elemEnd) {
                    long offset = getStartOffset(doc);
                    int i = index - baseOffset + 1;
                    curStartChar = doc.getChar(offset + i);
                } else {
                    curStartChar = ' ';
                }
            }
            is = FontUtil.canCompress(lastEndChar, curStartChar);
        }
        return is;
    }

    public float measureSpaces(ViewSpan span) {
        Document2 doc = getDocument();
        long startOffset = getStartOffset(doc);
        boolean isLastLine = span.direction == 1;
        alignment = span.alignment;
        if (bulletView != null) {
            bulletView.reset();
        }

        boolean useAdjust = isLastLine && adjustWidthEnabled;
        LayoutView view = useAdjust ? getChildView() : getLastChild();
        float availableWidth = 0;

        ESegment segment = getDisplayText(doc, startOffset, segmentLength + startOffset - startOffset);
        boolean b = true;
        if (span.ignoreSpaces) {
            return availableWidth;
        }

        int count = 0;
        float hyphenWidth = 0, enSpaceWidth = 0, emspaceWidth = 0, ideographSpaceWidth = 0;
        while (view != null) {
            TextLayoutView child = (TextLayoutView) view;
            if (child.isLastLine() != isLastLine || isInlineView(view)) {
                break;
            }
            long runStartOffset = view.getStartOffset(doc);
            long runEndOffset = view.getEndOffset(doc);

            int i = (int) (segment.offset + runStartOffset - startOffset);
            int endIndex = (int) (i + (runEndOffset - runStartOffset) - 1);

            if (view.getType() == 0) {
                TextRunView4 trv = (TextRunView4) view;
                byte direction = trv.getFitFlags();
                if ((byte) (direction >> 4) == 0 &&
                        (byte) (direction & 0xf) == 0 &&
                        (view.getDirection() == 3 || view.getDirection() == 2)) {
                    hyphenWidth = trv.getTextWidth(doc);
                    ideographSpaceWidth = 0;
                    enSpaceWidth = 0;
                    emspaceWidth = 0;
                } else {
                    hyphenWidth = trv.getSpaceWidth(collapsed);
                    ideographSpaceWidth = trv.getFontMetrics().charWidth_Asian('\u3000', trv.getTextModel(), true, 0);
                    enSpaceWidth = trv.getFontMetrics().charWidth_Asian('\u2002', trv.getTextModel(), true, 0);
                    emspaceWidth = trv.getFontMetrics().charWidth_Asian('\u2003', trv.getTextModel(), true, 0);
                }
            } else {
                ideographSpaceWidth = 0;
                enSpaceWidth = 0;
                hyphenWidth = 0;
                emspaceWidth = 0;
            }
            for (int j = endIndex; j >= i; j--) {
                char ch = segment.getChar(j);
                switch (ch) {
                    case ' ':
                        count++;
                        if (count == 1 && view.getType() == 0) {
                            int index = j - segment.offset + baseOffset;
                            TextRunView4 textRunView4 = (TextRunView4) view;
                            boolean isHalfpunctuation = isPunctuationPair((char) 0, (char) 0, index, textRunView4.getFontMetrics().normalMetrics.family);
                            availableWidth += textRunView4.getSpaceWidth(isHalfpunctuation);
                        } else {
                            availableWidth += hyphenWidth;
                        }
                        break;
                    case '\u2002':
                        count++;
                        availableWidth += enSpaceWidth;
                        break;
                    case '\u2003':
                        count++;
                        availableWidth += emspaceWidth;
                        break;
                    case '\u3000':
                        count++;
                        availableWidth += ideographSpaceWidth;
                        break;
                    case '\u000b':
                    case '\n':
                    case '\r':
                        count++;
                        child.setLineSpacing(8);
                        break;
                    case '\f':
                    case '\u000e':
                    case '\u000f':
                        count++;
                        break;
                    default:
                        b = false;
                }

                if (!b) {
                    break;
                }
            }

            if (!b) {
                break;
            }
            if (useAdjust) {
                view = view.getNextView();
            } else {
                view = view.getPreView();
            }
        }
        return availableWidth;
    }

    public RevisionState getAttrs() {
        return firstChild instanceof RevisionState ? (RevisionState) firstChild : null;
    }

    public float getSpacing() {
        return extraSpace;
    }

    protected float measureJustifiedWidth(DocAttrs attrs, LayoutState status, ViewSpan span) {
        Document2 doc = getDocument();
        long startOffset = getStartOffset(doc);
        long specialType = ElementFactory.getAreaType(startOffset);
        // grid adjustments are skipped for the area types 0x1000000000000000L and 0x2000000000000000L
        boolean isHeaderOrFooter = false;
        if (span.snapToGrid) {
            if (status.gridType == 3
                    && specialType != ElementFactory.HEADER
                    && specialType != ElementFactory.FOOTER) {
                isHeaderOrFooter = true;
            } else {
                isHeaderOrFooter = false;
            }
        }
        boolean isLastLine = span.direction == 1;
        if (isHeaderOrFooter) {
            if (isLastLine) {
                span.alignment = 2;
            } else {
                span.alignment = 0;
            }
        }

        if (bulletView != null) {
            bulletView.reset();
        }

        boolean useAdjust = isLastLine && adjustWidthEnabled;
        LayoutView view = useAdjust ? getChildView() : getLastChild();
        ESegment segment = getDisplayText(doc, startOffset, segmentLength + startOffset - startOffset);
        float availableWidth = 0;
        if (!span.ignoreSpaces) {
            float columnWidth, enSpaceWidth, emSpaceWidth, ideographSpaceWidth;
            boolean b = true;
            int count = 0;
            columnWidth = enSpaceWidth = emSpaceWidth = ideographSpaceWidth = 0;
            while (view != null) {
                TextLayoutView child = (TextLayoutView) view;
                if (child.isLastLine() != isLastLine || isInlineView(view)) {
                    break;
                }
                long runStartOffset = view.getStartOffset(doc);
                long runEndOffset = runStartOffset + child.getStartIndex();
                int i = (int) (runStartOffset + segment.offset - startOffset);
                int endIndex = (int) (i + (runEndOffset - runStartOffset) - 1);

                if (view.getType() == 0) {
                    TextRunView4 trv = (TextRunView4) view;
                    columnWidth = trv.getSpaceWidth(collapsed);

                    if ((status.charsPerLine > 0 || (status.gridType == 3 && trv.getTextModel().gridSnap))
                            && (specialType != ElementFactory.HEADER)
                            && (specialType != ElementFactory.FOOTER)) {
                        columnWidth += status.charPitch;
                    }

                    ideographSpaceWidth = trv.getFontMetrics().charWidth_Asian('\u3000', trv.getTextModel(), true, 0);

                    if (status.gridType == 2 && trv.getTextModel().gridSnap
                            && specialType != ElementFactory.HEADER
                            && specialType != ElementFactory.FOOTER) {
                        ideographSpaceWidth += status.charPitch - attrs.charWidth;
                    }

                    enSpaceWidth = trv.getFontMetrics().charWidth_Asian('\u2002', trv.getTextModel(), true, 0);
                    emSpaceWidth = trv.getFontMetrics().charWidth_Asian('\u2003', trv.getTextModel(), true, 0);
                } else {
                    emSpaceWidth = 0;
                    enSpaceWidth = 0;
                    columnWidth = 0;
                    ideographSpaceWidth = 0;
                }

                for (int j = endIndex; j >= i; j--) {
                    char ch = segment.getChar(j);
                    switch (ch) {
                        case ' ':
                            if (++count == 1 && view.getType() == 0) {
                                int index = j - segment.offset + baseOffset;
                                TextRunView4 textRunView4 = (TextRunView4) view;
                                boolean isHalfpunctuation = isPunctuationPair((char) 0, (char) 0, index, textRunView4.getFontMetrics().normalMetrics.family);
                                availableWidth += textRunView4.getSpaceWidth(isHalfpunctuation);
                            } else {
                                availableWidth += columnWidth;
                            }
                            break;
                        case '\u2002':
                            count++;
                            availableWidth += enSpaceWidth;
                            break;
                        case '\u2003':
                            count++;
                            availableWidth += emSpaceWidth;
                            break;
                        case '\u3000':
                            count++;
                            availableWidth += ideographSpaceWidth;
                            break;
                        case '\u000b':
                        case '\n':
                        case '\r':
                        case '\f':
                        case '\u000e':
                        case '\u000f':
                            count++;
                            break;
                        default:
                            b = false;
                    }

                    if (!b) {
                        break;
                    }
                }
                if (!b) {
                    break;
                }
                if (useAdjust) {
                    view = view.getNextView();
                } else {
                    view = view.getPreView();
                }
            }
        }
        return availableWidth;
    }

    protected void adjustLineSpacing(LayoutState layoutState, ViewSpan viewSpan, TextRunView paraBreak, float f, float f2, float f3) {
        long offsetType = ElementFactory.getAreaType(getStartOffset(getDocument()));
        boolean snapsToGrid = viewSpan.snapToGrid && layoutState.gridType != 0 && offsetType != ElementFactory.HEADER
                && offsetType != ElementFactory.FOOTER && layoutState.gridEnabled;
        byte lineSpaceType = viewSpan.lineSpacingRule;
        if (snapsToGrid || lineSpaceType == 3 || lineSpaceType == 4) {
            f = f2;
        }
        float limitLineSpacingHeightOpt = Math.max(f, paraBreak != null ? paraBreak.getHeight() : 0.0f);
        float multiple = 1.0f;
        float f4;
        if (snapsToGrid) {
            float f5 = viewSpan.lineSpacing;
            float f6 = layoutState.linePitch;
            lineSpaceType = viewSpan.lineSpacingRule;
            if (lineSpaceType == 3) {
                if (f5 <= 0.0f) {
                    return;
                }
                // Round the height up to a whole number of grid lines
                float y = f6;
                while (limitLineSpacingHeightOpt > y) {
                    y = f6 + y;
                }
                float f5_ = f5 > y ? f5 : y;
                if (f5 > limitLineSpacingHeightOpt && f5 > f6) {
                    y = (f5_ - limitLineSpacingHeightOpt);
                    setY(getY() + y);
                    setTopInset(getTopInset() + y);
                    if (paraBreak != null) {
                        paraBreak.setY(paraBreak.getY() + y);
                        paraBreak.setTopInset(paraBreak.getTopInset() + y);
                    }
                } else {
                    f6 = (f5_ - limitLineSpacingHeightOpt) / 2.0f;
                    if (f6 > f3) {
                        setY((getY() + f6) - f3);
                        setTopInset((getTopInset() + f6) - f3);
                        setBottomInset(getBottomInset() + f6 + f3);
                        if (paraBreak != null) {
                            paraBreak.setY((paraBreak.getY() + f6) - f3);
                            paraBreak.setTopInset((paraBreak.getTopInset() + f6) - f3);
                            paraBreak.setBottomInset(paraBreak.getBottomInset() + f6 + f3);
                        }
                    } else {
                        setY(getY() + f6);
                        setTopInset(getTopInset() + f6);
                        setBottomInset(getBottomInset() + f6);
                        if (paraBreak != null) {
                            paraBreak.setY(paraBreak.getY() + f6);
                            paraBreak.setTopInset(paraBreak.getTopInset() + f6);
                            paraBreak.setBottomInset(paraBreak.getBottomInset() + f6);
                        }
                    }
                }
            } else if (lineSpaceType == 4) {
                if (f5 <= 0.0f) {
                    return;
                }
                applyShift(viewSpan, paraBreak, f, f5 - limitLineSpacingHeightOpt);
            } else {
                if (lineSpaceType != 0) {
                    if (lineSpaceType == 1) {
                        multiple = 1.5f;
                    } else if (lineSpaceType == 2) {
                        multiple = 2.0f;
                    } else if (!(f5 < 1.0f)) {
                        multiple = f5;
                    }
                }
                if (f6 <= 0.0f) {
                    f6 = limitLineSpacingHeightOpt;
                }
                float pointScale = Units.pixelsPerPoint;
                f6 = ((Math.max((float) Math.ceil((float) Math.floor(((limitLineSpacingHeightOpt / pointScale) * 20.0f)) / ((float) Math.floor(((f6 / pointScale) * 20.0f)))), multiple) * f6) - limitLineSpacingHeightOpt) / 2.0f;
                if (f6 > f3) {
                    setY((getY() + f6) - f3);
                    setTopInset((getTopInset() + f6) - f3);
                    setBottomInset(getBottomInset() + f6 + f3);
                    if (paraBreak != null) {
                        paraBreak.setY((paraBreak.getY() + f6) - f3);
                        paraBreak.setTopInset((paraBreak.getTopInset() + f6) - f3);
                        paraBreak.setBottomInset(paraBreak.getBottomInset() + f6 + f3);
                    }
                } else {
                    setY(getY() + f6);
                    setTopInset(getTopInset() + f6);
                    setBottomInset(getBottomInset() + f6);
                    if (paraBreak != null) {
                        paraBreak.setY(paraBreak.getY() + f6);
                        paraBreak.setTopInset(paraBreak.getTopInset() + f6);
                        paraBreak.setBottomInset(paraBreak.getBottomInset() + f6);
                    }
                }
            }
            if (viewSpan.lineSpacingRule != 4) {
                float height = getLayoutSpan((byte) 1);
                float y = this.extraHeight;
                if (height < y + f3) {
                    this.extraHeight = y + f3;
                }
            }
            return;
        } else {
            lineSpaceType = viewSpan.lineSpacingRule;
            if (lineSpaceType != 1) {
                if (lineSpaceType == 2) {
                    f4 = f;
                } else if (lineSpaceType != 3) {
                    if (lineSpaceType == 4) {
                        float y = viewSpan.lineSpacing;
                        if (y > 0.0f) {
                            f4 = y - limitLineSpacingHeightOpt;
                        } else {
                            f4 = 1.0f - limitLineSpacingHeightOpt;
                        }
                    } else if (lineSpaceType != 5) {
                        f4 = 0.0f;
                    } else {
                        float y = viewSpan.lineSpacing;
                        if (y <= 0.0f) {
                            f4 = TextControl.isPresentationType(getDocument().getContentType()) ? -f + 1.0f : f;
                        } else {
                            f4 = (y * f) - f;
                        }
                    }
                } else {
                    f4 = Math.max(limitLineSpacingHeightOpt, viewSpan.lineSpacing) - limitLineSpacingHeightOpt;
                }
            } else {
                f4 = f / 2.0f;
            }
        }
        if (f4 > 0.0f) {
            lineSpaceType = viewSpan.lineSpacingRule;
            if (lineSpaceType == 3) {
                if (f4 > f3) {
                    setY((getY() + f4) - f3);
                    setTopInset((getTopInset() + f4) - f3);
                    setBottomInset(getBottomInset() + f3);
                    if (paraBreak != null) {
                        paraBreak.setY((paraBreak.getY() + f4) - f3);
                        paraBreak.setTopInset((paraBreak.getTopInset() + f4) - f3);
                        paraBreak.setBottomInset(paraBreak.getBottomInset() + f3);
                    }
                } else {
                    setY(getY() + f4);
                    setTopInset(getTopInset() + f4);
                    if (paraBreak != null) {
                        paraBreak.setY(paraBreak.getY() + f4);
                        paraBreak.setTopInset(paraBreak.getTopInset() + f4);
                    }
                }
            } else if (lineSpaceType == 4) {
                applyShift(viewSpan, paraBreak, f, f4);
            } else {
                if (!TextControl.isPresentationType(getDocument().getContentType())) {
                    if (getDocument().getContentType() != 12) {
                        setBottomInset(getBottomInset() + f4);
                        if (paraBreak != null) {
                            paraBreak.setBottomInset(paraBreak.getBottomInset() + f4);
                        }
                    } else {
                        float y = (0.83f * f4);
                        float f6 = 0.3f * f4;
                        setY(getY() + y);
                        setTopInset(getTopInset() + y);
                        setBottomInset(getBottomInset() + f6);
                        if (paraBreak != null) {
                            paraBreak.setY(paraBreak.getY() + y);
                            paraBreak.setTopInset(paraBreak.getTopInset() + y);
                            paraBreak.setBottomInset(paraBreak.getBottomInset() + f6);
                        }
                    }
                } else {
                    byte lineSpaceType1 = viewSpan.lineSpacingRule;
                    if (lineSpaceType1 == 1 || lineSpaceType1 == 2) {
                        float y = (0.8f * f4);
                        float f6 = 0.2f * f4;
                        setY(getY() + y);
                        setTopInset(getTopInset() + y);
                        setBottomInset(getBottomInset() + f6);
                        if (paraBreak != null) {
                            paraBreak.setY(paraBreak.getY() + y);
                            paraBreak.setTopInset(paraBreak.getTopInset() + y);
                            paraBreak.setBottomInset(paraBreak.getBottomInset() + f6);
                        }
                    } else {
                        setY(getY() + f4);
                        setTopInset(getTopInset() + f4);
                        if (paraBreak != null) {
                            paraBreak.setY(paraBreak.getY() + f4);
                            paraBreak.setTopInset(paraBreak.getTopInset() + f4);
                        }
                    }
                }
            }
        } else if (f4 < 0.0f) {
            applyShift(viewSpan, paraBreak, f, f4);
        }
        if (viewSpan.lineSpacingRule != 4 && f4 < f3) {
            this.extraHeight = (this.extraHeight + f3);
        }
    }

    protected int countJustifySpaces(ViewSpan viewSpan, LayoutState layoutState, DocAttrs docAttrs, boolean isCombined) {
        Document2 document = getDocument();
        long startOffset = getStartOffset(document);
        long offsetType = ElementFactory.getAreaType(startOffset);
        STAttrStyleManager attributeStyleManager = (WPStyleManager) document.getAttributeStyleManager();
        boolean forceAlign = viewSpan.snapToGrid && layoutState.gridType == 3 && offsetType != ElementFactory.HEADER
                && offsetType != ElementFactory.FOOTER;
        boolean rightToLeft = viewSpan.direction == (byte) 1;
        if (forceAlign) {
            viewSpan.alignment = rightToLeft ? (byte) 2 : (byte) 0;
        }
        byte spaceAlignment = viewSpan.alignment;
        if (this.bulletView != null) {
            this.bulletView.reset();
        }
        boolean reverseIteration = rightToLeft && this.adjustWidthEnabled;
        LayoutView layoutView = reverseIteration ? getChildView() : getLastChild();
        ESegment displayText = getDisplayText(document, startOffset, this.segmentLength + startOffset - startOffset);
        int blank;
        if (!viewSpan.keepTrailingSpaces) {
            // Walk the trailing blank characters of the line
            boolean allBlank = true;
            int blankCount = 0;
            blank = -1;
            for (; layoutView != null; layoutView = reverseIteration ? layoutView.getNextView() : layoutView.getPreView()) {
                TextLayoutView textLayoutView = (TextLayoutView) layoutView;
                if (textLayoutView.isRtl() != rightToLeft || containsCode(layoutView)) {
                    blank = -1;
                    break;
                }
                long viewStart = layoutView.getStartOffset(document);
                long viewEnd = layoutView.getEndOffset(document);
                int runStart = (int) (displayText.offset + viewStart - startOffset);
                blank = (int) (viewEnd - viewStart + runStart - 1L);
                if (layoutView.getType() == 0) {
                    TextRunView4 view = (TextRunView4) layoutView;
                    view.setCompressed(this.collapsed);
                    if ((layoutState.gridCharCount > 0 || (layoutState.gridType == 3 && view.getTextModel().gridSnap))
                            && offsetType != ElementFactory.HEADER && offsetType != ElementFactory.FOOTER) {
                        float f = layoutState.charSpace;
                    }
                    view.getFontMetrics().charWidth_Asian('\u3000', view.getTextModel(), true, 0);
                    if (layoutState.gridType == 2 && view.getTextModel().gridSnap
                            && offsetType != ElementFactory.HEADER && offsetType != ElementFactory.FOOTER) {
                        float f2 = layoutState.charSpace;
                        float f3 = docAttrs.charPitch;
                    }
                    view.getFontMetrics().charWidth_Asian('\u2002', view.getTextModel(), true, 0);
                    view.getFontMetrics().charWidth_Asian('\u2003', view.getTextModel(), true, 0);
                }

                for (; blank >= runStart; blank--) {
                    char ch = displayText.getChar(blank);

                    if (ch == ' ') {
                        blankCount++;
                        if (blankCount == 1 && layoutView.getType() == 0) {
                            int index = (this.baseOffset + blank) - displayText.offset;
                            TextRunView4 view2 = (TextRunView4) layoutView;
                            view2.setCompressed(isPunctuationPair('\u0000', '\u0000', index, view2.getFontMetrics().normalMetrics.family));
                        }
                    } else if (ch == '\u2002') {
                        blankCount++;
                    } else if (ch == '\u2003') {
                        blankCount++;
                    } else if (ch == '\u3000') {
                        blankCount++;
                    } else if (ch == '\u000b' || ch == '\n' || ch == '\r') {
                        blankCount++;
                        textLayoutView.setLineSpacing(8.0f);
                    } else if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                        allBlank = false;
                        break;
                    } else {
                        blankCount++;
                    }
                }
                if (!allBlank) {
                    break;
                }
            }
        } else {
            blank = -1;
        }
        boolean distributed = spaceAlignment == 3;
        AWHandler aWHandler = null;
        int i = 0;
        boolean keepGoing = true;
        boolean first = true;
        while (layoutView != null && keepGoing) {
            long viewStart = layoutView.getStartOffset(document);
            TextLayoutView textLayoutView = (TextLayoutView) layoutView;
            long viewEnd = layoutView.getEndOffset(document);
            int runStart = (int) (displayText.offset + viewStart - startOffset);
            boolean eastAsian = textLayoutView.isFarEastScript();
            if (attributeStyleManager.getTextAdjustWidth(layoutView.getElement()) > 0) {
                if (aWHandler == null) {
                    aWHandler = (AWHandler) document.getHandler(21);
                }
                aWHandler.getAWLeafStart(layoutView);

                if (!first) {
                    i++;
                    if (this.adjustWidthEnabled && reverseIteration && layoutView.getNextView() == null) {
                        i--;
                    }
                } else {
                    if (reverseIteration) {
                        i++;
                    }
                    first = false;
                }
                if (reverseIteration) {
                    layoutView = AWHandler.getNextAWLeafView(layoutView);
                } else {
                    layoutView = aWHandler.getPreAWLeafView(layoutView);
                }
            } else if (containsCode(layoutView)) {
                if (!first) {
                    i++;
                    if (this.adjustWidthEnabled && reverseIteration && layoutView.getNextView() == null) {
                        i--;
                    }
                } else {
                    if (reverseIteration) {
                        i++;
                    }
                    first = false;
                }
                if (reverseIteration) {
                    layoutView = layoutView.getNextView();
                } else {
                    layoutView = layoutView.getPreView();
                }
            } else {
                if (!first || (first && blank == -1)) {
                    blank = (int) (viewEnd - viewStart + runStart - 1L);
                    if (!first && reverseIteration && !textLayoutView.isRtl() && layoutView.getNextView() == null) {
                        blank--;
                    }
                }
                if (first) {
                    if (!reverseIteration || textLayoutView.isRtl()) {
                        if (displayText.getChar(blank) == '\t') {
                            return i;
                        }
                        if (isCombined) {
                            blank--;
                        }
                    }
                    first = false;
                }
                boolean z4 = containsCode(layoutView.getNextView())
                        || attributeStyleManager.getTextAdjustWidth(document.getLeaf(viewEnd)) > 0;
                for (; blank >= runStart; blank--) {
                    char ch = displayText.getChar(blank);
                    if (ch == '\t') {
                        keepGoing = false;
                        break;
                    }
                    boolean counts;
                    if (distributed) {
                        counts = z4 || FontUtil.isAsianChar(ch) || FontUtil.canDistribute(ch, eastAsian);
                    } else {
                        counts = !FontUtil.isNonSpaceChar(ch);
                    }
                    if (counts) {
                        i++;
                        if (z4) {
                            z4 = false;
                        }
                    }
                }
                if (reverseIteration) {
                    layoutView = layoutView.getNextView();
                } else {
                    layoutView = layoutView.getPreView();
                }
            }
        }
        return i;
    }

    protected LayoutView findJustifyTarget(DocAttrs attrs, LayoutState state,
                                           ViewSpan span, float justifyWidth, short decimalPosition,
                                           boolean hasTabOnLine) {
        TextLayoutView justifyView;
        boolean isRtl;
        boolean reverseIteration;
        LayoutView child;
        Document2 document = getDocument();
        long segmentOffset = getStartOffset(document);

        isRtl = span.direction == (byte) 1;
        reverseIteration = isRtl && adjustWidthEnabled;

        if (reverseIteration) {
            child = getChildView();
        } else {
            child = getLastChild();
        }

        justifyView = null;
        ESegment text = getDisplayText(
                document,
                segmentOffset,
                (((long) segmentLength) + segmentOffset) - segmentOffset
        );
        for (; child != null; ) {
            TextLayoutView textLayoutView = (TextLayoutView) child;
            if (textLayoutView.isRtl() == isRtl) {
                if (containsCode(child)) {
                    break;
                }
                long startOffset = child.getStartOffset(document);
                long g2 = child.getEndOffset(document);
                int i = (int) ((startOffset - segmentOffset) + ((long) text.offset));
                int i2 = (int) ((g2 - startOffset) + ((long) i));
                int i3 = i2 - 1;
                boolean result = true;
                while (true) {
                    if (i3 < i) {
                        break;
                    }
                    char charAt = text.getChar(i3);
                    if (charAt != '\f' && charAt != '\u000e' && charAt != '\u000f') {
                        result = false;
                        break;
                    }
                    justifyView = textLayoutView;
                    i3--;
                }
                if (!result) {
                    break;
                } else {
                    if (reverseIteration) {
                        child = child.getNextView();
                    } else {
                        child = child.getPreView();
                    }
                }
            } else {
                break;
            }
        }

        applyIndent(justifyView, span, decimalPosition, hasTabOnLine);

        return justifyView;
    }

    @Override
    public int getMappedValue(int index) {
        if (this.indexMap != null && this.indexMap.size() > 0) {
            if (this.indexMap == null) {
                return 0;
            }
            Integer indexInteger = this.indexMap.get(index);
            if (indexInteger != null) {
                return indexInteger;
            }
        }
        return 0;
    }

    @Override
    public byte getAlignMode() {
        return this.alignMode;
    }

    public void finishLayout(DocAttrs docAttrs,
                             LayoutState layoutState, ViewSpan viewSpan,
                             TextRunView paraBreak, float heightUnit,
                             short decimalPosition) {
        if (!this.hasSelection) {
            return;
        }
        if (decimalPosition == (short) 0 || decimalPosition == (short) 1) {
            layoutVertically(docAttrs, layoutState, viewSpan, paraBreak,
                    heightUnit, decimalPosition);
        } else {
            alignLastSegment(docAttrs, layoutState, viewSpan,
                    paraBreak, heightUnit);
        }
        applyAlignment(docAttrs, viewSpan);
        this.hasSelection = false;
    }

    @Override
    public float getAscent() {
        return this.ascent;
    }

    @Override
    public float getKerningAdjust(int offset, char prevChar,
                                  char currentChar, CharAttrs charAttrs,
                                  EIOFontMetrics fontMetrics,
                                  boolean hasMergedChar) {
        if (hasMergedChar)
            return 0.0f;
        if (fontMetrics.font.isCJKFont)
            return 0f;
        return FontFileParseKit.getKerning(fontMetrics.family, fontMetrics.style
                , fontMetrics.size, prevChar, currentChar);
    }

    protected void alignLastSegment(DocAttrs docAttrs,
                                    LayoutState layoutState, ViewSpan viewSpan,
                                    TextRunView paraBreak, float contentArgs) {
        float savedLeftInset = this.leftInset;
        TextLayoutView rightmostTextView = justifyLine2(docAttrs, layoutState,
                viewSpan, contentArgs);

        if (rightmostTextView != null) {
            // Find the nearest ancestor of type 3, unless its own parent is of type 29
            LayoutView current = getParent();
            while (current != null) {
                int type = current.getType();
                current = current.getParent();
                if (type != 3) {
                    continue;
                }
                if (current.getType() == 29) {
                    current = null;
                } else {
                    current = getParent();
                    while (current != null && current.getType() != 3) {
                        current = current.getParent();
                    }
                }
                break;
            }

            if (current != null) {
                float pageX = this.leftInset;
                if (current.getType() == 2) {
                    pageX += current.getX();
                    current = current.getParent();
                }

                float pageRightEdge = current.getWidth() - 8.0f;

                float targetRight;
                if (viewSpan.direction == 1) {
                    targetRight = pageX;
                } else {
                    targetRight = pageRightEdge - pageX - contentWidth;
                }

                rightmostTextView.setLineSpacing(targetRight > 0.0f ? targetRight : 0.0f);
            }
        }

        if (paraBreak != null) {
            float offsetX;
            if (viewSpan.direction == 0) {
                offsetX = -paraBreak.getLayoutSpan((byte) 0);
            } else {
                offsetX = contentWidth + paraBreak.getLeftInset();
            }
            paraBreak.setX(offsetX + getX());
        }
        setLeftInset(this.leftInset - savedLeftInset);
    }

    @Override
    public float getExtraWidth(int charOffset) {
        if (this.adjustInfo == null || this.suppressAdjust || this.adjustInfo.positions == null) {
            return 0.0f;
        }

        int relativeOffset = charOffset - this.baseOffset;
        if (!this.adjustWidthEnabled || !isInRange(relativeOffset)) {
            if (this.adjustWidthEnabled) {
                return 0.0f;
            }
            int[] range = this.adjustInfo.positions;
            if (relativeOffset < range[0] || relativeOffset > range[1]) {
                return 0.0f;
            }
        }

        if (this.adjustWidthEnabled ? !containsCode(relativeOffset) : isInRange(relativeOffset)) {
            return 0.0f;
        }
        return this.adjustInfo.gap;
    }

    protected TextLayoutView justifyLine2(DocAttrs docAttrs, LayoutState state, ViewSpan span, float availableWidth) {
        Document2 atomicDocument = getDocument();
        long startOffset = getStartOffset(atomicDocument);
        long elementType = ElementFactory.getAreaType(startOffset);
        STAttrStyleManager attributeStyleManager = (WPStyleManager) atomicDocument.getAttributeStyleManager();
        boolean forceAlign = span.snapToGrid && state.gridType == 3 && elementType != ElementFactory.HEADER
                && elementType != ElementFactory.FOOTER;
        boolean reversed = span.direction == 1;
        if (forceAlign) {
            span.alignment = !reversed ? (byte) 0 : (byte) 2;
        }
        alignment = span.alignment;
        TextRunView bullet = bulletView;
        float usedWidth = (bullet != null ? bullet.getTotalWidth() : 0.0F) + indent;
        boolean forward = reversed && adjustWidthEnabled;
        LayoutView view = forward ? getChildView() : getLastChild();
        long endOffset = segmentLength + startOffset;
        ESegment segment = getDisplayText(atomicDocument, startOffset, endOffset - startOffset);

        // measure the blank characters at the end of the line
        float trailingWidth = 0.0F;
        TextLayoutView breakView = null;
        int index = -1;
        if (!span.hasNoJustify && !span.noAdjust) {
            int blankCount = 0;
            boolean allBlank = true;
            char nextChar = ' ';
            while (view != null) {
                TextLayoutView textView = (TextLayoutView) view;
                if (textView.isLastLine() != reversed || isInlineView(view)) {
                    index = -1;
                    break;
                }
                long viewStart = view.getStartOffset(atomicDocument);
                long viewEnd = viewStart + textView.getStartIndex();
                int segmentStart = (int) (segment.offset + viewStart - startOffset);
                index = (int) (viewEnd - viewStart + segmentStart - 1L);
                float spaceWidth;
                float ideographicSpaceWidth;
                float enSpaceWidth;
                float emSpaceWidth;
                if (view.getType() == 0) {
                    TextRunView4 run = (TextRunView4) view;
                    spaceWidth = run.getSpaceWidth(collapsed);
                    if ((state.expandLevel > 0 || state.gridType == 3 && run.getTextModel().gridSnap)
                            && (elementType != ElementFactory.HEADER && elementType != ElementFactory.FOOTER)) {
                        spaceWidth += state.charPitch;
                    }
                    ideographicSpaceWidth = run.getFontMetrics().charWidth_Asian('\u3000', run.getTextModel(), true, 0);
                    if (state.gridType == 2 && run.getTextModel().gridSnap && elementType != ElementFactory.HEADER
                            && elementType != ElementFactory.FOOTER) {
                        ideographicSpaceWidth += state.charPitch - docAttrs.indentWidth;
                    }
                    enSpaceWidth = run.getFontMetrics().charWidth_Asian('\u2002', run.getTextModel(), true, 0);
                    emSpaceWidth = run.getFontMetrics().charWidth_Asian('\u2003', run.getTextModel(), true, 0);
                } else {
                    enSpaceWidth = 0.0F;
                    emSpaceWidth = 0.0F;
                    ideographicSpaceWidth = 0.0F;
                    spaceWidth = 0.0F;
                }
                for (; index >= segmentStart; index--) {
                    char ch = segment.getChar(index);
                    if (ch == ' ') {
                        if (++blankCount == 1 && view.getType() == 0) {
                            int documentIndex = baseOffset + index - segment.offset;
                            TextRunView4 run = (TextRunView4) view;
                            trailingWidth += run.getSpaceWidth(isPunctuationPair('\0', '\0', documentIndex,
                                    run.getFontMetrics().normalMetrics.family));
                            if ((state.expandLevel > 0 || state.gridType == 3 && run.getTextModel().gridSnap)
                                    && elementType != ElementFactory.HEADER
                                    && elementType != ElementFactory.FOOTER) {
                                trailingWidth += state.charPitch;
                            }
                        } else {
                            trailingWidth += spaceWidth;
                        }
                    } else if (ch == '\u2002') {
                        blankCount++;
                        trailingWidth += enSpaceWidth;
                    } else if (ch == '\u2003') {
                        blankCount++;
                        trailingWidth += emSpaceWidth;
                    } else if (ch == '\u3000') {
                        blankCount++;
                        trailingWidth += ideographicSpaceWidth;
                    } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                        if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                            allBlank = false;
                            break;
                        }
                        blankCount++;
                        if (docAttrs.keepSpaces || ch != '\u000f' || nextChar != '\n' && nextChar != '\r') {
                            breakView = textView;
                        }
                    } else {
                        blankCount++;
                        textView.setLineSpacing(8.0F);
                    }
                    nextChar = ch;
                }
                if (!allBlank) {
                    break;
                }
                if (forward) {
                    view = view.getNextView();
                } else {
                    view = view.getPreView();
                }
            }
        }

        if (UndoHelper.isBusy() && (elementType == ElementFactory.HEADER || elementType == ElementFactory.FOOTER)) {
            trailingWidth = 0.0F;
        }
        float trailing = extraSpace = trailingWidth + 0.0F;
        if (!reversed && span.alignment == 0) {
            return breakView;
        }
        if (reversed) {
            originX -= trailing;
            if (span.alignment == 0) {
                adjustInfo = null;
                ESegment.releaseSegment(segment);
                return breakView;
            }
        }
        float remaining = availableWidth - usedWidth + trailingWidth + 0.0F;
        if (remaining <= 0.0F) {
            return breakView;
        }
        byte align = alignment;
        if (align == 2) {
            originX += remaining;
            adjustInfo = null;
            ESegment.releaseSegment(segment);
            return breakView;
        }
        if (align == 1) {
            originX += remaining / 2.0F;
            adjustInfo = null;
            ESegment.releaseSegment(segment);
            return breakView;
        }
        if (align == 3) {
            // the last line of a paragraph is not distributed
            char last = segment.last();
            boolean breakEndsParagraph = docAttrs.breakEndsParagraph;
            boolean paragraphEnd;
            if (last == '\n' || last == '\r') {
                paragraphEnd = true;
            } else if (breakEndsParagraph) {
                paragraphEnd = last == '\u000b' || last == '\u000f' || last == '\f';
            } else if (last != '\f') {
                paragraphEnd = false;
            } else if (segment.count > 2) {
                char before = segment.getChar(segment.offset + segment.count - 2);
                paragraphEnd = before == '\n' || before == '\r';
            } else {
                paragraphEnd = true;
            }
            if (paragraphEnd && findViewAtOffset(atomicDocument, endOffset, true) != null) {
                if (reversed) {
                    originX += remaining;
                }
                adjustInfo = null;
                ESegment.releaseSegment(segment);
                return breakView;
            }
        }
        if (remaining < 3.0F) {
            adjustInfo = null;
            ESegment.releaseSegment(segment);
            return breakView;
        }
        AdjustInfo info = adjustInfo;
        if (info == null) {
            adjustInfo = new AdjustInfo();
        } else {
            info.gap = 0.0F;
            info.ranges = null;
            info.positions = null;
        }
        if (adjustWidthEnabled) {
            if (docAttrs.adjustWidthFlag) {
                remaining = justifyLine(atomicDocument, remaining, adjustInfo, (byte) 0, span);
            }
            if (remaining < 3.0F) {
                ESegment.releaseSegment(segment);
                return breakView;
            }
        }

        // collect the positions that receive the extra width
        boolean distributed = alignment == 3;
        Vector<Integer> adjustPoints = adjustWidthEnabled ? new Vector<Integer>() : null;
        AWHandler handler = null;
        int pointCount = 0;
        boolean scanning = true;
        boolean first = true;
        long rangeEnd = 0L;
        long rangeStart = 0L;
        while (view != null && scanning) {
            long viewStart = view.getStartOffset(atomicDocument);
            TextLayoutView textView = (TextLayoutView) view;
            long viewEnd = viewStart + textView.getStartIndex();
            int segmentStart = (int) (segment.offset + viewStart - startOffset);
            boolean multiLine = textView.isMultiLine();
            if (attributeStyleManager.getTextAdjustWidth(view.getElement()) > 0) {
                if (handler == null) {
                    handler = (AWHandler) atomicDocument.getHandler(21);
                }
                long leafStart = handler.getAWLeafStart(view);
                if (adjustWidthOffsets == null) {
                    adjustWidthOffsets = new Vector<>();
                }
                int leafStartIndex = (int) (leafStart - startOffset);
                adjustWidthOffsets.add(leafStartIndex);
                adjustWidthOffsets.add((int) (handler.getAWLeafEnd(view) - startOffset));
                if (!first) {
                    pointCount++;
                    if (adjustWidthEnabled) {
                        if (forward && view.getNextView() == null) {
                            pointCount--;
                        } else {
                            adjustPoints.add(new Integer(leafStartIndex));
                        }
                    } else {
                        rangeStart = leafStart;
                    }
                } else {
                    if (forward) {
                        pointCount++;
                        adjustPoints.add(new Integer(leafStartIndex));
                    }
                    rangeEnd = leafStart - 1L;
                    first = false;
                }
                if (forward) {
                    view = AWHandler.getNextAWLeafView(view);
                } else {
                    view = handler.getPreAWLeafView(view);
                }
            } else if (!isInlineView(view)) {
                if (!first || index == -1) {
                    index = (int) (viewEnd - viewStart + segmentStart - 1L);
                    if (!first && forward && !textView.isLastLine() && view.getNextView() == null) {
                        index--;
                    }
                }
                if (first) {
                    if (!forward || textView.isLastLine()) {
                        if (segment.getChar(index) == '\t') {
                            break;
                        }
                        if (isLastInLine()) {
                            index--;
                        }
                    }
                    rangeEnd = viewStart + index - segmentStart;
                    first = false;
                }
                boolean atAdjustBoundary = isInlineView(view.getNextView())
                        || attributeStyleManager.getTextAdjustWidth(atomicDocument.getLeaf(viewEnd)) > 0;
                long parentStart = getParent().getStartOffset(atomicDocument);
                scan:
                for (; index >= segmentStart; index--) {
                    char ch = segment.getChar(index);
                    if (ch == '\t') {
                        scanning = false;
                        break;
                    }
                    if (distributed && (atAdjustBoundary || FontUtil.canExpandAfter(ch)
                            || FontUtil.canExpandAt(ch, multiLine))
                            || !distributed && !FontUtil.isNoExpandChar(ch)) {
                        if (parentStart == viewStart) {
                            // nothing but spaces before this point in the paragraph's first view
                            int blankIndex = index;
                            while (blankIndex >= segmentStart && segment.getChar(blankIndex) == ' ') {
                                blankIndex--;
                            }
                            if (blankIndex < segmentStart) {
                                break scan;
                            }
                        }
                        pointCount++;
                        if (adjustWidthEnabled) {
                            adjustPoints.add(new Integer((int) (viewStart + index - segmentStart - startOffset)));
                        } else {
                            rangeStart = viewStart + index - segmentStart;
                        }
                        atAdjustBoundary = false;
                    }
                }
                if (forward) {
                    view = view.getNextView();
                } else {
                    view = view.getPreView();
                }
            } else {
                if (!first) {
                    pointCount++;
                    if (adjustWidthEnabled) {
                        if (forward && view.getNextView() == null) {
                            pointCount--;
                        } else {
                            adjustPoints.add(new Integer((int) (viewStart - startOffset)));
                        }
                    } else {
                        rangeStart = viewStart;
                    }
                } else {
                    if (forward) {
                        pointCount++;
                        adjustPoints.add(new Integer((int) (viewStart - startOffset)));
                    }
                    rangeEnd = viewStart - 1L;
                    first = false;
                }
                if (forward) {
                    view = view.getNextView();
                } else {
                    view = view.getPreView();
                }
            }
        }

        if (pointCount <= 0) {
            if (distributed) {
                if (reversed) {
                    originX += remaining;
                }
            } else {
                originX += remaining / 2.0F;
            }
            if (adjustInfo.ranges == null) {
                adjustInfo = null;
            }
        } else {
            if (adjustWidthEnabled) {
                int size = adjustPoints.size();
                adjustInfo.positions = new int[size];
                for (int i = 0; i < size; i++) {
                    adjustInfo.positions[i] = adjustPoints.get(i);
                }
                adjustPoints.clear();
            } else {
                int[] range = new int[2];
                adjustInfo.positions = range;
                range[0] = (int) (rangeStart - startOffset);
                range[1] = (int) (rangeEnd - startOffset);
            }
            adjustInfo.gap = remaining / pointCount;
            LayoutView child = getChildView();
            if (distributed) {
                boolean done = false;
                float offsetX = 0.0F;
                while (child != null) {
                    if (done) {
                        child.setX(child.getLeftInset() + offsetX);
                        offsetX += child.getLayoutSpan((byte) 0);
                        child = child.getNextView();
                        continue;
                    }
                    long childStart = child.getStartOffset(atomicDocument);
                    TextLayoutView textView = (TextLayoutView) child;
                    long childEnd = textView.getStartIndex() + childStart;
                    boolean multiLine = textView.isMultiLine();
                    int charIndex = (int) (segment.offset + childStart - startOffset);
                    long relativeStart = childStart - startOffset;
                    long segmentBase = charIndex;
                    int segmentEnd = (int) (segmentBase + childEnd - childStart);
                    long expandCount = 0L;
                    while (charIndex < segmentEnd) {
                        if (attributeStyleManager.getTextAdjustWidth(child.getElement()) > 0) {
                            if (handler == null) {
                                handler = (AWHandler) atomicDocument.getHandler(21);
                            }
                            if (handler.isLastViewInAWLeaf(child)) {
                                int position = (int) (charIndex + relativeStart - segmentBase);
                                if (adjustWidthEnabled ? isInRange(position)
                                        : position >= adjustInfo.positions[0] && position <= adjustInfo.positions[1]) {
                                    expandCount += 1L;
                                }
                            }
                            break;
                        }
                        if (isInlineView(child)) {
                            int position = (int) (charIndex + relativeStart - segmentBase);
                            if (adjustWidthEnabled ? isInRange(position)
                                    : position >= adjustInfo.positions[0] && position <= adjustInfo.positions[1]) {
                                expandCount += 1L;
                            }
                            break;
                        }
                        char ch = segment.getChar(charIndex);
                        int position = (int) (charIndex + relativeStart - segmentBase);
                        boolean atBoundary = ++charIndex >= segmentEnd && (isInlineView(child.getNextView())
                                || attributeStyleManager.getTextAdjustWidth(atomicDocument.getLeaf(childEnd)) > 0);
                        if ((atBoundary || FontUtil.canExpandAfter(ch) || FontUtil.canExpandAt(ch, multiLine))
                                && (adjustWidthEnabled ? isInRange(position)
                                        : position >= adjustInfo.positions[0] && position <= adjustInfo.positions[1])) {
                            expandCount += 1L;
                        }
                    }
                    child.setX(child.getLeftInset() + offsetX);
                    float extra = expandCount * adjustInfo.gap;
                    child.setWidth(child.getWidth() + extra);
                    offsetX += child.getLayoutSpan((byte) 0);
                    if (!adjustWidthEnabled && relativeStart + (childEnd - childStart) > adjustInfo.positions[1]) {
                        done = true;
                    }
                    child = child.getNextView();
                }
            } else {
                boolean done = false;
                float offsetX = 0.0F;
                while (child != null) {
                    if (done) {
                        child.setX(child.getLeftInset() + offsetX);
                        offsetX += child.getLayoutSpan((byte) 0);
                        child = child.getNextView();
                        continue;
                    }
                    long childStart = child.getStartOffset(atomicDocument);
                    long childEnd = ((TextLayoutView) child).getStartIndex() + childStart;
                    int charIndex = (int) (segment.offset + childStart - startOffset);
                    child.setX(child.getLeftInset() + offsetX);
                    long expandCount;
                    if (adjustWidthEnabled) {
                        long segmentBase = charIndex;
                        int segmentEnd = (int) (childEnd - childStart + segmentBase);
                        expandCount = 0L;
                        for (; charIndex < segmentEnd; charIndex++) {
                            segment.getChar(charIndex);
                            if (isInRange((int) (charIndex + childStart - segmentBase - startOffset))) {
                                expandCount += 1L;
                                if (isInlineView(child)
                                        || attributeStyleManager.getTextAdjustWidth(child.getElement()) > 0) {
                                    break;
                                }
                            }
                        }
                    } else {
                        long relativeStart = childStart - startOffset;
                        childEnd -= startOffset;
                        int[] range = adjustInfo.positions;
                        if (childEnd > range[0] && relativeStart <= range[1]) {
                            if (attributeStyleManager.getTextAdjustWidth(child.getElement()) > 0) {
                                if (handler == null) {
                                    handler = (AWHandler) atomicDocument.getHandler(21);
                                }
                                if (!handler.isLastViewInAWLeaf(child)) {
                                    expandCount = 0L;
                                } else {
                                    expandCount = 1L;
                                }
                            } else if (!isInlineView(child)) {
                                expandCount = Math.min(adjustInfo.positions[1] + 1, childEnd)
                                        - Math.max(adjustInfo.positions[0], relativeStart);
                            } else {
                                expandCount = 1L;
                            }
                        } else {
                            expandCount = 0L;
                        }
                    }
                    float extra = expandCount * adjustInfo.gap;
                    child.setWidth(child.getWidth() + extra);
                    offsetX += child.getLayoutSpan((byte) 0);
                    if (!adjustWidthEnabled && childEnd >= adjustInfo.positions[1] + 1) {
                        done = true;
                    }
                    child = child.getNextView();
                }
            }
            indent += remaining;
        }
        ESegment.releaseSegment(segment);
        return breakView;
    }

    public void setSegmentLength(int baseOffset) {
        this.segmentLength = baseOffset - this.baseOffset;
    }
    protected boolean layoutCached;

    /**
     * 绘制视图内容。
     * 
     * @param canvas   当前绘制要使用的画布。
     * @param g        设备环境。
     * @param ctx      用于文档缩放的环境上下文。
     * @param x        视图显示起点X坐标。
     * @param y        视图显示起点Y坐标。
     * @param zoom     当前显示缩放率。
     * @param flag     为true时不绘制拼写错误标识和点框
     */
    public synchronized void paintView(Canvas canvas, GraphicsContext g, ScaleProvider ctx, float x, float y,
            float zoom, boolean flag) {
        if (suspended)
            return;
        Document2 doc = getDocument();
        SimpleTextView tv = (SimpleTextView) getContainer();

        if (doc == null || tv == null) {
            return;
        }
        // 保存最初的剪裁范围
        g.getCanvas().save();

        // Read before any clipping, so all clips below are built from the original extents.
        Rectangle oldClip = g.getClipBounds();
        // Shadings are updated once. fixedWidth stays true until dispose clears it.
        if (!fixedWidth) {
            updateShadings(this.originX, this.originY);
            fixedWidth = true;
        }
        long start = getStartOffset(doc);
        long end = getEndOffset(doc);
        LayoutView parent = getParent();
        ParagraphBorder border = (ParagraphBorder) parent.getBorder();
        int type = parent.getType();
        LayoutRoot root = getRoot();
        float minExtra = 4.0F;
        float startInset;
        float endInset;

        // 剪裁边框所在的区域
        if (direction == 0 || direction == 1) {
            // Clipping happens only when a space is negative or the line is dirty. Otherwise both
            // insets stay 0.
            if (topSpace < 0 || bottomSpace < 0 || dirtyFlag) {
                float vStart = getLayoutLocation((byte) 1);
                boolean isFirstPara = start == getElemStart(doc);
                boolean isLastPara = end >= getElemEnd(doc);
                // 设置内边距
                startInset = isFirstPara
                        ? parent.getTopInset() + (border != null ? border.getTopWidth() + border.topGap : 0.0F)
                        : 0.0F;
                endInset = isLastPara
                        ? parent.getBottomInset()
                                + (border != null ? border.getBottomWidth() + border.bottomGap : 0.0F)
                        : 0.0F;
                if (root != null && root.getType() == 18) {
                    if (((SimpleRootView) root).needsClip()) {
                        // Worked example: zoom 2, top 100, startInset 5, span 20, endInset 0.
                        // clipTop = 190 and the clip y = (int)190.5 - 1 = 189. height = (int)(240
                        // - 190 + 0.5 + 6) = 56. At zoom <= 1 the padding is 4 instead of zoom *
                        // 3.
                        float extra = zoom > 1.0F ? zoom * 3.0F : minExtra;
                        float top = vStart + y;
                        float clipTop = (top - startInset) * zoom;
                        g.clipRect(oldClip.x,
                                (int) (clipTop + 0.5F) - 1,
                                oldClip.width,
                                (int) ((top + getLayoutSpan((byte) 1) + endInset) * zoom - clipTop + 0.5F + extra));
                    }
                } else {
                    float extra = zoom > 1.0F ? zoom * 3.0F : minExtra;
                    float top = vStart + y;
                    float clipTop = (top - startInset) * zoom;
                    g.clipRect(oldClip.x,
                            (int) (clipTop + 0.5F) - 1,
                            oldClip.width,
                            (int) ((top + getLayoutSpan((byte) 1) + endInset) * zoom - clipTop + 0.5F + extra));
                }
            } else {
                startInset = 0.0F;
                endInset = 0.0F;
            }

            if (type == 2 && availableSpan > 0) {
                // 此方向无需额外剪裁
            }
        } else {
            if (leftSpace < 0 || rightSpace < 0 || dirtyFlag) {
                float hStart = getLayoutLocation((byte) 0);
                boolean isFirstPara = start == getElemStart(doc);
                boolean isLastPara = end >= getElemEnd(doc);
                // 设置内边距
                startInset = (isFirstPara && direction == 3 || isLastPara && direction == 2)
                        ? parent.getLeftInset() + (border != null ? border.getLeftWidth() + border.leftGap : 0.0F)
                        : 0.0F;
                endInset = (isFirstPara && direction == 2 || isLastPara && direction == 3)
                        ? parent.getRightInset() + (border != null ? border.getRightWidth() + border.rightGap : 0.0F)
                        : 0.0F;
                if (root != null && root.getType() == 18) {
                    if (((SimpleRootView) root).needsClip()) {
                        float extra = zoom > 1.0F ? zoom * 3.0F : minExtra;
                        float left = x + hStart;
                        float clipLeft = (left - startInset) * zoom;
                        g.clipRect((int) (clipLeft + 0.5F) - 1, oldClip.y,
                                (int) ((left + getLayoutSpan((byte) 0) + endInset) * zoom - clipLeft + 0.5F + extra),
                                oldClip.height);
                    }
                } else {
                    float extra = zoom > 1.0F ? zoom * 3.0F : minExtra;
                    float left = x + hStart;
                    float clipLeft = (left - startInset) * zoom;
                    g.clipRect((int) (clipLeft + 0.5F) - 1, oldClip.y,
                            (int) ((left + getLayoutSpan((byte) 0) + endInset) * zoom - clipLeft + 0.5F + extra),
                            oldClip.height);
                }
            } else {
                startInset = 0.0F;
                endInset = 0.0F;
            }

            if (type == 2 && availableSpan > 0) {
                // Limits the line to availableSpan along the vertical axis. Direction 2 measures
                // it down from the top inset; other directions measure it up from the line bottom.
                if (direction == 2) {
                    g.clipRect(oldClip.x, oldClip.y, oldClip.width,
                            (int) ((originY + y - getTopInset() + availableSpan) * zoom) - oldClip.y);
                } else {
                    float bottom = originY + y + getLayoutSpan((byte) 1);
                    g.clipRect(oldClip.x, (int) ((bottom - availableSpan) * zoom), oldClip.width,
                            (int) (availableSpan * zoom));
                }
            }
        }

        int docType = 0;
        if (root != null) {
            docType = root.getType();
        }

        // 自适应文字宽度的标记线
        boolean paintMarks = true;
        if (root != null && docType != 27 && !PGRenderUtils.isNoRedrawing()) {
            if (g.isPaintAutofitToTextUnderLine()) {
                Justifier2.drawMarker(g, getStartOffset(doc), getEndOffset(doc), tv, this, x, y, zoom);
            } else {
                ((AWHandler) doc.getHandler(21)).paintAdjustWidthLine(g,
                        start, end, tv, this, x, y, zoom);
            }
        }

        paintGlyphRects(canvas, g, x, y, zoom);

        // False only for presentation content in map mode. It gates the paragraph background,
        // comment background and style 3 below.
        boolean print = !(TextControl.isPresentationType(doc.getContentType()) && PGRenderUtils.isNoRedrawing());
        if (print) {
            // 段落背景色
            FUtilities.paintStyleLighter(g, start, end, this, 4, x, y, zoom);
            // 绘制当前行的批注标记
            if (commentSpace > 0
                    && FUtilities.hasComments(doc, start) && docType != 27) {
                // Comment backgrounds are skipped when the page is drawn into a picture
                // (PageRenderer's paint options).
                if (!(ctx instanceof RenderOptions && ((RenderOptions) ctx).isDrawBackground())) {
                    ((CommentHandler) doc.getHandler(3)).paintBackground(g, start, end, tv, doc, this,
                            x, y, zoom);
                }
            }
        }
        if (doc.existHandler(7)) {
            FUtilities.paintStyleLighter(g, start, end, this, 7, x, y, zoom);
        }
        if (doc.existHandler(25)) {
            FUtilities.paintStyleLighter(g, start, end, this, 25, x, y, zoom);
        }

        // 绘制背景
        if (!PGRenderUtils.isNoRedrawing() && root != null) {
            BorderUtil.paintBackground(g, this, doc, root, x + originX, y + originY, zoom);
        }

        // Children paint first, so the paragraph borders drawn next sit on top of the text.
        super.paint(canvas, g, ctx, x, y, zoom);
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            ParagraphBorder tmp = (ParagraphBorder) child.getBorder();
            if (tmp != null) {
                paintBorder(canvas, g, x, y, zoom, tmp, startInset, endInset);
            }
        }

        // 绘制项目符编号标记
        if (bulletView != null) {
            bulletView.paint(canvas, g, ctx, x, y, zoom);
        }

        ErrorPainter errProc = null;
        if (root != null) {
            errProc = root.getErrorPainter();
            DocAttrs bounds = root.getDocumentBounds();
            if (bounds != null) {
                byte kind = bounds.kind;
            }
        }

        // 绘制各种标识功能
        if (!flag) {
            // 绘制拼写语法标识
            if (errProc != null) {
                errProc.paintError(canvas, doc, g, this, x, y, start, end, zoom);
            }

            if (!BorderUtil.isPaintSuppressed(this))
                FUtilities.paintStyleLighter(g, start, end, this, 0, x, y, zoom);
        } else {
            paintMarks = false;
        }

        // Editing marks are left out only when the app type is 2 in read-only view mode.
        if (MainApp.getInstance().getAppType() != 2 || !MainApp.getInstance().isReadOnlyViewMode()) {
            // 编辑标识
            FUtilities.paintStyleLighter(g, start, end, this, -1, x, y, zoom);

            if (TextControl.isWordType(doc.getContentType()))
                FUtilities.paintStyleLighter(g, start, end, this, 27, x, y, zoom);
        }

        if (print) {
            FUtilities.paintStyleLighter(g, start, end, this, 3, x, y, zoom);
        }
        if (doc.existHandler(19))
            CMUtility.paintDictionaryLine(g, this, x, y, zoom);

        if (docType != 27)
            ((BookmarkHandler) doc.getHandler(0)).paintHideBookmarkBackground(canvas,
                    g, start, end, tv, doc, this, x, y, zoom, false);

        if (paintMarks) {
            FUtilities.paintStyleLighter(g, start, end, this, 23, x, y, zoom);
        }

        FindAllHighlighter.paintFindAll(g, this, x, y, zoom);

        g.getCanvas().restore();

    }

    @Override
    public boolean isPunctuationOverflowAllowed() {
        return getDocument().getAttributeStyleManager().isAllowPunctuationOverflow(element.getAttributes());
    }

    public boolean isWrapped() {
        return breakable;
    }

    public boolean hasLayoutChildren() {
        return firstChild != null || hasExtra;
    }

    @Override
    public synchronized void close() {
        super.close();

    }

    /**
     * Clamps the border rectangle to this line's span, widened by the insets, then pulls it in by
     * the zoom-scaled side width.
     */
    protected void paintBorder(Canvas canvas, GraphicsContext g, float x, float y,
            float zoom, ParagraphBorder tmp, float topOffset, float bottomOffset) {
        float gx = tmp.boundsX + x + originX, gy = tmp.boundsY
                + y + originY, w = tmp.boundsWidth, h = tmp.boundsHeight;
        if (getDirection() == 0 || getDirection() == 1) {

            // 修正边框的坐标位置, 防止越界
            float top = y + getLayoutLocation((byte) 1) - topOffset;
            // Worked example: gy 95, top 100, top width 2. gap = |95 - 100 - 2| = 7, gy becomes
            // 101 and h shrinks by 7.
            if (gy < top) { // 上边界
                float gap = Math
                        .abs(gy - top - tmp.getTopWidth());
                gy = tmp.getTopWidth() + top - 1;
                h -= gap;
            }
            // 下边界
            float bottom = top
                    + (getLayoutSpan((byte) 1) + bottomOffset + topOffset);
            // Trims whatever reaches past the bottom edge less the bottom border width.
            if (gy + h > bottom - tmp.getBottomWidth()) {
                float gap = Math
                        .abs(gy + h - (bottom - tmp.getBottomWidth()));
                h -= gap;
            }

            // 根据缩放率自适应偏移
            float gap = tmp.getSideWidth(2, zoom) / zoom;
            gy += gap;
            h -= 2 * gap;

        } else {
            // 修正边框的坐标位置, 防止越界
            float left = getLayoutLocation((byte) 0) + x - topOffset;
            if (gx < left) { // 左边界
                float gap = Math
                        .abs(gx - left - tmp.getLeftWidth());
                gx = tmp.getLeftWidth() + left - 1;
                w -= gap;
            }
            // 右边界
            float right = left
                    + (getLayoutSpan((byte) 0) + bottomOffset + topOffset);
            if (gx + w > right - tmp.getRightWidth()) {
                float gap = Math
                        .abs(gx + w - (right - tmp.getRightWidth()));
                w -= gap;
            }

            // 根据缩放率自适应偏移
            float gap = tmp.getSideWidth(0, zoom) / zoom;
            gx += gap;
            w -= 2 * gap;
        }

        // 绘制修正后的边框
        tmp.paint(g, gx, gy, w, h, zoom, g.getClip());

    }

    @Override
    public synchronized void deleteChild(LayoutView child, boolean nodelete) {
        super.deleteChild(child, nodelete);
    }

    @Override
    public synchronized void dispose() {
        LayoutView removeView;

        // Read before super.dispose() runs, so the walk below uses the child list as it was.
        LayoutView child = getChildView();
        super.dispose();
        baseOffset = 0;
        segmentLength = 0;
        adjustInfo = null;
        ascent2 = 0;
        availableSpan = 0;
        bottomMargin = 0;
        if (bulletView != null) {
            bulletView.dispose();
            bulletView = null;
        }
        suspended = false;
        fixedWidth = false;
        adjustWidthEnabled = false;
        alignment = 0;
        alignMode = 0;
        ascent = 0;
        setBorderRect(0, 0, 0, 0);
        collapsed = false;
        // 释放子视图
        while (child != null) {
            removeView = child;
            // The next link is read before disposing, so the walk can go on.
            child = child.getNextView();
            removeView.dispose();
        }

        // 释放附加的行子视图
        child = firstChild;
        while (child != null) {
            // A chain taken over by another parent stops the release here. In that case
            // firstChild, borderGroup and the remaining state are left as they are, and release()
            // is not called.
            if (child.getParent() != this) {
                // 父视图已不是自己时停止释放
                setRevision(null);
                return;
            }
            removeView = child;
            child = child.getNextView();
            removeView.dispose();
        }
        firstChild = null;
        if (borderGroup != null) {
            borderGroup.recycle();
            borderGroup = null;
        }
        layoutCached = false;
        indexMap = null;
        adjustWidthOffsets = null;
        hasSelection = false;
        // Runs last, after every field has been reset.
        release();
    }

    /**
     * charSpacing holds four floats per decoration: x, y, width and height, relative to the
     * origin. Its length must be at least 4 * decorations.length.
     */
    protected void paintGlyphRects(Canvas canvas, GraphicsContext g, float xPaintOffset, float yPaintOffset, float scale) {
        for (int r = 0; r < decorations.length; r++) {
            ShadingPainter.paintShading(canvas, g, charSpacing[r * 4] + xPaintOffset + originX,
                    charSpacing[r * 4 + 1] + yPaintOffset + originY,
                    charSpacing[r * 4 + 2],
                    charSpacing[r * 4 + 3], scale, decorations[r]
                    );
        }
    }

    /**
     * lastIndex -1 means no index yet.
     */
    public void reset() {
        this.hasSolidObject = false;
        this.lastIndex = -1;
        this.indentStart = 1.0F;
        this.breakPoints.clear();
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    @Override
    public Border getBorder() {
        // The line has no border of its own. Paragraph borders come from its children in
        // paintView.
        return null;
    }

    /**
     * Finds the child whose offset range holds filePos. At a boundary, flag picks the side: false
     * takes the child starting at filePos, true takes the child ending there. For example, with
     * children [10,20) and [20,30), filePos 20 gives the first child when flag is true and the
     * second when false. Returns null when no child fits.
     */
    @Override
    public LayoutView getChildView(long filePos, boolean flag) {
        Document2 doc = getDocument();
        long maxOffset = doc.getAreaEndOffset(filePos);

        LayoutView child = null;
        boolean retried = false;
        long end = -1;
        long start = -1;
        boolean valid = false;
        while (!valid) {
            for (child = getChildView(); child != null; child = child
                    .getNextView()) {
                long childStart = child.getStartOffset(doc);
                long childEnd = child.getEndOffset(doc);
                // Positions strictly inside a child always match. A boundary matches only on the
                // side chosen by flag, until the retry pass accepts both sides.
                if (childStart < filePos && filePos < childEnd
                        || childStart == filePos && (!flag || retried)
                        || filePos == childEnd && (flag || retried)) {
                    valid = true;
                    break;
                }
            }
            if (child == null) {
                // 第一次未找到时放宽边界条件再找一次
                if (!retried) {
                    retried = true;
                    continue;
                }
                // end == -1 marks the first pass after the retry. The line's own bounds are read
                // once here and reused on later passes.
                if (end == -1) {
                    end = getEndOffset(doc);
                    start = getStartOffset(doc);
                    // child is null here, so this returns null when filePos lies outside the line
                    // or past the area end. It also returns null when filePos sits on a boundary
                    // that flag excludes.
                    if (filePos < start || filePos > end
                            || filePos > maxOffset || (filePos == maxOffset
                                    && !flag) || (filePos == start && flag)
                            || (filePos == end && !flag)) {
                        return child;
                    }
                    // At the line end with flag set, step back one so getLeafStartOffset lands in
                    // the last leaf of this line, not the next one.
                    if (filePos == end && flag) {
                        filePos--;
                    }
                    if (flag) {
                        filePos = doc.getLeafStartOffset(filePos);
                        continue;
                    }
                } else {
                    if (filePos < start || filePos > end
                            || filePos > maxOffset || (filePos == maxOffset
                                    && !flag) || (filePos == start && flag)
                            || (filePos == end && !flag)) {
                        return child;
                    }
                    // On later passes flag moves filePos back into the previous leaf each time.
                    // The bound checks above end the search once it falls before start.
                    if (flag) {
                        filePos--;
                        filePos = doc.getLeafStartOffset(filePos);
                        continue;
                    }
                }
                // Without flag the search moves forward to the leaf end. It stops once filePos
                // equals end, which the checks above reject for !flag.
                filePos = doc.getLeafEndOffset(filePos);
            }
        }
        return child;
    }

    @Override
    public Object getCopy() {
        LineLayoutView copy = new LineLayoutView(element);
        copyInto(copy);
        return copy;
    }

    @Override
    public long getEndOffset(Document2 doc) {
        // Worked example: element start 100, baseOffset 12, segmentLength 30 gives 142.
        return this.getElement().getStartOffset(doc) + baseOffset
                + segmentLength;
    }

    @Override
    public int getIndexInBlock() {
        return indexInBlock;
    }

    @Override
    public MemBlock getMemBlock() {
        return memBlock;
    }

    public int getOffset() {
        return baseOffset;
    }

    /**
     * A non-negative filePos first locates the child holding it, with shift choosing the boundary
     * side as flag does above. A negative filePos is a sentinel: -1 starts from one end of the
     * line and any other negative value from the other, depending on direction.
     */
    @Override
    public long getPosStepCoord(long filePos, boolean forward, boolean shift,
            boolean[] isAt, boolean isLast) {
        long pos;
        LayoutView child;
        if (filePos >= 0) { // 起点有效
            Document2 doc = getDocument();
            long areaEnd = doc.getAreaEndOffset(filePos);
            child = null;
            pos = filePos;
            boolean valid = false;
            long minOffset = -1;
            long maxOffset = -1;
            while (!valid) {
                for (child = getChildView(); child != null; child = child.getNextView()) {
                    long start = child.getStartOffset(doc);
                    long end = child.getEndOffset(doc);
                    if (start < pos && pos < end
                            || start == pos && !shift // 起点
                            || pos == end && shift) { // 终点
                        valid = true;
                        break;
                    }
                }
                // valid is already true, so continue leaves the search loop.
                if (child != null) {
                    continue;
                }
                if (maxOffset == -1) {
                    maxOffset = getEndOffset(doc);
                    minOffset = getStartOffset(doc);
                    if (pos < minOffset || pos > maxOffset
                            || pos > areaEnd || (pos == areaEnd && !shift)
                                    || (pos == minOffset && shift)
                                    || (pos == maxOffset && !shift)) {
                        break;
                    }
                    if (pos == maxOffset && shift) {
                        pos--;
                    }
                    if (shift) {
                        pos = doc.getLeafStartOffset(pos);
                        continue;
                    }
                } else {
                    if (pos < minOffset || pos > maxOffset
                            || pos > areaEnd || (pos == areaEnd && !shift)
                                    || (pos == minOffset && shift)
                                    || (pos == maxOffset && !shift)) {
                        break;
                    }
                    if (shift) {
                        pos--;
                        pos = doc.getLeafStartOffset(pos);
                        continue;
                    }
                }
                pos = doc.getLeafEndOffset(pos);
            }
        } else {
            // With direction 0 or 2, -1 starts at the last child and other sentinels at the first.
            // The other directions reverse this.
            if (filePos == -1) {
                if (direction == 0 || direction == 2) {
                    child = getLastChild();
                } else {
                    child = getChildView();
                }
            } else {
                if (direction == 0 || direction == 2) {
                    child = getChildView();
                } else {
                    child = getLastChild();
                }
            }
            pos = filePos;
        }

        while (child != null) {
            filePos = child.getPosStepCoord(pos, forward, shift, isAt, isLast);

            // A negative result means the child had no step to offer. The walk moves to the
            // neighbour in reading order and passes -2 (forward) or -1 (backward) so the neighbour
            // starts from its near end. If every child returns negative, the last sentinel is
            // returned.
            if (filePos >= 0) {
                break;
            } else {
                if (forward) {
                    if (direction == 0 || direction == 2) {
                        child = child.getNextView();
                    } else {
                        child = child.getPreView();
                    }
                    pos = -2;
                } else {
                    if (direction == 0 || direction == 2) {
                        child = child.getPreView();
                    } else {
                        child = child.getNextView();
                    }
                    pos = -1;
                }
            }
        }

        return filePos;
    }

    @Override
    public long getStartOffset(Document2 doc) {
        // The line can begin partway into its element, so baseOffset is added to the element's
        // start.
        return getElement().getStartOffset(doc) + baseOffset;
    }

    @Override
    public int getType() {
        // Always 1 in this class. The getType() == 1 checks in adjustChildBorders therefore always
        // take the min-spacing path unless a subclass overrides this.
        return 1;
    }

    public void setRevision(RevisionState revi) {
        revision = revi;
        // Walk up to the nearest ancestor of type 3, 4, 24 or 25 and mark it as holding a revision
        // view. If no such ancestor exists, only the field is set.
        LayoutView pLv = getParent();
        while (pLv != null && pLv.getType() != 3 && pLv.getType() != 4 && pLv.getType() != 25 && pLv.getType() != 24) {
            pLv = pLv.getParent();
        }
        // Passing null clears this line's revision but never resets the ancestor's flag.
        if (revi != null && pLv != null) {
            Paintable pLayView = (Paintable) pLv;
            if (!pLayView.hasRevisionView()) {
                pLayView.setHasRevisionView(true);
            }
        }
    }

    /**
     * 判断dirtyRegion是否占此view一定的像素范围
     */
    @Override
    public boolean isInPaintArea(float x, float y, float w, float h) {
        // tpLeftX and tpLeftY are the far edges of the dirty rectangle, even though their names
        // say "left".
        float tpLeftX = x + w;
        float tpLeftY = y + h;

        // Only one axis is tested. For direction 0 or 1 the test is the vertical span; otherwise
        // it is the horizontal span, widened by the insets on both sides.
        boolean isVerticalDoc = direction == 0 || direction == 1;
        float dright = originX - leftInset;
        float dup = originY - topInset;
        float rright = width + originX + rightInset;
        float rbelow = height + originY + bottomInset;

        return (!isVerticalDoc && dright < tpLeftX && x <= rright)
                || (isVerticalDoc && y <= rbelow && dup < tpLeftY);
    }

    public void setObjectScale(float distant) {
        indentStart = distant;
    }

    /**
     * This runs in two passes over the parent's children. The first pass splits the border spacing
     * into per-side space. The second pass computes each border's bounds, merging runs of matching
     * borders and clipping them to the row.
     */
    protected void adjustChildBorders(LayoutView parent, DocAttrs docAttrs, ViewSpan span) {
        byte spaLevel = span.spanType;
        LayoutView childserch = parent.getChildView();
        // maxborder is only reassigned when the condition below holds. A child that fails it
        // reuses the spacing of the last child that passed, or 0 if none has.
        float maxborder = 0;
        short droit = getDirection();
        while (childserch != null) {
            CellBorder borged = (CellBorder) childserch.getBorder();
            if (borged != null) {
                if (docAttrs != null && (docAttrs.borderMode == 0 || (docAttrs.borderMode == 1
                        && ((((TextLayoutView) childserch).getFlags() & 0x10) != 0)))) {
                    maxborder = ((TextLayoutView) childserch).getBorderSpacing();
                }
                // Span type 0 puts all the spacing after the text and 3 puts all of it before.
                // Type 1 splits it in half. Any other type splits it 2/5 before and 3/5 after, so
                // a spacing of 10 gives 4 and 6. Directions 2 and 3 apply the same split to the
                // horizontal sides, mirrored against each other.
                if (droit == 0 || droit == 1) {
                    if (spaLevel == 0) {
                        borged.bottomSpace = maxborder;
                    } else if (spaLevel == 1) {
                        borged.topSpace = borged.bottomSpace = maxborder / 2;
                    } else if (spaLevel == 3) {
                        borged.topSpace = maxborder;
                    } else {
                        borged.topSpace = 2 * maxborder / 5;
                        borged.bottomSpace = 3 * maxborder / 5;
                    }
                } else if (droit == 2) {
                    if (spaLevel == 0) {
                        borged.leftSpace = maxborder;
                    } else if (spaLevel == 1) {
                        borged.rightSpace = borged.leftSpace = maxborder / 2;
                    } else if (spaLevel == 3) {
                        borged.rightSpace = maxborder;
                    } else {
                        borged.rightSpace = 2 * maxborder / 5;
                        borged.leftSpace = 3 * maxborder / 5;
                    }
                } else if (droit == 3) {
                    if (spaLevel == 0) {
                        borged.rightSpace = maxborder;
                    } else if (spaLevel == 1) {
                        borged.rightSpace = borged.leftSpace = maxborder / 2;
                    } else if (spaLevel == 3) {
                        borged.leftSpace = maxborder;
                    } else {
                        borged.leftSpace = 2 * maxborder / 5;
                        borged.rightSpace = 3 * maxborder / 5;
                    }
                }
            }
            childserch = childserch.getNextView();
        }
        // The second pass needs the spacing of every child, including later neighbours, so it
        // cannot be merged into the first.
        childserch = parent.getChildView();
        while (childserch != null) {
            CellBorder borTemp = (CellBorder) childserch.getBorder();
            if (borTemp == null) {
                childserch = childserch.getNextView();
                continue;
            }
            LayoutView preView = null;
            LayoutView nextView = null;
            float baseX = childserch.getX();
            float baseY = childserch.getY();
            float maxx = childserch.getWidth() + baseX;
            float maxy = childserch.getHeight() + baseY;
            // In directions 0 and 1 the box is raised by the gap between the baseline offset and
            // the border's offset plus topSpace. It is widened by the child's side insets. Other
            // directions do the same along x.
            if (droit == 0 || droit == 1) {
                float deltaY = ((TextLayoutView) childserch).getBaseline() - borTemp.getHorizontalOffset();
                baseY = baseY - deltaY - borTemp.topSpace;
                maxy += borTemp.bottomSpace;
                baseX -= childserch.getLeftInset();
                maxx += childserch.getRightInset();
            } else {
                float oCellWidth = ((TextLayoutView) childserch).getBaseline() - borTemp.getVerticalOffset();
                if (droit == 2) {
                    maxx += oCellWidth;
                    baseY -= childserch.getTopInset();
                    maxy += childserch.getBottomInset();
                } else if (droit == 3) {
                    baseX -= oCellWidth;
                    baseY -= childserch.getTopInset();
                    maxy += childserch.getBottomInset();
                }
                baseX -= borTemp.leftSpace;
                maxx += borTemp.rightSpace;
            }
            // Neighbours on both sides that share this border's style and line type are folded
            // into one box, so adjacent borders draw as a single frame. The scan stops at the
            // first neighbour without a border or with a different style.
            preView = childserch.getPreView();
            nextView = childserch.getNextView();

            //解决框中的 多边框重合的问题
            while ((preView != null)) {
                CellBorder preBor = (CellBorder) preView.getBorder();
                if (droit == 0 || droit == 1) {
                    //有可能之前的单元格没有边框所以需要处理的
                    if (preBor != null && borTemp.getHorizontalStyle().equals(preBor.getHorizontalStyle())
                            && preBor.getLineType() == borTemp.getLineType()) {
                        float yDeta = ((TextLayoutView) preView).getBaseline() - preBor.getHorizontalOffset()
                                + preBor.topSpace;
                        //处理之前
                        if ((preView.getY() - yDeta) < baseY) {
                            baseY = preView.getY() - yDeta;
                        }
                        //处理之后
                        if (preView.getY() + preView.getHeight() + preBor.bottomSpace > maxy) {
                            maxy = preView.getY() + preView.getHeight() + preBor.bottomSpace;
                        }
                    } else {
                        break;
                    }
                } else {
                    if (preBor != null && borTemp.getVerticalStyle().equals(preBor.getVerticalStyle())
                            && preBor.getLineType() == borTemp.getLineType()) {
                        float xDeta = ((TextLayoutView) preView).getBaseline() - preBor.getVerticalOffset();
                        if (childserch.getDirection() == 3) { //垂直慌的
                            float xDeta1 = xDeta + preBor.leftSpace;
                            if ((preView.getX() - xDeta1) < baseX) {
                                baseX = preView.getX() - xDeta1;
                            }
                            //处理之后
                            if (preView.getX() + preView.getWidth() + preBor.rightSpace > maxx) {
                                maxx = preView.getX() + preView.getWidth() + preBor.rightSpace;
                            }
                        } else {
                            //处理之前
                            float xDeta1 = xDeta - preBor.leftSpace;
                            if ((preView.getX() + xDeta1) < baseX) {
                                baseX = preView.getX() + xDeta1;
                            }
                            //处理之后
                            if (preView.getX() + preView.getWidth() + xDeta1 + preBor.rightSpace + preBor.leftSpace > maxx) {
                                maxx = preView.getX() + preView.getWidth() + xDeta1 + preBor.rightSpace + preBor.leftSpace;
                            }
                        }
                    } else {
                        break;
                    }
                }
                preView = preView.getPreView();
            }
            while (nextView != null) {
                CellBorder nextBor = (CellBorder) nextView.getBorder();
                if (droit == 0 || droit == 1) {
                    if (nextBor != null && borTemp.getHorizontalStyle().equals(nextBor.getHorizontalStyle())
                            && nextBor.getLineType() == borTemp.getLineType()) {
                        float yDeta = ((TextLayoutView) nextView).getBaseline() - nextBor.getHorizontalOffset()
                                + nextBor.topSpace;
                        //处理之前
                        if ((nextView.getY() - yDeta) < baseY) {
                            baseY = nextView.getY() - yDeta;
                        }
                        //处理之后
                        if (nextView.getY() + nextView.getHeight() + nextBor.bottomSpace > maxy) {
                            maxy = nextView.getY() + nextView.getHeight() + nextBor.bottomSpace;
                        }
                    } else {
                        break;
                    }
                } else {
                    if (nextBor != null && borTemp.getVerticalStyle().equals(nextBor.getVerticalStyle())
                            && nextBor.getLineType() == borTemp.getLineType()) {
                        float xDeta = ((TextLayoutView) nextView).getBaseline() - nextBor.getVerticalOffset();
                        if (childserch.getDirection() == 3) { //垂直慌的
                            float xDeta1 = xDeta + nextBor.leftSpace;
                            //处理之前
                            if ((nextView.getX() - xDeta1) < baseX) {
                                baseX = nextView.getX() - xDeta1;
                            }
                            //处理之后
                            if (nextView.getX() + nextView.getWidth() + nextBor.rightSpace > maxx) {
                                maxx = nextView.getX() + nextView.getWidth() + nextBor.rightSpace;
                            }
                        } else {
                            //处理之前
                            float xDeta1 = xDeta - nextBor.leftSpace;
                            if ((nextView.getX() + xDeta1) < baseX) {
                                baseX = nextView.getX() + xDeta1;
                            }
                            //处理之后
                            if (nextView.getX() + nextView.getWidth() + xDeta1 + nextBor.leftSpace + nextBor.rightSpace > maxx) {
                                maxx = nextView.getX() + nextView.getWidth() + xDeta1 + nextBor.leftSpace + nextBor.rightSpace;
                            }
                        }
                    } else {
                        break;
                    }
                }
                nextView = nextView.getNextView();
            }

            // The cell extent is the merged box before clipping to the row.
            float CELLHEIGHT = maxy - baseY;
            float CELLWIDTH = maxx - baseX;

            boolean auto;
            // A null docAttrs counts as auto-fit.
            if (docAttrs != null && !docAttrs.autoFit) {
                auto = false;
            } else {
                auto = true;
            }
            LayoutView tempparrent = getParent();
            float ROWHEIGHT;
            float ROWWIDTH;
            // With auto-fit, the limit is availableSpan when the parent is type 2. If
            // availableSpan is not positive, it falls back to the grandparent's width minus the
            // parent's x. Otherwise the limit is the parent's width.
            if (droit == 0 || droit == 1) {
                ROWWIDTH = getWidth();
                if (auto) {
                    float Left;
                    if (tempparrent != null && tempparrent.getType() == 2) {
                        Left = availableSpan;
                        if (Left <= 0) {
                            Left = tempparrent.getParent().getWidth() - tempparrent.getX();
                        }
                    } else {
                        Left = tempparrent.getWidth();
                    }
                    if ((getX() + ROWWIDTH) > Left) {
                        float max = 0;
                        if (getType() == 1) {
                            max = getMinSpacing();
                        }

                        // A row running past the limit is cut by at most the min spacing. For
                        // example, limit 100, x 10, width 120 and min spacing 5 give max(100, 125)
                        // = 125, so ROWWIDTH becomes 115.
                        Left = Math.max(Left, getX() + ROWWIDTH - max);
                        ROWWIDTH = Left - getX();
                    }
                } else if (getType() == 1) {
                    ROWWIDTH -= getMinSpacing();
                }
                // A box that starts past the row end hides all four sides but keeps its computed
                // bounds.
                if (baseX > ROWWIDTH) {
                    borTemp.setTopHidden(true);
                    borTemp.setBottomHidden(true);
                    borTemp.setLeftHidden(true);
                    borTemp.setRightHidden(true);
                } else {
                    // An overflowing box is cut to the row end, then lengthened by whatever
                    // adjustOverflow returns. If the result is under 2, the box is hidden and its
                    // width is set to 0.
                    if ((baseX + CELLWIDTH) > ROWWIDTH) {
                        float oWidth = 0;
                        oWidth = ROWWIDTH - baseX;
                        CELLWIDTH = oWidth + BorderUtil.adjustOverflow(tempparrent, childserch, droit,
                                borTemp, baseX + CELLWIDTH - ROWWIDTH);
                        float ds = CELLWIDTH;
                        if (ds < 2) {
                            borTemp.setTopHidden(true);
                            borTemp.setBottomHidden(true);
                            borTemp.setLeftHidden(true);
                            borTemp.setRightHidden(true);
                            CELLWIDTH = 0;
                        }
                    }
                }
            } else if (droit == 2) {
                // Direction 2 repeats the width logic above along the height and y axis.
                ROWHEIGHT = getHeight();
                if (auto) {
                    float adjustRight;
                    if (tempparrent != null && tempparrent.getType() == 2) {
                        adjustRight = availableSpan;
                        if (adjustRight <= 0) {
                            adjustRight = tempparrent.getParent().getHeight() - tempparrent.getY();
                        }
                    } else {
                        adjustRight = tempparrent.getHeight();
                    }
                    if ((getY() + ROWHEIGHT) > adjustRight) {
                        float max = 0;
                        if (getType() == 1) {
                            max = getMinSpacing();
                        }
                        adjustRight = Math.max(adjustRight, getY() + ROWHEIGHT - max);
                        ROWHEIGHT = adjustRight - getY();
                    }
                } else if (getType() == 1) {
                    ROWHEIGHT -= getMinSpacing();
                }
                if (baseY > ROWHEIGHT) {
                    borTemp.setTopHidden(true);
                    borTemp.setBottomHidden(true);
                    borTemp.setLeftHidden(true);
                    borTemp.setRightHidden(true);
                } else {
                    if ((baseY + CELLHEIGHT) > ROWHEIGHT) {
                        float oHeight = 0;
                        oHeight = ROWHEIGHT - baseY;
                        CELLHEIGHT = oHeight + BorderUtil.adjustOverflow(tempparrent, childserch, droit,
                                borTemp, baseY + CELLHEIGHT - ROWHEIGHT);
                        if (CELLHEIGHT < 2) {
                            borTemp.setTopHidden(true);
                            borTemp.setBottomHidden(true);
                            borTemp.setLeftHidden(true);
                            borTemp.setRightHidden(true);
                            CELLHEIGHT = 0;
                        }
                    }
                }
            } else {
                // In the remaining directions, only the top edge is clipped. With auto-fit it is
                // clipped at the row's top, where getY() + baseY < 0. For example, getY() 5 and
                // baseY -8 cut 3 off the height and set baseY to -5.
                if (auto) {
                    // the cell sticks out above the row: clip it to the row's top
                    if (getY() + baseY < 0) {
                        float overflow = Math.abs(getY() + baseY);
                        CELLHEIGHT -= -getY() - baseY;
                        baseY = -getY();
                        // A box that lies wholly above the row hides all sides and skips
                        // adjustOverflow.
                        if (CELLHEIGHT <= 0) {
                            borTemp.setTopHidden(true);
                            borTemp.setBottomHidden(true);
                            borTemp.setLeftHidden(true);
                            borTemp.setRightHidden(true);
                        } else {
                            // Height given back by adjustOverflow moves the top up again by the
                            // same amount.
                            float extend = BorderUtil.adjustOverflow(tempparrent, childserch, droit, borTemp, overflow);
                            baseY -= extend;
                            CELLHEIGHT = extend + CELLHEIGHT;
                            if (CELLHEIGHT < 2) {
                                borTemp.setTopHidden(true);
                                borTemp.setBottomHidden(true);
                                borTemp.setLeftHidden(true);
                                borTemp.setRightHidden(true);
                                CELLHEIGHT = 0;
                            }
                        }
                    }
                } else if (getType() == 1) {
                    // Without auto-fit, the box may not start above the min spacing. The cut part
                    // is partly restored through adjustOverflow.
                    float minSpacing = getMinSpacing();
                    if (baseY < minSpacing) {
                        float overflow = minSpacing - baseY;
                        CELLHEIGHT -= overflow;
                        if (CELLHEIGHT <= 0) {
                            borTemp.setTopHidden(true);
                            borTemp.setBottomHidden(true);
                            borTemp.setLeftHidden(true);
                            borTemp.setRightHidden(true);
                            baseY = minSpacing;
                        } else {
                            float extend = BorderUtil.adjustOverflow(tempparrent, childserch, droit, borTemp, overflow);
                            baseY = minSpacing - extend;
                            CELLHEIGHT += extend;
                        }
                    }
                }
            }
            // The bounds are written even for hidden borders.
            borTemp.boundsX = baseX;
            borTemp.boundsY = baseY;
            borTemp.boundsWidth = CELLWIDTH;
            borTemp.boundsHeight = CELLHEIGHT;

            childserch = childserch.getNextView();
        }
    }
    private RevisionState revision;

    @Override
    public void paintBreakMark(Canvas g, GraphicsContext graphics, float x, float y, int offset, byte ch1, short wid, byte type, float k) {
        LayoutView para = getParent();
        if ((para != null) && (para.getType() == 2 || para.getType() == 40)) {
            para = para.getParent();
        }
        if ((para != null) && para.getType() == 3) {
            Document2 doc = para.getDocument();
            long pos = para.getElemStart(doc);
            pos += offset;
            LayoutView lay = getChildView(pos, false);
            float width = 0;
            if (lay != null) {
                width = ((TextRunView4) lay).getTextWidth();
                // A break with ch1 == 0 that is not at the last offset of this line gets a fixed
                // width of 190 instead of the symbol width.
                if (ch1 == 0 && pos + 1 <= getEndOffset(doc) - 1) {
                    width = 190f;
                }
            }
            ((Paintable) para).paintBreakSymbol(graphics, x, y, width, ch1, wid, type, k, this);
        }
    }

    public void setExtraSpace(float space) {
        bottomMargin = space;
        return;
    }

    public void setBreakable(boolean b) {
        breakable = b;
    }

    public void setWrapped(boolean state) {
        hasExtra = state;
        return;
    }

    public void setAvailableSpan(float availableSpan) {
        this.availableSpan = availableSpan;
    }

    public void setObjectIndex(int index) {
        lastIndex = index;
    }

    @Override
    public int getLevel() {
        return alignment;
    }

    public void setVisible(boolean visible) {
        adjustWidthEnabled = visible;
        return;
    }

    @Override
    public synchronized FloatRectangle modelToView(long offset, boolean leadingEdge, FloatRectangle alloc) {
        LayoutView child = getChildView(offset, leadingEdge);
        // With no child at the offset, alloc is returned unchanged.
        if (child == null) {
            return alloc;
        }
        FloatRectangle ret = child.modelToView(offset, leadingEdge, alloc);
        if (direction == 0 || direction == 1) {
            ret.x += originX;
            ret.y = originY;
            ret.height = height;
            LayoutView pre = getPreView();
            if (pre != null) {
                // When the previous sibling is type 41 and the offset falls between that view's
                // end and this line's first child, the caret takes the previous view's position
                // and extent instead.
                if (pre.getType() == 41) {
                    Document2 doc = getDocument();
                    if (doc != null && getChildView() != null && (offset <= getChildView().getStartOffset(doc)) && (pre.getEndOffset(doc) <= offset)) {
                        ret.height = pre.getHeight();
                        ret.y = pre.getY();
                    }
                }
            }
        } else {
            ret.x = originX;
            ret.y += originY;
            ret.width = width;
            LayoutView pre = getPreView();
            if (pre != null) {
                if (pre.getType() == 41) {
                    Document2 doc = getDocument();
                    if (doc != null && getChildView() != null && (offset <= getChildView().getStartOffset(doc)) && (pre.getEndOffset(doc) <= offset)) {
                        ret.width = pre.getWidth();
                        ret.x = pre.getX();
                    }
                }
            }
        }
        return ret;
    }

    public boolean hasRevisionView() {
        return revision != null;
    }

    public void setModelInfo(TextRunView bulletView) {
        this.bulletView = bulletView;
    }

    /** The line's list number or bullet view, null when it has none. */
    public TextRunView getBNView() {
        return bulletView;
    }

    @Override
    public long getPosStepOffset(long pos, boolean forward, boolean leadingEdge, boolean[] skipSpan, boolean forceStep) {
        Document2 doc = getDocument();
        if (pos == -1) {// end
            skipSpan[0] = false;
            return getEndOffset(doc) - 1;
        }
        if (pos == -2) {// start
            // A one-character segment returns its own start unless forceStep is set. Otherwise the
            // step goes one past the start and skipSpan[0] reports it.
            if (segmentLength == 1 && !forceStep) {
                skipSpan[0] = false;
                return getStartOffset(doc);
            }
            skipSpan[0] = true;
            return getStartOffset(doc) + 1;
        }
        LayoutView child = null;
        // The search never moves past the area end al, and reaches al only with the leading edge.
        long al = doc.getAreaEndOffset(pos);
        long offset = pos;
        boolean isFound = false;
        // Find the leaf containing offset
        long end = -1;
        long start = -1;
        // Find the child holding offset. An offset on a child boundary belongs to the child before
        // it for the leading edge, and to the child after it otherwise.
        while (!isFound) {
            for (child = getChildView(); child != null; child = child.getNextView()) {
                long cStart = child.getStartOffset(doc);
                long cEnd = child.getEndOffset(doc);
                if ((cStart < offset && offset < cEnd) || (cStart == offset && !leadingEdge) || (offset == cEnd && leadingEdge)) {
                    isFound = true;
                    break;
                }
            }
            // With no matching child, offset is moved to a neighbouring leaf through the document
            // and the search repeats. The search gives up once offset leaves the line bounds or
            // reaches a rejected edge. start and end are loaded only on the first miss.
            if (child == null) {
                if (end == -1) {
                    end = getEndOffset(doc);
                    start = getStartOffset(doc);
                    if ((offset >= start && offset <= end && offset <= al && (offset < al || leadingEdge)) && (offset != start || !leadingEdge) && (offset != end || leadingEdge)) {
                        // On the first miss, an offset equal to the line end is stepped back one
                        // for the leading edge, so the leaf lookup lands inside the line.
                        if (offset == end && leadingEdge) {
                            offset--;
                        }
                        if (leadingEdge) {
                            offset = doc.getLeafStartOffset(offset);
                        } else {
                            offset = doc.getLeafEndOffset(offset);
                        }
                    } else {
                        break;
                    }
                } else if ((offset >= start && offset <= end && offset <= al && (offset < al || leadingEdge)) && (offset != start || !leadingEdge) && (offset != end || leadingEdge)) {
                    // Later misses step back one before taking the leaf start, so each retry moves
                    // to an earlier leaf instead of finding the same one.
                    if (leadingEdge) {
                        offset--;
                        offset = doc.getLeafStartOffset(offset);
                    } else {
                        offset = doc.getLeafEndOffset(offset);
                    }
                } else {
                    break;
                }
            }
        }
        // If no child was found, pos is returned as given.
        while (child != null) {
            pos = child.getPosStepOffset(offset, forward, leadingEdge, skipSpan, forceStep);
            // A negative result means the child could not step. The search restarts from that
            // child's far edge with the opposite leadingEdge, so the next child is tried.
            if (pos < 0) {
                if (forward) {
                    offset = child.getEndOffset(doc);
                    leadingEdge = false;
                } else {
                    offset = child.getStartOffset(doc);
                    leadingEdge = true;
                }
                boolean again = true;
                // Find the leaf containing offset
                while (again) {
                    for (child = getChildView(); child != null; child = child.getNextView()) {
                        long cStart = child.getStartOffset(doc);
                        long cEnd = child.getEndOffset(doc);
                        if ((cStart < offset && offset < cEnd) || (cStart == offset && !leadingEdge) || (offset == cEnd && leadingEdge)) {
                            again = false;
                            break;
                        }
                    }
                    if (child == null) {
                        if (end == -1) {
                            end = getEndOffset(doc);
                            start = getStartOffset(doc);
                            if ((offset >= start && offset <= end && offset <= al && (offset < al || leadingEdge)) && (offset != start || !leadingEdge) && (offset != end || leadingEdge)) {
                                if (offset == end && leadingEdge) {
                                    offset--;
                                }
                                if (leadingEdge) {
                                    offset = doc.getLeafStartOffset(offset);
                                } else {
                                    offset = doc.getLeafEndOffset(offset);
                                }
                            } else {
                                break;
                            }
                        } else if ((offset >= start && offset <= end && offset <= al && (offset < al || leadingEdge)) && (offset != start || !leadingEdge) && (offset != end || leadingEdge)) {
                            if (leadingEdge) {
                                offset--;
                                offset = doc.getLeafStartOffset(offset);
                            } else {
                                offset = doc.getLeafEndOffset(offset);
                            }
                        } else {
                            break;
                        }
                    }
                }
            } else {
                break;
            }
        }
        return pos;
    }

    @Override
    public void paint(Canvas g, GraphicsContext graphics, ScaleProvider render, float x, float y, float dx) {
        // Lines without a solid object paint normally. Otherwise the shape at lastIndex in the
        // auxiliary sheet is drawn in place of the text.
        if (!hasSolidObject) {
            paintView(g, graphics, render, x, y, dx, false);
        } else {
            SolidObject shapes = (SolidObject) (ElementUtil.getObject(getDocument().getAuxSheet(), 49, lastIndex));
            // indentStart holds the scale from setObjectScale. At 1 the shape is centred in
            // contentWidth; at any other value it is left-aligned at x 0 and scaled.
            float scale = indentStart;
            AffineTransform orgAf;
            double objScale;
            com.android.java.awt.geom.Point2D.Double origin;
            if (scale != 1f) {
                orgAf = graphics.getTransform();
                com.android.java.awt.geom.RectangularShape bounds = shapes.getFinalShape().getBounds2D();
                double translateX = -bounds.getX();
                objScale = scale * dx;
                // y is placed at the line's y plus the parent's y, both scaled by dx only. The
                // shape's own top offset is scaled by scale * dx.
                double translateY = -(bounds.getY() * objScale) + (getY() + getParent().getY()) * dx;
                origin = new com.android.java.awt.geom.Point2D.Double(translateX * objScale, translateY);
            } else {
                float offsetX = (contentWidth - shapes.getWidth()) / 2;
                orgAf = graphics.getTransform();
                com.android.java.awt.geom.RectangularShape bounds = shapes.getFinalShape().getBounds2D();
                objScale = dx;
                origin = new com.android.java.awt.geom.Point2D.Double((-bounds.getX() + offsetX) * objScale,
                        (-bounds.getY() + getY() + getParent().getY()) * objScale);
            }
            shapes.paint(graphics, objScale, objScale, origin, true, false, false);
            // The transform saved before painting is put back, so whatever transform the shape
            // paint leaves does not affect later drawing.
            graphics.setTransform(orgAf);
        }
        // The shapes at breakPoints are stacked downward, starting below the line at the layout
        // span of kind 1. Each one advances y1 by its height, scaled when the scale is not 1.
        // Heights 20 and 30 at scale 0.5 advance 10 and 15.
        int count = breakPoints.size();
        if (count > 0) {
            float y1 = getY() + getParent().getY() + getLayoutSpan((byte) 1);
            for (int i = 0; i < count; i++) {
                SolidObject shapes = (SolidObject) (ElementUtil.getObject(getDocument().getAuxSheet(), 49,
                        breakPoints.get(i).intValue()));
                float scale = indentStart;
                float step;
                if (scale != 1f) {
                    AffineTransform afderef = graphics.getTransform();
                    com.android.java.awt.geom.RectangularShape bounds = shapes.getFinalShape().getBounds2D();
                    double translateX = -bounds.getX();
                    double objScale = scale * dx;
                    double translateY = -(bounds.getY() * objScale);
                    shapes.paint(graphics, objScale, objScale,
                            new com.android.java.awt.geom.Point2D.Double(translateX * objScale, translateY + y1 * dx), true, false,
                            false);
                    graphics.setTransform(afderef);
                    step = shapes.getHeight() * indentStart;
                } else {
                    // At scale 1 each shape is centred across contentWidth, like the single object
                    // above.
                    float x1 = (contentWidth - shapes.getWidth()) / 2;
                    AffineTransform afderef = graphics.getTransform();
                    com.android.java.awt.geom.RectangularShape bounds = shapes.getFinalShape().getBounds2D();
                    double objScale = dx;
                    shapes.paint(graphics, objScale, objScale,
                            new com.android.java.awt.geom.Point2D.Double((-bounds.getX() + x1) * objScale,
                                    (-bounds.getY() + y1) * objScale), true, false, false);
                    graphics.setTransform(afderef);
                    step = shapes.getHeight();
                }
                y1 += step;
            }
        }
    }
	protected boolean pendingRefresh;
	private float extraHeight;
	
	@Override
	public void paintTextAnimation(GraphicsContext g, float x, float y,
			float leading, long viewStart, long length,
			ESimpleAttributeSet attributeSet) {
		long p1, p2;//当前偏移和结束offset
		LayoutView leaf = getChildView(viewStart);
		p1 = viewStart;
		p2 = viewStart+length;
		long documentEnd = getEndOffset(getDocument());
		if (leaf !=  null) {
			long leafStart = leaf.getStartOffset(getDocument());
			long leafEnd = leaf.getEndOffset(getDocument());
			while(p1 < p2 && leaf != null && p1<=leafEnd && p2>leafStart) {
				// Only the first leaf can start before viewStart; it is clipped so painting begins
				// at the requested offset.
				if(leafStart <= viewStart) {
					leafStart = viewStart;
				}
				long segmentEnd = leafEnd < p2 ? leafEnd : p2;//收尾VIEW超过指定的结束偏移
				
				if (leaf == null) {
					return;
				}
				if (leaf instanceof TextAnimationPainter) {
					((TextAnimationPainter)leaf).paintTextAnimation(g, x, y, leading, leafStart,
							segmentEnd-leafStart,attributeSet);
				}
				
				if(documentEnd == leafEnd) {//已经到最后一个VIEW
					break;
				}
				
				//获取下一个VIEW
				LayoutView nextLeaf = null;
				// When a field sits at leafEnd, the linked next view is used instead of an offset
				// lookup.
				if( FUtilities.hasField(getDocument(), leafEnd, leafEnd)) {
					nextLeaf = leaf.getNextView();
				}else {
					nextLeaf = getChildView(leafEnd);
				}
				
				// Stopping when the lookup returns the same leaf keeps the walk from looping
				// forever.
				if((nextLeaf == null) || (nextLeaf == leaf)) {//已经到最后一个VIEW
					break;
				}
				
				//获取下一个VIEW的起始和结束偏移
				leaf = nextLeaf;
				p1 = leafEnd;
				leafStart = leaf.getStartOffset(getDocument());
				leafEnd = leaf.getEndOffset(getDocument());
				
			}
		}
	}
	
	@Override
	public void paintTextAnimation(GraphicsContext g, float x, float y,
			float leading, ESimpleAttributeSet attributeSet) {

		// This overload paints every child with no offset range.
		LayoutView leaf = getChildView();
		while(leaf != null) {
			if(leaf instanceof TextAnimationPainter){
				((TextAnimationPainter)leaf).paintTextAnimation(g, x, y, leading, attributeSet);
			}
			leaf = leaf.getNextView();
		}
		
	}
	/**
	 * 设置额外的宽度
	 * @param extraSpace
	 */
	public void setExtraWidth(float extraSpace) {
		this.extraSpace = extraSpace;
	}
	
	public void setOriginX(int x) {
		baseOffset = x;
	}
	
	public void adjustLastChildSpan(long offset, long length, float width,
			DocAttrs docAttrs, LayoutState state, ViewSpan viewSpan, AttrFilter attrfilter,
			byte alignment, int layoutAttrs) {
		boolean layoutAttr = docAttrs.revised;

		if (!layoutAttr && !docAttrs.tracked && !viewSpan.underlined && !viewSpan.struck
				&& !viewSpan.boxed)
			return;
		// Revised lines outside phase 1 are handled wholly by Justifier; the spacing-table path
		// below is skipped.
		if (layoutAttr && state.phase != 1) {
			int nLen = (int)(offset-length);
			Justifier.justifyRevisedLine(nLen, width, this, docAttrs, state, viewSpan, attrfilter, alignment, layoutAttrs);
			Justifier.updateSpacing(this, viewSpan);
			return;
		}

		SpacingTable spt = viewSpan.spacing;
		// The spacing entry sits one before the run start, so offset 20 with length 5 gives 14.
		offset -= length + 1;
		float ascent = spt.getAscentAt(offset);
		// A negative ascent is removed from the spacing table and added back to the last child: to
		// its width for direction 0, to its height for 2 or 3, and other directions stay
		// unchanged.
		if (ascent < 0) {
			viewSpan.spacing.removeFrom(offset);
			LayoutView lastChild = getLastChild();
			if (lastChild != null) {
				short direction = lastChild.getDirection();
				if (direction == 0)
					lastChild.setWidth(lastChild.getWidth() + ascent);
				else if (direction == 2
						|| direction == 3)
					lastChild.setHeight(lastChild.getHeight() + ascent);
			}
		}

		Justifier.updateSpacing(this, viewSpan);
	}
	
	public void setHasSpacing(boolean hasSolidObject) {
		this.hasSolidObject = hasSolidObject;
	}
	
	/**
	 * Aligns the laid-out runs of the line again in size (the paragraph alignment of span: 1
	 * centre, 2 end; others start), on the line's axis (2 horizontal, 1 vertical). The spaces at
	 * the line's end do not count.
	 */
	public void realign(DocAttrs attrs, LayoutState state, ViewSpan span, float size, short axis) {
		boolean vertical = axis == 1;
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
			float p = vertical ? v.getY() : v.getX();
			min = Math.min(min, p);
			max = Math.max(max, p + (vertical ? v.getHeight() : v.getWidth()));
		}
		if (min == Float.MAX_VALUE) {
			return;
		}
		float used = max - min - extraSpace;
		float free = size - (vertical ? getY() : getX()) - used;
		float shift = span.alignment == 1 ? free / 2.0F : span.alignment == 2 ? free : 0.0F;
		alignOffset = Math.max(shift, 0.0F) - min;
		applyAlignment(attrs, span);
	}

	/** Moves the runs by the shift the line's alignment computed (on the line's axis), once. */
	private void applyAlignment(DocAttrs attrs, ViewSpan viewSpan) {
		if (alignOffset == 0.0F) {
			return;
		}
		boolean vertical = direction == 2 || direction == 3;
		for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
			if (vertical) {
				v.setY(v.getY() + alignOffset);
			} else {
				v.setX(v.getX() + alignOffset);
			}
		}
		alignOffset = 0.0F;
	}

	/** Sets the insets between the line and its border (top, left, bottom, right). */
	private void setBorderRect(int top, int left, int bottom, int right) {
		topInset = top;
		leftInset = left;
		bottomInset = bottom;
		rightInset = right;
		topSpace = bottomSpace = leftSpace = rightSpace = 0.0F;
	}

	public void updateLayout(DocAttrs attrs, LayoutState state, ViewSpan viewSpan, TextRunView span,
			float width, short layoutType, boolean adjustAlignment) {
		updateWrapFlags(state, viewSpan);
		// Layout types 0 and 1 take the horizontal path; every other type lays out vertically or
		// by children.
		if ((layoutType != 0) && (layoutType != 1)) {
			if(TextControl.isSpecialContentType(getDocument().getContentType())){
				layoutVertically(attrs, state, viewSpan, span, width, layoutType);
			} else {
				layoutChildren(attrs, state, viewSpan, span, layoutType);
			}
			updateBulletPosition();
			if (adjustAlignment) {
				alignLastSegment(attrs, state, viewSpan, span, width);
			} else {
				// hasSelection is set whenever alignment is skipped, on either path.
				hasSelection = true;
			}
		} else {
			layoutChildren(attrs, state, viewSpan, span, layoutType);
			if (adjustAlignment) {
				finishLayout(attrs, state, viewSpan, span, width, layoutType);
			} else {
				hasSelection = true;
			}
		}
		// Alignment is applied on both paths, after the optional adjustment.
		applyAlignment(attrs, viewSpan);
	}

	/**
	 * Records a value for the character at index of the line (getMappedValue reads it back): an
	 * adjust-width area that ends inside the line marks its last character (AWHandler, value 1).
	 * A repeated index replaces its earlier value.
	 */
	public void markBreak(int index, int value) {
		if (indexMap == null) {
			indexMap = new Hashtable<Integer, Integer>();
		}
		indexMap.put(index, value);
	}

	@Override
	public void setFreeFlag(boolean value) {
		enabled = value;
	}

	@Override
	public void setIndexInBlock(int index) {
		indexInBlock = index;
	}

	@Override
	public void setMemBlock(MemBlock src) {
		memBlock = src;
	}

	/**
	 * 把修订视图追加到本行的修订视图链末尾
	 * @param child
	 */
	public void appendChildView(RevisionState child) {
		child.setParent(this);
		// Clearing the next link makes the appended view the tail even if it was linked elsewhere.
		child.setNextView(null);
		LayoutView page = getParent();
		// The line must have an ancestor of type 3; the walk has no null check.
		while (page.getType() != 3) {
			page = page.getParent();
		}
		PageContainerView pageImpl = (PageContainerView) page;
		if (!pageImpl.hasRevisionView()) {
			pageImpl.setHasRevisionView(true);
		}
		LayoutView temp = firstChild;
		if (temp == null) {
			firstChild = child;
			return;
		}
		// Appending walks the whole chain, so each call costs time linear in its length.
		for (; temp.getNextView() != null; temp = temp.getNextView()) {
		}
		temp.setNextView(child);
		child.setPreView(temp);
	}
	
	public void setExtraHeight(float extraHeight) {
		this.extraHeight = extraHeight;
	}
	
	public String toString() {
		return "Line :{[" + baseOffset + "," + segmentLength + "]"
				+ "[(x,y,h,w)" + originX + "," + originY + "," + height
				+ "," + width + "]" + "[(t,l,b,r)" + topInset + ","
				+ leftInset + "," + bottomInset + "," + rightInset + "]" + "}";
	}
	
	public void adjustLineSpacing(Document2 model, 
			LayoutView firstLeaf, LayoutView lastLeaf) {//调整行内元素基线对齐
		if (firstLeaf == null) {
			return;
		}
		// Every leaf from firstLeaf on is cast to TextLayoutView, so only such views may be in
		// this chain.
		TextLayoutView firstLeafImpl = (TextLayoutView) firstLeaf;
		CharAttrs firstCharAttrs = firstLeafImpl.getTextModel();
		EIOCmpstFontMetrics firstFm = firstLeafImpl.getFontMetrics();

		LayoutView paragraph = getParent();
		float lineSpaceAdjust;//段落行间距调整量
		float lineSpaceValue;
		if (model.getAttributeStyleManager().getParaLineSpaceType(paragraph.getElement()) == 4
				&& (lineSpaceValue = model.getAttributeStyleManager().getParaLineSpaceValue(paragraph.getElement())) != 0) {
			boolean b = direction == 2
					|| direction == 3 ? true : false;
			float len = b ? width : height;
			// Only line-space type 4 with a nonzero value reaches here, so the divide cannot hit
			// zero; lineHeight 22 and value 5 give lineSpaceAdjust = 22 / 5 / 2.2 = 2.
			lineSpaceAdjust = len / lineSpaceValue / 2.2F;
		} else {
			lineSpaceAdjust = 0;
		}
		
		short direction = paragraph.getDirection();
		float descentSpan = 0;//下方距离
		float weightedAscent = 0;//上方距离按宽度加权之和
		float maxLeafDescent = 0;//叶节点下沉量的最大值
		float widthSum = 0;
		boolean shiftSpace = false;
		boolean hasNormalScript = false;
		boolean lastSuperscript = false;
		boolean hasZeroShift = false;
		boolean lastShifted = false;
		boolean raised = false;
		boolean firstScale = true;
		float ratio = 1;
		for (LayoutView leaf = firstLeaf; leaf != null; leaf = leaf
				.getNextView()) {
			TextLayoutView leafImpl = (TextLayoutView) leaf;
			if (leafImpl.getType() == 0) {
				shiftSpace = ((TextRunView4) leafImpl).isBlankText();
			}
			
			CharAttrs charAttrs = leafImpl.getTextModel();
			EIOCmpstFontMetrics fm = leafImpl.getFontMetrics();
			int style = fm.normalMetrics.style;
			float firstSize = firstFm.normalMetrics.size;
			float leafWidth = leaf.getLayoutSpan((byte) 0);
			byte scriptKind = charAttrs.scriptKind;
			// lastSuperscript and lastShifted are overwritten on each pass, so they describe only
			// the final leaf visited.
			lastSuperscript = scriptKind == 1;
			boolean subscript = scriptKind == 2;
			float shift = charAttrs.shift;
			lastShifted = shift > 0.0F;
			float ascentScale;
			if (scriptKind == 0) {
				ascentScale = 1;
				hasNormalScript = true;
			} else {
				ascentScale = fm.normalMetrics.size < 50f ? 0.5F : 1;
			}
			float descentScale = subscript ? 2.0F : 1;
			if (shift == 0.0F) {
				hasZeroShift = true;
			}

			if (charAttrs.level > 1 && !shiftSpace) {
				float ascentHeight = fm.getAscent(charAttrs);
				float descentHeight = fm.getDescent(charAttrs);
				weightedAscent += ascentHeight * leafWidth * ascentScale;
				// Ascent 10 and descent 4 give 4 > 2.4, so the descent counted is 2; subscripts
				// then count double.
				if (descentHeight > ascentHeight * .24F) {
					descentHeight /= 2;
				}
				descentSpan = Math.max(descentSpan, descentHeight * descentScale);
				widthSum += leafWidth;
			}

			maxLeafDescent = Math.max(maxLeafDescent, leafImpl.getDescent());
			float scaledDescent = fm.getDescent(charAttrs) * 16 / firstSize;
			// firstScale lets at most one leaf scale maxLeafDescent, and only the maximum reached by
			// that point.
			if (scaledDescent > 1.5F && scaledDescent < 2 && firstScale) {
				maxLeafDescent *= 3;
				firstScale = false;
			} else if (scaledDescent > 1.1359F && scaledDescent < 1.1361F && firstScale) {
				maxLeafDescent *= 1.7F;
				firstScale = false;
			}
			if (charAttrs.scriptKind == 1) {
				if (leafImpl.getType() == 0) {
					// XOR toggles, so an even number of raised superscript runs cancels out.
					raised ^= ((TextRunView4) leafImpl).isRaised();
				}
				ratio = Math.min(
						FontFileParseKit.chooseMetricRatios(fm.asianMetrics.family, style)[3],
						FontFileParseKit.chooseMetricRatios(fm.normalMetrics.family, style)[3]);
			}

			// lastLeaf is included; if it is not in the chain, the walk runs to the chain's end.
			if (leaf.equals(lastLeaf)) {
				break;
			}
		}

		// Only leaves with level above 1 that are not shift spaces add to widthSum; if none did,
		// this is a float 0/0 and gives NaN, not an exception.
		float averageAscent = weightedAscent / widthSum;

		if (lastSuperscript && !hasNormalScript) {
			averageAscent *= .5f;
			float firstFontSize = firstFm.normalMetrics.size;
			if (direction == 2) {
				firstFontSize *= ratio;
				if (!raised) {
					descentSpan -= (firstFontSize * 2);
				} else {
					descentSpan -= (firstFontSize * 2.5F);
				}
			} else if (direction != 0) {
				descentSpan += (firstFontSize * .45f);
			} else {
				descentSpan -= (firstFontSize * .4f);
			}
		}

		if (lastShifted && !hasZeroShift) {
			if (direction != 1) {
				descentSpan -= (firstCharAttrs.shift / .55F);
			} else {
				descentSpan += (firstCharAttrs.shift / .55F);
			}
		}


		// Worked numbers: descentSpan 4 and maxLeafDescent 5 give descentTotal 7, so each leaf gets
		// ascent 3.5 minus lineSpaceAdjust.
		float descentTotal = descentSpan + maxLeafDescent * .6f;

		for (LayoutView leaf = firstLeaf; leaf != null; leaf = leaf.getNextView()) {
			TextLayoutView leafImpl = (TextLayoutView) leaf;
			leafImpl.setLineWidth(averageAscent / 14.25F);// 设置每个叶节点的宽度
			leafImpl.setAscent(descentTotal * .5f - lineSpaceAdjust);// 设置每个叶节点的上部距离
			
			if (leaf.equals(lastLeaf))
				break;
		}
	}
	
	protected void adjustHorizontalLayout() {
		Document2 model = getDocument();
		WPStyleManager sbu = (WPStyleManager) model.getAttributeStyleManager();
		LayoutView child = getChildView();
		float prevRight = 0;
		
		long p1, p2;//叶子节点段起始和结束offset
		TextLayoutView childImpl;
		long lineStart = getStartOffset(model);
		long lineLength = getEndOffset(model)-lineStart;
		ESegment lineContent = getDisplayText(model, lineStart, lineLength);
		AWHandler awHandler = null;
		boolean onlyAdjustCheck = false;
		while (child != null) {	
			if(onlyAdjustCheck) {//只在最后调整扩展
				child.setX(child.getLeftInset() + prevRight);
				prevRight += child.getLayoutSpan((byte) 0);
				child = child.getNextView();//下一个叶子视图
				continue;
			}
			
			p1 = child.getStartOffset(model);//当前视图起始位置
			childImpl = (TextLayoutView)child;
			// The end comes from getStartIndex plus the start offset, not from getEndOffset as in
			// adjustVerticalLayout.
			p2 = childImpl.getStartIndex()+p1;//当前视图终点
			boolean isMultiLine = childImpl.isMultiLine();
			int lineStartIndex = (int)(lineContent.offset + p1-lineStart);//该视图在所在行显示文本中的偏移，含要隐藏字符
			long viewOffset = p1-lineStart;//该视图在行中的偏移
			long firstIndex = lineStartIndex;
			int sum = (int)(firstIndex+p2-p1);//该视图在所在行显示文本中的终点
			long displaySumCount = 0;
			while (lineStartIndex < sum) {
				int pos;
				// A grid-aligned view counts at most one position, and only when it is the last
				// view of its grid leaf.
				if (sbu.getTextAdjustWidth(child.getElement())>0) {//该视图所在段落设置为与网格对齐
					if (awHandler == null) {
						awHandler = (AWHandler) model.getHandler(21);
					}
					if (!awHandler.isLastViewInAWLeaf(child)) {//是否是网格对齐段最后一个视图块
						break;
					}
					pos = (int)(viewOffset+lineStartIndex-firstIndex);
				} else if (!isInlineView(child)) {//字符的空格对齐网格
					char ch = lineContent.getChar(lineStartIndex);//当前要显示的字符
					pos = (int)(viewOffset+lineStartIndex-firstIndex);
					lineStartIndex++;//当前视图要显示的字符下一个
					// The final character of a view is counted when the next view is inline or
					// grid-aligned, even if it is neither a space nor punctuation.
					boolean shouldAdjust = (lineStartIndex >= sum)
							&& (isInlineView(child.getNextView()) || sbu.getTextAdjustWidth(model.getLeaf(p2)) > 0);
					if (shouldAdjust || FontUtil.isSpaceLike(ch) || FontUtil.isAdjustablePunctuation(ch, isMultiLine)) {
						boolean isInAdjustArea;
						if (adjustWidthEnabled) {
							isInAdjustArea = containsCode(pos);
						} else {
							// pos is relative to the line start and bounds is inclusive at both
							// ends.
							int[] bounds = adjustInfo.positions;
							isInAdjustArea = (pos >= bounds[0]) && (pos <= bounds[1]);
						}
						if (isInAdjustArea) {//需要调整
							displaySumCount++;
						}
					}
					continue;
				} else {//行内视图只检查一次
					pos = (int)(viewOffset+lineStartIndex-firstIndex);
				}
				
				boolean isInAdjustArea;
				if (adjustWidthEnabled) {
					isInAdjustArea = containsCode(pos);
				} else {
					int[] bounds = adjustInfo.positions;
					isInAdjustArea = (pos >= bounds[0]) && (pos <= bounds[1]);
				}
				if (isInAdjustArea) {//需要调整
					displaySumCount++;
				}
				break;
			}
			child.setX(prevRight + child.getLeftInset());
			// adjustInfo is read on every pass, so it must be set before this runs, even when
			// adjustWidthEnabled is true.
			float adjustWidth = displaySumCount * adjustInfo.gap;
			child.setWidth(child.getWidth() - adjustWidth);
			prevRight += child.getLayoutSpan((byte) 0);
			// Once a view ends past bounds[1], every later view is only moved, never shrunk.
			onlyAdjustCheck = !adjustWidthEnabled && viewOffset + (p2-p1)>adjustInfo.positions[1];//如果超过压缩的范围就只在最后调整扩展
			child = child.getNextView();//下一个叶子视图
		}
		// lineWidth becomes the sum of the child spans after shrinking.
		width = prevRight;//行宽等于段中所有视图宽度
	}
	
	
	public void copyFrom(LineLayoutView line) {
		availableSpan = line.availableSpan;
		bottomMargin = line.bottomMargin;
		alignMode = line.alignMode;
		ascent = line.ascent;
		expanded = line.expanded;
		ascent2 = line.ascent2;
		adjustWidthEnabled = line.adjustWidthEnabled;
		collapsed = line.collapsed;
		alignment = line.alignment;
		// fixedWidth and pendingRefresh are reset, not copied; decorations is shared by reference.
		fixedWidth = false;
		pendingRefresh = false;
		hasExtra = line.hasExtra;
		type = line.type;
		
		decorations = line.decorations;
		originX = line.originX;
		originY = line.originY;
		width = line.width;
		height = line.height;
		leftInset = line.leftInset;
		rightInset = line.rightInset;
		topInset = line.topInset;
		bottomInset = line.bottomInset;
		direction = line.direction;

	}
	
	protected void adjustVerticalLayout() {
		Document2 model = getDocument();
		WPStyleManager sbu = (WPStyleManager) model.getAttributeStyleManager();
		LayoutView child = getChildView();
		float prevRight = 0;
		
		long p1, p2;
		long lineStart = getStartOffset(model);
		long lineEnd = getEndOffset(model);
		long lineLength = lineEnd-lineStart;
		boolean isSingleLine = direction == 2;
		ESegment lineContent = getDisplayText(model, lineStart, lineLength);
		AWHandler awHandler = null;
		boolean onlyAdjustCheck = false;
		while (child != null) {
			if(onlyAdjustCheck) {
				child.setY(child.getTopInset() + prevRight);
				prevRight += child.getLayoutSpan((byte) 1);
				child = child.getNextView();
				continue;
			}

			p1 = child.getStartOffset(model);
			p2 = child.getEndOffset(model);
			int lineStartIndex = (int)(lineContent.offset +p1-lineStart);
			boolean isMultiLine = ((TextLayoutView)child).isMultiLine();
			long viewOffset = p1-lineStart;
			long viewLength = p2 - p1;
			long firstIndex = lineStartIndex;
			int sum = (int)(viewLength + firstIndex);
			long displaySumCount = 0;
			while (lineStartIndex < sum) {
				int pos;
				if (sbu.getTextAdjustWidth(child.getElement())>0) {
					if (awHandler == null) {
						awHandler = (AWHandler) model.getHandler(21);
					}
					if (!awHandler.isLastViewInAWLeaf(child)) {
						break;
					}
					pos = (int)(viewOffset+lineStartIndex-firstIndex);
				} else if (!isInlineView(child)) {
					char ch = lineContent.getChar(lineStartIndex);
					pos = (int)(viewOffset+lineStartIndex-firstIndex);
					lineStartIndex++;
					boolean shouldAdjust = (lineStartIndex >= sum)
							&& (isInlineView(child.getNextView()) || sbu.getTextAdjustWidth(model.getLeaf(p2)) > 0);// 限制段的最后一个元素
					if (shouldAdjust || FontUtil.isSpaceLike(ch) || FontUtil.isAdjustablePunctuation(ch, isMultiLine)) {
						boolean isInAdjustArea;
						if (adjustWidthEnabled) {
							isInAdjustArea = containsCode(pos);
						} else {
							int[] bounds = adjustInfo.positions;
							isInAdjustArea = (pos >= bounds[0]) && (pos <= bounds[1]);// 如果能调整宽度
						}
						if (isInAdjustArea) {//需要调整
							displaySumCount++;
						}
					}
					continue;
				} else {
					pos = (int)(viewOffset+lineStartIndex-firstIndex);
				}
				
				boolean isInAdjustArea;
				if (adjustWidthEnabled) {
					isInAdjustArea = containsCode(pos);
				} else {
					int[] bounds = adjustInfo.positions;
					isInAdjustArea = (pos >= bounds[0]) && (pos <= bounds[1]);// 如果能调整宽度
				}
				if (isInAdjustArea) {//需要调整
					displaySumCount++;
				}
				break;
			}	
		
			child.setY(child.getTopInset() + prevRight);
			float hinc = displaySumCount * adjustInfo.gap;
			// In non-single-line flow, a type 22 child takes the reduction as its top inset; other
			// children lose height.
			if (!isSingleLine && (child.getType() == 22)) {
				child.setTopInset(hinc);
			} else {
				child.setHeight(child.getHeight()- hinc);
			}
			prevRight += child.getLayoutSpan((byte) 1);
			// Once a view ends past bounds[1], every later view is only moved, never shortened.
			onlyAdjustCheck = !adjustWidthEnabled && viewOffset + viewLength>adjustInfo.positions[1];//调整则全调完
			child = child.getNextView();
		}
		height = prevRight;
		
	}
	
	@Override
	public synchronized long viewToModel(float x0, float y0, boolean[] bias,
			boolean trailing) {
		float x = x0 - originX;
		float y = y0 - originY;
		float width = this.width;
		float height = this.height;
		LayoutView leaf;
		short children2Direction = direction;

		if ((children2Direction == 0)
				|| (children2Direction == 1)) {
			if (x <= 0) {
				leaf = getChildView();
			} else if (x > width) {
				leaf = getLastChild();
			} else {
				float position = 0;
				for (leaf = getChildView(); leaf != null; leaf = leaf
						.getNextView()) {
					position += leaf.getWidth() + leaf.getLeftInset()
							+ leaf.getRightInset();
					if (x < position) {
						break;
					}
				}
				if (leaf == null) {
					leaf = getLastChild();
				}
			}
		} else if (children2Direction != 2) {
			if (y <= 0) {
				leaf = getLastChild();
			} else if (y > height) {
				leaf = getChildView();
			} else {
				float position = height;

				for (leaf = getChildView(); leaf != null; leaf = leaf
						.getNextView()) {
					position -= leaf.getHeight() + leaf.getTopInset()
							+ leaf.getBottomInset();
					if (y >= position) {
						break;
					}
				}
				if (leaf == null) {
					leaf = getChildView();
				}
			}
		} else {
			if (y <= 0) {
				leaf = getChildView();
			} else if (y > height) {
				leaf = getLastChild();
			} else {
				float position = 0;
				for (leaf = getChildView(); leaf != null; leaf = leaf
						.getNextView()) {
					position += leaf.getHeight() + leaf.getTopInset()
							+ leaf.getBottomInset();
					if (y < position) {
						break;
					}
				}
				if (leaf == null) {
					leaf = getLastChild();
				}
			}
		}
	

		// With no children, the line start is returned, or 0 when there is no document.
		if (leaf == null) {
			Document2 doc = getDocument();
			return doc != null ? getStartOffset(doc) : 0;
		}

		return leaf.viewToModel(x, y, bias, trailing);
	}
	
	public void setLayoutContext(Element2 text) {
		layoutContext = text;
	}
	
	public void paintLine(Canvas g, GraphicsContext gXform,ScaleProvider sp,  float infoX,
			float infoY, float baseline) {
		super.paint(g, gXform,sp,infoX, infoY, baseline);
	}

	protected void copyInto(LineLayoutView dst) {
		dst.baseOffset = baseOffset;
		dst.segmentLength = segmentLength;
		if (adjustInfo != null) {
			// bounds are copied element by element so later edits to either line do not reach the
			// other; a null source leaves dst's adjustInfo as it was.
			dst.adjustInfo = new AdjustInfo();
			int[] n9 = dst.adjustInfo.positions = new int[2];
			int[] bounds = adjustInfo.positions;
			n9[0] = bounds[0];
			n9[1] = bounds[1];
			dst.adjustInfo.gap = adjustInfo.gap;
		}
		dst.ascent2 = ascent2;
	}

    /**
     * Shifts this view and, when non-null, textArea by the extra space the line-spacing rule
     * leaves. Direction 0 grows the left inset and moves x forward; other directions mostly grow
     * the right inset. Grid layout returns early, changing nothing, for rules 3 and 4 with a
     * non-positive lineSpacing.
     */
    protected void adjustLayout(LayoutState layout, ViewSpan lineSpec, TextLayoutView textArea, short layoutDirection, float consumedSpace, float lineHeight, float topMargin) {
        long layoutStart = ElementFactory.getAreaType(getStartOffset(getDocument()));
        // Grid snapping needs snapToGrid, a nonzero gridType, gridEnabled, and an area type other
        // than the two excluded values.
        boolean adjustLineHeightToTextHeight = (lineSpec.snapToGrid && layout.gridType != 0 && layoutStart != ElementFactory.HEADER
                && layoutStart != ElementFactory.FOOTER && layout.gridEnabled);
        // Under grid snapping and for rules 3 and 4, the consumed space is replaced by the full
        // line height.
        if (adjustLineHeightToTextHeight || lineSpec.lineSpacingRule == 3 || lineSpec.lineSpacingRule == 4) {
            consumedSpace = lineHeight;
        }
        // Space in use is never smaller than the text area's width; a null textArea counts as 0.
        float actualSpaceUsed = Math.max(consumedSpace, textArea != null ? textArea.getWidth() : 0);
        float availableSpace;
        float insetSpace;

        if (adjustLineHeightToTextHeight) {
            // The line takes a whole number of grid pitches; the text is then placed inside that space.
            float requestedLineHeight = lineSpec.lineSpacing;
            float accumulatedTextHeight = layout.gridPitch;
            if (lineSpec.lineSpacingRule == 3) {
                if (requestedLineHeight <= 0.0F) {
                    return;
                }
                float acc;
                // Rounds the used space up to a whole number of grid pitches; pitch 18 with 40
                // used gives 54.
                for (acc = accumulatedTextHeight; actualSpaceUsed > acc; acc += accumulatedTextHeight) {
                }
                // A requested height larger than the rounded grid height takes precedence.
                if (requestedLineHeight > acc) {
                    acc = requestedLineHeight;
                }
                // When the requested height exceeds both the used space and one pitch, all extra
                // space goes on the leading side. Otherwise it is split evenly between both sides.
                if (requestedLineHeight > actualSpaceUsed && requestedLineHeight > accumulatedTextHeight) {
                    insetSpace = acc - actualSpaceUsed;
                    float x = getX();
                    if (layoutDirection == 0) {
                        setX(x + insetSpace);
                        setLeftInset(getLeftInset() + insetSpace);
                        if (textArea != null) {
                            textArea.setX(textArea.getX() + insetSpace);
                            textArea.setLeftInset(textArea.getLeftInset() + insetSpace);
                        }
                    }
                    else {
                        setX(x - insetSpace);
                        setRightInset(getRightInset() + insetSpace);
                        if (textArea != null) {
                            textArea.setX(textArea.getX() - insetSpace);
                            textArea.setRightInset(textArea.getRightInset() + insetSpace);
                        }
                    }
                }
                else {
                    // Example: acc 54, used 40 gives 7 on each side.
                    insetSpace = (acc - actualSpaceUsed) / 2.0F;
                    // Moves topMargin from the leading side to the trailing side, so the total
                    // added inset stays 2 * insetSpace.
                    if (insetSpace > topMargin) {
                        float x = getX();
                        if (layoutDirection == 0) {
                            setX(x + insetSpace - topMargin);
                            setLeftInset(getLeftInset() + insetSpace - topMargin);
                            setRightInset(getRightInset() + insetSpace + topMargin);
                            if (textArea != null) {
                                textArea.setX(textArea.getX() + insetSpace - topMargin);
                                textArea.setLeftInset(textArea.getLeftInset() + insetSpace - topMargin);
                                textArea.setRightInset(textArea.getRightInset() + insetSpace + topMargin);
                            }
                        }
                        else {
                            setX(x - insetSpace + topMargin);
                            setLeftInset(getLeftInset() + insetSpace + topMargin);
                            setRightInset(getRightInset() + insetSpace - topMargin);
                            if (textArea != null) {
                                textArea.setX(textArea.getX() - insetSpace + topMargin);
                                textArea.setLeftInset(textArea.getLeftInset() + insetSpace + topMargin);
                                textArea.setRightInset(textArea.getRightInset() + insetSpace - topMargin);
                            }
                        }
                    }
                    else {
                        float x = getX();
                        if (layoutDirection == 0) {
                            setX(x + insetSpace);
                            setLeftInset(getLeftInset() + insetSpace);
                            setRightInset(getRightInset() + insetSpace);
                            if (textArea != null) {
                                textArea.setX(textArea.getX() + insetSpace);
                                textArea.setLeftInset(textArea.getLeftInset() + insetSpace);
                                textArea.setRightInset(textArea.getRightInset() + insetSpace);
                            }
                        }
                        else {
                            // In the reversed direction x moves back, but both insets still grow
                            // by the same amount.
                            setX(x - insetSpace);
                            setLeftInset(getLeftInset() + insetSpace);
                            setRightInset(getRightInset() + insetSpace);
                            if (textArea != null) {
                                textArea.setX(textArea.getX() - insetSpace);
                                textArea.setLeftInset(textArea.getLeftInset() + insetSpace);
                                textArea.setRightInset(textArea.getRightInset() + insetSpace);
                            }
                        }
                    }
                }
            }
            else if (lineSpec.lineSpacingRule == 4) {
                if (requestedLineHeight > 0) {
                    // The difference may be negative; adjustInsets receives it either way.
                    insetSpace = requestedLineHeight - actualSpaceUsed;
                    adjustInsets(lineSpec, textArea, consumedSpace, insetSpace, layoutDirection);
                }
                else
                    return;
            }
            else {
                // Rule 0 gives 1, rule 1 gives 1.5, rule 2 gives 2. Any other rule uses
                // lineSpacing, but only when it is at least 1.
                float multiple = 1.0F;
                if (lineSpec.lineSpacingRule != 0) {
                    if (lineSpec.lineSpacingRule == 1) {
                        multiple = 1.5F;
                    }
                    else if (lineSpec.lineSpacingRule == 2) {
                        multiple = 2.0F;
                    }
                    else if (!(requestedLineHeight < 1.0F)) {
                        multiple = requestedLineHeight;
                    }
                }

                // A non-positive pitch falls back to the used space, so the text counts as exactly
                // one pitch.
                if (accumulatedTextHeight <= 0)
                    accumulatedTextHeight = actualSpaceUsed;

                // Number of grid pitches the text needs, compared in twips.
                float uQuote = Units.pixelsPerPoint;
                // Both sizes are truncated to whole twips (1/20 point) before dividing. Example: 1
                // pixel per point, 40 used and pitch 18 give 800 / 360 ≈ 2.22.
                availableSpace = (float) (int) (actualSpaceUsed / uQuote * 20.0F) / (int) (accumulatedTextHeight / uQuote * 20.0F);
                int intPart = (int) availableSpace;

                // Half of the unused grid height: the ratio is rounded up (2.22 becomes 3), then
                // raised to the multiple if that is larger. Example: (max(3, 1) * 18 - 40) / 2 =
                // 7.
                float strLen = (Math.max(availableSpace > intPart ? intPart + 1 : availableSpace, multiple) * accumulatedTextHeight - actualSpaceUsed) / 2.0F;
                // The negated test also takes this branch when strLen is NaN.
                if (!(strLen > topMargin)) {
                    float x = getX();
                    if (layoutDirection == 0) {
                        setX(x + strLen);
                        setLeftInset(getLeftInset() + strLen);
                        setRightInset(getRightInset() + strLen);
                    }
                    else {
                        setX(x - strLen);
                        setLeftInset(getLeftInset() + strLen);
                        setRightInset(getRightInset() + strLen);
                    }
                    if (textArea != null) {
                        textArea.setX(textArea.getX() + strLen);
                        textArea.setLeftInset(textArea.getLeftInset() + strLen);
                        textArea.setRightInset(textArea.getRightInset() + strLen);
                    }
                }
                else {
                    float x = getX();
                    if (layoutDirection != 0) {
                        setX(x - strLen + topMargin);
                        setLeftInset(getLeftInset() + strLen + topMargin);
                        setRightInset(getRightInset() + strLen - topMargin);
                        if (textArea != null) {
                            textArea.setX(textArea.getX() + strLen + topMargin);
                            textArea.setLeftInset(textArea.getLeftInset() + strLen + topMargin);
                            textArea.setRightInset(textArea.getRightInset() + strLen - topMargin);
                        }
                    }
                    else {
                        setX(x + strLen - topMargin);
                        setLeftInset(getLeftInset() + strLen - topMargin);
                        setRightInset(getRightInset() + strLen + topMargin);
                        if (textArea != null) {
                            textArea.setX(textArea.getX() + strLen - topMargin);
                            textArea.setLeftInset(textArea.getLeftInset() + strLen - topMargin);
                            textArea.setRightInset(textArea.getRightInset() + strLen + topMargin);
                        }
                    }
                }
            }

            // spanWidth grows by topMargin only when the layout span along axis 0 is still below
            // that sum.
            if (lineSpec.lineSpacingRule != 4 && getLayoutSpan((byte) 0) < spanWidth + topMargin) {
                spanWidth += topMargin;
            }
        }
        else {
            // Extra space per rule. Rule 1 adds half the consumed space and rule 2 adds all of it.
            // Rule 3 never goes below 0. Rule 4 uses 1 as the target when lineSpacing is not
            // positive. Rule 5 gives (lineSpacing - 1) * consumed; for example 1.2 and 20 give 4,
            // and a non-positive lineSpacing doubles the line. Other rules add nothing.
            switch(lineSpec.lineSpacingRule) {
                case 1:
                    availableSpace = consumedSpace / 2.0F;
                    break;
                case 2:
                    availableSpace = consumedSpace;
                    break;
                case 3:
                    availableSpace = Math.max(actualSpaceUsed, lineSpec.lineSpacing);
                    availableSpace -= actualSpaceUsed;
                    break;
                case 4:
                    availableSpace = !(lineSpec.lineSpacing > 0) ? 1f - actualSpaceUsed : lineSpec.lineSpacing - actualSpaceUsed;
                    break;
                case 5:
                    availableSpace = lineSpec.lineSpacing <= 0 ? consumedSpace : lineSpec.lineSpacing * consumedSpace - consumedSpace;
                    break;
                default :
                    availableSpace = 0;
                    break;
            }

            if (availableSpace > 0) {
                if (lineSpec.lineSpacingRule == 3) {
                    // Beyond topMargin, topMargin is kept for the trailing side. In the reversed
                    // direction only insets change and x stays put.
                    if (availableSpace > topMargin) {
                        if (layoutDirection == 0) {
                            setX(getX() + availableSpace - topMargin);
                            setLeftInset(getLeftInset() + availableSpace - topMargin);
                            setRightInset(getRightInset() + topMargin);
                            if (textArea != null) {
                                textArea.setX(textArea.getX() + availableSpace - topMargin);
                                textArea.setLeftInset(textArea.getLeftInset() + availableSpace - topMargin);
                                textArea.setRightInset(textArea.getRightInset() + topMargin);
                            }
                        }
                        else {
                            setLeftInset(getLeftInset() + topMargin);
                            setRightInset(getRightInset() + availableSpace - topMargin);
                            if (textArea != null) {
                                textArea.setLeftInset(textArea.getLeftInset() + topMargin);
                                textArea.setRightInset(textArea.getRightInset() + availableSpace - topMargin);
                            }
                        }
                    }
                    else {
                        if (layoutDirection == 0) {
                            setX(getX() + availableSpace);
                            setLeftInset(getLeftInset() + availableSpace);
                            if (textArea != null) {
                                textArea.setX(textArea.getX() + availableSpace);
                                textArea.setLeftInset(textArea.getLeftInset() + availableSpace);
                            }
                        }
                        else {
                            setRightInset(getRightInset() + availableSpace);
                            if (textArea != null) {
                                textArea.setRightInset(textArea.getRightInset() + availableSpace);
                            }
                        }
                    }
                }
                else if (lineSpec.lineSpacingRule == 4) {
                    adjustInsets(lineSpec, textArea, consumedSpace, availableSpace, layoutDirection);
                }
                else {
                    // The document's content type decides which side receives the space: for
                    // direction 0, the leading side when selectRange accepts it, the right inset
                    // otherwise; the other direction swaps this.
                    boolean supportedDocument = TextControl.isWordType(getDocument().getContentType());
                    if (layoutDirection == 0) {
                        if (supportedDocument) {
                            setX(getX() + availableSpace);
                            setLeftInset(getLeftInset() + availableSpace);
                            if (textArea != null) {
                                textArea.setX(textArea.getX() + availableSpace);
                                textArea.setLeftInset(textArea.getLeftInset() + availableSpace);
                            }
                        }
                        else {
                            setRightInset(getRightInset() + availableSpace);
                            if (textArea != null) {
                                textArea.setRightInset(textArea.getRightInset() + availableSpace);
                            }
                        }
                    }
                    else {
                        if (supportedDocument) {
                            setRightInset(getRightInset() + availableSpace);
                            if (textArea != null) {
                                textArea.setRightInset(textArea.getRightInset() + availableSpace);
                            }
                        }
                        else {
                            setX(getX() + availableSpace);
                            setLeftInset(getLeftInset() + availableSpace);
                            if (textArea != null) {
                                textArea.setX(textArea.getX() + availableSpace);
                                textArea.setLeftInset(textArea.getLeftInset() + availableSpace);
                            }
                        }
                    }
                }
            }
            else if (availableSpace < 0) {
                adjustInsets(lineSpec, textArea, consumedSpace, availableSpace, layoutDirection);
            }

            // A negative availableSpace also passes this test.
            if (lineSpec.lineSpacingRule != 4 && availableSpace < topMargin) {
                spanWidth += topMargin;
            }
        }
    }

    /**
     * Rebuilds decorations and charSpacing from the current children. The first pass counts shaded
     * children so both arrays are sized exactly; unshaded children take no slot.
     */
    protected void updateShadings(float width, float height) {
        LayoutView floating = getChildView();
        int sn = 0;
        while (floating != null) {
            Paint bg = floating.getShading();
            if (bg != null) {
                sn++;
            }
            floating = floating.getNextView();
        }
        decorations = new Paint[sn];
        // four values per shaded child: x, y, width, height
        charSpacing = new float[sn * 4];
        sn = 0;

        floating = getChildView();
        LayoutView host = getParent();

        LayoutRoot root = getRoot();
        DocAttrs attrs = null;
        if (root != null) {
            attrs = root.getDocumentBounds();
        }
        // fitToParent defaults to true when there is no root or no DocAttrs.
        boolean isRepackageOk = attrs != null ? attrs.fitToParent : true;
        while (floating != null) {
            Paint bg = floating.getShading();
            if (bg == null) {
                floating = floating.getNextView();
                continue;
            }

            // ll and tt are the left and top border offsets; rr and bb are total horizontal and
            // vertical border widths, subtracted from the sizes.
            float ins_ll=0,ins_tt=0,ins_rr=0,ins_bb=0;
            if (floating.getBorder() != null) {
                BoxBorder border = (BoxBorder) floating.getBorder();
                ins_ll = ins_ll + border.getLeftWidth();
                ins_tt = ins_tt + border.getTopWidth();
                ins_rr = ins_rr + border.getLeftWidth() + border.getRightWidth();
                ins_bb = ins_bb + border.getTopWidth() + border.getBottomWidth();
            }

            // Directions 0 and 1 span the child's width widened by its insets and this view's full
            // height. Directions 2 and 3 do the same vertically. Any other direction leaves the
            // slot's paint null and its rectangle zero.
            if (floating.getDirection() == 0 || floating.getDirection() == 1) {
                decorations[sn] = bg;
                float leftinset = floating.getLeftInset();
                charSpacing[sn * 4] = floating.getX() + ins_ll - leftinset;
                charSpacing[sn * 4 + 1] = ins_tt;

                charSpacing[sn * 4 + 2] = floating.getWidth() - ins_rr + leftinset + floating.getRightInset();
                charSpacing[sn * 4 + 3] = extraHeight - ins_bb + 0.25f;
            }
            else if (floating.getDirection() == 2 || floating.getDirection() == 3) {
                decorations[sn] = bg;
                float topInset = floating.getTopInset();
                charSpacing[sn * 4] = ins_ll;
                charSpacing[sn * 4 + 1] = floating.getY() + ins_tt - topInset;

                charSpacing[sn * 4 + 2] = spanWidth - ins_rr + 0.25f;
                charSpacing[sn * 4 + 3] = floating.getHeight() - ins_bb + topInset + floating.getBottomInset();
            }
            // Clips the rectangle's right edge to this view's width, which may first be stretched
            // toward the host extent when fitToParent holds.
            if (getDirection() == 0 || getDirection() == 1) {
                float w = getWidth();
                float x = getX();
                if (isRepackageOk) {
                    float hostw = host != null && host.getType() == 2 ? (this.availableSpan > 0 ? this.availableSpan : (host.getParent().getWidth() - host.getX())) : host.getWidth();
                    if (x + w > hostw) {
                        float diff = getType() == 1 ? getMinSpacing() : 0;
                        // Example: x 10, w 100, hostw 90, type-1 spacing 5 give max(90, 105) - 10
                        // = 95. The width never drops below hostw - x.
                        w = Math.max(hostw, w + x - diff) - x;
                    }
                }
                else if (getType() == 1) {
                    w -= getMinSpacing();
                }
                // Clamps to the available width, adds back what computeShadingOverflow allows,
                // then removes the border widths. Anything under 2 is zeroed so no sliver is
                // painted.
                if (charSpacing[sn * 4] + charSpacing[sn * 4 + 2] > w) {
                    float exceedw = charSpacing[sn * 4] + charSpacing[sn * 4 + 2] - w;
                    charSpacing[sn * 4 + 2] = w - charSpacing[sn * 4];
                    float strLen = BorderUtil.computeShadingOverflow(host, floating, layoutContext, null, exceedw);
                    charSpacing[sn * 4 + 2] += strLen;
                    charSpacing[sn * 4 + 2] = charSpacing[sn * 4 + 2] - ins_rr;
                    if (charSpacing[sn * 4 + 2] < 2) {
                        charSpacing[sn * 4 + 2] = 0;
                    }
                }
            }
            else if (getDirection() == 2) {
                float h = getHeight();
                float y = getY();
                if (isRepackageOk) {
                    float hosth = host != null && host.getType() == 2 ? (this.availableSpan > 0 ? this.availableSpan : (host.getParent().getHeight() - host.getY())) : host.getHeight();
                    if (y + h > hosth) {
                        float diff = getType() == 1 ? getMinSpacing() : 0;
                        h = Math.max(hosth, h + y - diff) - y;
                    }
                }
                else if (getType() == 1) {
                    h -= getMinSpacing();
                }
                if (charSpacing[sn * 4 + 1] + charSpacing[sn * 4 + 3] > h) {
                    float exceedh = charSpacing[sn * 4 + 1] + charSpacing[sn * 4 + 3] - h;
                    charSpacing[sn * 4 + 3] = h - charSpacing[sn * 4 + 1];
                    float strLen = BorderUtil.computeShadingOverflow(host, floating, layoutContext, null, exceedh);
                    charSpacing[sn * 4 + 3] += strLen;
                    charSpacing[sn * 4 + 3] = charSpacing[sn * 4 + 3] - ins_bb;
                    if (charSpacing[sn * 4 + 3] < 2) {
                        charSpacing[sn * 4 + 3] = 0;
                    }
                }
            }
            else if (isRepackageOk) {
                // Pulls a top edge that lies above this view's origin back to it and then extends
                // it by the allowed overflow. Each step moves y and height oppositely, so the
                // bottom edge stays fixed.
                if (charSpacing[sn * 4 + 1] + getY() < 0) {
                    float d = Math.abs(charSpacing[sn * 4 + 1] + getY());
                    charSpacing[sn * 4 + 1] -= getY();
                    charSpacing[sn * 4 + 3] += getY();
                    d = BorderUtil.computeShadingOverflow(host, floating, layoutContext, null, d);
                    charSpacing[sn * 4 + 1] -= d;
                    charSpacing[sn * 4 + 3] += d;
                    if (charSpacing[sn * 4 + 3] < 2) {
                        charSpacing[sn * 4 + 3] = 0;
                    }
                }
            }
            else if (getType() == 1) {
                // Clamps the top edge to the minimum spacing, then re-extends it by the allowed
                // overflow, keeping the bottom edge fixed; here small heights are not zeroed.
                float minspan = getMinSpacing();
                if (charSpacing[sn * 4 + 1] < minspan) {
                    float rs = minspan - charSpacing[sn * 4 + 1];
                    charSpacing[sn * 4 + 3] -= minspan - charSpacing[sn * 4 + 1];
                    charSpacing[sn * 4 + 1] = minspan;
                    float strLen = BorderUtil.computeShadingOverflow(host, floating, layoutContext, null, rs);
                    charSpacing[sn * 4 + 1] -= strLen;
                    charSpacing[sn * 4 + 3] += strLen;
                }
            }

            sn++;
            floating = floating.getNextView();
        }
    }

}
