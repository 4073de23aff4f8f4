package emo.simpletext.view;

import android.graphics.Canvas;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;
import com.syrotro.office.base.R;

import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.border.BoxBorder;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.dialog.texture.TextureGradientPaint;
import emo.main.MainApp;
import emo.main.Utils;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;

import app.layout.BorderUtil;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import layout.view.TextLayoutView;

public class TextRunView extends BaseView implements TextLayoutView {
    protected byte alignType;
    protected CharAttrs charAttrs;
    protected int fontFlags;
    protected EIOCmpstFontMetrics fontMetrics;
    protected Color fontColor;
    private float extraGap;
    protected byte verticalAlign;
    private float extraSpace;
    protected int length;
    protected int offset;
    public TextEffectAttrs textEffects;
    private float spanOffset;
    private TextureGradientPaint textureCache;
    protected byte viewFlags;
    protected int textIndex;
    protected int styleFlags;

    public TextRunView(Element2 createElement) {
        textIndex = -1;
        element = createElement;
    }

    private float getBaselineAscent() {
        if (fontMetrics != null) {
            if ((viewFlags & 4) != 0) {
                return fontMetrics.getArabicAscent(charAttrs);
            }
            boolean hasAsian;
            boolean hasLatin = (styleFlags & 1) != 0;
            if ((styleFlags & 2) != 0) {
                hasAsian = true;
            } else {
                hasAsian = false;
            }
            if (hasLatin && hasAsian) {
                if (fontMetrics.getAsianHeight(charAttrs) > fontMetrics.getHeight(charAttrs)) {
                    return fontMetrics.getAsianAscent(charAttrs);
                }
                return fontMetrics.getAscent(charAttrs);
            } else if (hasAsian) {
                return fontMetrics.getAsianAscent(charAttrs);
            } else {
                return fontMetrics.getAscent(charAttrs);
            }
        }
        return 0.0f;
    }

    private char[] readChars(Document2 doc, long start, long end, boolean flag) {
        char[] result = null;
        if ((viewFlags & 4) != 0) {
            LayoutView viewModel = getParent();
            long modelStart = start;
            long modelEnd = end;
            while (viewModel != null) {
                if (viewModel.getType() == 3 || viewModel.getType() == 4) {
                    modelStart = viewModel.getElemStart(doc);
                    modelEnd = Math.max(end, viewModel.getElemEnd(doc));
                    break;
                }
                viewModel = viewModel.getParent();
            }
            long size = modelEnd - modelStart;
            char[] chars;
            try {
                chars = doc.getText(modelStart, size).toCharArray();
            } catch (Exception e) {
                return new char[0];
            }
            int startIndex = (int) (start - modelStart);
            int length = (int) (end - start);
            FontUtil.shapeComplexText(chars, startIndex, length, 0, (viewFlags & 8) != 0);
            result = new char[length];
            System.arraycopy(chars, startIndex, result, 0, length);
        } else {
            try {
                if (textIndex == -1 || textIndex + length > element.getLength(doc)) {
                    return doc.getText(start, end - start).toCharArray();
                }
                result = new char[((int) (end - start))];
                System.arraycopy(((Text) element).getChars(), textIndex + ((int) (flag ? 0 : start - getStartOffset(doc))), result, 0, result.length);
            } catch (Exception e) {
                return null;
            }
        }
        return result;
    }

    private long getParentElemStart(Document2 doc) {
        LayoutView parent = getParent();
        while (parent != null) {
            if (parent.getType() != 3 && parent.getType() != 4) {
                parent = parent.getParent();
            } else {
                return parent.getElemStart(doc);
            }
        }
        return 0;
    }

    private RowView getParentRow() {
        return (RowView) getParent();
    }

    private void copyFrom(TextRunView src) {
        fontMetrics = src.fontMetrics;
        charAttrs = src.charAttrs;
        fontColor = src.fontColor;
        viewFlags = src.viewFlags;
        spanOffset = src.spanOffset;
        extraSpace = src.extraSpace;
        this.border = src.border;
        fontFlags = src.fontFlags;
        textIndex = src.textIndex;
        textEffects = src.textEffects != null ? (TextEffectAttrs) src.textEffects.clone() : null;
    }

    private boolean isLineBreakAt(long offset) {
        ESegment seg = getDocument().getText(offset - 1, 1);
        char chr = seg.getChar(seg.offset);
        ESegment.releaseSegment(seg);
        // characters 0x0A..0x0F mark line and paragraph breaks
        return chr >= '\n' && chr <= '\u000f';
    }

    @Override
    public float getTextAscent(Document2 doc) {
        if (fontMetrics == null) {
            return 0.0f;
        }
        if ((viewFlags & 4) != 0) {
            return fontMetrics.getArabicHeight(charAttrs);
        }
        boolean hasLatin;
        boolean hasAsian = true;
        if ((styleFlags & 1) != 0) {
            hasLatin = true;
        } else {
            hasLatin = false;
        }
        if ((styleFlags & 2) == 0) {
            hasAsian = false;
        }
        if (hasLatin && hasAsian) {
            return Math.max(fontMetrics.getAsianHeight(charAttrs), fontMetrics.getHeight(charAttrs));
        }
        if (hasAsian) {
            return fontMetrics.getAsianHeight(charAttrs);
        }
        return fontMetrics.getHeight(charAttrs);
    }

