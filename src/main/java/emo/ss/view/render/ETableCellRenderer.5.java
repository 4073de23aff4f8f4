package emo.ss.view.render;

import android.text.TextUtils;
import android.view.View;
import com.android.java.awt.Image;
import com.android.java.awt.image.ImageObserver;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOFontMetrics;
import emo.commonkit.font.FontUtil;
import emo.commonobj.DCellAttr;
import app.commonobj.style.FontColorUtil;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TableRenderer;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.Text;
import emo.simpletext.view.CharAttrs;
import emo.ss.plugins.editor.font.FontCache;
import emo.ss.plugins.editor.font.SSCmpstFontMetrics;
import emo.ss.filter.AutoFitter;
import java.io.Serializable;
import java.util.Objects;

public class ETableCellRenderer extends View implements TableRenderer, Serializable, ImageObserver {
	private char[] strChar;
	private float zoom;
	private float width;
	private float height;
	private float left;
	private float right;
	private DCellAttr fontDca;
	private float top;
	private float bottom;
	private float topButtom;
	private float leftRight;
	private float layoutHeight;
	private float layoutWidth;
	private float cellShowHeight;
	private float latinFH;
	private float asianFH;
	private float bkLatinFH;
	private float bkAsianFH;
	private EIOCmpstFont cellFont;
	private EIOCmpstFont bkCellFont;
	private SSCmpstFontMetrics metric;
	private CharAttrs fontAttr;
	private Image image;
	
	private TextObjectEditor elementObj;
	private SSCmpstFontMetrics bkMetric;
	
	private int cellShowLen;
	private int lineNum;
	
	private char[] splitLineChar;
	private int splitLineCharLen;
	private int splitLineCharIndex;
	
	private DCellAttr cf;
	
	private int[] noJustify;
	
	private float[] wh;

	/**
	 * Align -1 and 1 put the image at half the left margin, 2 centres image, indent and a 4-unit
	 * gap in the unzoomed cell width, and anything else right-aligns against the right margin.
	 */
	private float getImageAlignX(float imgW, float indent, int align) {
		float cellW = width / zoom;
		float resultX;
		switch (align) {
		case -1:
		case 1:
			resultX = left / 2;
			break;
		case 2:
			resultX = (cellW - (imgW + 4 + indent)) / 2;
			break;
		default:
			resultX = cellW - (imgW + 4 + indent) - right;
			break;
		}
		return resultX;
	}

	private float getImageAlignY(float imgH, int align) {
		float cellH = height / zoom;
		float resultY;
		// Values up to 2 are shifted down by one, so 1 becomes top and 2 becomes middle, while 0
		// drops to -1 and falls through to bottom like any value above 2.
		if (align <= 2) {
			align--;
		}
		switch (align) {
		case 0:
			resultY = top / 2;
			break;
		case 1:
			resultY = (cellH - asianFH) / 2;
			break;
		default:
			resultY = cellH - imgH - bottom / 2;
			break;
		}
		return resultY;
	}
	
	/**
	 * Gives one line unit per full 18 points above 18, so size 40 gives 2 and any size up to 18
	 * gives 1.
	 */
	public static int getLineHeight(int fontSize) {
		int lineRate = 1;
		if (fontSize > 18) {
			lineRate = fontSize / 18;
		}
		return lineRate;
	}
	
	/**
	 * Align 2 centres the rotated block in the available extent, 1 aligns it to the start after
	 * the indent (scaled by 28), and anything else aligns it to the end less that indent.
	 */
	private float getOriAlignY(float cost, float rotateHeight, int align) {
		float x;
		if (align == 2) {
			x = (cost - rotateHeight) / 2 + top;
		} else if (align == 1) {
			x = top + cf.leftIndent * 28;
		} else {
			x = (cost - rotateHeight) - cf.leftIndent * 28;
		}
		return x;
	}
	
