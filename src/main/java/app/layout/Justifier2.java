/*
 * Justifies one laid-out line by spreading its leftover extent over the justifiable characters,
 * either as a horizontal scale factor or as extra spacing per character, and also answers a few
 * caret and hit-test questions. justifyRow checks its inputs and calls justifyViews, which walks
 * the line's child views three times: it sums extents and character counts through
 * countJustifiable, records each view's styled width, then writes scaleX or extraSpacing into each
 * view's CharAttrs and lays the views out again along the line axis. computeSpacing turns the
 * leftover into a rate rounded to multiples of 0.05 pixel. It calls measureCompression, which
 * leaves a width correction in the static accumulatedWidth, so that pair runs under a lock on the
 * class. The measuring helpers change CharAttrs fields for a moment and put them back before they
 * return.
 */
package app.layout;

import com.android.java.awt.Color;

import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import app.layout.table.view.TableCellView;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.Units;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtil;
import emo.interfacekit.table.FragmentList;
import emo.interfacekit.table.TableSpanUtil;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.ViewSpan;
import emo.table.view.TableRowView;
import emo.table.view.CellView;
import emo.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeUtil;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import layout.view.TextLayoutView;

/**
 * Every member is static, and accumulatedWidth is the only state kept between calls.
 */
public class Justifier2 {

    /**
     * Width correction summed by measureCompression for circled-character views whose wider part
     * swaps when spacing is applied. It is reset at the start of each measureCompression call and
     * read back through getPendingWidth inside the same synchronized block in computeSpacing.
     */
    private static float accumulatedWidth;


    /**
     * A negative autoshape id means the leaf has no autoshape, so the method returns false without
     * asking WPShapeUtil.
     */
    public static boolean isAutoShapeInText(STAttrStyleManager styleManager, Element2 leaf, Document2 doc) {
        int autoShapeOid = styleManager.getAutoshape(leaf.getAttributes());
        if (autoShapeOid >= 0) {
            return WPShapeUtil.isObjectInText(doc, autoShapeOid);
        } else {
            return false;
        }
    }

    /**
     * With a view, true for type 19 views or when the leaf or the view's element is a field.
     * Without a view, true when the leaf is a united character, a field, or has a circled style
     * above 0. False when both are null. countJustifiable uses it to decide whether the line's
     * last character loses its spacing share.
     */
    private static boolean isFieldOrUnitedChar(TextLayoutView view, Element2 leaf, STAttrStyleManager manager) {
        boolean b = true;
        if (view != null) {
            if (!(view.getType() == 19 || ((leaf != null && manager.isField(leaf)) || manager.isField(view.getElement()))))
                b = false;
        } else if (leaf != null) {
            if (!(manager.isUnitedChar(leaf) || manager.isField(leaf) || manager.getCircledCharStyle(leaf) > 0))
                b = false;
        } else {
            b = false;
        }
        return b;
    }

    /**
     * justifyViews leaves a leading type 9 view out of its counting passes, but still adds its
     * extent to the starting position.
     */
    private static boolean isPlaceholderView(LayoutView view) {
        return view.getType() == 9;
    }

    /**
     * Only type 0 and type 13 views can have their trailing spacing cleared, and only they are
     * measured by measureViewWidth.
     */
    private static boolean isSpaceable(TextLayoutView view) {
        return view.getType() == 0 || view.getType() == 13;
    }

    /**
     * Draws a cyan bar 3 device pixels high under a LineLayoutView, but only when the nearest type
     * 3 or 29 ancestor has a direction other than 0 or 1 and that ancestor's own parent is type
     * 29.
     */
    public static void drawMarker(com.android.java.awt.Graphics g, long s, long e, SimpleTextView textView, LayoutView view, float x, float y, float zoom)
    {
        // A view that is not attached to a root draws nothing.
        if(view.getRoot() == null)
            return;

        // Climbs to the nearest type 3 or 29 ancestor, whose direction decides whether anything is
        // drawn. Without such an ancestor the method returns.
        LayoutView parent = view.getParent();
        while (parent != null)
        {
            int type = parent.getType();
            if(type == 3 || type == 29)
                break;
            parent = parent.getParent();
        }
        if(parent == null)
            return;
        // The direction is narrowed through a byte cast before it is compared.
        int direction = (byte) parent.getDirection();

        if(direction != 0 && direction != 1)
        {
            LayoutView superParent = parent.getParent();
            if(superParent != null && superParent.getType() == 29)
            {
                if(!(view instanceof LineLayoutView))
                    return;

                LineLayoutView lineView = (LineLayoutView) view;
                float yOff = 0;
                // When the baseline sits above the bottom edge, the bar is raised 3 device pixels.
                // Otherwise it is raised 1 pixel. The offset is added after zooming.
                if(lineView.getBaseline() < lineView.getHeight())
                {
                    yOff = -3;
                } else {
                    yOff = -1;
                }
                // View coordinates are relative to the caller's origin, so x and y are added
                // before zooming. For example, view x 10, x 5 and zoom 2 put the bar at device x
                // 30.
                float xx = view.getX() + x;
                float yy = view.getY() + y;

                // The caller's colour is saved and restored, so drawing the marker does not change
                // the graphics state.
                Color oldColorValue = g.getColor();
                g.setColor(Color.cyan);
                g.fillRect((int) (xx * zoom), (int) ((yy + view.getHeight()) * zoom + yOff), (int) (view.getWidth() * zoom), 3);
                g.setColor(oldColorValue);
            }
        }
    }