    @Override
    public float computeSpan(Document2 doc, DocAttrs attrs, ViewSpan viewSpan, long start, long end, boolean flag) {
        if ((viewFlags & 2) != 0) {
            return width;
        }
        RowView row = getParentRow();
        char[] chars = getChars2(doc, start, end);
        long elemStart = getStartOffset(doc);
        int offset = elemStart == start ? this.offset : this.offset + ((int) (start - elemStart));
        if ((verticalAlign >> 4) == 0 && (verticalAlign & 15) == 0 && (this.direction != 0 && this.direction != 1)) {
            return TextLayout.measureWidthLimit(chars, fontMetrics, charAttrs, originY, row, offset, (viewFlags & 1) != 0, this.direction, attrs.complexTextNumber, Float.MAX_VALUE, fontFlags);
        }
        return TextLayout.measureTextWidth(chars, fontMetrics, charAttrs, doc, attrs, viewSpan, originY, row, offset, (viewFlags & 1) != 0, this.direction, attrs.complexTextNumber, Float.MAX_VALUE, fontFlags);
    }

    @Override
    public void setWrapped(boolean value) {
        if (value) {
            styleFlags |= 65536;
        } else {
            styleFlags &= -65537;
        }
    }

    @Override
    public void setAlignment(byte align) {
        verticalAlign = align;
    }

    @Override
    public float getSpaceWidth(boolean flag) {
        if (this.border == null) {
            return 0.0f;
        }
        if (this.direction == 0 || this.direction == 1) {
            return ((BoxBorder) this.border).getRightInset();
        }
        return ((BoxBorder) this.border).getBottomInset();
    }

    @Override
    public boolean hasLineBreak() {
        return (styleFlags & 65536) != 0;
    }

    @Override
    public TextEffectAttrs getTextStyle() {
        return textEffects;
    }

    @Override
    public float measureText(Document2 doc, DocAttrs attrs, ViewSpan viewSpan) {
        if ((viewFlags & 2) != 0) {
            return width;
        }
        RowView row = getParentRow();
        char[] chars = getChars2(doc, getStartOffset(doc), getStartOffset(doc) + length);
        if ((verticalAlign >> 4) == 0 && (verticalAlign & 15) == 0 && (this.direction != 0 && this.direction != 1)) {
            return TextLayout.measureWidthLimit(chars, fontMetrics, charAttrs, originY, row, offset, (viewFlags & 1) != 0, this.direction, attrs.complexTextNumber, Float.MAX_VALUE, fontFlags);
        }
        return TextLayout.measureTextWidth(chars, fontMetrics, charAttrs, doc, attrs, viewSpan, originY, row, offset, (viewFlags & 1) != 0, this.direction, attrs.complexTextNumber, Float.MAX_VALUE, fontFlags);
    }

    @Override
    public void setLineSpacing(float height) {
        extraGap = height;
    }

    @Override
    public boolean isLastLine() {
        return (viewFlags & 4) != 0;
    }

    @Override
    public int getLineCount() {
        return textIndex;
    }

    @Override
    public boolean isEmpty() {
        return (viewFlags & 2) != 0;
    }

    @Override
    public boolean isMultiLine() {
        return (viewFlags & 1) != 0;
    }

    @Override
    public byte getVerticalAlign() {
        return verticalAlign;
    }

    @Override
    public byte getAlign() {
        if (isEmpty()) {
            return 3;
        }
        if ((styleFlags & 4) != 0) {
            return 0;
        }
        if ((styleFlags & 8) != 0) {
            return 1;
        }
        if ((styleFlags & 16) != 0) {
            return 2;
        }
        if ((styleFlags & 32) != 0) {
            return 3;
        }
        if ((styleFlags & 64) != 0) {
            return 4;
        }
        return 0;
    }

    @Override
    public void setBreakable(boolean value) {
        viewFlags = (byte) (value ? viewFlags | 4 : viewFlags & 251);
    }

    @Override
    public void setLineIndex(int index) {
        length = index - offset;
    }

    @Override
    public float getLineHeight(Document2 doc) {
        if (fontMetrics == null) {
            return 0.0f;
        }
        if ((viewFlags & 4) != 0) {
            return fontMetrics.getArabicHeight(charAttrs);
        }
        boolean hasLatin;
        boolean hasAsian = true;
        if ((styleFlags & 1) != 0) {
            hasLatin = true;
        } else {
            hasLatin = false;
        }
        if ((styleFlags & 2) == 0) {
            hasAsian = false;
        }
        if (hasLatin && hasAsian) {
            return Math.max(fontMetrics.getAsiaCharSpecialHeight(charAttrs) + fontMetrics.getAsianHeight(charAttrs), fontMetrics.getNoAsiaCharSpecialHeight(charAttrs) + fontMetrics.getHeight(charAttrs));
        }
        if (hasAsian) {
            return fontMetrics.getAsiaCharSpecialHeight(charAttrs) + fontMetrics.getAsianHeight(charAttrs);
        }
        return fontMetrics.getNoAsiaCharSpecialHeight(charAttrs) + fontMetrics.getHeight(charAttrs);
    }

    @Override
    public LayoutView splitView(Document2 doc, long start, long end) {
        TextRunView newView = newInstance(element);
        long elemStart = getParentElemStart(doc);
        newView.setLineNumber((int) (start - elemStart));
        newView.setLineIndex((int) (end - elemStart));
        newView.verticalAlign = verticalAlign;
        newView.direction = this.direction;
        newView.viewFlags = viewFlags;
        newView.alignType = alignType;
        newView.leftInset = this.leftInset;
        newView.rightInset = this.rightInset;
        newView.topInset = this.topInset;
        newView.bottomInset = this.bottomInset;
        newView.copyFrom(this);
        return newView;
    }