	/**
	 * Writes the picture size into wh, width in wh[0] and height in wh[1]. Rates are stored as
	 * percentages, so 150 means 1.5.
	 */
	private void getPictureWH(CellModel paint) {
		// bit 2 of the extended attribute: the picture takes the whole layout area
		if (((paint.getExtAttrValue(16251) >> 2) & 1) == 1) {
			wh[0] = layoutWidth;
			wh[1] = layoutHeight;
		} else {
			float xRate = (paint.getExtAttrValue(16257)) / (float) 100;
			float yRate = (paint.getExtAttrValue(16258)) / (float) 100;
			if ((paint.getExtAttrValue(16251) & 2) != 0) {
				float scale = (paint.getExtAttrValue(16259)) / (float) 100;
				xRate *= scale;
				yRate *= scale;
			}
			// A rate under 1% gives a zero-sized picture instead of a scaled one.
			if (xRate < 0.01 || yRate < 0.01) {
				wh[1] = wh[0] = 0;
			} else {
				int oldW = image.getWidth(this);
				int oldH = image.getHeight(this);
				
				switch (paint.getExtAttrValue(16256)) {
					case 0:
					case 2:
						wh[0] = (int) (oldW * xRate);
						wh[1] = (int) (oldH * yRate);
						break;
					case 1:
					// Modes 1 and 3 swap the scaled width and height, and any other mode keeps the
					// previous wh values before the offsets are added.
					case 3:
						wh[1] = (int) (oldW * xRate);
						wh[0] = (int) (oldH * yRate);
						break;
					default:
						break;
				}
				
				wh[0] += (float) paint.getExtAttrValue(16254);
				wh[1] += (float) paint.getExtAttrValue(16255);
			}
		}
	}
	
	/**
	 * 计算所有文字大小占cell的多大空间
	 */
	private float getRotateCellShowHeight(float[] lineWidths, float[] lineHeights, double abs) {
		// Each line's vertical extent is width*|sin| plus its font height*cos, and the tallest
		// line wins. lineWidths and lineHeights need at least lineNum+1 entries.
		double sin = Math.abs(Math.sin(abs));
		double cos = Math.cos(abs);
		double res = 0.0;
		for (int i = 0; i <= lineNum; i++) {
			float fa, fb;
			fb = lineHeights[i] == 0f ? asianFH : latinFH;
			fa = lineWidths[i];
			double dly = fa * sin + fb * cos;
			if (dly > res) {
				res = dly;
			}
		}
		return (float) res;
	}
	
	/**
	 * 计算旋转后所有文字横向大小占cell的多大空间
	 */
	private float getRotateCellShowWidth(float TempH, float[] lineWidths, double abs) {
		// Lines are walked first to last for positive angles and last to first for negative ones,
		// with the angle made positive so sin and cos stay non-negative.
		int s, e, d;
		if (abs > 0) {
			s = 0;
			e = lineNum + 1;
			d = 1;
		} else {
			s = lineNum;
			e = -1;
			d = -1;
			abs = -abs;
		}
		double sin = Math.sin(abs);
		double cos = Math.cos(abs);
		double state = sin / cos;
		
		double len = (lineWidths[s] == 1.0f ? asianFH : latinFH) * sin;
		for (int i = s + d; i != e; i += d) {
			len += (lineWidths[i] == 1.0f ? asianFH : latinFH) / sin;
		}
		// The height left over after the end line is converted into horizontal run by dividing by
		// tan of the angle.
		return (float) (len + (TempH - (lineWidths[e - d] == 1.0f ? asianFH : latinFH) * cos) / state);
	}
	