    private static void justifyViews(DocAttrs docAttrs, LayoutState state, ViewSpan viewSpan, LineLayoutView lineView, TextLayoutView viewF,
                              boolean lineTail, int direction, Document2 doc, float space, long endOffset, LayoutView start, TextRunView target)
    {
        // Three measurements of the line's trailing view: all current styling; without extra
        // spacing and the critical rule; and plain, with scale 1 and no spacing. All three are
        // handed to computeSpacing.
        float lastViewWidth = measureViewWidth(doc, viewF, lineView, true, true, true, true);
        float lastViewWidth1 = measureViewWidth(doc, viewF, lineView, true, false, true, false);
        float lastViewWidth2 = measureViewWidth(doc, viewF, lineView, false, false, false, false);
        // lastView is the view that holds the line's last real character. For a type 0 view made
        // only of a trailing marker, that is the previous view.
        TextLayoutView lastView = resolveTrailingSpace(viewF, doc);

        float lineWidth = 0;
        float fullWidth = 0;
        float nullWidth = 0;
        float realWidth = 0;
        float maxWidth = 0;
        int spaceCount = 0;
        int rspaceCount = 0;
        boolean spaceWidthFlag = false;
        // A leading placeholder view is skipped in the counting passes, and the walks begin at its
        // next view.
        boolean flag = isPlaceholderView(start);
        LayoutView _view = flag ? start.getNextView() : start;
        // 第一次遍历计算字符串的空格数量和长度
        while (_view != null && _view.getStartOffset(doc) < endOffset)
        {
            // Once lastView has been handled, spaceWidthFlag stays true. Later views before
            // endOffset are only counted in maxWidth. Direction 2 sums widths and other directions
            // sum heights.
            if(!spaceWidthFlag) {
                TextLayoutView _viewT = (TextLayoutView) _view;
                if(direction == 2) {
                    lineWidth += _view.getWidth();
                } else {
                    lineWidth += _view.getHeight();
                }
                // fullWidth keeps all styling. nullWidth keeps scaleX but drops extraSpacing.
                // realWidth also forces scaleX to 1. The critical flag only matters for type 13
                // views.
                fullWidth += measureTextWidth(doc, _viewT, lineView, true, true, true, true);
                nullWidth += measureTextWidth(doc, _viewT, lineView, true, false, true, false);
                realWidth += measureTextWidth(doc, _viewT, lineView, true, false, false, false);

                spaceWidthFlag = _view == lastView;
                // countJustifiable returns null when a view holds nothing justifiable. sc[0]
                // counts compressible, full-width or paired characters, which computeSpacing
                // weights twice, and sc[1] counts the rest.
                int[] sc = countJustifiable(doc, _viewT, docAttrs, spaceWidthFlag, lineTail);
                if (sc != null && sc.length >= 2) {
                        spaceCount += sc[0];
                        rspaceCount += sc[1];
                }
            }

            _view = _view.getNextView();
            // maxWidth counts the visited views and later sizes oldWidthLen.
            maxWidth += 1;
        }
        // With no views or no justifiable characters, the views are left exactly as laid out.
        if(maxWidth <= 0)
            return;

        if (spaceCount + rspaceCount <= 0)
            return;

        // Removes the gap between the line's current extent and its styled width from the
        // leftover. For example, space 20, lineWidth 300 and fullWidth 290 leave 10.
        space -= lineWidth - fullWidth;
        float[] sw = computeSpacing(doc, start, endOffset, nullWidth, realWidth, spaceCount, rspaceCount,
                space, lastViewWidth, lastViewWidth1, lastViewWidth2);
        // sw[0] equal to 1 selects scaling mode. sw[3] equal to 1 marks the shorter case, where
        // scaleX is reset to 1. sw[1] is either the scale factor or the per-character spacing.
        boolean spaceScale = sw[0] == 1;
        boolean tab = sw[3] == 1;
        float spaceWidth = sw[1];
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();

        // This walk visits the same range as the first pass, so slot k holds the k-th view's
        // width.
        float[] oldWidthLen = new float[(int) maxWidth];

        LayoutView v = flag ? start.getNextView() : start;
        maxWidth = 0;
        spaceWidthFlag = false;
        // 遍历计算所有View的原有宽度
        while (v != null && v.getStartOffset(doc) < endOffset) {
            TextLayoutView t = (TextLayoutView) v;
            // From lastView on, copyPreviousAttrs gives a type 0 view its own CharAttrs when it
            // shares one with the previous view. Clearing its extraSpacing in the next pass then
            // leaves the earlier view untouched.
            if (lastView == t)
                spaceWidthFlag = true;
            if (spaceWidthFlag) {
                copyPreviousAttrs(t);
            }

            // The width is recorded before any attribute changes. The last pass subtracts it to
            // find how much each view grew.
            oldWidthLen[(int) (maxWidth++)] = measureTextWidth(doc, t, lineView, true, true, true, true);
            v = v.getNextView();
        }

        // 遍历设置字符属性
        if(direction == 2) {
            // The layout restarts at the start view's x (direction 2) or y. A leading placeholder
            // keeps its extent, which is added before the first real view.
            fullWidth = start.getX();
            if(!flag) {
                v = start;
            } else {
                lineWidth = start.getWidth();
                fullWidth += lineWidth;
                v = start.getNextView();
            }
        } else {
            fullWidth = start.getY();
            if(!flag) {
                v = start;
            } else {
                lineWidth = start.getHeight();
                fullWidth += lineWidth;
                v = start.getNextView();
            }
        }

        // nullWidth is reused here as the running index into oldWidthLen.
        nullWidth = 0;
        spaceWidthFlag = false;
        while (v != null && v.getStartOffset(doc) < endOffset) {
            TextLayoutView s = (TextLayoutView) v;
            Element2 leaf = v.getElement();
            CharAttrs as = s.getTextModel();
            float oLen = oldWidthLen[(int) (nullWidth++)];
            if (lastView == s)
                spaceWidthFlag = true;

            // In scaling mode, scaleX takes the factor and extraSpacing is cleared, except for
            // united characters. In spacing mode, extraSpacing takes the rate, and the shorter
            // case also resets scaleX to 1.
            as.skipJustify = false;
            if (spaceScale && spaceWidth != 0) {
                as.scaleX = spaceWidth;
                if (!styleManager.isUnitedChar(leaf)) {
                    as.extraSpacing = 0;
                }
            } else {
                as.extraSpacing = spaceWidth;
                if (tab) {
                    as.scaleX = 1;
                }
            }

            // Type 0 and 13 views from lastView onward get no extra spacing, so trailing text does
            // not widen the line's end.
            if (spaceWidthFlag && isSpaceable(s))
                as.extraSpacing = 0;

            TextLayoutView lastViewT = s;
            // The view is remeasured with its new attributes. Type 13 views are then shrunk to
            // fit, and type 19 views recompute their circle widths.
            lastViewWidth = measureTextWidth(doc, s, lineView, true, false, true, true);
            switch (lastViewT.getType())
            {
                case 13:
                    scaleShapeView(doc, (TextRunView3) lastViewT, lastViewWidth);
                    break;
                case 19:
                    ((TextRunView2)lastViewT).measureCircleWidths(doc);
                    break;
            }

            if(direction != 1 && direction != 0) {
                // Each view grows by its measured change. For example, extent 40, old width 38 and
                // new width 41 give 43. The view is placed at the running position, which then
                // advances by that extent.
                lineWidth = lastViewT.getWidth() + lastViewWidth - oLen;
                lastViewT.setX(fullWidth);
                lastViewT.setWidth(lineWidth);
            } else {
                lineWidth = lastViewT.getHeight() + lastViewWidth - oLen;
                lastViewT.setY(fullWidth);
                lastViewT.setHeight(lineWidth);
            }
            fullWidth += lineWidth;

            v = v.getNextView();
        }
    }