    /** A new run of the same kind for the given element (used when the run is split). */
    protected TextRunView newInstance(Element2 element) {
        return new TextRunView(element);
    }

    @Override
    public void setEndOffset(long offset) {
        textIndex = (int) offset;
    }

    @Override
    public float adjustForAlign(byte align, float totalWidth) {
        // U+0640 is the Arabic tatweel (kashida) used to stretch the run
        float kashidaWidth = fontMetrics.charWidth_Complex('\u0640', charAttrs, (viewFlags & 1) != 0, fontFlags);
        if (totalWidth - kashidaWidth > 0.0f) {
            if (align == 0) {
                width += kashidaWidth;
            } else {
                height += kashidaWidth;
            }
        } else {
            kashidaWidth = 0.0f;
        }
        return kashidaWidth;
    }

    @Override
    public void setLineWidth(float width) {
        spanOffset = width;
    }

    @Override
    public float getBaseline() {
        return extraGap;
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        fontMetrics = null;
        fontColor = null;
        charAttrs = null;
        offset = 0;
        length = 0;
        viewFlags = 0;
        extraGap = 0.0f;
        verticalAlign = 0;
        spanOffset = 0.0f;
        extraSpace = 0.0f;
        alignType = 0;
        this.leftInset = 0.0f;
        this.topInset = 0.0f;
        this.rightInset = 0.0f;
        this.bottomInset = 0.0f;
        this.direction = 0;
        fontFlags = 0;
        textIndex = -1;
        styleFlags = 0;
        if (textEffects != null) {
            textEffects.dispose();
            textEffects = null;
        }
        textureCache = null;
    }

    @Override
    public CharAttrs getTextModel() {
        return charAttrs;
    }

    public float[] getFontSpacing() {
        float[] result = new float[3];
        if ((viewFlags & 4) != 0) {
            result[0] = fontMetrics.getArabicAscent(charAttrs);
            result[1] = fontMetrics.getArabicHeight(charAttrs) - result[0];
            return result;
        }
        boolean hasLatin;
        boolean hasAsian;
        if ((styleFlags & 1) != 0) {
            hasLatin = true;
        } else {
            hasLatin = false;
        }
        if ((styleFlags & 2) != 0) {
            hasAsian = true;
        } else {
            hasAsian = false;
        }
        if (hasLatin && hasAsian) {
            result[2] = fontMetrics.getAsiaCharSpecialHeight(charAttrs);
            float noAsiaHeight = fontMetrics.getNoAsiaCharSpecialHeight(charAttrs);
            float asianAscent = fontMetrics.getAsianAscent(charAttrs) + ((result[2] * 2.0f) / 5.0f);
            float latinAscent = fontMetrics.getAscent(charAttrs) + ((2.0f * noAsiaHeight) / 5.0f);
            result[0] = Math.max(asianAscent, latinAscent);
            result[1] = Math.max((fontMetrics.getAsianHeight(charAttrs) + result[2]) - asianAscent, (fontMetrics.getHeight(charAttrs) + noAsiaHeight) - latinAscent);
        } else if (hasAsian) {
            result[2] = fontMetrics.getAsiaCharSpecialHeight(charAttrs);
            result[0] = (fontMetrics.getAsianAscent(charAttrs) + ((result[2] * 2.0f) / 5.0f));
            result[1] = (fontMetrics.getAsianHeight(charAttrs) + result[2]) - result[0];
        } else {
            result[2] = fontMetrics.getNoAsiaCharSpecialHeight(charAttrs);
            result[0] = (fontMetrics.getAscent(charAttrs) + ((result[2] * 2.0f) / 5.0f));
            result[1] = (fontMetrics.getHeight(charAttrs) + result[2]) - result[0];
        }
        return result;
    }

    @Override
    public EIOCmpstFontMetrics getFontMetrics() {
        return fontMetrics;
    }

    @Override
    public int getStartIndex() {
        return length;
    }

    @Override
    public float getAdjustPosition() {
        return charAttrs.adjustPosition;
    }

    @Override
    public float getAlignment(int axis) {
        if (fontMetrics != null && axis == 1) {
            float eldescent;
            float lineHeight;
            if ((viewFlags & 4) != 0) {
                lineHeight = fontMetrics.getArabicHeight(charAttrs);
                eldescent = fontMetrics.getArabicAscent(charAttrs);
            } else {
                boolean useAsianMetrics;
                boolean hasLatin = (styleFlags & 1) != 0;
                boolean hasAsian = (styleFlags & 2) != 0;
                if (hasLatin && hasAsian) {
                    lineHeight = fontMetrics.getAsianHeight(charAttrs);
                    float lineAscent = fontMetrics.getHeight(charAttrs);
                    if (lineHeight > lineAscent) {
                        useAsianMetrics = true;
                    } else {
                        useAsianMetrics = false;
                    }
                    if (useAsianMetrics) {
                        eldescent = fontMetrics.getAsianAscent(charAttrs);
                    } else {
                        eldescent = fontMetrics.getAscent(charAttrs);
                        lineHeight = lineAscent;
                    }
                } else {
                    if (hasAsian) {
                        useAsianMetrics = true;
                    } else {
                        useAsianMetrics = false;
                    }
                    if (useAsianMetrics) {
                        lineHeight = fontMetrics.getAsianHeight(charAttrs);
                        eldescent = fontMetrics.getAsianAscent(charAttrs);
                    } else {
                        lineHeight = fontMetrics.getHeight(charAttrs);
                        eldescent = fontMetrics.getAscent(charAttrs);
                    }
                }
            }
            return eldescent / lineHeight;
        }
        return 0.0f;
    }

