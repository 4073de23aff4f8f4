package app.layout;

import android.graphics.Canvas;
import com.android.java.awt.geom.AffineTransform;
import doc.model.api.Document2;
import emo.commonkit.border.CellBorder;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.RowAttrView;
import emo.graphics.objects.SolidObject;
import emo.interfaces.pg.TextAnimationPainter;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.view.AdjustInfo;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.BulletView;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.RowView;
import emo.simpletext.view.ViewSpan;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import layout.view.TextLayoutView;

import java.util.ArrayList;

/**
 * A line of laid-out text. It maps document offsets to screen positions, steps the caret between
 * its children, lays out the borders of its bordered children, and paints attached shapes from the
 * document's auxiliary sheet.
 */
public class LineLayoutView extends BaseView implements RowAttrView, RowView, TextAnimationPainter {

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

    public void setRevision(presentation revi) {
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
    protected void adjustChildBorders(LayoutView parent, DocAttrs attr3, ViewSpan span) {
        byte spaLevel = span.spanType;
        LayoutView childserch = parent.getChildView();
        // maxborder is only reassigned when the condition below holds. A child that fails it
        // reuses the spacing of the last child that passed, or 0 if none has.
        float maxborder = 0;
        short droit = getDirection();
        while (childserch != null) {
            CellBorder borged = (CellBorder) childserch.getBorder();
            if (borged != null) {
                if (attr3 != null && (attr3.borderMode == 0 || (attr3.borderMode == 1
                        && ((((TextLayoutView) childserch).getAttrFlags() & 0x10) != 0)))) {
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
                float deltaY = ((TextLayoutView) childserch).getBaselineOffset(true) - borTemp.getHorizontalOffset();
                baseY = baseY - deltaY - borTemp.topSpace;
                maxy += borTemp.bottomSpace;
                baseX -= childserch.getLeftInset();
                maxx += childserch.getRightInset();
            } else {
                float oCellWidth = ((TextLayoutView) childserch).getBaselineOffset(true) - borTemp.getVerticalOffset();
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
                        float yDeta = ((TextLayoutView) preView).getBaselineOffset(true) - preBor.getHorizontalOffset()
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
                        float xDeta = ((TextLayoutView) preView).getBaselineOffset(true) - preBor.getVerticalOffset();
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
                        float yDeta = ((TextLayoutView) nextView).getBaselineOffset(true) - nextBor.getHorizontalOffset()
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
                        float xDeta = ((TextLayoutView) nextView).getBaselineOffset(true) - nextBor.getVerticalOffset();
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
            // A null attr3 counts as auto-fit.
            if (attr3 != null && !attr3.autoFit) {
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

    protected float availableSpan;
    protected int segmentLength;
    protected int baseOffset;
    protected byte alignMode;
    protected float ascent2;
    private AdjustInfo adjustInfo;

    protected BulletView bulletView;
    protected boolean adjustWidthEnabled;
    private byte alignment;
    private presentation revision;
    private float indentStart;
    private float bottomMargin;
    private boolean hasExtra;
    private ArrayList<Integer> breakPoints = new ArrayList<>();
    private boolean hasSolidObject;
    private int lastIndex;
    private float extraSpace;
    private float contentWidth;
    private boolean breakable;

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
                width = ((SpanView) lay).getSymbolWidth();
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
                        ret.width = pre.getHeight();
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

    public void setModelInfo(BulletView bulletView) {
        this.bulletView = bulletView;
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
            SolidObject shapes = (SolidObject) (ElementUtil.findObject(getDocument().getAuxSheet(), 49, lastIndex));
            // indentStart holds the scale from setObjectScale. At 1 the shape is centred in
            // contentWidth; at any other value it is left-aligned at x 0 and scaled.
            float scale = indentStart;
            AffineTransform orgAf;
            double objScale;
            com.android.java.awt.geom.k.a origin;
            if (scale != 1f) {
                orgAf = graphics.getTransform();
                com.android.java.awt.geom.n bounds = shapes.getFinalShape().getBounds2D();
                double translateX = -bounds.getX();
                objScale = scale * dx;
                // y is placed at the line's y plus the parent's y, both scaled by dx only. The
                // shape's own top offset is scaled by scale * dx.
                double translateY = -(bounds.getY() * objScale) + (getY() + getParent().getY()) * dx;
                origin = new com.android.java.awt.geom.k.a(translateX * objScale, translateY);
            } else {
                float offsetX = (contentWidth - shapes.getWidth()) / 2;
                orgAf = graphics.getTransform();
                com.android.java.awt.geom.n bounds = shapes.getFinalShape().getBounds2D();
                objScale = dx;
                origin = new com.android.java.awt.geom.k.a((-bounds.getX() + offsetX) * objScale,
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
                SolidObject shapes = (SolidObject) (ElementUtil.findObject(getDocument().getAuxSheet(), 49,
                        breakPoints.get(i).intValue()));
                float scale = indentStart;
                float step;
                if (scale != 1f) {
                    AffineTransform afderef = graphics.getTransform();
                    com.android.java.awt.geom.n bounds = shapes.getFinalShape().getBounds2D();
                    double translateX = -bounds.getX();
                    double objScale = scale * dx;
                    double translateY = -(bounds.getY() * objScale);
                    shapes.paint(graphics, objScale, objScale,
                            new com.android.java.awt.geom.k.a(translateX * objScale, translateY + y1 * dx), true, false,
                            false);
                    graphics.setTransform(afderef);
                    step = shapes.getHeight() * indentStart;
                } else {
                    // At scale 1 each shape is centred across contentWidth, like the single object
                    // above.
                    float x1 = (contentWidth - shapes.getWidth()) / 2;
                    AffineTransform afderef = graphics.getTransform();
                    com.android.java.awt.geom.n bounds = shapes.getFinalShape().getBounds2D();
                    double objScale = dx;
                    shapes.paint(graphics, objScale, objScale,
                            new com.android.java.awt.geom.k.a((-bounds.getX() + x1) * objScale,
                                    (-bounds.getY() + y1) * objScale), true, false, false);
                    graphics.setTransform(afderef);
                    step = shapes.getHeight();
                }
                y1 += step;
            }
        }
    }
}