    /**
     * Public entry point. It does nothing for a null trailing view, for leftover space of 0 or
     * less, or when the line has no child at its start offset. state, viewSpan and target are
     * passed on unchanged.
     */
    public static void justifyRow(DocAttrs docAttrs, LayoutState state, ViewSpan viewSpan, LineLayoutView lineView, TextLayoutView viewF,
                       boolean lineTail, int direction, Document2 doc, float space, TextRunView target)
    {
        if(viewF == null)
            return;

        if(space <= 0)
            return;

        long endOffset = lineView.getEndOffset(doc);
        LayoutView start = lineView.getChildView(lineView.getStartOffset(doc));
        if(start == null)
            return;

        justifyViews(docAttrs, state, viewSpan, lineView, viewF, lineTail, direction, doc, space, endOffset, start, target);
    }

    /**
     * Only shrinks. When the recorded full width is larger than the target, scaleX becomes their
     * ratio, for example 50 to 40 gives 0.8, and the view remeasures. A view already narrow enough
     * is left as it is.
     */
    private static void scaleShapeView(Document2 doc, TextRunView3 view, float width) {
        float oldWidth = view.getFullWidth();
        if(oldWidth > width) {
            view.getPaintStyle().scaleX = width / oldWidth;
            view.measureText(doc);
        }
    }

    /**
     * For a type 0 view that shares its CharAttrs object with the previous view, installs a copy
     * on this view, keeping its colour and font metrics.
     */
    private static void copyPreviousAttrs(TextLayoutView s) {
        if (s.getType() == 0) {
            TextLayoutView p = (TextLayoutView) s.getPreView();
            if (p != null && p.getTextModel() == s.getTextModel()) {
                CharAttrs cas = p.getTextModel();
                if (cas != null) {
                    cas = cas.copy();
                    ((TextRunView4) s).setStyle(s.getColor(), cas, s.getFontMetrics());
                }
            }
        }
    }

    private static long[] splitUnitedChar(Document2 doc, TextLayoutView view, long s, long e, DocAttrs docAttrs,
                                          Element2 context, AttributeSet2 set) {
        // Splits a united-character run into an above part and a below part. When the style gives
        // a negative length, the above part takes 1 character for runs of up to 2 and 2 characters
        // otherwise, so a 4-character run splits 2 and 2.
        int len = (int) (e - s);
        ESegment text = doc.getText(s, len);
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        EIOCmpstFontMetrics cmpstFontMetrics = view.getFontMetrics();
        CharAttrs as = view.getTextModel();
        boolean multiline = view.isMultiLine();

        int textFlag = view instanceof TextRunView2 ? ((TextRunView2)view).renderFlags : 0;

        // Circled runs and runs that are not united characters return null, and the caller then
        // counts the whole run.
        boolean isUnitedChar = styleManager.isUnitedChar(context);
        if (styleManager.getCircledCharStyle(context) > 0) {
            return null;
        }
        if (!isUnitedChar)
            return null;
        int aboveLen = (int) styleManager.getUnitedCharAboveLength(context);
        if (aboveLen < 0) {
            if (len <= 2) {
                aboveLen = 1;
            } else if (len > 2) {
                aboveLen = 2;
            }
        }
        int belowLen = len - aboveLen;

        float aboveFullWidth = cmpstFontMetrics.charsWidth(text.getChars(), text.getBeginIndex(), aboveLen,
                as, multiline, textFlag);
        float belowFullWidth = 0F;
        if (belowLen > 0) {
            belowFullWidth = cmpstFontMetrics.charsWidth(text.getChars(), text.getBeginIndex() + aboveLen, belowLen, as, multiline, textFlag);
        }

        int index = -1;
        int len1 = len;
        // The wider half wins, and the above half wins ties. If neither half has width, the result
        // is null.
        if (aboveFullWidth >= belowFullWidth && aboveFullWidth > 0) {
            index = text.getBeginIndex();
            len1 = aboveLen;
        } else if (belowFullWidth > 0) {
            index = text.getBeginIndex() + aboveLen;
            len1 = belowLen;
        }
        if (index != -1) {
            // Converts the segment index to a document offset and returns it with that half's
            // length.
            return new long[]{text.docStartOffset + index - text.offset, len1};
        }
        return null;
    }

    private static long[] splitUnitedChars(Document2 doc, TextLayoutView view, long s, long e, Element2 context,
                                           float extraSpacing){
        // Uses the same default split as splitUnitedChar, but compares the halves both with the
        // current extraSpacing and with the proposed one.
        int len = (int) (e - s);
        ESegment text = doc.getText(s, len);
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        int aboveLen = (int) styleManager.getUnitedCharAboveLength(context);
        if (aboveLen < 0) {
            if (len <= 2) {
                aboveLen = 1;
            } else if (len > 2) {
                aboveLen = 2;
            }
        }
        int belowLen = len - aboveLen;

        EIOCmpstFontMetrics cmpstFontMetrics = view.getFontMetrics();
        CharAttrs as = view.getTextModel();
        boolean multiline = view.isMultiLine();

        int textFlag = view instanceof TextRunView2 ? ((TextRunView2)view).renderFlags : 0;

        float aboveFullWidth = cmpstFontMetrics.charsWidth(text.getChars(), text.getBeginIndex(), aboveLen,
                as, multiline, textFlag);
        float belowFullWidth = 0F;
        if (belowLen > 0)
            belowFullWidth = cmpstFontMetrics.charsWidth(text.getChars(), text.getBeginIndex() + aboveLen, belowLen,
                    as, multiline, textFlag);

        // 调节宽度
        float oldLen = as.extraSpacing;
        // The proposed spacing is set only for measuring and is restored below, so the view's
        // attributes are unchanged afterwards.
        as.extraSpacing = extraSpacing;
        float aboveFullWidth1 = cmpstFontMetrics.charsWidth(text.getChars(), text.getBeginIndex(), aboveLen,
                as, multiline, textFlag);
        float belowFullWidth1 = 0F;
        if (belowLen > 0)
            belowFullWidth1 = cmpstFontMetrics.charsWidth(text.getChars(), text.getBeginIndex() + aboveLen, belowLen,
                    as, multiline, textFlag);
        as.extraSpacing = oldLen;
        // Returns null when the same half stays wider under both spacings. Only a swap of the
        // wider half is reported, using the widths under the new spacing.
        if (aboveFullWidth >= belowFullWidth && aboveFullWidth1 >= belowFullWidth1)
            return null;

        if (aboveFullWidth < belowFullWidth && aboveFullWidth1 < belowFullWidth1)
            return null;

        int index = -1;
        int len1 = len;
        if (aboveFullWidth1 >= belowFullWidth1 && aboveFullWidth1 > 0) {
            index = text.getBeginIndex();
            len1 = aboveLen;
        } else if (belowFullWidth1 > 0) {
            index = text.getBeginIndex() + aboveLen;
            len1 = belowLen;
        }
        if (index != -1) {
            return new long[]{text.docStartOffset + index - text.offset, len1};
        }
        return null;
    }