    @Override
    public long getElemEnd(Document2 doc) {
        return doc.getLeafEndOffset(getStartOffset(doc));
    }

    @Override
    public long getElemStart(Document2 doc) {
        return doc.getLeafStartOffset(getStartOffset(doc));
    }

    @Override
    public long getEndOffset(Document2 doc) {
        return getStartOffset(doc) + length;
    }

    @Override
    public long getNextVisualPosition(long offset, boolean direction, boolean[] flag, byte mode, float x, float y, boolean isLeftHit, boolean isMoveIn) {
        // a step by coordinate follows the visual direction, a step by offset the logical one
        if (isLeftHit) {
            return getPosStepCoord(offset, direction, mode != 0, flag, isMoveIn);
        }
        return getPosStepOffset(offset, direction, mode != 0, flag, isMoveIn);
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public long getPosStepCoord(long offset, boolean direction, boolean isWord, boolean[] isIn, boolean breakFlag) {
        long pos;
        boolean dir;
        Document2 doc = getDocument();
        if (offset < 0) {
            if (offset == -1) {
                if (this.direction == 1 || this.direction == 3) {
                    dir = true;
                } else {
                    dir = false;
                }
            } else if (this.direction == 0 || this.direction == 2) {
                dir = true;
            } else {
                dir = false;
            }
            if (!dir) {
                isIn[0] = false;
                pos = getEndOffset(doc) - 1;
            } else {
                pos = getStartOffset(doc) + 1;
                if (!breakFlag && isLineBreakAt(pos)) {
                    isIn[0] = false;
                } else {
                    isIn[0] = true;
                }
            }
        } else {
            pos = getPosStepOffset(offset, (this.direction == 1 || this.direction == 3) ? !direction : direction, isWord, isIn, breakFlag);
        }
        return pos;
    }

    @Override
    public long getPosStepOffset(long offset, boolean direction, boolean isWord, boolean[] isIn, boolean breakFlag) {
        Document2 doc = getDocument();
        if (offset == -1) {
            isIn[0] = false;
            return getEndOffset(doc) - 1;
        } else if (offset == -2) {
            long newPos = getStartOffset(doc) + 1;
            if (breakFlag || !isLineBreakAt(newPos)) {
                isIn[0] = true;
                return newPos;
            }
            isIn[0] = false;
            return newPos;
        } else {
            if (direction) {
                offset++;
                if (offset > getEndOffset(doc)) {
                    return -2;
                }
                if (offset == getEndOffset(doc)) {
                    if (!breakFlag && isLineBreakAt(offset)) {
                        return -2;
                    }
                    isIn[0] = true;
                }
                if (offset <= getStartOffset(doc)) {
                    return getStartOffset(doc) + 1;
                }
                return offset;
            }
            offset--;
            if (offset < getStartOffset(doc)) {
                return -1;
            }
            if (offset == getStartOffset(doc)) {
                isIn[0] = false;
            }
            if (offset >= getEndOffset(doc)) {
                return getEndOffset(doc) - 1;
            }
            return offset;
        }
    }

    @Override
    public long getStartOffset(Document2 doc) {
        return getParentElemStart(doc) + ((long) offset);
    }

    @Override
    public int getType() {
        return 50;
    }

    @Override
    public byte getBidiLevel() {
        return 0;
    }

    @Override
    public void setHighlighted(boolean set) {
        viewFlags = (byte) (set ? viewFlags | 2 : viewFlags & 253);
    }

    @Override
    public void setLength(int n) {
    }

    @Override
    public boolean isHidden() {
        return charAttrs.hidden;
    }

    @Override
    public boolean isInPaintArea(float x, float y, float pwidth, float pheight) {
        float vx = originX - this.leftInset;
        float vy = originY - this.topInset;
        float vw = width;
        float vh = height;
        if (this.direction == 0) {
            vw += extraGap;
        } else if (this.direction == 1) {
            vx -= extraGap;
            vw += extraGap;
        } else if (this.direction == 2) {
            vh += extraGap;
        } else {
            vy -= extraGap;
            vh += extraGap;
        }
        if (pheight <= 0.0f || pwidth <= 0.0f || vw < 0.0f || vh < 0.0f) {
            return false;
        }
        float px = x;
        float pw = vw + (originX + this.rightInset);
        float py = y;
        float ph = vh + (originY + this.bottomInset);
        if ((this.direction == 0 || this.direction == 1) && vx < pwidth + px && px < pw) {
            return true;
        }
        if (!(this.direction == 2 || this.direction == 3) || !(vy < pheight + py)) {
            return false;
        }
        if (py < ph) {
            return true;
        }
        return false;
    }

    @Override
    public void paintText(Document2 doc, Element2 element, DocAttrs attrs, ViewSpan viewSpan, LayoutState state) {
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        int docType = doc.getContentType();
        EIOCmpstFont font = FontCache.getCmpstFontFromManagerZoom(this.element, element, sm, false);
        Color theme = sm.getFontColorForView(this.element, element, false, viewSpan.reverseColor, state.defaultColor);
        if (attrs.layoutMode == 1 && docType == 7) {
            int filterAttr = AttributeUtil.getAttr(this.element.getOtherAttr(), 16610);
            short[] otherAttr = sm.getLib().getAttrs(STAttrStyleManager.getElementAttrType(this.element), filterAttr);
            if (otherAttr != null && otherAttr.length > 0) {
                int attr = AttributeUtil.getAttr(otherAttr, -305);
                int fontStyle = 0;
                boolean setBold = false;
                if (!(attr == Integer.MIN_VALUE || (attr & 1) != 1)) {
                    setBold = true;
                }
                if (setBold) {
                    fontStyle = 0 + 2;
                }
                attr = AttributeUtil.getAttr(otherAttr, -306);
                if (attr != Integer.MIN_VALUE && (attr & 1) == 1) {
                    fontStyle++;
                }
                if (fontStyle > 0) {
                    font = FontCache.deriveCmpstFontStyle(font, fontStyle);
                }
                Color themeColor = ColorUtil.toColor(AttributeUtil.getDefaultAttrValue(-303, docType, doc));
                Color setColor = sm.getFontColor(this.element);
                int themeColorTag = AttributeUtil.getAttr(otherAttr, -303);
                if (themeColorTag != Integer.MIN_VALUE && (setColor == null || (themeColor.getRed() == setColor.getRed() && themeColor.getBlue() == setColor.getBlue() && themeColor.getGreen() == setColor.getGreen() && themeColorTag != -2147483647))) {
                    theme = ColorUtil.toColor(themeColorTag);
                }
            }
        }
        fontColor = theme;
        fontMetrics = FontCache.getCmpstMetrics(font);
        fontFlags |= 524288;
        fontFlags |= font.symbol;
        if (attrs.layoutMode == 1) {
            viewFlags = (byte) (viewFlags | 32);
            if (attrs.layoutMode == 1 && (FontFileParseKit.isKnownFontCode(font.asianFont.mark) || FontFileParseKit.isKnownFontCode(font.normalFont.mark))) {
                viewFlags = (byte) (viewFlags | 16);
            }
            if (746792 == font.asianFont.mark || 746792 == font.normalFont.mark) {
                float fontSize = font.asianFont.getFontSize();
                if (fontSize <= 8.0f * Units.pixelScale || fontSize >= 14.0f * Units.pixelScale) {
                    viewFlags = (byte) (viewFlags | 16);
                }
            }
            fontFlags |= 24576;
        } else {
            viewFlags = (byte) (viewFlags & 207);
        }
        if (docType == 15 || docType == 16 || docType == 17) {
            fontFlags |= 512;
        }
        charAttrs = sm.getCharFontAttrsForView(attrs.attrFilter, this.element, element, this.element.getOtherAttr());
        sm.addSSAttr(charAttrs, this.element, element, this.element.getOtherAttr());
        textEffects = sm.getTextEffectAttrsForView(attrs.attrFilter, this.element, element, this.element.getOtherAttr());
        byte flags = viewFlags;
        if (sm.isFarEastScript(this.element, element)) {
            flags = (byte) (flags | 1);
        } else {
            flags = (byte) (flags & 254);
        }
        viewFlags = flags;
        if (sm.getInputUnderlineType(this.element) == 0) {
            charAttrs.underlineType |= 32;
        }
        this.border = BorderUtil.createBorderInfo(doc, element, this);
        if (charAttrs.hidden && attrs.hiddenMode == 0) {
            charAttrs.underlineType = 18;
        }
        if (sm.getTextBidiJoint(this.element) == 1) {
            viewFlags = (byte) (viewFlags | 8);
        } else {
            viewFlags = (byte) (viewFlags & -9);
        }
        this.textureCache = null;
    }

    @Override
    public byte getFlags() {
        return alignType;
    }

    @Override
    public synchronized FloatRectangle modelToView(long offset, boolean after, FloatRectangle r) {
        FloatRectangle modelToView;
        Document2 doc = getDocument();
        FloatRectangle result = getViewBounds(r);
        long start = getStartOffset(doc);
        long end = getEndOffset(doc);
        if (start >= offset || offset >= end) {
            float x;
            float y;
            float height;
            if (offset <= start) {
                if (this.direction == 0) {
                    x = result.x - this.leftInset;
                    y = result.y;
                    height = getTextAscent(doc);
                } else if (this.direction == 1) {
                    x = (result.x + result.width) + this.rightInset;
                    y = result.y;
                    height = getTextAscent(doc);
                } else if (this.direction == 2) {
                    x = result.x;
                    y = result.y - this.topInset;
                    height = getTextAscent(doc);
                } else {
                    x = result.x;
                    y = (result.y + result.height) + this.bottomInset;
                    height = getTextAscent(doc);
                }
            } else {
                if (this.direction == 0) {
                    x = ((result.x + result.width) + extraGap) + this.rightInset;
                    y = result.y;
                    height = getTextAscent(doc);
                } else if (this.direction == 1) {
                    x = (result.x - extraGap) - this.leftInset;
                    y = result.y;
                    height = getTextAscent(doc);
                } else if (this.direction == 2) {
                    x = result.x;
                    y = ((result.y + result.height) + extraGap) + this.bottomInset;
                    height = getTextAscent(doc);
                } else {
                    x = result.x;
                    y = (result.y - extraGap) - this.topInset;
                    height = getTextAscent(doc);
                }
            }
            if (this.direction == 0 || this.direction == 1) {
                result.setBounds(x, y, 0.0f, height);
            } else {
                result.setBounds(x, y, height, 0.0f);
            }
            modelToView = result;
        } else {
            float width;
            float bw;
            float pos;
            RowView row = getParentRow();
            int complexTextNumber = doc.getComplexTextNumber();
            char[] chars = getChars2(doc, start, offset);
            if (chars == null) {
                modelToView = result;
            } else {
                if (this.direction == 0 || this.direction == 1) {
                    width = TextLayout.measureTextWidth(chars, fontMetrics, charAttrs, doc, null, null, originX, row, this.offset, (viewFlags & 1) != 0, this.direction, complexTextNumber, Float.MAX_VALUE, fontFlags);
                    if (getBorder() != null) {
                        bw = ((BoxBorder) getBorder()).getLeftInset();
                    } else {
                        bw = 0.0f;
                    }
                    width += bw;
                    if (doc.getAttributeStyleManager().getFormula(getElement().getAttributes()) == 1) {
                        width += (float) MainApp.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_address_padding_lr);
                    }
                    if (this.direction == 1) {
                        pos = this.width - width;
                    } else {
                        pos = width;
                    }
                    result.setBounds(result.x + pos, result.y, 0.0f, getTextAscent(doc));
                } else {
                    if ((verticalAlign >> 4) != 0 || (verticalAlign & 15) != 0) {
                        width = TextLayout.measureTextWidth(chars, fontMetrics, charAttrs, doc, null, null, originY, row, this.offset, (viewFlags & 1) != 0, this.direction, complexTextNumber, Float.MAX_VALUE, fontFlags);
                    } else {
                        width = TextLayout.measureWidthLimit(chars, fontMetrics, charAttrs, originY, row, this.offset, (viewFlags & 1) != 0, this.direction, complexTextNumber, Float.MAX_VALUE, fontFlags);
                    }
                    if (this.direction == 3) {
                        pos = height - width;
                    } else {
                        pos = width;
                    }
                    result.setBounds(result.x, result.y + pos, getTextAscent(doc), 0.0f);
                }
                modelToView = result;
            }
        }
        return modelToView;
    }

