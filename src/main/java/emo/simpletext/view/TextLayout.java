package emo.simpletext.view;

import app.docview.textrun.ParagraphView;
import app.layout.PageRenderer;
import com.android.java.awt.Color;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;
import com.syrotro.office.base.R;

import doc.props.DocPropertyTables;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import layout.view.TextLayoutView;
import emo.commonkit.Units;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.EmojiUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.i18n.BidiUtils;
import emo.ebeans.Theme;
import emo.interfacekit.table.TableSpanUtil;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.STAttrStyleManager;

import java.text.Bidi;

public class TextLayout {
        private static long[] offsetCache;
        public static final char[] TATWEEL_CHARS = {'\u0640'};

        public static final int findCharIndex(char[] c, FontMetrics m, CharAttrs atts, float startX, float width, RowView d, int offset, short tl, boolean asianPunc, int digitMode, int flags) {
            return findCharIndexByMode(c, m, atts, startX, width, d, offset, true, tl, asianPunc, digitMode, flags);
        }

        public static final int findCharIndexByMode(char[] c, FontMetrics m, CharAttrs atts, float startX, float width, RowView d, int offset, boolean nearest, short tl, boolean asianPunc, int digitMode, int flags) {
            if (tl == 2) {
                return findCharIndexLtr(c, m, atts, startX, width, d, offset, nearest, asianPunc, digitMode, flags);
            }
            return findCharIndexBackward(c, m, atts, startX, width, d, offset, nearest, asianPunc, digitMode, flags);
        }

        public static final int findCharIndexLtr(char[] c, FontMetrics m, CharAttrs atts, float startX, float width, RowView d, int offset, boolean nearest, boolean asianPunc, int digitMode, int flags) {
            if (width <= startX) {
                return 0;
            }
            EIOCmpstFontMetrics cm = FontCache.getCmpstMetricsFor(m.getFont());
            float charHeight = cm.getHeight(atts);
            float asianHeight = cm.asianMetrics.getHeight(atts);
            int len = c.length;
            float curwidth = startX;
            for (int i = 0; i < len; i++) {
                char ch = c[i];
                boolean islast = i == len - 1;
                char nextChar = islast ? '\0' : c[i + 1];
                float prevWidth;
                if (digitMode != 2 || !Character.isDigit(ch)) {
                    prevWidth = curwidth;
                    if (FontUtil.isAsianChar(ch, asianPunc, flags)) {
                        curwidth = prevWidth + cm.getHeight(atts);
                    } else if (ch == ' ') {
                        char pre = i == 0 ? '\0' : c[i - 1];
                        if (d != null && d.isPunctuationPair(pre, nextChar, offset + i, cm.normalMetrics.family)) {
                            curwidth = prevWidth + asianHeight;
                        } else {
                            curwidth = prevWidth + charHeight;
                        }
                    } else if (!FontUtil.isSpaceLike(ch) && ch != '\t') {
                        if (isPrintable(ch)) {
                            if (FontUtil.isArabic(ch)) {
                                curwidth = prevWidth + cm.charWidth_Complex(ch, atts, asianPunc, flags);
                                int extend;
                                if (d != null) {
                                    extend = d.getMappedValue(offset + i);
                                } else {
                                    extend = 0;
                                }
                                if (extend != 0) {
                                    // the top byte holds the number of kashida glyphs
                                    int kashidaCount = (extend & ~0xffffff) >> 24;
                                    if (kashidaCount != 0) {
                                        curwidth += cm.charWidth_Complex('\u0640', atts, asianPunc, flags) * kashidaCount;
                                    }
                                }
                            } else {
                                curwidth = prevWidth + cm.getHeight(atts);
                                if (d != null && atts.kerning) {
                                    curwidth += d.getKerningAdjust(offset + i, ch, nextChar, atts, cm.normalMetrics, islast);
                                }
                            }
                        } else {
                            curwidth = prevWidth;
                        }
                    } else {
                        curwidth = prevWidth + charHeight;
                    }
                } else {
                    if (flags != 512) {
                        FontUtil.convertDigits(c, i, 1, digitMode);
                        ch = c[i];
                    }
                    float next = (FontUtil.isNormalFont(ch) ? cm.normalMetrics.charWidth(ch, atts, asianPunc, flags)
                            : cm.charWidth(ch, atts, asianPunc, flags)) + curwidth;
                    prevWidth = curwidth;
                    if (d != null && atts.kerning) {
                        next += d.getKerningAdjust(offset + i, ch, nextChar, atts, cm.normalMetrics, islast);
                    }
                    curwidth = next;
                }
                if (isWithinTolerance(width, prevWidth, 5) && isWithinTolerance(width, curwidth, 1)) {
                    if (nearest && !(width - prevWidth < curwidth - width)) {
                        return i + 1;
                    }
                    return i;
                }
            }
            return len;
        }

        public static final float measureWidthLimit(char[] c, FontMetrics m, CharAttrs atts, float startX, RowView d, int offset, boolean asianPunc, short tl, int digitMode, float widthLimit, int flags) {
            EIOCmpstFontMetrics cm = FontCache.getCmpstMetricsFor(m.getFont());
            float charHeight = cm.getHeight(atts);
            float asianHeight = cm.asianMetrics.getHeight(atts);
            int len = c.length;
            float curwidth = startX;
            for (int i = 0; i < len; i++) {
                char ch = c[i];
                boolean islast = i == len - 1;
                char nextChar = islast ? '\0' : c[i + 1];
                if (digitMode == 2 && Character.isDigit(ch)) {
                    if (flags != 512) {
                        FontUtil.convertDigits(c, i, 1, digitMode);
                        ch = c[i];
                    }
                    curwidth += cm.getHeight(atts);
                } else if (!FontUtil.isAsianChar(ch, asianPunc, flags)) {
                    if (ch == ' ') {
                        char pre = i == 0 ? '\0' : c[i - 1];
                        if (d != null && d.isPunctuationPair(pre, nextChar, offset + i, cm.normalMetrics.family)) {
                            curwidth += asianHeight;
                        } else {
                            curwidth += charHeight;
                        }
                    } else if (!FontUtil.isSpaceLike(ch) && ch != '\t') {
                        if (isPrintable(ch)) {
                            if (FontUtil.isArabic(ch)) {
                                curwidth += cm.getHeight(atts);
                                int extend;
                                if (d != null) {
                                    extend = d.getMappedValue(offset + i);
                                } else {
                                    extend = 0;
                                }
                                if (extend != 0) {
                                    int kashidaCount = (extend & ~0xffffff) >> 24;
                                    if (kashidaCount != 0) {
                                        curwidth += cm.getHeight(atts) * kashidaCount;
                                    }
                                }
                            } else {
                                curwidth += cm.getHeight(atts);
                                if (d != null && atts.kerning) {
                                    curwidth += d.getKerningAdjust(offset + i, ch, nextChar, atts, cm.normalMetrics, islast);
                                }
                            }
                        }
                    } else {
                        curwidth += charHeight;
                    }
                } else {
                    curwidth += cm.getHeight(atts);
                }
                if (curwidth - startX > widthLimit) {
                    break;
                }
            }
            return curwidth - startX;
        }

        public static final int findCharIndexRev(char[] c, FontMetrics m, CharAttrs atts, float startX, float width, RowView d, int offset, short tl, boolean asianPunc, int digitMode, int flags) {
            return findCharIndexRevByMode(c, m, atts, startX, width, d, offset, true, tl, asianPunc, digitMode, flags);
        }

        public static final int findCharIndexRevByMode(char[] c, FontMetrics m, CharAttrs atts, float startX, float width, RowView d, int offset, boolean nearest, short tl, boolean asianPunc, int digitMode, int flags) {
            if (tl != 0 && tl != 2) {
                return findCharIndexReverseLatin(c, m, atts, startX, width, d, offset, nearest, asianPunc, digitMode, flags);
            }
            return findCharIndexNormal(c, m, atts, startX, width, d, offset, nearest, asianPunc, digitMode, flags);
        }