    private static int[] countJustifiable(Document2 doc, TextLayoutView view, DocAttrs docAttrs, boolean lastChar, boolean isLineEnd) {
        // Returns {rc, rsc}: rc counts compressible or full-width characters and paired spaces,
        // and rsc counts the others. It returns null when neither is positive. Type 15 views never
        // count.
        long s = view.getStartOffset(doc);
        long e = view.getEndOffset(doc);

        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        Element2 context = view.getElement();
        Element2 paragraph = doc.getParagraph(s);
        int type = view.getType();

        int textFlag = 0;
        if(type == 0) {
            textFlag = ((TextRunView4) view).getFontFlags();
        } else {
            if(type == 15)
                return null;

            // A circled type 19 view whose circle is wider than its text counts only the circle's
            // characters, all in the second group. A united type 19 view counts only its wider
            // half, as found by splitUnitedChar.
            if(type == 19) {
                if (styleManager.getCircledCharStyle(context) > 0) {
                    TextRunView2 circleView = (TextRunView2)view;
                    EIOCmpstFontMetrics cmpstFontMetrics = view.getFontMetrics();
                    CharAttrs as = view.getTextModel();
                    boolean multiline = view.isMultiLine();

                    char[] circleText = styleManager.getCircle(context).toCharArray();
                    float circleWidth = cmpstFontMetrics.charsWidth(circleText, 0, circleText.length, as, true, 0);

                    ESegment text = doc.getText(s, e - s);
                    float nww = FontCache.getCmpstMetrics(circleView.getDrawFont()).charsWidth(text.getChars(), text.getBeginIndex(), text.getEndIndex() - text.getBeginIndex(),
                            as, multiline, 0);

                    int count = 0;
                    if(circleWidth > nww) {
                        return new int[] {count, count + circleText.length};
                    }
                } else {
                    long[] np = splitUnitedChar(doc, view, s, e, docAttrs, context, paragraph);
                    if (np != null && np.length >= 2) {
                        s = np[0];
                        e = s + np[1];
                    }
                }
            }
        }

        ESegment text = doc.getText(s, e - s);
        long l2 = countCharKinds(doc, text.getChars(), text.getBeginIndex(), text.getEndIndex() - text.getBeginIndex(), view, textFlag, text.docStartOffset - text.offset);
        int rsc = 0;
        int bc = 0;
        if (type == 0) {
            // On the line's last view, a type 0 run that ends in a trailing marker sets bc and
            // pre-subtracts 1 from rsc, so the marker is not counted.
            if (lastChar) {
                if (endsWithSpace(view, doc)) {
                    bc = 1;
                    rsc = -1;
                }
            }
        }
        int rc = 0;

        if (l2 != 0) {
            int rc1 = highInt(l2);
            rc += rc1;
            rsc += lowInt(l2);
        }

        // the last justifiable character of the line gets no extra spacing
        if (rc + rsc >= 1 && lastChar && !isLineEnd) {
            // Steps back over the trailing marker, so the character examined is the last real one.
            long offset = e;
            if (bc != 0) {
                offset--;
            }

            ESegment endOffsetText = doc.getText(offset - 1, 1);
            if (endOffsetText != null && !isFieldOrUnitedChar(view, doc.getLeaf(offset - 1), styleManager)) {
                char last = endOffsetText.first();
                // Removes the last character's share from the group it was counted in: rc for
                // compressible or full-width characters and for paired spaces, and rsc otherwise.
                // Fields and united characters keep their share.
                boolean lastLink = (view.getType() == 0) ? isCompressibleChar(last, view.isMultiLine(), textFlag) : isFullWidthChar(last, view.isMultiLine(), textFlag);
                if (!lastLink) {
                    if (last == ' ') {
                        char c1 = (char) 0;
                        char c = (char) 0;
                        char[] chars = text.getChars();
                        // Finds the neighbours of that last space, skipping the marker, so the
                        // pairing test matches the one countCharKinds used.
                        int end = text.getBeginIndex() + (text.getEndIndex() - text.getBeginIndex()) - 1;
                        int index = end;
                        if (bc != 0) {
                            index--;
                        }
                        int k = index - 1;
                        c1 = k < 0 ? (char) 0 : chars[k];
                        if (index < end) {
                            c = chars[index + 1];
                        }
                        if (isAtTableBoundary(doc, view, text.docStartOffset - text.offset + index, c1, c)) {
                            rc--;
                        } else {
                            rsc--;
                        }
                    } else {
                        rsc--;
                    }
                } else {
                    rc--;
                }
            }
        }
        if (rsc > 0 || rc > 0) {
            return new int[]{rc, rsc};
        }


        return null;
    }

    private static int highInt(long n) {
        // The high 32 bits, which hold the first count of a pair built by packLong.
        return (int) (n >> 32);
    }

    private static int lowInt(long n) {
        // Sign-extends the low 32 bits, so a negative second count survives. For example,
        // packLong(2, -1) gives lowInt -1 and highInt 2.
        return (int) (((n << 32) >> 32));
    }

    private static long packLong(int x, int y) {
        // Masks y to 32 bits so a negative y cannot overwrite x. For example, packLong(3, 5) gives
        // highInt 3 and lowInt 5.
        return ((long) x) << 32 | (long) y & 0xffffffffL;
    }