    @Override
    public byte getTabAlign() {
        return viewFlags;
    }

    /** Plain runs keep no tab alignment of their own. */
    @Override
    public void setTabAlign(byte align) {
    }

    protected char[] getChars2(Document2 doc, long start, long end) {
        return readChars(doc, start, end, false);
    }

    @Override
    public void paint(Canvas canvas, GraphicsContext g, ScaleProvider scaleProvider, float x, float y, float zoom) {
        float descent;
        boolean z = false;
        float leftAdjust;
        float rightAdjust;
        if (getDocument() != null) {
            Document2 doc = getDocument();
            RowView row = getParentRow();
            float drawX = originX + x;
            float drawY = originY + y;
            long start = getStartOffset(doc);
            long end = getEndOffset(doc);
            int complexTextNumber = doc.getComplexTextNumber();
            char[] chars = getChars2(doc, start, end);
            if (chars == null) {
                return;
            }
            Color c = getColor();
            if (doc.getAttributeStyleManager().getFormula(getElement().getAttributes()) == 1) {
                g.setPaint(fontColor);
                descent = (float) Utils.dip2px(MainApp.getInstance().getContext(), 3.3f);
                rightAdjust = (float) Utils.dip2px(MainApp.getInstance().getContext(), 3.0f);
                leftAdjust = (float) MainApp.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_address_padding_lr);
                g.fillRoundRect((int) drawX, ((int) drawY) + ((int) rightAdjust), (int) getWidth(), ((int) getHeight()) - (((int) rightAdjust) * 2), (int) descent, (int) descent);
                setFontColor(Color.white);
                drawX += leftAdjust;
            }
            Font oldFont = g.getFont();
            Color oldColor = g.getColor();
            Font font = fontMetrics.getFont();
            if (zoom != 1.0f) {
                font = FontCache.deriveZoomedFont((EIOCmpstFont) font, zoom);
            }
            g.setFont(font, charAttrs);
            if (textEffects != null) {
                float oldWidth;
                TextLineStyle lineStyle;
                TextFillAttrs fillAttrs = textEffects.fill;
                if (fillAttrs == null || fillAttrs.type != 2 || fillAttrs.gradient == null) {
                    oldWidth = 0.0f;
                } else {
                    lineStyle = fillAttrs.gradient;
                    oldWidth = lineStyle.angle;
                    lineStyle.angle = BorderUtil.adjustAngle(this.direction, oldWidth);
                }
                g.setTextEffectAttrs(textEffects);
                TextBorderAttrs b = textEffects.border;
                if (!(b == null || b.lineStyle == null)) {
                    lineStyle = b.lineStyle;
                    float oldLineWidth = lineStyle.angle;
                    b.lineStyle.angle = BorderUtil.adjustAngle(this.direction, oldLineWidth);
                    g.setBorderPaint(FillPaintKit.createGradientFromView(textEffects.border.lineStyle, FontCache.getRect(drawX, drawY, width, height, zoom)));
                    textEffects.border.lineStyle.angle = oldLineWidth;
                }
                fillAttrs = textEffects.fill;
                if (fillAttrs != null) {
                    descent = (float) fillAttrs.type;
                } else {
                    descent = 0.0f;
                }
                if (descent > 0.0f) {
                    Paint p;
                    if (descent == 1.0f) {
                        Paint fp = fillAttrs.solid.paint;
                        if (fp == null) {
                            p = fontColor;
                        } else {
                            p = fp;
                        }
                        g.setPaint(p);
                    } else if (descent == 2.0f) {
                        Rectangle bounds = FontCache.getRect(drawX, drawY, width, height, zoom);
                        if (textureCache == null) {
                            textureCache = FillPaintKit.createGradientFromView(fillAttrs.gradient, bounds);
                        } else {
                            textureCache.setBounds(bounds);
                        }
                        g.setPaint(textureCache);
                        if (fillAttrs.gradient != null) {
                            fillAttrs.gradient.angle = oldWidth;
                        }
                    } else if (descent == 3.0f) {
                        Rectangle bounds = FontCache.getRect(drawX, drawY, width, height, zoom);
                        p = FillPaintKit.createImagePaintFromView(fillAttrs.texture, bounds);
                        g.setPaint(p);
                    } else if (descent == 4.0f) {
                        p = FillPaintKit.createTexturePaintFromView(fillAttrs.pattern);
                        g.setPaint(p);
                    }
                } else {
                    g.setColor(fontColor);
                }
            } else {
                g.setColor(fontColor);
            }
            if (this.direction == 0 || this.direction == 1) {
                drawY += getBaselineAscent();
            } else {
                drawX += getBaselineAscent();
            }
            if (this.direction == 1) {
                drawX += width;
            } else if (this.direction == 3) {
                drawY += height;
            }
            byte tmpFlag = charAttrs.emphasisType;
            charAttrs.emphasisType = (byte) 0;
            boolean isVerticalText = false;
            TextLayout.drawRunMode(chars, chars.length, drawX, drawY, g, fontMetrics, row, offset, 0, this.direction, verticalAlign, (viewFlags & 1) != 0, complexTextNumber, fontFlags, zoom);
            charAttrs.emphasisType = tmpFlag;
            float spanLength = getLayoutSpan((byte) 0);
            if (charAttrs.underlineType >= 99) {
                z = true;
            }
            if (z) {
                drawX += 2.0f;
                spanLength -= 4.0f;
                charAttrs.underlineType = (byte) 2;
            }
            if (charAttrs.underlineType > 1 || charAttrs.emphasisType != (byte) 0) {
                boolean isContinuouslyLine;
                float lineOffset;
                LayoutView nextView = getNextView();
                if (zoom <= 1.0f) {
                    leftAdjust = 2.0f;
                } else {
                    leftAdjust = 2.0f / zoom;
                }
                if ((viewFlags & 32) != 0) {
                    float verticalOffset;
                    if (zoom >= 1.0f) {
                        verticalOffset = 1.0f / zoom;
                    } else {
                        verticalOffset = zoom;
                    }
                    lineOffset = verticalOffset;
                } else {
                    lineOffset = 0.0f;
                }
                if (nextView instanceof TextLayoutView) {
                    CharAttrs refAttr = ((TextLayoutView) nextView).getTextModel();
                    if (refAttr != null && charAttrs != null && refAttr.underlineType == charAttrs.underlineType && ((TextLayoutView) nextView).getBaseline() <= 0.0f) {
                        isContinuouslyLine = true;
                    } else {
                        isContinuouslyLine = false;
                    }
                } else {
                    isContinuouslyLine = false;
                }
                if (this.direction == 0 || this.direction == 1) {
                    isVerticalText = true;
                }
                CharAttrs charAttrs = this.charAttrs;
                EIOCmpstFontMetrics eIOCmpstFontMetrics = fontMetrics;
                float f = isVerticalText ? -1.0f : lineOffset;
                if (!isVerticalText) {
                    lineOffset = 0.0f;
                }
                float sx = drawX - f;
                float sy = drawY - lineOffset;
                float spanX;
                if (isContinuouslyLine && isVerticalText) {
                    spanX = spanLength + leftAdjust;
                } else {
                    spanX = spanLength;
                }
                if (!isContinuouslyLine || isVerticalText) {
                    rightAdjust = -leftAdjust;
                } else {
                    rightAdjust = leftAdjust;
                }
                TextLayout.drawDecoration(this, charAttrs, g, eIOCmpstFontMetrics, sx, sy, x, y, spanX, getLayoutSpan((byte) 1) + rightAdjust, spanOffset, extraSpace, this.direction, verticalAlign, zoom);
            }
            g.setFont(oldFont);
            g.setColor(oldColor);
            setFontColor(c);
            if (textEffects != null) {
                g.setTextEffectAttrs(TextEffectAttrs.NONE);
            }
            g.setBorderPaint(null);
        }
    }

    @Override
    public void setAscent(float value) {
        extraSpace = value;
    }

    @Override
    public void setBidiLevel(byte t) {
        alignType = t;
    }

    @Override
    public void setLineNumber(int num) {
        offset = num;
    }

    public float getSpaceWidth3(boolean ignoreScript) {
        if (!ignoreScript || FontUtil.isAsianFamily(fontMetrics.normalMetrics.family)) {
            return fontMetrics.normalMetrics.charWidth_Latin(' ', charAttrs, (viewFlags & 1) != 0, fontFlags);
        }
        return fontMetrics.asianMetrics.getExtendSpaceWidth(charAttrs);
    }

    @Override
    public int findBreakPosition(Document2 doc, DocAttrs attrs, LayoutState layoutBuffer, ViewSpan viewSpan, float maxSpan, int span, Element2 element) {
        RowView row = getParentRow();
        char[] chars = getChars2(doc, getStartOffset(doc), getStartOffset(doc) + length);
        if ((verticalAlign >> 4) == 0 && (verticalAlign & 15) == 0 && (this.direction != 0 && this.direction != 1)) {
            return TextLayout.layoutSegment(chars, fontMetrics, charAttrs, maxSpan, row, offset, (viewFlags & 1) != 0, attrs.complexTextNumber, this, span, attrs, layoutBuffer, fontFlags);
        }
        return TextLayout.layoutFormulaSegment(chars, fontMetrics, charAttrs, maxSpan, row, offset, (viewFlags & 1) != 0, attrs.complexTextNumber, this, span, fontFlags);
    }

    public void setRunType(byte type) {
    }

    public boolean hasAsianChar() {
        Document2 doc = getDocument();
        long start = getStartOffset(doc);
        char[] chars = getChars2(doc, start, length + start);
        boolean multiLine = (viewFlags & 1) != 0;
        boolean result = false;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != '　' && FontUtil.isAsianChar(chars[i], multiLine)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public float getDescent() {
        if ((viewFlags & 4) != 0) {
            return 0.0f;
        }
        boolean z;
        boolean z2 = true;
        if ((styleFlags & 1) != 0) {
            z = true;
        } else {
            z = false;
        }
        if ((styleFlags & 2) == 0) {
            z2 = false;
        }
        if (z && z2) {
            return Math.max(fontMetrics.getAsiaCharSpecialHeight(charAttrs), fontMetrics.getNoAsiaCharSpecialHeight(charAttrs));
        }
        if (z2) {
            return fontMetrics.getAsiaCharSpecialHeight(charAttrs);
        }
        return fontMetrics.getNoAsiaCharSpecialHeight(charAttrs);
    }

    public void updateScriptFlags(Document2 doc) {
        long start = getStartOffset(doc);
        char[] chars = getChars2(doc, start, length + start);
        boolean multiLine = isMultiLine();
        boolean hasAsian = false;
        boolean hasLatin = false;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '　' || !FontUtil.isAsianChar(chars[i], multiLine)) {
                if ('\n' > chars[i] || chars[i] > '\u000f') {
                    if (hasLatin) {
                        if (hasAsian) {
                            return;
                        }
                    } else {
                        hasLatin = true;
                        styleFlags |= 1;
                    }
                }
            } else if (hasAsian) {
                if (hasLatin) {
                    return;
                }
            } else {
                hasAsian = true;
                styleFlags |= 2;
            }
        }
    }

    @Override
    public synchronized long viewToModel(float x, float y, boolean[] biasReturn, boolean eol) {
        Document2 doc = getDocument();
        if (doc == null) {
            return -1;
        }
        long start = getStartOffset(doc);
        long end = getEndOffset(doc);
        RowView row = getParentRow();
        char[] chars = getChars2(doc, start, end);
        if (chars == null || chars.length < 1) {
            return -1;
        }
        int index;
        char endChar = chars[chars.length - 1];
        float sX = originX;
        float sY = originY;
        if (this.direction == 1) {
            sX += width;
        } else if (this.direction == 3) {
            sY += height;
        }
        if (this.border != null) {
            if (this.direction == 0 || this.direction == 1) {
                sX += this.border != null ? ((BoxBorder) this.border).getLeftInset() : 0.0f;
            } else if (this.direction == 2) {
                sY += this.border != null ? ((BoxBorder) this.border).getTopInset() : 0.0f;
            } else {
                sY -= this.border != null ? ((BoxBorder) this.border).getRightInset() : 0.0f;
            }
        }
        if (this.direction == 2 || this.direction == 3) {
            if ((viewFlags & 2) == 0) {
                int numberType = doc.getComplexTextNumber();
                if ((verticalAlign >> 4) == 0 && (verticalAlign & 15) == 0) {
                    index = TextLayout.findCharIndex(chars, fontMetrics, charAttrs, sY, y, row, offset, this.direction, (viewFlags & 1) != 0, numberType, fontFlags);
                } else {
                    index = TextLayout.findCharIndexRev(chars, fontMetrics, charAttrs, sY, y, row, offset, this.direction, (viewFlags & 1) != 0, numberType, fontFlags);
                }
            } else if (Math.abs(y - originY) < Math.abs((originY + height) - y)) {
                index = 0;
            } else {
                index = 1;
            }
        } else if ((viewFlags & 2) == 0) {
            index = TextLayout.findCharIndexRev(chars, fontMetrics, charAttrs, sX, x, row, offset, this.direction, (viewFlags & 1) != 0, doc.getComplexTextNumber(), fontFlags);
        } else if (Math.abs(x - originX) < Math.abs((originX + width) - x)) {
            index = 0;
        } else {
            index = 1;
        }
        start += (long) index;
        if (start != end) {
            if (start == getParent().getStartOffset(doc) || start == getStartOffset(doc)) {
                biasReturn[0] = false;
            } else {
                biasReturn[0] = getDirection() == 0;
            }
            return start;
        }
        if (endChar < 10 || endChar > 15) {
            biasReturn[0] = true;
            return start;
        }
        if (eol) {
            biasReturn[0] = true;
            return end;
        }
        biasReturn[0] = false;
        return end - 1;
    }

    public boolean isBlankText() {
        if ((viewFlags & 2) != 0 || length > 2) {
            return false;
        }
        Document2 doc = getDocument();
        ESegment seg = doc.getText(getStartOffset(doc), length);
        boolean ret = true;
        for (int i = 0; i < seg.count; i++) {
            char chr = seg.getChar(seg.offset + i);
            if (chr < '\n' || chr > '\u000f') {
                ret = false;
                break;
            }
        }
        ESegment.releaseSegment(seg);
        return ret;
    }

    @Override
    public void setVerticalAlign(byte align) {
        switch (align) {
            case (byte) 0:
                styleFlags |= 4;
                return;
            case (byte) 1:
                styleFlags |= 8;
                return;
            case (byte) 2:
                styleFlags |= 16;
                return;
            case (byte) 3:
                styleFlags |= 32;
                return;
            case (byte) 4:
                styleFlags |= 64;
                return;
            default:
                styleFlags |= 4;
                return;
        }
    }

    @Override
    public Color getColor() {
        return fontColor;
    }

    public void setFontColor(Color c) {
        fontColor = c;
    }
}
