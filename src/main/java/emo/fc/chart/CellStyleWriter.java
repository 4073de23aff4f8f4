/*
 * Writes the style, text and layout attributes of one chart element, chosen by kind and index, as
 * a fixed sequence of calls on a RandomAccessStream. writeCell is the entry point. It resets the
 * per-element state and lets resolveFontColor fill cachedAttr, text and runBuffer. It then calls
 * the writer methods in a fixed order, framed by FillWriter.writeEndMarker calls, with extra call
 * sequences around each block when the extended flag is set. Later writers read what earlier steps
 * stored, so the order of calls matters; flags and content come from setFlags and setContent and
 * persist between elements. Fonts and number formats are registered on the shared FillWriter's
 * shapeStyle, and auxBuffer caches number formats until clearAux is called.
 */
package emo.fc.chart;

import app.chart.render.AppUtil;
import app.chart.render.BorderStyles;
import app.convert.RandomAccessStream;
import app.editor2.TextObjectEditor;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;

import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonobj.IntList;
import app.commonobj.style.TextAttribute2;
import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.commonkit.BitFlags;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;

import java.io.IOException;

public class CellStyleWriter {
	private RandomAccessStream out;
	private DoorsSheet sheet;
	private int cellIndex;
	/**
	 * Obtained from the ChartBiffWriter passed to the constructor; supplies default and secondary
	 * attribute indices, kind-specific colour lookups, fill helpers and the shapeStyle registry
	 * for fonts and number formats.
	 */
	private FillWriter styleInfo;
	/**
	 * Set at the start of each writeCell call and read by every writer method; most branches
	 * depend on it.
	 */
	private int kind;
	/**
	 * For kind 5 the upper 16 bits select the series used for fallbacks, and the low 16 bits are
	 * written in writeHAlign.
	 */
	private int index;
	/**
	 * Decided once per element in writeCell; when true, most blocks get an extra leading call
	 * sequence and some get a trailing truncate(4).
	 */
	private boolean extended;
	private String text;
	private String content;
	/**
	 * Set through setFlags and kept across writeCell calls; writers test it with masks such as 31,
	 * 23, 7 and 63.
	 */
	private int flags;
	/**
	 * Text attribute index resolved by resolveFontColor and read by writeColorAttrs and
	 * writeFontIndex; -1 and Integer.MAX_VALUE both mean unset.
	 */
	private int cachedAttr;
	/**
	 * Flat list of (format index, negated string id) pairs, created on first use and dropped by
	 * clearAux.
	 */
	private IntList auxBuffer;
	/**
	 * Flat list of (character count, font index) pairs for rich text, created lazily and cleared
	 * by writeCell before each element.
	 */
	private IntList runBuffer;

	public CellStyleWriter(RandomAccessStream out, DoorsSheet sheet, int cellIndex,
						   ChartBiffWriter dispatcher) {
		this.out = out;
		this.sheet = sheet;
		this.cellIndex = cellIndex;
		// The style writer is fetched once here, so this object and the dispatcher register fonts
		// and formats in the same place.
		this.styleInfo = dispatcher.getStyleWriter();
	}