	/**
	 * Returns the usable text length in the cell. For an angle other than 0 or ±90, the text's
	 * thickness temp is taken off each side before projecting. For example, at 45 degrees with 100
	 * free across and temp 20, (100 - 14.14) / 0.707 gives about 121.4. Neither projection falls
	 * below its unrotated value, and the smaller of the two is used.
	 */
	private float getValidLen(float len, float validLen, float temp, DCellAttr cf) {
		float lefRig = len - leftRight;
		float topBot = validLen - topButtom;
		if (cf == null) {
			return lefRig;
		}
		if (cf.orientation) {// 不考虑左对齐，右对齐和中间对齐
			return topBot - cf.leftIndent * 28;
		}
		if (cf.degree == 90 || cf.degree == -90) {
			return topBot;
		}
		if (cf.degree == 0) {
			float lr = cf.leftIndent + cf.rightIndent;
			return lefRig - lr * 28;
		}
		double abs = Math.abs(Math.toRadians(cf.degree));
		len = (float) ((lefRig - (temp * Math.sin(abs))) / (Math.cos(abs)));
		if (len < lefRig)
			len = lefRig;
		
		validLen = (float) ((topBot - (temp * Math.cos(abs))) / (Math.sin(abs)));
		if (validLen < topBot)
			validLen = topBot;
		return Math.min(len, validLen);
	}

	/**
	 * 获取单元格的垂直对齐方式
	 */
	private int getVerAlign(byte lineSize, DCellAttr cellAttr) {
		// Stored values 0 to 2 become 1 to 3. Other values depend on line size, stacking and
		// angle, and a null attribute means middle (2).
		int align = 2;
		if (cellAttr != null) {
			align = cellAttr.verAlign;
			if (align <= 2) {
				align++;
			} else if (lineSize > 5) {
				align = 2;
			} else if (cellAttr.orientation) {
				align = 1;
			} else {
				if (cellAttr.degree >= 0) {
					if (cellAttr.horAlign == 4) {
						align = 4;
					} else {
						align = 3;
					}
				} else {
					align = 1;
				}
			}
		}
		return align;
	}

	private boolean hasColorInPara(Object[] objs, int len, Document2 doc, boolean is2t) {
		if (len <= 1) {
			return false;
		}
		// Index 0 is skipped, and a null entry ends the scan. Unless is2t is set, only index 1 is
		// checked.
		for (int i = 1; i < len; i++) {
			if (objs[i] == null) return false;
			if (AttributeUtil.hasAttribute(((Text) objs[i]).getAttributes(),
					-303, doc)) {
				return true;
			}
			if (!is2t) {
				return false;
			}
		}
		return false;
	}
	
	private boolean hasFontColor(TextObjectEditor eObj, boolean is2T) {
		if (eObj == null) return false;
		Document2 doc = eObj.getEWord().getDocument();
		ComposeElement owner = eObj.getRange();
		int sPara = owner.getStartParaRow(doc);
		int ePara = owner.getEndParaRow(doc);

		DoorsSheet docs = owner.getSheet();
		Object[] objs;
		int i = sPara;
		int len;
		// ePara is exclusive, so a range ending on its start row checks no rows.
		for (; i < ePara; i++) {
			objs = docs.getSingleRowObjectForFC(i);
			len = docs.getColumnCount(i);
			if (hasColorInPara(objs, len, doc, is2T)) {
				return true;
			}
		}
		return false;
	}
	