    private static long measureSegment(Document2 doc, LayoutView view, long start, long end) {
        // The end parameter is passed to getText as a length, and every caller passes a length.
        ESegment text = doc.getText(start, end);

        int textFlag = 0;
		// Empty text and views that are not text views count as 0. Otherwise the font flags come
		// from the field that matches the view type.
		if(text != null && text.length() > 0 && view instanceof TextLayoutView) {
			TextLayoutView lv = (TextLayoutView) view;
			int type = lv.getType();
			if (type == 0) {
				textFlag = ((TextRunView4) view).getFontFlags();
			} else if (type == 19) {
				textFlag = ((TextRunView2) view).renderFlags;
			} else if (type == 13) {
				textFlag = ((TextRunView3) view).fontFlags;
			}
			return countCharKinds(doc, text.getChars(), text.getBeginIndex(), text.getEndIndex() - text.getBeginIndex(),
					lv, textFlag, text.docStartOffset - text.offset);
		}
        return 0L;
    }

    /**
     * Counts the compressible/full-width characters (high int) and the other characters (low int).
     */
    private static long countCharKinds(Document2 doc, char[] text, int offset, int len, TextLayoutView view, int textFlag, long docStart) {
        // Returns 0 for a null or empty array. Otherwise it returns packLong(first group, others).
        long count = 0;

        if (text != null && text.length > 0) {
            // The scan stops at the array's end even if len reaches past it.
            int e = Math.min(offset + len, text.length);
            int cc1 = 0;
            int sc = 0;
            for (; offset < e; offset++) {
                char code = text[offset];
                boolean lastChar = offset == e - 1;
                char nextCode = lastChar ? (char) 0 : text[offset + 1];
                boolean isCJKChar;
                if (view.getType() == 0) {
                    isCJKChar = isCompressibleChar(code, view.isMultiLine(), textFlag);
                } else {
                    isCJKChar = isFullWidthChar(code, view.isMultiLine(), textFlag);
                }
                // A space joins the first group when isAtTableBoundary reports its neighbours as a
                // punctuation pair. For example, "a b" with no pairing gives packLong(0, 3).
                if (isCJKChar || (code == ' ' && isAtTableBoundary(doc, view, docStart + offset, offset == 0 ? (char) 0 : text[offset - 1], nextCode))) {
                    cc1++;
                } else {
                    sc++;
                }
            }
            count = packLong(cc1, sc);
        }

        return count;
    }

    private static boolean isAtTableBoundary(Document2 doc, TextLayoutView view, long offset, char first, char last) {
        // Climbs to the first type 1 ancestor, the enclosing LineLayoutView. Without one, the
        // result is false.
        LayoutView tp = view;
        String family = view.getFontMetrics().normalMetrics.family;
        while (tp != null) {
            int type = tp.getType();
            if (type == 1) {
                break;
            }
            tp = tp.getParent();
        }
        LineLayoutView lineView = tp != null ? (LineLayoutView) tp : null;
        // The offset is made relative to the line. For example, offset 105, line start 100 and
        // line getOffset 3 give 8.
        return lineView != null && lineView.isPunctuationPair(first, last, (int) (offset - lineView.getStartOffset(doc) + lineView.getOffset()), family);
    }

    private static boolean isFullWidthChar(char code, boolean isMultiLineView, int textFlag) {
        // Only the top four bits of FontUtil's flags are compared, against two fixed values.
        int charFlag = FontUtil.getCharFlags(code, isMultiLineView, textFlag);
        int charType = charFlag & 0xf0000000;
        if (charType == 1610612736 || charType == 536870912) {
            return true;
        }
        return false;
    }

    private static boolean isCompressibleChar(char code, boolean isMultiLineView, int textFlag) {
        return FontUtil.isTightChar(code, isMultiLineView, textFlag);
    }

    /**
     * True only for a type 0 run whose last character TableSpanUtil.isTrailingMarker accepts. The
     * run is assumed not to be empty.
     */
    private static boolean endsWithSpace(TextLayoutView view, Document2 doc) {
        if (view.getType() == 13)
            return false;
        if (view.getType() != 0)
            return false;

        ESegment text = doc.getText(view.getStartOffset(doc), view.getEndOffset(doc) - view.getStartOffset(doc));
        int index = text.getBeginIndex() + (text.getEndIndex() - text.getBeginIndex()) - 1;
        return TableSpanUtil.isTrailingMarker(text.getChars()[index]);
    }

    /**
     * Measures the last character of a text run, or the whole text of a shape view.
     */
    private static float measureViewWidth(Document2 doc, TextLayoutView view, LineLayoutView v, boolean fullStyle, boolean critical, boolean extScaleX, boolean extWidth)
    {
        // A type 0 view that is only a trailing marker is measured through its previous view. A
        // null result measures 0.
        TextLayoutView t = view;
        if (view.getType() == 0) {
            t = resolveTrailingSpace(view, doc);
        }
        if (t == null)
            return 0;
        if (!isSpaceable(t))
            return 0;

        t.getType();

        long s = 0;
        long e = 0;
        CharAttrs as = t.getTextModel();

        float w = 0;
        // The four style fields are saved here and restored before the final return. The early
        // return for hidden runs comes before anything is changed.
        float scaleX2 = as.scaleX;
        float extraSpacing2 = as.extraSpacing;
        byte ts2 = as.shapeFlagsA;
        byte ts4 = as.shapeFlagsB;

        if (fullStyle == false) {
            if (as.hidden)
                return 0;
            as.shapeFlagsA = 0;
            as.shapeFlagsB = 0;
        }

        if (extScaleX == false) {
            as.scaleX = 1;
        }

        if (extWidth == false) {
            as.extraSpacing = 0;
        }

        EIOCmpstFontMetrics cmpstFontMetrics = t.getFontMetrics();
        s = t.getStartOffset(doc);
        e = t.getEndOffset(doc);
        boolean multiLine = t.isMultiLine();

        if (t.getType() == 13) {
            TextRunView3 tv = (TextRunView3) t;
            int cs = tv.fontFlags;

            ESegment eText = doc.getText(s, e - s);
            w = cmpstFontMetrics.charsWidth(eText.getChars(), eText.getBeginIndex(), eText.getEndIndex() - eText.getBeginIndex(), as, multiLine, cs);

            // With every flag set, a type 13 width is never below the view's recorded full width,
            // and never below 1.
            if (extScaleX && extWidth && critical) {
                float orignalW = tv.getFullWidth();
                if (orignalW >= w)
                    w = orignalW;
                w = Math.max(w, 1);
            }
        } else {
            int cs = ((TextRunView4) t).getFontFlags();
            ESegment eText = doc.getText(s, e - s);
            float space = cmpstFontMetrics.normalMetrics.charWidth_Latin(' ', as, multiLine, cs);
            float gspace = cmpstFontMetrics.asianMetrics.getExtendSpaceWidth(as);
            char[] text = eText.getChars();
            int i = eText.getBeginIndex() + (eText.getEndIndex() - eText.getBeginIndex()) - 1;
            char c;
            int index;
            // When the original view ends in a trailing marker, the character before the marker is
            // measured instead.
            if (t == view && TableSpanUtil.isTrailingMarker(text[i])) {
                c = text[i - 1];
                index = i - 1;
            } else {
                c = text[i];
                index = i;
            }

            // A final space measures as the Asian extended space when the line reports a
            // punctuation pair around it, and as a Latin space otherwise.
            if (c != ' ') {
                w = cmpstFontMetrics.charWidth(c, as, multiLine, cs);
            } else {

                char first = index < 1 ? (char) 0 : text[index - 1];
                char last = index < i ? text[index + 1] : (char) 0;
                boolean glink = v != null && v.isPunctuationPair(first, last, (int) (t.getStartOffset(doc) - v.getStartOffset(doc) + (i - 1) + v.getOffset()), cmpstFontMetrics.normalMetrics.family);
                w += glink ? gspace : space;
            }
        }

        as.shapeFlagsA = ts2;
        as.shapeFlagsB = ts4;
        as.scaleX = scaleX2;
        as.extraSpacing = extraSpacing2;

        return w;
    }

