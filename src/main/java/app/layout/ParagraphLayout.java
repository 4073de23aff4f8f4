package app.layout;

import app.solid.SolidLinkUtils;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.LineInfo;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonobj.ChartStyle;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.ViewSpan;
import emo.table.view.FTView;
import emo.wp.funcs.list.BNUtility;
import layout.view.LayoutView;
import layout.view.TextLayoutView;

/**
 * Breaks a paragraph into lines.
 * <p>
 * A paragraph view gets one text run per stretch of a text leaf and one line view per line. The
 * runs are measured and cut by their own break search (the characters that fit in the space left
 * on the line); the cut is then moved back to the last blank of the line, so that words are not
 * split unless a word is wider than the line. A line break character ends the line, the
 * paragraph mark ends the paragraph. Each line is as high as its highest run (ascent plus
 * descent), scaled by the paragraph's line spacing rule: 0 single, 1 one and a half, 2 double,
 * 3 at least the value, 4 exactly the value, 5 a multiple of the single height. The runs of a
 * line are shifted by the paragraph alignment (1 centre, 2 right; the others keep them at the
 * start). The paragraph indents go to the view's left and right insets and its spacing before
 * and after to its top and bottom insets; the first line starts at the special indent (type 1
 * first line, type 2 hanging; in slide text a hanging paragraph's stored left indent is its first
 * line's, as the .pptx and .ppt readers store it). The first line of a list paragraph begins with
 * its number or bullet.
 */
public final class ParagraphLayout {

    /** Option of the run break search: take at least one character on an empty line. */
    private static final int TAKE_FIRST = 16;

    private ParagraphLayout() {
    }

    /**
     * The border and spacing state of the paragraph view para, whose attributes span has just been
     * filled with, for PageLayout's merging of the borders of neighbouring paragraphs: its spacing
     * before and after, whether it has a top border (border flag 1, else 0) and the height its
     * bottom border takes with its distance from the text (the bottom border's width and distance,
     * which the style manager puts in the borders' fillWidth and marginLeft). It is kept on para;
     * the state of previous, the paragraph before, learns here whether its bottom border merges
     * with para (the test PageLayout makes for the last paragraph after its loop). pageState and
     * mode are not needed.
     */
    public static LineInfo prepareLine(LayoutView previous, Paintable para, LayoutState pageState, ViewSpan span,
            short mode) {
        LineInfo line = new LineInfo();
        line.spaceBefore = span.spaceBefore;
        line.spaceAfter = span.spaceAfter;
        ChartStyle borders = span.borders;
        line.borderFlag = borders != null && borders.xValues != null ? 1 : 0;
        line.borderSpan = borders != null && borders.yValues != null ? borders.fillWidth + borders.marginLeft : 0.0F;
        para.setLineInfo(line);
        if (previous instanceof Paintable && ((Paintable) previous).getLineInfo() != null) {
            Element2 prevElement = previous.getElement();
            Document2 doc = previous.getDocument();
            if (prevElement != null && doc != null) {
                AttributeSet2 attrs = prevElement.getAttributes();
                if (doc.getAttributeStyleManager().getParaSpecialType(attrs) == Integer.MIN_VALUE) {
                    ((Paintable) previous).getLineInfo().borderMerged = para.isBorderAttributeSame4Normal(attrs,
                            borders, span.borderStart, span.borderEnd);
                }
            }
        }
        return line;
    }