	private void initCellFont(SpreadsheetBook book, DCellAttr cellAttr) {
		if (cellAttr == null)
			cellAttr = book.getDefAttr();
		int temp = 0;
		// Any of the listed font names, stored directly or after mapping, resets the attribute's
		// font in place and forces the cached font to be rebuilt.
		if (!Objects.equals(cellAttr.enfont.getFontName(), cellAttr.enname)) {
			if (cellAttr.enname.equals("方正隶书_GBK") || cellAttr.enname.equals("方正兰亭黑_GBK") || 
					cellAttr.enname.equals("方正书宋_GBK") ||cellAttr.enname.equals("方正楷体_GBK") || cellAttr.enname.equals("方正仿宋_GBK")) {
				cellAttr.resetFont();
				temp = 1;
			} else {
				String fontName = FontUtil.mapFontName(cellAttr.enname);
				if (!TextUtils.isEmpty(fontName)) {
					if (fontName.equals("方正隶书_GBK") || fontName.equals("方正兰亭黑_GBK") ||
							fontName.equals("方正书宋_GBK") || fontName.equals("方正楷体_GBK") ||
							fontName.equals("方正仿宋_GBK")) {
						cellAttr.resetFont();
						temp = 1;
					}
				}
			}
		}
		fontAttr = cellAttr.toFontAttrAll(fontAttr);
		// The font and metrics are rebuilt only when the font attributes change, and otherwise the
		// backup objects are reused.
		if (bkCellFont == null || isDifferentFont(cellAttr) || temp == 1) {
			bkCellFont = (EIOCmpstFont) AutoFitter.createFont(cellAttr, 1.0f);
			bkMetric = FontCache.getCmpstMetrics(bkCellFont);
			bkLatinFH = bkMetric.normalMetrics.getHeight(fontAttr);
			bkAsianFH = bkMetric.asianMetrics.getHeight(fontAttr);
		}
		
		cellFont = bkCellFont;
		metric = bkMetric;
		// Heights are rounded half up to whole units, so 13.6 becomes 14.
		latinFH = (int) (bkLatinFH + 0.5);
		asianFH = (int) (bkAsianFH + 0.5);
	}
	
	
	private void initCellMargin(DCellAttr cellAttr) {
		String enName = cellAttr.enname;
		float size = cellAttr.size;
		float width, height;
		
		// A cell format with its own name or size overrides the attribute's, and the Latin name
		// takes precedence over the complex-script name.
		if (cf != null && cf.hasEnName) {
			enName = cf.enname;
		} else if(cf != null && cf.hasComplexTextName) {
            enName = cf.complexTextName;
        }
		
		if (cf != null && cf.hasSize) {
			size = cf.size;
		}
		top = 0;
		bottom = 0;
		topButtom = 0;

		int[] cellsize = SheetUtils.measureFontCellSize(enName, size);
		// Integer division drops odd halves, so a measured 7 gives 3 * 100 = 300. This is then
		// rounded down to a multiple of Units.roundingStep and scaled back by 100.
		width = cellsize[1] / 2 * 100;
		height = (int) (width / Units.roundingStep) * Units.roundingStep / 100f;
		left = height;
		right = cellsize[1] - left;
		float len = left + right;
		leftRight = (float) Math.ceil(len);
	}
	
	private boolean isAsianFont(SSCmpstFontMetrics metrics) {
		return FontColorUtil.isFontNameValid(metrics.getFont().getFamily());
	}
	
	/**
	 * 单元格文字与上次不同时返回true。
	 * 
	 * @param cellAttr
	 *            新的单元格属性，非空。
	 * @return 不同时返回true，否则返回false。
	 */
	private boolean isDifferentFont(DCellAttr cellAttr) {
		// On the first call only the names are recorded and the method reports a change. Every
		// reported change also updates the stored snapshot, so the next identical call returns
		// false.
		if (fontDca == null) {
			fontDca = new DCellAttr();
			fontDca.enname = cellAttr.enname;
			fontDca.asianame = cellAttr.asianame;
		} else if (fontDca.size != cellAttr.size
				|| fontDca.isBold != cellAttr.isBold
				|| fontDca.isItalic != cellAttr.isItalic
				|| !fontDca.enname.equals(cellAttr.enname)
				|| !fontDca.replaceFontName.equals(cellAttr.replaceFontName)
				|| !fontDca.complexTextName.equals(cellAttr.complexTextName)) {
            fontDca.enname = cellAttr.enname;
        } else {
            return false;
        }
		fontDca.replaceFontName = cellAttr.replaceFontName;
		fontDca.complexTextName = cellAttr.complexTextName;
		fontDca.size = cellAttr.size;
		fontDca.isBold = cellAttr.isBold;
		fontDca.isItalic = cellAttr.isItalic;
		return true;
	}
	