    private static float measureTextWidth(Document2 doc, TextLayoutView t, LineLayoutView v, boolean fullStyle, boolean critical, boolean extScaleX, boolean extWidth) {
        float w = 0f;
        long s = 0;
        long e = 0;

        // Saves the style fields, changes them according to the flags, measures, and restores
        // them. Types other than 0, 13 and 19 measure 0.
        CharAttrs as = t.getTextModel();
        float scaleX2 = as.scaleX;
        float extraSpacing2 = as.extraSpacing;
        byte ts2 = as.shapeFlagsA;
        byte ts4 = as.shapeFlagsB;
        EIOCmpstFontMetrics cmpstFontMetrics = t.getFontMetrics();

        s = t.getStartOffset(doc);
        e = t.getEndOffset(doc);
        boolean multiLine = t.isMultiLine();

        if (fullStyle == false) {
            if (as.hidden)
                return 0;
            as.shapeFlagsA = 0;
            as.shapeFlagsB = 0;
        }

        if (extScaleX == false) {
            as.scaleX = 1;
        }

        if (extWidth == false) {
            as.extraSpacing = 0;
        }

        int tt = t.getType();
        if (tt == 0) {
            int cs = ((TextRunView4) t).getFontFlags();

            ESegment eText = doc.getText(s, e - s);

            float space = cmpstFontMetrics.normalMetrics.charWidth_Latin(' ', as, multiLine, cs);
            float gspace = cmpstFontMetrics.asianMetrics.getExtendSpaceWidth(as);

            char[] text = eText.getChars();
            int index = 0;
            int x = eText.getBeginIndex();
            int xe = x + (eText.getEndIndex() - eText.getBeginIndex()) - 1;
            // Sums character widths one by one. index counts the characters so that the
            // punctuation-pair offset matches the run's position in the line.
            for (int i = x; i <= xe; i++) {
                char c = text[i];
                char first = (char) 0;
                char last = (char) 0;
                first = i == 0 ? (char) 0 : text[i - 1];
                last = i == xe ? (char) 0 : text[i + 1];

                if (c != ' ') {
                    // A trailing marker at the end of the line's last child adds no width.
                    if (TableSpanUtil.isTrailingMarker(c) && i == xe && t == v.getLastChild()) {
                        index--;
                    } else {
                        w += cmpstFontMetrics.charWidth(c, as, multiLine, cs);
                    }
                } else {
                    boolean glink = v != null && v.isPunctuationPair(first, last, (int) (t.getStartOffset(doc) - v.getStartOffset(doc) + index + v.getOffset()), cmpstFontMetrics.normalMetrics.family);
                    w += glink ? gspace : space;
                }
                index++;
            }
        } else if (tt == 19) {
            TextRunView2 tv = (TextRunView2) t;
            int cs = tv.renderFlags;
            // Type 19 widths come from measureSpecialWidth, which handles united and circled
            // characters.
            w = measureSpecialWidth(doc, s, e, t.getElement(), cmpstFontMetrics, as, multiLine, cs, tv.getDrawFont());
        } else if (tt == 13) {
            TextRunView3 tv = (TextRunView3) t;
            int cs = tv.fontFlags;
            ESegment eText = doc.getText(s, e - s);
            w = cmpstFontMetrics.charsWidth(eText.getChars(), eText.getBeginIndex(), eText.getEndIndex() - eText.getBeginIndex(), as, multiLine, cs);
            // Same rule as in measureViewWidth: with every flag set, the width is at least the
            // recorded full width and at least 1.
            if (extScaleX && extWidth && critical) {
                float orignalW = tv.getFullWidth();
                if (orignalW >= w)
                    w = orignalW;
                w = Math.max(w, 1);
            }
        }

        as.shapeFlagsA = ts2;
        as.shapeFlagsB = ts4;
        as.scaleX = scaleX2;
        as.extraSpacing = extraSpacing2;

        return w;
    }