	/**
	 * Sets cachedAttr and text for the current kind and index. It returns a font colour only when
	 * the content is a TextObjectEditor; every other path returns null. attrId is writeCell's
	 * styleMask, which is -1 for kinds other than 4, 5, 8 and 9. Lookups go from the element's
	 * stored attribute to styleInfo.secondaryIndex, then, when hasFillColor is set, to a
	 * kind-specific lookupColor entry.
	 */
	private Color resolveFontColor(int attrId) {
		// Kind 1 has no attribute of its own: it takes the writer's default index, or the sheet's
		// default style id when that index is -1.
		if (kind == 1) {
			cachedAttr = styleInfo.defaultIndex;
			if (cachedAttr == -1) {
				cachedAttr = ChartAttrUtil.getDefaultStyleId(sheet);
			}
		} else if (kind == 2) {
			cachedAttr = ChartAttrUtil.readIntAttrStoredFlag(sheet, cellIndex, 393216, 10);
			if (cachedAttr == -1) {
				cachedAttr = styleInfo.secondaryIndex;
				if (styleInfo.hasFillColor && cachedAttr == -1) {
					cachedAttr = styleInfo.lookupColor(12);
				}
			}
		} else if (kind == 6) {
			// Kind 6 has no secondary fallback here; the closing block tries the 458752 flag
			// attribute instead.
			cachedAttr = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, 524288, index, 10);
		} else if (kind == 7) {
			cachedAttr = ChartAttrUtil.readIntAttrStoredFlag(sheet, cellIndex, 458752, 10);
			if (cachedAttr == -1) {
				cachedAttr = styleInfo.secondaryIndex;
				if (styleInfo.hasFillColor && cachedAttr == -1) {
					cachedAttr = styleInfo.lookupColor(2);
				}
			}
		} else {
			int attrKey;
			AbstractDoorsObject content;
			if (kind == 3) {
				content = ChartDataUtils.getChartObjectAt(sheet, cellIndex, 786432, index);
				cachedAttr = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, 786432, index, 10);
				if (cachedAttr == -1) {
					cachedAttr = styleInfo.secondaryIndex;
					if (styleInfo.hasFillColor && cachedAttr == -1) {
						// Index 0 uses lookup entry 7, and every other index uses entry 9.
						int subtype = (index == 0) ? 7 : 9;
						cachedAttr = styleInfo.lookupColor(subtype);
					}
				}
			} else if (kind == 8) {
				attrKey = attrId;
				cachedAttr = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, attrId, index, 10);
				if (cachedAttr == -1) {
					cachedAttr = styleInfo.secondaryIndex;
					if (styleInfo.hasFillColor && cachedAttr == -1) {
						cachedAttr = styleInfo.lookupColor(32);
					}
				}
				content = ChartDataUtils.getChartObjectAt(sheet, cellIndex, attrKey, index);
			} else {
				// Kinds 4, 5 and 9 land here, and only kind 4 gets the secondaryIndex and
				// lookupColor fallback.
				attrKey = attrId;
				cachedAttr = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, attrKey, index, 10);
				if (kind == 4 && cachedAttr == -1) {
					cachedAttr = styleInfo.secondaryIndex;
					if (styleInfo.hasFillColor && cachedAttr == -1) {
						cachedAttr = styleInfo.lookupColor(17);
					}
				}
				content = ChartDataUtils.getChartObjectAt(sheet, cellIndex, attrKey, index);
			}

			// Plain Text content gives the text directly, with one trailing newline dropped, so
			// "Title\n" becomes "Title".
			if (content instanceof Text) {
				text = ((Text)content).getText();
				if (text.endsWith("\n")) {
					text = text.substring(0, text.length() - 1);
				}
			} else if (content instanceof TextObjectEditor) {
				// Rich text. The font colour comes from the paragraph at column 0 of the range's
				// first row. The runs come from columns 1 to maxColumn of each row, from startRow
				// up to but not including endRow.
				TextObjectEditor shapeText = (TextObjectEditor)content;
				STAttrStyleManager textStyleManager = shapeText.getEWord().getDocument()
						.getAttributeStyleManager();
				ComposeElement textRange = shapeText.getRange();
				int startRow = textRange.getStartParaRow(null);
				int endRow = textRange.getEndParaRow(null);
				Color fontColor = textStyleManager.getFontColor(
						((ParagraphElement)sheet.getCellObjectForFC(startRow, 0)).getAttributes());
				// Reused between elements; writeCell clears it, so only this element's runs
				// remain.
				if (runBuffer == null) {
					runBuffer = new IntList();
				}
				text = "";
				SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
				// A non-zero stored flag makes addFont register font variant 1 instead of 0.
				boolean rotateMode = ChartAttrUtil.readIntAttrStoredFlag(sheet, cellIndex, 196608, -194) != 0;

				// Collect the text and a (length, font) pair for every paragraph run.
				for (int rowIndex = startRow; rowIndex < endRow; rowIndex++) {
					int maxCol = sheet.getMaxColumn(rowIndex, rowIndex);
					for (int colIndex = 0; colIndex < maxCol; colIndex++) {
						Text paragraph = (Text)sheet.getCellObjectForFC(rowIndex, colIndex + 1);
						if (paragraph != null) {
							text = text + paragraph.getText();
							TextAttribute2 attr = AttributeUtil.getTextAttribute(paragraph.getSharedAttrIndex(),
									sharedAttrLib, null);
							// The index returned by addFont is stored as the run's font.
							int realAttr = styleInfo.shapeStyle.addFont(attr, rotateMode ? 1 : 0);
							runBuffer.add(paragraph.length());
							runBuffer.add(realAttr);
						}
					}
				}

				// The trailing newline is trimmed only when more than one run exists. The last run
				// shrinks by one character, and a run that becomes empty is removed whole.
				// Example: runs [5, f1, 1, f2] with text "Hello\n" become "Hello" and [5, f1].
				int lastStart = runBuffer.size();
				if (runBuffer.size() > 2) {
					if (text.endsWith("\n")) {
						text = text.substring(0, text.length() - 1);
						int lastLen = runBuffer.get(lastStart - 2) - 1;
						if (lastLen > 0) {
							runBuffer.set(lastStart - 2, lastLen);
						} else {
							runBuffer.removeLast();
							runBuffer.removeLast();
						}
					}
				}

				// This return skips the fallback block below, so cachedAttr may still be -1;
				// writeColorAttrs then falls back to the default index for these kinds.
				return fontColor;
			}

			// Kinds 3 and 8 never read the stored string; other kinds read it only when the
			// auto-type attribute is 0.
			if (text == null && kind != 8 && kind != 3) {
				int autoType = ChartAttrUtil.readIntAttrFull(sheet, cellIndex, attrId, index, 31, -135);
				if (autoType == 0) {
					text = ChartAttrUtil.readStringAttrFull(sheet, cellIndex, attrId, index, 31, 126);
					if (text != null && text.endsWith("\n")) {
						text = text.substring(0, text.length() - 1);
					}
				}
			}
		}

		// Last fallback chain for an unresolved attribute. Kinds 2 and 7 take the default index;
		// kind 6 tries the 458752 flag; kind 5 tries its series; anything still -1 takes the
		// default.
		if (cachedAttr == -1) {
			if (kind == 2 || kind == 7) {
				cachedAttr = styleInfo.defaultIndex;
			}
			if (kind == 6) {
				cachedAttr = ChartAttrUtil.readIntAttrStoredFlag(sheet, cellIndex, 458752, 10);
			} else if (kind == 5) {
				// index >> 16 selects the series: index 131077 (2 × 65536 + 5) reads series 2.
				cachedAttr = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, 655360, index >> 16, 10);
			}
			if (cachedAttr == -1) {
				cachedAttr = styleInfo.defaultIndex;
			}
		}

		return null;
	}

	/**
	 * Writes the border and fill block only for kinds 3, 4, 5, 8 and 9. It returns without writing
	 * anything when the element has no border, shadow or fill set. attrId is writeCell's
	 * styleMask.
	 */
	private void writeBorders(int attrId) throws IOException {
		if (kind >= 3 && (kind <= 5 || kind >= 8)) {
			if (kind == 3) {
				// The block-selection branch below depends on the bit with value 4 of attribute
				// -187.
				boolean hasThickBorder = (ChartAttrUtil.readIntAttrStored(sheet, cellIndex, 786432, index, -187) & 4) == 4;
				int rightWidth = ChartAttrUtil.readIntAttrNoStore(sheet, cellIndex, 786432, index, 19, false);
				int bottomWidth = ChartAttrUtil.readIntAttrNoStore(sheet, cellIndex, 786432, index, 27, false);
				// readIntAttrNoStore reports an absent value as Integer.MAX_VALUE; when all three
				// values are absent, nothing is written for kind 3.
				if (!hasThickBorder && rightWidth == Integer.MAX_VALUE && bottomWidth == Integer.MAX_VALUE) {
					return;
				}

				// In extended mode each sub-block gets a leading sequence whose middle value
				// differs per block (12, 8, 20, 24 and 8 below).
				if (extended) {
					out.skipTo(2129);
					out.skipTo(12);
					out.skipTo(2129);
					out.skipTo(0);
				}

				out.skipTo(4146);
				out.skipTo(4);
				// The stored bit chooses between skipTo(4) and truncate(2), and the same pattern
				// is used for customShadow in the other branch.
				if (hasThickBorder) {
					out.skipTo(4);
				} else {
					out.truncate(2);
				}

				out.skipTo(3);
				if (extended) {
					out.skipTo(2129);
					out.skipTo(8);
					out.skipTo(2129);
					out.truncate(2);
				}

				styleInfo.writeEndMarker(out, true);
				if (extended) {
					out.skipTo(2129);
					out.skipTo(20);
					out.skipTo(2129);
					out.truncate(2);
				}

				out.write(styleInfo.buildLineSpec(bottomWidth, 0, -1, 3));
				if (extended) {
					out.skipTo(2129);
					out.skipTo(24);
					out.skipTo(2129);
					out.truncate(2);
				}

				// An absent right value is replaced by a shared attribute built by ChartDataUtils
				// before the fill descriptor is built from it.
				if (rightWidth == Integer.MAX_VALUE) {
					rightWidth = ChartDataUtils.buildSharedAttrOf(sheet, 1, -1);
				}

				out.write(styleInfo.buildFillDescriptor(rightWidth, 0, false));
				// Pattern colours need shape data right after the descriptor.
				if (styleInfo.colorIsPattern) {
					styleInfo.writeShapeData(out, rightWidth, extended);
				}

				if (extended) {
					out.skipTo(2129);
					out.skipTo(8);
					out.skipTo(2129);
					out.truncate(2);
				}

				styleInfo.writeEndMarker(out, false);
			} else {
				// The shadow flag is read from 655360 for kinds 4 and 9, from 327680 for kind 5,
				// and from bit 6 of attribute -172 for kind 8.
				boolean hasMouseBorder = (kind == 4 | kind == 9);
				int customShadow;
				if (hasMouseBorder) {
					customShadow = ChartAttrUtil.readIntAttrNoStore(sheet, cellIndex, 655360, index, -179, false);
				} else if (kind == 5) {
					customShadow = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, 327680, index, -176);
				} else {
					customShadow = BitFlags.isBitSet(
							ChartAttrUtil.readIntAttrStored(sheet, cellIndex, attrId, index, -172), 6) ? 1 : 0;
				}

				// The fill (left) and line (right) colour keys differ per kind: 67/73 for kinds 4
				// and 9, 69/75 for kind 5, and 68/74 for kind 8.
				int leftColor = hasMouseBorder ? 67 : (kind == 5 ? 69 : 68);
				int rightColor = hasMouseBorder ? 73 : (kind == 5 ? 75 : 74);
				int leftColorVal = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, attrId, index, leftColor);
				int rightColorVal = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, attrId, index, rightColor);
				if (kind == 5) {
					// Data points fall back to the attributes of their series.
					int realIndex = index >> 16;
					if (leftColorVal == -1) {
						leftColorVal = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, 655360, realIndex, 67);
					}

					if (rightColorVal == -1) {
						rightColorVal = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, 655360, realIndex, 73);
					}

					if (customShadow == -1 || customShadow == Integer.MAX_VALUE) {
						customShadow = ChartAttrUtil.readIntAttrNoStore(sheet, cellIndex, 655360, realIndex, -179, false);
					}
				}

				// Reads a style field of each referenced shared attribute; the skip test and the
				// auto-colour tests below use these.
				int lineStyle = ChartAttrUtil.readIntAttrChecked(sheet, 268435487, rightColorVal, -155);
				int fillStyle = ChartAttrUtil.readIntAttrChecked(sheet, 268435479, leftColorVal, -210);
				// Nothing is written when there is no shadow, the line and fill are each unset or
				// have style 1, and this is not a kind 4 element under hasFillColor.
				if (customShadow != 1 && (rightColorVal == -1 || lineStyle == 1)
						&& (leftColorVal == -1 || fillStyle == 1)
						&& (!styleInfo.hasFillColor || kind != 4)) {
					return;
				}

				if (extended) {
					out.skipTo(2129);
					out.skipTo(12);
					out.skipTo(2129);
					out.truncate(2);
				}

				out.skipTo(4146);
				out.skipTo(4);
				if (customShadow == 1) {
					out.skipTo(4);
				} else {
					out.truncate(2);
				}

				out.skipTo(3);
				if (extended) {
					out.skipTo(2129);
					out.skipTo(12);
					out.skipTo(2129);
					out.truncate(2);
					styleInfo.writeEndMarker(out, true);
					out.truncate(4);
				} else {
					styleInfo.writeEndMarker(out, true);
				}

				if (extended) {
					out.skipTo(2129);
					out.skipTo(20);
					out.skipTo(2129);
					out.truncate(2);
				}

				// For kind 4 with hasFillColor and a line style of -1 or 0, the line uses the
				// series' automatic colour, tinted by fillType, instead of the stored line.
				if (styleInfo.hasFillColor && kind == 4
						&& (lineStyle == -1 || lineStyle == 0)) {
					int patternFlags = ChartDataUtils.getLastSeriesIndex(sheet, cellIndex);
					Color patternColor = AppUtil.getSeriesColor(index, patternFlags,
							styleInfo.opacity, styleInfo.lineWidth, styleInfo.patternType);
					patternColor = BorderStyles.getTintedColor(styleInfo.fillType, patternColor);
					out.write(styleInfo.buildSolidFill(0, patternColor, 1));
				} else {
					out.write(styleInfo.buildLineSpec(rightColorVal, 0, -1, 3));
				}

				if (extended) {
					out.skipTo(2129);
					out.skipTo(24);
					out.skipTo(2129);
					out.truncate(2);
				}

				// The fill follows the same automatic rule. The paint from createPaint and the
				// three-slot shadowSpec array go to writeFill together.
				if (styleInfo.hasFillColor && kind == 4
						&& (fillStyle == -1 || fillStyle == 0)) {
					int patternFlags = ChartDataUtils.getLastSeriesIndex(sheet, cellIndex);
					Color patternColor = AppUtil.getSeriesColor(index, patternFlags,
							styleInfo.opacity, styleInfo.lineWidth, styleInfo.patternType);
					Object[] shadowSpec = new Object[3];
					Paint borderPaint = BorderStyles.createPaint(styleInfo.fillType,
							patternColor, shadowSpec);
					styleInfo.writeFill(out, borderPaint, shadowSpec, false);
				} else if (leftColorVal != Integer.MAX_VALUE && leftColorVal != -1) {
					out.write(styleInfo.buildFillDescriptor(leftColorVal, 0, false));
					if (styleInfo.colorIsPattern) {
						styleInfo.writeShapeData(out, leftColorVal, extended);
					}
				} else {
					// With no fill colour, a fixed fill sequence is written instead.
					out.skipTo(4106);
					out.skipTo(16);
					out.skipTo(65535);
					out.skipTo(255);
					out.truncate(8);
					out.skipTo(78);
					out.skipTo(77);
				}

				if (extended) {
					out.skipTo(2129);
					out.skipTo(12);
					out.skipTo(2129);
					out.truncate(2);
					styleInfo.writeEndMarker(out, false);
					out.truncate(4);
				} else {
					styleInfo.writeEndMarker(out, false);
				}
			}
		}
	}

	/**
	 * Writes the label string only when flags & 23 is non-zero or content is non-empty. For
	 * non-extended kinds 4 and 9 with flags & 31 equal to 2, the value of attribute 16243 is
	 * checked. The series value is used first, or the chart-level value when unset. When its upper
	 * 16 bits are 5, the string is left out.
	 */
	private void writeLabelIfNeeded() throws IOException {
		if ((flags & 23) != 0 || content != null && content.length() != 0) {
			if (!extended && (flags & 31) == 2 && (kind == 4 | (kind == 9))) {
				int borderBits = ChartAttrUtil.readIntOthersFlag(sheet, cellIndex, 655360, index, 16243,
						false);
				if (borderBits == -1 || borderBits == Integer.MAX_VALUE) {
					borderBits = ChartAttrUtil.readIntSimple(sheet, cellIndex, 196608, 16243);
				}

				if (borderBits >> 16 == 5) {
					return;
				}
			}

			writeString();
		}
	}

	/**
	 * Writes the number format block. Kinds other than 4, 5, 8 and 9 always write hasFormat 1 with
	 * format 0. For the rest, formatId 0 means a linked format string, registered once per string
	 * id through auxBuffer.
	 */
	private void writeNumberFormat() throws IOException {
		if (extended) {
			out.skipTo(2129);
			out.skipTo(16);
			out.skipTo(2129);
			out.truncate(2);
		}

		int formatType = 0;
		boolean hasFormat = false;
		if (kind != 4 && kind != 9 && kind != 5 && kind != 8) {
			hasFormat = true;
		} else {
			int attrKey;
			int formatId;
			if (kind == 4 || kind == 9) {
				attrKey = 655360;
				formatId = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, 655360, index, -175);
			} else if (kind == 5) {
				attrKey = 327680;
				formatId = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, 327680, index, -177);
			} else {
				attrKey = 851968;
				formatId = BitFlags.isBitSet(ChartAttrUtil.readIntAttrStored(sheet, cellIndex, 851968, index,
						-172), 1) ? 1 : 0;
			}

			int stringId = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, attrKey, index, 25);
			// An unset formatId (-1 or MAX_VALUE) is inferred: a stored string id gives 0 and no
			// string id gives 1. Kind 5 without a string id instead inherits the series string
			// when the series attribute -175 is 0; otherwise formatId stays unset and is handled
			// like 1.
			if (formatId == -1 || formatId == Integer.MAX_VALUE) {
				if (kind == 5 && (stringId == -1 || stringId == Integer.MAX_VALUE)) {
					if (ChartAttrUtil.readIntAttrStored(sheet, cellIndex, 655360, index >> 16, -175) == 0) {
						stringId = ChartAttrUtil
								.readIntAttrStored(sheet, cellIndex, 655360, index >> 16, 25);
						formatId = 0;
					}
				} else if (stringId == -1 || stringId == Integer.MAX_VALUE) {
					formatId = 1;
				} else {
					formatId = 0;
				}
			}

			if (formatId == 0) {
				if (stringId != -1) {
					if (auxBuffer == null) {
						auxBuffer = new IntList();
					}

					// Cache of (format index, -string id) pairs already registered.
					int foundIndex = auxBuffer.indexOf(-stringId);
					// On a miss the string is registered and the pair is appended. On a hit the
					// format stored just before the negated id is reused. Example: list [7, -12]
					// with stringId 12 gives foundIndex 1 and format 7.
					if (foundIndex == -1) {
						formatType = styleInfo.shapeStyle.addNumberFormat(
								ChartAttrUtil.readSharedStringAttr(sheet,
										268435485,
										stringId, 124),
								ChartAttrUtil
										.readIntAttrFull(sheet, cellIndex,
												attrKey, index, 25, -260));
						auxBuffer.add(formatType);
						auxBuffer.add(-stringId);
					} else {
						formatType = auxBuffer.get(foundIndex - 1);
					}
				}
				hasFormat = true;
			} else if (kind != 8) {
				// Without a linked format, flag bit 3 registers and selects a "0%" format;
				// otherwise format 0 is written with hasFormat false.
				if (BitFlags.isBitSet(flags, 3)) {
					hasFormat = true;
					formatType = styleInfo.shapeStyle.addNumberFormat("0%", 6);
				} else {
					formatType = 0;
				}
			} else {
				// Kind 8 without a linked format still writes hasFormat 1 with format 0.
				hasFormat = true;
			}
		}

		out.skipTo(4177);
		out.skipTo(8);
		out.skipTo(256);
		out.skipTo(hasFormat ? 1 : 0);
		out.skipTo(formatType);
		out.truncate(2);
	}

	/**
	 * Writes nothing when no runs were collected. Example: runs [5, a, 3, b] give header values 14
	 * and 3, then the pairs (0, a) and (5, b), then the total offset 8.
	 */
	private void writeRichRuns() throws IOException {
		if (runBuffer != null && runBuffer.size() > 0) {
			out.skipTo(4176);
			int runCount = runBuffer.size();
			out.skipTo(runCount * 2 + 6);
			out.skipTo(runCount / 2 + 1);

			int offset = 0;
			for (int i = 0; i < runCount / 2; i++) {
				out.skipTo(offset);
				out.skipTo(runBuffer.get(i * 2 + 1));
				offset += runBuffer.get(i * 2);
			}

			out.skipTo(offset);
			out.truncate(2);
		}
	}

	// Writes the fixed default font block.
	private void writeFontIndexDefaults() throws IOException {
		out.skipBytes(1312848);
		out.skipBytes(2128);
		out.skipBytes(199178);
		out.skipBytes(140118096);
		out.skipBytes(140576865);
		out.skipBytes(141232234);
		out.skipBytes(788562);
		out.skipBytes(2130);
		out.skipTo(13);
		out.truncate(6);
	}

	/**
	 * Writes the font index only for a usable cachedAttr. The attribute must also differ from the
	 * default, unless the kind is 1, 4, 5, 8 or 9. When resolveColor returns a negative index
	 * nothing is written; writeCell relies on this when it decides to emit the default font block.
	 */
	private void writeFontIndex(int attrId) throws IOException {
		if (cachedAttr != -1 && cachedAttr != Integer.MAX_VALUE) {
			if (kind == 1 || cachedAttr != styleInfo.defaultIndex || kind == 4 || kind == 5
					|| kind == 9 || kind == 8) {
				int fontIndex = styleInfo.resolveColor(cachedAttr, attrId);
				if (fontIndex >= 0) {
					if (extended) {
						out.skipTo(2129);
						out.skipTo(12);
						out.skipTo(2129);
						out.truncate(2);
						out.skipTo(4134);
						out.skipTo(2);
						out.skipTo(fontIndex);
						out.truncate(2);
					} else {
						out.skipTo(4134);
						out.skipTo(2);
						out.skipTo(fontIndex);
					}
				}
			}
		}
	}

	private void writeHAlign() throws IOException {
		// Same kind range as writeBorders: 3, 4, 5, 8 and 9.
		if (kind >= 3 && (kind <= 5 || kind >= 8)) {
			if (extended) {
				out.skipTo(2129);
				out.skipTo(14);
				out.skipTo(2129);
				out.truncate(2);
			}

			out.skipTo(4135);
			out.skipTo(6);
			// Kind 3 maps index to an alignment: 1 and 3 to 3, 2 and 4 to 2, 9 to 7, 0 and
			// negatives to 1, and 5 to 8 or anything above 9 to 12.
			if (kind == 3) {
				int align;
				switch (index) {
					case 1:
					case 3:
						align = 3;
						break;
					case 2:
					case 4:
						align = 2;
						break;
					case 9:
						align = 7;
						break;
					default:
						align = index > 4 ? 12 : 1;
				}

				out.skipTo(align);
				out.truncate(4);
			} else {
				int hAlign;
				if (kind != 4 && kind != 9) {
					if (kind == 5) {
						out.skipTo(4);
						int blockAlign = ChartAttrUtil.readIntSimpleFlag(sheet, cellIndex, 196608, 16209,
								false);
						// Only chart-level values 589826 and 589827 remap the series value: 0, 1,
						// 2 become 1, 2, 3; 3 becomes 4 (0 under 589826); 4 becomes 0; other
						// values pass through.
						if (blockAlign != 589826 && blockAlign != 589827) {
							out.skipTo(ChartAttrUtil
									.readIntOthers(sheet, cellIndex, 655360, index >> 16, 16244));
						} else {
							hAlign = ChartAttrUtil
									.readIntOthers(sheet, cellIndex, 655360, index >> 16, 16244);
							if (hAlign == 0) {
								out.skipTo(1);
							} else if (hAlign == 1) {
								out.skipTo(2);
							} else if (hAlign == 2) {
								out.skipTo(3);
							} else if (hAlign == 3) {
								if (blockAlign != 589826) {
									out.skipTo(4);
								} else {
									out.skipTo(0);
								}
							} else if (hAlign == 4) {
								out.skipTo(0);
							} else {
								out.skipTo(hAlign);
							}
						}

						// The cast keeps the low 16 bits, so index 131077 writes 5.
						out.skipTo((short)index);
					} else {
						// Kind 8 writes the raw flags followed by 65535.
						out.skipTo(4);
						out.skipTo(flags);
						out.skipTo(65535);
					}
				} else {
					out.skipTo(4);
					int blockAlign = ChartAttrUtil.readIntSimpleFlag(sheet, cellIndex, 196608, 16209,
							false);
					// Kind 9 always writes the series value unmapped; only kind 4 uses the
					// remapping.
					if ((blockAlign == 589826 || blockAlign == 589827) && kind == 4) {
						hAlign = ChartAttrUtil.readIntOthers(sheet, cellIndex, 655360, index, 16244);
						if (hAlign == 0) {
							out.skipTo(1);
						} else if (hAlign == 1) {
							out.skipTo(2);
						} else if (hAlign == 2) {
							out.skipTo(3);
						} else if (hAlign == 3) {
							if (blockAlign != 589826) {
								out.skipTo(4);
							} else {
								out.skipTo(0);
							}
						} else if (hAlign == 4) {
							out.skipTo(0);
						} else {
							out.skipTo(hAlign);
						}
					} else {
						out.skipTo(ChartAttrUtil
								.readIntOthers(sheet, cellIndex, 655360, index, 16244));
					}

					out.skipTo(-1);
				}
			}
		}
	}

	/**
	 * Writes the position block. Kind 2 writes 3 where other kinds write 2, and only kind 3 has
	 * non-zero offsets.
	 */
	private void writePosition() throws IOException {
		if (extended) {
			out.skipTo(2129);
			out.skipTo(28);
			out.skipTo(2129);
			out.truncate(2);
		}

		out.skipTo(4175);
		out.skipTo(20);
		if (kind == 2) {
			out.skipTo(3);
		} else {
			out.skipTo(2);
		}

		out.skipTo(2);
		int parsedRatio = 0;
		int angle = 0;
		if (kind == 3) {
			float ratioA = ChartAttrUtil.readFloatOthers(sheet, cellIndex, 786432, index, 16395);
			float ratioB = ChartAttrUtil.readFloatOthers(sheet, cellIndex, 786432, index, 16396);
			// Both stored fractions must lie strictly between -1 and 1. They are scaled by 4000,
			// so 0.25 gives 1000 and 0.5 gives 2000; otherwise both offsets stay 0.
			if (ratioA > -1.0F && ratioA < 1.0F && ratioA != Float.NaN && ratioB > -1.0F
					&& ratioB < 1.0F && ratioB != Float.NaN) {
				parsedRatio = (int)(ratioA * 4000.0F);
				angle = (int)(ratioB * 4000.0F);
			}
		}

		out.skipBytes(parsedRatio);
		out.skipBytes(angle);
		out.skipBytes(68);
		out.skipBytes(23);
	}

	private void writeString() throws IOException {
		// The field itself is replaced, so a null content stays "" for later elements too.
		if (content == null) {
			content = "";
		}

		int contrlen = content == null ? 0 : content.length();
		boolean isUnicode = BitFlags.isUnicode(content);
		// Size value: 20 when empty, 25 for ",", ";" or ".", 23 for " " or "\n", and otherwise 21
		// plus the character count (doubled for Unicode). Example: "Q1" gives 23, so 19 is passed
		// below.
		int endPos = 20;
		if (contrlen > 0) {
			if (!content.equalsIgnoreCase(",") && !content.equalsIgnoreCase(";")
					&& !content.equalsIgnoreCase(".")) {
				if (!content.equalsIgnoreCase(" ") && !content.equalsIgnoreCase("\n")) {
					if (isUnicode) {
						endPos = 21 + contrlen * 2;
					} else {
						endPos = 21 + contrlen;
					}
				} else {
					endPos = 21 + 2;
				}
			} else {
				endPos = 21 + 4;
			}
		}

		out.skipTo(2155);
		out.skipTo(endPos - 4);
		out.skipTo(2155);
		out.truncate(10);
		// Only the low five bits of flags are written.
		out.skipTo(flags & 31);
		if (contrlen > 0) {
			if (!content.equalsIgnoreCase(",") && !content.equalsIgnoreCase(";")
					&& !content.equalsIgnoreCase(".")) {
				if (!content.equalsIgnoreCase(" ") && !content.equalsIgnoreCase("\n")) {
					if (isUnicode) {
						out.skipTo(contrlen);
						out.writeByte(1);
						out.writeString(content);
					} else {
						out.skipTo(contrlen);
						out.writeByte(0);
						out.writeBytes(content);
					}
				} else {
					out.skipTo(1);
					out.writeByte(1);
					out.writeBytes(content);
					out.writeByte(0);
				}
			} else {
				// The separator case writes the character between marker bytes and ends with
				// skipTo(32), matching the four extra bytes counted in endPos.
				out.skipTo(2);
				out.writeByte(1);
				out.writeBytes(content);
				out.writeByte(0);
				out.skipTo(32);
			}
		} else {
			out.skipTo(0);
		}
	}

	/**
	 * Writes nothing for null or empty text. Longer text is cut to 255 characters, and the field
	 * keeps the cut text.
	 */
	private void writeTextValue() throws IOException {
		if (text != null && !"".equals(text)) {
			int textlen = text.length();
			if (textlen > 255) {
				text = text.substring(0, 255);
				textlen = 255;
			}

			// Vertical tabs become line feeds.
			int findint = -1;
			for (String tmpString = text; (findint = tmpString.indexOf(11)) != -1;
				 text = text.substring(0, findint) + "\n" + text.substring(findint + 1, textlen)) {
				tmpString = text;
			}

			// endPos is the text's byte size plus 4: "Sales" gives 9, or 14 when Unicode; the
			// extended prefix carries 8 more, 17.
			boolean isUnicode = BitFlags.isUnicode(text);
			int endPos;
			if (isUnicode) {
				endPos = textlen * 2 + 4;
			} else {
				endPos = textlen + 4;
			}

			if (extended) {
				out.skipTo(2129);
				out.skipTo(8 + endPos);
				out.skipTo(2129);
				out.truncate(2);
			}

			out.skipTo(4109);
			out.skipTo(endPos);
			out.truncate(2);
			// The length fits in one byte because textlen was capped at 255.
			out.writeByte(textlen);
			if (textlen > 0) {
				if (isUnicode) {
					out.writeByte(1);
					out.writeString(text);
				} else {
					out.writeByte(0);
					out.writeBytes(text);
				}
			}
		}
	}

	/**
	 * Writes one of three colour layouts: kinds 1, 2 and 7; kind 6; and every other kind. Each
	 * writes the font colour as red, green, blue and a zero byte, plus a palette index from
	 * toPaletteIndex. A null colour from the attribute and from defaultColor becomes
	 * ColorUtil.DEFAULT_COLOR.
	 */
	private void writeColorAttrs(int attrId, Color defaultColor) throws IOException {
		out.skipTo(4133);
		out.skipTo(32);
		Color fontColor = null;
		TextAttribute2 attr = null;
		if (kind != 1 && kind != 2 && kind != 7) {
			if (kind == 6) {
				if (cachedAttr != -1 && (attr = AttributeUtil.getTextAttribute(cachedAttr,
						sheet.getParent().getSharedAttrLib(), null)) != null) {
					fontColor = attr.getColor();
				} else {
					fontColor = defaultColor;
				}

				// Style 48 is written when a colour was found, and 177 when it falls back to
				// DEFAULT_COLOR.
				short styleIndex = 48;
				if (fontColor == null) {
					fontColor = ColorUtil.DEFAULT_COLOR;
					styleIndex = 177;
				}

				out.skipTo(514);
				out.skipTo(1);
				if (fontColor != null) {
					out.writeByte(fontColor.getRed());
					out.writeByte(fontColor.getGreen());
					out.writeByte(fontColor.getBlue());
					out.writeByte(0);
				} else {
					out.truncate(4);
				}

				out.skipBytes(-211);
				out.skipBytes(-36);
				out.truncate(8);
				out.skipTo(styleIndex);
				out.skipTo(styleInfo.shapeStyle.toPaletteIndex(fontColor.getRGB()));
				out.skipTo(9024);
				out.truncate(2);
			} else {
				if (kind == 3) {
					// Kind 3 reads its attributes from 786432 whatever styleMask was passed.
					attrId = 786432;
				}

				if (cachedAttr == -1 || cachedAttr == -1) {
					cachedAttr = styleInfo.defaultIndex;
				}

				attr = AttributeUtil.getTextAttribute(cachedAttr, sheet.getParent().getSharedAttrLib(), null);
				if (attr != null) {
					fontColor = attr.getColor();
				} else {
					fontColor = defaultColor;
				}

				// gradient records that the colour had to come from the default style; it becomes
				// bit 1 of fillFlags.
				boolean gradient = false;
				if (fontColor == null) {
					attr = AttributeUtil.getTextAttribute(styleInfo.defaultIndex,
							sheet.getParent().getSharedAttrLib(), null);
					if (attr != null) {
						fontColor = attr.getColor();
					}

					gradient = true;
				}

				int fillFlags = gradient ? 1 : 0;
				if (kind == 3) {
					// Kind 3 with attribute bit 1 set and no text adds 16; otherwise a missing
					// chart object adds 64.
					int lineFlag = ChartAttrUtil.readIntAttrNoStore(sheet, cellIndex, attrId, index,
							-187, false);
					if (lineFlag != Integer.MAX_VALUE && (lineFlag & 1) == 1
							&& (text == null || text.length() == 0)) {
						fillFlags |= 16;
					} else if (ChartDataUtils.getChartObjectAt(sheet, cellIndex, 786432, index) == null) {
						fillFlags |= 64;
					}
				} else if (kind != 8) {
					// Maps flags bits onto fillFlags for kinds other than 3 and 8. Example: flags
					// 0 with null text gives 16 | 64 = 80, plus 1 when gradient is set; kind 9
					// then replaces the result with 145.
					if (text == null) {
						fillFlags |= 16;
					}

					if ((flags & 32) == 32) {
						fillFlags |= 2;
					}

					if ((flags & 4) == 4) {
						fillFlags |= 4;
					}

					if ((flags & 8) == 8) {
						if ((flags & 23) == 2) {
							fillFlags |= 2048;
						}

						fillFlags |= 4096;
					}

					if ((flags & 16) == 16 && (flags & 7) != 7 && (flags & 6) == 0) {
						fillFlags |= 8192;
					}

					if ((flags & 6) == 2) {
						fillFlags |= 16384;
					}

					if ((flags & 63) == 0) {
						fillFlags |= 64;
					}

					if (kind == 9) {
						fillFlags = 145;
					}
				}

				int hShadow = 0;
				int gradientFlag = ChartAttrUtil.readIntAttrNoStore(sheet, cellIndex, attrId, index, 26,
						false);
				if (kind == 5) {
					if (gradientFlag == Integer.MAX_VALUE) {
						gradientFlag = ChartAttrUtil.readIntAttrNoStore(sheet, cellIndex, 655360, index >> 16,
								26, false);
					}
				}

				int liningStyle;
				int linningPriority;
				int x;
				int y;
				// When a gradient attribute exists, each stored value n becomes n + 1 except 4,
				// which becomes 7 (0 gives 1, 4 gives 7); without it both bytes are 2.
				if (gradientFlag != Integer.MAX_VALUE) {
					x = ChartAttrUtil.readIntAttrChecked(sheet, 268435486, gradientFlag, -259);
					if (x == 4) {
						liningStyle = 7;
					} else {
						liningStyle = x + 1;
					}

					y = ChartAttrUtil.readIntAttrChecked(sheet, 268435486, gradientFlag, -258);
					if (y == 4) {
						linningPriority = 7;
					} else {
						linningPriority = y + 1;
					}

					// When bit 2 is set, hShadow is forced to 0 and fillFlags bit 8 is set.
					if ((ChartAttrUtil.readIntAttrChecked(sheet, 268435486, gradientFlag, -254) & 2) == 2) {
						hShadow = 0;
						fillFlags |= 8;
					} else {
						hShadow = ChartAttrUtil
								.readIntAttrChecked(sheet, 268435486, gradientFlag, -255);
					}

					// y is reused here: a value of 1 adds 256 and 8 to fillFlags and later forces
					// hShadow to 255.
					y = ChartAttrUtil.readIntAttrChecked(sheet, 268435486, gradientFlag, -256);
					if (y == 1) {
						fillFlags = 256 | fillFlags | 8;
					}
				} else {
					liningStyle = linningPriority = 2;
					hShadow = 0;
					y = 0;
				}

				// Values outside ±90 become 0 and negatives become 90 minus the value, so -30
				// gives 120.
				if (hShadow > 90 || hShadow < -90) {
					hShadow = 0;
				}

				if (hShadow < 0) {
					hShadow = 90 - hShadow;
				}

				if (y == 1) {
					hShadow = 255;
				}

				int xdist;
				int ydist;
				// Kind 3 distances use top/left for index 0, and add width/height for other
				// indices. They are scaled by 4000 and clamped to at least 0. Example: top 0.1 and
				// width 0.5 at index 1 give xdist 2400. When width or height is not positive, both
				// distances are 0.
				if (kind == 3) {
					float top = ChartAttrUtil.readFloatOthers(sheet, cellIndex, 786432, index, 16215);
					float left = ChartAttrUtil.readFloatOthers(sheet, cellIndex, 786432, index, 16216);
					float width = ChartAttrUtil.readFloatSimple(sheet, cellIndex, 262144, 16211);
					float height = ChartAttrUtil.readFloatSimple(sheet, cellIndex, 262144, 16212);
					if (width > 0.0F && height > 0.0F) {
						if (index == 0) {
							xdist = (int)(top * 4000.0F);
							ydist = (int)(left * 4000.0F);
						} else {
							xdist = (int)((top + width) * 4000.0F);
							ydist = (int)((left + height) * 4000.0F);
						}

						if (xdist < 0) {
							xdist = 0;
						}

						if (ydist < 0) {
							ydist = 0;
						}
					} else {
						xdist = 0;
						ydist = 0;
					}

					// For index above 4, the related 131072 entry at index - 5 is checked; if its
					// bit 64 is clear, 64 is added.
					if (index > 4 && (ChartAttrUtil.readIntAttrFull(sheet, cellIndex, 131072, index - 5,
							29, -140) & 64) != 64) {
						fillFlags |= 64;
					}
				} else if (kind == 4 || kind == 9 || kind == 5) {
					xdist = 0;
					ydist = 0;
					// With no text, kinds 4, 5 and 9 add 32 and use fixed negative distances.
					if (text == null || text.length() == 0) {
						fillFlags |= 32;
						xdist = -243;
						ydist = -73;
					}
				} else {
					xdist = 0;
					ydist = 0;
				}

				// Kind 8 replaces every flag computed above: 16512, or 16528 without text.
				if (kind == 8) {
					fillFlags = 16512;
					if (text == null || text.length() == 0) {
						fillFlags = 16528;
					}
				}

				out.writeByte(liningStyle);
				out.writeByte(linningPriority);
				out.skipTo(1);
				if (fontColor == null) {
					fontColor = ColorUtil.DEFAULT_COLOR;
				}

				out.writeByte(fontColor.getRed());
				out.writeByte(fontColor.getGreen());
				out.writeByte(fontColor.getBlue());
				out.writeByte(0);
				out.skipBytes(xdist);
				out.skipBytes(ydist);
				out.skipBytes(859);
				out.skipBytes(1422);
				out.skipTo(fillFlags);
				out.skipTo(styleInfo.shapeStyle.toPaletteIndex(fontColor.getRGB()));
				// The trailing value depends on the kind; kind 3 splits at index 4 like the
				// extended rule in writeCell.
				if (kind == 3) {
					if (index > 4) {
						out.skipTo(11680);
					} else {
						out.skipTo(4144);
					}
				} else if (kind == 4) {
					int mouseStyle = ChartAttrUtil.readIntSimpleFlag(sheet, cellIndex, 196608, 16209,
							false);
					int mouseStyle1;
					mouseStyle1 = ChartAttrUtil.readIntOthers(sheet, cellIndex, 655360, index, 16577);
					// Mapping: 2 gives 8116, 3 gives 8115, and 1 or 4 to 7 give 8113 plus the
					// value (5 gives 8118). Values 8, or -1 with chart-level upper bits 3, give
					// 8112; anything else gives 8113.
					if (mouseStyle1 == 2) {
						out.skipTo(8116);
					} else if (mouseStyle1 == 3) {
						out.skipTo(8115);
					} else if (mouseStyle1 != 1 && mouseStyle1 != 4 && mouseStyle1 != 5
							&& mouseStyle1 != 6 && mouseStyle1 != 7) {
						if (mouseStyle1 != 8 && (mouseStyle1 != -1 || mouseStyle >> 16 != 3)) {
							out.skipTo(8113);
						} else {
							out.skipTo(8112);
						}
					} else {
						out.skipTo(8113 + mouseStyle1);
					}
				} else {
					out.skipTo(7424);
				}

				out.skipTo(hShadow);
			}
		} else {
			// Layout for kinds 1, 2 and 7, which use fixed style bytes 2 and 2.
			out.writeByte(2);
			out.writeByte(2);
			out.skipTo(1);
			if (cachedAttr != -1 && (attr = AttributeUtil.getTextAttribute(cachedAttr,
					this.sheet.getParent().getSharedAttrLib(), null)) != null) {
				fontColor = attr.getColor();
			} else {
				fontColor = defaultColor;
			}

			boolean isChart = kind == 1;

			short styleIndex;
			if (isChart) {
				styleIndex = 176;
			} else {
				styleIndex = 48;
			}

			if (fontColor == null) {
				fontColor = ColorUtil.DEFAULT_COLOR;
				// The fallback ORs in 49: 176 becomes 177 and 48 becomes 49.
				styleIndex = (short)(styleIndex | 49);
			}

			out.writeByte(fontColor.getRed());
			out.writeByte(fontColor.getGreen());
			out.writeByte(fontColor.getBlue());
			out.writeByte(0);
			out.skipBytes(-54);
			out.skipBytes(-93);
			out.truncate(8);
			out.skipTo(styleIndex);
			out.skipTo(styleInfo.shapeStyle.toPaletteIndex(fontColor.getRGB()));
			out.skipTo(10320);
			out.truncate(2);
		}
	}

	/**
	 * After this, the next writeNumberFormat call registers each format string again.
	 */
	protected void clearAux() {
		auxBuffer = null;
	}

	/**
	 * Writes one element. setFlags and setContent must be called first, because those values are
	 * not reset here; kind selects the layout and attrId is used for font index resolution.
	 */
	protected void writeCell(int kind, int index, int attrId) throws IOException {
		this.kind = kind;
		this.index = index;
		// Per-element state is reset so nothing from the previous element leaks into
		// resolveFontColor or writeRichRuns.
		cachedAttr = -1;
		text = null;
		if (runBuffer != null) {
			runBuffer.clear();
		}

		int styleMask;
		// styleMask is the attribute group passed as attrId to resolveFontColor, writeColorAttrs
		// and writeBorders; it is -1 for kinds 1, 2, 3, 6 and 7.
		if (kind == 4 || kind == 9) {
			styleMask = 655360;
		} else if (kind == 5) {
			styleMask = 327680;
		} else if (kind == 8) {
			styleMask = 851968;
		} else {
			styleMask = -1;
		}

		extended = false;
		// Examples: kind 3 at index 5 is extended but index 9 is not; kind 4 or 5 is extended when
		// flags & 31 is 1; kind 9 always is.
		if (kind == 3 && index > 4 && index != 9
				|| (kind == 4 || kind == 5) && (flags & 31) == 1 || kind == 9) {
			extended = true;
		}

		Color fontColor = resolveFontColor(styleMask);
		// A kind 3 element without text may be skipped before anything is written. With attribute
		// bit 1 set, index 0 is skipped when more than one series is visible; without it, indices
		// 1 to 4 are skipped.
		if (kind == 3 && (text == null || text.length() == 0 || "\n".equals(text))) {
			int rawStyle = ChartAttrUtil.readIntAttrStored(sheet, cellIndex, 786432, index, -187);
			if ((rawStyle & 1) == 1) {
				if (index == 0 && ChartAttrUtil.countVisibleSeries(sheet, cellIndex) > 1) {
					return;
				}
			} else if (index > 0 && index < 5) {
				return;
			}
		}

		if (kind == 3 && extended) {
			out.skipBytes(2623569);
			out.skipBytes(2129);
		} else if ((kind == 4 || kind == 5) && (flags & 31) == 1
				|| kind == 9) {
			if (kind != 9) {
				// For kinds 4 and 5 this matches the case in which writeFontIndex writes nothing,
				// so the default font block takes its place.
				if (cachedAttr == -1 || cachedAttr == Integer.MAX_VALUE
						|| kind != 1 && cachedAttr == styleInfo.defaultIndex
						&& kind != 4 && kind != 5 && kind != 9
						|| styleInfo.resolveColor(cachedAttr, attrId) < 0) {
					writeFontIndexDefaults();
				}
			}

			out.skipBytes(788586);
			out.skipTo(2154);
			out.truncate(10);
			out.skipBytes(788564);
			out.skipBytes(2132);
			out.skipTo(18);
			out.truncate(6);
			out.skipBytes(2623569);
			out.skipBytes(2129);
		}

		// The order matters. writeColorAttrs needs cachedAttr and text from resolveFontColor,
		// writeRichRuns needs runBuffer, and the stream layout follows this sequence.
		writeColorAttrs(styleMask, fontColor);
		if (extended) {
			out.skipBytes(788561);
			out.skipBytes(2129);
			styleInfo.writeEndMarker(out, true);
			out.truncate(4);
		} else {
			styleInfo.writeEndMarker(out, true);
		}

		writePosition();
		writeFontIndex(attrId);
		writeRichRuns();
		writeNumberFormat();
		writeTextValue();
		writeBorders(styleMask);
		writeHAlign();
		if (kind == 4 || kind == 9 || kind == 5) {
			writeLabelIfNeeded();
		}

		if (extended) {
			out.skipBytes(788561);
			out.skipBytes(2129);
			styleInfo.writeEndMarker(out, false);
			out.truncate(4);
		} else {
			styleInfo.writeEndMarker(out, false);
		}

		// Closing sequence paired with the opening one written for the same condition near the
		// start.
		if ((kind == 4 || kind == 5) && (flags & 31) == 1
				|| kind == 9) {
			out.skipBytes(788565);
			out.skipBytes(2133);
			out.skipTo(18);
			out.truncate(6);
		}
	}

	/**
	 * Kept until the next call and used by writeColorAttrs, writeNumberFormat, writeHAlign,
	 * writeString and the extended test in writeCell.
	 */
	protected void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Read by writeLabelIfNeeded and writeString; writeString may replace a null value with "".
	 */
	protected void setContent(String content) {
		this.content = content;
	}
}