    /**
     * Lays out the lines of the paragraph view para at (startX, startY) within wrapWidth. The
     * span is filled from the paragraph's attributes here. A table view is laid out by its table
     * layouter instead.
     */
    public static void layoutParagraph(Document2 doc, DocAttrs attrs, LayoutState pageState, ViewSpan span,
            Paintable para, Object floats, Object unused, float startX, float startY, float wrapWidth,
            float maxHeight, long areaEnd, boolean fit, int flags) {
        if (para instanceof FTView) {
            // a table view is laid out as a table (its rows and cells) in the wrap width
            FTView table = (FTView) para;
            if (doc == null || table.getStrategy() == null) {
                return;
            }
            table.getStrategy().tableLayouter.layoutTable(table, doc, attrs, wrapWidth, false);
            table.setLocation(startX + table.getLeftInset(), startY + table.getTopInset());
            table.setInvalidate(false);
            return;
        }
        LayoutView view = (LayoutView) para;
        Element2 paraElem = view.getElement();
        if (doc == null || paraElem == null) {
            return;
        }
        // as for a link range's view: a cache item made once a view, kept in paraCache, held while it is laid out
        PageContainerView paraView = (PageContainerView) para;
        if (paraView.getCacheObj() == null) {
            PooledCacheItem obj = PooledCacheItem.obtain(paraView);
            PageContainerView.paraCache.add(obj);
            paraView.setCacheObj(obj);
        }
        paraView.getCacheObj().prepare();
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        sm.fillParaAttrForView(paraElem, span);
        if (attrs == null) {
            attrs = new DocAttrs();
        }
        if (pageState == null) {
            pageState = new LayoutState();
        }
        // remove the old lines
        LayoutView old = view.getChildView();
        while (old != null) {
            LayoutView next = old.getNextView();
            view.deleteChild(old, false);
            old = next;
        }
        if (span.specialIndentType == 2 && BNUtility.isInPG(doc.getContentType())) {
            // slide text keeps the first line (the bullet) at the left indent and hangs the others by the value
            span.leftIndent += span.specialIndentValue;
        }
        view.setLeftInset(span.leftIndent);
        view.setRightInset(span.rightIndent);
        view.setTopInset(span.spaceBefore);
        view.setBottomInset(span.spaceAfter);
        float width = Math.max(1.0F, wrapWidth - span.leftIndent - span.rightIndent);
        view.setWidth(width);
        view.setLocation(startX + span.leftIndent, startY + view.getTopInset());

        long paraStart = paraElem.getStartOffset(doc);
        long start = paraStart;
        long paraEnd = paraElem.getEndOffset(doc);

        float firstIndent = 0.0F;
        if (span.specialIndentType == 1) {
            firstIndent = span.specialIndentValue;
        } else if (span.specialIndentType == 2) {
            firstIndent = -span.specialIndentValue;
        }

        LineBuilder builder = new LineBuilder(doc, attrs, pageState, span, view, paraElem, paraStart, width);
        builder.startLine(start, firstIndent);
        long p = start;
        while (p < paraEnd) {
            Element2 leaf = doc.getLeaf(p);
            if (leaf == null) {
                break;
            }
            long leafEnd = Math.min(doc.getLeafEndOffset(p), paraEnd);
            if (leafEnd <= p) {
                break;
            }
            // a page break ('\u000f') ends its line, unless the paragraph mark follows it
            long brk = p + doc.getTextString(p, leafEnd - p).indexOf('\u000f');
            if (brk >= p && brk + 2 < paraEnd) {
                builder.addText(leaf, p, brk + 1);
                builder.endLine();
                builder.startLine(brk + 1, 0.0F);
                p = brk + 1;
                continue;
            }
            builder.addText(leaf, p, leafEnd);
            p = leafEnd;
        }
        builder.endLine();
        view.setHeight(builder.y);
        view.setInvalidate(false);
        paraView.getCacheObj().release();
    }

    /** Builds the lines of one paragraph. */
    private static final class LineBuilder {
        final Document2 doc;
        final DocAttrs attrs;
        final LayoutState state;
        final ViewSpan span;
        final LayoutView para;
        final Element2 paraElem;
        final long paraStart;
        final float width;
        LineLayoutView line;
        float lineStartX;
        float x;
        float y;

