package app.layout;

import com.android.java.awt.PaintSource;
import emo.commonkit.Units;
import emo.commonkit.border.BoxBorder;
import emo.commonkit.Renderable;
import emo.interfaces.pg.TextAnimationPainter;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.RowView;
import emo.simpletext.view.ViewSpan;
import layout.view.LayoutRoot;
import layout.view.LayoutView;

/**
 * Row view that positions a line's text inside the space its line-spacing rule allots, and builds
 * the shading rectangles painted behind its shaded children.
 */
public class LineLayoutView extends BaseView implements Renderable, RowView, TextAnimationPainter
{
    private float extraSpace;
    /**
     * Shading rectangles, four floats per entry (x, y, width, height), parallel to decorations by
     * index.
     */
    private float[] charSpacing;

    /**
     * One entry per child that has shading, in child order; rebuilt by updateShadings.
     */
    private PaintSource[] decorations;

    protected byte alignMode;

    /**
     * When positive, used in place of the host-derived extent when shading is clipped for a type-2
     * host.
     */
    protected float availableSpan;

    /**
     * Shifts this view and, when non-null, textArea by the extra space the line-spacing rule
     * leaves. Direction 0 grows the left inset and moves x forward; other directions mostly grow
     * the right inset. Grid layout returns early, changing nothing, for rules 3 and 4 with a
     * non-positive lineSpacing.
     */
    protected void adjustLayout(LayoutState layout, ViewSpan lineSpec, AwManager textArea, short layoutDirection, float consumedSpace, float lineHeight, float topMargin) {
        long layoutStart = ElementFactory.getAreaType(getStartOffset(getDocument()));
        // Grid snapping needs snapToGrid, a nonzero gridType, gridEnabled, and an area type other
        // than the two excluded values.
        boolean adjustLineHeightToTextHeight = (lineSpec.snapToGrid && layout.gridType != 0 && layoutStart != 1152921504606846976L
                && layoutStart != 2305843009213693952L && layout.gridEnabled);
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
                    boolean supportedDocument = TextControl.selectRange(getDocument().getContentType());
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
            PaintSource bg = floating.getShading();
            if (bg != null) {
                sn++;
            }
            floating = floating.getNextView();
        }
        decorations = new PaintSource[sn];
        // four values per shaded child: x, y, width, height
        charSpacing = new float[sn * 4];
        sn = 0;

        floating = getChildView();
        LayoutView host = getParent();

        LayoutRoot root = getRoot();
        DocAttrs attrs = null;
        if (root != null) {
            attrs = root.getDocAttrs();
        }
        // fitToParent defaults to true when there is no root or no DocAttrs.
        boolean isRepackageOk = attrs != null ? attrs.fitToParent : true;
        while (floating != null) {
            PaintSource bg = floating.getShading();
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
                charSpacing[sn * 4 + 3] = spanHeight - ins_bb + 0.25f;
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
                    float strLen = ViewHelper.computeShadingOverflow(host, floating, layoutContext, null, exceedw);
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
                    float strLen = ViewHelper.computeShadingOverflow(host, floating, layoutContext, null, exceedh);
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
                    d = ViewHelper.computeShadingOverflow(host, floating, layoutContext, null, d);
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
                    float strLen = ViewHelper.computeShadingOverflow(host, floating, layoutContext, null, rs);
                    charSpacing[sn * 4 + 1] -= strLen;
                    charSpacing[sn * 4 + 3] += strLen;
                }
            }

            sn++;
            floating = floating.getNextView();
        }
    }
}