	/**
	 * 替换字符串strChar中的换行符和制表符为空格处理。
	 */
	private void replaceEnter() {
		for (int i = 0; i < cellShowLen; i++) {
			if (strChar[i] == '\n' || strChar[i] == '\r' || strChar[i] == '\t') {
				strChar[i] = ' ';
			}
		}
	}
	
	private void revert(boolean isEastAsian, byte direction, char[] strChar, int n) {
		// Reverses the first n chars in place, only for non-East-Asian text with direction 1. With
		// odd n, the middle char stays where it is.
		if (!isEastAsian && direction == 1) {
			for (int i = 0; i < n / 2; i++) {
				char t = strChar[i];
				strChar[i] = strChar[n - i - 1];
				strChar[n - i - 1] = t;
			}
		}
	}
	
	private void setElementParam(DCellAttr cf, float maxWidth, float maxHeight,
			boolean isAlone, boolean isBreakAuto) {
        int warpTextType;
        if (cf != null) {
			if (cf.isWrap) {
				warpTextType = 0;
				// Stacked wrapped text that is not alone switches to type 2 and lifts either the
				// width or the height limit depending on isBreakAuto.
				if (cf.orientation && !isAlone) {
					if (isBreakAuto) {
						maxWidth = Integer.MAX_VALUE;
					} else {
						maxHeight = 409;
					}
					warpTextType = 2;
				}
			} else {
				if (cf.orientation) {
					maxHeight = Integer.MAX_VALUE;
					warpTextType = 0;
				} else {
					warpTextType = 2;
					maxWidth = Integer.MAX_VALUE;
				}
			}
		} else {
			warpTextType = 2;
			maxWidth = Integer.MAX_VALUE;
		}
		elementObj.setMaxHeight(maxHeight);
		elementObj.setMaxWidth(maxWidth);
		elementObj.setWrapTextType(warpTextType);
	}
	
	/**
	 * 显示公式时，单元格属性由特定的值取代
	 * 
	 * @param cellAttr :DCellAttr
	 *            单元格属性，能修改则覆盖为新的属性值
	 */
	private static void setShowFormulaAttr(DCellAttr cellAttr) {
		// Overwrites the given attribute in place, so callers see the formula layout afterwards.
		if (cellAttr != null) {
			if (cellAttr.isFit) {
				cellAttr.isFit = false;
			}
			cellAttr.horAlign = 0;
			cellAttr.verAlign = 1;
			cellAttr.orientation = false;
			cellAttr.degree = 0;
			cellAttr.isWrap = false;
			cellAttr.leftIndent = 0;// 缩进为0
		}
	}

	static float specialGetAlignX(float offset, int align, float screenWidth) {
		float x;
		switch (align) {
		case 1:
			x = 0;
			break;
		case 2:
			x = (offset - screenWidth) / 2f;
			break;
		default:
			x = offset - screenWidth;
			break;
		}
		return x;
	}
	