        public static final float measureTextWidth(char[] c, FontMetrics m, CharAttrs atts, Document2 model, DocAttrs manager, ViewSpan host, float startX, RowView d, int offset, boolean asianPunc, short tl, int digitMode, float widthLimit, int flags) {
            if (c.length == 0) {
                return 0.0F;
            }
            EIOCmpstFontMetrics cm = FontCache.getCmpstMetricsFor(m.getFont());
            float spaceWidth = cm.charWidth_Latin(' ', atts, asianPunc, flags);
            float extendSpaceWidth = cm.asianMetrics.getExtendSpaceWidth(atts);
            int len = c.length;
            float curwidth = startX;
            int codePoint = 0;
            for (int i = 0; i < len; i++) {
                char ch = c[i];
                boolean islast = i == len - 1;
                boolean findSur;
                if (Character.isHighSurrogate(ch) && i + 1 < len && Character.isLowSurrogate(c[i + 1])) {
                    islast = i == len - 2;
                    codePoint = Character.toCodePoint(ch, c[i + 1]);
                    findSur = true;
                } else {
                    findSur = false;
                }
                char nextChar = islast && !findSur ? '\0' : c[i + 1];
                if (digitMode == 2 && Character.isDigit(ch)) {
                    if (flags != 512) {
                        FontUtil.convertDigits(c, i, 1, digitMode);
                        ch = c[i];
                    }
                    curwidth += FontUtil.isNormalFont(ch) ? cm.normalMetrics.charWidth(ch, atts, asianPunc, flags)
                            : cm.charWidth(ch, atts, asianPunc, flags);
                } else if (FontUtil.isAsianChar(ch, asianPunc, flags)) {
                    curwidth += findSur ? FontUtil.getCodePointWidth(cm, codePoint, atts, flags)
                            : FontUtil.getCharWidthFor(cm, ch, atts, asianPunc, flags);
                    if (findSur) {
                        i++;
                    }
                } else if (ch == ' ') {
                    char pre = i == 0 ? '\0' : c[i - 1];
                    if (d != null && d.isPunctuationPair(pre, nextChar, offset + i, cm.normalMetrics.family)) {
                        curwidth += extendSpaceWidth;
                    } else {
                        curwidth += spaceWidth;
                    }
                } else if (!FontUtil.isSpaceLike(ch) && ch != '\t') {
                    if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                        if (isPrintable(ch)) {
                            if (FontUtil.isArabic(ch)) {
                                curwidth += cm.charWidth_Complex(ch, atts, asianPunc, flags);
                                int extend;
                                if (d != null) {
                                    extend = d.getMappedValue(offset + i);
                                } else {
                                    extend = 0;
                                }
                                if (extend != 0) {
                                    int kashidaCount = (extend & ~0xffffff) >> 24;
                                    if (kashidaCount != 0) {
                                        curwidth += cm.charWidth_Complex('\u0640', atts, asianPunc, flags) * kashidaCount;
                                    }
                                }
                            } else {
                                curwidth += FontUtil.getLatinWidth(cm, ch, atts, asianPunc, flags, FontUtil.isNoBreakSpace(ch, flags));
                            }
                        }
                    } else {
                        curwidth += 8.0F;
                    }
                } else {
                    curwidth += spaceWidth;
                }
                if (curwidth - startX > widthLimit) {
                    break;
                }
            }
            return curwidth - startX;
        }

        public static int layoutFormulaSegment(char[] c, EIOCmpstFontMetrics m, CharAttrs atts, float startX, RowView d, int offset, boolean asianPunc, int digitMode, TextLayoutView view, int options, int flags) {
            float spaceWidth = m.normalMetrics.charWidth_Latin(' ', atts, asianPunc, flags);
            float extendSpaceWidth = m.asianMetrics.getExtendSpaceWidth(atts);
            boolean checkFirst = isBitSet(options, 4);
            int len = c.length;
            int result = 0;
            float curwidth = 0.0F;
            float prevWidth = 0.0F;
            int valign = -1;
            int codePoint = 0;
            int n = 0;
            while (n < len) {
                char ch = c[n];
                boolean islast = n == len - 1;
                boolean findSur;
                if (Character.isHighSurrogate(ch) && n + 1 < len && Character.isLowSurrogate(c[n + 1])) {
                    islast = n == len - 2;
                    findSur = true;
                } else {
                    findSur = false;
                }
                char nextChar = islast && !findSur ? '\0' : c[n + 1];
                if (findSur) {
                    codePoint = Character.toCodePoint(ch, nextChar);
                    Character.toChars(codePoint);
                    flags |= 0x400;
                } else {
                    flags &= ~0x400;
                }
                measure: {
                    if (digitMode == 2 && Character.isDigit(ch)) {
                        if (flags != 512) {
                            FontUtil.convertDigits(c, n, 1, digitMode);
                            ch = c[n];
                        }
                        curwidth += FontUtil.isNormalFont(ch) ? m.normalMetrics.charWidth(ch, atts, asianPunc, flags)
                                : m.charWidth(ch, atts, asianPunc, flags);
                        valign = 0;
                    } else if (EmojiUtil.isEmoji(ch)) {
                        int emojiLen = EmojiUtil.getEmojiLength(c, n);
                        curwidth += m.charsWidth_emoji(c, n, n + emojiLen - 1, atts, asianPunc, flags);
                        if (emojiLen > 1) {
                            n += emojiLen - 1;
                        }
                    } else if (!FontUtil.isAsianChar(ch, asianPunc, flags)) {
                        if (ch == ' ') {
                            if (valign != 0) {
                                valign = 1;
                            }
                            char pre = n == 0 ? '\0' : c[n - 1];
                            if (d != null && d.isPunctuationPair(pre, nextChar, offset + n, m.normalMetrics.family)) {
                                curwidth += extendSpaceWidth;
                            } else {
                                curwidth += spaceWidth;
                            }
                        } else if (FontUtil.isSpaceLike(ch)) {
                            curwidth += spaceWidth;
                            valign = valign == 0 ? 0 : 1;
                        } else if (ch == '\t') {
                            curwidth += spaceWidth;
                            valign = valign == 0 ? 0 : 3;
                        } else {
                            if (!isPrintable(ch)) {
                                if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                                    if ((ch == '\f' || ch == '\u000e' || ch == '\u000f') && valign != 0) {
                                        valign = 2;
                                    }
                                    break measure;
                                }
                                // a line break ends the segment
                                valign = valign != 0 ? 2 : valign;
                                n++;
                                view.setLineSpacing(8.0F);
                                result = 2;
                                break;
                            }
                            if (FontUtil.isArabic(ch)) {
                                curwidth += m.arabMetrics.charWidth_Complex(ch, atts, asianPunc, flags);
                                int extend;
                                if (d != null) {
                                    extend = d.getMappedValue(offset + n);
                                } else {
                                    extend = 0;
                                }
                                if (extend != 0) {
                                    int kashidaCount = (extend & ~0xffffff) >> 24;
                                    if (kashidaCount != 0) {
                                        curwidth += m.charWidth_Complex('\u0640', atts, asianPunc, flags) * kashidaCount;
                                    }
                                }
                            } else {
                                curwidth += FontUtil.getLatinWidth(m, ch, atts, asianPunc, flags, FontUtil.isNoBreakSpace(ch, flags));
                            }
                            valign = 0;
                        }
                    } else {
                        valign = valign != 0 && ch == '\u3000' ? 1 : 0;
                        curwidth += findSur ? FontUtil.getCodePointWidth(m, codePoint, atts, flags)
                                : FontUtil.getCharWidthFor(m, ch, atts, asianPunc, flags);
                        if (findSur) {
                            n++;
                        }
                    }
                }
                if (!isWithinTolerance(view.getDocument().getAttributeStyleManager().getFormula(view.getElement().getAttributes()) == 1
                        ? curwidth + MainApp.getInstance().getContext().getResources()
                        .getDimensionPixelSize(R.dimen.ss_formula_bar_address_padding_lr) * 2 : curwidth, startX, 4)) {
                    n++;
                    prevWidth = curwidth;
                    continue;
                }
                if (checkFirst && n == 0) {
                    n++;
                    prevWidth = curwidth;
                } else if (d.isPunctuationOverflowAllowed()) {
                    Document2 document = view.getDocument();
                    int contentType = document.getContentType();
                    int type = contentType != 0 || (view.getStartOffset(document) & ~0xffffffffL) != 5764607523034234880L
                            ? contentType : 13;
                    if (FontUtil.isHangingPunctuation(c[n], type)) {
                        n++;
                        prevWidth = curwidth;
                    }
                }
                if (findSur) {
                    n++;
                }
                result = 1;
                break;
            }
            float finalWidth = view.getDocument().getAttributeStyleManager().getFormula(view.getElement().getAttributes()) == 1
                    ? prevWidth + MainApp.getInstance().getContext().getResources()
                    .getDimensionPixelSize(R.dimen.ss_formula_bar_address_padding_lr) * 2 : prevWidth;
            view.setVerticalAlign((byte) valign);
            view.setLineIndex(offset + n);
            short direction = view.getDirection();
            if (direction != 0 && direction != 1) {
                view.setHeight(finalWidth);
            } else {
                view.setWidth(finalWidth);
            }
            return result;
        }

        public static int layoutSegment(char[] c, EIOCmpstFontMetrics m, CharAttrs atts, float startX, RowView d, int offset, boolean asianPunc, int digitMode, TextLayoutView view, int options, DocAttrs manager, LayoutState sink, int flags) {
            boolean checkFirst = isBitSet(options, 4);
            float charHeight = m.normalMetrics.getHeight(atts);
            int len = c.length;
            float curwidth = 0.0F;
            float prevWidth = 0.0F;
            int n = 0;
            int result;
            while (true) {
                if (n >= len) {
                    result = 0;
                    break;
                }
                char ch = c[n];
                if (digitMode == 2 && Character.isDigit(ch)) {
                    if (flags != 512) {
                        FontUtil.convertDigits(c, n, 1, digitMode);
                        ch = c[n];
                    }
                    curwidth += charHeight;
                } else if (!FontUtil.isAsianChar(ch, asianPunc, flags) && ch != ' ' && !FontUtil.isSpaceLike(ch) && ch != '\t') {
                    if (!isPrintable(ch)) {
                        if (ch == '\u000b' || ch == '\n' || ch == '\r') {
                            n++;
                            view.setLineSpacing(8.0F);
                            result = 2;
                            break;
                        }
                    } else if (FontUtil.isArabic(ch)) {
                        curwidth += charHeight;
                        int extend;
                        if (d != null) {
                            extend = d.getMappedValue(offset + n);
                        } else {
                            extend = 0;
                        }
                        if (extend != 0) {
                            int kashidaCount = (extend & ~0xffffff) >> 24;
                            if (kashidaCount != 0) {
                                curwidth += m.getHeight(atts) * kashidaCount;
                            }
                        }
                    } else {
                        curwidth += charHeight;
                    }
                } else {
                    curwidth += charHeight;
                }
                if (!isWithinTolerance(curwidth, startX, 4)) {
                    n++;
                    prevWidth = curwidth;
                    continue;
                }
                if (!checkFirst || n != 0) {
                    if (d.isPunctuationOverflowAllowed()) {
                        Document2 document = view.getDocument();
                        int contentType = document.getContentType();
                        int type = contentType == 0 && (view.getStartOffset(document) & ~0xffffffffL) == 5764607523034234880L
                                ? 13 : contentType;
                        if (FontUtil.isHangingPunctuation(c[n], type)) {
                            n++;
                            prevWidth = curwidth;
                        }
                    }
                } else {
                    n++;
                    prevWidth = curwidth;
                }
                result = 1;
                break;
            }
            view.setLineIndex(offset + n);
            short direction = view.getDirection();
            if (direction != 0 && direction != 1) {
                view.setHeight(prevWidth);
            } else {
                view.setWidth(prevWidth);
            }
            return result;
        }

        public static final float clamp(float a, float b, float v) {
            if (v < a) {
                return a;
            }
            if (v > b) {
                return b;
            }
            return v;
        }

        public static void fillWithPaint(GraphicsContext g, float x, float y, float width, float height, float scaleFactor, LayoutRoot root, Paint ptn) {
            Paint tmpPtn = g.getPaint();
            g.setPaint(ptn);
            g.fillRect(0, 0, (int) (width * scaleFactor), (int) (height * scaleFactor));
            g.setPaint(tmpPtn);
        }

        public static float adjustForAlignment(float startX, float span, int align, int charKind, int tl, EIOCmpstFontMetrics fm, CharAttrs atts, char ch, boolean asianPunc, int flags, boolean noBreakSpace) {
            float oldSpacing = atts.spacing;
            float curwidth = 0.0F;
            if (oldSpacing > 0.0F) {
                // measure the glyph without character spacing
                atts.spacing = 0.0F;
                if (charKind == 0) {
                    if (tl != 0) {
                        curwidth = fm.charWidth_Asian(ch, atts, asianPunc, flags);
                    } else {
                        curwidth = FontUtil.getCharWidthFor(fm, ch, atts, asianPunc, flags);
                    }
                } else if (charKind == 1) {
                    if (tl == 2) {
                        if ((flags & 0x10) == 0) {
                            if ((flags & 1) != 0 && FontUtil.isLatinOverride(ch, flags)) {
                                curwidth = fm.arabMetrics.charWidth_Latin(ch, atts, asianPunc, flags);
                            } else {
                                curwidth = fm.charWidth_Latin(ch, atts, asianPunc, flags);
                            }
                        } else {
                            curwidth = fm.charWidth_Reserved(ch, atts, asianPunc);
                        }
                    } else if (tl != 1 && tl != 3) {
                        curwidth = FontUtil.getLatinWidth(fm, ch, atts, asianPunc, flags, noBreakSpace);
                    } else if ((flags & 0x10) == 0) {
                        curwidth = fm.charWidth_Latin(ch, atts, asianPunc, flags);
                    } else {
                        curwidth = fm.charWidth_Reserved(ch, atts, asianPunc);
                    }
                } else if (charKind == 2) {
                    if (FontUtil.isNormalFont(ch)) {
                        curwidth = fm.normalMetrics.charWidth(ch, atts, asianPunc, flags);
                    } else {
                        curwidth = fm.charWidth(ch, atts, asianPunc, flags);
                    }
                }
                if (align == 1) {
                    float padding = (span - curwidth) / 2.0F;
                    startX = tl == 3 ? startX - padding : startX + padding;
                } else {
                    startX = align == 2 ? span - curwidth + startX : startX;
                }
                atts.spacing = oldSpacing;
            }
            return startX;
        }

        public static boolean isPrintable(char ch) {
            if (ch >= '\u001e' && ch <= '~') {
                return true;
            }
            return (ch < '\n' || ch > '\u000f') && ch != '\uffff' && !FontUtil.isControlChar(ch)
                    && !FontUtil.isZeroWidth(ch);
        }

        public static boolean isWithinTolerance(float from, float to, int operator) {
            float unit = Units.unitSize;
            int iFrom = (int) (from / unit * 20.0F + 0.025);
            int iTo = (int) (to / unit * 20.0F + 0.025);
            switch (operator) {
                case 1:
                    return iFrom < iTo;
                case 2:
                    return iFrom <= iTo;
                case 3:
                    return iFrom == iTo;
                case 4:
                    return iFrom > iTo;
                case 5:
                    return iFrom >= iTo;
                case 6:
                    return iFrom != iTo;
                default:
                    return false;
            }
        }

        public static int withBit(int state, int mask, boolean enable) {
            int statemask = 1 << mask;
            if (enable) {
                return statemask | state;
            }
            return state & (~statemask);
        }

        private static final float drawRunLtr(char[] c, int count, float x, float y, GraphicsContext g, EIOCmpstFontMetrics fm, RowView d, int offset, int showType, byte direction, boolean asianPunc, int digitMode, int flags, float scale) {
            CharAttrs atts = g.getFontAttr();
            float spaceWidth = fm.charWidth_Latin(' ', atts, asianPunc, flags);
            float extendSpaceWidth = fm.asianMetrics.getExtendSpaceWidth(atts);
            Rectangle clip = g.getClipBounds();
            int right = (int) ((clip.x + clip.width + 0.5F) / scale);
            boolean underlineInput = (atts.underlineType & 0x20) != 0;
            long inputPos = -1L;
            Color bakColor;
            if (underlineInput && (inputPos = offsetCache()[0]) >= 0L) {
                bakColor = g.getColor();
            } else {
                bakColor = null;
            }
            boolean required;
            boolean hasHighlight;
            if (d != null) {
                required = d.getAlignMode() == 3;
                hasHighlight = d.getAlignMode() == 4;
            } else {
                required = false;
                hasHighlight = false;
            }
            float startX = x;
            float extra = 0.0F;
            float kerning = 0.0F;
            float spanStart = 0.0F;
            float r = 0.0F;
            char[] surrogateChars = null;
            boolean colorChanged = false;
            int i = 0;
            int spaceCount = 0;
            int codePoint = 0;
            while (i < count && !(x > right)) {
                char ch = c[i];
                int lastIndex = count - 1;
                boolean islast = i == lastIndex;
                boolean findSur;
                if (Character.isHighSurrogate(ch) && i + 1 < count && Character.isLowSurrogate(c[i + 1])) {
                    islast = i == count - 2;
                    findSur = true;
                } else {
                    findSur = false;
                }
                // text after the input position is drawn in the input color
                if (inputPos >= 0L && !colorChanged && inputPos <= offset + i) {
                    g.setColor(Theme.shadowColor);
                    colorChanged = true;
                }
                char nextChar = islast && !findSur ? '\0' : c[i + 1];
                if (findSur) {
                    codePoint = Character.toCodePoint(ch, nextChar);
                    surrogateChars = Character.toChars(codePoint);
                    flags |= 0x400;
                } else {
                    flags &= ~0x400;
                }
                if (digitMode == 2 && Character.isDigit(ch)) {
                    if (hasHighlight) {
                        extra = d.getExtraWidth(offset + i);
                    } else {
                        extra = 0.0F;
                    }
                    if (d != null && atts.kerning) {
                        kerning = d.getKerningAdjust(offset + i, ch, nextChar, atts, fm.normalMetrics, islast);
                    } else {
                        kerning = 0.0F;
                    }
                    if (flags != 512) {
                        FontUtil.convertDigits(c, i, 1, digitMode);
                        ch = c[i];
                    }
                    r = FontUtil.isNormalFont(ch) ? fm.normalMetrics.charWidth(ch, atts, asianPunc, flags)
                            : fm.charWidth(ch, atts, asianPunc, flags);
                    x += r + extra + kerning;
                    if (FontUtil.isCjkChar(ch)) {
                        g.drawCharsInAsianFont(c, i, 1, startX, y, r, 0.0F, (short) 0, flags, scale);
                    } else if (FontUtil.isNormalFont(ch)) {
                        g.drawCharsInNormalFont(c, i, 1, startX, y, r, 0.0F, (short) 0, flags, scale);
                    } else {
                        g.drawCharsInNormalFont(c, i, 1, startX, y, r, 0.0F, (short) 0, flags, scale);
                    }
                } else if (EmojiUtil.isEmoji(ch)) {
                    int emojiLen = EmojiUtil.getEmojiLength(c, i);
                    if (hasHighlight) {
                        extra = d.getExtraWidth(offset + i);
                    }
                    if (d != null && atts.kerning) {
                        kerning = d.getKerningAdjust(offset + i, ch, nextChar, atts, fm.normalMetrics, islast);
                    }
                    r = fm.charsWidth_emoji(c, i, i + emojiLen - 1, atts, asianPunc, flags);
                    x += r + extra + kerning;
                    g.drawEmojiCharsInNoramFont(c, i, emojiLen, startX, y, r, extra, (short) 0, flags, scale);
                    i = emojiLen > 1 ? i + (emojiLen - 1) : i;
                } else if (FontUtil.isAsianChar(ch, asianPunc, flags)) {
                    if (FontUtil.isRtl(ch)) {
                        g.setCharDirection((byte) (direction & 0xf));
                    } else if (FontUtil.isNeutral(ch)) {
                        g.setCharDirection(direction);
                    } else {
                        g.setCharDirection((byte) (direction >> 4));
                    }
                    if (!required && !hasHighlight) {
                        extra = 0.0F;
                    } else {
                        extra = d.getExtraWidth(offset + i);
                    }
                    r = findSur ? FontUtil.getCodePointWidth(fm, codePoint, atts, flags)
                            : FontUtil.getCharWidthFor(fm, ch, atts, asianPunc, flags);
                    x += r + extra;
                    if (ch != '\u3000' && ch != '\u2003') {
                        if (FontUtil.isPunctuation(ch)) {
                            g.drawCharsInAsianFont(c, i, 1, startX, y, r, 0.0F, (short) 0, flags, scale);
                        } else if (findSur && surrogateChars.length >= 2) {
                            g.drawCharsInAsianFont(surrogateChars, 0, 2, startX, y, r, 0.0F, (short) 0, flags, scale);
                        } else {
                            g.drawCharsInAsianFont(c, i, 1, startX, y, r, 0.0F, (short) 0, flags, scale);
                        }
                    } else {
                        g.drawFullwidthSpace(startX, y, 1, false, showType, x - startX, scale);
                    }
                    g.setCharDirection((byte) 0);
                    i = findSur ? i + 1 : i;
                } else {
                    if (ch == ' ') {
                        if (!required && !hasHighlight) {
                            extra = 0.0F;
                        } else {
                            extra = d.getExtraWidth(offset + i);
                        }
                        spaceCount++;
                        if (spaceCount == 1) {
                            spanStart = x;
                        }
                        char pre = i == 0 ? '\0' : c[i - 1];
                        x += d != null && d.isPunctuationPair(pre, nextChar, offset + i, fm.normalMetrics.family) ? extendSpaceWidth + extra
                                : spaceWidth + extra;
                        if (i == lastIndex || c[i + 1] != ' ') {
                            g.drawSpace(spanStart, y, spaceCount, false, showType, x - spanStart, 0, (short) 0, scale);
                            spaceCount = 0;
                        }
                    } else if (!FontUtil.isSpaceLike(ch)) {
                        if (ch == '\t') {
                            float tabEnd = x + spaceWidth;
                            g.drawTab(x, y, tabEnd - x, (short) 0, 0, scale);
                            x = tabEnd;
                        } else if (ch != '\n' && ch != '\r') {
                            if (ch == '\u000b') {
                                g.drawTextBreak(x, y, (short) 0, false, scale);
                                x += 8.0F;
                            } else if (ch == '\f') {
                                if (d != null) {
                                    d.paintBreakMark(null, g, x, y, offset + i, (byte) 2, (short) 0, direction, scale);
                                }
                            } else if (ch == '\u000e') {
                                if (d != null) {
                                    d.paintBreakMark(null, g, x, y, offset + i, (byte) 1, (short) 0, direction, scale);
                                }
                            } else if (ch != '\u000f') {
                                if (ch != '\uffff') {
                                    if (FontUtil.isControlChar(ch)) {
                                        g.drawUnicodeCtrlChar(ch, x, y, false, true, scale);
                                    } else if (FontUtil.isArabic(ch)) {
                                        int extend;
                                        if (d != null) {
                                            extend = d.getMappedValue(offset + i);
                                        } else {
                                            extend = 0;
                                        }
                                        if (extend != 0) {
                                            // top byte: kashida count, next byte: side to draw them on
                                            int kashidaCount = (~0xffffff & extend) >> 24;
                                            int side = (0xff0000 & extend) >> 16;
                                            if (side == 1) {
                                                char[] tatweel = {'\u0640'};
                                                int k = 0;
                                                while (k < kashidaCount) {
                                                    float tatweelWidth = fm.charWidth_Complex(tatweel[0], atts, asianPunc, flags);
                                                    x += tatweelWidth;
                                                    g.drawCharsInArabFont(tatweel, 0, 1, startX, y, tatweelWidth, (short) 0, flags, scale);
                                                    k++;
                                                    startX = x;
                                                }
                                            }
                                            r = fm.charWidth(ch, atts, asianPunc, flags);
                                            x += r;
                                            g.drawCharsInArabFont(c, i, 1, startX, y, r, (short) 0, flags, scale);
                                            if (side == 2) {
                                                char[] tatweel = {'\u0640'};
                                                int k = 0;
                                                while (k < kashidaCount) {
                                                    r = fm.charWidth_Complex(tatweel[0], atts, asianPunc, flags);
                                                    g.drawCharsInArabFont(tatweel, 0, 1, x, y, r, (short) 0, flags, scale);
                                                    k++;
                                                    x += r;
                                                }
                                            }
                                        } else {
                                            if (!FontUtil.isZeroWidth(ch)) {
                                                r = fm.charWidth(ch, atts, asianPunc, flags);
                                                x += r;
                                            }
                                            g.drawCharsInArabFont(c, i, 1, startX, y, r, (short) 0, flags, scale);
                                        }
                                        extra = 0.0F;
                                        kerning = 0.0F;
                                    } else {
                                        if (hasHighlight) {
                                            extra = d.getExtraWidth(offset + i);
                                        } else {
                                            extra = 0.0F;
                                        }
                                        if (d != null && atts.kerning) {
                                            kerning = d.getKerningAdjust(offset + i, ch, nextChar, atts, fm.normalMetrics, islast);
                                        } else {
                                            kerning = 0.0F;
                                        }
                                        boolean isNobreakSpace = FontUtil.isNoBreakSpace(ch, flags);
                                        r = FontUtil.getLatinWidth(fm, ch, atts, asianPunc, flags, isNobreakSpace);
                                        x += r + extra + kerning;
                                        if (isNobreakSpace) {
                                            g.drawNoBreakSpace(ch, startX, y, r, (short) 0, scale);
                                        } else if (!Character.isISOControl(ch)) { // a note mark (U+0002) or an anchor (U+0008) keeps its place undrawn
                                            g.drawCharsInNormalFont(c, i, 1, startX, y, r, 0.0F, (short) 0, flags, scale);
                                        }
                                    }
                                }
                            } else if (d != null) {
                                d.paintBreakMark(null, g, x, y, offset + i, (byte) 0, (short) 0, direction, scale);
                            }
                        } else {
                            g.drawReturn(x, y, (short) 0, false, scale);
                            x += 8.0F;
                        }
                    } else {
                        if (!required && !hasHighlight) {
                            extra = 0.0F;
                        } else {
                            extra = d.getExtraWidth(offset + i);
                        }
                        spaceCount++;
                        if (spaceCount == 1) {
                            spanStart = x;
                        }
                        x += spaceWidth + extra;
                        if (i == lastIndex || !FontUtil.isSpaceLike(c[i + 1])) {
                            g.drawSpace(spanStart, y, spaceCount, false, showType, x - spanStart, 1, (short) 0, scale);
                            spaceCount = 0;
                        }
                    }
                }
                i++;
                startX = x;
            }
            if (colorChanged && bakColor != null) {
                g.setColor(bakColor);
            }
            return x;
        }

        private static final float drawRunRtl(char[] c, int count, float x, float y, GraphicsContext g, EIOCmpstFontMetrics fm, RowView d, int offset, int showType, byte direction, boolean asianPunc, int digitMode, int flags, float scale) {
            CharAttrs atts = g.getFontAttr();
            float spaceWidth = fm.charWidth_Latin(' ', atts, asianPunc, flags);
            float extendSpaceWidth = fm.asianMetrics.getExtendSpaceWidth(atts);
            int left = (int) (g.getClipBounds().x / scale);
            boolean required;
            boolean hasHighlight;
            if (d != null) {
                required = d.getAlignMode() == 3;
                hasHighlight = d.getAlignMode() == 4;
            } else {
                required = false;
                hasHighlight = false;
            }
            float startX = x;
            float spanStart = 0.0F;
            float kerning = 0.0F;
            float r = 0.0F;
            int spaceCount = 0;
            for (int i = 0; i < count && !(x < left); i++) {
                char ch = c[i];
                int lastIndex = count - 1;
                boolean islast = i == lastIndex;
                char nextChar = islast ? '\0' : c[i + 1];
                if (digitMode == 2 && Character.isDigit(ch)) {
                    float extra;
                    if (hasHighlight) {
                        extra = d.getExtraWidth(offset + i);
                    } else {
                        extra = 0.0F;
                    }
                    if (d != null && atts.kerning) {
                        kerning = d.getKerningAdjust(offset + i, ch, nextChar, atts, fm.normalMetrics, islast);
                    }
                    if (flags != 512) {
                        FontUtil.convertDigits(c, i, 1, digitMode);
                        ch = c[i];
                    }
                    if (FontUtil.isNormalFont(ch)) {
                        r = fm.normalMetrics.charWidth(ch, atts, asianPunc, flags);
                    } else {
                        r = fm.charWidth(ch, atts, asianPunc, flags);
                    }
                    float moved = x - (r + extra + kerning) - 0.0F;
                    float compress;
                    if (d != null) {
                        compress = d.getJustifyOffset(offset + i, 0.0F, null, null, null);
                    } else {
                        compress = 0.0F;
                    }
                    x = moved - compress;
                    int align;
                    float drawX;
                    if (islast && d != null && (align = d.findCharPosition(offset + i)) != 0) {
                        drawX = adjustForAlignment(x, r, align, 2, 1, fm, atts, ch, asianPunc, flags, false);
                    } else {
                        drawX = x;
                    }
                    if (FontUtil.isCjkChar(ch)) {
                        g.drawCharsInAsianFont(c, i, 1, drawX, y, r + kerning - compress, extra, (short) 0, flags, scale);
                    } else if (FontUtil.isNormalFont(ch)) {
                        g.drawCharsInNormalFont(c, i, 1, drawX, y, r + kerning - compress, extra, (short) 0, flags, scale);
                    } else {
                        g.drawCharsInNormalFont(c, i, 1, drawX, y, r + kerning - compress, extra, (short) 0, flags, scale);
                    }
                    startX = x;
                } else if (FontUtil.isAsianChar(ch, asianPunc, flags)) {
                    if (FontUtil.isRtl(ch)) {
                        g.setCharDirection((byte) (direction & 0xf));
                    } else if (FontUtil.isNeutral(ch)) {
                        g.setCharDirection(direction);
                    } else {
                        g.setCharDirection((byte) (direction >> 4));
                    }
                    float extra = !required && !hasHighlight || d == null ? 0.0F : d.getExtraWidth(offset + i);
                    r = fm.charWidth_Asian(ch, atts, asianPunc, flags);
                    float advance = r + extra;
                    startX = x - advance - 0.0F;
                    float compress;
                    if (d != null) {
                        compress = d.getJustifyOffset(offset + i, 0.0F, null, null, null);
                    } else {
                        compress = 0.0F;
                    }
                    int align;
                    float drawX;
                    if (islast && d != null && (align = d.findCharPosition(offset + i)) != 0) {
                        drawX = adjustForAlignment(startX, r, align, 0, 1, fm, atts, ch, asianPunc, flags, false);
                    } else {
                        drawX = startX;
                    }
                    if (ch != '\u3000' && ch != '\u2003') {
                        if (FontUtil.isPunctuation(ch)) {
                            g.drawCharsInAsianFont(c, i, 1, drawX, y, advance - compress, compress, (short) 0, flags, scale);
                        } else {
                            g.drawCharsInAsianFont(c, i, 1, drawX + compress, y, advance - compress, compress, (short) 0, flags, scale);
                        }
                        x = startX + compress;
                    } else {
                        g.drawFullwidthSpace(drawX, y, 1, false, showType, advance, scale);
                        x = startX;
                    }
                    g.setCharDirection((byte) 0);
                } else {
                    if (ch == ' ') {
                        float extra;
                        if (!required && !hasHighlight) {
                            extra = 0.0F;
                        } else {
                            extra = d.getExtraWidth(offset + i);
                        }
                        spaceCount++;
                        if (spaceCount == 1) {
                            spanStart = x;
                        }
                        char pre = i == 0 ? '\0' : c[i - 1];
                        x = x - (d != null && d.isPunctuationPair(pre, nextChar, offset + i, fm.normalMetrics.family) ? extendSpaceWidth + extra
                                : spaceWidth + extra) - 0.0F;
                        if (i == lastIndex || c[i + 1] != ' ') {
                            g.drawSpace(x, y, spaceCount, false, showType, spanStart - x, 0, (short) 0, scale);
                            startX = x;
                            spaceCount = 0;
                            continue;
                        }
                    } else if (!FontUtil.isSpaceLike(ch)) {
                        if (ch == '\t') {
                            float tabStart = x - spaceWidth;
                            g.drawTab(x, y, x - tabStart, (short) 1, 0, scale);
                            x = tabStart;
                            startX = x;
                            continue;
                        }
                        if (ch == '\n' || ch == '\r') {
                            float returnX = x;
                            g.drawReturn(returnX, y, (short) 1, false, scale);
                            x = returnX - 8.0F;
                        } else {
                            if (ch == '\u000b') {
                                g.drawTextBreak(x, y, (short) 1, false, scale);
                                x -= 8.0F;
                                startX = x;
                                continue;
                            }
                            if (ch != '\u0010') {
                                if (ch == '\f') {
                                    if (d != null) {
                                        d.paintBreakMark(null, g, x, y, offset + i, (byte) 2, (short) 1, direction, scale);
                                    }
                                } else if (ch == '\u000e') {
                                    if (d != null) {
                                        d.paintBreakMark(null, g, x, y, offset + i, (byte) 1, (short) 1, direction, scale);
                                    }
                                } else if (ch != '\u000f') {
                                    if (ch != '\uffff') {
                                        if (FontUtil.isControlChar(ch)) {
                                            g.drawUnicodeCtrlChar(ch, x, y, false, true, scale);
                                        } else {
                                            if (FontUtil.isArabic(ch)) {
                                                int extend;
                                                if (d != null) {
                                                    extend = d.getMappedValue(offset + i);
                                                } else {
                                                    extend = 0;
                                                }
                                                if (extend != 0) {
                                                    // top byte: kashida count, next byte: side to draw them on
                                                    int kashidaCount = (~0xffffff & extend) >> 24;
                                                    int side = (extend & 0xff0000) >> 16;
                                                    if (side == 2) {
                                                        char[] tatweel = {'\u0640'};
                                                        for (int k = 0; k < kashidaCount; k++) {
                                                            float tatweelWidth = fm.charWidth_Complex(tatweel[0], atts, asianPunc, flags);
                                                            x -= tatweelWidth;
                                                            g.drawCharsInArabFont(tatweel, 0, 1, x, y, tatweelWidth, (short) 0, flags, scale);
                                                        }
                                                    }
                                                    r = fm.arabMetrics.charWidth_Complex(ch, atts, asianPunc, flags);
                                                    startX = x - r - 0.0F;
                                                    g.drawCharsInArabFont(c, i, 1, startX, y, r, (short) 0, flags, scale);
                                                    if (side == 1) {
                                                        char[] tatweel = {'\u0640'};
                                                        for (int k = 0; k < kashidaCount; k++) {
                                                            r = fm.charWidth_Complex(tatweel[0], atts, asianPunc, flags);
                                                            startX -= r;
                                                            g.drawCharsInArabFont(tatweel, 0, 1, startX, y, r, (short) 0, flags, scale);
                                                        }
                                                    }
                                                } else {
                                                    if (!FontUtil.isZeroWidth(ch)) {
                                                        r = fm.arabMetrics.charWidth_Complex(ch, atts, asianPunc, flags);
                                                        x = x - r - 0.0F;
                                                    }
                                                    g.drawCharsInArabFont(c, i, 1, x, y, r, (short) 0, flags, scale);
                                                    startX = x;
                                                }
                                                x = startX;
                                                continue;
                                            }
                                            float extra;
                                            if (hasHighlight) {
                                                extra = d.getExtraWidth(offset + i);
                                            } else {
                                                extra = 0.0F;
                                            }
                                            if (d != null && atts.kerning) {
                                                kerning = d.getKerningAdjust(offset + i, ch, nextChar, atts, fm.normalMetrics, islast);
                                            }
                                            if ((flags & 0x10) != 0) {
                                                r = fm.charWidth_Reserved(ch, atts, asianPunc);
                                            } else {
                                                r = fm.charWidth_Latin(ch, atts, asianPunc, flags);
                                            }
                                            x = x - (r + extra + kerning) - 0.0F
                                                    - (d != null ? d.getJustifyOffset(offset + i, 0.0F, null, null, null) : 0.0F);
                                            float drawX = (int) startX - (int) (startX - x);
                                            if (islast && d != null) {
                                                int align = d.findCharPosition(offset + i);
                                                if (align != 0) {
                                                    drawX = adjustForAlignment(drawX, r, align, 1, 1, fm, atts, ch, asianPunc, flags, false);
                                                }
                                            }
                                            g.drawCharsInNormalFont(c, i, 1, drawX, (int) y, r + extra + kerning, extra, (short) 0,
                                                    flags, scale);
                                        }
                                    }
                                } else if (d != null) {
                                    d.paintBreakMark(null, g, x, y, offset + i, (byte) 0, (short) 1, direction, scale);
                                }
                            }
                        }
                    } else {
                        float extra = !required && !hasHighlight ? 0.0F : d.getExtraWidth(offset + i);
                        spaceCount++;
                        if (spaceCount == 1) {
                            spanStart = x;
                        }
                        x = x - (spaceWidth + extra) - 0.0F;
                        if (i == lastIndex || !FontUtil.isSpaceLike(c[i + 1])) {
                            g.drawSpace(x, y, spaceCount, false, showType, spanStart - x, 1, (short) 0, scale);
                            startX = x;
                            spaceCount = 0;
                            continue;
                        }
                    }
                    startX = x;
                }
            }
            if (spaceCount > 0) {
                g.drawSpace((int) x, (int) y, spaceCount, false, showType, spanStart - x, 0, (short) 0, scale);
            }
            return x;
        }

        private static final float drawRunVertical(char[] c, int count, float x, float y, GraphicsContext g, EIOCmpstFontMetrics fm, RowView d, int offset, int showType, byte direction, boolean asianPunc, int digitMode, int flags, float scale) {
            CharAttrs atts = g.getFontAttr();
            float height = fm.getHeight(atts);
            float ascent = fm.getAscent(atts);
            float asianHeight = fm.asianMetrics.getHeight(atts);
            float latinHeight = fm.normalMetrics.getHeight(atts);
            float arabHeight = fm.arabMetrics.getHeight(atts);
            if ((flags & 0x8000) != 0) {
                if (FontFileParseKit.isKnownFontCode(fm.asianMetrics.font.mark)) {
                    asianHeight = fm.asianMetrics.getSpecialHeight(atts);
                }
                if (FontFileParseKit.isKnownFontCode(fm.normalMetrics.font.mark)) {
                    latinHeight = fm.normalMetrics.getSpecialHeight(atts);
                }
                if (FontFileParseKit.isKnownFontCode(fm.arabMetrics.font.mark)) {
                    arabHeight = fm.arabMetrics.getSpecialHeight(atts);
                }
            }
            Rectangle clip = g.getClipBounds();
            int bottom = (int) ((clip.y + clip.height) / scale);
            boolean required;
            boolean hasHighlight;
            if (d != null) {
                required = d.getAlignMode() == 3;
                hasHighlight = d.getAlignMode() == 4;
            } else {
                required = false;
                hasHighlight = false;
            }
            float startY = y;
            char[] surrogateChars = null;
            float spanStart = 0.0F;
            float r = 0.0F;
            int codePoint = 0;
            int spaceCount = 0;
            for (int i = 0; i < count && !(y > bottom); i++) {
                char ch = c[i];
                int lastIndex = count - 1;
                boolean islast = i == lastIndex;
                boolean findSur;
                if (Character.isHighSurrogate(ch) && i + 1 < count && Character.isLowSurrogate(c[i + 1])) {
                    islast = i == count - 2;
                    findSur = true;
                } else {
                    findSur = false;
                }
                char nextChar = islast && !findSur ? '\0' : c[i + 1];
                if (findSur) {
                    flags |= 0x400;
                    codePoint = Character.toCodePoint(ch, nextChar);
                    surrogateChars = Character.toChars(codePoint);
                } else {
                    flags &= ~0x400;
                }
                if (digitMode == 2 && Character.isDigit(ch)) {
                    g.setCharDirection((byte) (direction & 0xf));
                    float extra;
                    if (hasHighlight && d != null) {
                        extra = d.getExtraWidth(offset + i);
                    } else {
                        extra = 0.0F;
                    }
                    float kerning;
                    if (d != null && atts.kerning) {
                        kerning = d.getKerningAdjust(offset + i, ch, nextChar, atts, fm.normalMetrics, islast);
                    } else {
                        kerning = 0.0F;
                    }
                    if (flags != 512) {
                        FontUtil.convertDigits(c, i, 1, digitMode);
                        ch = c[i];
                    }
                    r = FontUtil.isNormalFont(ch) ? fm.normalMetrics.charWidth(ch, atts, asianPunc, flags)
                            : fm.charWidth(ch, atts, asianPunc, flags);
                    float advance;
                    if (FontUtil.isCjkChar(ch)) {
                        g.drawCharsInAsianFont(c, i, 1, x - asianHeight / 3.0F - r / 3.0F, startY + ascent, r, 0.0F,
                                (short) 2, flags, scale);
                        advance = asianHeight + extra;
                    } else {
                        if (FontUtil.isNormalFont(ch)) {
                            g.drawCharsInNormalFont(c, i, 1, x - latinHeight / 3.0F - r / 3.0F, startY + ascent, r, 0.0F,
                                    (short) 2, flags, scale);
                        } else {
                            g.drawCharsInNormalFont(c, i, 1, x - latinHeight / 3.0F - r / 3.0F, startY + ascent, r, 0.0F,
                                    (short) 2, flags, scale);
                        }
                        advance = latinHeight + extra;
                    }
                    y += advance + kerning;
                    g.setCharDirection((byte) 0);
                    startY = y;
                } else {
                    if (FontUtil.isAsianChar(ch, asianPunc, flags)) {
                        if (FontUtil.isRtl(ch)) {
                            g.setCharDirection((byte) 16);
                        } else {
                            g.setCharDirection((byte) (direction >> 4));
                        }
                        float extra;
                        if (!required && !hasHighlight) {
                            extra = 0.0F;
                        } else {
                            extra = d.getExtraWidth(offset + i);
                        }
                        y += asianHeight + extra;
                        if (ch != '\u3000' && ch != '\u2003') {
                            if (findSur && surrogateChars.length >= 2) {
                                r = FontUtil.getCodePointWidth(fm, codePoint, atts, flags);
                                g.drawCharsInAsianFont(surrogateChars, 0, 2, x - 0.8F * ascent, startY + ascent, r, extra, (short) 2, flags,
                                        scale);
                            } else {
                                r = fm.asianMetrics.charWidth(ch, atts, asianPunc, flags);
                                if (!FontUtil.isRtl(ch) && direction >> 4 != 1) {
                                    g.drawCharsInAsianFont(c, i, 1, x - 0.8F * ascent, startY + ascent, r, 0.0F,
                                            (short) 2, flags, scale);
                                } else {
                                    g.drawCharsInAsianFont(c, i, 1, x, startY, r, 0.0F, (short) 2, flags, scale);
                                }
                            }
                        } else {
                            g.drawFullwidthSpace(x, startY, 1, true, showType, y - startY, scale);
                        }
                        g.setCharDirection((byte) 0);
                        if (findSur) {
                            i++;
                        }
                    } else if (FontUtil.isSpaceLike(ch)) {
                        float extra = !required && !hasHighlight ? 0.0F : d.getExtraWidth(offset + i);
                        spaceCount++;
                        if (spaceCount == 1) {
                            spanStart = y;
                        }
                        y += height + extra;
                        if (i == lastIndex || !FontUtil.isSpaceLike(c[i + 1])) {
                            g.drawSpace(x - ascent, spanStart, spaceCount, true, showType, y - spanStart, 1, (short) 2, scale);
                            spaceCount = 0;
                        }
                    } else if (ch != '\uffff') {
                        if (!FontUtil.isControlChar(ch)) {
                            g.setCharDirection((byte) (direction & 0xf));
                            if (FontUtil.isArabic(ch)) {
                                int extend;
                                if (d != null) {
                                    extend = d.getMappedValue(offset + i);
                                } else {
                                    extend = 0;
                                }
                                if (extend != 0) {
                                    // top byte: kashida count, next byte: side to draw them on
                                    int kashidaCount = (~0xffffff & extend) >> 24;
                                    int side = (0xff0000 & extend) >> 16;
                                    if (side == 1) {
                                        int k = 0;
                                        while (k < kashidaCount) {
                                            g.drawCharsInArabFont(TextLayout.TATWEEL_CHARS, 0, 1, x, startY, 0.0F, (short) 2, flags, scale);
                                            y += arabHeight;
                                            k++;
                                            startY = y;
                                        }
                                    }
                                    g.drawCharsInArabFont(c, i, 1, x, startY, arabHeight, (short) 2, flags, scale);
                                    y += arabHeight;
                                    if (side == 2) {
                                        for (int k = 0; k < kashidaCount; k++) {
                                            char[] tatweel = TextLayout.TATWEEL_CHARS;
                                            r = fm.charWidth(tatweel[0], atts, asianPunc, flags);
                                            g.drawCharsInArabFont(tatweel, 0, 1, x - arabHeight / 2.0F - r / 3.0F, y + ascent,
                                                    r, (short) 2, flags, scale);
                                            y += arabHeight;
                                        }
                                    }
                                } else {
                                    if (!FontUtil.isZeroWidth(ch)) {
                                        r = fm.charWidth(ch, atts, asianPunc, flags);
                                    }
                                    g.drawCharsInArabFont(c, i, 1, x - arabHeight / 3.0F - r / 3.0F, startY + ascent, r,
                                            (short) 2, flags, scale);
                                    y += arabHeight;
                                }
                            } else {
                                float extra;
                                if (hasHighlight) {
                                    extra = d.getExtraWidth(offset + i);
                                } else {
                                    extra = 0.0F;
                                }
                                float kerning = d != null && atts.kerning
                                        ? d.getKerningAdjust(offset + i, ch, nextChar, atts, fm.normalMetrics, islast) : 0.0F;
                                r = fm.charWidth(ch, atts, asianPunc, flags);
                                if (FontUtil.isWideChar(ch)) {
                                    g.setCharDirection((byte) 1);
                                    g.drawCharsInNormalFont(c, i, 1, x, startY, r, extra, (short) 2, flags, scale);
                                } else {
                                    g.drawCharsInNormalFont(c, i, 1, x - latinHeight / 3.0F - r / 3.0F, startY + ascent, r,
                                            extra, (short) 2, flags, scale);
                                }
                                y += latinHeight + extra + kerning;
                            }
                            g.setCharDirection((byte) 0);
                            startY = y;
                            continue;
                        }
                        g.drawUnicodeCtrlChar(ch, x, startY, false, true, scale);
                    }
                    startY = y;
                }
            }
            if (spaceCount > 0) {
                g.drawSpace(x - ascent, spanStart, spaceCount, true, showType, y - spanStart, 0, (short) 2, scale);
            }
            return y;
        }

        public static final float drawRunMode(char[] c, int count, float x, float y, GraphicsContext g, EIOCmpstFontMetrics fm, RowView d, int offset, int showType, short dir, byte direction, boolean asianPunc, int digitMode, int flags, float scale) {
            g.setLeafDir((byte) dir);
            if (dir == 1) {
                return drawRunRtl(c, count, x, y, g, fm, d, offset, showType, direction, asianPunc, digitMode, flags, scale);
            }
            if (dir == 2 && (byte) (direction >> 4) == 0 && (byte) (direction & 0xf) == 0) {
                return drawRunVertical(c, count, x, y, g, fm, d, offset, showType, direction, asianPunc, digitMode, flags, scale);
            }
            return drawRunLtr(c, count, x, y, g, fm, d, offset, showType, direction, asianPunc, digitMode, flags, scale);
        }

        public static final float drawBidiText(char[] c, float x, float y, GraphicsContext g, EIOCmpstFontMetrics fm,
                RowView d, byte direction, boolean asianPunc, int digitMode, byte baseLevel, int flags, float underlineOffset) {
            return drawBidiRun(c, x, y, g, fm, d, direction, asianPunc, digitMode, baseLevel, flags, underlineOffset, false);
        }

        public static final float drawBidiRun(char[] c, float x, float y, GraphicsContext g, EIOCmpstFontMetrics fm, RowView d, byte direction, boolean asianPunc, int digitMode, byte baseLevel, int flags, float underlineOffset, boolean forceRtl) {
            if (c != null && c.length > 0) {
                CharAttrs atts = g.getFontAttr();
                boolean forceBidi;
                if (forceRtl && baseLevel == 1) {
                    forceBidi = true;
                } else {
                    forceBidi = false;
                }
                short dir = PageRenderer.getDrawDirection(direction, baseLevel);
                byte charDirection = PageRenderer.getDrawPosition(direction, baseLevel);
                float ascent = fm.getAscent(atts);
                if (dir != 0 && dir != 1) {
                    x += ascent;
                } else {
                    y += ascent;
                }
                boolean reverse;
                if (!BidiUtils.requiresBidi(c) && !forceBidi) {
                    reverse = true;
                } else {
                    int bidiFlags = baseLevel == 0 ? 0 : 1;
                    Bidi bidi = new Bidi(c, 0, null, 0, c.length, bidiFlags);
                    if (bidi.getRunCount() > 1 || bidi.getRunLevel(0) % 2 == 1) {
                        FontUtil.prepareBidiChars(c, 0, c.length, 0, forceBidi);
                    }
                    reverse = !BidiUtils.changeLogicalToVisualText(bidi, c, bidiFlags, baseLevel);
                }
                if (reverse && baseLevel == 1) {
                    int len = c.length;
                    int half = len / 2;
                    int last = len - 1;
                    for (int i = 0; i < half; i++) {
                        char ch = c[i];
                        int mirror = last - i;
                        c[i] = c[mirror];
                        c[mirror] = ch;
                    }
                }
                int len = c.length;
                boolean vertical = false;
                float result = drawRunMode(c, len, x, y, g, fm, d, 0, 0, dir, charDirection, asianPunc, digitMode, flags, 1.0F);
                if (atts.underlineType > 1) {
                    if (dir == 2 || dir == 3) {
                        vertical = true;
                    }
                    Color color = g.getColor();
                    Color underlineColor = atts.underlineColor;
                    if (underlineColor != null) {
                        g.setColor(underlineColor);
                    }
                    float lineLength;
                    if (vertical) {
                        float height = fm.getHeight(atts);
                        lineLength = c.length * height;
                        if (dir == 3) {
                            y -= lineLength;
                        }
                        x = x - ascent - underlineOffset;
                    } else {
                        lineLength = fm.charsWidth(c, 0, c.length, atts, FontUtil.getDefaultAsianFlag(), 0);
                        if (dir == 1) {
                            x -= lineLength;
                        }
                        y += 2.0F;
                    }
                    g.drawUnderline((int) (x + 0.5F), (int) (y + 0.5F), (int) lineLength, vertical, 1.0F);
                    g.setColor(color);
                }
                return result;
            }
            return 0.0F;
        }

        public static void drawDecoration(TextLayoutView view, CharAttrs atts, GraphicsContext g, EIOCmpstFontMetrics fm, float x, float y, float leadingSpace, float trailingSpace, float width, float height, float lineWeight, float underlineOffset, short tl, byte charDirection, float scale) {
            byte underlineType = atts.underlineType;
            if (underlineType <= 1 && atts.strikeType == 0) {
                return;
            }
            LayoutView parent = view.getParent();
            int style = fm.normalMetrics.style;
            if (style == 1 || style == 3) {
                lineWeight *= 1.05F;
            }
            short pageDirection = parent.getParent().getDirection();
            float inputWidth = 0.0F;
            float shift;
            if (atts.underlineType > 1) {
                shift = atts.verticalAlign == 2 ? fm.getFont().getSize() * FontFileParseKit.currentMetricRatios[0] / 5.0F : 0.0F;
                float baselineOffset = atts.baselineOffset;
                if (baselineOffset > 0.0F) {
                    if (pageDirection != 1) {
                        underlineOffset += baselineOffset;
                    } else {
                        underlineOffset -= baselineOffset;
                    }
                }
            } else {
                shift = 0.0F;
            }
            boolean vertical = tl == 2 || tl == 3;
            float spacer = 2.0F;
            int len;
            float lineX;
            float lineY;
            if (vertical) {
                if (tl == 3) {
                    len = (int) (height - y) + (int) y;
                } else {
                    len = (int) (height + y) - (int) y;
                }
                byte highDirection = (byte) (charDirection >> 4);
                if (highDirection == 1 && (byte) (charDirection & 0xf) == 1) {
                    byte verticalAlign = atts.verticalAlign;
                    if (verticalAlign != 2) {
                        if (verticalAlign == 1) {
                            lineX = (float) (x + underlineOffset * 1.95);
                        } else {
                            lineX = x;
                        }
                    } else {
                        lineX = (float) (x + underlineOffset * 0.4);
                        x -= shift * 2.0F;
                    }
                } else if (highDirection == 3 && (byte) (charDirection & 0xf) == 3) {
                    byte verticalAlign = atts.verticalAlign;
                    if (verticalAlign == 2) {
                        lineX = x - underlineOffset;
                        x += fm.getFont().getSize() * FontFileParseKit.currentMetricRatios[0] / 5.0F * 2.5F;
                    } else if (verticalAlign == 1) {
                        lineX = 3.55F * underlineOffset + x;
                        x -= fm.getFont().getSize() * FontFileParseKit.currentMetricRatios[3] / 5.0F * 7.0F;
                    } else {
                        lineX = x;
                    }
                } else if (highDirection != 0 || (byte) (charDirection & 0xf) != 1) {
                    if (highDirection == 0 && (byte) (charDirection & 0xf) == 0) {
                        lineX = x + 1.0F;
                    } else {
                        lineX = x;
                    }
                } else {
                    byte verticalAlign = atts.verticalAlign;
                    if (verticalAlign != 2) {
                        if (verticalAlign == 1) {
                            lineX = underlineOffset * 1.7F + x;
                        } else {
                            lineX = x;
                        }
                    } else {
                        lineX = (float) (x - underlineOffset * 0.25);
                        x -= shift * 2.0F;
                    }
                }
                if (atts.underlineType > 1) {
                    if (parent.getDirection() == 2) {
                        lineX = lineX - fm.getAscent(atts) + fm.normalMetrics.size / 4.5F - underlineOffset;
                    } else {
                        lineX += underlineOffset * 1.7F;
                    }
                }
                lineY = y - view.getTopInset();
                y -= view.getTopInset();
            } else {
                len = tl == 1 ? (int) (width - x) + (int) x : (int) (width + x) - (int) x;
                byte type = atts.underlineType;
                if (type > 1) {
                    if ((type & 0x20) == 0) {
                        byte verticalAlign = atts.verticalAlign;
                        if (verticalAlign == 2) {
                            underlineOffset *= 1.05F;
                        } else {
                            underlineOffset *= verticalAlign == 1 ? 0.8F : 1.3F;
                        }
                    }
                    lineY = y + underlineOffset;
                } else {
                    lineY = y;
                }
                lineX = x - view.getLeftInset();
                x -= view.getLeftInset();
            }
            if (len > 0) {
                if (tl == 1) {
                    lineX -= width;
                    x -= width;
                } else if (tl == 3) {
                    lineY -= height;
                    y -= height;
                }
                DocAttrs docBound = null;
                LayoutRoot root = view.getRoot();
                if (root != null) {
                    docBound = root.getDocumentBounds();
                }
                boolean modeOne;
                boolean extendClip;
                if (docBound != null) {
                    modeOne = docBound.viewMode == 1;
                    extendClip = (modeOne || docBound.extendedLayout) && docBound.viewMode != 2;
                } else {
                    modeOne = false;
                    extendClip = false;
                }
                // clip the decoration to the visible part of the paragraph
                if (!vertical) {
                    float location = view.getLayoutLocation((byte) 0);
                    float layoutSpan = view.getLayoutSpan((byte) 0);
                    float maxWidth = parent.getWidth();
                    if (extendClip) {
                        float outerWidth = parent.getParent().getWidth();
                        if (maxWidth + parent.getX() > outerWidth) {
                            float xShift = !modeOne && parent.getType() == 51 ? ((ParagraphView) parent).getOverflowOffset() : 0.0F;
                            maxWidth = Math.max(outerWidth, maxWidth + parent.getX() - xShift) - parent.getX();
                        }
                    } else if (parent.getType() == 51) {
                        maxWidth -= ((ParagraphView) parent).getOverflowOffset();
                    }
                    if (location + layoutSpan > maxWidth) {
                        float span = maxWidth - location;
                        len = (int) span;
                    }
                } else {
                    float location = view.getLayoutLocation((byte) 1);
                    float span = view.getLayoutSpan((byte) 1);
                    float maxHeight = parent.getHeight();
                    if (parent.getDirection() == 2) {
                        if (extendClip) {
                            float outerHeight = parent.getParent().getHeight();
                            if (parent.getY() + maxHeight > outerHeight) {
                                float yShift = parent.getType() == 51 ? ((ParagraphView) parent).getOverflowOffset() : 0.0F;
                                maxHeight = Math.max(outerHeight, maxHeight + parent.getY() - yShift) - parent.getY();
                            }
                        } else if (parent.getType() == 51) {
                            maxHeight -= ((ParagraphView) parent).getOverflowOffset();
                        }
                        if (location + span > maxHeight) {
                            span = (int) (maxHeight - location);
                        }
                    } else if (extendClip) {
                        parent.getParent().getHeight();
                        if (location + parent.getY() < 0.0F) {
                            parent.getY();
                            span += parent.getY();
                        }
                    } else if (parent.getType() == 51) {
                        float overflow = ((ParagraphView) parent).getOverflowOffset();
                        if (location < overflow) {
                            span -= overflow - location;
                        }
                    }
                    len = (int) span;
                }
                if (len <= 0) {
                    return;
                }
                byte strikeType = atts.strikeType;
                if (strikeType == 1) {
                    g.drawSingleStrikeThrough(x, y, len, pageDirection, vertical, scale);
                } else if (strikeType == 2) {
                    g.drawDoubleStrikeThrough(x, y, len, pageDirection, vertical, scale);
                }
                if (atts.underlineType > 1) {
                    int showType = g.getShowType();
                    if (atts.underlineShadow && showType != 2) {
                        float shadow = fm.normalMetrics.size / 25.0F;
                        if (shadow < 1.0F) {
                            shadow = 1.0F;
                        }
                        g.setColor(Color.lightGray);
                        g.drawUnderline(lineX + shadow, shadow + lineY, len, lineWeight, underlineType, false, vertical, scale);
                    }
                    byte effect = atts.underlineEffect;
                    g.setColor(effect != 2 && effect != 3 || showType == 1 ? showType == 2 ? Color.BLACK : atts.underlineColor : DocPropertyTables.grayColor);
                    float lineLength = len;
                    g.drawUnderline(lineX, lineY, lineLength, lineWeight, underlineType, false, vertical, scale);
                    if (showType != 2) {
                        byte lineEffect = atts.underlineEffect;
                        if (lineEffect == 2) {
                            g.setColor(atts.underlineColor);
                            float pixel = 1.0F / scale;
                            g.drawUnderline(lineX - pixel, lineY - pixel, lineLength, lineWeight, underlineType, false, vertical, scale);
                        } else if (lineEffect == 3) {
                            g.setColor(atts.underlineColor);
                            float pixel = 1.0F / scale;
                            g.drawUnderline(lineX + pixel, pixel + lineY, lineLength, lineWeight, underlineType, false, vertical, scale);
                        }
                    }
                    if ((atts.underlineType & 0x20) != 0) {
                        long inputPos = offsetCache()[0];
                        if (inputPos < 0L) {
                            return;
                        }
                        if (view.getType() == 50) {
                            Document2 doc = view.getDocument();
                            long startOffset = view.getStartOffset(doc);
                            boolean toEnd;
                            if (inputPos >= view.getEndOffset(doc)) {
                                toEnd = true;
                            } else {
                                long inputLength = inputPos - startOffset;
                                if (inputLength > 0L) {
                                    String text = doc.getTextString(startOffset, inputLength);
                                    inputWidth = 0.0F;
                                    if (text != null) {
                                        for (int k = 0; k < text.length(); k++) {
                                            inputWidth += fm.charWidth(text.charAt(k), atts, false, 0);
                                        }
                                    }
                                    if (inputWidth > 0.0F) {
                                        g.drawUnderline4Input(lineX, lineY, inputWidth, lineWeight, underlineType, false, vertical, scale, true);
                                    }
                                }
                                if (!(scale <= 1.0F)) {
                                    spacer = 2.0F / scale;
                                }
                                if (vertical) {
                                    lineLength = lineLength - inputWidth + spacer;
                                    lineY += inputWidth;
                                } else {
                                    lineLength = lineLength - inputWidth + spacer;
                                    lineX = lineX + inputWidth + spacer;
                                }
                                toEnd = false;
                            }
                            g.drawUnderline4Input(lineX, lineY, lineLength, lineWeight, underlineType, false, vertical, scale, toEnd);
                        }
                    }
                }
            }
        }

        public static float getSpacing(Document2 doc, long offset) {
            return getGridSpacing(doc.getAttributeStyleManager(), doc.getSection(offset));
        }

        public static float getGridSpacing(STAttrStyleManager sam, AttributeSet2 attrs) {
            if (attrs != null) {
                short[] sectionGrid = sam.getSectionGrid(attrs);
                int type = sam.getGridType(sectionGrid);
                if (type == 2 || type == 3) {
                    return sam.getLineCharSpan(sectionGrid);
                }
            }
            short[] style = sam.getStyle(0);
            float spacing = sam.getAttribute(style, -304) / 1000.0F * (sam.getAttribute(style, -290) / 100.0F)
                    + sam.getAttribute(style, -293) * 2 / 100.0F;
            return !(spacing > 0.0F) ? 0.0F : spacing;
        }

        public static long[] offsetCache() {
            if (offsetCache == null) {
                offsetCache = new long[]{-1L};
            }
            return offsetCache;
        }

        public static final int findCharIndexBackward(char[] c, FontMetrics m, CharAttrs atts, float startX, float width, RowView d, int offset, boolean nearest, boolean asianPunc, int digitMode, int flags) {
            if (startX <= width) {
                return 0;
            }
            boolean highlight;
            boolean required;
            if (d != null) {
                int type = d.getAlignMode();
                highlight = type == 4;
                required = type == 3;
            } else {
                highlight = false;
                required = false;
            }
            EIOCmpstFontMetrics cm = FontCache.getCmpstMetricsFor(m.getFont());
            float charHeight = cm.getHeight(atts);
            float asianHeight = cm.asianMetrics.getHeight(atts);
            int len = c.length;
            float curwidth = startX;
            int i = 0;
            while (i < len) {
                char ch = c[i];
                boolean islast = i == len - 1;
                char nextChar = islast ? '\0' : c[i + 1];
                float next;
                if (digitMode == 2 && Character.isDigit(ch)) {
                    if (flags != 512) {
                        FontUtil.convertDigits(c, i, 1, digitMode);
                        ch = c[i];
                    }
                    next = curwidth - (FontUtil.isNormalFont(ch) ? cm.normalMetrics.charWidth(ch, atts, asianPunc, flags)
                            : cm.charWidth(ch, atts, asianPunc, flags));
                    if (highlight && d != null) {
                        next -= d.getExtraWidth(offset + i);
                    }
                    if (d != null && atts.kerning) {
                        next -= d.getKerningAdjust(offset + i, ch, nextChar, atts, cm.normalMetrics, islast);
                    }
                } else if (FontUtil.isAsianChar(ch, asianPunc, flags)) {
                    next = curwidth - cm.getHeight(atts);
                    if (required || highlight) {
                        next -= d.getExtraWidth(offset + i);
                    }
                } else if (ch == ' ') {
                    char pre = i == 0 ? '\0' : c[i - 1];
                    if (d != null && d.isPunctuationPair(pre, nextChar, offset + i, cm.normalMetrics.family)) {
                        next = curwidth - asianHeight;
                    } else {
                        next = curwidth - charHeight;
                    }
                    if (required || highlight) {
                        next -= d.getExtraWidth(offset + i);
                    }
                } else if (FontUtil.isSpaceLike(ch)) {
                    next = curwidth - charHeight;
                    if (required || highlight) {
                        next -= d.getExtraWidth(offset + i);
                    }
                } else if (ch == '\t') {
                    next = curwidth - charHeight;
                } else if (!isPrintable(ch)) {
                    next = curwidth;
                } else {
                    boolean arabic = FontUtil.isArabic(ch);
                    float glyphHeight = cm.getHeight(atts);
                    if (arabic) {
                        next = curwidth - glyphHeight;
                        int extend;
                        if (d != null) {
                            extend = d.getMappedValue(offset + i);
                        } else {
                            extend = 0;
                        }
                        if (extend != 0) {
                            int kashidaCount = (extend & ~0xffffff) >> 24;
                            if (kashidaCount != 0) {
                                next -= cm.charWidth_Complex('\u0640', atts, asianPunc, flags) * kashidaCount;
                            }
                        }
                    } else {
                        next = curwidth - glyphHeight;
                        if (d != null && atts.kerning) {
                            next -= d.getKerningAdjust(offset + i, ch, nextChar, atts, cm.normalMetrics, islast);
                        }
                    }
                    if (highlight && !arabic) {
                        next -= d.getExtraWidth(offset + i);
                    }
                }
                if (width <= curwidth && width > next) {
                    if (nearest && !(curwidth - width < width - next)) {
                        return i + 1;
                    }
                    return i;
                }
                i++;
                curwidth = next;
            }
            return len;
        }

        public static final int findCharIndexNormal(char[] c, FontMetrics m, CharAttrs atts, float startX, float width, RowView d, int offset, boolean nearest, boolean asianPunc, int digitMode, int flags) {
            if (width <= startX) {
                return 0;
            }
            EIOCmpstFontMetrics cm = FontCache.getCmpstMetricsFor(m.getFont());
            float spaceWidth = cm.charWidth_Latin(' ', atts, asianPunc, flags);
            float extendSpaceWidth = cm.asianMetrics.getExtendSpaceWidth(atts);
            int len = c.length;
            float curwidth = startX;
            for (int i = 0; i < len; i++) {
                char ch = c[i];
                char nextChar = i == len - 1 ? '\0' : c[i + 1];
                float prevWidth;
                if (Character.isDigit(ch)) {
                    if (digitMode == 2) {
                        FontUtil.convertDigits(c, i, 1, digitMode);
                        ch = c[i];
                    }
                    float charWidth = FontUtil.isNormalFont(ch) ? cm.normalMetrics.charWidth(ch, atts, asianPunc, flags)
                            : cm.charWidth(ch, atts, asianPunc, flags);
                    prevWidth = curwidth;
                    curwidth = charWidth + prevWidth;
                } else if (!FontUtil.isAsianChar(ch, asianPunc, flags)) {
                    if (ch == ' ') {
                        char pre = i == 0 ? '\0' : c[i - 1];
                        float next;
                        if (d != null && d.isPunctuationPair(pre, nextChar, offset + i, cm.normalMetrics.family)) {
                            next = curwidth + extendSpaceWidth;
                        } else {
                            next = curwidth + spaceWidth;
                        }
                        prevWidth = curwidth;
                        curwidth = next;
                    } else if (!FontUtil.isSpaceLike(ch) && ch != '\t') {
                        if (isPrintable(ch)) {
                            if (FontUtil.isArabic(ch)) {
                                float next = cm.charWidth_Complex(ch, atts, asianPunc, flags) + curwidth;
                                int extend;
                                if (d != null) {
                                    extend = d.getMappedValue(offset + i);
                                } else {
                                    extend = 0;
                                }
                                if (extend != 0) {
                                    int kashidaCount = (extend & ~0xffffff) >> 24;
                                    if (kashidaCount != 0) {
                                        next += cm.charWidth_Complex('\u0640', atts, asianPunc, flags) * kashidaCount;
                                    }
                                }
                                prevWidth = curwidth;
                                curwidth = next;
                            } else {
                                boolean isNobreakSpace = FontUtil.isNoBreakSpace(ch, flags);
                                prevWidth = curwidth;
                                curwidth = prevWidth + FontUtil.getLatinWidth(cm, ch, atts, asianPunc, flags, isNobreakSpace);
                            }
                        } else {
                            prevWidth = curwidth;
                        }
                    } else {
                        float next = curwidth + spaceWidth;
                        prevWidth = curwidth;
                        curwidth = next;
                    }
                } else {
                    float charWidth = cm.charWidth_Asian(ch, atts, asianPunc, flags);
                    prevWidth = curwidth;
                    curwidth = charWidth + prevWidth;
                }
                if (isWithinTolerance(width, prevWidth, 5) && isWithinTolerance(width, curwidth, 1)) {
                    if (nearest && !(width - prevWidth < curwidth - width)) {
                        return i + 1;
                    }
                    return i;
                }
            }
            return len;
        }

        public static final long nextCaretOffset(SimpleTextView comp, long offset, boolean isLTR) {
            Document2 doc = comp.getDocument();
            LayoutView view = getRootLeafView(comp, offset, isLTR);
            if (view == null) {
                return offset;
            }
            if (view.getType() == 4) {
                view = TableSpanUtil.resolveSpan(view, offset, isLTR);
            }
            if (view != null && view.getType() == 3) {
                for (LayoutView contentView = view.getChildView(); contentView != null; contentView = contentView.getNextView()) {
                    long end = contentView.getEndOffset(doc);
                    if (contentView.getStartOffset(doc) <= offset && offset < end || end == offset && isLTR) {
                        return end;
                    }
                }
                return offset;
            }
            return view != null && (view.getType() == 25 || view.getType() == 24) ? offset + 1L : offset;
        }

        public static final long previousCaretOffset(SimpleTextView comp, long offset, boolean isLTR) {
            Document2 doc = comp.getDocument();
            LayoutView view = getRootLeafView(comp, offset, isLTR);
            if (view == null) {
                return offset;
            }
            if (view.getType() == 4) {
                view = TableSpanUtil.resolveSpan(view, offset, isLTR);
            }
            if (view != null && view.getType() == 3) {
                for (LayoutView contentView = view.getChildView(); contentView != null; contentView = contentView.getNextView()) {
                    long start = contentView.getStartOffset(doc);
                    long end = contentView.getEndOffset(doc);
                    if (start <= offset && offset < end || end == offset && isLTR) {
                        return start;
                    }
                }
            }
            return offset;
        }

        public static final LayoutView getSectionAt(SimpleTextView comp, long offset, boolean isLTR) {
            return findSectionAt(comp, offset, isLTR, false);
        }

        public static final LayoutView findSectionAt(SimpleTextView comp, long offset, boolean isLTR, boolean ableNoLangCheckSection) {
            Document2 doc = comp.getDocument();
            LayoutView view = getRootLeafView(comp, offset, isLTR);
            if (view != null) {
                if (view.getType() == 4) {
                    view = TableSpanUtil.resolveSpan(view, offset, isLTR);
                }
                if (view != null && view.getType() == 3) {
                    LayoutView contentView = view.getChildView();
                    search: while (true) {
                        LayoutView lastView = null;
                        while (contentView != null) {
                            if (contentView.getType() != 1) {
                                lastView = contentView;
                            }
                            // descend to the first view of type 1
                            while (ableNoLangCheckSection && contentView != null && contentView.getType() != 1) {
                                contentView = contentView.getChildView();
                            }
                            if (contentView == null) {
                                return null;
                            }
                            long start = contentView.getStartOffset(doc);
                            long end = contentView.getEndOffset(doc);
                            if (start <= offset && end > offset || end == offset && isLTR) {
                                return contentView;
                            }
                            contentView = contentView.getNextView();
                            if (ableNoLangCheckSection && contentView == null && lastView != null) {
                                contentView = lastView.getNextView();
                                continue search;
                            }
                        }
                        return null;
                    }
                }
            }
            return null;
        }

        public static FloatRectangle accumulateViewBounds(LayoutView view, FloatRectangle r) {
            if (view == null) {
                return r;
            }
            if (view.getType() == 49) {
                ((SectionView) view).getViewBounds(r);
                return r;
            }
            FloatRectangle tmp = view.getViewBounds(r);
            while (true) {
                view = view.getParent();
                if (view == null) {
                    return r;
                }
                if (view.getType() == 49) {
                    FloatRectangle ps = FloatRectangle.getInstance();
                    ((SectionView) view).getViewBounds(ps);
                    tmp.x += ps.x;
                    tmp.y += ps.y;
                    ps.dispose();
                    return tmp;
                }
                tmp.x += view.getX();
                tmp.y += view.getY();
            }
        }

        public static final LayoutView getRootLeafView(SimpleTextView comp, long offset, boolean isLTR) {
            LayoutView view = comp.getUI().getView().getChildView();
            if (view instanceof LayoutRoot) {
                return ((LayoutRoot) view).getViewAt(offset, isLTR);
            }
            return null;
        }

        public static final int findCharIndexReverseLatin(char[] c, FontMetrics m, CharAttrs atts, float startX, float width, RowView d, int offset, boolean nearest, boolean asianPunc, int digitMode, int flags) {
            if (startX <= width) {
                return 0;
            }
            EIOCmpstFontMetrics cm = FontCache.getCmpstMetricsFor(m.getFont());
            float spaceWidth = cm.charWidth_Latin(' ', atts, asianPunc, flags);
            float extendSpaceWidth = cm.asianMetrics.getExtendSpaceWidth(atts);
            int len = c.length;
            float curwidth = startX;
            int i = 0;
            while (i < len) {
                char ch = c[i];
                char nextChar = i == len - 1 ? '\0' : c[i + 1];
                float next;
                if (digitMode == 2 && Character.isDigit(ch)) {
                    if (flags != 512) {
                        FontUtil.convertDigits(c, i, 1, digitMode);
                        ch = c[i];
                    }
                    float charWidth = FontUtil.isNormalFont(ch) ? cm.normalMetrics.charWidth(ch, atts, asianPunc, 0)
                            : cm.charWidth(ch, atts, asianPunc, flags);
                    next = curwidth - charWidth;
                } else if (!FontUtil.isAsianChar(ch, asianPunc, flags)) {
                    if (ch == ' ') {
                        char pre = i == 0 ? '\0' : c[i - 1];
                        if (d != null && d.isPunctuationPair(pre, nextChar, offset + i, cm.normalMetrics.family)) {
                            next = curwidth - extendSpaceWidth;
                        } else {
                            next = curwidth - spaceWidth;
                        }
                    } else if (!FontUtil.isSpaceLike(ch) && ch != '\t') {
                        if (isPrintable(ch)) {
                            if (FontUtil.isArabic(ch)) {
                                next = curwidth - cm.charWidth_Complex(ch, atts, asianPunc, flags);
                                int extend;
                                if (d != null) {
                                    extend = d.getMappedValue(offset + i);
                                } else {
                                    extend = 0;
                                }
                                if (extend != 0) {
                                    int kashidaCount = (extend & ~0xffffff) >> 24;
                                    if (kashidaCount != 0) {
                                        next -= cm.charWidth_Complex('\u0640', atts, asianPunc, flags) * kashidaCount;
                                    }
                                }
                            } else {
                                next = curwidth - ((flags & 0x10) != 0 ? cm.charWidth_Reserved(ch, atts, asianPunc)
                                        : cm.charWidth_Latin(ch, atts, asianPunc, flags));
                            }
                        } else {
                            next = curwidth;
                        }
                    } else {
                        next = curwidth - spaceWidth;
                    }
                } else {
                    float charWidth = cm.charWidth_Asian(ch, atts, asianPunc, flags);
                    next = curwidth - charWidth;
                }
                if (isWithinTolerance(width, curwidth, 2) && isWithinTolerance(width, next, 4)) {
                    return nearest && !(curwidth - width < width - next) ? i + 1 : i;
                }
                i++;
                curwidth = next;
            }
            return len;
        }

        public static float[] computeSegmentWidths(char[] text, CharAttrs atts, EIOCmpstFontMetrics fm, float width, float height, boolean asianPunc, int digitMode, int flags) {
            return computeSegmentWidthsWrapped(text, atts, fm, width, height, asianPunc, digitMode, flags, true);
        }

        /**
         * Returns the widest line in slot 0, the total height in slot 1 and
         * the end offset of each line from slot 2 on.
         */
        public static float[] computeSegmentWidthsWrapped(char[] text, CharAttrs atts, EIOCmpstFontMetrics fm, float width, float height, boolean asianPunc, int digitMode, int flags, boolean wrapLimit) {
            if (text != null && text.length != 0) {
                float[] a = new float[3];
                float spaceWidth = fm.charWidth_Latin(' ', atts, asianPunc, flags);
                float fontHeight = fm.getHeight(atts);
                float lineHeight = (atts.emphasisMark > 0 ? fontHeight + fontHeight / 3.6F : fontHeight) + Math.abs(atts.baselineOffset);
                int len = text.length;
                boolean hasBidi = BidiUtils.requiresBidi(text);
                int i = 0;
                if (hasBidi) {
                    FontUtil.reorderBidi(text, 0, len, 0);
                }
                ESegment segBuffer = ESegment.getSegment();
                float[] widthcache = new float[len];
                int segmentCount = 2;
                int start = 0;
                float lineWidth = 0.0F;
                char[][] source = null;
                for (; i < len; i++) {
                    char ch = text[i];
                    float charWidth;
                    if (digitMode == 2 && Character.isDigit(ch)) {
                        if (flags != 512) {
                            FontUtil.convertDigits(text, i, 1, digitMode);
                            ch = text[i];
                        }
                        if (FontUtil.isNormalFont(ch)) {
                            charWidth = fm.normalMetrics.charWidth(ch, atts, asianPunc, flags);
                        } else {
                            charWidth = fm.charWidth(ch, atts, asianPunc, flags);
                        }
                    } else if (FontUtil.isAsianChar(ch, asianPunc, flags)) {
                        charWidth = fm.charWidth_Asian(ch, atts, asianPunc, flags);
                    } else if (ch != ' ' && !FontUtil.isSpaceLike(ch) && ch != '\t') {
                        if (isPrintable(ch)) {
                            if (FontUtil.isArabic(ch)) {
                                charWidth = fm.charWidth_Complex(ch, atts, asianPunc, flags);
                            } else if ((flags & 0x10) != 0) {
                                if (!FontUtil.isReservedChar(ch, flags)) {
                                    charWidth = fm.normalMetrics.charWidth_Latin(ch, atts, asianPunc, flags);
                                } else {
                                    charWidth = fm.charWidth_Reserved(ch, atts, asianPunc);
                                }
                            } else {
                                charWidth = fm.charWidth_Latin(ch, atts, asianPunc, flags);
                            }
                        } else if (ch >= '\n' && ch <= '\u000f') {
                            // explicit line break
                            a[0] = Math.max(lineWidth, a[0]);
                            a[1] += lineHeight;
                            if (wrapLimit && a[1] >= height) {
                                a[1] = height;
                                break;
                            }
                            if (segmentCount >= a.length) {
                                float[] grown = new float[segmentCount + 1];
                                System.arraycopy(a, 0, grown, 0, segmentCount);
                                a = grown;
                            }
                            start = i + 1;
                            a[segmentCount] = start;
                            if (i == len - 1) {
                                break;
                            }
                            segmentCount++;
                            charWidth = 0.0F;
                            lineWidth = 0.0F;
                        } else {
                            charWidth = 0.0F;
                        }
                    } else {
                        charWidth = spaceWidth;
                    }
                    widthcache[i] = charWidth;
                    lineWidth += charWidth;
                    if (lineWidth > width) {
                        // the line overflows: wrap at the nearest break offset
                        a[0] = width;
                        a[1] += lineHeight;
                        if (wrapLimit && a[1] >= height) {
                            a[1] = height;
                            break;
                        }
                        if (source == null) {
                            source = new char[][]{text};
                        }
                        segBuffer.reinit(source, -1L, start, len - start);
                        start = FontUtil.findBreakOffset(segBuffer, i - start + (i == start ? 1 : 0)) + start;
                        if (segmentCount >= a.length) {
                            float[] grown = new float[segmentCount + 1];
                            System.arraycopy(a, 0, grown, 0, segmentCount);
                            a = grown;
                        }
                        a[segmentCount] = start;
                        i = start - 1;
                        segmentCount++;
                        lineWidth = 0.0F;
                    } else if (i == len - 1) {
                        a[0] = Math.max(lineWidth, a[0]);
                        a[1] += lineHeight;
                        if (wrapLimit && a[1] >= height) {
                            a[1] = height;
                        }
                        if (segmentCount >= a.length) {
                            float[] grown = new float[segmentCount + 1];
                            System.arraycopy(a, 0, grown, 0, segmentCount);
                            a = grown;
                        }
                        a[segmentCount] = i + 1;
                        break;
                    }
                }
                ESegment.releaseSegment(segBuffer);
                int n = (int) a[2];
                a[0] = 0.0F;
                int index = 2;
                float curSize = 0.0F;
                int k = 0;
                while (k < n) {
                    curSize += k >= len ? 0.0F : widthcache[k];
                    if (++k != n) {
                        continue;
                    }
                    a[0] = Math.max(a[0], curSize);
                    index++;
                    if (index >= a.length) {
                        break;
                    }
                    n = (int) a[index];
                    curSize = 0.0F;
                }
                a[0] = Math.min(a[0], width);
                return a;
            }
            return null;
        }

        public static boolean isBitSet(int value, int bit) {
            return (value >>> bit & 1) == 1;
        }
}