    private static float measureSpecialWidth(Document2 doc, long s, long e, Element2 leaf, EIOCmpstFontMetrics cmpstFontMetrics, CharAttrs as, boolean multiLine, int cs, EIOCmpstFont drawFont) {
        // The measured text is cut at the end of the document area that contains e.
        long words = Math.min(e, doc.getAreaEndOffset(e)) - s;
        ESegment eText = doc.getText(s, words);

        float w = 0.0F;
        boolean b = doc.getAttributeStyleManager().isUnitedChar(leaf);
        // United characters measure the wider of their two halves. Circled characters measure the
        // wider of the circle string and the text. Any other leaf measures 0.
        if (doc.getAttributeStyleManager().getCircledCharStyle(leaf) <= 0) {
            if (b) {
                float aboveCharW;
                float belowCharW;
                EIOCmpstFontMetrics numFM = FontCache.getCmpstMetrics(drawFont);
                int aboveLen = (int) doc.getAttributeStyleManager().getUnitedCharAboveLength(leaf);
                if (aboveLen < 0) {
                    if (words <= 2) {
                        aboveLen = 1;
                    } else if (words > 2) {
                        aboveLen = 2;
                    }
                }
                aboveCharW = numFM.charsWidth(eText.getChars(), eText.getBeginIndex(), aboveLen, as, multiLine, cs);
                if (words > aboveLen) {
                    int belowEb = aboveLen + eText.getBeginIndex();
                    belowCharW = numFM.charsWidth(eText.getChars(), belowEb, eText.getEndIndex() - belowEb, as, multiLine, cs);
                } else {
                    // With no below part, the below width is that of one ideographic space.
                    belowCharW = numFM.charWidth('\u3000', as, multiLine, cs);
                }
                w = Math.max(aboveCharW, belowCharW);
            }
        } else {
            char[] circleText = doc.getAttributeStyleManager().getCircle(leaf).toCharArray();
            float circleWidth = cmpstFontMetrics.charsWidth(circleText, 0, circleText.length, as, true, cs);
            float nww = FontCache.getCmpstMetrics(drawFont).charsWidth(eText.getChars(), eText.getBeginIndex(), eText.getEndIndex() - eText.getBeginIndex(), as, multiLine, cs);
            w = Math.max(nww, circleWidth);
        }

        return w;
    }