	/**
	 * 对字符串分行处理。
	 */
	private void splitLine(float left, float tempH, DCellAttr cellAttr, boolean isResize) {
		// If cell not set the "orientation", set it "false"
		boolean orientation = (cellAttr == null) ? false : cellAttr.orientation;
		if (orientation) {
			tempH = tempH - 7;
		} else if (cellAttr != null && cellAttr.degree == 0) {// 水平
			left = left - 7;
			tempH = tempH - 2;
		}

		lineNum = 0;

		// The output buffer is reused while it is large enough, and line breaks are appended into
		// it alongside the source chars.
		splitLineCharLen = cellShowLen + 10;
		if (splitLineChar == null || splitLineCharLen > splitLineChar.length) {
			splitLineChar = new char[splitLineCharLen];
		}
		splitLineCharIndex = 0;

		// height of one line: the smaller of the asian and latin font heights
		float lineH = asianFH < latinFH ? asianFH : latinFH;
		EIOFontMetrics fontMetrics = (asianFH < latinFH ? metric.asianMetrics : metric.normalMetrics);
		float va = lineH - fontMetrics.getDescent(fontAttr) - fontMetrics.getAscent(fontAttr);

		float tRSWidth = 0; // width of the current line
		float checkTempW;

		final int NULL_STATE = 0, SPACE_STATE = 1, ENTER_STATE = 2, ENGLISH_STATE = 3, NORMAL_STATE = 4;
		int state = NULL_STATE;
		int wordStart = 0;
		int baStart = -1;

		cellShowHeight = lineH;

		if (cellAttr != null
				&& (cellAttr.horAlign == 5 || cellAttr.verAlign == 3)) {
			noJustify = new int[cellShowLen];
		}
		int ii = 0;
		char ch;
		int i = 0;
		for (; i < cellShowLen; i++) {
			ch = strChar[i];
			if (ch != '\u3000' && SheetUtils.isRenderableChar(ch)) {
				if (state == SPACE_STATE) {
					tRSWidth += getCharsWidth(strChar, wordStart, i + 1, orientation);
					if (!(tRSWidth > left)) {
						append(strChar, wordStart, i - wordStart + 1);
						state = NORMAL_STATE;
						continue;
					}
					// When resizing horizontal text, layout stops once the used height is within 2
					// of tempH, and the remaining chars are dropped from the result.
					if (isResize && cellAttr.degree == 0 && Math.abs(cellShowHeight + va - tempH) < 2.0F) {
						break;
					}
					cellShowHeight += lineH;
					append('\n');
					lineNum++;
					tRSWidth = 0;
				} else if (state == ENGLISH_STATE) {
					checkTempW = dealEnglisWord(strChar, wordStart, baStart, i, tRSWidth, left, tempH, va, orientation, cellAttr, isResize);
					if (checkTempW < 0) {
						break;
					}
					tRSWidth = checkTempW;
					if (baStart != -1) {
						baStart = -1;
					}
				}
				float charWidth = getCharWidth(ch, orientation);
				tRSWidth += charWidth;
				// Overflow under 0.1 is ignored. For example, 100.05 against 100 gives (int) 0.5 =
				// 0, so no break.
				if ((int) ((tRSWidth - left) * 10) > 0) {
					// A char wider than the whole line stays alone on its own line, with no break
					// added before a following hard break.
					if (tRSWidth == charWidth) {
						append(ch);
						if (i < cellShowLen - 1 && strChar[i + 1] != '\n') {
							if (isResize && cellAttr.degree == 0 && Math.abs(cellShowHeight + va - tempH) < 2.0F) {
								break;
							}
							cellShowHeight += lineH;
							append('\n');
							lineNum++;
							tRSWidth = 0;
						}
					} else {
						if (isResize && cellAttr.degree == 0 && Math.abs(cellShowHeight + va - tempH) < 2.0F) {
							break;
						}
						cellShowHeight += lineH;
						append('\n');
						append(ch);
						lineNum++;
						tRSWidth = charWidth;
					}
				} else {
					append(ch);
				}
				state = NORMAL_STATE;
			} else if (ch == '\n') {
				if (state != ENTER_STATE) {
					if (state == ENGLISH_STATE) {
						checkTempW = dealEnglisWord(strChar, wordStart, baStart, i, tRSWidth, left, tempH, va, orientation, cellAttr, isResize);
						if (checkTempW < 0) {
							break;
						}
						tRSWidth = checkTempW;
						if (baStart != -1) {
							baStart = -1;
						}
					}
					state = ENTER_STATE;
					tRSWidth = 0;
				}
				if (isResize && cellAttr.degree == 0 && Math.abs(cellShowHeight + va - tempH) < 2.0F) {
					break;
				}
				cellShowHeight += lineH;
				append(ch);
				// Lines ended by a hard break are recorded so they are not justified. cellAttr
				// must be non-null for text that contains '\n'.
				if (cellAttr.horAlign == 5 || cellAttr.verAlign == 3) {
					noJustify[ii++] = lineNum;
				}
				lineNum++;
			} else if (ch != ' ' && ch != '\u3000') {
				if (state != ENGLISH_STATE) {
					if (state == SPACE_STATE) {
						tRSWidth += getCharsWidth(strChar, wordStart, i, orientation);
						if ((int) ((tRSWidth - left) * 10) > 0) {
							if (isResize && cellAttr.degree == 0 && Math.abs(cellShowHeight + va - tempH) < 2.0F) {
								break;
							}
							cellShowHeight += lineH;
							append('\n');
							lineNum++;
							tRSWidth = 0;
						} else {
							baStart = wordStart;
						}
					}
					wordStart = i;
					state = ENGLISH_STATE;
				}
			} else if (state != SPACE_STATE) {
				if (state == ENGLISH_STATE) {
					checkTempW = dealEnglisWord(strChar, wordStart, baStart, i, tRSWidth, left, tempH, va, orientation, cellAttr, isResize);
					if (checkTempW < 0) {
						break;
					}
					tRSWidth = checkTempW;
					if (baStart != -1) {
						baStart = -1;
					}
				}
				wordStart = i;
				state = SPACE_STATE;
			}
		}
		// A trailing word is laid out only if the loop was not stopped early by the height check.
		if (i == cellShowLen && state == ENGLISH_STATE) {// 末尾是单词时。
			dealEnglisWord(strChar, wordStart, baStart, cellShowLen, tRSWidth, left, tempH, va, orientation, cellAttr, isResize);
		}

		// Trims the recorded line indices to the number actually used.
		if (noJustify != null && ii != noJustify.length) {
			int[] temp = new int[ii];
			System.arraycopy(noJustify, 0, temp, 0, ii);
			noJustify = temp;
		}

		// The wrapped text replaces strChar, and cellShowLen becomes its new length.
		if (strChar == null || strChar.length < splitLineCharIndex) {
			strChar = new char[splitLineCharIndex];
		}
		System.arraycopy(splitLineChar, 0, strChar, 0, splitLineCharIndex);
		cellShowLen = splitLineCharIndex;
	}
	