        LineBuilder(Document2 doc, DocAttrs attrs, LayoutState state, ViewSpan span, LayoutView para,
                Element2 paraElem, long paraStart, float width) {
            this.doc = doc;
            this.attrs = attrs;
            this.state = state;
            this.span = span;
            this.para = para;
            this.paraElem = paraElem;
            this.paraStart = paraStart;
            this.width = width;
        }

        void startLine(long at, float indent) {
            line = PageViewFactory.createLineView(paraElem);
            line.setOriginX((int) (at - paraStart));
            line.setSegmentLength((int) (at - paraStart));
            para.appendChild(line);
            lineStartX = indent;
            x = indent;
            if (at == paraStart) {
                addBullet(indent);
            }
        }

        /**
         * The list number or bullet of the paragraph, which its first line shows at its start (the
         * line's BN view); the text starts after it and its tab space.
         */
        private void addBullet(float indent) {
            STAttrStyleManager sm = doc.getAttributeStyleManager();
            int index = sm.getShowBNIndex(paraElem);
            byte level = sm.getBNLevel(paraElem);
            if (!SolidLinkUtils.hasSolidAtSlot(doc, index, level)) {
                return;
            }
            Object text = BNUtility.getListText(doc, index, level, sm.getParaListSequences(paraElem, level));
            if (text == null) {
                return;
            }
            TextRunView bullet = TextRunView.obtain(paraElem);
            bullet.setParent(line);
            bullet.layout(doc, paraElem, text, index, level, span.leftIndent + indent, 0.0F, -indent, span.direction,
                    (byte) 0, span, state, attrs);
            line.setModelInfo(bullet);
            x += bullet.getTotalWidth();
        }

        /** Adds the text [from, to) of the leaf, breaking lines as needed. */
        void addText(Element2 leaf, long from, long to) {
            TextLayoutView run = newRun(leaf, from, to);
            run.paintText(doc, paraElem, attrs, span, state);
            if (run.isHidden()) {
                // hidden text (a field's code and marks) takes no room on the line
                run.setWidth(0.0F);
                placeRun(run);
                line.setSegmentLength((int) (to - paraStart));
                return;
            }
            while (true) {
                float avail = width - x;
                boolean emptyLine = line.getChildView() == run;
                int result = run.findBreakPosition(doc, attrs, state, span, avail, emptyLine ? TAKE_FIRST : 0,
                        paraElem);
                long runStart = run.getStartOffset(doc);
                long runEnd = run.getEndOffset(doc);
                if (result == 1 && runEnd < to) {
                    long cut = findWordBreak(runStart, runEnd);
                    if (cut > runStart) {
                        runEnd = cut;
                        run.setLineIndex((int) (cut - paraStart));
                        run.setWidth(run.measureText(doc, attrs, span));
                    } else if (!emptyLine && endsWithBlank(run)) {
                        // the word starts this run: move it whole to the next line
                        line.deleteChild(run, true);
                        endLine();
                        startLine(runStart, 0.0F);
                        line.appendChild(run);
                        continue;
                    }
                }
                placeRun(run);
                line.setSegmentLength((int) (runEnd - paraStart));
                if (result == 0 || runEnd >= to) {
                    if (result == 2) {
                        endLine();
                        if (runEnd < paraElem.getEndOffset(doc)) {
                            startLine(runEnd, 0.0F);
                        } else {
                            line = null;
                        }
                    }
                    return;
                }
                // the rest of the leaf goes on a new line
                endLine();
                startLine(runEnd, 0.0F);
                TextLayoutView rest = (TextLayoutView) run.splitView(doc, runEnd, to);
                rest.setEndOffset(-1L);
                line.appendChild(rest);
                rest.paintText(doc, paraElem, attrs, span, state);
                run = rest;
            }
        }

        private TextLayoutView newRun(Element2 leaf, long from, long to) {
            if (line == null) {
                startLine(from, 0.0F);
            }
            TextLayoutView run = (TextLayoutView) PageViewFactory.createLeafView(leaf, doc, from);
            run.setLineNumber((int) (from - paraStart));
            run.setLineIndex((int) (to - paraStart));
            run.setEndOffset(-1L);
            line.appendChild(run);
            return run;
        }