    /**
     * While selecting, the focus is moved back one, so the character before the focus is tested.
     * The result is true when the cell's split view contains the offset and either has no content
     * or holds a view of a type other than 4 at that offset.
     */
    public static boolean isCaretInTable(TableCellView cell, boolean selecting, long focusOffset) {
        if (cell != null) {
            if(selecting) {
                focusOffset--;
            }
            CellView trv = (CellView) cell.getSplitView();
            if (trv != null && !trv.isDispose() && trv.getCellModel().containOffset(focusOffset)) {
                if(!trv.hasContent())
                    return true;
                FragmentList tableModel = trv.getTableModelCopy();
                int cellIndex = tableModel.indexAt(focusOffset, trv.getStrategy().getDocument());
                if(cellIndex != -1) {
                    LayoutView view = tableModel.getViewAt(cellIndex);
                    if(view != null && view.getType() != 4)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * False without a table controller, when an object holding a TextObject is selected but no
     * text object is active, when the controller is not editable, or when a type 18 root forbids
     * editing. Otherwise isCaretInTable decides.
     */
    public static boolean canJustifyAtCaret(TableCellView cell) {
        if (cell != null) {
            SimpleTextView tv = cell.getStrategy().getTableController();
            if (tv == null || cell == null)
                return false;
            SelectionHandler caret = tv.getCaret();
            ShapeObject[] selects = tv.getMediator().getSelectedObjects();
            if(tv.getTextObject() == null && selects != null && selects[0].getDataByPointer() instanceof TextObject)
                return false;

            if (!tv.isEditable()){
            	return false;
            }

            LayoutRoot root = cell.getRoot();
            if (root != null && root.getType() == 18 && !((SimpleRootView) root).isEditAllowed())
                return false;

            final boolean isSelecting = caret.isSelecting();
            final long focusOffset = caret.getFocusOffset();
            return isCaretInTable(cell, isSelecting, focusOffset);
        }
        return false;
    }

    /**
     * Returns the previous view, which may be null, only for a type 0 run made of a single
     * trailing marker. Any other view is returned as it is.
     */
    private static TextLayoutView resolveTrailingSpace(TextLayoutView view, Document2 doc) {
        if (view.getType() != 0)
            return view;
        long start = view.getStartOffset(doc);
        ESegment text = doc.getText(start, view.getEndOffset(doc) - start);
        char[] chars = text.getChars();
        int offset = text.getBeginIndex();
        int last = offset + (text.getEndIndex() - text.getBeginIndex()) - 1;
        if (!TableSpanUtil.isTrailingMarker(chars[last]))
            return view;
        if ((text.getEndIndex() - text.getBeginIndex()) <= 1) {
            return (TextLayoutView) view.getPreView();
        }
        return view;
    }

    /**
     * Snaps the value to a multiple of 0.05. For example, 1.234 becomes 12.34, the fraction 0.34
     * rounds to 0.5, and the result is 1.25. Truncation goes toward zero, so -1.234 gives -1.2.
     */
    private static float roundToTenth(float value) {
        float scaleVal = 10f;
        float scaled = value * scaleVal;
        float scaledInt = (int) scaled;
        float ret = scaled - scaledInt;
        if(ret <= 0.25) {
            ret = 0;
        } else if(ret > 0.75) {
            ret = 1;
        } else {
            ret = 0.5F;
        }

        return (scaledInt + ret) / scaleVal;
    }

    /**
     * Only meaningful right after measureCompression has run inside the lock in computeSpacing.
     */
    private static float getPendingWidth() {
        return accumulatedWidth;
    }

    /**
     * Works in pixels and returns {scaling flag, scale or spacing, rounded remainder, shorter
     * flag}, with spacing and remainder converted back to document units.
     */
    private static float[] computeSpacing(Document2 doc, LayoutView start, long endOffset, float nullWidth, float realWidth, int spaceCount, int rspaceCount, float space, float lastViewWidth, float lastViewWidth1, float lastViewWidth2) {
        float space_spacing = 0;
        float spaceWith2 = 0;
        float realWidth2 = Units.toPixel(space);
        float fullWidth1 = Units.toPixel(nullWidth);
        float realWidth1 = Units.toPixel(lastViewWidth2);
        boolean spaceScale = false;
        boolean shorter = false;
        // When the target fits within the spacing-free width and also within the unscaled width,
        // the run is scaled. For example, 30 over 100 gives 0.3, while 10 over 100 is clamped to
        // 0.15. If it fits only the first, the shorter spacing case is used.
        boolean orignal = realWidth2 <= fullWidth1;
        if (orignal) {
            realWidth = Units.toPixel(realWidth);
            if (realWidth2 <= realWidth) {
                // compress by scaling, but not below 15%
                space_spacing = realWidth2 / realWidth;
                if (space_spacing < 0.15) {
                    space_spacing = 0.15F;
                    realWidth2 = realWidth * 0.15F;
                }
                spaceScale = true;
            } else {
                shorter = true;
            }
        }
        if (!spaceScale) {
            float rateWidth;
            if (!shorter) {
                // First-group characters get two shares each. For example, 10 spare pixels with
                // spaceCount 2 and rspaceCount 6 give 1.0 pixel per share.
                rateWidth = (realWidth2 - fullWidth1) / (spaceCount * 2 + rspaceCount);
            } else {
                rateWidth = (realWidth2 - realWidth - realWidth1) / (spaceCount * 2 + rspaceCount);
                fullWidth1 = realWidth;
            }

            // measureCompression writes the static accumulatedWidth, which is read just after it.
            // The class lock keeps that write and read within one thread.
            synchronized (Justifier2.class) {
                long count = measureCompression(doc, start, endOffset, rateWidth);
                // When the trial rate swaps the wider part of any united or circled run, the
                // counts and the base width are corrected and the rate is computed again.
                if (count != (long) 0) {
                    int cc = highInt(count);
                    int sc = lowInt(count);

                    fullWidth1 += Units.toPixel(getPendingWidth());
                    rspaceCount += sc;
                    spaceCount += cc;
                    rateWidth = (realWidth2 - fullWidth1) / (spaceCount * 2 + rspaceCount);
                }
            }
            rateWidth = roundToTenth(rateWidth);
            space_spacing = Units.fromPixel(rateWidth);
            // The remainder is what rounding the rate leaves unassigned.
            spaceWith2 = Units.fromPixel(roundToTenth(realWidth2 - (fullWidth1 + rateWidth * (spaceCount * 2 + rspaceCount))));
        }
        return new float[]{spaceScale ? 1 : 0, space_spacing, spaceWith2, shorter ? 1 : 0};
    }

    private static long measureCompression(Document2 doc, LayoutView start, long lineend, float space_spacing) {
        long result;
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        int spaceCount = 0;
        int rspaceCount = 0;
        LayoutView _view = start;
        // The correction is cleared before each walk, so it reflects only this line.
        accumulatedWidth = 0;
        while (_view != null && _view.getStartOffset(doc) < lineend) {
            Element2 leaf = _view.getElement();
            long s = _view.getStartOffset(doc);
            long e = _view.getEndOffset(doc);

            if (styleManager.isUnitedChar(leaf)) {
                // A united run whose wider half swaps under the trial spacing moves its counts
                // from the old half to the new one. This happens only when both packed counts are
                // positive.
                long[] np = splitUnitedChars(doc, (TextLayoutView) _view, s, e, leaf, space_spacing);
                if (np != null && np.length >= 2) {
                    long x = np[0];
                    long xe = np[1] + x;
                    // Whichever end the new wider part touches, s and e are narrowed to the other
                    // half, which count2 then measures.
                    if (x == s) {
                        s = xe;
                    } else if (xe == e) {
                        e = x;
                    }
                    long count1 = measureSegment(doc, _view, x, xe - x);
                    long count2 = measureSegment(doc, _view, s, e - s);
                    if (count1 > 0 && count2 > 0) {
                        spaceCount += highInt(count1) - highInt(count2);
                        rspaceCount += lowInt(count1) - lowInt(count2);
                    }
                }
            } else if (_view.getType() == 19 && styleManager.getCircledCharStyle(leaf) > 0) {
                long circleLen_j = Math.min(e, doc.getAreaEndOffset(lineend)) - s;
                ESegment eText = doc.getText(s, circleLen_j);

                TextRunView2 circleView = (TextRunView2) _view;
                int cs = circleView.renderFlags;
                CharAttrs as = circleView.getTextModel();
                float orignalExtraSpacing = as.extraSpacing;
                EIOCmpstFontMetrics fm = circleView.getFontMetrics();
                EIOCmpstFont f = circleView.getDrawFont();
                boolean multiLine = circleView.isMultiLine();
                char[] cattr = styleManager.getCircle(leaf).toCharArray();

                float circleWidth = fm.charsWidth(cattr, 0, cattr.length, as, true, cs);
                float nww = FontCache.getCmpstMetrics(f).charsWidth(eText.getChars(), eText.getBeginIndex(), eText.getEndIndex() - eText.getBeginIndex(), as, multiLine, cs);
                // Each width is measured at the original spacing and at the trial spacing, and
                // extraSpacing is restored after the comparison.
                as.extraSpacing = space_spacing;
                float cc2 = fm.charsWidth(cattr, 0, cattr.length, as, true, cs);
                float nww2 = FontCache.getCmpstMetrics(f).charsWidth(eText.getChars(), eText.getBeginIndex(), eText.getEndIndex() - eText.getBeginIndex(), as, multiLine, cs);

                // the wider of circle and text changes once the spacing is applied
                if (nww > circleWidth && nww2 < cc2) {
                    long count1 = measureSegment(doc, _view, s, circleLen_j);
                    spaceCount -= highInt(count1);
                    rspaceCount += cattr.length - lowInt(count1);

                    as.extraSpacing = 0;
                    float cc3 = fm.charsWidth(cattr, 0, cattr.length, as, true, cs);
                    float nww3 = FontCache.getCmpstMetrics(f).charsWidth(eText.getChars(), eText.getBeginIndex(), eText.getEndIndex() - eText.getBeginIndex(), as, multiLine, cs);

                    accumulatedWidth += (cc3 - nww3);
                } else if (nww < circleWidth && nww2 > cc2) {
                    long count1 = measureSegment(doc, _view, s, circleLen_j);
                    spaceCount = highInt(count1) + spaceCount;
                    rspaceCount += lowInt(count1) - cattr.length;

                    as.extraSpacing = 0;
                    float cc3 = fm.charsWidth(cattr, 0, cattr.length, as, true, cs);
                    float nww3 = FontCache.getCmpstMetrics(f).charsWidth(eText.getChars(), eText.getBeginIndex(), eText.getEndIndex() - eText.getBeginIndex(), as, multiLine, cs);

                    accumulatedWidth += (nww3 - cc3);
                }
                as.extraSpacing = orignalExtraSpacing;
            }
            _view = _view.getNextView();
        }
        // Returns 0 when neither count is positive, and computeSpacing then keeps its first rate.
        // Otherwise the packed halves may still include a negative value.
        if (spaceCount <= 0 && rspaceCount <= 0) {
            result = (long) 0;
        } else {
            result = packLong(spaceCount, rspaceCount);
        }
        return result;
    }


    /**
     * Walks the linked list of bounds and returns true at the first one that intersects the given
     * rectangle. An empty list returns false.
     */
    public static boolean hitTestRects(PooledBounds bnds, float x, float y, float w, float h) {
    	while (bnds != null) {
    		if (TableSpanUtil.rectIntersects(bnds.x, bnds.y, bnds.width, bnds.height, x, y, w, h)) {
    			return true;
    		}
    		bnds = bnds.next;
    	}
    	return false;
	}

}