	/**
	 * Breaks a single word char by char. It returns the width of its last line, or -1 when
	 * resizing fills the height.
	 */
	private float splitOneEnglishWord(char[] strChar, int scStart, int wordEnd,
			final float w, final float tempH, final float gap,
			boolean isEastAsian, DCellAttr cellAttr, boolean isResize) {
		float tRSWidth = 0;
		while (scStart < wordEnd) {
			float tempWidth = getCharWidth(strChar[scStart], isEastAsian);
			tRSWidth += tempWidth;
			if (tRSWidth > w) {
				if (tRSWidth == tempWidth) {
					append(strChar[scStart]);
					if ((isResize && cellAttr.degree == 0) && (Math.abs(cellShowHeight + gap - tempH) < 2.0F)) {
						return -1f;
					} else {
						cellShowHeight += asianFH < latinFH ? asianFH : latinFH;
					}
					if (scStart < cellShowLen - 1 && strChar[scStart + 1] != '\n') {
						append('\n');
						lineNum++;
						tRSWidth = 0;
					}
				} else {
					if ((isResize && cellAttr.degree == 0) && (Math.abs(cellShowHeight + gap - tempH) < 2.0F)) {
						return -1f;
					} else {
						cellShowHeight += asianFH < latinFH ? asianFH : latinFH;
					}
					append('\n');
					append(strChar[scStart]);
					lineNum++;
					tRSWidth = tempWidth;
				}
			} else {
				append(strChar[scStart]);
			}
			scStart++;
		}
		return tRSWidth;
	}
}