        /** The position after the last blank in [start, end), or start when there is none. */
        private long findWordBreak(long start, long end) {
            ESegment seg = doc.getText(start, end - start);
            try {
                for (int i = seg.count - 1; i > 0; i--) {
                    char c = seg.getChar(seg.offset + i);
                    if (c == ' ' || c == '\t' || c == '\u3000' || c == '-') {
                        return start + i + 1;
                    }
                    if (c >= '\u2e80') {
                        // ideographs may break between any two characters
                        return start + i + 1;
                    }
                }
            } finally {
                ESegment.releaseSegment(seg);
            }
            return start;
        }

        private boolean endsWithBlank(TextLayoutView run) {
            LayoutView pre = run.getPreView();
            if (pre == null) {
                return false;
            }
            long end = pre.getEndOffset(doc);
            if (end <= paraStart) {
                return false;
            }
            char c = doc.getChar(end - 1);
            return c == ' ' || c == '\t' || c == '\u3000';
        }

        private void placeRun(TextLayoutView run) {
            run.setX(x);
            x += run.getWidth();
        }

        /** Sets the heights and places the runs of the current line, and moves y below it. */
        void endLine() {
            if (line == null) {
                return;
            }
            float ascent = 0.0F;
            float descent = 0.0F;
            for (LayoutView v = line.getChildView(); v != null; v = v.getNextView()) {
                TextLayoutView run = (TextLayoutView) v;
                EIOCmpstFontMetrics fm = run.getFontMetrics();
                CharAttrs ca = run.getTextModel();
                if (fm != null && ca != null) {
                    ascent = Math.max(ascent, fm.getAscent(ca));
                    descent = Math.max(descent, fm.getDescent(ca));
                }
                if (run instanceof AutoShapeView) {
                    ascent = Math.max(ascent, run.getTextAscent(doc)); // an inline shape stands on the baseline
                }
            }
            TextRunView bullet = line.getBNView();
            if (bullet != null) {
                ascent = Math.max(ascent, bullet.getAscent());
                descent = Math.max(descent, bullet.getDescent());
            }
            float single = ascent + descent;
            float height;
            switch (span.lineSpacingRule) {
                case 1:
                    height = single * 1.5F;
                    break;
                case 2:
                    height = single * 2.0F;
                    break;
                case 3:
                    height = Math.max(single, span.lineSpacing);
                    break;
                case 4:
                    height = span.lineSpacing;
                    break;
                case 5:
                    height = single * span.lineSpacing;
                    break;
                default:
                    height = single;
                    break;
            }
            float used = x - lineStartX;
            float free = width - x;
            float shift = 0.0F;
            if (span.alignment == 1) {
                shift = free / 2.0F;
            } else if (span.alignment == 2) {
                shift = free;
            }
            for (LayoutView v = line.getChildView(); v != null; v = v.getNextView()) {
                TextLayoutView run = (TextLayoutView) v;
                EIOCmpstFontMetrics fm = run.getFontMetrics();
                CharAttrs ca = run.getTextModel();
                float runAscent = run instanceof AutoShapeView ? run.getTextAscent(doc)
                        : fm != null && ca != null ? fm.getAscent(ca) : ascent;
                float runDescent = run instanceof AutoShapeView ? run.getDescent()
                        : fm != null && ca != null ? fm.getDescent(ca) : descent;
                v.setLocation(v.getX() - lineStartX + (shift > 0 ? shift : 0.0F), ascent - runAscent);
                v.setHeight(runAscent + runDescent);
            }
            if (bullet != null) {
                bullet.setLocation(lineStartX + (shift > 0 ? shift : 0.0F), y + ascent - bullet.getAscent());
            }
            line.setBounds(lineStartX, y, Math.max(used, 0.0F), height);
            y += height;
            line = null;
        }
    }
}
